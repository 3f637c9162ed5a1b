/*
 * Action listener that ends the whole JVM with exit status zero whenever its button fires.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitButtonListener implements ActionListener {

	ExitButtonListener(TrialVersionForm form) {
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		System.exit(0);
	}	
}
