/*
 * A table that sizes its columns from rendered content: packHeaders raises each column's minimum
 * width to fit its header, and packColumn sets one column's preferred width from the widest of its
 * header and every row's rendered cell. Both measure the header through one shared helper.
 */
package com.solrero.finance.gui.desktop.components;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class Table extends JTable {

    /**
     * Captured once at construction; if it is null and a column has no renderer of its own, that
     * header measures as zero width.
     */
    protected JTableHeader header;

    public Table() {
        super();
        header = getTableHeader();
    }

    /**
     * Makes every column at least as wide as its header plus the margin on each side.
     */
    public void packHeaders(int margin) {
        for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
            TableColumn column = getColumnModel().getColumn(columnIndex);
            // Capped at the column's maximum, e.g. header 80 with margin 5 gives 90, unless the
            // maximum is lower.
            int width = Math.min(getHeaderWidth(column, columnIndex) + 2 * margin, column.getMaxWidth());
            column.setMinWidth(width);
        }
    }

    /**
     * Sets the preferred width of the column to its widest cell or header plus the margin on each side.
     */
    public void packColumn(int columnIndex, int margin) {
        TableColumn column = getColumnModel().getColumn(columnIndex);
        int width = getHeaderWidth(column, columnIndex);
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            // Renders each row in turn, so the cost grows with the row count.
            Component cell = prepareRenderer(getCellRenderer(rowIndex, columnIndex), rowIndex, columnIndex);
            width = Math.max(width, cell.getPreferredSize().width);
        }
        column.setPreferredWidth(width + 2 * margin);
    }

    private int getHeaderWidth(TableColumn column, int columnIndex) {
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer == null && header != null) {
            renderer = header.getDefaultRenderer();
        }
        if (renderer == null) {
            return 0;
        }
        // Row -1 marks the header cell.
        Component headerCell = renderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, columnIndex);
        return headerCell.getPreferredSize().width;
    }
}
