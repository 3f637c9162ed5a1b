/*
 * Builds the detail list for one cell of a payee-by-month view: the transactions of one type in
 * one calendar month that belong to a given payee, or that have no payee. The constructor takes
 * the row kind, type, payee id and month from the cell, registers for transaction events and loads
 * the grid. refresh clears and rebuilds the grid from simple transactions and, unless the filter
 * is EXECUTED, recurrent ones; it sums their amounts into the monthly total and then sorts. Every
 * transaction event reruns refresh, and deleteTransaction raises such an event itself.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction.TransactionsSelection;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.TransactionListener;
import com.solrero.finance.gui.common.models.PayeeViewModel.Filter;
import com.solrero.finance.gui.common.models.PayeeViewModel.NoPayeeRow;
import com.solrero.finance.gui.common.models.PayeeViewModel.PayeePayerCell;
import com.solrero.finance.gui.common.models.PayeeViewModel.PayeeRow;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MonthlyPayeeViewModel extends Model implements TransactionListener {
	
	public Date getMonth() {
		return month;
	}

	public String getMonthlyAmount() {
		return decimalFormat.format(monthlyAmount);
	}

	public TransactionTypes getType() {
		return type;
	}

	public Integer getPayeePayerId() {
		return payeePayerId;
	}

	public String getPayeePayerName() {
		return payeePayerName;
	}

	/**
	 * Concrete class of the cell's row; refreshGrid selects transactions only for PayeeRow and
	 * NoPayeeRow, so any other row class leaves the grid empty and the total zero.
	 */
	private Class<?> rowType=null;
	private Date month=null;
	private Integer payeePayerId=null;
	private String payeePayerName = null;
	private UserConfig config=null;
	private DecimalFormat decimalFormat;
	private TransactionTypes type;
	private Filter filter;
	private BigDecimal monthlyAmount=null;
	
	public String getMonthAndYear(){
		return MonthDomain.getDomainItem(month, config.getCurrentLocale()).getDisplayName();
	}
	
	public String getBaseCurrencySymbol(){
		return config.getBaseCurrencySymbol();
	}

	public MonthlyPayeeViewModel(PayeePayerCell cell,Filter filter,UserConfig config,ModelEventAggregator eventAggregator){
		super(eventAggregator);
		this.rowType=cell.getRow().getClass();
		this.type=cell.getRow().getType();
		// Stays null for a no-payee row; refreshGrid compares against it only when rowType is
		// PayeeRow.
		this.payeePayerId=rowType.equals(PayeeRow.class)?((PayeeRow)cell.getRow()).getPayeeId():null;
		try {
			if(rowType.equals(PayeeRow.class))
				this.payeePayerName=DaoFactory.getPayeeDao(config).getPayee(payeePayerId).getName();
		} catch (DataSourceException e) {
			// If the payee lookup fails, the name stays null and construction goes on.
			e.printStackTrace();
		}
		this.config=config;
		this.decimalFormat=this.config.getTransactionDecimalFormat();
		// month and filter must be set before refresh, which reads both in refreshGrid, so the
		// refresh call has to stay last.
		this.month=cell.getMonth();
		this.filter=filter;
		// From here on, every created, updated, deleted or executed transaction rebuilds this
		// grid.
		eventAggregator.addTransactionListener(this);
		refresh();
	}

	@Override
	public void refresh() {
		// Clearing first keeps rows from being added twice on each event.
		grid.clear();
		refreshGrid();
	}

	private void refreshGrid(){
		List<Transaction> transactions=new ArrayList<>();
		// The query covers the whole calendar month that contains month, from its first day to its
		// last.
		Date beginDate=DateUtilsCustom.getFirstDayOfTheMonth(month);
		Date endDate=DateUtilsCustom.getLastDayOfTheMonth(month);
		try {
			// Stays null for any filter other than EXECUTED or NOT_EXECUTED and is passed to the
			// DAO as is.
			Boolean executed=null;
			if(filter.equals(Filter.EXECUTED))
				executed=true;
			else if(filter.equals(Filter.NOT_EXECUTED))
				executed=false;
			transactions.addAll(DaoFactory.getSimpleTransactionDao(config).getTransactions(null, executed, null, type, null, beginDate, endDate));
			// Recurrent transactions are skipped only for EXECUTED; for NOT_EXECUTED they are
			// loaded without any execution filter.
			if(filter.equals(Filter.EXECUTED)){}
			else
				transactions.addAll(DaoFactory.getRecurrentTransactionDao(config).getRecurrentTransactions(null, null, type, null, beginDate, endDate));
		} catch (DataSourceException e) {
			// If a read fails, whatever was already loaded is still filtered and shown.
			e.printStackTrace();
		}
		List<Transaction> filteredTransactions=new ArrayList<>();
		for(Transaction transaction:transactions){
			// A payee row keeps transactions whose payee id equals payeePayerId; a no-payee row
			// keeps those with no payee.
			if(rowType.equals(PayeeRow.class))
				if(transaction.getPayee()!=null)
					if(payeePayerId.equals(transaction.getPayee().getId()))
						filteredTransactions.add(transaction);
			if(rowType.equals(NoPayeeRow.class))
				if(transaction.getPayee()==null)
					filteredTransactions.add(transaction);
		}
		// The total restarts at zero on each refresh and adds every kept amount, so rows of 12.50
		// and 7.50 give 20.00.
		monthlyAmount=BigDecimalFactory.getTransactionBigDecimal(0);
		for(Transaction transaction:filteredTransactions){
			Row row=new Row();
			// Recurrent ids are widened to Long; any other transaction class leaves the row id
			// null.
			if(transaction instanceof SimpleTransaction)
				row.id=((SimpleTransaction)transaction).getId();
			else if(transaction instanceof RecurrentTransaction)
				row.id=((RecurrentTransaction)transaction).getId().longValue();
			row.classType=transaction.getClass();
			row.type=transaction.getType();
			row.amount=transaction.getAmount();
			row.executed=transaction.isExecuted();
			// Executed rows carry their execution date, pending ones their planned date, and the
			// date sort uses this value.
			row.date=transaction.isExecuted()?transaction.getExecutionDate():transaction.getPlannedDate();
			row.comment=transaction.getComment();
			monthlyAmount=monthlyAmount.add(transaction.getAmount());
			grid.add(row);
		}
		sort();		
	}

	/**
	 * Flat snapshot of one transaction for display, rebuilt on every refresh.
	 */
	public class Row{
		private Long id=null;
		private Class<?> classType=null;
		private TransactionTypes type=null;
		private Date date=null;
		private BigDecimal amount=null;
		private boolean executed=false;
		private String comment="";

		public Long getId() {
			return id;
		}
		public Class<?> getClassType() {
			return classType;
		}

		public TransactionTypes getType() {
			return type;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public Date getDate() {
			return date;
		}

		public boolean isExecuted() {
			return executed;
		}

		public String getComment() {
			return comment;
		}
	}
	
	/**
	 * getGrid hands out this same list, which refresh clears and refills in place.
	 */
	private List<Row> grid=new ArrayList<>();
	
	public List<Row> getGrid(){
		return grid;
	}

	public static enum SortableAttributes{DATE,AMOUNT}

	private final DateComparator dateComparator=new DateComparator();

	/**
	 * Maps the sign of Date.compareTo to -1, 0 or 1.
	 */
	private class DateComparator implements Comparator<Row>{
		@Override
		public int compare(Row row1, Row row2) {
			if(row1.date.compareTo(row2.date)<0)
				return -1;
			else if(row1.date.compareTo(row2.date)>0)
				return 1;
			return 0;
		}
	}

	private final AmountComparator amountComparator=new AmountComparator();

	/**
	 * Same as DateComparator, but orders by BigDecimal.compareTo, so 5.0 and 5.00 count as equal.
	 */
	private class AmountComparator implements Comparator<Row>{
		@Override
		public int compare(Row row1, Row row2) {
			if(row1.amount.compareTo(row2.amount)<0)
				return -1;
			else if(row1.amount.compareTo(row2.amount)>0)
				return 1;
			return 0;
		}
	}

	private SortableAttributes sortedAttribute=SortableAttributes.DATE;

	private boolean isSortedAsc=true;

	public void setSortedAttribute(SortableAttributes sortedAttribute) {
		this.sortedAttribute = sortedAttribute;
	}
	
	public SortableAttributes getSortedAttribute(){return this.sortedAttribute;}

	public boolean isSortedAsc() {
		return isSortedAsc;
	}

	public void setSortedAsc(boolean isSortedAsc) {
		this.isSortedAsc = isSortedAsc;
	}

	/**
	 * Collections.sort is stable, so rows with equal keys keep their load order, with simple
	 * transactions before recurrent ones, in both directions. Changing the attribute or the
	 * direction takes effect only when this method runs again.
	 */
	public void sort(){
		if(sortedAttribute.equals(SortableAttributes.DATE)){
			if(isSortedAsc)
				Collections.sort(grid,dateComparator);
			else
				Collections.sort(grid, Collections.reverseOrder(dateComparator));
		}else if(sortedAttribute.equals(SortableAttributes.AMOUNT)){
			if(isSortedAsc)
				Collections.sort(grid,amountComparator);
			else
				Collections.sort(grid, Collections.reverseOrder(amountComparator));
		}		
	}
	
	/**
	 * A recurrent transaction is deleted according to the given selection. The event is raised
	 * only after the delete returns, and it also triggers refresh on this model.
	 */
	public void deleteTransaction(Transaction transaction,TransactionsSelection selection) throws ValidationException, DataSourceException{
		if(transaction instanceof RecurrentTransaction)
			((RecurrentTransaction)transaction).delete(null, selection);
		else
			transaction.delete(null);
		eventAggregator.notifyTransactionDeleted(transaction);
	}

	/**
	 * Every event rebuilds the whole grid, whichever transaction it concerns.
	 */
	@Override
	public void transactionCreated(Transaction transaction) {
		refresh();
	}

	@Override
	public void transactionUpdated(Transaction updatedTransaction) {
		refresh();
	}

	@Override
	public void transactionDeleted(Transaction transaction) {
		refresh();
	}

	@Override
	public void transactionExecuted(Transaction transaction) {
		refresh();
	}

}
