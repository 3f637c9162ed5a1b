/*
 * Saves a date format picked in the view's combo into the shared settings model and refreshes the
 * whole application. Selections made while the view's dateFormatChangeEnabled flag is false are
 * ignored.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.gui.desktop.Main;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

final class DateFormatChangeListener implements ItemListener {
    private InternationalizationSettingsView view;
    private final JComboBox dateFormatBox;

    DateFormatChangeListener(InternationalizationSettingsView view, JComboBox dateFormatBox) {
        this.view = view;
        this.dateFormatBox = dateFormatBox;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            String item = (String) dateFormatBox.getSelectedItem();
            if (view.dateFormatChangeEnabled) {
                try {
                    view.settingsModel.setDateFormat(item);
                    Main.refreshAll();
                } catch (DataAccessException ex) {
                    // A failed save is only printed: the combo keeps the new choice and no refresh
                    // takes place.
                    ex.printStackTrace();
                }
            }
        }
    }
}
