/*
 * Copies the begin date picker's value into the model's range start, then updates which filter
 * controls are enabled and reloads the table.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartDateListener implements ActionListener {
    private TransactionView view;
    
    StartDateListener(TransactionView view) {
        this.view = view;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Other action commands from the picker are ignored.
        if ("datePickerCommit".equals(e.getActionCommand())) {
            view.presenter.setRangeStart(view.beginDatePicker.getDate());
            view.updateEnabledState();
            view.refreshTable();
        }
    }
}
