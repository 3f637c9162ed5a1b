/*
 * Opens a transaction form for a new simple transaction on the model's current account, then
 * reloads the table.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.common.models.EditAction;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.views.forms.TransactionForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewTransactionListener implements ActionListener {
    private TransactionView view;
    
    NewTransactionListener(TransactionView view) {
        this.view = view;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only the edit action differs from NewPlannedTransactionListener; the account passed in
        // is whatever the model holds, which may be null.
        TransactionForm f = new TransactionForm (null, view.presenter.getAccount(), 
                Main.getMainWindow(), EditAction.NEW_SIMPLE_TRANSACTION, null, Main.getConfig());
        f.showDialog();
        // The table is reloaded whatever happened in the form, because nothing from the dialog is
        // inspected.
        view.refreshTable();
    }
}
