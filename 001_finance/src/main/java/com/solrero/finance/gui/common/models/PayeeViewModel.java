/*
 * Builds a yearly report of income and expenses grouped by payee, plus chart labels for either the
 * whole year or one chosen month. refresh runs refreshYear, which loads the year's transactions
 * (and recurrent ones unless the filter is EXECUTED), converts them to the base currency and fills
 * three grids of monthly rows: income, expenses and their difference. refreshMonth then reads
 * those grids to build the chart labels, so it must run after refreshYear. The fields year, month
 * and filter are the shared state: changing the year or the filter reloads everything, while
 * changing only the month rebuilds just the labels. Every listener callback except accountCreated
 * and accountUpdated triggers a full refresh.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.AccountListener;
import com.solrero.finance.gui.common.events.BaseCurrencyChangeListener;
import com.solrero.finance.gui.common.events.ExchangeRateListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.PayeeListener;
import com.solrero.finance.gui.common.events.TransactionListener;
import com.solrero.util.math.Percentage;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

public class PayeeViewModel extends Model implements AccountListener, PayeeListener, TransactionListener, ExchangeRateListener, BaseCurrencyChangeListener
{
	/**
	 * Common shape of a report row: a title, a yearly total and one cell per month, where T is a
	 * cell object for payee rows and a plain BigDecimal for total rows.
	 */
	public abstract class Row<T>
	{
		/**
		 * Null for rows of the summary grid, which mix deposits and withdrawals; DEPOSIT or
		 * WITHDRAWAL otherwise.
		 */
		protected TransactionTypes type = null;
		protected String title;
		/**
		 * Every amount in a row starts at zero from BigDecimalFactory, so sums can be built with
		 * add and subtract without null checks.
		 */
		protected BigDecimal totalPerYear = BigDecimalFactory.getTransactionBigDecimal(0);
		protected List<T> monthCells = new ArrayList<T>();

		Row(TransactionTypes type)
		{
			this.type = type;
		}

		/**
		 * @return the monthCells
		 */
		public List<T> getMonthCells()
		{
			return monthCells;
		}

		/**
		 * @return the title
		 */
		public String getTitle()
		{
			return title;
		}

		/**
		 * @return the totalPerYear
		 */
		public BigDecimal getTotalPerYear()
		{
			return totalPerYear;
		}
	}

	/**
	 * Row whose monthly cells know their own row and month, so a cell picked in the grid can be
	 * traced back to its payee and month.
	 */
	public abstract class ExplorableRow extends Row<PayeePayerCell>
	{

		/**
		 * Reads the enclosing model's monthsCount and year, so those fields must be set before any
		 * row is created. The cell at index i is for month i of the year, matching Calendar.MONTH,
		 * which is zero-based.
		 */
		public ExplorableRow(TransactionTypes type)
		{
			super(type);
			Calendar calTmp;
			for (int i = 0; i < monthsCount; i++)
			{
				PayeePayerCell cell = new PayeePayerCell();
				cell.row = this;

				calTmp = Calendar.getInstance();
				// The day is set to 1 before the month so that a current day such as the 31st
				// cannot roll a short month like February into the next one; truncating to MONTH
				// then drops the time of day.
				calTmp.set(Calendar.DAY_OF_MONTH, 1);
				calTmp.set(Calendar.YEAR, year);
				calTmp.set(Calendar.MONTH, i);
				// extracts the month from the date (truncates the rest - day of
				// the month and time)
				cell.month = org.apache.commons.lang3.time.DateUtils.truncate(calTmp.getTime(), Calendar.MONTH);
				monthCells.add(cell);
			}
		}

		/**
		 * @return the type
		 */
		public TransactionTypes getType()
		{
			return type;
		}
	}

	/**
	 * Row for one payee in the income, expenses or summary grid; refreshYear matches rows to
	 * transactions through payeeId.
	 */
	public class PayeeRow extends ExplorableRow
	{
		public PayeeRow(TransactionTypes type)
		{
			super(type);
		}

		/**
		 * Set directly by refreshYear when the row is created; getPayeeRow compares it with the
		 * transaction's payee id.
		 */
		private Integer payeeId = null;

		/**
		 * @return the payeeId
		 */
		public Integer getPayeeId()
		{
			return payeeId;
		}
	}

	/**
	 * Collects transactions that have no payee, one such row per grid.
	 */
	public class NoPayeeRow extends ExplorableRow
	{
		public NoPayeeRow(TransactionTypes type)
		{
			super(type);
		}
	}

	/**
	 * One month of one explorable row; amount grows as refreshYear adds each matching
	 * transaction's converted amount.
	 */
	public class PayeePayerCell
	{
		private ExplorableRow row;

		private Date month;

		/**
		 * @return the row
		 */
		public ExplorableRow getRow()
		{
			return row;
		}

		private BigDecimal amount = BigDecimalFactory.getTransactionBigDecimal(0);

		/**
		 * @return the month
		 */
		public Date getMonth()
		{
			return month;
		}

		/**
		 * @return the amount
		 */
		public BigDecimal getAmount()
		{
			return amount;
		}
	}

	/**
	 * Column totals for a grid, kept as plain BigDecimals that refreshYear replaces with set
	 * because BigDecimal cannot be changed in place.
	 */
	public class TotalRow extends Row<BigDecimal>
	{
		public TotalRow(TransactionTypes type)
		{
			super(type);
			for (int i = 0; i < monthsCount; i++)
			{
				monthCells.add(BigDecimalFactory.getTransactionBigDecimal(0));
			}
		}
	}

	/**
	 * Entry for a pie or bar chart: a name, an amount for the selected period and a percentage
	 * filled in by refreshMonth.
	 */
	public abstract class ChartLabel
	{
		protected int id;
		protected String name;
		protected BigDecimal amount = BigDecimalFactory.getTransactionBigDecimal(0);
		/**
		 * For payee labels this is relative to the largest label in the same list; for the three
		 * total labels it is relative to the larger of income and expenses.
		 */
		protected double percentage;

		/**
		 * @return the name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @return the amount
		 */
		public BigDecimal getAmount()
		{
			return amount;
		}

		/**
		 * @return the percentage
		 */
		public double getPercentage()
		{
			return percentage;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	public class PayeeChartLabel extends ChartLabel
	{
	}

	/**
	 * Label for the transactions without a payee. The constructor's 25 is replaced in
	 * refreshMonth, since this label sits in the same list as the payee labels and goes through
	 * the same percentage loop.
	 */
	public class OtherPayeeChartLabel extends PayeeChartLabel
	{
		OtherPayeeChartLabel()
		{
			percentage = 25;
		}
	}

	public class IncomeTotalChartLabel extends ChartLabel
	{
	}

	public class ExpensesTotalChartLabel extends ChartLabel
	{
	}

	public class SummaryChartLabel extends ChartLabel
	{
	}

	/**
	 * Orders rows alphabetically by title with String.compareTo, which is case-sensitive, so
	 * uppercase titles come before lowercase ones.
	 */
	private class RowComparator implements Comparator<Row<PayeePayerCell>>
	{

		@Override
		public int compare(Row<PayeePayerCell> row1, Row<PayeePayerCell> row2)
		{
			String title1 = row1.title;
			String title2 = row2.title;
			if (title1.compareTo(title2) > 0)
			{
				return 1;
			}
			else if (title1.compareTo(title2) < 0)
			{
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Sorts labels by descending amount and puts OtherPayeeChartLabel after the rest. Example:
	 * amounts 50, 200 and an Other label of 300 sort as 200, 50, Other.
	 */
	private class ChartLabelComparator implements Comparator<ChartLabel>
	{
		@Override
		public int compare(ChartLabel object1, ChartLabel object2)
		{
			if (object1.getClass().equals(OtherPayeeChartLabel.class))
			{
				return 1;
			}
			else if (object2.getClass().equals(OtherPayeeChartLabel.class))
			{
				return -1;
			}

			if (object1.amount.compareTo(object2.amount) < 0)
			{
				return 1;
			}
			if (object1.amount.compareTo(object2.amount) > 0)
			{
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Limits the report to executed transactions, to not yet executed ones, or to all of them.
	 */
	public static enum Filter
	{
		ALL, EXECUTED, NOT_EXECUTED;
	}

	private UserConfig config = null;

	private int year;

	/**
	 * The month the charts are limited to; a DomainItem whose object is null stands for the whole
	 * year, as built in the constructor and by getMonths.
	 */
	private DomainItem<Date> month = null;

	/**
	 * Length of every row's monthCells list; monthIndex values from Calendar.MONTH (0 to 11) index
	 * into it.
	 */
	private int monthsCount;

	private TotalRow incomeTotalRow;

	private TotalRow expensesTotalRow;

	private TotalRow summaryTotalRow;

	private NoPayeeRow otherPlannedExpenses;

	private NoPayeeRow otherPlannedIncome;

	private NoPayeeRow otherPlannedSummary;

	private PayeeViewModel.Filter filter = null;

	private List<Row<?>> incomeGrid = new ArrayList<Row<?>>();

	private List<Row<?>> expensesGrid = new ArrayList<Row<?>>();

	private List<Row<?>> summaryGrid = new ArrayList<Row<?>>();

	private List<PayeeChartLabel> incomePayeeChartLabels = new ArrayList<PayeeChartLabel>();

	private List<PayeeChartLabel> expensesPayeeChartLabels = new ArrayList<PayeeChartLabel>();

	private IncomeTotalChartLabel incomePayeeChartLabel;

	private ExpensesTotalChartLabel expensesTotalChartLabel;

	private SummaryChartLabel summaryChartLabel;

	private int daysCountPerYear;

	/**
	 * When false, the summary grid holds only its total row; when true, the per-payee and no-payee
	 * summary rows come before it.
	 */
	private boolean displayWholeSummaryTable = false;

	private String yearFormat = "yyyy";

	/**
	 * Registers for account, transaction, payee, exchange rate and base currency events, then sets
	 * year, monthsCount, month and filter before refresh, because refresh builds rows that read
	 * them.
	 */
	public PayeeViewModel(UserConfig config, ModelEventAggregator eventAggregator)
	{
		super(eventAggregator);
		this.config = config;
		this.eventAggregator.addAccountListener(this);
		this.eventAggregator.addTransactionListener(this);
		this.eventAggregator.addPayeeListener(this);
		this.eventAggregator.addExchangeRateListener(this);
		this.eventAggregator.addBaseCurrencyChangeListenerListener(this);

		year = Calendar.getInstance().get(Calendar.YEAR);
		monthsCount = 12;
		month = new DomainItem<Date>();
		filter = Filter.ALL;
		refresh();
	}

	/**
	 * Deletes through the business object and then tells the aggregator, so that listeners of the
	 * deletion are told of it.
	 */
	public void deleteTransaction(Transaction transaction) throws ValidationException, DataSourceException
	{
		transaction.delete(null);
		this.eventAggregator.notifyTransactionDeleted(transaction);
	}

	/**
	 * The year changes before addYearToMonth and refresh, since both read the new value.
	 */
	public void subtractYear()
	{
		--year;
		addYearToMonth(-1);
		refresh();
	}

	public void addYear()
	{
		++year;
		addYearToMonth(1);
		refresh();
	}

	/**
	 * Keeps the selected month in step with the year. Example: with March 2023 selected and count
	 * 1, the selection becomes March 2024. With the whole year selected, only the display name
	 * changes to the new year.
	 */
	private void addYearToMonth(int count)
	{
		if (month.getObject() != null)
		{
			// MonthDomain builds a fresh item for the shifted date with the user's locale; the
			// cast is needed because getDomainItem's declared return type is not DomainItem<Date>.
			month = (DomainItem<Date>) MonthDomain.getDomainItem(org.apache.commons.lang3.time.DateUtils.addYears(month.getObject(), count),
				config.getCurrentLocale());
		}
		else
		{
			// The whole-year item has no date of its own, so a calendar set to the new year
			// supplies the yyyy text.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			month.setDisplayName(new SimpleDateFormat(yearFormat).format(cal.getTime()));
		}
	}

	public int getMonthsCount()
	{
		return monthsCount;
	}

	public int getYear()
	{
		return year;
	}

	public String getYearDisplayName()
	{
		return Integer.toString(year);
	}

	/**
	 * A DataSourceException is printed and swallowed, so a failed load leaves whatever the grids
	 * and labels held at that point instead of reaching the caller.
	 */
	@Override
	public void refresh()
	{
		try
		{
			refreshYear();
			refreshMonth();
		}
		catch (DataSourceException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the three grids from scratch: clears them, loads the transactions, aggregates them
	 * per payee and month, and appends rows in the order payee rows by title, the no-payee row,
	 * then the total row.
	 */
	private void refreshYear() throws DataSourceException
	{
		incomeGrid.clear();
		expensesGrid.clear();
		summaryGrid.clear();

		List<Transaction> transactions = new ArrayList<Transaction>();
		Date beginDate = DateUtilsCustom.getFirstDayOfTheYear(year);
		Date endDate = DateUtilsCustom.getLastDayOfTheYear(year);
		// Null is passed for the ALL filter so the DAO is not asked to restrict by execution
		// state.
		Boolean executed = null;
		if (filter.equals(Filter.EXECUTED))
		{
			executed = true;
		}
		else if (filter.equals(Filter.NOT_EXECUTED))
		{
			executed = false;
		}
		transactions.addAll(DaoFactory.getSimpleTransactionDao(config).getTransactions(null, executed, null, null, null, beginDate, endDate));
		// Recurrent transactions are skipped for EXECUTED; for NOT_EXECUTED they are added without
		// any state argument.
		if (!filter.equals(Filter.EXECUTED))
		{
			/*
			 * Add recurrent transactions, if filter not set to executed.
			 */
			transactions.addAll(DaoFactory.getRecurrentTransactionDao(config).getRecurrentTransactions(null, null, null, null, beginDate, endDate));
		}

		// Builds a map from each foreign currency to its rate with the base currency. A rate may
		// list the base currency first or second, so the key is whichever side is not the base.
		Currency baseCurrency = config.getBaseCurrency();
		List<ExchangeRate> exchangeRates = DaoFactory.getExchangeRateDao(config).getExchangeRates(baseCurrency, null, null, true);
		Currency currencyTmp;
		Map<Currency, ExchangeRate> exchRatesTmp = new HashMap<Currency, ExchangeRate>();
		for (ExchangeRate exchRate : exchangeRates)
		{
			currencyTmp = baseCurrency.equals(exchRate.getFirstCurrency()) ? exchRate.getSecondCurrency() : exchRate.getFirstCurrency();
			exchRatesTmp.put(currencyTmp, exchRate);
		}

		// New row objects each time, so the lists from an earlier refresh are not changed by this
		// one.
		otherPlannedIncome = new NoPayeeRow(TransactionTypes.DEPOSIT);
		incomeTotalRow = new TotalRow(TransactionTypes.DEPOSIT);
		otherPlannedExpenses = new NoPayeeRow(TransactionTypes.WITHDRAWAL);
		expensesTotalRow = new TotalRow(TransactionTypes.WITHDRAWAL);
		otherPlannedSummary = new NoPayeeRow(null);
		summaryTotalRow = new TotalRow(null);

		// Sorted sets keep payee rows in title order for the grid, while getPayeeRow finds them by
		// id.
		SortedSet<PayeeRow> incomeRows = new TreeSet<PayeeRow>(new RowComparator());
		SortedSet<PayeeRow> expensesRows = new TreeSet<PayeeRow>(new RowComparator());
		SortedSet<PayeeRow> summaryRows = new TreeSet<PayeeRow>(new RowComparator());

		int payeeId;
		PayeeRow payeeRow;
		PayeeRow summaryPayeeRow;
		PayeePayerCell cell;
		NoPayeeRow noPayeeRow = null;
		for (Transaction transaction : transactions)
		{
			TransactionTypes type = transaction.getType();
			// Transfers and zero amounts are left out of every row and total.
			if (!type.equals(TransactionTypes.TRANSFER) && transaction.getAmount().signum() != 0)
			{
				BigDecimal amount = transaction.getAmount();
				Currency transactionCurrency = transaction.getAccount().getCurrency();
				// Amounts in other currencies are converted only when a rate for that currency
				// exists; otherwise the unconverted amount is added as it is.
				if (!baseCurrency.equals(transactionCurrency))
				{
					ExchangeRate exchRate = exchRatesTmp.get(transactionCurrency);
					if (exchRate != null)
					{
						amount = transaction.getAmountInExchangeRate(exchRate);
					}
				}

				Calendar cal = Calendar.getInstance();
				// An executed transaction is placed by its execution date, any other by its
				// planned date.
				Date month = transaction.isExecuted() ? transaction.getExecutionDate() : transaction.getPlannedDate();
				cal.setTime(month);
				int monthIndex = cal.get(Calendar.MONTH);

				if (transaction.getPayee() != null)
				{
					payeeId = transaction.getPayee().getId();

					// Picks the income or expenses set by type. Each payee also gets a row in
					// summaryRows, where deposits add and withdrawals subtract.
					SortedSet<PayeeRow> rows = type.equals(TransactionTypes.DEPOSIT)
						? incomeRows
						: (type.equals(TransactionTypes.WITHDRAWAL) ? expensesRows : null);

					// Both the typed row and the summary row are looked up first and created on
					// first use, so each payee has at most one row per grid.
					payeeRow = getPayeeRow(payeeId, rows);
					summaryPayeeRow = getPayeeRow(payeeId, summaryRows);
					if (payeeRow == null)
					{
						payeeRow = new PayeeRow(type);
						payeeRow.title = transaction.getPayee().getName();
						payeeRow.payeeId = payeeId;
						rows.add(payeeRow);
					}
					cell = payeeRow.getMonthCells().get(monthIndex);
					cell.amount = cell.amount.add(amount);

					payeeRow.totalPerYear = payeeRow.totalPerYear.add(amount);

					if (summaryPayeeRow == null)
					{
						summaryPayeeRow = new PayeeRow(null);
						summaryPayeeRow.title = transaction.getPayee().getName();
						summaryPayeeRow.payeeId = payeeId;
						summaryRows.add(summaryPayeeRow);
					}
					cell = summaryPayeeRow.getMonthCells().get(monthIndex);
					// Example: a payee with a March deposit of 100 and a March withdrawal of 30
					// shows 100 in its income row, 30 in its expenses row and 70 in its summary
					// row for index 2.
					cell.amount = type.equals(TransactionTypes.DEPOSIT)
						? cell.amount.add(amount)
						: (type.equals(TransactionTypes.WITHDRAWAL) ? cell.amount.subtract(amount) : cell.amount);
					summaryPayeeRow.totalPerYear = type.equals(TransactionTypes.DEPOSIT)
						? summaryPayeeRow.totalPerYear.add(amount)
						: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryPayeeRow.totalPerYear.subtract(amount) : summaryPayeeRow.totalPerYear);
				}
				else
				{
					// Transactions without a payee go to the no-payee row of their type and, with
					// sign, to the shared no-payee summary row.
					noPayeeRow = type.equals(TransactionTypes.DEPOSIT)
						? otherPlannedIncome
						: (type.equals(TransactionTypes.WITHDRAWAL) ? otherPlannedExpenses : null);

					cell = noPayeeRow.getMonthCells().get(monthIndex);
					cell.amount = cell.amount.add(amount);

					noPayeeRow.totalPerYear = noPayeeRow.totalPerYear.add(amount);

					cell = otherPlannedSummary.getMonthCells().get(monthIndex);
					cell.amount = type.equals(TransactionTypes.DEPOSIT)
						? cell.amount.add(amount)
						: (type.equals(TransactionTypes.WITHDRAWAL) ? cell.amount.subtract(amount) : cell.amount);

					otherPlannedSummary.totalPerYear = type.equals(TransactionTypes.DEPOSIT)
						? otherPlannedSummary.totalPerYear.add(amount)
						: (type.equals(TransactionTypes.WITHDRAWAL)
							? otherPlannedSummary.totalPerYear.subtract(amount)
							: otherPlannedSummary.totalPerYear);
				}

				// Column totals follow the same rule: income and expenses totals add the amount,
				// and the summary total adds deposits and subtracts withdrawals.
				TotalRow totalRow = type.equals(TransactionTypes.DEPOSIT)
					? incomeTotalRow
					: (type.equals(TransactionTypes.WITHDRAWAL) ? expensesTotalRow : null);
				totalRow.totalPerYear = totalRow.totalPerYear.add(amount);
				totalRow.getMonthCells().set(monthIndex, totalRow.getMonthCells().get(monthIndex).add(amount));

				summaryTotalRow.totalPerYear = type.equals(TransactionTypes.DEPOSIT)
					? summaryTotalRow.totalPerYear.add(amount)
					: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryTotalRow.totalPerYear.subtract(amount) : summaryTotalRow.totalPerYear);
				BigDecimal sumAmount = type.equals(TransactionTypes.DEPOSIT)
					? summaryTotalRow.getMonthCells().get(monthIndex).add(amount)
					: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryTotalRow.getMonthCells().get(monthIndex).subtract(amount) : summaryTotalRow
						.getMonthCells().get(monthIndex));
				summaryTotalRow.getMonthCells().set(monthIndex, sumAmount);
			}
		}
		// The grids are filled only after all transactions are summed, in sorted title order.
		for (PayeeRow row : incomeRows)
		{
			incomeGrid.add(row);
		}
		incomeGrid.add(otherPlannedIncome);
		incomeGrid.add(incomeTotalRow);

		for (PayeeRow row : expensesRows)
		{
			expensesGrid.add(row);
		}
		expensesGrid.add(otherPlannedExpenses);
		expensesGrid.add(expensesTotalRow);

		// The summary total row is always appended, whatever the display flag says.
		if (displayWholeSummaryTable)
		{
			for (PayeeRow row : summaryRows)
			{
				summaryGrid.add(row);
			}
			summaryGrid.add(otherPlannedSummary);
		}
		summaryGrid.add(summaryTotalRow);
	}

	/**
	 * Builds the chart labels from the grids already built by refreshYear, without reading the
	 * data source. It uses the selected month's cell or, for the whole year, each row's
	 * totalPerYear.
	 */
	private void refreshMonth() throws DataSourceException
	{
		incomePayeeChartLabels.clear();
		expensesPayeeChartLabels.clear();
		incomePayeeChartLabel = new IncomeTotalChartLabel();
		expensesTotalChartLabel = new ExpensesTotalChartLabel();
		summaryChartLabel = new SummaryChartLabel();

		Integer monthIndex = null;
		// monthIndex stays null for the whole-year item, which selects totalPerYear in each branch
		// below.
		if (month.getObject() != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(month.getObject());
			monthIndex = cal.get(Calendar.MONTH);
		}

		// Only the income and expenses grids are read; the summary label is derived from their
		// totals afterwards.
		List<Row<?>> grid = new ArrayList<Row<?>>();
		grid.addAll(incomeGrid);
		grid.addAll(expensesGrid);

		List<PayeeChartLabel> payeeChartLabels = null;
		for (Row<?> row : grid)
		{
			// Each row's type picks both the label list and the total label it contributes to.
			payeeChartLabels = row.type.equals(TransactionTypes.DEPOSIT)
				? incomePayeeChartLabels
				: (row.type.equals(TransactionTypes.WITHDRAWAL) ? expensesPayeeChartLabels : null);
			ChartLabel totalChartLabel = row.type.equals(TransactionTypes.DEPOSIT)
				? incomePayeeChartLabel
				: (row.type.equals(TransactionTypes.WITHDRAWAL) ? expensesTotalChartLabel : null);

			if (row instanceof PayeeRow)
			{
				PayeeChartLabel payeeLabel = new PayeeChartLabel();
				payeeLabel.id = ((PayeeRow) row).payeeId;
				payeeLabel.name = row.title;
				payeeLabel.amount = payeeLabel.amount.add(monthIndex == null
					? row.totalPerYear
					: ((PayeePayerCell) ((PayeeRow) row).getMonthCells().get(monthIndex)).amount);

				payeeChartLabels.add(payeeLabel);
			}
			else if (row instanceof NoPayeeRow)
			{
				OtherPayeeChartLabel noPayeeIncomeChartLabel = new OtherPayeeChartLabel();
				noPayeeIncomeChartLabel.amount = noPayeeIncomeChartLabel.amount.add(monthIndex == null
					? row.totalPerYear
					: ((PayeePayerCell) ((NoPayeeRow) row).getMonthCells().get(monthIndex)).amount);

				// The no-payee label is listed only if its amount is non-zero, so an empty slice
				// does not appear in the chart.
				if (noPayeeIncomeChartLabel.amount.signum() != 0)
				{
					payeeChartLabels.add(noPayeeIncomeChartLabel);
				}
			}
			else if (row instanceof TotalRow)
			{
				// Only total rows feed the income and expenses total labels, so they equal the
				// grid's column total for the period.
				totalChartLabel.amount = totalChartLabel.amount
					.add(monthIndex == null ? row.totalPerYear : ((TotalRow) row).getMonthCells().get(monthIndex));
			}
		}

		// Net result: income minus expenses, which can be negative.
		summaryChartLabel.amount = incomePayeeChartLabel.amount.subtract(expensesTotalChartLabel.amount);

		// Sorting puts the largest amount first, so index 0 is the reference for the percentages
		// below.
		Collections.sort(incomePayeeChartLabels, new ChartLabelComparator());
		Collections.sort(expensesPayeeChartLabels, new ChartLabelComparator());

		// Each list's first label, after sorting, is the base that every label in that list is
		// measured against.
		ChartLabel incomeChartLabelFirst = incomePayeeChartLabels.size() > 0 ? incomePayeeChartLabels.get(0) : null;
		ChartLabel expensesChartLabelFirst = expensesPayeeChartLabels.size() > 0 ? expensesPayeeChartLabels.get(0) : null;
		for (PayeeChartLabel payeeChartLabel : incomePayeeChartLabels)
		{
			payeeChartLabel.percentage = Percentage.percAmount(incomeChartLabelFirst.amount, payeeChartLabel.amount);
		}
		for (PayeeChartLabel payeeChartLabel : expensesPayeeChartLabels)
		{
			payeeChartLabel.percentage = Percentage.percAmount(expensesChartLabelFirst.amount, payeeChartLabel.amount);
		}

		// The larger of the two totals becomes the common base. Example: income 1000 and expenses
		// 400 give a base of 1000 and a summary amount of 600.
		BigDecimal higherAmount = incomePayeeChartLabel.amount;
		if (incomePayeeChartLabel.amount.compareTo(expensesTotalChartLabel.amount) > 0)
		{
			higherAmount = incomePayeeChartLabel.amount;
		}
		else if (incomePayeeChartLabel.amount.compareTo(expensesTotalChartLabel.amount) < 0)
		{
			higherAmount = expensesTotalChartLabel.amount;
		}
		incomePayeeChartLabel.percentage = higherAmount.signum() != 0 ? Percentage.percAmount(higherAmount, incomePayeeChartLabel.amount) : 0;
		expensesTotalChartLabel.percentage = higherAmount.signum() != 0 ? Percentage.percAmount(higherAmount, expensesTotalChartLabel.amount) : 0;
		// The absolute value is used because the summary amount is negative when expenses exceed
		// income. With a zero base all three percentages are set to 0.
		summaryChartLabel.percentage = higherAmount.signum() != 0 ? Percentage.percAmount(higherAmount, summaryChartLabel.amount.abs()) : 0;
	}

	/**
	 * Linear search by payee id, since the sets are ordered by title and cannot be looked up by id
	 * directly.
	 */
	private PayeeRow getPayeeRow(int payeeId, SortedSet<PayeeRow> rows)
	{
		for (Iterator iterator = rows.iterator(); iterator.hasNext();)
		{
			PayeeRow row = (PayeeRow) iterator.next();
			if (row.payeeId == payeeId)
			{
				return row;
			}
		}
		return null;
	}

	/**
	 * A recurrent transaction is deleted with the given selection of occurrences; any other
	 * transaction is deleted by itself. The aggregator is told in both cases.
	 */
	public void deleteTransaction(Transaction transaction, RecurrentTransaction.TransactionsSelection selection) throws ValidationException, DataSourceException
	{
		if (transaction instanceof RecurrentTransaction)
		{
			((RecurrentTransaction) transaction).delete(null, selection);
		}
		else
		{
			transaction.delete(null);
		}
		this.eventAggregator.notifyTransactionDeleted(transaction);
	}

	/**
	 * @return the incomeGrid
	 */
	public List<Row<?>> getIncomeGrid()
	{
		return incomeGrid;
	}

	/**
	 * @return the expensesGrid
	 */
	public List<Row<?>> getExpensesGrid()
	{
		return expensesGrid;
	}

	/**
	 * @return the summaryGrid
	 */
	public List<Row<?>> getSummaryGrid()
	{
		return summaryGrid;
	}

	/**
	 * @return the months list to filter
	 */
	@SuppressWarnings("unchecked")
	public List<DomainItem<Date>> getMonths()
	{
		// The month items cover the current year; a whole-year item with no date, named by the
		// year, is put in front of them.
		List<DomainItem<Date>> months = MonthDomain.getDomainItems(DateUtilsCustom.getFirstMonthOfTheYear(year), DateUtilsCustom
			.getLastMonthOfTheYear(year), config.getCurrentLocale());

		// adds 'display whole year'
		DomainItem<Date> month = new DomainItem<Date>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		month.setDisplayName(new SimpleDateFormat(yearFormat).format(cal.getTime()));
		months.add(0, month);

		return months;
	}

	/**
	 * @return the month (to which the report is currently limited to)
	 */
	public DomainItem<Date> getMonth()
	{
		return month;
	}

	/**
	 * refreshes the view according to the given month to limit the report to
	 * 
	 * @param month
	 *            month to limit report to
	 */
	public void setMonth(DomainItem<Date> month)
	{
		// Only the labels are rebuilt, because the grids already hold every month of the year.
		// Nothing is rebuilt when the old value was null or equals the new one.
		DomainItem<Date> oldMonthFilter = this.month;
		this.month = month;
		if (oldMonthFilter != null && !oldMonthFilter.equals(this.month))
		{
			try
			{
				refreshMonth();
			}
			catch (DataSourceException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the filter (transaction states to which the report is currently
	 *         limited to)
	 */
	public PayeeViewModel.Filter getFilter()
	{
		return filter;
	}

	/**
	 * refreshes the view according to the given filter
	 * 
	 * @param filter
	 *            filter that transactions should satisfy so that they can be
	 *            considered for the report
	 */
	public void setFilter(PayeeViewModel.Filter filter)
	{
		// A changed filter changes which transactions are loaded, so the whole report is rebuilt.
		// Setting the same filter again does nothing.
		PayeeViewModel.Filter oldFilter = this.filter;
		this.filter = filter;
		if (oldFilter != null && !oldFilter.equals(this.filter))
		{
			refresh();
		}
	}

	/**
	 * @return the base currency symbol
	 */
	public String getBaseCurrencySymbol()
	{
		return config.getBaseCurrencySymbol();
	}

	/**
	 * @return the incomePayeeChartLabels
	 */
	public List<PayeeChartLabel> getIncomePayeeChartLabels()
	{
		return incomePayeeChartLabels;
	}

	/**
	 * @return the expensesPayeeChartLabels
	 */
	public List<PayeeChartLabel> getExpensesPayeeChartLabels()
	{
		return expensesPayeeChartLabels;
	}

	/**
	 * @return the total income chart label
	 */
	public ChartLabel getTotalIncomeChartLabel()
	{
		return incomePayeeChartLabel;
	}

	/**
	 * @return the total expenses chart label
	 */
	public ChartLabel getTotalExpensesChartLabel()
	{
		return expensesTotalChartLabel;
	}

	/**
	 * @return the summaryChartLabel
	 */
	public ChartLabel getSummaryChartLabel()
	{
		return summaryChartLabel;
	}

	/**
	 * @return the daysCountPerYear
	 */
	public int getDaysCountPerYear()
	{
		return daysCountPerYear;
	}

	/**
	 * @return the displayWholeSummaryTable
	 */
	public boolean isDisplayWholeSummaryTable()
	{
		return displayWholeSummaryTable;
	}

	/**
	 * @param displayWholeSummaryTable
	 *            the displayWholeSummaryTable to set
	 */
	public void setDisplayWholeSummaryTable(boolean displayWholeSummaryTable)
	{
		// A full refresh is needed because the flag decides which rows refreshYear puts into the
		// summary grid.
		this.displayWholeSummaryTable = displayWholeSummaryTable;
		refresh();
	}

	public void switchSummaryTableDisplay()
	{
		// Flips the flag and rebuilds, so each call shows or hides the per-payee summary rows.
		this.displayWholeSummaryTable = !displayWholeSummaryTable;
		refresh();
	}

	/**
	 * Account creation and update do nothing here; accountDeleted refreshes.
	 */
	@Override
	public void accountCreated(Account account)
	{
	}

	@Override
	public void accountUpdated(Account account)
	{
	}

	@Override
	public void accountDeleted(Account account)
	{
		refresh();
	}

	/**
	 * Each transaction event rebuilds the whole report, since one transaction can change rows,
	 * totals and labels.
	 */
	@Override
	public void transactionCreated(Transaction transaction)
	{
		refresh();
	}

	@Override
	public void transactionUpdated(Transaction updatedTransaction)
	{
		refresh();
	}

	@Override
	public void transactionDeleted(Transaction transaction)
	{
		refresh();
	}

	@Override
	public void transactionExecuted(Transaction transaction)
	{
		refresh();
	}

	@Override
	public void payeeCreated(Payee payee)
	{
		refresh();
	}

	@Override
	public void payeeUpdated(Payee payee)
	{
		refresh();
	}

	@Override
	public void payeeDeleted(Payee payee)
	{
		refresh();
	}

	@Override
	public void exchangeRateCreated(ExchangeRate exchangeRate)
	{
		refresh();
	}

	@Override
	public void exchangeRateUpdated(ExchangeRate exchangeRate)
	{
		refresh();
	}

	@Override
	public void exchangeRateDeleted(ExchangeRate exchangeRate)
	{
		refresh();
	}

	@Override
	public void baseCurrencyChanged(Currency currency)
	{
		refresh();
	}
}
