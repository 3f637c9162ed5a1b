/*
 * Pushes the budget form's to-month choice into its presenter each time the combo box selects a
 * new item.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.util.MonthOption;
import com.solrero.finance.gui.desktop.components.ComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BudgetToDateListener implements ItemListener {
    
    private BudgetForm form = null;
    private final ComboBox dateCombo;
    
    BudgetToDateListener(
            BudgetForm form, 
            ComboBox dateCombo) {
        
        this.form = form;
        this.dateCombo = dateCombo;
    }
    
    @Override 
    public void itemStateChanged(ItemEvent evt) {
        // no operation if de-selection
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Because the DESELECTED event for the old item is skipped, each change calls
            // setToDate once. The combo's items must be MonthOption for the cast to succeed.
            this.form.presenter.setToDate(
                    (MonthOption)dateCombo.getSelectedItem());
        }
    }
    
}
