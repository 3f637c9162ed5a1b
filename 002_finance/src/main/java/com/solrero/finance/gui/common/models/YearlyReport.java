package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.budget.Budget;
import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.budget.CategoryBudget;
import com.solrero.finance.core.budget.SubcategoryBudget;
import com.solrero.finance.core.period.MonthOption;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exchangerate.ExchangeRate;
import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listeners.AccountListener;
import com.solrero.finance.gui.common.listeners.CategoryListener;
import com.solrero.finance.gui.common.listeners.ItemListener2;
import com.solrero.finance.gui.common.listeners.ListenerHub;
import com.solrero.finance.gui.common.listeners.RefreshListener;
import com.solrero.finance.gui.common.listeners.TransactionListener;
import com.solrero.finance.gui.common.listeners.ValueListener;
import com.solrero.util.math.Percentage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Report model for one calendar year of a ledger. It builds deposit, withdrawal and net rows,
 * monthly and yearly totals, and a running daily balance. Every change event it listens to
 * triggers a full reload.
 */
public final class YearlyReport extends BasePanel implements AccountListener, CategoryListener, TransactionListener, ItemListener2, ValueListener, RefreshListener {

	private Ledger ledger = null;
	int year;
	private MonthOption period = null;
	int monthCount;

	// holds monthly budget totals
	private DepositPanel depositTotal;
	private WithdrawalSchedule withdrawalTotal;

	// holds the yearly totals
	private BalanceRow balanceTotal;

	private TransactionTypePanel withdrawalCategory;
	private TransactionTypePanel depositCategory;
	private TransactionTypePanel uncategorized;

	// determines if `executed' transactions should be included in
	// real year report
	private ExecutionFilter2 filter = null;

	// determines if the net category rows are included in the
	// net entries
	private boolean includeFuture = false;

	// holds an ordered list of year summaries
	private List depositEntries = new ArrayList();
	private List withdrawalEntries = new ArrayList();
	private List netEntries = new ArrayList();

	// hold the deposit/withdrawal category rows
	private List depositRows = new ArrayList();
	private List withdrawalRows = new ArrayList();

	// hold the monthly deposit/withdrawal summaries
	private TotalItem depositSummary;
	private SimpleItem withdrawalSummary;
	private NetSummary netSummary;

	// holds the daily balance totals
	private SortedMap dailyTotals = new TreeMap();
	private BigDecimal maxBalance;
	private BigDecimal minBalance;
	private int daysInYear;

	// holds the default year label format
	private String yearFormat = "yyyy";

	/**
	 * Registers itself with the hub once for each listener interface; the casts pick the matching
	 * addListener overload. The year, month span, period and filter must all be set before the
	 * final reload, because reload reads them.
	 */
	public YearlyReport(final Ledger ledger, final ListenerHub hub, boolean includeFuture) {
		super(hub);

		this.ledger = ledger;
		this.includeFuture = includeFuture;

		// subscribe to changes
		hub.addListener((AccountListener) this);
		hub.addListener((RefreshListener) this);
		hub.addListener((ItemListener2) this);
		hub.addListener((TransactionListener) this);
		hub.addListener((ValueListener) this);
		hub.addListener((CategoryListener) this);

		// set default year and monthly span, then get all ledger models
		this.year = Calendar.getInstance().get(Calendar.YEAR);
		this.monthCount = 12;
		this.period = new MonthOption();
		this.filter = ExecutionFilter2.ALL;
		reload();
	}

	public final void previousYear() {
		// The year changes before shiftYear runs, because shiftYear's year-only branch formats the
		// label from the new year.
		this.year = (year - 1);
		shiftYear(-1);
		reload();
	}

	public final void nextYear() {
		this.year = (year + 1);
		shiftYear(1);
		reload();
	}

	/**
	 * When a month is selected, its date moves by the given number of years and the month stays
	 * the same. With no date, only the year option's label is rewritten from the current year.
	 */
	private void shiftYear(final int years) {
		if (period.getDate() != null) {
			this.period = AccountRegistry.createMonthOption(DateUtils.addYears((Date) period.getDate(), years), ledger.getLocale());
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			period.setLabel(new SimpleDateFormat(yearFormat).format(cal.getTime()));
		}
	}

	public final int getMonthCount() {
		return monthCount;
	}

	public final String getYearLabel() {
		return Integer.toString(year);
	}

	/**
	 * Rebuilds every entry list and total from stored data for the selected year and filter, then
	 * calls recalculate. On DataAccessException the stack trace is printed, the method returns
	 * early, and recalculate is not reached.
	 */
	private void reload() {
		try {
			depositEntries.clear();
			withdrawalEntries.clear();
			netEntries.clear();

			// pre-zero the transaction date map
			Calendar cal = Calendar.getInstance();
			// Only the year is changed; month and day stay at today's values. The day-of-year
			// maximum is 365, or 366 in a leap year.
			cal.set(Calendar.YEAR, year);

			// count the days in this year
			daysInYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);

			// Keys run 1..daysInYear and each starts at zero. This way the later get(day) finds a
			// value, and the running balance visits every day in order, including days with no
			// transactions.
			dailyTotals.clear();
			for (int i = 1; i <= daysInYear; i++) {
				dailyTotals.put(i, MoneyMath.valueOf(0));
			}
			// Both extremes start at zero, so maxBalance is never below zero and minBalance never
			// above it.
			maxBalance = MoneyMath.valueOf(0);
			minBalance = MoneyMath.valueOf(0);

			// get the transactions occurring from the first to the
			// final day of the year
			List transactions = new ArrayList();

			Date ds = AccountRegistry.startOfYear(year);
			Date de = AccountRegistry.endOfYear(year);

			// ALL leaves this null, EXECUTED gives true and NOT_EXECUTED gives false. The same
			// value is reused for the opening balances further down.
			Boolean executed = null;
			if (filter.equals(ExecutionFilter2.EXECUTED)) {
				executed = true;
			} else if (filter.equals(ExecutionFilter2.NOT_EXECUTED)) {
				executed = false;
			}
			transactions.addAll(DataAccess.transactions(ledger).find(null, executed, null, null, null, null, ds, de));

			// skip schedules for `executed' reports
			if (!filter.equals(ExecutionFilter2.EXECUTED)) {
				// Scheduled entries are added for every filter except EXECUTED.
				transactions.addAll(DataAccess.schedules(ledger).find(null, null, null, null, ds, de));
			}

			// get all monthly income/expense budget entries for the purpose
			// of linking an overrun monthly entry to a given budget
			List incomeBudgets = DataAccess.budgets(ledger).find(BudgetType.INCOME, ds, de);
			List expenseBudgets = DataAccess.budgets(ledger).find(BudgetType.EXPENSE, ds, de);

			// get all income/expense category budget entries for the purpose
			// of linking an overrun category entry to a given budget
			List incomeCategoryBudgets = DataAccess.categoryBudgets(ledger).find(null, BudgetType.INCOME, ds, de);
			List expenseCategoryBudgets = DataAccess.categoryBudgets(ledger).find(null, BudgetType.EXPENSE, ds, de);

			// get all income/expense subcategory budget entries for the purpose
			// of linking an overrun subcategory entry to a given budget
			List incomeSubcategoryBudgets = DataAccess.subcategoryBudgets(ledger).find(null, BudgetType.INCOME, ds, de);
			List expenseSubcategoryBudgets = DataAccess.subcategoryBudgets(ledger).find(null, BudgetType.EXPENSE, ds, de);

			// get all latest exchange rates for use with transactions
			// holding currencies different from the ledger currency
			Currency currency = ledger.getCurrency();
			// Keyed by the currency on the other side of the ledger currency. If several rates
			// share that currency, the last one in the list wins.
			List rates = DataAccess.exchangeRates(ledger).find(currency, null, null, true);
			Map rateMap = new HashMap();
			for (ExchangeRate rate : (List<ExchangeRate>) rates) {
				Currency to = rate.getToCurrency();
				Currency from = rate.getFromCurrency();
				Currency sub = currency.equals(from) ? to : from;
				rateMap.put(sub, rate);
			}

			// create the year summary components
			this.depositCategory = new TransactionTypePanel(YearlyReport.this, TransactionType.DEPOSIT);
			this.depositTotal = new DepositPanel(YearlyReport.this);
			this.withdrawalCategory = new TransactionTypePanel(YearlyReport.this, TransactionType.WITHDRAWAL);
			this.withdrawalTotal = new WithdrawalSchedule(YearlyReport.this);
			this.uncategorized = new TransactionTypePanel(YearlyReport.this, null);
			this.balanceTotal = new BalanceRow(YearlyReport.this);

			// create year summary component subitem holders
			Map depositMap = new TreeMap(new ItemComparator(YearlyReport.this, (byte) 0));
			Map withdrawalMap = new TreeMap(new ItemComparator(YearlyReport.this, (byte) 0));
			Map netMap = new TreeMap(new ItemComparator(YearlyReport.this, (byte) 0));

			// hold year summaries of transactions without a subcategory
			Map uncategorizedDepositMap = new HashMap();
			Map uncategorizedWithdrawalMap = new HashMap();
			Map uncategorizedNetMap = new HashMap();

			// inspect each transaction, computing the totals in appropriate
			// components holding the summaries
			for (Transaction transaction : (List<Transaction>) transactions) {

				// skip transfers and zero amounts
				Transaction bo = (Transaction) transaction;
				TransactionType type = bo.getType();
				if (type.equals(TransactionType.TRANSFER)) {
					continue;
				} else if (bo.getAmount().signum() == 0) {
					continue;
				}

				// convert the transaction amount to the ledger's currency
				// when an exchange rate for the account's currency is available
				BigDecimal amount = bo.getAmount();
				Currency subcurrency = bo.getAccount().getCurrency();
				// Amounts in a foreign currency with no matching rate are summed unconverted.
				if (!currency.equals(subcurrency)) {
					ExchangeRate rate = (ExchangeRate) rateMap.get(subcurrency);
					if (rate != null) {
						amount = bo.convertAmount(rate);
					}
				}

				cal = Calendar.getInstance();
				// Executed transactions are placed by their executed date. MONTH is 0-based
				// (January is 0) and indexes the month entry lists directly.
				Date date = bo.isExecuted() ? bo.getExecutedDate() : bo.getDate();
				cal.setTime(date);
				int month = cal.get(Calendar.MONTH);

				// add the transaction to the category/subcategory
				if (bo.getCategory() != null) {
					int catcode = bo.getCategory().getId();

					// get the category map for this transaction's type
					Map catmap = type.equals(TransactionType.DEPOSIT) ? depositMap : type.equals(TransactionType.WITHDRAWAL) ? withdrawalMap : null;

					// get this transaction's context-dependent category budget entry
					List catbuds = type.equals(TransactionType.DEPOSIT) ? incomeCategoryBudgets : type.equals(TransactionType.WITHDRAWAL) ? expenseCategoryBudgets : null;

					// try to find an existing group/claim category for this transaction in current and net maps
					YearSchedule cat = findMonthSlot(catcode, catmap);
					YearSchedule netcat = findMonthSlot(catcode, netMap);

					// if no group/claim category can be found, create a
					// new entry and put it into the appropriate collection,
					// placing this entry into the holding map
					if (cat == null) {
						cat = new YearSchedule(YearlyReport.this, type);
						cat.label = bo.getCategory().getName();
						// The category id is stored in year; findMonthSlot and recalculate match
						// categories by it.
						cat.year = catcode;
						// Each category maps to a sorted set of its subcategory buckets, which
						// starts empty.
						catmap.put(cat, new TreeSet(new ItemComparator(YearlyReport.this, (byte) 0)));
					}

					// add this transaction's amount to the current total
					MonthEntry monthCat = (MonthEntry) ((YearSchedule) cat).getMonthEntries().get(month);
					monthCat.amount = monthCat.amount.add(amount);

					// if this month entry is overrun, attempt to find and
					// set the monthly category budget that this entry exceeds
					monthCat.transaction = findRecurringEntry(catcode, date, catbuds);

					// add the transaction to the group/claim category total
					cat.amount = cat.amount.add(amount);

					// if no net category can be found, create a new entry to
					// hold the rollup amount
					if (netcat == null) {
						netcat = new YearSchedule(YearlyReport.this, null);
						netcat.label = bo.getCategory().getName();
						netcat.year = catcode;
						netMap.put(netcat, new TreeSet(new ItemComparator(YearlyReport.this, (byte) 0)));
					}

					// get the net category amount for the associated month
					monthCat = (MonthEntry) ((YearSchedule) netcat).getMonthEntries().get(month);

					// add or subtract the transaction's amount from the month total
					monthCat.amount = (type.equals(TransactionType.DEPOSIT) ? monthCat.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? monthCat.amount.subtract(amount) : monthCat.amount);
					netcat.amount = (type.equals(TransactionType.DEPOSIT) ? netcat.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? netcat.amount.subtract(amount) : netcat.amount);

					// if a transaction lists a subcategory, add this
					// transaction's amount to the appropriate subcategory
					if (bo.getSubcategory() != null) {
						int subcode = bo.getSubcategory().getId();

						// get this transaction's context-dependent subcategory budget entry
						List subbuds = type.equals(TransactionType.DEPOSIT) ? incomeSubcategoryBudgets : type.equals(TransactionType.WITHDRAWAL) ? expenseSubcategoryBudgets : null;

						// try to find an existing group/claim subcategory in this transaction's category
						RateBucket sub = findDaySlot(cat, subcode, catmap);
						RateBucket netsub = findDaySlot(netcat, subcode, netMap);

						// if no group/claim subcategory can be found, create
						// a new entry and put it into the holding collection
						if (sub == null) {
							sub = new RateBucket(YearlyReport.this, type);
							sub.label = bo.getSubcategory().getName();
							sub.index = subcode;
							// monthIndex holds the parent category id; recalculate uses it to
							// attach this row to its category.
							sub.monthIndex = catcode;
							((SortedSet) catmap.get(cat)).add(sub);
						}

						// add this transaction's amount to the current total
						MonthEntry monthSub = (MonthEntry) ((RateBucket) sub).getMonthEntries().get(month);
						monthSub.amount = monthSub.amount.add(amount);

						// if this subcategory is overrun, attempt to find and
						// set the monthly subcategory budget which this observed
						// amount exceeds
						monthSub.transaction = findRecurringSplit(subcode, date, subbuds);

						// add the amount to the monthly subcategory total
						sub.amount = sub.amount.add(amount);

						// if no net subcategory can be found, create a new
						// entry to hold the rollup amount
						if (netsub == null) {
							netsub = new RateBucket(YearlyReport.this, null);
							netsub.label = bo.getSubcategory().getName();
							netsub.index = subcode;
							netsub.monthIndex = catcode;
							((SortedSet) netMap.get(netcat)).add(netsub);
						}

						// get the net subcategory amount for the associated month
						monthSub = (MonthEntry) ((RateBucket) netsub).getMonthEntries().get(month);

						// add or subtract the transaction's amount from the month total
						monthSub.amount = (type.equals(TransactionType.DEPOSIT) ? monthSub.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? monthSub.amount.subtract(amount) : monthSub.amount);
						netsub.amount = (type.equals(TransactionType.DEPOSIT) ? netsub.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? netsub.amount.subtract(amount) : netsub.amount);
					} else { // transactions without a subcategory

						// get the collection for this type
						Map bins = type.equals(TransactionType.DEPOSIT) ? uncategorizedDepositMap : type.equals(TransactionType.WITHDRAWAL) ? uncategorizedWithdrawalMap : null;

						// try to find the specified transaction type panel for this category
						TransactionSortPanel up = (TransactionSortPanel) bins.get(cat);

						// if no such panel exists, then create a new debits,
						// credits, or unknown panel to hold this transaction's
						// amount
						if (up == null) {
							up = new TransactionSortPanel(YearlyReport.this, type);
							// sortOrder holds the category id so recalculate can find the parent
							// row.
							up.sortOrder = catcode;
							bins.put(cat, up);
						}

						// add the amount to the correct panel
						MonthEntry monthUp = (MonthEntry) ((TransactionSortPanel) up).getMonthEntries().get(month);
						monthUp.amount = monthUp.amount.add(amount);
						up.amount = up.amount.add(amount);

						// get the net rollup panel for this category
						TransactionSortPanel netup = (TransactionSortPanel) uncategorizedNetMap.get(netcat);

						// if the panel cannot be found, create and store
						// it for later reference
						if (netup == null) {
							netup = new TransactionSortPanel(YearlyReport.this, null);
							netup.sortOrder = catcode;
							uncategorizedNetMap.put(netcat, netup);
						}

						// get the net amount for the associated month
						monthUp = (MonthEntry) netup.getMonthEntries().get(month);

						// add or subtract the transaction's amount from the month total
						monthUp.amount = (type.equals(TransactionType.DEPOSIT) ? monthUp.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? monthUp.amount.subtract(amount) : monthUp.amount);
						netup.amount = (type.equals(TransactionType.DEPOSIT) ? netup.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? netup.amount.subtract(amount) : netup.amount);
					}
				} else { // transactions lacking a category

					// choose the correct depositor, withdrawer, or
					// unknown transaction holder to receive the data
					TransactionTypePanel cat = type.equals(TransactionType.DEPOSIT) ? depositCategory : type.equals(TransactionType.WITHDRAWAL) ? withdrawalCategory : null;

					// add the transaction data to the holder
					MonthEntry monthEntry = (MonthEntry) cat.getMonthEntries().get(month);
					monthEntry.amount = monthEntry.amount.add(amount);
					cat.amount = cat.amount.add(amount);

					// put all uncategorized transactions holders into
					// the mainline rollup category
					MonthEntry uc = (MonthEntry) uncategorized.getMonthEntries().get(month);
					uc.amount = (type.equals(TransactionType.DEPOSIT) ? uc.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? uc.amount.subtract(amount) : uc.amount);
					uncategorized.amount = (type.equals(TransactionType.DEPOSIT) ? uncategorized.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? uncategorized.amount.subtract(amount) : uncategorized.amount);
				}

				// get the mainline gross depositor, withdraw, or unknown
				// schedule to receive the transaction data
				MonthlySchedule schedule = type.equals(TransactionType.DEPOSIT) ? depositTotal : type.equals(TransactionType.WITHDRAWAL) ? withdrawalTotal : null;

				// add the transaction data to the schedule
				schedule.amount = schedule.amount.add(amount);
				MonthEntry monthly = (MonthEntry) schedule.getMonthEntries().get(month);
				monthly.amount = monthly.amount.add(amount);

				// if this entry is an overrun, attempt to find and
				// set the monthly budget that this entry exceeds
				monthly.transaction = findEntryOnDate(date, type.equals(TransactionType.DEPOSIT) ? incomeBudgets : type.equals(TransactionType.WITHDRAWAL) ? expenseBudgets : null);

				// add the transaction data to the balance total
				this.balanceTotal.amount = (type.equals(TransactionType.DEPOSIT) ? balanceTotal.amount.add(amount) : type.equals(TransactionType.WITHDRAWAL) ? balanceTotal.amount.subtract(amount) : balanceTotal.amount);

				// set this month's balance to a value matching
				// the correct financial state, depending on income or debt
				BigDecimal value = type.equals(TransactionType.DEPOSIT) ? ((BigDecimal) balanceTotal.getMonthBalances().get(month)).add(amount) : (type.equals(TransactionType.WITHDRAWAL) ? ((BigDecimal) balanceTotal.getMonthBalances().get(month)).subtract(amount) : (BigDecimal) balanceTotal.getMonthBalances().get(month));
				balanceTotal.getMonthBalances().set(month, value);

				// track the balance transaction with respect to
				// its day of application
				date = bo.isExecuted() ? bo.getExecutedDate() : bo.getDate();
				cal = Calendar.getInstance();
				cal.setTime(date);
				// DAY_OF_YEAR is 1-based, matching the dailyTotals keys.
				Integer day = cal.get(Calendar.DAY_OF_YEAR);
				BigDecimal dayTotal = null;
				if (type.equals(TransactionType.DEPOSIT)) {
					dayTotal = (BigDecimal) dailyTotals.get(day);
					dayTotal = dayTotal.add(amount);
					dailyTotals.put(day, dayTotal);
				} else {
					if (type.equals(TransactionType.WITHDRAWAL)) {
						dayTotal = (BigDecimal) dailyTotals.get(day);
						dayTotal = dayTotal.subtract(amount);
						dailyTotals.put(day, dayTotal);
					}
				}
			}

			// compute the running daily balance by adding each day's balance
			// to the balance covering the span of all transactions on and
			// before the previous day
			BigDecimal previous = MoneyMath.valueOf(0);
			// The opening balance is the sum of every account's balance at the end of the previous
			// year, using the same executed filter. An account whose balance lookup fails is
			// skipped after its stack trace is printed.
			for (Account account : (List<Account>) ledger.getAccounts((Boolean) null)) {
				try {
					previous = previous.add(DataAccess.transactions(ledger).balanceOf(account, AccountRegistry.endOfYear(year - 1), executed, null));
				} catch (DataAccessException error) {
					error.printStackTrace();
				}
			}
			// Turns per-day changes into running balances. For example, an opening balance of 500,
			// +100 on day 1 and -300 on day 2 give 600 and 300. maxBalance then becomes 600, and
			// minBalance stays 0.
			for (Map.Entry<Integer, BigDecimal> entry : (Set<Map.Entry>) dailyTotals.entrySet()) {
				previous = previous.add(entry.getValue());
				entry.setValue(previous);

				// track the maximum and minimum negative and positive
				// account stats on a daily basis
				maxBalance = previous.compareTo(maxBalance) > 0 ? previous : maxBalance;
				minBalance = previous.compareTo(minBalance) < 0 ? previous : minBalance;
			}

			// add the deposit components to the entries
			for (YearSchedule yearSchedule : (Set<YearSchedule>) depositMap.keySet()) {
				depositEntries.add(yearSchedule);
				SortedSet subs = (SortedSet) depositMap.get(yearSchedule);
				if (subs.size() > 0) {
					depositEntries.addAll(subs);
					TransactionSortPanel sort = (TransactionSortPanel) uncategorizedDepositMap.get(yearSchedule);
					if (sort != null) {
						depositEntries.add(sort);
					}
				}
			}
			// The type panel and the gross total always end the list.
			depositEntries.add(depositCategory);
			depositEntries.add(depositTotal);

			// add the withdrawal components to the entries
			for (YearSchedule schedule : (Set<YearSchedule>) withdrawalMap.keySet()) {
				withdrawalEntries.add(schedule);
				SortedSet subs = (SortedSet) withdrawalMap.get(schedule);
				if (subs.size() > 0) {
					withdrawalEntries.addAll(subs);
					TransactionSortPanel sort = (TransactionSortPanel) uncategorizedWithdrawalMap.get(schedule);
					if (sort != null) {
						withdrawalEntries.add(sort);
					}
				}
			}
			withdrawalEntries.add(withdrawalCategory);
			withdrawalEntries.add(withdrawalTotal);

			// add the net income components to the entries
			if (includeFuture) {
				for (YearSchedule schedule : (Set<YearSchedule>) netMap.keySet()) {
					netEntries.add(schedule);
					SortedSet subs = (SortedSet) netMap.get(schedule);
					if (subs.size() > 0) {
						netEntries.addAll(subs);
						TransactionSortPanel sort = (TransactionSortPanel) uncategorizedNetMap.get(schedule);
						if (sort != null) {
							netEntries.add(sort);
						}
					}
				}
				netEntries.add(uncategorized);
			}
			netEntries.add(balanceTotal);

			// populate subitems with percents
			recalculate();
		} catch (DataAccessException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Rebuilds the display rows and summaries from the entry lists without querying data again.
	 * That is why a period change alone only needs this method.
	 */
	private void recalculate() throws DataAccessException {

		// clear the category rows
		depositRows.clear();
		withdrawalRows.clear();

		// create fresh year summaries to hold the new totals
		depositSummary = new TotalItem(YearlyReport.this);
		withdrawalSummary = new SimpleItem(YearlyReport.this);
		netSummary = new NetSummary(YearlyReport.this);

		// get the selected month, if any
		Integer month = null;
		// With no period date, yearly totals are used. Otherwise every amount below is taken from
		// the selected month's entry.
		if (period.getDate() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) period.getDate());
			month = cal.get(Calendar.MONTH);
		}

		// create an aggregate row set iterator to avoid iterating
		// the deposit and withdrawal collections separately
		List rows = new ArrayList();
		rows.addAll(depositEntries);
		rows.addAll(withdrawalEntries);

		// iterate the aggregate row set
		for (Bucket bo : (List<Bucket>) rows) {

			// get the deposit or withdrawal row collection
			List collection = bo.type.equals(TransactionType.DEPOSIT) ? depositRows : bo.type.equals(TransactionType.WITHDRAWAL) ? withdrawalRows : null;

			// get the matching summary as well
			SummaryItem summary = bo.type.equals(TransactionType.DEPOSIT) ? depositSummary : bo.type.equals(TransactionType.WITHDRAWAL) ? withdrawalSummary : null;

			// if the item is a category, create a new populated
			// subitem and assign this to its backing collection
			if (bo instanceof YearSchedule) {
				GroupItem item = new GroupItem(YearlyReport.this);
				item.index = ((YearSchedule) bo).year;
				item.label = bo.label;

				// add either the monthly or total monthly amount
				item.amount = item.amount.add(month == null ? bo.amount : ((MonthEntry) ((YearSchedule) bo).getMonthEntries().get(month.intValue())).amount);

				// store the category row item
				collection.add(item);
			} else if (bo instanceof RateBucket) { // the item is a subcategory

				// create a new populated child subitem and assign this
				// to its parent category
				ItemRow item = new ItemRow(YearlyReport.this);
				item.index = ((RateBucket) bo).index;
				item.label = bo.label;

				// add either the monthly or total monthly amount
				item.amount = item.amount.add(month == null ? bo.amount : ((MonthEntry) ((RateBucket) bo).getMonthEntries().get(month.intValue())).amount);

				// find the category which this subcategory belongs to
				// by using the subcategory's monthIndex stored above
				GroupItem parent = findRowByKind(((RateBucket) bo).monthIndex.intValue(), collection);

				// store the subcategory row item
				parent.children.add(item);
			} else if (bo instanceof TransactionSortPanel) {

				// add the unknown category transaction totals to a
				// gap filler subcategory
				NarrowTextPanel gap = new NarrowTextPanel(YearlyReport.this);
				gap.amount = gap.amount.add(month == null ? bo.amount : ((MonthEntry) ((TransactionSortPanel) bo).getMonthEntries().get(month.intValue())).amount);

				// find the category and add the gap filler if it
				// holds a non-empty total
				GroupItem parent = findRowByKind(((TransactionSortPanel) bo).sortOrder.intValue(), collection);
				// A no-subcategory panel is shown only when its amount for the chosen period is
				// non-zero. Within a single month it is often zero.
				if (gap.amount.signum() != 0) {
					parent.children.add(gap);
				}
			} else if (bo instanceof TransactionTypePanel) {

				// assign the base-level deposit or withdrawal subcategory
				// to represent the known total, depending on the size
				NarrowPanel item = new NarrowPanel(YearlyReport.this);
				item.amount = item.amount.add(month == null ? bo.amount : ((MonthEntry) ((TransactionTypePanel) bo).getMonthEntries().get(month.intValue())).amount);
				// A type panel row is kept only when its amount is non-zero.
				if (item.amount.signum() != 0) {
					collection.add(item);
				}
			} else if (bo instanceof DepositPanel || bo instanceof WithdrawalSchedule) { // depositor or withdrawer sums

				// add the depositor or withdraw scheduler value
				summary.amount = summary.amount.add(month == null ? bo.amount : ((MonthEntry) ((MonthlySchedule) bo).getMonthEntries().get(month.intValue())).amount);
			}
		}

		// compute the total balance of all depositor and withdrawal totals
		this.netSummary.amount = depositSummary.amount.subtract(withdrawalSummary.amount);

		// sort the rows; the first row serves as the percentage base
		Collections.sort(depositRows, new ItemComparator2(YearlyReport.this, (byte) 0));
		Collections.sort(withdrawalRows, new ItemComparator2(YearlyReport.this, (byte) 0));

		// get the first deposit and withdrawal rows for use as percentage bases
		SummaryItem dep = depositRows.size() > 0 ? (GroupItem) depositRows.get(0) : null;
		SummaryItem wit = withdrawalRows.size() > 0 ? (GroupItem) withdrawalRows.get(0) : null;

		// compute the deposit and withdrawal summary columns by simple percentages
		for (GroupItem item : (List<GroupItem>) depositRows) {
			GroupItem i = (GroupItem) item;
			Collections.sort(i.children, new ItemComparator2(YearlyReport.this, (byte) 0));
			i.percent = Percentage.of(dep.amount, i.amount);

			// use the first child as the percentage base for all children
			ItemRow row = i.children.size() > 0 ? (ItemRow) i.children.get(0) : null;
			for (ItemRow child : (List<ItemRow>) i.children) {
				child.percent = Percentage.of(row.amount, child.amount);
			}
		}
		for (GroupItem item : (List<GroupItem>) withdrawalRows) {
			GroupItem i = (GroupItem) item;
			Collections.sort(i.children, new ItemComparator2(YearlyReport.this, (byte) 0));
			i.percent = Percentage.of(wit.amount, i.amount);

			// use the first child as the percentage base for all children
			ItemRow row = i.children.size() > 0 ? (ItemRow) i.children.get(0) : null;
			for (ItemRow child : (List<ItemRow>) i.children) {
				child.percent = Percentage.of(row.amount, child.amount);
			}
		}

		// create a summary comparison between the gross deposit and withdrawal
		// totals, placing the largest gross bottom line value as 100%
		BigDecimal normal = depositSummary.amount;
		if (depositSummary.amount.compareTo(withdrawalSummary.amount) > 0) {
			normal = depositSummary.amount;
		} else if (depositSummary.amount.compareTo(withdrawalSummary.amount) < 0) {
			normal = withdrawalSummary.amount;
		}

		// compute the percentages
		depositSummary.percent = normal.signum() != 0 ? Percentage.of(normal, depositSummary.amount) : 0.0;
		withdrawalSummary.percent = normal.signum() != 0 ? Percentage.of(normal, withdrawalSummary.amount) : 0.0;
		netSummary.percent = normal.signum() != 0 ? Percentage.of(normal, netSummary.amount.abs()) : 0.0;
	}

	// finds the category entry holding the given id
	private static YearSchedule findMonthSlot(final int slot, final Map map) {
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			YearSchedule item = (YearSchedule) i.next();
			if (item.year.intValue() == slot) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Scans only the subcategory set of the given category. cat must already be a key of the map.
	 */
	private static RateBucket findDaySlot(final YearSchedule cat, final int slot, final Map map) {
		for (Iterator i = ((SortedSet) map.get(cat)).iterator(); i.hasNext();) {
			RateBucket item = (RateBucket) i.next();
			if (item.index.intValue() == slot) {
				return item;
			}
		}
		return null;
	}

	private static GroupItem findRowByKind(int code, final List list) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			GroupItem item = (GroupItem) i.next();
			if (item.index == code) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the first budget whose month equals the date's year and month, or null.
	 */
	private static Budget findEntryOnDate(final Date date, final List entries) {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			Budget budget = (Budget) i.next();
			if (DateUtils.truncatedEquals(budget.getMonth(), date, Calendar.MONTH)) {
				return (Budget) budget;
			}
		}
		return null;
	}

	/**
	 * Matches both the category id and the year and month; the first match wins.
	 */
	private static CategoryBudget findRecurringEntry(final int catcode, final Date date, final List budgets) {
		for (Iterator i = budgets.iterator(); i.hasNext();) {
			CategoryBudget cb = (CategoryBudget) i.next();
			if ((cb.getCategory().intValue() == catcode) && DateUtils.truncatedEquals(cb.getMonth(), date, Calendar.MONTH)) {
				return cb;
			}
		}
		return null;
	}

	/**
	 * Matches both the subcategory id and the year and month; the first match wins.
	 */
	private static SubcategoryBudget findRecurringSplit(final int subcode, final Date date, final List recurrings) {
		for (Iterator i = recurrings.iterator(); i.hasNext();) {
			SubcategoryBudget sb = (SubcategoryBudget) i.next();
			if ((sb.getSubcategory().intValue() == subcode) && DateUtils.truncatedEquals(sb.getMonth(), date, Calendar.MONTH)) {
				return sb;
			}
		}
		return null;
	}

	/**
	 * These getters return the live lists and maps, which the next reload or recalculate clears
	 * and refills.
	 */
	public final List getDepositEntries() {
		return depositEntries;
	}

	public final List getWithdrawalEntries() {
		return withdrawalEntries;
	}

	public final List getNetEntries() {
		return netEntries;
	}

	/**
	 * Returns the months of the current year plus a leading whole-year option. That option is
	 * labelled with the year and has no date set here.
	 */
	public final List getPeriodOptions() {
		List list = AccountRegistry.getMonthsBetween(AccountRegistry.firstMonthOfYear(year), AccountRegistry.lastMonthOfYear(year), ledger.getLocale());

		// add a default year option
		MonthOption option = new MonthOption();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		option.setLabel(new SimpleDateFormat(yearFormat).format(cal.getTime()));
		list.add(0, option);
		return list;
	}

	public final MonthOption getPeriod() {
		return period;
	}

	/**
	 * Recalculates only when an earlier period existed and differs from the new one; the stored
	 * data is not queried again.
	 */
	public final void setPeriod(MonthOption period) {
		MonthOption previous = this.period;
		this.period = period;
		try {
			if ((previous != null) && !previous.equals(this.period)) {
				recalculate();
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	public final ExecutionFilter2 getFilter() {
		return filter;
	}

	/**
	 * A changed filter changes which transactions and balances are queried, so the model is fully
	 * reloaded.
	 */
	public final void setFilter(ExecutionFilter2 filter) {
		ExecutionFilter2 previous = this.filter;
		this.filter = filter;
		if ((previous != null) && !previous.equals(this.filter)) {
			reload();
		}
	}

	public final boolean isIncludeFuture() {
		return includeFuture;
	}

	/**
	 * Flips includeFuture and reloads, since it decides which net rows are built.
	 */
	public final void toggleFuture() {
		this.includeFuture = includeFuture ? false : true;
		reload();
	}

	public final String getAccountName() {
		return ledger.getName();
	}

	public final List getDepositRows() {
		return depositRows;
	}

	public final List getWithdrawalRows() {
		return withdrawalRows;
	}

	/**
	 * Looks up the category by index, which holds the category id. A null item or a missing
	 * category yields a new empty list.
	 */
	public final List getDepositChildren(final SummaryItem item) {
		if (item != null) {
			for (Iterator i = depositRows.iterator(); i.hasNext();) {
				GroupItem row = (GroupItem) i.next();
				if (item.index == row.index) {
					return row.children;
				}
			}
		}
		return new ArrayList();
	}

	public final List getWithdrawalChildren(final SummaryItem item) {
		if (item != null) {
			for (Iterator i = withdrawalRows.iterator(); i.hasNext();) {
				GroupItem row = (GroupItem) i.next();
				if (item.index == row.index) {
					return row.children;
				}
			}
		}
		return new ArrayList();
	}

	public final SummaryItem getDepositSummary() {
		return depositSummary;
	}

	public final SummaryItem getWithdrawalSummary() {
		return withdrawalSummary;
	}

	public final SummaryItem getNetSummary() {
		return netSummary;
	}

	public final SortedMap getDailyTotals() {
		return dailyTotals;
	}

	public final BigDecimal getMaxBalance() {
		return maxBalance;
	}

	public final BigDecimal getMinBalance() {
		return minBalance;
	}

	public final int getDaysInYear() {
		return daysInYear;
	}

	/**
	 * Every event, whether from accounts, data, layout or sorting, rebuilds the whole report.
	 */
	@Override
	public final void onAccountChanged() {
		reload();
	}

	@Override
	public final void onCategoryChanged() {
		reload();
	}

	@Override
	public final void onTransactionChanged() {
		reload();
	}

	@Override
	public final void onBudgetChanged() {
		reload();
	}

	@Override
	public final void onCurrencyChanged() {
		reload();
	}

	@Override
	public final void onRateChanged() {
		reload();
	}

	@Override
	public final void onTagChanged() {
		reload();
	}

	@Override
	public final void onPayeeChanged() {
		reload();
	}

	@Override
	public final void onScheduleChanged() {
		reload();
	}

	@Override
	public final void onSplitChanged() {
		reload();
	}

	@Override
	public final void onMemoChanged() {
		reload();
	}

	@Override
	public final void onLabelChanged() {
		reload();
	}

	@Override
	public final void onFilterChanged() {
		reload();
	}

	@Override
	public final void onSortChanged() {
		reload();
	}

	@Override
	public final void onLayoutChanged() {
		reload();
	}

	@Override
	public final void onRefreshChanged() {
		reload();
	}

	@Override
	public final void onItemChanged() {
		reload();
	}

	@Override
	public final void onValueChanged() {
		reload();
	}

	@Override
	public final void onDataChanged() {
		reload();
	}
}
