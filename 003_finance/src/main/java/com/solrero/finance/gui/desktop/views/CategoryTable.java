/*
 * Shows categories and subcategories from a CategoryRepository in a single-selection table, and
 * carries out the edit, delete and new-subcategory actions that its mouse and popup-menu listeners
 * route back to it. getItemAt turns a view row into a repository row and loads the matching
 * Category or Subcategory by id through the service locator. Each action opens a form or calls the
 * repository and then calls refresh, which reloads the model and keeps the selection in range.
 * Deletion first tries a non-forced delete and forces it only after the user confirms the warning
 * it raised.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.ServiceLocator;
import com.solrero.finance.core.category.model.Category;
import com.solrero.finance.core.category.model.CategoryWarning;
import com.solrero.finance.core.category.model.Subcategory;
import com.solrero.finance.core.exceptions.DatabaseException;
import com.solrero.finance.core.exceptions.InUseException;
import com.solrero.finance.gui.common.transaction.CategoryRepository;
import com.solrero.finance.gui.common.transaction.ListRow;
import com.solrero.finance.gui.common.transaction.CategoryRow;
import com.solrero.finance.gui.common.transaction.SubcategoryRow;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseTable;
import com.solrero.finance.gui.desktop.views.forms.CategoryForm;
import com.solrero.finance.gui.desktop.views.forms.SubcategoryForm;
import com.solrero.finance.gui.common.transaction.FormMode;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public final class CategoryTable extends BaseTable {

	/**
	 * Row source for getItemAt and the target of deletes; package-private so HeaderClickListener
	 * can change its sort order and re-sort it directly.
	 */
	CategoryRepository categoryStore = null;
	
	/**
	 * Localized texts for the delete dialogs here and for the popup menu labels built in
	 * TableMouseListener.
	 */
	ResourceBundle bundle = null;
	
	private static final Color gridColor = new Color(150, 150, 150);
	static final Color highlightColor = new Color(220, 220, 255);
	
	CategoryTableModel tableModel;
	
    public CategoryTable(CategoryRepository categoryStore) {
    	
		this.categoryStore = categoryStore;
		bundle = Main.getContext().getResourceBundle();
		
		tableModel = new CategoryTableModel(this);
		setModel(tableModel);
		
		// Runs after setModel so the column model holds this model's columns; each column gets its
		// own cell and header renderer instances.
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			TableColumn c = getColumnModel().getColumn(i);
			c.setCellRenderer(new CategoryCellRenderer(this));
			c.setHeaderRenderer(new CategoryHeaderRenderer(this));
		}
		
		configureColumns(3);
		// Header clicks go to HeaderClickListener, which re-sorts categoryStore and then calls
		// refresh.
		headerView.addMouseListener(new HeaderClickListener(this));
		// Header height is set to 25, the same as the row height set below.
		getTableHeader().setPreferredSize(new Dimension(getTableHeader().getWidth(), 25));
		
		setRowHeight(25);
		setGridColor(gridColor);
		// Single selection matches the actions, which each work on the one item under the pointer.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		addMouseListener(new TableMouseListener(this));
		
	}
    
    /**
     * Remembers the selected view row, reloads the model, then reselects the same index clamped to
     * the last row: with row 7 selected and 5 rows left after a delete, row 4 is selected. With no
     * earlier selection (-1) or an empty table nothing is selected.
     */
    public final void refresh() {
    	
    	int i = getSelectedRow();
    	
    	tableModel.fireTableDataChanged();
    	headerView.repaint();
    	
    	if (i > (getRowCount() - 1))
    		i = getRowCount() - 1;
    	
    	if (i >= 0)
    		setRowSelectionInterval(i, i);
    	
    }
    
    /**
     * Only a Category can be the parent of a new subcategory; any other object is ignored. The
     * form gets the parent and no subcategory, and the table reloads only if the user saved.
     */
    final void newSubcategory(Object o) {
    	
    	if (o instanceof Category) {
    		
    		SubcategoryForm f = new SubcategoryForm((Category) o, null,
    				Main.getMainWindow(), FormMode.NEW_SUBCATEGORY, Main.getContext());
    		f.showDialog();
    		
    		if (f.isSaved())
    			refresh();
    		
    	}
    	
    }
    
    /**
     * Opens the form for the item's type in update mode. Unlike newSubcategory it refreshes after
     * the dialog closes whether or not anything was saved; an object of any other type returns
     * without a refresh.
     */
    final void editItem(Object o) {

    	if (o instanceof Category) {
    		
    		Category c = (Category) o;
    		
    		CategoryForm f = new CategoryForm(c,
    				Main.getMainWindow(), FormMode.UPDATE_CATEGORY, Main.getContext());
    		f.showDialog();
    		
    	}
    	else if (o instanceof Subcategory) {
    		Subcategory s = (Subcategory) o;
    		SubcategoryForm f = new SubcategoryForm(null, s,
    				Main.getMainWindow(), FormMode.UPDATE_SUBCATEGORY, Main.getContext());
    		f.showDialog();
    	}
    	else {
    		return;
    	}
    	
		refresh();
    	
    }
    
    /**
     * Tries a plain delete (false) first; if the repository throws InUseException, a yes/no dialog
     * shows the warning and only Yes repeats the delete with true. Database errors are printed and
     * swallowed. In every case the table refreshes and the main view is told that categories
     * changed, even for an object of another type.
     */
    final void deleteItem(Object o) {
    	
    	if (o instanceof Category) {
    		
    		Category c = (Category) o;
    		
    		try {
    			categoryStore.deleteCategory(c, false);
    		}
    		catch (final InUseException e) {
    			
    			String message;
    			
    			// CATEGORY_IN_USE_WARN takes precedence when both warnings are present; with
    			// neither, the dialog shows an empty message.
    			if (e.getWarnings().contains(CategoryWarning.CATEGORY_IN_USE_WARN))
    				message = bundle.getString("Category.inUseWarn");
    			else if (e.getWarnings().contains(
    					CategoryWarning.CATEGORY_CONTAINS_SUBCATEGORIES_WARN))
    				message = bundle.getString("Category.hasSubcategory");
    			else
    				message = "";
    				
    			int result = JOptionPane.showConfirmDialog(
    					null,
    					message,
    					bundle.getString("CategoryTable.deleteCategory.text"),
    					JOptionPane.YES_NO_OPTION);
    			
        		if (result == JOptionPane.YES_OPTION) {
        			
        			try {
        				categoryStore.deleteCategory(c, true);
        			}
        			catch (final InUseException e2) {
        				// Failures of the forced delete are only printed, so the user sees no
        				// message for them.
        				e2.printStackTrace();
        			}
        			catch (final DatabaseException e2) {
        				e2.printStackTrace();
        			}
        			
        		}
        		
    		}
    		catch (final DatabaseException e) {
    			e.printStackTrace();
    		}
    		
    	}
    	
    	else if (o instanceof Subcategory) {
    		
    		Subcategory s = (Subcategory) o;
    		
    		try {
    			categoryStore.deleteSubcategory(s, false);
    		}
    		catch (final InUseException e) {
    			
    			// Subcategories show one warning text, whatever warnings the exception carries.
    			String message = bundle.getString("Subcategory.inUseWarn");
    			
    			int result = JOptionPane.showConfirmDialog(
    					null,
    					message,
    					bundle.getString("CategoryTable.deleteSubcategory.text"),
    					JOptionPane.YES_NO_OPTION);
    			
        		if (result == JOptionPane.YES_OPTION) {
    			
        			try {
        				categoryStore.deleteSubcategory(s, true);
        			}
        			catch (final InUseException e2) {
        				e2.printStackTrace();
        			}
        			catch (final DatabaseException e2) {
        				e2.printStackTrace();
        			}
        			
        		}
        		
    		}
    		catch (final DatabaseException e) {
    			e.printStackTrace();
    		}
    		
    	}
    	
		refresh();
		
		// The main view is notified after the local refresh.
		Main.getMainView().categoriesChanged();
    	
    }
    
    /**
     * Maps the view row to a model index, picks that entry from categoryStore.getRows(), then asks
     * the category or subcategory service for the entity with that row's id. Returns null for -1,
     * for an index the row list rejects, for a row of any other type, and when the lookup throws
     * DatabaseException.
     */
    final Object getItemAt(int i) {
    	
		if (i == -1) return null;
		
		// maxIndex is the model index for view row i.
		int maxIndex = convertRowIndexToModel(i);
		
		ListRow row;
		
		// Any exception here, such as an index out of range, counts as no item.
		try {
			row = categoryStore.getRows().get(maxIndex);
		}
		catch (final Exception e) {
			return null;
		}
		
		try {
			
			if (row instanceof CategoryRow)
				return ServiceLocator.getCategoryService(Main.getContext()).findById(row.getId());
    		else if (row instanceof SubcategoryRow)
    			return ServiceLocator.getSubcategoryService(Main.getContext()).findById(row.getId());
    	}
		catch (final DatabaseException e) {
			e.printStackTrace();
		}
    	
		return null;
		
    }

}
