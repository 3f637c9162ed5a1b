package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.sorting.Comparators;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.AccountListener;
import com.solrero.finance.gui.common.events.CategoryListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.PayeeListener;
import com.solrero.finance.gui.common.events.TransactionListener;
import com.solrero.util.time.DateUtilsCustom;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

/**
 * A View-Model for Transactions view that can handle both regular and recurrent transactions.
 */
public class TransactionViewModel extends Model implements Serializable, AccountListener, TransactionListener, CategoryListener, PayeeListener {
	
	private UserConfig config;

	/**
	 * These are the attributes that by which the Transactions list can be sorted.
	 */
    public static enum SortableAttributes {
    	DATE, PAYEE, CATEGORY, AMOUNT, COMMENT;
    }

    private Account account = null;
    private SortedSet<Account> accounts = new TreeSet<Account>();
    private DomainItem<Date> month;
    private int currentYear;
    
    /**
     * Every status value is offered to the status filter.
     */
    private Transaction.Status[] status = Transaction.Status.values();
    private Transaction.Status statusFilter = null;
    
	private Date beginDateFilter = null;
    private Date endDateFilter = null;
    private Date minBeginDate = null;
    private Date maxEndDate = null;
    private boolean monthFilterEnabled = true;
    private boolean dateFilterEnabled = false;
    
    private List<Row> grid = new ArrayList<Row>();	//The data.
    private final DateComparator dateComparator = new DateComparator();
    private final PayeeComparator payeeComparator = new PayeeComparator();
    private final CategoryComparator categoryComparator = new CategoryComparator();
    private final AmountComparator amountComparator = new AmountComparator();
    private final CommentComparator commentComparator = new CommentComparator();

    private SortableAttributes sortedAttribute = SortableAttributes.DATE;
	/*
	 * Statuses should be grouped according to this order always.
	 */
	private List<Transaction.Status> statusOrder = new ArrayList<Transaction.Status>();
	private boolean isSortedAsc = true;

	/**
	 * Represents a row that is presented in the view.
	 */
	public class Row {

		private long id;
		private Account account = null;
		private Account toAccount = null;
		
		private TransactionTypes transactionType = null;
		private Transaction.Status status = null;
		private Class<?> classType = null;
		private boolean wasRecurrent = false;
		
		
		private Date date = null;
		private Payee payee = null;
		private Category category = null;
		
		private BigDecimal amount = null;
		
		private BigDecimal balance = null;
		private String comment = null;
		

		/**
		 * Gets the transaction id.
		 * 
		 * @return the transaction id.
		 */
		public long getTransactionId() {
			return id;
		}

		/**
		 * Gets the transaction's status.
		 * 
		 * @return the status.
		 */
		public Transaction.Status getStatus() {
			return status;
		}

		/**
		 * Gets this transaction's class type.
		 * 
		 * @return RecurrentTransaction or SimpleTransaction classes.
		 */
		public Class<?> getClassType() {
			return classType;
		}

		/**
		 * Was the Transaction generated from a RecurrentTransaction in the past?
		 * 
		 * @return the wasRecurrent
		 */
		public boolean wasRecurrent() {
			return wasRecurrent;
		}

		/**
		 * Gets the transaction's {@link Date date}: the execution date if executed, otherwise the planned date.
		 * 
		 * @return the date.
		 */
		public Date getDate() {
			return date;
		}

		/**
		 * Gets this transaction's payee.
		 * 
		 * @return the payee.
		 */
		public String getPayee() {
			return payee != null ? payee.toString() : "";
		}

		/**
		 * Gets this transaction's category.
		 * 
		 * @return the category.
		 */
		public String getCategory() {
			return category != null ? category.toString() : "";
		}

		/**
		 * Gets the transaction's amount.
		 * 
		 * @return the amount.
		 */
		public BigDecimal getAmount() {
			return amount;
		}

		/**
		 * Gets the balance in the selected account after the transaction has been run.
		 * 
		 * @return the balance.
		 */
		public BigDecimal getBalance() {
			return balance;
		}

		/**
		 * Gets the comment field of this transaction.
		 * 
		 * @return the comment.
		 */
		public String getComment() {
			return comment;
		}
		
		/**
		 * @return the account
		 */
		public Account getAccount() {
			return account;
		}
		
		/**
		 * Gets the 'to' account for a transfer transaction.
		 * 
		 * @return the 'to' account.
		 */
		public Account getToAccount() {
			return toAccount;
		}

		/**
		 * @return the transactionType.
		 */
		public TransactionTypes getTransactionType() {
			return transactionType;
		}
	}
	
	/*
	 * CONSTRUCTOR & METHOD TO UPDATE THE grid ATTRIBUTE.
	 */
	
	/**
	 * Creates the view model for all transactions.
	 * 
	 * @param config The user configuration.
	 * @param eventAggregator The event aggregator to notify and listen to.
	 */
	public TransactionViewModel(UserConfig config, ModelEventAggregator eventAggregator) {
		super(eventAggregator);
		this.config = config;
		/*
		 * Build the statusOrder attribute to sort statuses so that:
		 *   - expired transactions come first,
		 *   - then those to be executed today,
		 *   - then executed transactions;
		 *   - and finally the to-be-executed-in-the-future transactions.
		 * The order is reversed when sorting descending.
		 */
		this.statusOrder.add(Transaction.Status.EXPIRED);
		this.statusOrder.add(Transaction.Status.TO_BE_EXECUTED_TODAY);
		this.statusOrder.add(Transaction.Status.EXECUTED);
		this.statusOrder.add(Transaction.Status.TO_BE_EXECUTED_IN_FUTURE);
		
		eventAggregator.addAccountListener(this);
		eventAggregator.addTransactionListener(this);
		eventAggregator.addCategoryListener(this);
		eventAggregator.addPayeeListener(this);

		//Initialize combo boxes.
		refreshAccounts();
		// statusFilter must be non-null before refreshGrid, which calls equals on it.
		statusFilter = Transaction.Status.NOT_SPECIFIED;
		
		/*
		 * Date filter: the beginning and end date filters default to the first and last day of the current month.
		 */
		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// This month item has no date, so the first grid covers the whole range, not the current
		// month. The current-month dates below apply only once the date filter is enabled.
		month = new DomainItem<Date>();
		Calendar firstDayOfThisMonth = Calendar.getInstance();	//Now.
		// Only the day changes; the current time of day is kept in beginDateFilter.
		firstDayOfThisMonth.set(Calendar.DAY_OF_MONTH, 1); 		// First day of this month...
		beginDateFilter = firstDayOfThisMonth.getTime();		//...is getting assigned.
		
		Calendar lastDayOfThisMonth = Calendar.getInstance();		//Now.
		// Read from the first-day calendar, which is in the same month: 28 to 31.
		int dayCountOfThisMonth = firstDayOfThisMonth.getActualMaximum(Calendar.DAY_OF_MONTH); // Get the number of days in this month...
		lastDayOfThisMonth.set(Calendar.DAY_OF_MONTH, dayCountOfThisMonth); 	// ... and now set it in the lastDayOfThisMonth.
		endDateFilter = lastDayOfThisMonth.getTime();		//...is getting assigned.
		
		//These are the extremes of the date filter intervals.
		minBeginDate = DateUtilsCustom.getFirstDayOfTheYear(currentYear - 1);
		maxEndDate = DateUtilsCustom.getLastDayOfTheYear(currentYear + 1);
		
		//This puts data into the grid attribute.
		refreshGrid();
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * OVERRIDDEN METHODS FROM Model: refresh()
	 */
	
	@Override
	public void refresh() {
		refreshAccounts();
        refreshGrid();
	}
	
	/*
	 * OTHER METHODS TO REFRESH THE LIST OF ACCOUNTS TO BE PRESENTED
	 */
	/**
	 * Reloads the accounts from the configuration.
	 * Then keeps the same account if it is still available (otherwise none is selected); if no account was selected, the first account on the list is selected.
	 */
	private void refreshAccounts() { 
		accounts.clear();
		accounts.addAll(config.getAccounts(true));
		// The previous account is looked up again by id. If it no longer exists, the selection
		// becomes null; the first account is picked only when nothing was selected.
		this.account = (this.account != null) ? this.getAccountFromSet(this.account.getId().intValue()) : (accounts.size() > 0 ) ? accounts.first() : null;
	}

	/**
	 * Linear search for an account with the given id in 'accounts' attribute. If none is found, null is returned.
	 * 
	 * @param id The account id.
	 * @return The account instance, or null if none is found.
	 */
	private Account getAccountFromSet(int id) {
		for(Account account : this.accounts) {
			if(id == account.getId().intValue()) {
				return account;
			}
		}
		return null;
	}
	////////////////////////////////////////////////////////////////////////////////////////////
    
    private void refreshGrid() {

		grid.clear();
				
		if(this.account == null	) {
			return;
		}
		
        try {
        	
			/*
			 * Prepare domain items.
			 */
            Date today = new Date();
        	// The month filter takes precedence over the date filter. A month entry with no date
        	// (the whole-range entry) or no filter at all selects minBeginDate..maxEndDate.
        	Date beginDate = (this.monthFilterEnabled) ? (this.month.getObject() != null ? DateUtilsCustom.getFirstDayOfTheMonth(this.month.getObject()) : minBeginDate) : ((this.dateFilterEnabled) ? this.beginDateFilter : minBeginDate);
        	Date endDate = (this.monthFilterEnabled) ? (this.month.getObject() != null ? DateUtilsCustom.getLastDayOfTheMonth(this.month.getObject()) : maxEndDate) : ((this.dateFilterEnabled) ? this.endDateFilter : maxEndDate);
			Date balanceBeginDate = null;
                        
            /*
			 * Get account balance at beginDate: if this.statusFilter is NOT_SPECIFIED or EXECUTED, set to the day
			 * before beginDate, else null.
			 */
	        if(this.statusFilter.equals(Transaction.Status.NOT_SPECIFIED) || this.statusFilter.equals(Transaction.Status.EXECUTED)) {
	        	// Taking the balance up to the day before beginDate leaves out transactions dated
	        	// on beginDate itself, which are then added one by one in the loop below.
	        	balanceBeginDate = DateUtils.addDays(beginDate,-1);
			}
	        BigDecimal beginBalance = DaoFactory.getSimpleTransactionDao(this.config).getAccountBalance(account, balanceBeginDate, true);
	        
			/*
			 * Get all transactions and sort them.
			 */
			SortedSet<Transaction> transactions = new TreeSet<Transaction>(new CurrentBalancesComputationComparator()); 
			transactions.addAll(DaoFactory.getSimpleTransactionDao(this.config).getTransactions(account, null, null, null, this.statusFilter, beginDate, endDate)); // 1. Get simple transactions.
			transactions.addAll(DaoFactory.getRecurrentTransactionDao(this.config).getRecurrentTransactions(null, account, null, this.statusFilter, beginDate, endDate)); // 2. Get recurrent transactions instances (only for given account)

			
			// With no transactions the grid stays empty and sort() is skipped.
			if(transactions.size() < 1) {
				//No transactions.
				return;
			} else {
				
				Row row;
				
				for(Transaction transaction : transactions) {
					
	            	row = new Row();
					
	        		//Set the status.
	        		if(transaction.isExecuted()) {
	        			row.status = Transaction.Status.EXECUTED;
	        		} else if(DateUtilsCustom.isBeforeDay(transaction.getPlannedDate(), today)) {
	        			row.status = Transaction.Status.EXPIRED;
	        		} else if(DateUtilsCustom.isSameDay(transaction.getPlannedDate(), today)) {
	        			row.status = Transaction.Status.TO_BE_EXECUTED_TODAY;
	        		} else if(DateUtilsCustom.isAfterDay(transaction.getPlannedDate(), today)) {
	        			row.status = Transaction.Status.TO_BE_EXECUTED_IN_FUTURE;
	        		} 
	        		
	        		//Set classType and id.
					if(transaction instanceof RecurrentTransaction) {
						// The recurrent id is narrowed to int before being stored.
						row.id = ((RecurrentTransaction)transaction).getId().intValue();
						row.classType = RecurrentTransaction.class;
					} else if(transaction instanceof SimpleTransaction) {
						SimpleTransaction simpleTransaction = (SimpleTransaction)transaction;
						row.id = simpleTransaction.getId();
						row.classType = SimpleTransaction.class;
						row.wasRecurrent = ((simpleTransaction.getRecurrentTransactionId() != null)? true:false);
					}
	            	
					//Populate fields.
	            	row.account = transaction.getAccount();
					row.toAccount = transaction.getToAccount();
	            	
	            	row.amount = transaction.getAmount();
	            	row.transactionType = transaction.getType();
	            	row.date = transaction.isExecuted() ? transaction.getExecutionDate() : transaction.getPlannedDate();
	            	row.category = transaction.getCategory();
	            	row.payee = transaction.getPayee();
	            	row.comment = transaction.getComment();
	            	
					/*
					 * Compute the balance depending on the transaction type and currencies.
					 */
	            	BigDecimal amount = transaction.getAmount();
	        		// Running balance: a withdrawal subtracts and a deposit adds. For example, 100
	        		// followed by a 30 withdrawal and a 50 deposit gives 70, then 120.
	        		if(transaction.getType().equals(TransactionTypes.WITHDRAWAL)) {
	        			beginBalance = beginBalance.subtract(amount);
	        		} else if(transaction.getType().equals(TransactionTypes.DEPOSIT)) {
	        			beginBalance = beginBalance.add(amount);
	        		} else if(transaction.getType().equals(TransactionTypes.TRANSFER)) {
	    				// A transfer subtracts when the selected account is the source and adds
	    				// when it is the destination. If it is neither, the balance is unchanged.
	    				if(this.account.equals(transaction.getAccount())) {
	    					beginBalance = beginBalance.subtract(amount);
	    				} else if(this.account.equals(transaction.getToAccount())) {
	    					/*
	    					 * If the currencies of the two accounts differ, the amount converted to the 'to' account
	    					 * currency is used; otherwise the original transfer amount applies.
	    					 */
	    					if(!transaction.getAccount().getCurrency().equals(transaction.getToAccount().getCurrency())) {
	    						BigDecimal convertedAmount = transaction.getAmountToAccountCurrency();
	    						beginBalance = beginBalance.add(convertedAmount);
	    						//In this case set the amount in the list to be the converted amount.
	    						row.amount = convertedAmount;
	    					} else {
	    						beginBalance = beginBalance.add(amount);
	    					}
	    				}
	        		}
	        		
					// Balances are stored in computation order, so after sort() reorders the rows,
					// the balance column still shows the running total in chronological order
					// rather than in display order.
					row.balance = beginBalance;
	        		
					this.grid.add(row);
					
				} //END OF FOR EACH LOOP.			
								
			}
			
			//Apply the current sorting to the rows.
			sort();
			
        } catch (DataSourceException e) {
			// The error is printed and not rethrown. Rows added before the failure stay in the
			// grid, unsorted.
			e.printStackTrace();
        }
	}
	
	/*
	 * OTHER METHODS TO DELETE TRANSACTION, RECURRENT TRANSACTION, GET ACCOUNTS, ETC..
	 */
	
	/**
	 * Deletes a given transaction, whether it is a regular or a recurrent one.
	 * 
	 * @param transaction The simple or recurrent transaction to be deleted.
	 * @param selection Which instances of a recurrent transaction are deleted; not used for simple transactions.
	 * @throws ValidationException if validation fails.
	 * @throws DataSourceException if data storage fails.
	 * @see RecurrentTransaction.TransactionsSelection
	 */
	public void deleteTransaction(Transaction transaction, RecurrentTransaction.TransactionsSelection selection) throws ValidationException, DataSourceException {
		if(transaction instanceof RecurrentTransaction) {
			((RecurrentTransaction)transaction).delete(null, selection);	//Delete recurrent transaction instances.
		} else {
			transaction.delete(null);	//Delete simple transaction.
		}
		
		//Notify to listeners that a transaction has been deleted so that the whole model will be refreshed.
		this.eventAggregator.notifyTransactionDeleted(transaction);
	}

	/**
	 * @return the user configuration
	 */
	public UserConfig getUserConfig() {
		return this.config;
	}
	
	/**
	 * @return the account
	 */
	public Account getAccount() {
		return this.account;
	}
	
	/**
	 * @return the currency code for the currently selected account.
	 */
	public String getCurrency() {
		return (this.account != null) ? this.account.getCurrency().getCurrencyCode() : "";
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(Account account) {
		
		Account oldAccount = this.account;
		// The account must not be null. If it is not in the accounts set, the selection becomes
		// null.
		this.account = getAccountFromSet(account.getId());
		
		// The argument, not the looked-up instance, is compared with the old account. An unchanged
		// account does not reload the grid.
		if (oldAccount == null || !(oldAccount.equals(account)))
        {
			this.refreshGrid();
        }
	}

	/**
	 * @return the accounts
	 */
	public SortedSet<Account> getAccounts() {
		// This is the same set instance that refreshAccounts clears and refills, so holders see
		// updates.
		return this.accounts;
	}
	
	/**
	 * @return the months of the current year, preceded by an entry spanning the whole date range.
	 */
	public List<DomainItem<Date>> getMonths() {		
		
		List<DomainItem<Date>> months = MonthDomain.getDomainItems(DateUtilsCustom.getFirstMonthOfTheYear(this.currentYear), DateUtilsCustom.getLastMonthOfTheYear(this.currentYear), this.config.getCurrentLocale());
		
		//Now add the entry for the whole date range.
		DomainItem<Date> month = new DomainItem<Date>();
		// This whole-range entry has no date object, which makes refreshGrid use
		// minBeginDate..maxEndDate. For current year Y the label reads "Y-1 - Y+1".
		month.setDisplayName(new SimpleDateFormat("yyyy").format(this.minBeginDate) + " - " + new SimpleDateFormat("yyyy").format(this.maxEndDate));
		// Index 0 places the whole-range entry before the months.
		months.add(0,month);
		
		return months;
	}

	/**
	 * @return the month
	 */
	public DomainItem<Date> getMonth() {
		return this.month;
	}

	/**
	 * @param month the month to set
	 */
	public void setMonth(DomainItem<Date> month) {
		
		DomainItem<Date> oldMonthFilter = this.month;		
		this.month = month;
		
		// The grid reloads only when there was a previous month and it differs, so setting an
		// equal value does nothing.
		if (oldMonthFilter != null && !(oldMonthFilter.equals(this.month)))
        {
			this.refreshGrid();
        }
	}

	/**
	 * @return the status
	 */
	public Transaction.Status[] getTransactionStatusFilter() {
		return this.status;
	}
	
	/**
	 * @return the statusFilter.
	 */
	public Transaction.Status getStatusFilter() {
		return this.statusFilter;
	}

	/**
	 * @param statusFilter the statusFilter to set.
	 */
	public void setStatusFilter(Transaction.Status statusFilter) {
		
		Transaction.Status oldStatusFilter = this.statusFilter;		
		this.statusFilter = statusFilter;
		
		// Same rule: no reload when the previous filter was null or the value is unchanged.
		if (oldStatusFilter != null && !(oldStatusFilter.equals(this.statusFilter)))
        {
            this.refreshGrid();
        }
	}

	/**
	 * @return the beginDateFilter
	 */
	public Date getBeginDateFilter() {
		return this.beginDateFilter;
	}

	/**
	 * @param beginDateFilter the beginDateFilter to set
	 */
	public void setBeginDateFilter(Date beginDateFilter) {
		
		Date oldBeginDateFilter = this.beginDateFilter;		
		this.beginDateFilter = beginDateFilter;
		
		// The grid reloads even when the date filter is disabled, although the new value has no
		// effect then.
		if (oldBeginDateFilter != null && !(oldBeginDateFilter.equals(this.beginDateFilter)))
        {
            this.refreshGrid();
        }
	}

	/**
	 * @return the endDateFilter
	 */
	public Date getEndDateFilter() {
		return this.endDateFilter;
	}

	/**
	 * @param endDateFilter the endDate to set
	 */
	public void setEndDateFilter(Date endDateFilter) {
		
		Date oldEndDateFilter = this.endDateFilter;		
		this.endDateFilter = endDateFilter;
		
		if (oldEndDateFilter != null && !(oldEndDateFilter.equals(this.endDateFilter)))
        {
            this.refreshGrid();
        }
	}

	/**
	 * @return the rows to be presented.
	 */
	public List<Row> getGrid() {
		// This is the live list that refreshGrid clears and refills in place.
		return this.grid;
	}

	/**
	 * @return if date filter is enabled
	 */
	public boolean isDateFilterEnabled() {
		return this.dateFilterEnabled;
	}
	
	/**
	 * @param dateFilterEnabled if the date filter must be enabled
	 */
	public void setDateFilterEnabled(boolean dateFilterEnabled) {
		
		this.dateFilterEnabled = dateFilterEnabled;
		// Enabling either filter always disables the other; passing false leaves both off, which
		// selects the whole range.
		this.monthFilterEnabled = false;
		
		this.refreshGrid();
	}
	
	/**
	 * @return if month filter is enabled
	 */
	public boolean isMonthFilterEnabled() {
		return this.monthFilterEnabled;
	}

	/**
	 * @param monthFilterEnabled if the month filter must be enabled
	 */
	public void setMonthFilterEnabled(boolean monthFilterEnabled) {
		
		this.monthFilterEnabled = monthFilterEnabled;
		this.dateFilterEnabled = false;
		
		this.refreshGrid();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * OVERRIDDEN METHODS FROM TransactionListener:
	 * 	transactionCreated()
	 * 	transactionUpdated()
	 * 	transactionDeleted()
	 * 	transactionExecuted()
	 */

	@Override
	public void transactionCreated(Transaction transaction)
	{
		//Accounts might have changed, replace the list of accounts.
		refreshAccounts();
		refreshGrid();
	}

	@Override
	public void transactionUpdated(Transaction transaction)
	{
		//Accounts might have changed, replace the list of accounts.
		refreshAccounts();
		refreshGrid();
	}
	
	@Override
	public void transactionDeleted(Transaction transaction)
	{
		//Accounts might have changed, replace the list of accounts.
		refreshAccounts();
		refreshGrid();
	}
	
	@Override
	public void transactionExecuted(Transaction transaction)
	{
		//Accounts might have changed, replace the list of accounts.
		refreshAccounts();
		refreshGrid();
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	

	////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * OVERRIDDEN METHODS FROM AccountListener:
	 * 	accountCreated()
	 * 	accountUpdated()
	 * 	accountDeleted()
	 */
	
	@Override
	public void accountCreated(Account account)
	{
		//New account has been created: the new 'this.accounts' list must be refreshed, but that's it.
		refreshAccounts();
	}
	
	@Override
	public void accountUpdated(Account account)
	{
		refreshAccounts();
		refreshGrid();
	}

	@Override
	public void accountDeleted(Account account)
	{
		refreshAccounts();
		refreshGrid();
	}
	////////////////////////////////////////////////////////////////////////////////////////////

	/* 
	 * Overridden methods from CategoryListener
	 * */
	
	@Override
	public void categoryCreated(Category category) {
		//Do not refresh: no category has been assigned anywhere, yet.
	}
	
	@Override
	public void subcategoryCreated(Subcategory subcategory) {
		//Do not refresh: no subcategory has been assigned anywhere, yet.
	}
	
	@Override
	public void categoryUpdated(Category category) {
		refreshGrid();
	}
	@Override
	public void subcategoryUpdated(Subcategory subcategory){
		refreshGrid();
	}
	
	@Override
	public void categoryDeleted(Category category) {
		refreshGrid();
	}
	@Override
	public void subcategoryDeleted(Subcategory subcategory) {
		refreshGrid();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * OVERRIDDEN METHODS FROM PayeeListener:
	 * 	payeeCreated()
	 * 	payeeUpdated()
	 * 	payeeDeleted()
	 */

	@Override
	public void payeeCreated(Payee payee)
	{
		//Nothing to do.
	}
	
	@Override
	public void payeeUpdated(Payee payee)
	{
		refreshGrid();
	}
	
	@Override
	public void payeeDeleted(Payee payee)
	{
		refreshGrid();
	}
	////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the sortedAttribute
	 */
	public SortableAttributes getSortedAttribute() {
		return this.sortedAttribute;
	}

	/**
	 * @param sortedAttribute the sortedAttribute to set
	 */
	public void setSortedAttribute(SortableAttributes sortedAttribute) {
		// This does not reorder the grid; sort() must be called afterwards.
		this.sortedAttribute = sortedAttribute;
	}
	
	/**
	 * @return true if the sorting order must be ascending.
	 */
	public boolean isSortedAsc() {
		return this.isSortedAsc;
	}

	/**
	 * @param isSortedAsc if the sorting order must be ascending.
	 */
	public void setSortedAsc(boolean isSortedAsc) {
		// This does not reorder the grid; sort() must be called afterwards.
		this.isSortedAsc = isSortedAsc;
	}

	/**
	 * Sorts the model.
	 */
	public void sort() {
		/*
		 * Collections.sort is STABLE: equal items are not reordered.
		 */
		if (this.sortedAttribute.equals(SortableAttributes.DATE)) {
			if (this.isSortedAsc) { //Ascending.
				Collections.sort(this.grid, this.dateComparator);
			} else { //Descending.
				Collections.sort(this.grid, Collections.reverseOrder(this.dateComparator));
			}
		} else if (this.sortedAttribute.equals(SortableAttributes.PAYEE)) {
			if (this.isSortedAsc) { //Ascending.
				Collections.sort(this.grid, this.payeeComparator);
			} else { //Descending.
				Collections.sort(this.grid, Collections.reverseOrder(this.payeeComparator));
			}
		} else if (this.sortedAttribute.equals(SortableAttributes.CATEGORY)) {
			if (this.isSortedAsc) { //Ascending.
				Collections.sort(this.grid, this.categoryComparator);
			} else { //Descending.
				Collections.sort(this.grid, Collections.reverseOrder(this.categoryComparator));
			}
		} else if (this.sortedAttribute.equals(SortableAttributes.AMOUNT)) {
			if (this.isSortedAsc) { //Ascending.
				Collections.sort(this.grid, this.amountComparator);
			} else { //Descending.
				Collections.sort(this.grid, Collections.reverseOrder(this.amountComparator));
			}
		} else if (this.sortedAttribute.equals(SortableAttributes.COMMENT)) {
			if (this.isSortedAsc) { //Ascending.
				Collections.sort(this.grid, this.commentComparator);
			} else { //Descending.
				Collections.sort(this.grid, Collections.reverseOrder(this.commentComparator));
			}
		}
	}
	
	/**
	 * With alwaysAscending true, the sign is flipped when descending, and this cancels the
	 * reverseOrder wrapper in sort(). Date tie-breaks are then always ascending. With false, as in
	 * DateComparator, the date order follows the sort direction.
	 */
	private int compareByDates(Row row1, Row row2, boolean alwaysAscending) {
		
		int result = 0;

		//Same status: if dates are different, compare by date.
		if(DateUtilsCustom.isBeforeDay(row1.date, row2.date)) {
			result = alwaysAscending ? (this.isSortedAsc ? -1 : 1) : -1;
		} else if(DateUtilsCustom.isAfterDay(row1.date, row2.date)) {
			result = alwaysAscending ? (this.isSortedAsc ? 1 : -1) : 1;
		} else { 
			//Same status, same date: simple transactions come before recurrent ones.
			//Within the same class type, sort by id.
			if(row1.getClassType().equals(row2.getClassType())) {
				//Same class type: compare ids.
				result = (row1.id < row2.id) ? -1 : ((row1.id > row2.id) ? 1 : 0);
			} else if(row1.getClassType().equals(SimpleTransaction.class) && row2.getClassType().equals(RecurrentTransaction.class)) {
				result = -1;
			}else {
				result = 1;
			}				
			result = alwaysAscending ? (this.isSortedAsc ? result : -result) : result;
		}
		
		return result;
	}

	/**
	 * The sign flip here also cancels reverseOrder, so status groups keep the statusOrder sequence
	 * in both directions. A status missing from statusOrder has index -1 and sorts before EXPIRED.
	 */
	private int compareByDifferentStatuses(Row row1, Row row2) {
		int result = 0;
		if(this.statusOrder.indexOf(row1.getStatus()) < this.statusOrder.indexOf(row2.getStatus())) {
			result = this.isSortedAsc ? -1 : 1;
		} else if(this.statusOrder.indexOf(row1.getStatus()) > this.statusOrder.indexOf(row2.getStatus())) {
			result = this.isSortedAsc ? 1 : -1;
		} 
		return result;
	}

	private class DateComparator implements Comparator<Row> {
		
		@Override
		public int compare(Row row1, Row row2) {
			// This initial value is always overwritten by the assignment in the condition.
			int result = 1;
			if((result = compareByDifferentStatuses(row1, row2)) == 0) {				
				//Same status: compare by date, then by class type and id.
				result = compareByDates(row1, row2, false);
			}
			return result;
		}

	}

	private class PayeeComparator implements Comparator<Row> {
		
		@Override
		public int compare(Row row1, Row row2) {
			int result = 0;
			if((result = compareByDifferentStatuses(row1, row2)) == 0) {
				//Same status: compare by payee.
				String payee1 = row1.payee != null ? row1.payee.getName() : "";
				String payee2 = row2.payee != null ? row2.payee.getName() : "";
				// String comparison is case-sensitive. A missing payee compares as "" and comes
				// first in ascending order.
				if(payee1.compareTo(payee2) < 0) {
					result = -1;
				} else if(payee1.compareTo(payee2) > 0) {
					result = 1;
				} else {
					result = compareByDates(row1, row2, true);
				}					
			}			
			return result;
		}

	}

	private class CategoryComparator implements Comparator<Row> {
		
		@Override
		public int compare(Row row1, Row row2) {
			int result = 0;
			if((result = compareByDifferentStatuses(row1, row2)) == 0) {			
				//Same status: compare by category.
				String category1 = row1.category != null ? row1.category.getName() : "";
				String category2 = row2.category != null ? row2.category.getName() : "";
				if(category1.compareTo(category2) < 0) {
					result = -1;
				} else if(category1.compareTo(category2) > 0) {
					result = 1;
				} else {
					result = compareByDates(row1, row2, true);
				}
			}			
			return result;
		}

	}
	
	private class AmountComparator implements Comparator<Row> {
		
		@Override
		public int compare(Row row1, Row row2) {
			
			int result = 0;
			if((result = compareByDifferentStatuses(row1, row2)) == 0) {			
				//Same status: compare by amount.
				if(row1.amount.compareTo(row2.amount) < 0) {
					result = -1;	
				} else if(row1.amount.compareTo(row2.amount) > 0) {
					result = 1;		
				} else {
					result = compareByDates(row1, row2, true);
				}
			}			
			return result;
		}
		
	}

	private class CommentComparator implements Comparator<Row> {
		
		@Override
		public int compare(Row row1, Row row2) {
			int result = 0;
			if((result = compareByDifferentStatuses(row1, row2)) == 0) {
				//Same status: compare by comment.
				String comment1 = row1.comment != null ? row1.comment : "";
				String comment2 = row2.comment != null ? row2.comment : "";
				if(comment1.compareTo(comment2) < 0) {
					result = -1;
				} else if(comment1.compareTo(comment2) > 0) {
					result = 1;
				} else {
					result = compareByDates(row1, row2, true);
				}
			}
			return result;
		}
		
	}
	
	private class CurrentBalancesComputationComparator extends Comparators implements Comparator<Transaction> {
		
        /*
         * For the purpose of current balances computation, transactions must be sorted as follows:
         *  1. Executed transactions first, using the execution date as criterion.
         *  2. Not executed (recurrent + simple) transactions later, using the planned date as criterion.
         */
		
		@Override
		public int compare(Transaction object1, Transaction object2) {
            /*
             * 1. Place executed transactions before the ones still to be executed.
			 */ 
			if(object1.isExecuted() && !object2.isExecuted()) {
				return -1;
			}
			
			if(!object1.isExecuted() && object2.isExecuted()) {
				return 1;
			}
			
			// Executed transactions are cast to SimpleTransaction. Any other executed type would
			// throw ClassCastException.
			if(object1.isExecuted() && object2.isExecuted()) {
				/*
				 * Two executed transactions: both are treated as simple transactions.
				 */
				if(DateUtilsCustom.isBeforeDay(object1.getExecutionDate(), object2.getExecutionDate())) {
					return -1;
				} else if(DateUtilsCustom.isAfterDay(object1.getExecutionDate(), object2.getExecutionDate())) {
					return 1;
				}
				
				//Same date: sort by id for reliability.
				long id1 = ((SimpleTransaction)object1).getId();
				long id2 = ((SimpleTransaction)object2).getId();
				if(id1 < id2) {
					return -1;
				}
				
				if(id1 > id2) {
					return 1;
				}
				
			} else if(!object1.isExecuted() && !object2.isExecuted()){
				/*
				 * Two transactions that still have to be executed: compare by planned date.
				 */
				if(DateUtilsCustom.isBeforeDay(object1.getPlannedDate(), object2.getPlannedDate())) {
					return -1;
				} else if(DateUtilsCustom.isAfterDay(object1.getPlannedDate(), object2.getPlannedDate())) {
					return 1;
				}
				
				//Same planned date: sort by id for reliability.
				long id1 = 0, id2 = 0;
				if((object1 instanceof SimpleTransaction) && (object2 instanceof SimpleTransaction)) {
					id1 = ((SimpleTransaction)object1).getId();
					id2 = ((SimpleTransaction)object2).getId();
				} else if((object1 instanceof RecurrentTransaction) && (object2 instanceof RecurrentTransaction)) {
					// The ids are narrowed to int, matching how row ids are stored.
					id1 = ((RecurrentTransaction)object1).getId().intValue();
					id2 = ((RecurrentTransaction)object2).getId().intValue();
				} else {
					//Different types: a simple transaction comes before a recurrent one.
					if((object1 instanceof SimpleTransaction) && (object2 instanceof RecurrentTransaction)) {
						return -1;
					} else {
						return 1;
					}
				}
				if(id1 < id2) {
					return -1;
				}
				
				if(id1 > id2) {
					return 1;
				}				
			}
			
			// This is reached only when both transactions are on the same day, have the same type
			// and have equal ids.
			return compareHashCode(object1,object2);
		}
	}

	/**
	 * @return the dateComparator
	 */
	public DateComparator getPlannedDateComparator() {
		return this.dateComparator;
	}

	/**
	 * @return the payeeComparator
	 */
	public PayeeComparator getPayeeComparator() {
		return this.payeeComparator;
	}

	/**
	 * @return the categoryComparator
	 */
	public CategoryComparator getCategoryComparator() {
		return this.categoryComparator;
	}

	/**
	 * @return the amountComparator
	 */
	public AmountComparator getAmountComparator() {
		return this.amountComparator;
	}

	/**
	 * @return the commentComparator
	 */
	public CommentComparator getTitleComparator() {
		return this.commentComparator;
	}

}
