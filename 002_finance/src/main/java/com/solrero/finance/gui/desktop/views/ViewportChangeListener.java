/*
 * Keeps a spacer label beside the payee header table as wide as the sections' vertical scrollbar,
 * and hides it when that scrollbar is hidden.
 */
package com.solrero.finance.gui.desktop.views;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.solrero.finance.gui.desktop.components.FormScrollPane;

final class ViewportChangeListener implements ChangeListener {
    private PayeeTableView view;
    private final FormScrollPane scrollPane;
    private final JLabel label;

    ViewportChangeListener(PayeeTableView o, FormScrollPane sp, JLabel l) {
        view = o;
        scrollPane = sp;
        label = l;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        if (scrollPane.getVerticalScrollBar().isVisible()) {
            label.setVisible(true);
            // Preferred, current and maximum size all take the scrollbar's preferred size, so the
            // layout gives the spacer the scrollbar's width.
            label.setPreferredSize(scrollPane.getVerticalScrollBar().getPreferredSize());
            label.setSize(scrollPane.getVerticalScrollBar().getPreferredSize());
            label.setMaximumSize(scrollPane.getVerticalScrollBar().getPreferredSize());
        } else {
            label.setVisible(false);
        }

        // Lays out the whole view again so the header panel picks up the spacer change.
        view.revalidate();
        view.repaint();
    }
}
