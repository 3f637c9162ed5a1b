/*
 * Window listing categories, with two buttons that open the new-category and new-subcategory
 * dialogs. A CategoryListModel built from the config and Main's model event aggregator supplies
 * the grid. If the grid has rows, a CategoryListTable in a scroll pane shows them; otherwise a
 * message label takes its place. After a child dialog's init returns, refresh is called only when
 * that dialog reports that a new item was created.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.gui.common.models.CategoryListModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.CategoryListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class CategoryListForm extends Form {
	private CategoryListModel categoryListModel;
	private CategoryListTable categoryListTable;
	public Font BUTTON_FONT = Fonts.STANDARD_FONT_14;

	public CategoryListForm(Window owner, UserConfig config) {
		// The mode is null. The model is created before initComponents, which reads the model's
		// grid to choose between table and label.
		super(owner, null, config);
		categoryListModel = new CategoryListModel(config, Main.getModelEventAggregator());
		setTitle(bundle.getString("CategoryListForm.title.text"));
		setSize(450, 500);
		setResizable(true);
		initComponents();
	}
	
	/**
	 * Unlike CategoryForm, this does not call super.initComponents. It replaces mainPanel with a
	 * GradientPanel whose two columns hold the buttons on the left and the list on the right, 10
	 * px apart.
	 */
	protected void initComponents() {
		mainPanel = new GradientPanel(new MigLayout("", "0[]10[]0", "0[grow]0"));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 15, 15));
		add(mainPanel, BorderLayout.CENTER);
		
		// Two 35 px rows, one per button, with 20 px between them.
		final Panel buttonsPanel = new Panel(new MigLayout("", "0[]", "0[35]20[35]0"));
		mainPanel.add(buttonsPanel, "cell 0 0,grow, alignx left");
		
		Button newCategoryButton = new Button(bundle.getString("CategoryListForm.newCategory.text"));
		newCategoryButton.setForeground(Colors.FONT);
		newCategoryButton.setFont(BUTTON_FONT);
		newCategoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null category with NEW_CATEGORY opens an empty form. The flag is read after
				// init returns, so the list reloads only when a save succeeded.
				final CategoryForm form = new CategoryForm(null, CategoryListForm.this, FormMode.NEW_CATEGORY, config);
				form.init();				
				if (form.isNewCategoryCreated()) {
					refresh();
				}
			}
		});
		buttonsPanel.add(newCategoryButton, "cell 0 0, grow");
				
		Button newSubcategoryButton = new Button(bundle.getString("CategoryListForm.newSubcategory.text"));
		newSubcategoryButton.setForeground(Colors.FONT);
		newSubcategoryButton.setFont(BUTTON_FONT);
		newSubcategoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// Subcategories follow the same pattern: SubcategoryForm gets null for its first
				// two arguments and this window as owner.
				final SubcategoryForm form = new SubcategoryForm(null, null, CategoryListForm.this, FormMode.NEW_SUBCATEGORY, config);
				form.init();				
				if (form.isNewSubcategoryCreated()) {
					refresh();
				}
			}
		});
		buttonsPanel.add(newSubcategoryButton, "cell 0 1, grow");
		
		// The choice is made once, when the components are built. With an empty grid,
		// categoryListTable stays null and a message is shown at the top of the right column.
		if (categoryListModel.getGrid().size() > 0) {
			Panel tablePanel = new Panel(new BorderLayout());
			categoryListTable = new CategoryListTable(categoryListModel);
			JScrollPane tableScrollPane = new JScrollPane(categoryListTable);
			tableScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			tableScrollPane.getViewport().setBackground(new Color(245,245,255));		
			tablePanel.add(tableScrollPane);
			mainPanel.add(tablePanel, "cell 1 0,grow, alignx right");
		} else {
			Label noCategoriesLabel = new Label(bundle.getString("CategoryListForm.noCategoriesDefined.text"));
			noCategoriesLabel.setFont(Fonts.STANDARD_FONT_14_BOLD);
			noCategoriesLabel.setForeground(new Color(0, 0, 80));
			mainPanel.add(noCategoriesLabel, "cell 1 0, growx, alignx center, aligny top");
		}
	}
	/**
	 * Both are empty: the window has nothing to save, and cancel does not dispose it.
	 */
	protected void save() {
	}
	protected void cancel() {
	}
}
