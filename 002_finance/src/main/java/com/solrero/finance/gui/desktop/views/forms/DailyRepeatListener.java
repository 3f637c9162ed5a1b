package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DailyRepeatListener implements ItemListener {

	// reference to parent
    private RecurrenceForm recurrenceForm;

    DailyRepeatListener(RecurrenceForm owner) {
        this.recurrenceForm = owner;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Only the newly selected button runs this. The button being deselected fires DESELECTED,
        // which is ignored so the form is not rebuilt twice.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // update recurrence flags as radio button is selected
        	this.recurrenceForm.recurrenceModel.setDaily();
        	// refresh form layout
            this.recurrenceForm.refresh();
        }
    }
}
