/*
 * Pushes the account chosen in the view's account combo into the model, then refreshes the balance
 * labels and the table.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.model.account.Account;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class AccountSelectionListener implements ItemListener {
    private TransactionView view;
    
    AccountSelectionListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Only SELECTED events act, so the DESELECTED event the combo fires for the previous item
        // is skipped.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            view.presenter.setAccount((Account)view.accountCombo.getSelectedItem());
            view.updateBalances();
            view.refreshTable();
        }
    }
}
