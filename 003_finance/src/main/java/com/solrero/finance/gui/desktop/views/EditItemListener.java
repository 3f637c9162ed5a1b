/*
 * Popup-menu action that hands the item it was built with to CategoryTable.editItem, which opens
 * the matching update form.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditItemListener implements ActionListener {
	
    private CategoryTable table;
    private final Object o;

    EditItemListener(CategoryTable table, Object o) {
    	this.table = table;
        this.o = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    	table.editItem(o);
    }
    
}
