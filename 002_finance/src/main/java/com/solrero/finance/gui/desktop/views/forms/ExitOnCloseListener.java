/*
 * Window listener that ends the JVM with status zero as soon as the user tries to close the
 * window, rather than just hiding it.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter {

	ExitOnCloseListener(TrialVersionForm form) {
	}

	@Override
	public final void windowClosing(WindowEvent we) {
		try {
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}				
	}	
}
