package com.solrero.finance.gui.desktop;

import java.awt.Font;

import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;

public class LookAndFeel {

    /**
     * Sets the system look and feel (the default one stays if it cannot be set)
     * and, on Mac OS X, the Lucida Grande fonts. Called once at start-up, before any window is created.
     */
    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SystemUtils.IS_OS_MAC) {
            // Set fonts for OS X
            UIManager.put("Label.font", new Font("Lucida Grande", Font.PLAIN, 11));
            UIManager.put("ComboBox.font", new Font("Lucida Grande", Font.PLAIN, 11));
            UIManager.put("RadioButton.font", new Font("Lucida Grande", Font.PLAIN, 11));
            UIManager.put("TextField.font", new Font("Lucida Grande", Font.PLAIN, 12));
            UIManager.put("Button.font", new Font("Lucida Grande", Font.PLAIN, 12));
        }
    }
}
