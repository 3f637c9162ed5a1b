/*
 * When its item becomes selected, clears the model's fourth flag through resetFourthFlag and then
 * runs the form's full refresh rather than refreshFields. Deselection events do nothing.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecurrenceFourthFlagResetListener implements ItemListener {

	private RecurrenceForm form;

	RecurrenceFourthFlagResetListener(RecurrenceForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie)  {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			form.recurrenceModel.resetFourthFlag();
			form.refresh();
		}
	}
}
