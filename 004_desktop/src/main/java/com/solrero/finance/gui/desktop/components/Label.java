/*
 * A label with the shared standard font that is transparent in both constructors.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Font;

import javax.swing.JLabel;

public class Label extends JLabel {
    
    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_12;
    
    public Label() {
        super();
        setFont(LABEL_FONT);
        setOpaque(false);
    }
    
    public Label(String label) {
        super(label);
        setFont(LABEL_FONT);
        setOpaque(false);
    }
}
