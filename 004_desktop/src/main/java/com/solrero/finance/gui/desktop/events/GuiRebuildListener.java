/*
 * Callback telling a component to rebuild its GUI; TopNavigation answers by refreshing its texts.
 */
package com.solrero.finance.gui.desktop.events;

public interface GuiRebuildListener {
    
    void rebuildGUI();
}
