/*
 * Opens a details form for one month value when its menu item is chosen.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.common.models.MonthValue;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.views.forms.DetailsForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DetailsActionListener implements ActionListener {
    private PayeeTableView view;
    private final MonthValue item;

    DetailsActionListener(PayeeTableView o, MonthValue v) {
        view = o;
        item = v;
    }

    @Override
    public final void actionPerformed(ActionEvent arg0) {
        // Each click builds a new form from the fixed value, the view's shared YearSummary, the
        // main window and the app config.
        DetailsForm details = new DetailsForm(item, view.model, Main.getMainWindow(), Main.getConfig());
        details.show();
    }
}
