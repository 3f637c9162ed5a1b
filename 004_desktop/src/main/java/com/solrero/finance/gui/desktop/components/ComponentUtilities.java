package com.solrero.finance.gui.desktop.components;

import java.awt.Toolkit;

import org.apache.commons.lang3.SystemUtils;

public class ComponentUtilities {
	
	/**
	 * True only on Windows XP when the theme property is a Boolean false; a missing or other value
	 * gives false.
	 */
	public static boolean getButtonOpacity() {
		boolean ret = false;
		Object tmp = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
		if (SystemUtils.IS_OS_WINDOWS_XP && tmp instanceof Boolean && !((Boolean)tmp).booleanValue()) {
			// If XP theme/styles are not enabled, set button opaque to avoid grey background in Windows XP
			ret = true;
		}
		return ret;
	}
}
