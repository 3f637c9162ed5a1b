/*
 * Form that asks how far a budget deletion should reach: this month only, this month onwards, or
 * all budgets. The constructor passes no form mode to Form and then builds the fields into the
 * inherited panels. save maps the selected radio button to a Budget.BudgetDeleteOptions value and
 * closes, while cancel closes without setting one. Callers read getOption after the dialog closes,
 * where null means no choice was saved.
 */
package com.solrero.finance.gui.desktop.dialogs;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.util.swing.SwingUtil;

import java.awt.Font;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class BudgetDeleteOptionDialog extends Form {

    private Budget.BudgetDeleteOptions budgetDeleteOption = null;
    private RadioButton thisMonthTransactionRadio = null;
    private RadioButton fromThisToFutureTransactionRadio = null;
    private RadioButton deleteAllBudgetsRadio = null;

    private final static Font QUESTION_FONT = Fonts.STANDARD_FONT_14_BOLD;
    private final static Font OPTIONS_FONT = Fonts.STANDARD_FONT_12;

    public BudgetDeleteOptionDialog(Window owner, UserConfig userConfig) {
        // Builds the fields only after the Form part has been constructed, since it adds them to
        // the panels and buttons Form provides.
        super(owner, null, userConfig);
        initComponents();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
        fieldsPanel.setLayout(new MigLayout("", "[]", "[]10[][]"));

        Label questionLabel = new Label();
        questionLabel.setText(bundle.getString("BudgetOptionDialog.question.text"));
        questionLabel.setFont(QUESTION_FONT);
        fieldsPanel.add(questionLabel, "cell 0 0");

        // The group keeps at most one option selected, and preselecting the first option means one
        // is selected from the start, so one of the branches in save matches.
        ButtonGroup buttonGroup = new ButtonGroup();

        thisMonthTransactionRadio = new RadioButton(bundle.getString("BudgetOptionDialog.thisMonth.text"));
        thisMonthTransactionRadio.setSelected(true);
        // With hidemode 3 this radio would take no space if it were hidden.
        fieldsPanel.add(thisMonthTransactionRadio, "hidemode 3, cell 0 1");
        thisMonthTransactionRadio.setFocusable(false);
        thisMonthTransactionRadio.setFont(OPTIONS_FONT);
        buttonGroup.add(thisMonthTransactionRadio);

        fromThisToFutureTransactionRadio = new RadioButton(bundle.getString("BudgetOptionDialog.fromThisToFutureMonth.text"));
        fieldsPanel.add(fromThisToFutureTransactionRadio, "cell 0 2");
        fromThisToFutureTransactionRadio.setFocusable(false);
        fromThisToFutureTransactionRadio.setFont(OPTIONS_FONT);
        buttonGroup.add(fromThisToFutureTransactionRadio);


        deleteAllBudgetsRadio = new RadioButton(bundle.getString("BudgetOptionDialog.deleteAllBudgets.text"));
        fieldsPanel.add(deleteAllBudgetsRadio, "cell 0 3");
        deleteAllBudgetsRadio.setFocusable(false);
        deleteAllBudgetsRadio.setFont(OPTIONS_FONT);
        buttonGroup.add(deleteAllBudgetsRadio);


        // The OK and Cancel texts reuse the transaction dialog's bundle keys.
        btnOk.setText(bundle.getString("TransactionOptionDialog.okButton.text"));
        btnCancel.setText(bundle.getString("TransactionOptionDialog.cancelButton.text"));

        // pack sizes the dialog to the finished layout, so it has to come after every component is
        // added.
        pack();

    }

    @Override
    protected void save() {

        // Checked in display order, and only one radio in the group can be selected, so exactly
        // one branch assigns the option.
        if (SwingUtil.isRadioButtonSelected(thisMonthTransactionRadio)) {
            this.budgetDeleteOption = Budget.BudgetDeleteOptions.THIS_MONTH;
        } else if (SwingUtil.isRadioButtonSelected(fromThisToFutureTransactionRadio)) {
            this.budgetDeleteOption = Budget.BudgetDeleteOptions.FROM_THIS_MONTH_TO_FUTURE;
        } else if (SwingUtil.isRadioButtonSelected(deleteAllBudgetsRadio)) {
            this.budgetDeleteOption = Budget.BudgetDeleteOptions.ALL;
        }
        dispose();
    }

    @Override
    protected void cancel() {
        dispose();
    }


    /**
     * Returns null until save has run, which includes the case where the user cancelled.
     */
    public final Budget.BudgetDeleteOptions getOption() {
        return budgetDeleteOption;
    }
}
