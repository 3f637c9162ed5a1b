/*
 * A radio button with the shared standard font that is transparent in both constructors.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Font;

import javax.swing.JRadioButton;

public class RadioButton extends JRadioButton {
	
    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_12;
	
	public RadioButton(String label, boolean selected) {
		super(label, selected);
		setFont(LABEL_FONT);
		setOpaque(false);
	}

	public RadioButton(String label) {
		super(label);
		setFont(LABEL_FONT);
		setOpaque(false);
	}
}
