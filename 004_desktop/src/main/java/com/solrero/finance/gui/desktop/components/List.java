/*
 * A JList built from a fixed array of items, with no other setup.
 */
package com.solrero.finance.gui.desktop.components;

import javax.swing.JList;

public class List extends JList {

    public List(Object[] itemsList) {
        super(itemsList);
    }
}
