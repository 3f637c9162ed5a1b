/*
 * Keeps a sorted list of lightweight PayeeEntry copies of the ledger's payees, and rebuilds it
 * whenever the listener hub reports a payee created, updated or deleted. Sorting is by name
 * through PayeeNameComparator, reversed when ascending is false. savePayee validates a payee and
 * hands it to TransactionPersister.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.event.PayeeListener;

/**
 * Lightweight backer for lists of payees.
 */
public final class PayeeList extends BasePanel implements PayeeListener {

	private java.util.List payees = new java.util.ArrayList();
	private boolean ascending = true;
	private final PayeeNameComparator comparator = new PayeeNameComparator();
	private com.solrero.finance.core.Ledger session;

	/**
	 * Creates new <code>PayeeList</code>.
	 */
	public PayeeList(final com.solrero.finance.core.Ledger db, 
			final com.solrero.finance.gui.common.event.ListenerHub listenerHub) {
		super(listenerHub);

		this.session = db;
		listenerHub.addPayeeListener(this);
		// Session must be set before this call, because reload reads it.
		this.reload();
	}

	/**
	 * Reloads list.
	 */
	private final void reload() {
		try {
			// The list is cleared before fetching, so a DataAccessException leaves it empty or
			// partly filled, with only a stack trace printed.
			this.payees.clear();
			for (final com.solrero.finance.core.payee.model.ReminderDao p : 
					com.solrero.finance.core.DataAccess.payees(this.session).findAll()) {
				PayeeEntry pe = new PayeeEntry(this);
				pe.id = p.getId();
				pe.name = p.getName();
				this.payees.add(pe);
			}
			this.sortPayees();
		}
		catch (com.solrero.finance.core.exception.DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	public final boolean isAscending() {
		return this.ascending;
	}

	/**
	 * Only stores the direction; it takes effect at the next sortPayees or reload.
	 */
	public final void setAscending(final boolean a) {
		this.ascending = a;
	}

	public final void sortPayees() {
		if (this.ascending) {
			java.util.Collections.sort(this.payees, this.comparator);
		}
		else {
			java.util.Collections.sort(this.payees, java.util.Collections.reverseOrder(this.comparator));
		}
	}
	
	/**
	 * @return a <code>java.util.List</code> of <code>PayeeEntry</code>s
	 */
	public final java.util.List getPayees() {
		// Returns the live list, which each reload clears and refills in place.
		return payees;
	}
	
	public final void savePayee(final com.solrero.finance.core.payee.model.ReminderDao payee, final boolean pFExists) 
			throws com.solrero.finance.core.exception.DataAccessException, 
			com.solrero.finance.core.exception.ValidationException {

		// Validation runs first, so a ValidationException stops before the persister is called.
		payee.validateWithFlag(null, pFExists);
		TransactionPersister.savePayee(payee);

	}

	
	/* -------------------------------------------------------------------------- */
	/* ----------------------------- Event listeners ---------------------------- */
	/* -------------------------------------------------------------------------- */

	
	@Override
	public final void payeeCreated() {
		this.reload();
	}

	@Override
	public final void payeeUpdated() {
		this.reload();
	}

	@Override
	public final void payeeDeleted() {
		this.reload();
	}

}
