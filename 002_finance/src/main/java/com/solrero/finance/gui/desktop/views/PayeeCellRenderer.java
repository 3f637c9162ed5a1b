/*
 * Draws each payee name cell left-aligned in black with a 10 px left inset, shading selected rows
 * in the table's selection colour and the rest white.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.solrero.finance.gui.desktop.style.Fonts;

final class PayeeCellRenderer extends DefaultTableCellRenderer {
    private PayeeListTable table;

    PayeeCellRenderer(PayeeListTable t) {
        table = t;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable t, Object object, boolean selected, boolean focused, int row, int column) {
        int modelRow = this.table.convertRowIndexToModel(row);

        this.setForeground(Color.BLACK);
        this.setHorizontalAlignment(SwingConstants.LEFT);
        // Non-string values, null included, show as empty text.
        this.setText((object instanceof String ? (String) object : ""));
        this.setFont(Fonts.payeeFont);
        this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        // The background is set on every call because this one renderer instance paints all cells.
        if (selected) {
            this.setBackground(PayeeListTable.selectionColor);
        } else {
            this.setBackground(Color.WHITE);
        }

        return this;
    }
}
