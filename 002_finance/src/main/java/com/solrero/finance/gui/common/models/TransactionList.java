/*
 * Builds the displayed rows for one month of one summary entry. The constructor records the owner
 * class, the transaction kind, an optional category id, the month and the filter. It then
 * registers with the listener hub and calls reload. reload queries the month's transactions, adds
 * scheduled ones unless the filter is EXECUTED, keeps those matching the owner, turns each into a
 * row while summing the total, then sorts. Each refresh event calls reload again. Sort settings
 * changed through the setters take effect only on the next sortRows or reload.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.event.RefreshListener;

/**
 * Handles transactions of a specific category. Used for displaying and 
 * editing lists of transactions.
 */
public final class TransactionList extends BasePanel implements RefreshListener {

	/**
	 * Drives the pruning in reload. With CategorySummary, only transactions whose payee id equals
	 * ownerId are kept. With KindSummary, only transactions without a payee are kept. Any other
	 * owner class keeps nothing.
	 */
	private Class ownerType = null;
	
	private java.util.Date date = null;
	private Integer ownerId = null;
	private com.solrero.finance.core.Ledger database = null;
	private TransactionType account;
	private com.solrero.finance.gui.common.models.ExecutionFilter filter;
	private java.math.BigDecimal total = null;
	private java.util.List<TransactionRow2> rows = new java.util.ArrayList<TransactionRow2>();
	private final DateComparator2 dateOrder = new DateComparator2();
	private final AmountComparator2 amountOrder = new AmountComparator2();
	private SortField2 sortBy = SortField2.DATE;
	private boolean ascending = true;

	/**
	 * Creates new <code>TransactionList</code>.
	 * 
	 * @param summary the summary entry to show transactions for
	 * @param f a filter restricting which transactions to display
	 */
	public TransactionList(final MonthValue summary, final com.solrero.finance.gui.common.models.ExecutionFilter f, 
			final com.solrero.finance.core.Ledger db, final com.solrero.finance.gui.common.event.ListenerHub listenerHub) {
		
		super(listenerHub);
		this.ownerType = summary.getAccount().getClass();
		this.account = summary.getAccount().getKind();

		// Stays null for non-category owners, and reload only reads it on the CategorySummary
		// branch.
		this.ownerId = (this.ownerType.equals(CategorySummary.class) ? 
				((CategorySummary) summary.getAccount()).getCategoryId() : null);

		try {
			if (this.ownerType.equals(CategorySummary.class)) {
				// The looked-up name is discarded. A DataAccessException is only printed, so
				// construction continues.
				com.solrero.finance.core.DataAccess.payees(db).findById(this.ownerId.intValue()).getName();
			}
		}
		catch (com.solrero.finance.core.exception.DataAccessException e) {
			e.printStackTrace();
		}
	
		this.database = db;
		db.getAmountFormat();
		this.date = summary.getDate();
		this.filter = f;
		// reload fills rows and total before the constructor returns, so getRows is populated from
		// the start.
		listenerHub.addRefreshListener(this);
		this.reload();
	}
	
	/**
	 * Reloads list.
	 */
	private void reload() {
		this.rows.clear();

		java.util.List<com.solrero.finance.core.transaction.bo.Transaction> allTransactions = 
				new java.util.ArrayList<com.solrero.finance.core.transaction.bo.Transaction>();
		java.util.Date startDate = com.solrero.finance.core.AccountRegistry.startOfMonth(this.date);
		java.util.Date endDate = com.solrero.finance.core.AccountRegistry.endOfMonth(this.date);

		try {
			// Maps the filter onto the search's Boolean argument: EXECUTED gives TRUE,
			// NOT_EXECUTED gives FALSE, and any other filter leaves it null.
			Boolean executionFilter = null;
			if (this.filter.equals(com.solrero.finance.gui.common.models.ExecutionFilter.EXECUTED)) {
				executionFilter = Boolean.TRUE;
			}
			else if (this.filter.equals(com.solrero.finance.gui.common.models.ExecutionFilter.NOT_EXECUTED)) {
				executionFilter = Boolean.FALSE;
			}

			// Fetch all matching transactions
			allTransactions.addAll(com.solrero.finance.core.DataAccess.transactions(
					this.database).search(null, executionFilter, 
							null, this.account, null, null, startDate, endDate));

			// Scheduled transactions for the same kind and month are added for every filter except
			// EXECUTED.
			if (!this.filter.equals(com.solrero.finance.gui.common.models.ExecutionFilter.EXECUTED)) {
				allTransactions.addAll(com.solrero.finance.core.DataAccess.scheduledTransactions(
						this.database).search(null, null, this.account, null, startDate, endDate));
			}
		}
		catch (com.solrero.finance.core.exception.DataAccessException e) {
			// After a failure, rows are still built from whatever was added before the exception.
			e.printStackTrace();
		}

		java.util.List<com.solrero.finance.core.transaction.bo.Transaction> transactions = 
				new java.util.ArrayList<com.solrero.finance.core.transaction.bo.Transaction>();
		
		// Prune away all transactions not sharing this category
		for (com.solrero.finance.core.transaction.bo.Transaction t : allTransactions) {
			// ownerType can equal only one of the two classes, so each transaction is added at
			// most once.
			if (this.ownerType.equals(CategorySummary.class) &&
					t.getPayee() != null && this.ownerId.equals(t.getPayee().getId())) {
				transactions.add(t);
			}
			if (this.ownerType.equals(KindSummary.class) &&
					t.getPayee() == null) {
				transactions.add(t);
			}
		}
		
		// The total restarts at zero on each reload. For example, kept amounts of 10.00 and -2.50
		// give 7.50.
		this.total = com.solrero.finance.core.money.MoneyMath.of(0);
		for (com.solrero.finance.core.transaction.bo.Transaction t : transactions) {
			TransactionRow2 row = new TransactionRow2(this);
			// TransactionLine ids are used as they are, while ScheduledTransaction ids are widened
			// to long. Other transaction types leave the row id unset.
			if (t instanceof com.solrero.finance.core.transaction.bo.TransactionLine) {
				row.id = ((com.solrero.finance.core.transaction.bo.TransactionLine) t).getId();
			}
			else if (t instanceof com.solrero.finance.core.transaction.bo.ScheduledTransaction) {
				row.id = ((com.solrero.finance.core.transaction.bo.ScheduledTransaction) t).getId().longValue();
			}
			row.type = t.getClass();
			row.account = t.getTransactionType();
			row.amount = t.getAmount();
			row.executed = t.isExecuted();
			// Executed transactions show their execution date, and the rest show their due date.
			row.date = (t.isExecuted() ? t.getExecutionDate() : t.getDueDate());
			row.description = t.getDescription();
			this.total = this.total.add(t.getAmount());
	
			this.rows.add(row);
		}
		// Sorting uses the sortBy and ascending values current at the time of the reload.
		this.sortRows();
	}

	public final java.util.List getRows() {
		return this.rows;
	}
	
	/**
	 * @return a newly formatted "date" label
	 */
	public final String getDateLabel() {
		return com.solrero.finance.core.AccountRegistry.createMonthOption(this.date, this.database.getLocale()).getLabel();
	}

	/**
	 * Changing the field does not reorder the rows; call sortRows afterwards.
	 */
	public final void setSortBy(final SortField2 sF) {
		this.sortBy = sF;
	}
	
	public final SortField2 getSortBy() {
		return this.sortBy;
	}
	
	public final boolean isAscending() {
		return this.ascending;
	}

	public final void setAscending(final boolean b) {
		this.ascending = b;
	}
	
	public final void sortRows() {
		// Descending order reverses the same comparator. A SortField2 other than DATE or AMOUNT
		// leaves the rows in query order.
		if (this.sortBy.equals(SortField2.DATE)) {
			if (this.ascending) {
				java.util.Collections.sort(this.rows, this.dateOrder);
			}
			else {
				java.util.Collections.sort(this.rows, java.util.Collections.reverseOrder(this.dateOrder));
			}
		}
		else if (this.sortBy.equals(SortField2.AMOUNT)) {
			if (this.ascending) {
				java.util.Collections.sort(this.rows, this.amountOrder);
			}
			else {
				java.util.Collections.sort(this.rows, java.util.Collections.reverseOrder(this.amountOrder));
			}
		}
	}
	
	public final void deleteTransaction(final com.solrero.finance.core.transaction.bo.Transaction t, 
			final com.solrero.finance.core.transaction.bo.ScheduleUpdateMode d) {

		// Validation runs before deletion. Scheduled transactions are checked against the given
		// update mode, other transactions with a null persistence handler.
		if (t instanceof com.solrero.finance.core.transaction.bo.ScheduledTransaction) {
			((com.solrero.finance.core.transaction.bo.ScheduledTransaction) t).validateSchedule(null, d);
		}
		else {
			t.validate((com.solrero.finance.core.persistence.PersistenceHandler) null);
		}
		
		TransactionPersister.deleteTransaction(t);
	}


	/* ----------------------------- Event listeners ------------------------- */


	@Override
	public final void transactionCreated() {
		// Every event discards the rows and rebuilds them, total included, from a fresh query.
		this.reload();
	}

	@Override
	public final void transactionUpdated() {
		this.reload();
	}

	@Override
	public final void transactionDeleted() {
		this.reload();
	}

	@Override
	public final void transactionsReloaded() {
		this.reload();
	}
	
}
