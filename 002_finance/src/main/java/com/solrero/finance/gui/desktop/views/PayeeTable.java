/*
 * A header-only table for the payee view: it takes column names from the view through an empty
 * model and fixes its header's renderers, widths and height.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.table.TableColumn;

import com.solrero.finance.gui.desktop.components.BaseTable;

final class PayeeTable extends BaseTable {
    PayeeTableView view;

    PayeeTable(PayeeTableView owner) {
        view = owner;

        EmptyRowTableModel defaultModel;
        setModel(defaultModel = new EmptyRowTableModel(this));

        // Widths are 170 for the payee column and 80 for the total column; the others keep the
        // default.
        for (int i = 0; i < defaultModel.getColumnCount(); ++i) {
            TableColumn modelColumn = getColumnModel().getColumn(i);
            modelColumn.setHeaderRenderer(new HeaderCellRenderer(view));
            if (i == 0) {
                modelColumn.setPreferredWidth(170);
            }

            if (i == view.totalColumn) {
                modelColumn.setPreferredWidth(80);
            }
        }

        // set no table border
        setBorder(BorderFactory.createEmptyBorder());

        // Height comes from view.headerHeight (25). Reordering and resizing are off, so view
        // columns stay in model order.
        getTableHeader().setPreferredSize(new Dimension(getTableHeader().getWidth(), view.headerHeight));
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        setVisibleRows(3);
    }
}
