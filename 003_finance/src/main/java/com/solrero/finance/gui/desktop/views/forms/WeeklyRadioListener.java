/*
 * When the weekly option becomes selected, switches the model to weekly and rebuilds the form;
 * deselection events are ignored.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WeeklyRadioListener implements ItemListener {
	private RecurrenceForm form;

	WeeklyRadioListener(RecurrenceForm form) {
		this.form = form;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			form.model.setWeekly();
			form.rebuild();
		}
	}
}
