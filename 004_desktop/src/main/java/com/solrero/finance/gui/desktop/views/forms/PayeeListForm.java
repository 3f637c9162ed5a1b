/*
 * Lists the user's payees in a resizable dialog, with a button that opens a PayeeForm for a new
 * payee. initComponents places the button column on the left. On the right it puts a
 * PayeeListTable over the PayeeListModel, or a message when the model's grid is empty. After the
 * new-payee form returns, this form refreshes only if that form reports that a payee was created.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.PayeeListModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.PayeeListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class PayeeListForm extends Form {
	
	private PayeeListModel payeeListModel;
	private PayeeListTable payeeListTable;

	public PayeeListForm(Window owner, UserConfig config) {
		super(owner, null, config);
		payeeListModel = new PayeeListModel(config, Main.getModelEventAggregator());
		setTitle(bundle.getString("PayeeListForm.title.text"));
		setSize(450, 500);
		setResizable(true);
		initComponents();
	}

	/**
	 * This instance field is initialised before the constructor body runs, so initComponents,
	 * called from the constructor, already sees the font.
	 */
	public Font BUTTON_FONT = Fonts.STANDARD_FONT_14;
	
	@Override
	protected void initComponents() {
		// Two columns, buttons then list, are 10 pixels apart in a single row that grows to the
		// dialog's height.
		mainPanel = new GradientPanel(new MigLayout("", "0[]10[]0", "0[grow]0"));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 15, 15));
		add(mainPanel, BorderLayout.CENTER);

		Panel buttonsPanel = new Panel(new MigLayout("", "0[]", "0[35]0"));
		mainPanel.add(buttonsPanel, "cell 0 0,grow, alignx left");
		
		Button newPayeeButton = new Button(bundle.getString("PayeeListForm.newPayee.text"));
		newPayeeButton.setForeground(Colors.FONT);
		newPayeeButton.setFont(BUTTON_FONT);
		newPayeeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null payee with NEW_PAYEE mode asks the form for a brand-new payee, and this
				// list form becomes its owner.
				PayeeForm form = new PayeeForm(null, PayeeListForm.this, FormMode.NEW_PAYEE, config);
				form.init();
				// The flag is read as soon as init returns and is set only by a successful save in
				// that form, so cancelling leaves the list untouched.
				if (form.isNewPayeeyCreated()) {
					refresh();
				}
			}
		});
		buttonsPanel.add(newPayeeButton, "cell 0 0, grow");
		
		// Whether a table or the empty-list message appears depends on the grid size at the moment
		// this method runs; with zero payees no PayeeListTable is created and payeeListTable stays
		// unset.
		if (payeeListModel.getGrid().size() > 0) {
			Panel tablePanel = new Panel(new BorderLayout());
			payeeListTable = new PayeeListTable(payeeListModel);
			JScrollPane tableScrollPane = new JScrollPane(payeeListTable);
			tableScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			tableScrollPane.getViewport().setBackground(new Color(245, 245, 255));
			tablePanel.add(tableScrollPane);
			mainPanel.add(tablePanel, "cell 1 0,grow, alignx right");
		} else {
			Label noPayeesLabel = new Label(bundle.getString("PayeeListForm.noPayeesDefined.text"));
			noPayeesLabel.setFont(Fonts.STANDARD_FONT_14_BOLD);
			noPayeesLabel.setForeground(new Color(0, 0, 80));
			mainPanel.add(noPayeesLabel, "cell 1 0, growx, alignx center, aligny top");
		}
	}

	@Override
	protected void save() {
		
	}

	@Override
	protected void cancel() {
		
	}
}
