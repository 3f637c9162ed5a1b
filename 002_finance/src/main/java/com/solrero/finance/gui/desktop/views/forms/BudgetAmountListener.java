/*
 * Mirrors every text insertion or removal in the budget form's amount field into the form's
 * presenter. It always passes the field's whole current text, never just the changed fragment.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.desktop.components.FormTextField;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class BudgetAmountListener implements DocumentListener {

    private BudgetForm form = null;
    private final FormTextField amountField;
    
    BudgetAmountListener(
            BudgetForm form,
            FormTextField amountField
    ) {
        
        this.form = form;
        this.amountField = amountField;
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        this.form.presenter.setAmountText(this.amountField.getText());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.form.presenter.setAmountText(this.amountField.getText());
    }

    /**
     * This event reports attribute changes, not text changes, so there is nothing to forward.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }
    
}
