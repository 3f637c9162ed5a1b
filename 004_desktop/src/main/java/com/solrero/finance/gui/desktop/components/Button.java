/*
 * A push button that applies the shared standard font and the opacity from
 * ComponentUtilities.getButtonOpacity in each of its three constructors. That opacity is true only
 * on Windows XP with its visual theme switched off.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JButton;

public class Button extends JButton {
    
    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_12;
    
    public Button() {
        super();
        setFont(LABEL_FONT);
        setOpaque(ComponentUtilities.getButtonOpacity());
    }
    
    public Button(Icon icon) {
        super(icon);
        setFont(LABEL_FONT);
        setOpaque(ComponentUtilities.getButtonOpacity());
    }

    public Button(String s) {
        super(s);
        setFont(LABEL_FONT);
        setOpaque(ComponentUtilities.getButtonOpacity());
    }
}
