/*
 * A formatted text field that passes the caller's Format straight through and adds nothing else.
 */
package com.solrero.finance.gui.desktop.components;

import java.text.Format;

import javax.swing.JFormattedTextField;

public class FormattedTextField extends JFormattedTextField {

    public FormattedTextField(Format format) {
        super(format);
    }
}
