/*
 * Callback that GuiEventAggregator calls on each registered component when budget state changes.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiBudgetListener {
    
    void budgetsStateChanged();
}
