/*
 * Mirrors the fifth-flag checkbox into the recurrence model. SELECTED sets the flag true and
 * DESELECTED sets it false, and in both cases the form fields are refreshed to match the model.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecurrenceFifthFlagListener implements ItemListener {

	private RecurrenceForm form;

	RecurrenceFifthFlagListener(RecurrenceForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie)  {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			form.recurrenceModel.setFifthFlag(true);
			form.refreshFields();
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED) {
			form.recurrenceModel.setFifthFlag(false);
			form.refreshFields();
		}
	}
}
