/*
 * Callback that GuiEventAggregator calls on each registered component when exchange-rate state
 * changes.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiExchangeRateListener {
    
    void exchangeRatesStateChanged();
}
