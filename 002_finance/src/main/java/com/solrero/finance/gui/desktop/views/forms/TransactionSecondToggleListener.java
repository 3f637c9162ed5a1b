/*
 * When its toggle becomes selected, tells the presenter to choose the second transaction type and
 * then runs the form's full refresh. Deselection events are ignored.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TransactionSecondToggleListener implements ItemListener {

	private TransactionForm form;

	TransactionSecondToggleListener(TransactionForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie)  {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			form.presenter.selectSecondType();
			form.refresh();
		}
	}
}
