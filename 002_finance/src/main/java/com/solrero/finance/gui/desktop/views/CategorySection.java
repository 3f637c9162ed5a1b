/*
 * Builds one income or expense column for the category graphs view: a header with a clickable
 * arrow icon, and a vertical content panel below it. The constructor leaves the content empty, so
 * refresh() must run to fill it. refresh() asks the owner's analysis for items matching the
 * owner's selection and adds a title label and a CategoryGraph for each item, or one message when
 * there are none. Clicks on the arrow go through HeaderClickListener to
 * CategoryGraphsPanel.toggleSection with this section's owner and type.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.gui.common.models.NarrowTextPanel;
import com.solrero.finance.gui.common.models.SummaryItem;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.BasePanel3;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.SizeMode;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

final class CategorySection extends BasePanel3 {
	/**
	 * Picks which item list refresh() reads; it is package-visible with owner so
	 * HeaderClickListener can pass both to toggleSection.
	 */
	SectionType type;
	private BasePanel2 contentPanel;
	private JPanel headerPanel;
	CategoryGraphsPanel owner;
	
	public CategorySection(CategoryGraphsPanel owner, SectionType type) {
		this.owner = owner;
		this.type = type;
		
		this.setLayout(new BorderLayout());
		this.setSizeMode(SizeMode.FIT);
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		
		FlowLayout headerLayout = new FlowLayout();
		// Alignment 0 is FlowLayout.LEFT, so the arrow sits at the left edge of the header.
		headerLayout.setAlignment(0);
		this.headerPanel = new BasePanel2(headerLayout);
		this.headerPanel.setBorder(new EmptyBorder(0, 0, 20, 0));
		this.add(headerPanel, BorderLayout.NORTH);
		
		// Passed to IconLabel as its scale factor: 2 on HiDPI screens, otherwise 1.
		int scale = AppContext.isHiDpi() ? 2 : 1;
		BufferedImage arrow = null;
		// On an IOException the stack trace is printed and arrow is still null when it reaches
		// IconLabel.
		try {
			arrow = ImageIO.read(ImageResourceLoader.class.getResource("left_blue_curved_arrow.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		IconLabel arrowIcon = new IconLabel(arrow, 30, 30, scale);
		arrowIcon.addMouseListener(new HeaderClickListener(this));
		arrowIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.headerPanel.add(arrowIcon);
		
		this.contentPanel = new BasePanel2();
		// Stacks the label, strut and graph of each item from top to bottom.
		this.contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		this.add(contentPanel, BorderLayout.CENTER);
	}
	
	public final void refresh() {
		// Clearing first keeps repeated refreshes from piling up old labels and graphs.
		this.contentPanel.removeAll();
		List<SummaryItem> data = new ArrayList<>();
		
		// Any type other than INCOME or EXPENSE leaves data empty, so the message branch runs with
		// an empty string.
		switch (this.type) {
			case INCOME:
				data.addAll(owner.analysis.getIncomeItems(owner.selection));
				
				break;
			case EXPENSE:
				data.addAll(owner.analysis.getExpenseItems(owner.selection));
				
				break;
			default:
				break;
		}
		
		List<Color[]> colorSchemes = null;
		
		if (data.size() > 0) {
			// Reverses a copy so the shared static list keeps its order; expense graphs take
			// schemes from the end of the list backwards.
			List<Color[]> schemes = new ArrayList(CategoryGraphsPanel.colorSchemes);
			Collections.reverse(schemes);
			
			if (type.equals(SectionType.INCOME)) {
				colorSchemes = CategoryGraphsPanel.colorSchemes;
			} else if (type.equals(SectionType.EXPENSE)) {
				colorSchemes = schemes;
			}
			
			int currentScheme = 0;

			TextLabel label;
			String itemLabel;

			for (SummaryItem item : data) {
				// Cycles the schemes: with 3 schemes, items 0 to 4 get schemes 0, 1, 2, 0, 1.
				// "Other" items also use up a slot, because currentScheme is incremented for every
				// item.
				if (currentScheme > colorSchemes.size() - 1) {
					currentScheme = 0;
				}

				if (item instanceof NarrowTextPanel) {
					itemLabel = owner.bundle.getString("CategoryGraphs.other.text");
				} else {
					itemLabel = item.getLabel();
				}

				label = new TextLabel();
				label.setFont(CategoryGraphsPanel.headerFont);
				label.setForeground(CategoryGraphsPanel.textColor);
				// Produces "<selection name> : <item label>"; String.valueOf turns a null name
				// into "null".
				label.setText(new StringBuilder(String.valueOf(owner.selection.getName())).append(" : ").append(itemLabel).toString());
				this.contentPanel.add(label);
				this.contentPanel.add(Box.createVerticalStrut(8));

				Color[] colors = item instanceof NarrowTextPanel ? CategoryGraphsPanel.otherColors
						: colorSchemes.get(currentScheme);

				CategoryGraph graph = new CategoryGraph(owner, this.type, item, colors);
				this.contentPanel.add(graph);

				this.contentPanel.add(Box.createVerticalStrut(25));

				currentScheme++;
			}
		} else {
			TextLabel label = new TextLabel();
			label.setFont(CategoryGraphsPanel.messageFont);
			label.setForeground(CategoryGraphsPanel.textColor);

			// Picks the no-income or no-expenses message from the bundle by section type.
			label.setText(this.type.equals(SectionType.INCOME) ? owner.bundle.getString("CategoryGraphs.noIncome.text")
					: this.type.equals(SectionType.EXPENSE) ? owner.bundle.getString("CategoryGraphs.noExpenses.text")
							: "");
			this.contentPanel.add(label);
		}
		
		// Children changed, so layout is recomputed before the repaint.
		this.revalidate();
		this.repaint();
	}
}
