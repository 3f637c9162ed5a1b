/*
 * Shared colour constants for the desktop GUI. The two background range colours are chosen once,
 * when the class loads, by Application.isRetina(), so each name holds one of two RGB values for
 * the whole run.
 */
package com.solrero.finance.gui.desktop.style;

import com.solrero.finance.core.Application;

import java.awt.Color;

public class Colors {

	public static final Color BACKGROUND_RANGE_START = Application.isRetina() ? new Color(90, 173, 224) : new Color(125, 154, 255);
	public static final Color BACKGROUND_RANGE_END = Application.isRetina() ? new Color(196, 233, 255) : new Color(225, 232, 255);
	
	public static final Color FONT = new Color(128, 0, 64);
	
	// green
	public static final Color POSITIVE_NUMBER_COLOR = new Color(30, 160, 70);
	public static final Color POSITIVE_NUMBER_COLOR_DARK = new Color(20, 107, 47);
	
	// red
	public static final Color NEGATIVE_NUMBER_COLOR = Color.RED;
	
	public static final Color VALIDATION_TEXT = new Color(225, 0, 0);
}
