/*
 * Button listener that passes a click straight to the recurrence form's cancel handler, so the
 * form decides what cancelling does.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecurrenceCancelListener implements ActionListener {

	private RecurrenceForm form;

	RecurrenceCancelListener(RecurrenceForm form) {
		this.form = form;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		form.onCancel();
	}
}
