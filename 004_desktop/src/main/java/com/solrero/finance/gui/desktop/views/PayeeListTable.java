/*
 * Shows every payee from a PayeeListModel in a one-column Swing table and lets the user sort, edit
 * and delete payees from it. The inner TableModel reads the model's grid on every call and caches
 * nothing, so after any change refresh() fires a data change and puts the selection back. Each row
 * action maps the view row to a model row and loads a fresh Payee from the DAO by the row's id.
 * Double-clicking opens a PayeeForm for update, and a right-click popup offers update and delete.
 * Deletes tell other registered views through the GUI event aggregator.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.PayeeListModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Table;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.PayeeForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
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

/**
 * Presents all payees table.
 */
public class PayeeListTable extends Table implements View {        

    /**
     * Holds the rows and the sort direction that the table model, header renderer and mouse
     * handlers all read, so the constructor sets it before initGUI runs.
     */
    private PayeeListModel payeeListModel = null;    
    private ResourceBundle bundle = null;
    private static final Color GRID_COLOR = new Color(150, 150, 150);
    private static final Color ROW_SELECTED_COLOR = new Color(220, 220, 255);
    /**
     * Created in initGUI, so refresh() can only be used once the constructor has finished.
     */
    private TableModel tableModel;
   
    public PayeeListTable(PayeeListModel payeeListModel){
        this.payeeListModel = payeeListModel;
        // Fetched before initGUI because the TableModel constructor reads the header text from
        // this bundle.
        this.bundle = Main.getUserConfig().getResourceBundle();
        initGUI();
    } 
    

    private void initGUI(){
        tableModel = new TableModel();
        setModel(tableModel);
        // Renderers are installed after setModel so they attach to the columns built for this
        // model.
        for(int columnIndex = 0; columnIndex < tableModel.getColumnCount(); columnIndex++) {
            final TableColumn column = getColumnModel().getColumn(columnIndex);
            column.setCellRenderer(new TextCellRenderer());
            column.setHeaderRenderer(new HeaderCellRenderer());
        }
        packHeaders(3);
        
        header.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(final MouseEvent event) {
                
                // Maps the view column to a model column, so the NAME_COLUMN test still holds if
                // columns are moved; a click outside every column gives -1.
                final int column = convertColumnIndexToModel(
                        columnAtPoint(event.getPoint()));
                
                // Ignores clicks outside of columns.
                if (column < 0){
                    return;
                }
                
                // Inverts the current sort order of the name column.
                boolean isSortAsc = false;
                
                // Only a click on the name column flips the direction, for example ascending true
                // becomes false; a click on any other column sets descending.
                if (column == tableModel.NAME_COLUMN) {
                    isSortAsc = !payeeListModel.isSortedAsc();
                }

                // The model is re-sorted and then refresh() re-reads the reordered grid and
                // repaints the header so its sort icon changes.
                payeeListModel.setSortedAsc(isSortAsc);
                payeeListModel.sort();
                refresh();
            }
            
        });
        
        getTableHeader().setPreferredSize(new Dimension(getTableHeader().getWidth(), 25));
        setRowHeight(25);
        setGridColor(GRID_COLOR);
        // Single selection fits selectRow, which selects one row, and the actions, which each work
        // on one payee.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent event) {
                // The row is selected before the payee is loaded, so the highlighted row is the
                // one being edited.
                if (event.getClickCount() == 2) {
                    // Sets single row selection
                    selectRow(event.getPoint());
                    
                    // Fetches payee payer.
                    final Payee payeePayer = getPayeePayer(rowAtPoint(event.getPoint()));
                    // Null when the click falls below the last row or the payee could not be
                    // loaded; nothing is opened then.
                    if(payeePayer == null)
                        return;
                    
                    if(SwingUtilities.isLeftMouseButton(event)) {
                        updatePayeePayer(payeePayer);
                    }
                }
            }

            // The popup is checked on both press and release because platforms differ on which of
            // the two events is the popup trigger.
            @Override
            public void mousePressed(MouseEvent event) {
                // Sets single row selection
                selectRow(event.getPoint());
                
                // Fetches payee payer.
                if(event.isPopupTrigger()) {
                    // Creates and shows popup menu.
                    final Payee payeePayer = getPayeePayer(rowAtPoint(event.getPoint()));
                    if(payeePayer == null)
                        return;
                    
                    final JPopupMenu popupMenu = createPopupMenu(payeePayer);
                    popupMenu.show(PayeeListTable.this, event.getX(), event.getY());
                }
            }
 
            @Override
            public void mouseReleased(MouseEvent event) {
                // Sets single row selection
                selectRow(event.getPoint());
                
                // Fetches payee payer.
                if(event.isPopupTrigger()) {
                    // Creates and shows popup menu.
                    final Payee payeePayer = getPayeePayer(rowAtPoint(event.getPoint()));
                    if(payeePayer == null)
                        return;
                    
                    final JPopupMenu popupMenu = createPopupMenu(payeePayer);
                    popupMenu.show(PayeeListTable.this, event.getX(), event.getY());
                }    
            }
        });
    }

    
    /**
     * Selects only the cell under the pointer, so a right-click also moves the selection to the
     * row the popup acts on.
     */
    private void selectRow(Point point) {
        setRowSelectionInterval(rowAtPoint(point), rowAtPoint(point));
        setColumnSelectionInterval(columnAtPoint(point), columnAtPoint(point));
    }
    
    
    /**
     * A new menu is built for each trigger, and its actions keep the payee that was clicked even
     * if the selection moves later.
     */
    private JPopupMenu createPopupMenu(final Payee payeePayer) {
        JPopupMenu popupMenu = new JPopupMenu();
        
        // Update payee payer
        MenuItem updateMenuItem = new MenuItem();
        popupMenu.add(updateMenuItem);
        updateMenuItem.setText(bundle.getString("PayeeListForm.updatePayeeMenuItem.text"));
        updateMenuItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                updatePayeePayer(payeePayer);
            }
            
        });
        
        // Delete payee payer.
        MenuItem deleteMenuItem = new MenuItem();
        popupMenu.add(deleteMenuItem);
        deleteMenuItem.setText(bundle.getString("PayeeListForm.deletePayeeMenuItem.text"));
        deleteMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                deletePayeePayer(payeePayer);
            }

        });
        
        return popupMenu;
    }
    

    public void refresh() {
        // Saved first because a full data change clears the JTable selection.
        final int origSelectedRow = getSelectedRow();

        tableModel.fireTableDataChanged();
        header.repaint();
        
        final int row;
        // Clamps the old selection to the new last row: with 5 rows and row 4 selected, a delete
        // leaves 4 rows, so row 3 is selected; an empty table or no prior selection gives -1 and
        // nothing is selected.
        if(origSelectedRow > getRowCount() - 1)
            row = getRowCount() - 1;
        else 
            row = origSelectedRow;
        
        if(row >= 0) {
            setRowSelectionInterval(row, row);
        }
    }
    
    
    /**
     * Calls payee form for update.
     *
     * @param payeePayer payee to update
     */
    void updatePayeePayer(final Payee payeePayer) {
        // The table is refreshed as soon as init returns.
        final PayeeForm payeeForm = new PayeeForm(payeePayer, Main.getMainWindow(), FormMode.UPDATE_PAYEE, Main.getUserConfig());
        payeeForm.init();
        refresh();
    }
    
    
    /**
     * Tries a plain delete first; a ValidationException leads to a confirmation dialog, and a Yes
     * answer repeats the delete with the flag set to true.
     */
    void deletePayeePayer(final Payee payeePayer) {
        try {
            payeeListModel.deletePayee(payeePayer, false);
        }
        catch (ValidationException exception) {
            // The warning text is used only when PAYEE_IN_USE is among the failures; otherwise the
            // dialog shows an empty message.
            final String validationMsg = exception.getValidationFails().contains(Payee.PayeeValidationFail.PAYEE_IN_USE) ? bundle.getString("Payee.inUseWarn") : "";

            int result = JOptionPane.showConfirmDialog(null, validationMsg, bundle.getString("PayeeListForm.deletePayeeTitle.text"), JOptionPane.YES_NO_OPTION);
                
            if (result == JOptionPane.YES_OPTION) {
                try {
                    payeeListModel.deletePayee(payeePayer, true);
                }
                catch (ValidationException e) {
                    e.printStackTrace();
                }
                catch (DataSourceException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (DataSourceException e) {
            e.printStackTrace();
        }
        
        // Runs whatever the outcome, so the table and every registered payee listener re-read
        // their data.
        refresh();
        Main.getGuiEventAggregator().notifyPayeesStateChanged();
    }
    
    
    /**
     * Returns null for -1 or any exception, which callers treat as no target row.
     */
    Payee getPayeePayer(int rowIndex) {
        // No row selected.
        if(rowIndex == -1){
            return null;
        }
        
        // Converts the view row to a model row so a row sorter on the table still maps to the
        // right grid entry.
        final int row = convertRowIndexToModel(rowIndex);

        try {
            // Fetches payee payer object.
            final PayeeListModel.PayeeRow tableRow = (PayeeListModel.PayeeRow) payeeListModel.getGrid().get(row);
            // Loads a full Payee by the row's id, since a grid row only carries what the table
            // shows.
            final Payee payee = DaoFactory.getPayeeDao(Main.getUserConfig()).getPayee(tableRow.getId());
            return payee;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Column count follows the headers array, which holds a single name column.
     */
    private class TableModel extends AbstractTableModel {
        private final int NAME_COLUMN = 0;
        private String[] headers;
        
        private TableModel() {
            headers = new String[1];
            headers[0] = bundle.getString("PayeeTable.payeeHeader.text");
        }
        
        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case NAME_COLUMN:
                    return String.class;
            }
            
            return null;
        }
        
        @Override
        public String getColumnName(int column) {
            return headers[column];
        }

        @Override
        public int getRowCount() {
            // Read from the grid on each call, so fireTableDataChanged is enough to show new rows.
            return payeeListModel.getGrid().size();
        }
        
        @Override
        public Object getValueAt(int rowIdx, int columnIdx) {
            switch(columnIdx) {
                case(NAME_COLUMN):
                    return ((PayeeListModel.PayeeRow) payeeListModel.getGrid().get(rowIdx)).getName();
            }
            
            return null;
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

    }
    

    /**
     * Draws header cell with sort icon.
     */
    private class HeaderCellRenderer extends DefaultTableCellRenderer {
        
        @Override
        public Component getTableCellRendererComponent(
                final JTable table,
                final Object value,
                final boolean isSelected,
                final boolean hasFocus,
                final int rowIndex,
                final int columnIndex) {
            
            convertColumnIndexToModel(columnIndex);
            
            final JLabel label = (JLabel) header.getDefaultRenderer()
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
            
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setFont(Fonts.STANDARD_FONT_13_BOLD);
            
            final Icon icon;
            // The icon follows the model's sort direction and is drawn on every header cell that
            // uses this renderer.
            if (payeeListModel.isSortedAsc()) {
                icon = UIManager.getIcon("Table.ascendingSortIcon");
            }
            else {
                icon = UIManager.getIcon("Table.descendingSortIcon");
            }
            
            // UIManager returns null when the look and feel has no such icon, and the header then
            // shows plain text.
            if (icon != null) {
                label.setIcon(icon);
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                label.setVerticalTextPosition(SwingConstants.CENTER);
                label.setIconTextGap(5);
            }
            
            return label;
        }
    }
    
    /**
     * Draws text cell.
     */
    private class TextCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(
                final JTable table,
                final Object value,
                final boolean isSelected,
                final boolean hasFocus,
                final int rowIndex,
                final int columnIndex) {
            
            convertRowIndexToModel(rowIndex);
            setForeground(Color.BLACK);
            setHorizontalAlignment(SwingConstants.LEFT);
            // Any value that is not a String is drawn as an empty cell.
            setText(value instanceof String ? (String) value : "");
            setFont(Fonts.TABLE_CELL_FONT_BOLD_12);
            setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

            // Selected rows get a fixed light background in place of the look and feel's selection
            // color, and text stays black either way.
            if (isSelected) {
                setBackground(ROW_SELECTED_COLOR);
            }
            else {
                setBackground(Color.WHITE);
            }

            return this;
        }
        
        
    }

}
