/*
 * A panel that is transparent in both constructors, so the painted background of its container
 * shows through it.
 */
package com.solrero.finance.gui.desktop.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class Panel extends JPanel {

    public Panel(LayoutManager layoutManager) {
        super(layoutManager);
        setOpaque(false);
    }
    
    public Panel() {
        super();
        setOpaque(false);
    }
}
