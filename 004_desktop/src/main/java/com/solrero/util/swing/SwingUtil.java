package com.solrero.util.swing;

import javax.swing.JRadioButton;

public class SwingUtil {

    /**
     * Returns true if the radio button exists and is selected
     */
    public static boolean isRadioButtonSelected(JRadioButton radioButton) {
        return radioButton != null && radioButton.isSelected();
    }
}
