/*
 * Builds the dialog for creating a budget for one account, budget type and period, with an amount
 * field and from and to month combo boxes. A TransactionGenerator presenter is created before the
 * components, supplies their initial values and receives each edit through this package's listener
 * classes, which reach it through the package-private presenter field. On confirm the presenter
 * generates the budget. A ValidationException stores its errors in the inherited errors list,
 * which initComponents reads to show or hide the error labels above the amount and date rows.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.model.budget.BudgetError;
import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.gui.common.models.InputError;
import com.solrero.finance.gui.common.models.TransactionGenerator;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.FormTextField;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.theme.Colors;
import com.solrero.finance.gui.desktop.theme.Fonts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.util.Date;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public final class BudgetForm extends BaseDialog {
    
    /**
     * Package-private so that BudgetAmountListener, BudgetFromDateListener and
     * BudgetToDateListener in this package can push edits into it.
     */
    TransactionGenerator presenter = null;
    /**
     * Shared by the title label and both date combo boxes as their foreground colour.
     */
    private static Color titleColor = new Color(0, 0, 80);
    private static Font titleFont = Fonts.TITLE;
    
    /**
     * Creates new form.
     * 
     * @param window
     * @param accountId
     * @param budgetType
     * @param movementCategoryType
     * @param activePeriod
     * @param ledger
     */
    public BudgetForm(
        Window window, 
        Integer accountId,
        BudgetType budgetType, 
        Class movementCategoryType,
        Date activePeriod, 
        Ledger ledger
    ) {
        super(window, null, ledger);
        // Must be built before initComponents, which reads the budget type, amount text, periods
        // and dates from it.
        this.presenter = new TransactionGenerator(
            accountId, 
            budgetType, 
            movementCategoryType,
            activePeriod, 
            ledger,
            Main.getCommonManager()
        );
        this.initComponents();
    }
    
    @Override
    final protected void initComponents() {
        
        super.initComponents();
        
        // Insets are top, left, bottom and right, so the content gets 20 pixels on three sides and
        // none below.
        this.rootPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
        // Two columns, labels on the left and controls at least 160 wide on the right, 15 pixels
        // apart. The six rows match cells 0 to 5 below: title, amount error, amount (25 high),
        // date error, from date (25) and to date (25).
        this.contentPanel.setLayout(new MigLayout(
            "",
            "[grow]15[160,grow]",
            "0[]20[][25]20[][25]20[25]"));
        
        // form title
        TextLabel titleLabel = new TextLabel();
        titleLabel.setForeground(titleColor);
        titleLabel.setFont(titleFont);
        // set title text depending on budget type
        if (this.presenter.getBudgetType().equals(BudgetType.INCOME)) {
            titleLabel.setText(bundle.getString("BudgetForm.incomeBudgetTitle.text"));
        } else if (presenter.getBudgetType().equals(BudgetType.EXPENSE)) {
            titleLabel.setText(bundle.getString("BudgetForm.expenseBudgetTitle.text"));
        }
        // The colon is appended to whatever the branches set; if the type is neither INCOME nor
        // EXPENSE, the label keeps its initial text and only gains the colon.
        titleLabel.setText(titleLabel.getText() + " :");
        contentPanel.add(titleLabel, "cell 0 0 2 1, alignx left"); 
        
        // error message: wrong amount number format
        boolean wrongAmountNumberFormat =
                this.errors.contains(InputError.WRONG_NUMBER_FORMAT);
        
        // error message: negative budget amount not allowed
        boolean negativeBudgetAmountNotAllowed =
                this.errors.contains(BudgetError.BUDGET_NEGATIVE_NUMBER_NOT_ALLOWED);
        
        // budget amount error message
        TextLabel budgetAmountErrorMessage = new TextLabel();
        // Shown when either error is present. If both are present, the number-format message wins
        // because it is checked first.
        budgetAmountErrorMessage.setVisible(wrongAmountNumberFormat || 
                negativeBudgetAmountNotAllowed);
        if (wrongAmountNumberFormat) {
            budgetAmountErrorMessage.setText(
                    bundle.getString("MonthlyCategoryViewForm.incorrectBudgetNumberFormat.text"));
        } else
        if (negativeBudgetAmountNotAllowed) {
            budgetAmountErrorMessage.setText(
                    bundle.getString("MonthlyCategoryViewForm.negativeBudgetAmountNotAllowed.text"));
        }
        budgetAmountErrorMessage.setForeground(Colors.ERROR);
        // hidemode 3 makes the hidden label take no space, so row 1 collapses when there is no
        // amount error.
        contentPanel.add(budgetAmountErrorMessage, "hidemode 3,cell 1 1");
        
        // amount label
        TextLabel amountLabel = new TextLabel();
        amountLabel.setText(bundle.getString("BudgetForm.amountLabel.text") + " *");
        contentPanel.add(amountLabel, "cell 0 2");
        
        // amount text field
        FormTextField amountField = new FormTextField();
        // The text is set before the listener is attached, so filling in the initial value does
        // not echo back into the presenter.
        amountField.setText(this.presenter.getAmountText());
        amountField.getDocument().addDocumentListener(new BudgetAmountListener(this, amountField));
        contentPanel.add(amountField, "cell 1 2, grow");
        
        // error message: date validation fail
        boolean dateValidationFail =
                this.errors.contains(InputError.DATES_NOT_CONSISTENT);
        
        // budget dates error message
        TextLabel budgetDatesErrorMessage = new TextLabel();
        budgetDatesErrorMessage.setVisible(dateValidationFail);
        if (dateValidationFail) {
            budgetDatesErrorMessage.setText(
                    bundle.getString("BudgetForm.dateValidationFail.text"));
        }
        budgetDatesErrorMessage.setForeground(Colors.ERROR);
        contentPanel.add(budgetDatesErrorMessage, "hidemode 3,cell 1 3");
        
        // from date label
        TextLabel fromDateLabel = new TextLabel();
        fromDateLabel.setText(bundle.getString("BudgetForm.fromDateLabel.text"));
        contentPanel.add(fromDateLabel, "cell 0 4");
        
        // from date combo box
        ComboBox fromDateCombo = new ComboBox(this.presenter.getPeriods().toArray());
        // The initial selection is made before the item listener is attached, so it does not call
        // setFromDate. The item must be in the combo's list to be shown as selected.
        fromDateCombo.setSelectedItem(this.presenter.getFromDate());
        fromDateCombo.setForeground(titleColor);
        fromDateCombo.addItemListener(new BudgetFromDateListener(this, fromDateCombo));
        contentPanel.add(fromDateCombo, "cell 1 4,grow");
        
        // to date label
        TextLabel toDateLabel = new TextLabel();
        toDateLabel.setText(bundle.getString("BudgetForm.toDateLabel.text"));
        contentPanel.add(toDateLabel, "cell 0 5");
        
        // to date combo box
        ComboBox toDateCombo = new ComboBox(this.presenter.getRecords().toArray());
        // Same order as the from-date combo: select first, then listen, so only the user's choices
        // reach setToDate.
        toDateCombo.setSelectedItem(this.presenter.getToDate());
        toDateCombo.setForeground(titleColor);
        toDateCombo.addItemListener(new BudgetToDateListener(this, toDateCombo));
        contentPanel.add(toDateCombo, "cell 1 5,grow");
        
        // overrided confirm button text
        confirmButton.setText(bundle.getString("BudgetForm.btnSave.text"));
        // overrided cancel button text
        cancelButton.setText(bundle.getString("BudgetForm.btnCancel.text"));
        
        // Sizes the dialog to the preferred size of the components added above.
        this.pack();
    }
    
    @Override
    protected final void onConfirm() {
        
        // The steps run in order and stop at the first exception. If generate throws, the main
        // window is not refreshed and the dialog stays open with the user's input.
        try {
            
            // store budget
            this.presenter.generate();
            // refresh main window
            Main.getDesktopManager().refresh();
            // close window
            this.dispose();
            
        } catch (ValidationException validationException) {
            // store validation error list for later use in refresh()
            
            this.errors = validationException.getErrors();
            // reload form
            this.refresh();
        } catch (DataAccessException dataAccessException) {
            // The stack trace is only printed; the dialog stays open and errors keeps its previous
            // contents.
            dataAccessException.printStackTrace();
        }
    }

    @Override
    protected final void onCancel() {
        this.dispose();
    }
    
}
