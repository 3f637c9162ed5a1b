/*
 * Keeps the model's Thursday flag in step with its check box. On either selection or deselection
 * it then copies the model's occurrence count and end date back into the form.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WeekdayCheckListener implements ItemListener {
	private RecurrenceForm form;

	WeekdayCheckListener(RecurrenceForm form) {
		this.form = form;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			form.model.setThursday(true);
			form.refreshOccurrences();
			form.refreshEndDate();
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {
			form.model.setThursday(false);
			form.refreshOccurrences();
			form.refreshEndDate();
		}
	}
}
