/*
 * Lets the user go on with the trial: it closes the trial dialog first and then runs the
 * application's startup through Main.initialize.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.desktop.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TrialContinueListener implements ActionListener {

	private TrialVersionForm form;

	TrialContinueListener(TrialVersionForm form) {
		this.form = form;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		form.dispose();
		Main.initialize();				
	}	
}
