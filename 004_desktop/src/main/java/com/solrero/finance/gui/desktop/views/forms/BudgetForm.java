/*
 * Builds a dialog for entering a budget amount and a range of months for one category or
 * subcategory, with a BudgetFormModel holding the values. initComponents shows a title for the
 * budget type, then the amount field and two month combo boxes. Each one writes its changes into
 * the model. A validation label above the amount and above the begin month is shown when the
 * matching fail is present in validationFails. save calls the model's save: on success it notifies
 * the GUI aggregator and closes; on validation failure it stores the fails and refreshes.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.models.BudgetFormModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class BudgetForm extends Form {

	/**
	 * Receives each edit from the listeners in initComponents, so it holds the current field
	 * values when save is called.
	 */
	private BudgetFormModel budgetFormModel = null;

	/**
	 * Applied to the title label and to both month combo boxes.
	 */
	private static Color FONT_COLOR = new Color(0, 0, 80);
	private static Font TITLE_FONT_13 = Fonts.STANDARD_FONT_13_BOLD;

	public BudgetForm(Window owner, Integer categorySubcategoryId, BudgetTypes budgetType, Class<?> budgetClassType, Date month,
			UserConfig config) {
		// No FormMode is passed to the base class; the budget model gets the category, type, class
		// and month instead.
		super(owner, null, config);

		budgetFormModel = new BudgetFormModel(categorySubcategoryId, budgetType, (Class) budgetClassType, month, config,
				Main.getModelEventAggregator());

		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		mainPanel.setBorder(new EmptyBorder(20, 20, 0, 20));

		// Rows: title, validation label, amount, validation label, begin month, end month. The
		// leading 0 removes the top gap, and the 15-pixel gap separates the label column from the
		// field column, which is at least 160 pixels wide.
		fieldsPanel.setLayout(new MigLayout("", "[grow]15[160,grow]", "0[]20[][25]20[][25]20[25]"));

		Label budgetTypeLabel = new Label();
		budgetTypeLabel.setForeground(FONT_COLOR);
		budgetTypeLabel.setFont(TITLE_FONT_13);
		// INCOME and EXPENSE each get their own title; any other type gets an empty string, so the
		// label shows only " :".
		budgetTypeLabel.setText(new StringBuilder(budgetFormModel.getBudgetType().equals(BudgetTypes.INCOME) ? bundle
				.getString("BudgetForm.incomeBudgetTitle.text") : budgetFormModel.getBudgetType()
				.equals(BudgetTypes.EXPENSE) ? bundle.getString("BudgetForm.expenseBudgetTitle.text") : "").append(" :").toString());
		fieldsPanel.add(budgetTypeLabel, "cell 0 0 2 1, alignx left");

		// A wrong number format is a form-model fail and a negative amount is a Budget fail; if
		// both are present, the format message wins.
		boolean incorrectBudgetNumberFormat = validationFails.contains(BudgetFormModel.BudgetFormValidationFail.WRONG_NUMBER_FORMAT);
		boolean negativeAmount = validationFails.contains(Budget.BudgetValidationFail.BUDGET_NEGATIVE_NUMBER_NOT_ALLOWED);

		Label budgetValidationLabel = new Label();
		budgetValidationLabel.setVisible(incorrectBudgetNumberFormat || negativeAmount);
		if (incorrectBudgetNumberFormat)
			budgetValidationLabel.setText(bundle.getString("MonthlyCategoryViewForm.incorrectBudgetNumberFormat.text"));
		else if (negativeAmount) {
			budgetValidationLabel.setText(bundle.getString("MonthlyCategoryViewForm.negativeBudgetAmountNotAllowed.text"));
		}
		budgetValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(budgetValidationLabel, "hidemode 3,cell 1 1");

		Label amountLabel = new Label();
		amountLabel.setText(new StringBuilder(bundle.getString("BudgetForm.amountLabel.text")).append(" *").toString());
		fieldsPanel.add(amountLabel, "cell 0 2");

		// Seeded from the model's amount; each insertion or removal sends the full text back,
		// while changedUpdate carries no text change and is ignored.
		final TextField amountTextField = new TextField();
		amountTextField.setText(budgetFormModel.getAmount());
		amountTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent event) {
				budgetFormModel.setAmount(amountTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				budgetFormModel.setAmount(amountTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		fieldsPanel.add(amountTextField, "cell 1 2, grow");

		// The consistency fail is shown above the begin month, in row 3.
		boolean beginDateAfterEndDate = validationFails.contains(BudgetFormModel.BudgetFormValidationFail.DATES_NOT_CONSISTENT);

		Label beginDateValidationLabel = new Label();
		beginDateValidationLabel.setVisible(beginDateAfterEndDate);
		if (beginDateAfterEndDate)
			beginDateValidationLabel.setText(bundle.getString("BudgetForm.dateValidationFail.text"));
		beginDateValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(beginDateValidationLabel, "hidemode 3,cell 1 3");

		Label beginDateLabel = new Label();
		beginDateLabel.setText(bundle.getString("BudgetForm.fromDateLabel.text"));
		fieldsPanel.add(beginDateLabel, "cell 0 4");

		final ComboBox beginDateComboBox = new ComboBox(budgetFormModel.getBeginDateMonths().toArray());
		beginDateComboBox.setSelectedItem(budgetFormModel.getBeginDateMonth());
		beginDateComboBox.setForeground(FONT_COLOR);
		// Only SELECTED events update the model, so each month change is applied once and not
		// again for the deselected item.
		beginDateComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					budgetFormModel.setBeginDateMonth((DomainItem) beginDateComboBox.getSelectedItem());

				}
			}
		});
		fieldsPanel.add(beginDateComboBox, "cell 1 4,grow");

		Label endDateLabel = new Label();
		endDateLabel.setText(bundle.getString("BudgetForm.toDateLabel.text"));
		fieldsPanel.add(endDateLabel, "cell 0 5");

		final ComboBox endDateComboBox = new ComboBox(budgetFormModel.getEndDateMonths().toArray());
		endDateComboBox.setSelectedItem(budgetFormModel.getEndDateMonth());
		endDateComboBox.setForeground(FONT_COLOR);
		// Same pattern as the begin month; any check that the begin month does not follow the end
		// month happens only when save returns DATES_NOT_CONSISTENT.
		endDateComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					budgetFormModel.setEndDateMonth((DomainItem) endDateComboBox.getSelectedItem());

				}
			}
		});
		fieldsPanel.add(endDateComboBox, "cell 1 5,grow");

		// buttons //

		btnOk.setText(bundle.getString("BudgetForm.btnSave.text"));

		btnCancel.setText(bundle.getString("BudgetForm.btnCancel.text"));

		pack();
	}

	@Override
	protected void save() {
		try {
			// Notification and dispose run only if the model's save returns normally.
			budgetFormModel.save();
			Main.getGuiEventAggregator().notifyBudgetsStateChanged();
			dispose();
		} catch (ValidationException exc) {
			// Get validation fails and refresh view with appropriate labels
			validationFails = exc.getValidationFails();
			refresh();
		} catch (DataSourceException e) {
			// A data source failure only prints the trace and leaves the dialog open.
			e.printStackTrace();
		}
	}

	@Override
	protected void cancel() {
		dispose();
	}

}
