/*
 * Copies the check-for-updates checkbox state into the view's settings model: true when the box is
 * selected, false when it is cleared, with no validation or refresh.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CheckUpdatesListener implements ItemListener {
    private InternationalizationSettingsView view;

    CheckUpdatesListener(InternationalizationSettingsView view) {
        this.view = view;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            view.settingsModel.setCheckForUpdates(true);
        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            view.settingsModel.setCheckForUpdates(false);
        }
    }
}
