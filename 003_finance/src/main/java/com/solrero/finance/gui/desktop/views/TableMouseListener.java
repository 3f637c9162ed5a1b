/*
 * Handles mouse input on the category table: each press and release selects the cell under the
 * pointer, a double left click opens the item's edit form, and a popup trigger shows a context
 * menu. The menu holds new-subcategory (categories only), update and delete entries, whose
 * listeners carry the item from getItemAt back to CategoryTable. The popup code appears in both
 * mousePressed and mouseReleased because Swing platforms report the popup trigger on different
 * events.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.category.model.Category;
import com.solrero.finance.gui.desktop.components.MenuItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class TableMouseListener extends MouseAdapter {
    
    private CategoryTable table;

    TableMouseListener(CategoryTable table) {
    	this.table = table;
	}
    
    @Override
    public final void mouseClicked(MouseEvent e) {
    	
        // A double click selects the cell, then loads its item; a double click with a button other
        // than the left selects but does not edit.
        if (e.getClickCount() == 2) {
        	
        	table.setRowSelectionInterval(table.rowAtPoint(e.getPoint()),
            		table.rowAtPoint(e.getPoint()));
        	
        	table.setColumnSelectionInterval(table.columnAtPoint(e.getPoint()),
            		table.columnAtPoint(e.getPoint()));
        	
        	Object o = table.getItemAt(table.rowAtPoint(e.getPoint()));
        	
        	// getItemAt returns null when no entity could be loaded, so nothing opens.
        	if (o == null)
        		return;
        	
        	if (SwingUtilities.isLeftMouseButton(e))
        		table.editItem(o);
    		
        }

    }
    
    @Override
    public final void mousePressed(MouseEvent e) {

    	// Selection moves before the popup test, so the row the menu acts on is also the
    	// highlighted row.
    	table.setRowSelectionInterval(table.rowAtPoint(e.getPoint()),
        		table.rowAtPoint(e.getPoint()));
    	
    	table.setColumnSelectionInterval(table.columnAtPoint(e.getPoint()),
        		table.columnAtPoint(e.getPoint()));

    	if (e.isPopupTrigger()) {
    		
        	Object o = table.getItemAt(table.rowAtPoint(e.getPoint()));
        	
        	if (o == null)
        		return;

    		// A new menu is built on each trigger, so its listeners are bound to this click's
    		// item.
    		JPopupMenu menu = new JPopupMenu();
    		
    		// Only categories get the new-subcategory entry, matching newSubcategory, which
    		// ignores everything else.
    		if (o instanceof Category) {
            	
            	MenuItem newSubcategoryMenuItem = new MenuItem();
            	menu.add(newSubcategoryMenuItem);
        		
        		newSubcategoryMenuItem.setText(
        				table.bundle.getString("CategoryListForm.newSubcategoryMenuItem.text"));
        		
        		newSubcategoryMenuItem.addActionListener(
        				new NewSubcategoryListener(table, o));
        		
    		}
        	
        	MenuItem updateMenuItem = new MenuItem();
        	menu.add(updateMenuItem);
    		
    		updateMenuItem.setText(table.bundle.getString("CategoryListForm.updateMenuItem.text"));
    		updateMenuItem.addActionListener(new EditItemListener(table, o));

        	MenuItem deleteMenuItem = new MenuItem();
        	menu.add(deleteMenuItem);
    		
    		deleteMenuItem.setText(table.bundle.getString("CategoryListForm.deleteMenuItem.text"));
    		deleteMenuItem.addActionListener(new DeleteItemListener(table, o));
			
			// The menu opens at the click point, in table coordinates.
			menu.show(table, e.getX(), e.getY());
    		
    	}
        	
    }
    
    @Override
    public final void mouseReleased(MouseEvent e) {
    	
    	table.setRowSelectionInterval(table.rowAtPoint(e.getPoint()),
        		table.rowAtPoint(e.getPoint()));
    	
    	table.setColumnSelectionInterval(table.columnAtPoint(e.getPoint()),
        		table.columnAtPoint(e.getPoint()));
    	
    	// Same popup building as in mousePressed, for platforms that report the trigger on
    	// release.
    	if (e.isPopupTrigger()) {
    		
        	Object o = table.getItemAt(table.rowAtPoint(e.getPoint()));
        	
        	if (o == null)
        		return;
    		
    		JPopupMenu menu = new JPopupMenu();
    		
    		if (o instanceof Category) {
            	
            	MenuItem newSubcategoryMenuItem = new MenuItem();
            	menu.add(newSubcategoryMenuItem);
        		
        		newSubcategoryMenuItem.setText(
        				table.bundle.getString("CategoryListForm.newSubcategoryMenuItem.text"));
        		
        		newSubcategoryMenuItem.addActionListener(
        				new NewSubcategoryListener(table, o));
        		
    		}
    		
        	MenuItem updateMenuItem = new MenuItem();
        	menu.add(updateMenuItem);
    		
    		updateMenuItem.setText(table.bundle.getString("CategoryListForm.updateMenuItem.text"));
    		updateMenuItem.addActionListener(new EditItemListener(table, o));

        	MenuItem deleteMenuItem = new MenuItem();
        	menu.add(deleteMenuItem);
    		
    		deleteMenuItem.setText(table.bundle.getString("CategoryListForm.deleteMenuItem.text"));
    		deleteMenuItem.addActionListener(new DeleteItemListener(table, o));
    		
			menu.show(table, e.getX(), e.getY());
    		
    	}
		
    }
    
}
