/*
 * Callback that GuiEventAggregator calls on each registered component when account state changes.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiAccountsListener {
    
    void accountsStateChanged();
}
