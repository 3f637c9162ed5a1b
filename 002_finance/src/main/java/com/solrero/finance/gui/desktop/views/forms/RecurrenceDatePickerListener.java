/*
 * Pushes a committed end date from the picker into the recurrence model and then recomputes the
 * occurrences field. Picker actions with any other command are ignored.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecurrenceDatePickerListener implements ActionListener {

	private RecurrenceForm form;

	RecurrenceDatePickerListener(RecurrenceForm form) {
		this.form = form;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		if ("datePickerCommit".equals(ae.getActionCommand())) {
			// ignore commits caused by the form updating the picker itself
			if (form.updatingEndDate) return;
			form.recurrenceModel.setEndDate(form.endDatePicker.getDate());
			form.updateOccurrencesField();
		}
	}
}
