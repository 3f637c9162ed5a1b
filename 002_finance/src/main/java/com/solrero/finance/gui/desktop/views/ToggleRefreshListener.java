/*
 * When its toggle becomes selected, tells the presenter to show uncleared items, updates the
 * owner's enabled controls and refreshes its table.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToggleRefreshListener implements ItemListener {
    private TransactionView owner;

    ToggleRefreshListener(TransactionView o) {
        owner = o;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // A deselect event changes nothing here.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            owner.presenter.setShowUncleared(true);
            owner.updateEnabledState();
            owner.refreshTable();
        }
    }

}
