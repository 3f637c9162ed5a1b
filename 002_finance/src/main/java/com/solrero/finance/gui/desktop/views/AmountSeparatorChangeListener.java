/*
 * Puts the amount separator chosen in the view's combo into the shared settings model and
 * refreshes the whole application. Events that arrive while the view's amountSeparatorEnabled flag
 * is false are skipped. A rejected choice is rolled back in the combo and explained in a dialog.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.gui.common.resources.MessageCatalog;
import com.solrero.finance.gui.desktop.Main;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

final class AmountSeparatorChangeListener implements ItemListener {
    private InternationalizationSettingsView view;
    private final JComboBox separatorBox;

    AmountSeparatorChangeListener(InternationalizationSettingsView view, JComboBox currencyBox) {
        this.view = view;
        this.separatorBox = currencyBox;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED && view.amountSeparatorEnabled) {
            try {
                // This cast requires every item in the combo to be a Character value.
                Character item = (Character) separatorBox.getSelectedItem();
                view.settingsModel.setAmountSeparator(item);
                Main.refreshAll();
            } catch (ValidationException ex) {
                // Reselecting the model's current separator undoes the rejected choice. When that
                // value differs from the rejected one, the combo fires a new SELECTED event, which
                // comes back through this method.
                separatorBox.setSelectedItem(view.settingsModel.getAmountSeparator());
                JOptionPane.showMessageDialog(Main.getMainWindow(),
                        MessageCatalog.getMessages(Main.getConfig(), ex.getErrors()));
            } catch (DataAccessException c) {
                c.printStackTrace();
            }
        }
    }
}
