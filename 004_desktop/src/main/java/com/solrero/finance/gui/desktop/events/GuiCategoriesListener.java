/*
 * Callback that GuiEventAggregator calls on each registered component when category state changes.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiCategoriesListener {
    
    void categoriesStateChanged();
}
