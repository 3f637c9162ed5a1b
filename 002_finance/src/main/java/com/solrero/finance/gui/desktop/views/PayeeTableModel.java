/*
 * A one-column model that lists payee names in the order held by the owner's sorter; rows are read
 * from the sorter's entries on each call.
 */
package com.solrero.finance.gui.desktop.views;

import javax.swing.table.AbstractTableModel;

import com.solrero.finance.gui.common.models.PayeeEntry;

final class PayeeTableModel extends AbstractTableModel {
    private PayeeListTable owner;
    /**
     * The single header is filled from the bundle in the constructor, and its length sets the
     * column count.
     */
    private String[] headers = new String[1];
    
    PayeeTableModel(PayeeListTable o) {
        owner = o;
        headers[0] = owner.bundle.getString("PayeeTable.payeeHeader.text");
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        }
        return null;
    }

    @Override
    public final String getColumnName(int column) {
        return headers[column];
    }

    @Override
    public final int getRowCount() {
        return owner.sorter.getEntries().size();
    }

    @Override
    public final Object getValueAt(int row, int column) {
        if (column == 0) {
            // The row index is an index into the sorter's entries, each cast to PayeeEntry.
            return ((PayeeEntry) owner.sorter.getEntries().get(row)).getName();
        }
       
        return null;
    }

    @Override
    public final int getColumnCount() {
        return headers.length;
    }   
    
}
