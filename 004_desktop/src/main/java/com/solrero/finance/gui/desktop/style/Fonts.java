/*
 * Shared Font constants: Trebuchet MS plain and bold at 11 to 18 points plus 12-point italic for
 * general text, and Verdana plain, bold and italic at 11 and 12 points for table cells. Each font
 * is created once when the class loads and is reused by reference wherever it is applied.
 */
package com.solrero.finance.gui.desktop.style;

import java.awt.Font;

public class Fonts {

	/**
	 * Font only records the family name; if Trebuchet MS is not installed, Java draws the text
	 * with a default font instead.
	 */
	public static final Font STANDARD_FONT_11 = new Font("Trebuchet MS", Font.PLAIN, 11);
	public static final Font STANDARD_FONT_11_BOLD = new Font("Trebuchet MS", Font.BOLD, 11);
	public static final Font STANDARD_FONT_12 = new Font("Trebuchet MS", Font.PLAIN, 12);
	public static final Font STANDARD_FONT_12_BOLD = new Font("Trebuchet MS", Font.BOLD, 12);
	public static final Font STANDARD_FONT_12_ITALIC = new Font("Trebuchet MS", Font.ITALIC, 12);
	public static final Font STANDARD_FONT_13 = new Font("Trebuchet MS", Font.PLAIN, 13);
	public static final Font STANDARD_FONT_13_BOLD = new Font("Trebuchet MS", Font.BOLD, 13);
	public static final Font STANDARD_FONT_14 = new Font("Trebuchet MS", Font.PLAIN, 14);
	public static final Font STANDARD_FONT_14_BOLD = new Font("Trebuchet MS", Font.BOLD, 14);
	public static final Font STANDARD_FONT_15 = new Font("Trebuchet MS", Font.PLAIN, 15);
	public static final Font STANDARD_FONT_15_BOLD = new Font("Trebuchet MS", Font.BOLD, 15);
	public static final Font STANDARD_FONT_16 = new Font("Trebuchet MS", Font.PLAIN, 16);
	public static final Font STANDARD_FONT_16_BOLD = new Font("Trebuchet MS", Font.BOLD, 16);
	public static final Font STANDARD_FONT_17 = new Font("Trebuchet MS", Font.PLAIN, 17);
	public static final Font STANDARD_FONT_17_BOLD = new Font("Trebuchet MS", Font.BOLD, 17);
	public static final Font STANDARD_FONT_18 = new Font("Trebuchet MS", Font.PLAIN, 18);
	public static final Font STANDARD_FONT_18_BOLD = new Font("Trebuchet MS", Font.BOLD, 18);
	
	/**
	 * Table cell names put the style before the size, unlike the standard fonts above, so a new
	 * constant should follow the pattern of the group it joins.
	 */
	public static final Font TABLE_CELL_FONT_11 = new Font("Verdana", Font.PLAIN, 11);
	public static final Font TABLE_CELL_FONT_BOLD_11 = new Font("Verdana", Font.BOLD, 11);
	public static final Font TABLE_CELL_FONT_ITALIC_11 = new Font("Verdana", Font.ITALIC, 11);
	public static final Font TABLE_CELL_FONT_12 = new Font("Verdana", Font.PLAIN, 12);
	public static final Font TABLE_CELL_FONT_BOLD_12 = new Font("Verdana", Font.BOLD, 12);
	public static final Font TABLE_CELL_FONT_ITALIC_12 = new Font("Verdana", Font.ITALIC, 12);
	
}
