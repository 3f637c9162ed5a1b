/*
 * Turns a new selection in the owner's combo box into a presenter period change, followed by a
 * table refresh.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.solrero.finance.core.model.MonthOption;

final class ComboSelectionListener implements ItemListener {
    private TransactionView owner;

    ComboSelectionListener(TransactionView o) {
        owner = o;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Deselecting the old item also fires an event. Ignoring it means each change refreshes
        // only once.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            owner.presenter.setPeriod(((MonthOption) owner.categoryCombo.getSelectedItem()));
            owner.refreshTable();
        }
    }

}
