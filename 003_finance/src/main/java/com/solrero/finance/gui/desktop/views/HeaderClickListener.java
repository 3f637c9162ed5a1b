/*
 * Re-sorts the category table when its header is clicked: the first model column flips the
 * repository's reverse order, and any other column sets it back to not reversed. The repository
 * then sorts, and the table refreshes with the selection kept in range.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeaderClickListener extends MouseAdapter {
    
    private CategoryTable table;

    HeaderClickListener(CategoryTable table) {
    	this.table = table;
	}
    
    @Override
    public final void mouseClicked(MouseEvent e) {
        
        int viewColumn = table.columnAtPoint(e.getPoint());
        int column = table.convertColumnIndexToModel(viewColumn);
        
        // A click outside every column gives -1 and is ignored.
        if (column < 0) return;
        
        boolean sortItems = false;
        
        // a click on the first column toggles the order, any other resets it
        if (column == 0)
        	sortItems = !table.categoryStore.isReverseOrder();
        
        table.categoryStore.setReverseOrder(sortItems);
        table.categoryStore.sort();
	    
        table.refresh();
        
    }
    
}
