/*
 * Carries one transaction's display values for a transaction table. The constructor ignores its
 * owner argument, so code in this package fills the package-private fields directly. The payee,
 * category and memo fields are read by the package comparators to order rows, and the getters
 * expose the values to the view.
 */
package com.solrero.finance.gui.common.models;

/**
 * Wraps a transaction interface implementation in a table view of transaction list.
 */
public final class TransactionItem {

	/* package */ long id;
	/* package */ com.solrero.finance.core.account.model.Account fromAccount = null;
	/* package */ com.solrero.finance.core.account.model.Account toAccount = null;
	/* package */ com.solrero.finance.core.transaction.bo.TransactionType transaction = null;
	/* package */ com.solrero.finance.core.transaction.bo.Transfer payee = null;
	/* package */ Class type = null;
	/* package */ boolean executed = false;
	/* package */ java.util.Date date = null;
	/* package */ com.solrero.finance.core.payee.model.ReminderDao payeeRef = null;
	/* package */ com.solrero.finance.core.category.model.BudgetDao category = null;
	/* package */ java.math.BigDecimal amount = null;
	/* package */ java.math.BigDecimal balance = null;
	/* package */ java.math.BigDecimal total = null;
	/* package */ Boolean reconciled = null;
	/* package */ String memo = null;

	public TransactionItem(final TransactionViewModel owner) { }

	public final long getId() {
		return this.id;
	}

	/**
	 * Returns the Transfer stored in the payee field, not the payee reference.
	 */
	public final com.solrero.finance.core.transaction.bo.Transfer getTransfer() {
		return this.payee;
	}
	
	public final Class getType() {
		return this.type;
	}
	
	public final boolean isExecuted() {
		return this.executed;
	}

	public final java.util.Date getDate() {
		return this.date;
	}
	
	/**
	 * Uses the payee's toString, or an empty string when no payee is set; getCategoryName works
	 * the same way.
	 */
	public final String getPayeeName() {
		return (this.payeeRef != null ? this.payeeRef.toString() : "");
	}
	
	public final String getCategoryName() {
		return (this.category != null ? this.category.toString() : "");
	}
	
	public final java.math.BigDecimal getAmount() {
		return this.amount;
	}
	
	public final java.math.BigDecimal getTotal() {
		return this.total;
	}

	public final Boolean getReconciled() {
		return this.reconciled;
	}

	/**
	 * The only setter, so the reconciled flag is the one value the view can change after the row
	 * is built.
	 */
	public final void setReconciled(final Boolean r) {
		this.reconciled = r;
	}
	
	public final String getMemo() {
		return this.memo;
	}

	public final com.solrero.finance.core.account.model.Account getFromAccount() {
		return this.fromAccount;
	}
	
	public final com.solrero.finance.core.account.model.Account getToAccount() {
		return this.toAccount;
	}
	
	public final com.solrero.finance.core.transaction.bo.TransactionType getTransaction() {
		return this.transaction;
	}
	
}
