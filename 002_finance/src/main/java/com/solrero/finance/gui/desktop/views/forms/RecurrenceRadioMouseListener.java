/*
 * Mouse listener that, on any click on the component it is attached to, marks the given radio
 * button as the selected one in its button group. The group then deselects its other buttons, and
 * the form argument is not kept.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;

import com.solrero.finance.gui.desktop.components.RadioButton;

final class RecurrenceRadioMouseListener extends MouseAdapter {

	private final ButtonGroup group;
	private final RadioButton button;

	RecurrenceRadioMouseListener(RecurrenceForm form, ButtonGroup group, 
			RadioButton button) {
		this.group = group;
		this.button = button;
	}

	@Override
	public final void mouseClicked(MouseEvent me) {
		group.setSelected(button.getModel(), true);
	}		
}
