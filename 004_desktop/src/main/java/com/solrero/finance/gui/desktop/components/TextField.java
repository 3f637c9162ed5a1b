/*
 * A text field that uses the shared standard font. It is the base class for BigDecimalTextField.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Font;

import javax.swing.JTextField;

public class TextField extends JTextField {

    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_12;

    public TextField() {
        super();
        setFont(LABEL_FONT);
    }

    public TextField(String string) {
        super(string);
        setFont(LABEL_FONT);
    }
}
