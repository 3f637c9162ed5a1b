/*
 * Flips the summary model between full and total-only display, relabels the toggle button and
 * refreshes all section tables.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.solrero.finance.gui.desktop.components.FormButton;

final class SummaryToggleListener implements ActionListener {
    private PayeeTableView view;
    private final FormButton button;

    SummaryToggleListener(PayeeTableView o, FormButton b) {
        view = o;
        button = b;
    }

    @Override
    public final void actionPerformed(ActionEvent arg0) {
        // The flag is toggled first, so the new text and the refreshed tables both reflect the new
        // state.
        view.model.toggleOverall();
        button.setText((view.model.isShowOverall() ? view.bundle.getString("PayeeTableView.showOnlyTotal.text") : view.bundle.getString("PayeeTableView.showWholeSummaryTable.text")));
        view.refreshTables();
    }
}
