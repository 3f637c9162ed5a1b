/*
 * Popup-menu action that hands the item it was built with to CategoryTable.deleteItem, which
 * confirms, deletes and refreshes the table.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteItemListener implements ActionListener {

    private CategoryTable table;
    private final Object o;

    DeleteItemListener(CategoryTable table, Object o) {
    	this.table = table;
        this.o = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    	table.deleteItem(o);
    }
    
}
