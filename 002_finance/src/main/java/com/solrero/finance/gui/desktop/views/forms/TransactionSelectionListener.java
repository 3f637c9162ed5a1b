/*
 * On every item change, forwards the subcategory combo's current selection, cast to String, to the
 * presenter without refreshing the form.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TransactionSelectionListener implements ItemListener {

	private TransactionForm form;

	TransactionSelectionListener(TransactionForm form) {
		this.form = form;
	}

	@Override
	public final void itemStateChanged(ItemEvent ie) {
		form.presenter.setSubcategory((String)form.subcategoryCombo.getSelectedItem());
	}	
}
