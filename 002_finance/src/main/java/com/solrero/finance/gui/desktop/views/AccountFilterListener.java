/*
 * When its radio button becomes selected, switches the shared model to latest-period mode, updates
 * which filter controls are enabled and reloads the transaction table.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class AccountFilterListener implements ItemListener {
    private TransactionView view;
    
    AccountFilterListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            view.presenter.useLatestPeriod(true);
            view.updateEnabledState();
            view.refreshTable();
        }
    }
}
