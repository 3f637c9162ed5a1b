/*
 * Forwards the config form's combo box choice to its presenter on every action event the combo
 * fires.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.util.MonthOption;
import com.solrero.finance.gui.desktop.components.ComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigDatabaseListener implements ActionListener {

    private ConfigForm form = null;
    private final ComboBox categoryCombo;
    
    ConfigDatabaseListener(
            ConfigForm form, 
            ComboBox categoryCombo) {
        
        this.form = form;
        this.categoryCombo = categoryCombo;
    }
    
    /**
     * Unlike the item listeners, there is no SELECTED check: each action event stores the current
     * item. That item must be a MonthOption or null for the cast to succeed.
     */
    @Override
    public void actionPerformed( ActionEvent evt ) {
        // store selected option
        this.form.presenter.setSelection(
                (MonthOption)categoryCombo.getSelectedItem());
    }
    
}
