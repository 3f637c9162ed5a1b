/*
 * Keeps the presenter's description in step with one text field by sending the field's whole text
 * after every insertion or removal, so the presenter always holds the latest full string.
 */
package com.solrero.finance.gui.desktop.views.forms;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.solrero.finance.gui.desktop.components.FormTextField;

final class TransactionTextListener implements DocumentListener {

	private TransactionForm form;
	private final FormTextField textField;

	TransactionTextListener(TransactionForm form,
			FormTextField textField) {
		this.form = form;
		this.textField = textField;
	}

	@Override
	public final void insertUpdate(DocumentEvent de) {
		form.presenter.setDescription(textField.getText());
	}

	@Override
	public final void removeUpdate(DocumentEvent de) {
		form.presenter.setDescription(textField.getText());
	}

	/**
	 * Attribute changes leave the text itself unchanged, so there is nothing to forward here.
	 */
	@Override
	public final void changedUpdate(DocumentEvent de) {		
	}
}
