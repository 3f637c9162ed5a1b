/*
 * A check box with the shared standard font that is transparent in every constructor, so the
 * parent's own painting shows through behind it.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Font;

import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox {
    
    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_12;
    
    public CheckBox() {
        super();
        setFont(LABEL_FONT);
        setOpaque(false);
    }
    
    public CheckBox(String label) {
        super(label);
        setFont(LABEL_FONT);
        setOpaque(false);
    }
    
    public CheckBox(String label, boolean selected) {
        super(label, selected);
        setFont(LABEL_FONT);
        setOpaque(false);
    }
}
