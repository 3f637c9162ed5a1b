/*
 * Handles the mouse for the payee list table: a left double-click opens the row under the pointer,
 * and a popup trigger shows that row's menu. Each press, release and double-click first updates
 * the table's pointer position.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.solrero.finance.core.reminders.dao.ReminderDao;

final class TableMouseAdapter extends MouseAdapter {
    private PayeeListTable table;

    TableMouseAdapter(PayeeListTable t) {
        table = t;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // On a double-click, the pointer is updated before the item lookup, and clicks that land
        // on no item return early.
        if (event.getClickCount() == 2) {

            // update pointer
            PayeeListTable.updatePointer(table, event.getPoint());

            // get pointer item  
            ReminderDao item = table.itemAt(table.rowAtPoint(event.getPoint()));
            if (item == null) {
                return;
            }

            // Only the left button opens the item; a double-click with any other button does
            // nothing here.
            if (SwingUtilities.isLeftMouseButton(event)) {
                table.openItem(item);
            }
        }
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // update pointer
        PayeeListTable.updatePointer(table, e.getPoint());

        // get pointer item  
        if (e.isPopupTrigger()) {
            ReminderDao item = table.itemAt(table.rowAtPoint(e.getPoint()));
            if (item == null) {
                return;
            }

            // The menu is built fresh for the row on each trigger and shown at the click point.
            JPopupMenu p = PayeeListTable.popupFor(table, item);
            p.show(table, e.getX(), e.getY());
        }
    }

    /**
     * Handles the popup the same way as mousePressed, since some platforms report the popup
     * trigger on release and others on press.
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
        // update pointer
        PayeeListTable.updatePointer(table, e.getPoint());

        // get pointer item  
        if (e.isPopupTrigger()) {
            ReminderDao item = table.itemAt(table.rowAtPoint(e.getPoint()));
            if(item == null) {
                return;
            }

            JPopupMenu p = PayeeListTable.popupFor(table, item);
            p.show(table, e.getX(), e.getY());
        }
    }
}
