/*
 * Mirrors the second-flag checkbox into the recurrence model. SELECTED sets the flag true and
 * DESELECTED sets it false, and in both cases the form fields are refreshed to match the model.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecurrenceSecondFlagListener implements ItemListener {

	private RecurrenceForm form;

	RecurrenceSecondFlagListener(RecurrenceForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie)  {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			form.recurrenceModel.setSecondFlag(true);
			form.refreshFields();
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED) {
			form.recurrenceModel.setSecondFlag(false);
			form.refreshFields();
		}
	}
}
