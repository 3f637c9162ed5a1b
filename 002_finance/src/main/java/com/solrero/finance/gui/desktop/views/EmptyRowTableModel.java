/*
 * Supplies column headers from the view's columnNames but no rows, so the table shows only its
 * header.
 */
package com.solrero.finance.gui.desktop.views;

import javax.swing.table.AbstractTableModel;

final class EmptyRowTableModel extends AbstractTableModel {

    private PayeeTable table;

    EmptyRowTableModel(PayeeTable t) {
        super();
        table = t;
    }

    @Override
    public final String getColumnName(int column) {
        return table.view.columnNames[column];
    }

    @Override
    public final int getRowCount() {
        // There are always zero rows, so the table has no cells to ask getValueAt for.
        return 0;
    }

    @Override
    public final int getColumnCount() {
        return table.view.columnNames.length;
    }

    @Override
    public final Object getValueAt(int row, int column) {
        return null;
    }
}
