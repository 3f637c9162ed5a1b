/*
 * Holds one payee record while a form edits its name, then validates it and persists it through
 * TransactionPersister according to the EditAction mode.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.gui.common.BasePanel;

/**
 * Backs payee edit form.
 */
public final class PayeeEditor extends BasePanel {

	private com.solrero.finance.core.payee.model.ReminderDao payee;
	private EditAction mode;
	
	public PayeeEditor(final com.solrero.finance.core.payee.model.ReminderDao p, final EditAction m, 
			final com.solrero.finance.gui.common.event.ListenerHub listenerHub, final com.solrero.finance.core.Ledger db) {
		super(listenerHub);
		this.payee = p;
		this.mode = m;
		
		/* Create new payee instance to modify */
		if (this.payee == null) {
			// When no payee is given, a fresh record bound to the ledger is edited instead.
			this.payee = new com.solrero.finance.core.payee.model.ReminderDao(db);
		}
	}

	/**
	 * NEW_PAYEE inserts and UPDATE_PAYEE updates, each only after validation; any other mode makes
	 * this do nothing.
	 */
	public final void save() throws com.solrero.finance.core.exception.ValidationException {
		if (this.mode.equals(EditAction.NEW_PAYEE)) {
			this.payee.validateInsert((com.solrero.finance.core.persistence.PersistenceHandler) null);
			TransactionPersister.createPayee(this.payee);
		}
		else if (this.mode.equals(EditAction.UPDATE_PAYEE)) {
			this.payee.validateUpdate(null);
			TransactionPersister.updatePayee(this.payee);
		}
	}
	
	/**
	 * @return the name of this payee
	 */
	public final String getName() {
		return this.payee.getName();
	}
	
	/**
	 * @param s the payee name to set
	 */
	public final void setName(final String s) {
		this.payee.setName(s);
	}
	
}
