/*
 * Renders the payee list table's header label centred in the cell font, with an ascending or
 * descending sort icon chosen from the sorter's current direction.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import com.solrero.finance.gui.desktop.style.Fonts;

final class SortIconHeaderRenderer extends DefaultTableCellRenderer {
    private PayeeListTable table;

    SortIconHeaderRenderer(PayeeListTable o) {
        table = o;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable t, Object object, boolean selected, boolean focused, int row, int column) {
        int modelColumn = this.table.convertColumnIndexToModel(column);
        // Starts from the label produced by innerTable's default renderer, then restyles it.
        JLabel label = (JLabel) table.innerTable.getDefaultRenderer().getTableCellRendererComponent(t, object, selected, focused, row, column);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setFont(Fonts.cellFont);
        Icon icon = null;
        // Icons come from the look and feel; if it defines none, this code sets no icon on the
        // label.
        if (table.sorter.isAscending()) {
            icon = UIManager.getIcon("Table.ascendingSortIcon");
        } else {
            icon = UIManager.getIcon("Table.descendingSortIcon");
        }

        if (icon != null) {
            label.setIcon(icon);
            // The text sits to the left of the icon with a 5 px gap.
            label.setHorizontalTextPosition(SwingConstants.LEFT);
            label.setVerticalTextPosition(SwingConstants.CENTER);
            label.setIconTextGap(5);
        }
        return label;
    }
}
