/*
 * Callback that GuiEventAggregator calls on each registered component when payee state changes.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiPayeesListener {
    
    void payeesStateChanged();
}
