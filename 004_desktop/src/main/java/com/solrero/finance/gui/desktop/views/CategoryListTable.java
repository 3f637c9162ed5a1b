/*
 * Displays categories and their subcategories as a one-column, single-selection table that reads
 * rows straight from the CategoryListModel grid, showing categories in bold with a 10-pixel indent
 * and subcategories in plain text with a 20-pixel indent. Clicking the header flips the model's
 * sort order and re-sorts. A left double-click opens the update form. A popup menu offers new
 * subcategory (categories only), update and delete. Every action first turns the clicked view row
 * into a grid entry and then reloads the matching Category or Subcategory from its DAO by id.
 * Deletion is tried unforced first; a validation warning leads to a confirmation and a forced
 * retry, followed by refresh and a categories-changed notification.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.CategoryListModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Table;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.CategoryForm;
import com.solrero.finance.gui.desktop.views.forms.SubcategoryForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class CategoryListTable extends Table implements View {

    /**
     * The table model and both renderers index this grid directly, so its order and size define
     * the table's rows.
     */
    private CategoryListModel categoryListModel = null;
    private ResourceBundle bundle = null;
    private static final Color GRID_COLOR = new Color(150, 150, 150);
    private static final Color ROW_SELECTED_COLOR = new Color(220, 220, 255);
    
    private TableModel tableModel; 
    
    public CategoryListTable(CategoryListModel categoryListModel) {
        this.categoryListModel = categoryListModel;
        this.bundle = Main.getUserConfig().getResourceBundle();
        initGUI();
    }
    
    private void initGUI(){
        tableModel = new TableModel();
        setModel(tableModel);
        // The model defines a single column, so this loop installs one text renderer and one
        // header renderer.
        for (int i=0; i<tableModel.getColumnCount(); i++){
            final TableColumn column = getColumnModel().getColumn(i);
            column.setCellRenderer(new TextCellRenderer());
            column.setHeaderRenderer(new HeaderCellRenderer());
        }
        packHeaders(3);
                
        header.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent event) {
                // columnAtPoint returns -1 for a click outside any column, which stays negative
                // after conversion and is ignored.
                int column = convertColumnIndexToModel(columnAtPoint(event.getPoint()));
                if (column < 0)
                    return;
                // A click on the name column inverts the current direction; any other column would
                // force descending. Since only the name column exists, each click flips the order,
                // e.g. ascending becomes descending.
                boolean isSortAsc = false;
                if (column == tableModel.NAME_COLUMN){
                    isSortAsc = !categoryListModel.isSortedAsc(); 
                }
                categoryListModel.setSortedAsc(isSortAsc);
                categoryListModel.sort();
                // refresh also repaints the header, so the sort icon matches the new direction.
                refresh();
            }
        });
        
        // Header height is set to 25 to match the row height set below.
        getTableHeader().setPreferredSize(new Dimension(getTableHeader().getWidth(), 25));
        setRowHeight(25);
        
        setGridColor(GRID_COLOR);
        
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() == 2){
                    // The row is selected before the object is resolved, so the row being edited
                    // is highlighted; only the left button opens the update form.
                    selectRow(event.getPoint());
                    final Object categorySubcategory = getCategorySubcategory(rowAtPoint(event.getPoint()));
                    if (categorySubcategory == null)
                        return;
                    if (SwingUtilities.isLeftMouseButton(event)){
                        updateCategorySubcategory(categorySubcategory);
                    }
                }
            }
            
            public void mousePressed(MouseEvent event) {
                // Pressed and released both check isPopupTrigger because Swing platforms differ in
                // which of the two events reports the popup trigger; selecting first makes a right
                // click act on the row under the cursor.
                selectRow(event.getPoint());
                if (event.isPopupTrigger()){
                    final Object categorySubcategory = getCategorySubcategory(rowAtPoint(event.getPoint()));
                    if (categorySubcategory == null)
                        return;
                    createPopupMenu(categorySubcategory).show(CategoryListTable.this, event.getX(), event.getY());
                }
            }

            public void mouseReleased(MouseEvent event) {
                selectRow(event.getPoint());
                if (event.isPopupTrigger()){
                    final Object categorySubcategory = getCategorySubcategory(rowAtPoint(event.getPoint()));        
                    if (categorySubcategory == null)
                        return;
                    createPopupMenu(categorySubcategory).show(CategoryListTable.this, event.getX(), event.getY());
                }
            }
        });
        
    }

    private void selectRow(Point point) {
        setRowSelectionInterval(rowAtPoint(point), rowAtPoint(point));
        setColumnSelectionInterval(columnAtPoint(point), columnAtPoint(point));
    }

    /**
     * The menu items capture the object resolved when the menu opened, so they act on that entity
     * even if the selection changes before an item is chosen.
     */
    private JPopupMenu createPopupMenu(final Object categorySubcategory) {
        final JPopupMenu popupMenu = new JPopupMenu();
        if (categorySubcategory instanceof Category){
            final MenuItem newSubcategoryMenuItem = new MenuItem();
            popupMenu.add(newSubcategoryMenuItem);
            newSubcategoryMenuItem.setText(bundle.getString("CategoryListForm.newSubcategoryMenuItem.text"));
            newSubcategoryMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    createNewSubcategory(categorySubcategory);
                }
            });
        }
        final MenuItem updateMenuItem = new MenuItem();
        popupMenu.add(updateMenuItem);
        updateMenuItem.setText(bundle.getString("CategoryListForm.updateMenuItem.text"));
        updateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateCategorySubcategory(categorySubcategory);
            }
        });

        final MenuItem deleteMenuItem = new MenuItem();
        popupMenu.add(deleteMenuItem);
        deleteMenuItem.setText(bundle.getString("CategoryListForm.deleteMenuItem.text"));
        deleteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCategorySubcategory(categorySubcategory);
            }
        });
        return popupMenu;
    }

    public void refresh(){
        // fireTableDataChanged clears the selection, so the old row index is saved first and then
        // restored, clamped to the new last row. For example, a selected row 7 with 5 rows left
        // selects row 4; an empty table gives -1, so nothing is selected.
        final int origSelectedRow = getSelectedRow();
        tableModel.fireTableDataChanged();
        header.repaint();
        int row = origSelectedRow > getRowCount() - 1 ? getRowCount() - 1: origSelectedRow; 
        if (row >= 0)
            setRowSelectionInterval(row, row);
    }
    
    /**
     * The category becomes the parent and no existing subcategory is given; refresh runs only if
     * the form reports that a subcategory was created.
     */
    void createNewSubcategory(Object categorySubcategory){
        if (categorySubcategory instanceof Category){
            SubcategoryForm form = new SubcategoryForm((Category)categorySubcategory, 
                    null, Main.getMainWindow(), FormMode.NEW_SUBCATEGORY, Main.getUserConfig());
            form.init();
            if (form.isNewSubcategoryCreated()){
                refresh();
            }
        }
    }

    /**
     * Categories open CategoryForm and subcategories open SubcategoryForm with no parent category;
     * any other object returns without refreshing.
     */
    void updateCategorySubcategory(Object categorySubcategory){
        if (categorySubcategory instanceof Category){
            Category category = (Category)categorySubcategory;
            CategoryForm categoryForm = new CategoryForm(category, 
                    Main.getMainWindow(), FormMode.UPDATE_CATEGORY, Main.getUserConfig());
            categoryForm.init(); 
        } else if (categorySubcategory instanceof Subcategory) {
            Subcategory subcategory = (Subcategory)categorySubcategory;
            SubcategoryForm subcategoryForm = new SubcategoryForm(null, subcategory, Main.getMainWindow(), FormMode.UPDATE_SUBCATEGORY, Main.getUserConfig());
            subcategoryForm.init();
        } else {
            return;
        }
        refresh();
    }

    void deleteCategorySubcategory(Object categorySubcategory){
        if (categorySubcategory instanceof Category){
            Category category = (Category)categorySubcategory;
            try {
                // The false flag asks for a checked delete; a ValidationException carries the
                // reasons for a warning instead of deleting.
                categoryListModel.deleteCategory(category, false);
            } catch (ValidationException exception) {
                String validationMsg = "";
                // The in-use warning takes priority over the has-subcategories warning; if neither
                // reason is present, the dialog shows an empty message.
                if (exception.getValidationFails().contains(Category.CategoryValidationFail.CATEGORY_IN_USE_WARN))
                    validationMsg = bundle.getString("Category.inUseWarn");
                else if (exception.getValidationFails().contains(Category.CategoryValidationFail.CATEGORY_CONTAINS_SUBCATEGORIES_WARN))
                    validationMsg = bundle.getString("Category.hasSubcategory");
                int choice = JOptionPane.showConfirmDialog(null, validationMsg, bundle.getString("CategoryTable.deleteCategory.text"), JOptionPane.YES_NO_OPTION);
                // In JOptionPane, OK_OPTION and YES_OPTION share the value 0, so answering Yes
                // proceeds with the forced delete (true).
                if (choice == JOptionPane.OK_OPTION){
                    try {
                        categoryListModel.deleteCategory(category, true);
                    } catch (ValidationException e) {
                        e.printStackTrace();
                    } catch (DataSourceException e) {
                        e.printStackTrace();
                    }
                }
            } catch (DataSourceException e1) {
                e1.printStackTrace();
            }                        
        } else if (categorySubcategory instanceof Subcategory) {
            Subcategory subcategory = (Subcategory)categorySubcategory;
            try {
                categoryListModel.deleteSubcategory(subcategory, false);
            } catch (ValidationException exception) {
                // For subcategories, any validation failure is shown as the in-use warning,
                // whatever the listed fails are.
                int choice = JOptionPane.showConfirmDialog(null, bundle.getString("Subcategory.inUseWarn"), bundle.getString("CategoryTable.deleteSubcategory.text"), JOptionPane.YES_NO_OPTION);
                if (choice == JOptionPane.OK_OPTION){
                    try {
                        categoryListModel.deleteSubcategory(subcategory, true);
                    } catch (ValidationException e) {
                        e.printStackTrace();
                    } catch (DataSourceException e) {
                        e.printStackTrace();
                    }
                }
            } catch (DataSourceException e1) {
                e1.printStackTrace();
            }                        
        }
        // These run on every path, including a declined dialog or a data-source error, so other
        // views are always told that categories may have changed.
        refresh();
        Main.getGuiEventAggregator().notifyCategoriesStateChanged();
    }
    
    Object getCategorySubcategory(int rowIndex){
        if (rowIndex == -1){
            return null;
        }
        // The view index is converted to a model index first, because the grid is indexed by model
        // rows.
        rowIndex = convertRowIndexToModel(rowIndex);
        CategoryListModel.Row tableRow = null;
        try{
            tableRow = categoryListModel.getGrid().get(rowIndex);
        } catch (Exception e){
            return null;
        }
        try {
            if (tableRow instanceof CategoryListModel.CategoryRow) {
                // The entity is loaded from the DAO by the row's id instead of being taken from
                // the grid row, so forms get a freshly read object; a DataSourceException is
                // printed and results in null.
                Category category = DaoFactory.getCategoryDao(Main.getUserConfig()).getCategory(tableRow.getId());
                return category;
            } else if (tableRow instanceof CategoryListModel.SubcategoryRow) {
                Subcategory subcategory = DaoFactory.getSubcategoryDao(Main.getUserConfig()).getSubcategory(tableRow.getId());
                return subcategory;
            } else {
                return null;
            }
        } catch (DataSourceException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    // INNER CLASSES
       
    private class TableModel extends AbstractTableModel{
        
        /**
         * Declared as an instance field, so the header listener reaches it through tableModel.
         */
        private final int NAME_COLUMN = 0;
        private String[] headers = new String[1];
      
        private TableModel(){
            // The single header joins the category and subcategory labels with " : ".
            headers[0] = bundle.getString("CategoryTable.categoryHeader.text") +
                " : " + bundle.getString("CategoryTable.subcategoryHeader.text");
        }
        
        public Class<?> getColumnClass(int column){
            switch(column){
            case NAME_COLUMN:
                return String.class;
            default:
                return null;
            }
        }

        public String getColumnName(int column) {
            return headers[column];
        }

        public int getRowCount() {
            return categoryListModel.getGrid().size();
        }

        public Object getValueAt(int rowIdx, int columnIdx) {
            // The name comes straight from the grid entry at this model index; any other column
            // yields null.
            if (columnIdx == NAME_COLUMN)
                return categoryListModel.getGrid().get(rowIdx).getName();
            return null;
        }

        public int getColumnCount() {
            return headers.length;
        }
        
    }
    
    private class HeaderCellRenderer extends DefaultTableCellRenderer{

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean 
                hasFocus, int rowIndex, int columnIndex) {
            convertColumnIndexToModel(columnIndex);
            // The header's default renderer supplies the usual look, which is then centred, set in
            // bold and given a sort icon.
            JLabel label =(JLabel) header.getDefaultRenderer()
            .getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);            
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setFont(Fonts.STANDARD_FONT_13_BOLD);
            Icon icon = null;
            // The icon reflects only the model's sort flag; UIManager returns null if the look and
            // feel defines no such key, leaving a plain label.
            if (categoryListModel.isSortedAsc()){
                icon = UIManager.getIcon("Table.ascendingSortIcon");
            } else {
                icon = UIManager.getIcon("Table.descendingSortIcon");
            }
            if (icon != null){
                label.setIcon(icon);
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                label.setVerticalTextPosition(SwingConstants.CENTER);
                label.setIconTextGap(5);
            }
            return label;
        }
        
    }
    
    private class TextCellRenderer extends DefaultTableCellRenderer{

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean 
                hasFocus, int rowIndex, int columnIndex) {
            // This renderer is one reused component, so foreground, alignment, text, font, border
            // and background are reset on every call so that settings from one cell don't carry
            // over to the next.
            rowIndex = convertRowIndexToModel(rowIndex);
            CategoryListModel.Row tableRow = categoryListModel.getGrid().get(rowIndex);
            setForeground(Color.BLACK);
            setHorizontalAlignment(SwingConstants.LEFT);
            // Values that are not strings are shown as empty text.
            setText((value instanceof String) ? (String)value : "");

            if (tableRow instanceof CategoryListModel.CategoryRow){
                setFont(Fonts.STANDARD_FONT_13_BOLD);
                setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            } else if (tableRow instanceof CategoryListModel.SubcategoryRow){
                setFont(Fonts.STANDARD_FONT_13);
                setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            }
            
            // The background is always set explicitly, so selected rows use the light selection
            // colour and all other rows use white.
            if (isSelected){
                setBackground(ROW_SELECTED_COLOR);
            } else {
                setBackground(Color.WHITE);
            }
            return this;
        }
    }

}
