/*
 * Renders header cells centred in the header font, except the payee and total columns, which use
 * the cell font instead.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.solrero.finance.gui.desktop.style.Fonts;

final class HeaderCellRenderer extends DefaultTableCellRenderer {
    private PayeeTableView view;

    HeaderCellRenderer(PayeeTableView o) {
        super();
        view = o;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable t, Object object, boolean selected, boolean focused, int row, int column) {

        // Uses the model index, so the payee and total checks still hold if columns are moved in
        // the view.
        int modelColumn = t.convertColumnIndexToModel(column);
        // Delegates to the header's default renderer to keep its look, then restyles the label it
        // returns.
        JLabel label = (JLabel) t.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(t, object, selected, focused, row, column);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setFont(Fonts.headerFont);
        if (modelColumn == 0 || modelColumn == view.totalColumn) {
            label.setFont(Fonts.cellFont);
        }

        return label;
    }
}
