package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

/**
 * View model of a single transaction.
 */
public final class TransactionRow2 {
	/* package */ Long id = null;
	/* package */ Class type = null;
	/* package */ TransactionType account = null;
	/* package */ java.util.Date date = null;
	/* package */ java.math.BigDecimal amount = null;
	/* package */ boolean executed = false;
	/* package */ String description = "";

	/**
	 * The list is not kept; TransactionList.reload fills the fields directly.
	 */
	public TransactionRow2(final TransactionList list) { }

	/**
	 * @return an id identifying a transaction
	 */
	public final Long getId() {
		// Null when the source transaction was neither a TransactionLine nor a
		// ScheduledTransaction.
		return this.id;
	}

	/**
	 * @return the underlying <code>Transaction</code> type
	 */
	public final Class getType() {
		return this.type;
	}
	
	/**
	 * @return the transaction account type
	 */
	public final TransactionType getAccount() {
		return this.account;
	}

	public final java.math.BigDecimal getAmount() {
		return this.amount;
	}
	
	/**
	 * For executed transactions this is the execution date, otherwise the due date.
	 */
	public final java.util.Date getDate() {
		return this.date;
	}
	
	public final boolean isExecuted() {
		return this.executed;
	}
	
	public final String getDescription() {
		return this.description;
	}
	
}
