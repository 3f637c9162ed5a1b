/*
 * Ends the whole JVM with status 0 as soon as the window it is registered on starts closing.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConfigWindowCloseListener extends WindowAdapter {
    
    ConfigWindowCloseListener(ConfigForm form) {
    }
    
    @Override
    public void windowClosing(WindowEvent evt) {
        // stopping application
        System.exit(0);
    }
    
}
