/*
 * When its toggle becomes selected, tells the presenter to choose the first transaction type and
 * then runs the form's full refresh. Deselection events are ignored.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TransactionFirstToggleListener implements ItemListener {

	private TransactionForm form;

	TransactionFirstToggleListener(TransactionForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie)  {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			form.presenter.selectFirstType();
			form.refresh();
		}
	}
}
