/*
 * Callback that GuiEventAggregator calls on each registered component when transaction state
 * changes.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiTransactionListener {
    
    void transactionsStateChanged();
}
