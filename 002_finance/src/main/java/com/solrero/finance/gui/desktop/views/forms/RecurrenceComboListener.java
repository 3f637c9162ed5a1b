/*
 * On any item change, including deselection, copies the combo's selected Integer into the
 * recurrence model's daily day and redraws the form fields.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecurrenceComboListener implements ItemListener {

	private RecurrenceForm form;

	RecurrenceComboListener(RecurrenceForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie) {
		form.recurrenceModel.setDailyDay((Integer)form.dailyDayCombo.getSelectedItem());
		form.refreshFields();
	}	
}
