/*
 * A menu item with a 40-pixel right margin and zero margin on the other sides.
 */
package com.solrero.finance.gui.desktop.components;

import java.awt.Insets;

import javax.swing.JMenuItem;

public class MenuItem extends JMenuItem {
    
    public MenuItem() {
        super();
        setMargin(new Insets(0, 0, 0, 40));
    }
}
