/*
 * On every item change, passes the combo's selected item, cast to String, to the presenter as the
 * category. It then refreshes the form fields so the form redraws after the presenter has been
 * updated.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.solrero.finance.gui.desktop.components.ComboBox;

final class TransactionComboRefreshListener implements ItemListener {

	private TransactionForm form;
	private final ComboBox combo;
	
	TransactionComboRefreshListener(TransactionForm form, ComboBox combo) {
		this.form = form;
		this.combo = combo;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie) {
		form.presenter.setCategory((String)combo.getSelectedItem());
		form.refreshFields();
	}	
}
