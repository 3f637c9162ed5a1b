/*
 * A menu action that runs the owning table's action on the one ReminderDao row it was built for.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.solrero.finance.core.reminders.dao.ReminderDao;

final class RowActionListener implements ActionListener {
    private PayeeListTable table;
    private final ReminderDao row;

    RowActionListener(PayeeListTable t, ReminderDao row) {
        table = t;
        this.row = row;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The row is fixed at creation and is not looked up again at click time.
        table.runAction(row);
    }
}
