/*
 * Turns one year of transactions and budgets into three month-by-category grids (income, expenses
 * and a net summary), chart labels for one selected month or the whole year, and a running balance
 * for each day of the year. refresh rebuilds this in two steps. refreshYear loads transactions,
 * budgets and exchange rates through DaoFactory and fills the grids and daily balances.
 * refreshMonth then reads those grids to build the chart labels, so it must always run after
 * refreshYear. The year, selected month, filter and summary-table switch are shared state that
 * both steps read, and the public setters start the rebuild each change needs. The model registers
 * for account, transaction, category, budget, exchange-rate and base-currency events, and answers
 * each of them with a full refresh.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.AccountListener;
import com.solrero.finance.gui.common.events.BaseCurrencyChangeListener;
import com.solrero.finance.gui.common.events.BudgetListener;
import com.solrero.finance.gui.common.events.CategoryListener;
import com.solrero.finance.gui.common.events.ExchangeRateListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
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
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

/**
 * The views read the nested row, cell and label types back through the getters. Every listener
 * callback recomputes from the data source instead of patching the existing rows.
 */
public class CategoryViewModel extends Model implements AccountListener, CategoryListener, BudgetListener, TransactionListener, ExchangeRateListener, BaseCurrencyChangeListener {

	/**
	 * Types of transaction that can be displayed on the chart (filtr) :<br>
	 * <br>
	 * <code>ALL</code> - all incomes and expenses will be displayed<br>
	 * <code>EXECUTED</code> - only executed incomes and expenses will be
	 * displayed<br>
	 * <code>NOT_EXECUTED</code> - only not executed incomes and expenses will
	 * be displayed
	 * 
	 */
	public enum Filter {
		/**
		 * refreshYear maps the filter to a Boolean for the simple-transaction query: ALL leaves it
		 * null, EXECUTED gives true and also leaves out recurrent transactions, and NOT_EXECUTED
		 * gives false.
		 */
		ALL, EXECUTED, NOT_EXECUTED
	}

	/**
	 * Supplies the base currency, the locale and the accounts, and is passed to every DAO call.
	 */
	private UserConfig config = null;

	/**
	 * Year for which categories totals are displayed.
	 */
	private int year;

	/**
	 * Fist day of the month for which data in charts are displayed. If its
	 * object is null then charts show data for whole year.
	 */
	private DomainItem<Date> month = null;

	/**
	 * Number of cells every row creates. monthIndex comes from Calendar.MONTH and runs 0 to 11, so
	 * it must stay below this count.
	 */
	private int monthsCount;

	/**
	 * Filter applied for refresh the table.
	 */
	private Filter filter = null;

	/**
	 * When false, summaryGrid holds only summaryTotalRow; when true it also holds the
	 * per-category, subcategory and no-category summary rows.
	 */
	private boolean displayWholeSummaryTable = false;

	/**
	 * Cells are plain BigDecimal sums indexed by month 0 to 11, and totalPerYear holds the sum for
	 * the year. The summary total holds income minus expenses.
	 */
	private TotalRow incomeTotalRow;
	private TotalRow expensesTotalRow;
	private TotalRow summaryTotalRow;

	/**
	 * Category rows containing list of transactions without defined categories.
	 * Their type is planned expenses.
	 */
	private NoCategoryRow otherPlannedExpenses;

	/**
	 * Category rows containing list of transactions without defined categories.
	 * Their type is planned income.
	 */
	private NoCategoryRow otherPlannedIncome;

	/**
	 * Category rows containing list of transactions without defined categories.
	 * This is summary row.
	 */
	private NoCategoryRow otherPlannedSummary;

	/**
	 * These lists are cleared and refilled in place, so lists returned by the getters stay the
	 * same instances across rebuilds. Each grid lists a category row, then its subcategory rows,
	 * then its no-subcategory row, and ends with the no-category row and the total row.
	 */
	private List<Row<?>> incomeGrid = new ArrayList<Row<?>>();
	private List<Row<?>> expensesGrid = new ArrayList<Row<?>>();
	private List<Row<?>> summaryGrid = new ArrayList<Row<?>>();

	/**
	 * Chart labels of income categories for the selected month or whole year.
	 */
	private List<CategoryChartLabel> incomeCategoryChartLabels = new ArrayList<CategoryChartLabel>();

	/**
	 * Chart labels of expenses categories for the selected month or whole year.
	 */
	private List<CategoryChartLabel> expensesCategoryChartLabels = new ArrayList<CategoryChartLabel>();

	/**
	 * refreshMonth replaces these with new objects on every call, unlike the category label lists,
	 * so references taken before a refresh keep the previous values.
	 */
	private IncomeTotalChartLabel incomeTotalChartLabel;
	private ExpensesTotalChartLabel expensesTotalChartLabel;
	private SummaryChartLabel summaryChartLabel;

	/**
	 * Key is day of the year (range 1-365/366) and value is balance at the end
	 * of given day.
	 */
	private SortedMap<Integer, BigDecimal> balancesOnDay = new TreeMap<Integer, BigDecimal>();

	/**
	 * Both start at zero in refreshYear, so the highest is never below zero and the lowest is
	 * never above zero.
	 */
	private BigDecimal highestBalancePerDay;

	private BigDecimal lowestBalancePerDay;

	/**
	 * 365 or 366, taken from Calendar's actual maximum DAY_OF_YEAR for year; it is also the number
	 * of keys in balancesOnDay.
	 */
	private int daysCountPerYear;

	/**
	 * Format of year returned by
	 * {@link CategoryViewModel#getMonths()} method.
	 */
	private String yearFormat = "yyyy";

	/**
	 * refresh runs last so that year, monthsCount, month and filter are set before refreshYear and
	 * the row constructors read them. The empty DomainItem means no month is chosen, so the charts
	 * start with whole-year figures.
	 */
	public CategoryViewModel(UserConfig config, ModelEventAggregator eventAggregator, boolean displayWholeSummaryTable) {
		super(eventAggregator);
		this.config = config;
		this.displayWholeSummaryTable = displayWholeSummaryTable;
		eventAggregator.addAccountListener(this);
		eventAggregator.addTransactionListener(this);
		eventAggregator.addCategoryListener(this);
		eventAggregator.addBudgetListener(this);
		eventAggregator.addExchangeRateListener(this);
		eventAggregator.addBaseCurrencyChangeListenerListener(this);
		this.year = Calendar.getInstance().get(Calendar.YEAR);
		this.monthsCount = 12;
		this.month = new DomainItem<Date>();
		this.filter = Filter.ALL;
		refresh();
	}

	/**
	 * Calls Transaction.delete with no recurrent selection. The rebuild comes from the
	 * notification, which goes through the aggregator this model registered with as a transaction
	 * listener.
	 */
	public void deleteTransaction(Transaction transaction) throws ValidationException, DataSourceException {
		transaction.delete(null);
		eventAggregator.notifyTransactionDeleted(transaction);
	}

	/**
	 * Subtracts one year from current year shown and month for which data are displayed.<br>
	 * Refer to {@link CategoryViewModel#addYearToMonth(int)} method.
	 */
	public void subtractYear() {
		// year must change before addYearToMonth, because its whole-year branch formats the
		// display name from year. refresh comes last so the grids are rebuilt for the new year.
		this.year--;
		addYearToMonth(-1);
		refresh();
	}

	/**
	 * Adds one year to current year shown and month for which data are displayed.<br>
	 * Refer to {@link CategoryViewModel#addYearToMonth(int)} method.
	 */
	public void addYear() {
		this.year++;
		addYearToMonth(1);
		refresh();
	}

	/**
	 * This method is used to add or subtract year to the {@link #month}. If its object equals <code>null</code>, then year is set directly
	 * according to {@link #year} value.
	 * @param count number of years to add (negative to subtract)
	 */
	private void addYearToMonth(int count) {
		// A chosen month moves by whole years; for example, March of one year with count -1
		// becomes a new DomainItem for March of the year before. The else branch only renames the
		// existing whole-year item in place, so its object stays unset and the charts keep showing
		// the whole year.
		if (month.getObject() != null) {
			month = MonthDomain.getDomainItem(DateUtils.addYears(month.getObject(), count), config.getCurrentLocale());
		} else {
			// Only YEAR is set and the other fields keep today's date; this is enough because
			// yearFormat prints only the year.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			month.setDisplayName(new SimpleDateFormat(yearFormat).format(cal.getTime()));
		}
	}

	public int getMonthsCount() {
		return monthsCount;
	}

	public int getYear() {
		return year;
	}

	public String getYearDisplayName() {
		return Integer.toString(year);
	}

	/**
	 * The order matters because refreshMonth reads the grids that refreshYear fills. A
	 * DataSourceException is printed and dropped, which leaves whatever state the failing step had
	 * reached.
	 */
	@Override
	public void refresh() {
		try {
			this.refreshYear();
			this.refreshMonth();
		} catch (DataSourceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds everything for year from scratch. Each counted transaction lands once in a typed
	 * row (category, subcategory, no-subcategory or no-category), once in the matching summary
	 * row, once in its type total, once in the summary total and once in its day's balance.
	 */
	private void refreshYear() throws DataSourceException {
		incomeGrid.clear();
		expensesGrid.clear();
		summaryGrid.clear();
		// Every day gets zero first, so the cumulative pass below covers days that have no
		// transactions, and the get calls inside the loop always find a value.
		balancesOnDay.clear();
		Calendar yearCal = Calendar.getInstance();
		yearCal.set(Calendar.YEAR, year);
		daysCountPerYear = yearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
		for (int day = 1; day <= daysCountPerYear; day++) {
			balancesOnDay.put(day, BigDecimalFactory.getTransactionBigDecimal(0));
		}
		highestBalancePerDay = BigDecimalFactory.getTransactionBigDecimal(0);
		lowestBalancePerDay = BigDecimalFactory.getTransactionBigDecimal(0);

		List<Transaction> transactions = new ArrayList<Transaction>();
		// The query range runs from the first to the last day of year, so every counted date falls
		// in this year and its month index matches the cells' months.
		Date beginDate = DateUtilsCustom.getFirstDayOfTheYear(year);
		Date endDate = DateUtilsCustom.getLastDayOfTheYear(year);

		// Filtering transactions
		Boolean executed = null;

		if (filter.equals(Filter.EXECUTED)) {
			executed = true;
		} else if (filter.equals(Filter.NOT_EXECUTED)) {
			executed = false;
		}

		// Simple transactions
		transactions.addAll(DaoFactory.getSimpleTransactionDao(config).getTransactions(null, executed, null, null, null, beginDate, endDate));

		// Recurrent transactions
		if (!filter.equals(Filter.EXECUTED)) {
			transactions.addAll(DaoFactory.getRecurrentTransactionDao(config).getRecurrentTransactions(null, null, null, null, beginDate, endDate));
		}

		// Budgets
		List<CategoryBudget> incomeCategoryBudgets = DaoFactory.getCategoryBudgetDao(config).getCategoryBudgets(null, BudgetTypes.INCOME, beginDate,
				endDate);
		// Budgets are loaded once per refresh and matched to cells later by id and month through
		// getCategoryBudget and getSubcategoryBudget.
		List<CategoryBudget> expensesCategoryBudgets = DaoFactory.getCategoryBudgetDao(config).getCategoryBudgets(null, BudgetTypes.EXPENSE,
				beginDate, endDate);
		List<SubcategoryBudget> incomeSubcategoryBudgets = DaoFactory.getSubcategoryBudgetDao(config).getSubcategoryBudgets(null,
				BudgetTypes.INCOME, beginDate, endDate);
		List<SubcategoryBudget> expensesSubcategoryBudgets = DaoFactory.getSubcategoryBudgetDao(config).getSubcategoryBudgets(null,
				BudgetTypes.EXPENSE, beginDate, endDate);

		Currency baseCurrency = config.getBaseCurrency();
		// Each rate is stored under the currency it pairs with the base currency: a rate whose
		// first currency is the base is keyed by its second currency, and the reverse. A later
		// rate for the same currency replaces an earlier one in the map.
		List<ExchangeRate> exchangeRates = DaoFactory.getExchangeRateDao(config).getExchangeRates(baseCurrency, null, null, true);
		Map<Currency, ExchangeRate> exchRatesTmp = new HashMap<Currency, ExchangeRate>();
		for (ExchangeRate exchRate : exchangeRates) {
			exchRatesTmp.put((baseCurrency.equals(exchRate.getFirstCurrency()) ? exchRate.getSecondCurrency() : exchRate.getFirstCurrency()),
					exchRate);
		}

		// Rows are created fresh on each refresh, and their constructors read year and
		// monthsCount, so their cells are dated in the current year. Summary rows get a null type.
		otherPlannedIncome = new NoCategoryRow(TransactionTypes.DEPOSIT);
		incomeTotalRow = new TotalRow(TransactionTypes.DEPOSIT);
		otherPlannedExpenses = new NoCategoryRow(TransactionTypes.WITHDRAWAL);
		expensesTotalRow = new TotalRow(TransactionTypes.WITHDRAWAL);
		otherPlannedSummary = new NoCategoryRow(null);
		summaryTotalRow = new TotalRow(null);

		// The TreeMaps keep rows sorted by title through RowComparator, so the grids come out in
		// alphabetical order, while lookups still go by id through getCategoryRow. The
		// no-subcategory maps are HashMaps keyed by the category row object itself.
		Map<CategoryRow, SortedSet<SubcategoryRow>> incomeRows = new TreeMap<CategoryRow, SortedSet<SubcategoryRow>>(new RowComparator());
		Map<CategoryRow, SortedSet<SubcategoryRow>> expensesRows = new TreeMap<CategoryRow, SortedSet<SubcategoryRow>>(new RowComparator());
		Map<CategoryRow, SortedSet<SubcategoryRow>> summaryRows = new TreeMap<CategoryRow, SortedSet<SubcategoryRow>>(new RowComparator());
		Map<CategoryRow, NoSubcategoryRow> noSubcategoriesIncomeRows = new HashMap<CategoryRow, NoSubcategoryRow>();
		Map<CategoryRow, NoSubcategoryRow> noSubcategoriesExpensesRows = new HashMap<CategoryRow, NoSubcategoryRow>();
		Map<CategoryRow, NoSubcategoryRow> noSubcategoriesSummaryRows = new HashMap<CategoryRow, NoSubcategoryRow>();
		for (Transaction transaction : transactions) {
			TransactionTypes type = transaction.getType();

			// Transfers are not counted
			if (!type.equals(TransactionTypes.TRANSFER) && transaction.getAmount().signum() != 0) {

				// Transfers and zero amounts were skipped above, so they appear in no row, total
				// or daily balance.
				BigDecimal amount = transaction.getAmount();
				Currency transactionCurrency = transaction.getAccount().getCurrency();
				// When no rate is stored for a foreign currency, the amount is used unconverted.
				if (!baseCurrency.equals(transactionCurrency)) {
					ExchangeRate exchRate = exchRatesTmp.get(transactionCurrency);
					if (exchRate != null) {
						amount = transaction.getAmountInExchangeRate(exchRate);
					}
				}

				Calendar cal = Calendar.getInstance();
				// The effective date is the execution date for executed transactions and the
				// planned date otherwise, and it chooses both the month column and the balance
				// day. This local shadows the month field, so the budget lookups below compare
				// against the transaction's own month, not the chart month.
				Date month = (transaction.isExecuted() ? transaction.getExecutionDate() : transaction.getPlannedDate());
				cal.setTime(month);

				// Calendar.MONTH is zero-based: January is 0 and December is 11, which matches the
				// cell indexes.
				int monthIndex = cal.get(Calendar.MONTH);

				// Category
				if (transaction.getCategory() != null) {
					int categoryId = transaction.getCategory().getId();
					// The income or expense map is chosen by type, while the summary row for the
					// same category id collects both. For example, a March deposit of 100 and a
					// March withdrawal of 30 in one category give an income cell of 100, an
					// expense cell of 30 and a summary cell of 70.
					Map<CategoryRow, SortedSet<SubcategoryRow>> rows = (type.equals(TransactionTypes.DEPOSIT) ? incomeRows
							: (type.equals(TransactionTypes.WITHDRAWAL) ? expensesRows : null));
					List<CategoryBudget> categoryBudgets = (type.equals(TransactionTypes.DEPOSIT) ? incomeCategoryBudgets
							: (type.equals(TransactionTypes.WITHDRAWAL) ? expensesCategoryBudgets : null));
					CategoryRow categoryRow = getCategoryRow(categoryId, rows);
					CategoryRow summaryCategoryRow = getCategoryRow(categoryId, summaryRows);

					// The first transaction of a category creates its row together with an empty
					// subcategory set.
					if (categoryRow == null) {
						categoryRow = new CategoryRow(type);
						categoryRow.title = transaction.getCategory().getName();
						categoryRow.categoryId = categoryId;
						rows.put(categoryRow, new TreeSet<SubcategoryRow>(new RowComparator()));
					}
					CategorySubcategoryCell cell = categoryRow.getMonthCells().get(monthIndex);
					cell.amount = cell.amount.add(amount);
					// The budget is assigned again on each transaction for this cell. All of them
					// share the category and the month, so the same budget, or null, is found each
					// time.
					cell.budget = getCategoryBudget(categoryId, month, categoryBudgets);
					categoryRow.totalPerYear = categoryRow.totalPerYear.add(amount);

					if (summaryCategoryRow == null) {
						summaryCategoryRow = new CategoryRow(null);
						summaryCategoryRow.title = transaction.getCategory().getName();
						summaryCategoryRow.categoryId = categoryId;
						summaryRows.put(summaryCategoryRow, new TreeSet<SubcategoryRow>(new RowComparator()));
					}
					CategorySubcategoryCell summaryCell = summaryCategoryRow.getMonthCells().get(monthIndex);
					// In summary rows deposits add and withdrawals subtract, so the cell holds the
					// net income for that category and month.
					summaryCell.amount = (type.equals(TransactionTypes.DEPOSIT) ? summaryCell.amount.add(amount)
							: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryCell.amount.subtract(amount) : summaryCell.amount));
					summaryCategoryRow.totalPerYear = (type.equals(TransactionTypes.DEPOSIT) ? summaryCategoryRow.totalPerYear.add(amount)
							: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryCategoryRow.totalPerYear.subtract(amount)
									: summaryCategoryRow.totalPerYear));

					// Subcategory
					if (transaction.getSubcategory() != null) {
						// Transactions with a subcategory go to a subcategory row under their
						// category, and the same happens in the summary map.
						int subcategoryId = transaction.getSubcategory().getId();
						List<SubcategoryBudget> subcategoryBudgets = (type.equals(TransactionTypes.DEPOSIT) ? incomeSubcategoryBudgets
								: (type.equals(TransactionTypes.WITHDRAWAL) ? expensesSubcategoryBudgets : null));
						// getSubcategoryRow searches only the set stored under this category row,
						// so equal subcategory ids under different categories stay apart.
						SubcategoryRow subcategoryRow = getSubcategoryRow(categoryRow, subcategoryId, rows);
						SubcategoryRow summarySubcategoryRow = getSubcategoryRow(summaryCategoryRow, subcategoryId, summaryRows);

						if (subcategoryRow == null) {
							subcategoryRow = new SubcategoryRow(type);
							subcategoryRow.title = transaction.getSubcategory().getName();
							subcategoryRow.subcategoryId = subcategoryId;
							subcategoryRow.categoryId = categoryId;
							rows.get(categoryRow).add(subcategoryRow);
						}
						CategorySubcategoryCell subcategoryCell = subcategoryRow.getMonthCells().get(monthIndex);
						subcategoryCell.amount = subcategoryCell.amount.add(amount);
						subcategoryCell.budget = getSubcategoryBudget(subcategoryId, month, subcategoryBudgets);
						subcategoryRow.totalPerYear = subcategoryRow.totalPerYear.add(amount);

						if (summarySubcategoryRow == null) {
							summarySubcategoryRow = new SubcategoryRow(null);
							summarySubcategoryRow.title = transaction.getSubcategory().getName();
							summarySubcategoryRow.subcategoryId = subcategoryId;
							summarySubcategoryRow.categoryId = categoryId;
							summaryRows.get(summaryCategoryRow).add(summarySubcategoryRow);
						}

						CategorySubcategoryCell summarySubcategoryCell = summarySubcategoryRow.getMonthCells().get(monthIndex);
						summarySubcategoryCell.amount = (type.equals(TransactionTypes.DEPOSIT) ? summarySubcategoryCell.amount.add(amount)
								: (type.equals(TransactionTypes.WITHDRAWAL) ? summarySubcategoryCell.amount.subtract(amount)
										: summarySubcategoryCell.amount));
						summarySubcategoryRow.totalPerYear = (type.equals(TransactionTypes.DEPOSIT) ? summarySubcategoryRow.totalPerYear
								.add(amount) : (type.equals(TransactionTypes.WITHDRAWAL) ? summarySubcategoryRow.totalPerYear.subtract(amount)
								: summarySubcategoryRow.totalPerYear));

					} else {
						// A transaction with a category but no subcategory goes to that category's
						// no-subcategory row, which is created on first use. It also goes to the
						// matching summary row, where it is netted.
						Map<CategoryRow, NoSubcategoryRow> noSubcategoryRows = (type.equals(TransactionTypes.DEPOSIT) ? noSubcategoriesIncomeRows
								: (type.equals(TransactionTypes.WITHDRAWAL) ? noSubcategoriesExpensesRows : null));
						NoSubcategoryRow noSubactegoryRow = noSubcategoryRows.get(categoryRow);
						if (noSubactegoryRow == null) {
							noSubactegoryRow = new NoSubcategoryRow(type);
							noSubactegoryRow.categoryId = categoryId;
							noSubcategoryRows.put(categoryRow, noSubactegoryRow);
						}
						CategorySubcategoryCell noSubcategoryCell = noSubactegoryRow.getMonthCells().get(monthIndex);
						noSubcategoryCell.amount = noSubcategoryCell.amount.add(amount);
						noSubactegoryRow.totalPerYear = noSubactegoryRow.totalPerYear.add(amount);

						NoSubcategoryRow noSubactegorySummaryRow = noSubcategoriesSummaryRows.get(summaryCategoryRow);
						if (noSubactegorySummaryRow == null) {
							noSubactegorySummaryRow = new NoSubcategoryRow(null);
							noSubactegorySummaryRow.categoryId = categoryId;
							noSubcategoriesSummaryRows.put(summaryCategoryRow, noSubactegorySummaryRow);
						}
						CategorySubcategoryCell noSubcategorySummaryCell = noSubactegorySummaryRow.getMonthCells().get(monthIndex);
						noSubcategorySummaryCell.amount = (type.equals(TransactionTypes.DEPOSIT) ? noSubcategorySummaryCell.amount.add(amount)
								: (type.equals(TransactionTypes.WITHDRAWAL) ? noSubcategorySummaryCell.amount.subtract(amount)
										: noSubcategorySummaryCell.amount));
						noSubactegorySummaryRow.totalPerYear = (type.equals(TransactionTypes.DEPOSIT) ? noSubactegorySummaryRow.totalPerYear
								.add(amount) : (type.equals(TransactionTypes.WITHDRAWAL) ? noSubactegorySummaryRow.totalPerYear.subtract(amount)
								: noSubactegorySummaryRow.totalPerYear));
					}
				}

				// No category defined
				else {
					// Transactions with no category go to the shared no-category row of their
					// type, and are netted into otherPlannedSummary.
					NoCategoryRow noCategoryRow = (type.equals(TransactionTypes.DEPOSIT) ? otherPlannedIncome : (type
							.equals(TransactionTypes.WITHDRAWAL) ? otherPlannedExpenses : null));
					CategorySubcategoryCell cell = noCategoryRow.getMonthCells().get(monthIndex);
					cell.amount = cell.amount.add(amount);
					noCategoryRow.totalPerYear = noCategoryRow.totalPerYear.add(amount);

					CategorySubcategoryCell categorySummaryCell = otherPlannedSummary.getMonthCells().get(monthIndex);
					categorySummaryCell.amount = (type.equals(TransactionTypes.DEPOSIT) ? categorySummaryCell.amount.add(amount)
							: (type.equals(TransactionTypes.WITHDRAWAL) ? categorySummaryCell.amount.subtract(amount) : categorySummaryCell.amount));
					otherPlannedSummary.totalPerYear = (type.equals(TransactionTypes.DEPOSIT) ? otherPlannedSummary.totalPerYear.add(amount)
							: (type.equals(TransactionTypes.WITHDRAWAL) ? otherPlannedSummary.totalPerYear.subtract(amount)
									: otherPlannedSummary.totalPerYear));
				}

				// Totals
				TotalRow totalRow = (type.equals(TransactionTypes.DEPOSIT) ? incomeTotalRow : (type.equals(TransactionTypes.WITHDRAWAL) ? expensesTotalRow
						: null));
				// TotalRow cells are immutable BigDecimal values, so each sum is written back with
				// set instead of being changed in place.
				totalRow.totalPerYear = totalRow.totalPerYear.add(amount);
				totalRow.getMonthCells().set(monthIndex, totalRow.getMonthCells().get(monthIndex).add(amount));

				summaryTotalRow.totalPerYear = (type.equals(TransactionTypes.DEPOSIT) ? summaryTotalRow.totalPerYear.add(amount)
						: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryTotalRow.totalPerYear.subtract(amount) : summaryTotalRow.totalPerYear));

				// Same netting as the summary rows: for example, a deposit of 100 on a cell
				// holding -20 gives 80, and a withdrawal of 100 gives -120.
				BigDecimal sumAmount = (type.equals(TransactionTypes.DEPOSIT) ? summaryTotalRow.getMonthCells().get(monthIndex).add(amount)
						: (type.equals(TransactionTypes.WITHDRAWAL) ? summaryTotalRow.getMonthCells().get(monthIndex).subtract(amount) : summaryTotalRow
								.getMonthCells().get(monthIndex)));
				summaryTotalRow.getMonthCells().set(monthIndex, sumAmount);

				Date date = (transaction.isExecuted() ? transaction.getExecutionDate() : transaction.getPlannedDate());

				Calendar calTmp = Calendar.getInstance();
				calTmp.setTime(date);

				// The day of year comes from the effective date and starts at 1, matching the keys
				// 1 to daysCountPerYear. Deposits add and withdrawals subtract, so each value
				// holds that day's net change before accumulation.
				Integer dayOfYear = Integer.valueOf(cal.get(Calendar.DAY_OF_YEAR));

				// Income transactions are added
				if (type.equals(TransactionTypes.DEPOSIT)) {
					BigDecimal newAmount = balancesOnDay.get(dayOfYear).add(amount);
					balancesOnDay.put(dayOfYear, newAmount);
				}

				// Expense transactions are subtracted
				else if (type.equals(TransactionTypes.WITHDRAWAL)) {
					BigDecimal newAmount = balancesOnDay.get(dayOfYear).subtract(amount);
					balancesOnDay.put(dayOfYear, newAmount);
				}

			}
		}

		// The opening balance is the sum of each account's balance on the last day of the previous
		// year, under the same executed filter. If one account fails, its error is printed and
		// that account adds nothing.
		BigDecimal balance = BigDecimalFactory.getTransactionBigDecimal(0);
		List<Account> accounts = config.getAccounts(null);
		for (Account account : accounts) {
			try {
				balance = balance.add(DaoFactory.getSimpleTransactionDao(config).getAccountBalance(account,
						DateUtilsCustom.getLastDayOfTheYear(year - 1), executed));
			} catch (DataSourceException e) {
				e.printStackTrace();
			}
		}
		// Cumulative balance per day, tracking the highest and lowest values
		for (Map.Entry<Integer, BigDecimal> entry : balancesOnDay.entrySet()) {
			// For example, an opening balance of 500 with day 1 at +100 and day 2 at -700 gives
			// 600 and then -100, so the highest ends at 600 and the lowest at -100.
			balance = balance.add(entry.getValue());
			entry.setValue(balance);
			highestBalancePerDay = (balance.compareTo(highestBalancePerDay) > 0 ? balance : highestBalancePerDay);
			lowestBalancePerDay = (balance.compareTo(lowestBalancePerDay) < 0 ? balance : lowestBalancePerDay);
		}

		// Subcategory rows and the no-subcategory row are listed only when the category has at
		// least one subcategory row. Otherwise the category row alone already shows the full
		// amount, and its no-subcategory row is left out.
		for (CategoryRow row : incomeRows.keySet()) {
			incomeGrid.add(row);
			SortedSet<SubcategoryRow> subcategoryRows = incomeRows.get(row);
			if (subcategoryRows.size() > 0) {
				incomeGrid.addAll(subcategoryRows);
				NoSubcategoryRow noSubcategoryRow = noSubcategoriesIncomeRows.get(row);
				if (noSubcategoryRow != null) {
					incomeGrid.add(noSubcategoryRow);
				}
			}
		}
		incomeGrid.add(otherPlannedIncome);
		incomeGrid.add(incomeTotalRow);

		for (CategoryRow row : expensesRows.keySet()) {
			expensesGrid.add(row);
			SortedSet<SubcategoryRow> subcategoryRows = expensesRows.get(row);
			if (subcategoryRows.size() > 0) {
				expensesGrid.addAll(subcategoryRows);
				NoSubcategoryRow noSubcategoryRow = noSubcategoriesExpensesRows.get(row);
				if (noSubcategoryRow != null) {
					expensesGrid.add(noSubcategoryRow);
				}
			}
		}
		expensesGrid.add(otherPlannedExpenses);
		expensesGrid.add(expensesTotalRow);

		// With the switch off, only the net total row is listed.
		if (displayWholeSummaryTable) {
			for (CategoryRow row : summaryRows.keySet()) {
				summaryGrid.add(row);
				SortedSet<SubcategoryRow> subcategoryRows = summaryRows.get(row);
				if (subcategoryRows.size() > 0) {
					summaryGrid.addAll(subcategoryRows);
					NoSubcategoryRow noSubcategoryRow = noSubcategoriesSummaryRows.get(row);
					if (noSubcategoryRow != null) {
						summaryGrid.add(noSubcategoryRow);
					}
				}
			}
			summaryGrid.add(otherPlannedSummary);
		}
		summaryGrid.add(summaryTotalRow);
	}

	/**
	 * Builds chart labels from the grids of the last refreshYear, using the chosen month's cell
	 * or, when no month is chosen, each row's totalPerYear.
	 */
	private void refreshMonth() throws DataSourceException {

		incomeCategoryChartLabels.clear();
		expensesCategoryChartLabels.clear();
		incomeTotalChartLabel = new IncomeTotalChartLabel();
		expensesTotalChartLabel = new ExpensesTotalChartLabel();
		summaryChartLabel = new SummaryChartLabel();

		// A null monthIndex means the whole year.
		Integer monthIndex = null;
		if (month.getObject() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(month.getObject());
			monthIndex = cal.get(Calendar.MONTH);
		}

		// Income rows come before expense rows, and within each grid a category row comes before
		// its subcategory and no-subcategory rows. That order lets getCategoryChartLabel find the
		// parent label already added.
		List<Row<?>> grid = new ArrayList<Row<?>>();
		grid.addAll(incomeGrid);
		grid.addAll(expensesGrid);

		List<CategoryChartLabel> categoryChartLabels = null;
		for (Row<?> row : grid) {
			// The label list and the total label are chosen by the row's type, DEPOSIT or
			// WITHDRAWAL, which these two grids take from their transactions.
			categoryChartLabels = (row.type.equals(TransactionTypes.DEPOSIT) ? incomeCategoryChartLabels : (row.type
					.equals(TransactionTypes.WITHDRAWAL) ? expensesCategoryChartLabels : null));
			ChartLabel totalChartLabel = (row.type.equals(TransactionTypes.DEPOSIT) ? incomeTotalChartLabel : (row.type
					.equals(TransactionTypes.WITHDRAWAL) ? expensesTotalChartLabel : null));

			// Category labels are added even when their amount is zero, unlike the other-category
			// and other-subcategory labels below.
			if (row instanceof CategoryRow) {
				CategoryChartLabel categoryLabel = new CategoryChartLabel();
				categoryLabel.id = ((CategoryRow) row).categoryId;
				categoryLabel.name = row.title;
				categoryLabel.amount = categoryLabel.amount.add(monthIndex == null ? row.totalPerYear : ((CategoryRow) row).getMonthCells().get(
						monthIndex.intValue()).amount);
				categoryChartLabels.add(categoryLabel);

			} else if (row instanceof SubcategoryRow) {
				SubcategoryChartLabel subcategoryLabel = new SubcategoryChartLabel();
				subcategoryLabel.id = ((SubcategoryRow) row).subcategoryId;
				subcategoryLabel.name = row.title;
				subcategoryLabel.amount = subcategoryLabel.amount.add(monthIndex == null ? row.totalPerYear : ((SubcategoryRow) row).getMonthCells()
						.get(monthIndex.intValue()).amount);

				// The subcategory label is attached to the parent category label with the same id
				// in the same list.
				CategoryChartLabel categoryLabel = getCategoryChartLabel(((SubcategoryRow) row).categoryId, categoryChartLabels);
				categoryLabel.children.add(subcategoryLabel);

			} else if (row instanceof NoSubcategoryRow) {
				OtherSubcategoryChartLabel otherSubcategoryLabel = new OtherSubcategoryChartLabel();
				otherSubcategoryLabel.amount = otherSubcategoryLabel.amount.add(monthIndex == null ? row.totalPerYear : ((NoSubcategoryRow) row)
						.getMonthCells().get(monthIndex.intValue()).amount);

				CategoryChartLabel categoryLabel = getCategoryChartLabel(((NoSubcategoryRow) row).categoryId, categoryChartLabels);
				// Amounts for a category that no subcategory covers become an other-subcategory
				// child, and only when that amount is non-zero.
				if (otherSubcategoryLabel.amount.signum() != 0) {
					categoryLabel.children.add(otherSubcategoryLabel);
				}

			} else if (row instanceof NoCategoryRow) {
				OtherCategoryChartLabel noCategoryIncomeChartLabel = new OtherCategoryChartLabel();
				noCategoryIncomeChartLabel.amount = noCategoryIncomeChartLabel.amount.add(monthIndex == null ? row.totalPerYear : ((NoCategoryRow) row)
						.getMonthCells().get(monthIndex.intValue()).amount);
				if (noCategoryIncomeChartLabel.amount.signum() != 0) {
					categoryChartLabels.add(noCategoryIncomeChartLabel);
				}

			} else if (row instanceof TotalRow) {
				// TotalRow cells are BigDecimal values themselves, so no cell amount field is
				// read.
				totalChartLabel.amount = totalChartLabel.amount.add(monthIndex == null ? row.totalPerYear : ((TotalRow) row).getMonthCells().get(
						monthIndex.intValue()));
			}
		}

		// Net result for the period: for example, 800 of income and 1000 of expenses give -200.
		summaryChartLabel.amount = incomeTotalChartLabel.amount.subtract(expensesTotalChartLabel.amount);

		// ChartLabelComparator puts other labels last and sorts the rest by descending amount, so
		// the first label is the largest named category whenever one exists.
		Collections.sort(incomeCategoryChartLabels, new ChartLabelComparator());
		Collections.sort(expensesCategoryChartLabels, new ChartLabelComparator());

		ChartLabel incomeChartLabelFirst = (incomeCategoryChartLabels.size() > 0 ? incomeCategoryChartLabels.get(0) : null);
		ChartLabel expensesChartLabelFirst = (expensesCategoryChartLabels.size() > 0 ? expensesCategoryChartLabels.get(0) : null);

		for (CategoryChartLabel categoryChartLabel : incomeCategoryChartLabels) {
			Collections.sort(categoryChartLabel.children, new ChartLabelComparator());
			// Each category's percentage comes from Percentage.percAmount, measuring its amount
			// against the first label's amount. Subcategory children are measured against their
			// own first child in the same way.
			categoryChartLabel.percentage = Percentage.percAmount(incomeChartLabelFirst.amount, categoryChartLabel.amount);
			SubcategoryChartLabel subcategoryChartLabelFirst = (categoryChartLabel.children.size() > 0 ? categoryChartLabel.children.get(0) : null);
			for (SubcategoryChartLabel subcategoryChartLabel : categoryChartLabel.children) {
				subcategoryChartLabel.percentage = Percentage.percAmount(subcategoryChartLabelFirst.amount, subcategoryChartLabel.amount);
			}
		}

		for (CategoryChartLabel categoryChartLabel : expensesCategoryChartLabels) {
			Collections.sort(categoryChartLabel.children, new ChartLabelComparator());
			categoryChartLabel.percentage = Percentage.percAmount(expensesChartLabelFirst.amount, categoryChartLabel.amount);
			SubcategoryChartLabel subcategoryChartLabelFirst = (categoryChartLabel.children.size() > 0 ? categoryChartLabel.children.get(0) : null);
			for (SubcategoryChartLabel subcategoryChartLabel : categoryChartLabel.children) {
				subcategoryChartLabel.percentage = Percentage.percAmount(subcategoryChartLabelFirst.amount, subcategoryChartLabel.amount);
			}
		}

		// higherAmount is the larger of the two totals, and equal totals keep the income figure.
		// With 800 of income and 1000 of expenses it is 1000, and the summary of -200 is measured
		// by its absolute value, 200.
		BigDecimal higherAmount = incomeTotalChartLabel.amount;
		if (incomeTotalChartLabel.amount.compareTo(expensesTotalChartLabel.amount) > 0) {
			higherAmount = incomeTotalChartLabel.amount;
		} else if (incomeTotalChartLabel.amount.compareTo(expensesTotalChartLabel.amount) < 0) {
			higherAmount = expensesTotalChartLabel.amount;
		}

		// When the larger total is zero, all three percentages are set to 0 instead of calling
		// percAmount.
		incomeTotalChartLabel.percentage = (higherAmount.signum() != 0 ? Percentage.percAmount(higherAmount, incomeTotalChartLabel.amount) : 0);
		expensesTotalChartLabel.percentage = (higherAmount.signum() != 0 ? Percentage.percAmount(higherAmount, expensesTotalChartLabel.amount) : 0);
		summaryChartLabel.percentage = (higherAmount.signum() != 0 ? Percentage.percAmount(higherAmount, summaryChartLabel.amount.abs()) : 0);
	}

	/**
	 * A linear scan over the keys by category id, because the map is ordered by title and not by
	 * id; returns null when no row has this id.
	 */
	private CategoryRow getCategoryRow(int categoryId, Map<CategoryRow, SortedSet<SubcategoryRow>> rows) {
		for (CategoryRow row : rows.keySet()) {
			if (row.categoryId.intValue() == categoryId) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Searches only the set stored for categoryRow, which must be a key of rows.
	 */
	private SubcategoryRow getSubcategoryRow(CategoryRow categoryRow, int subcategoryId, Map<CategoryRow, SortedSet<SubcategoryRow>> rows) {
		for (SubcategoryRow row : rows.get(categoryRow)) {
			if (row.subcategoryId.intValue() == subcategoryId) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Returns the first label with this id, or null when there is none.
	 */
	private CategoryChartLabel getCategoryChartLabel(int id, List<CategoryChartLabel> categoryChartLabels) {
		for (CategoryChartLabel categoryChartLabel : categoryChartLabels) {
			if (categoryChartLabel.id == id) {
				return categoryChartLabel;
			}
		}
		return null;
	}

	/**
	 * Returns the first budget with this category id whose month equals the given date truncated
	 * to the month. DateUtils.truncatedEquals compares year and month and ignores day and time.
	 * Returns null when nothing matches.
	 */
	private CategoryBudget getCategoryBudget(int categoryId, Date month, List<CategoryBudget> budgets) {
		for (CategoryBudget categoryBudget : budgets) {
			if (categoryBudget.getCategoryId().intValue() == categoryId && DateUtils.truncatedEquals(categoryBudget.getMonth(), month, Calendar.MONTH)) {
				return categoryBudget;
			}
		}
		return null;
	}

	/**
	 * Matches the same way as getCategoryBudget, but by subcategory id.
	 */
	private SubcategoryBudget getSubcategoryBudget(int subcategoryId, Date month, List<SubcategoryBudget> budgets) {
		for (SubcategoryBudget subcategoryBudget : budgets) {
			if (subcategoryBudget.getSubcategoryId().intValue() == subcategoryId
					&& DateUtils.truncatedEquals(subcategoryBudget.getMonth(), month, Calendar.MONTH)) {
				return subcategoryBudget;
			}
		}
		return null;
	}

	/**
	 * The type is DEPOSIT or WITHDRAWAL, or null for summary rows. Rows are inner classes, so
	 * their constructors can read the outer year and monthsCount.
	 */
	public abstract class Row<T> {
		protected TransactionTypes type = null;
		protected String title;
		protected BigDecimal totalPerYear = BigDecimalFactory.getTransactionBigDecimal(0);
		protected List<T> monthCells = new ArrayList<T>();

		Row(TransactionTypes type) {
			this.type = type;
		}

		public List<T> getMonthCells() {
			return monthCells;
		}

		public String getTitle() {
			return title;
		}

		public BigDecimal getTotalPerYear() {
			return totalPerYear;
		}
	}

	/**
	 * Creates one cell per month, and each cell points back to this row and is dated at midnight
	 * on the first day of its month in year.
	 */
	public abstract class ExplorableRow extends Row<CategorySubcategoryCell> {

		public ExplorableRow(TransactionTypes type) {
			super(type);
			for (int i = 0; i < monthsCount; i++) {
				CategorySubcategoryCell cell = new CategorySubcategoryCell();
				cell.row = this;
				Calendar calTmp = Calendar.getInstance();
				// The day is set to 1 before the month, so a current day such as 31 cannot roll
				// into the next month when the target month is shorter.
				calTmp.set(Calendar.DAY_OF_MONTH, 1);
				calTmp.set(Calendar.YEAR, year);
				calTmp.set(Calendar.MONTH, i);
				cell.month = DateUtils.truncate(calTmp.getTime(), Calendar.MONTH);
				monthCells.add(cell);
			}
		}

		public TransactionTypes getType() {
			return type;
		}
	}

	/**
	 * categoryId is set right after construction in refreshYear; getCategoryRow and the chart
	 * labels depend on it.
	 */
	public class CategoryRow extends ExplorableRow {
		public CategoryRow(TransactionTypes type) {
			super(type);
		}

		private Integer categoryId = null;

		public Integer getCategoryId() {
			return categoryId;
		}
	}

	/**
	 * Carries the parent categoryId so refreshMonth can attach its label to the right category
	 * label.
	 */
	public class SubcategoryRow extends ExplorableRow {
		public SubcategoryRow(TransactionTypes type) {
			super(type);
		}

		private Integer subcategoryId = null;
		private Integer categoryId = null;

		public Integer getSubcategoryId() {
			return subcategoryId;
		}

		public Integer getCategoryId() {
			return categoryId;
		}
	}

	/**
	 * Never gets a title and is never stored in the title-ordered maps; it is reached through the
	 * HashMaps keyed by category row.
	 */
	public class NoSubcategoryRow extends ExplorableRow {
		public NoSubcategoryRow(TransactionTypes type) {
			super(type);
		}

		private Integer categoryId = null;

		public Integer getCategoryId() {
			return categoryId;
		}
	}

	/**
	 * Holds transactions without a category; it gets no title or id.
	 */
	public class NoCategoryRow extends ExplorableRow {
		public NoCategoryRow(TransactionTypes type) {
			super(type);
		}
	}

	/**
	 * A budget is set only on category and subcategory cells in the income and expense grids. On
	 * every other cell, the budget predicates below return false.
	 */
	public class CategorySubcategoryCell {
		private ExplorableRow row;
		private Date month;
		private BigDecimal amount = BigDecimalFactory.getTransactionBigDecimal(0);
		private Budget budget = null;

		public ExplorableRow getRow() {
			return row;
		}

		public Date getMonth() {
			return month;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public Budget getBudget() {
			return budget;
		}

		/**
		 * Each predicate needs a budget, the matching row type and a comparison of amount against
		 * budget.getBudget(). For example, a deposit cell of 80 against a budget of 100 is not
		 * reached, while a withdrawal cell of 120 against 100 is over its budget.
		 */
		public boolean isIncomeBudgetNotReached() {
			if (budget != null && row.type.equals(TransactionTypes.DEPOSIT) && amount.compareTo(budget.getBudget()) < 0) {
				return true;
			}
			return false;
		}

		public boolean isIncomeBudgetOvercome() {
			if (budget != null && row.type.equals(TransactionTypes.DEPOSIT) && amount.compareTo(budget.getBudget()) > 0) {
				return true;
			}
			return false;
		}

		public boolean isFitsIncomeBudget() {
			if (budget != null && row.type.equals(TransactionTypes.DEPOSIT) && amount.compareTo(budget.getBudget()) == 0) {
				return true;
			}
			return false;
		}

		public boolean isOverExpenseBudget() {
			if (budget != null && row.type.equals(TransactionTypes.WITHDRAWAL) && amount.compareTo(budget.getBudget()) > 0) {
				return true;
			}
			return false;
		}

		public boolean isUnderExpensesBudget() {
			if (budget != null && row.type.equals(TransactionTypes.WITHDRAWAL) && amount.compareTo(budget.getBudget()) < 0) {
				return true;
			}
			return false;
		}

		public boolean isFitsExpensesBudget() {
			if (budget != null && row.type.equals(TransactionTypes.WITHDRAWAL) && amount.compareTo(budget.getBudget()) == 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Cells are bare BigDecimal values, one zero per month to begin with, and have no budget or
	 * back-reference.
	 */
	public class TotalRow extends Row<BigDecimal> {
		public TotalRow(TransactionTypes type) {
			super(type);
			for (int i = 0; i < monthsCount; i++) {
				monthCells.add(BigDecimalFactory.getTransactionBigDecimal(0));
			}
		}
	}

	/**
	 * id holds a category or subcategory id. Other and total labels never set name or id, so their
	 * toString returns null.
	 */
	public abstract class ChartLabel {

		protected int id;

		protected String name;

		protected BigDecimal amount = BigDecimalFactory.getTransactionBigDecimal(0);

		protected double percentage;

		public String getName() {
			return name;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public double getPercentage() {
			return percentage;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * refreshMonth fills the children, sorts them and sets their percentages; the getters hand the
	 * list out as it is.
	 */
	public class CategoryChartLabel extends ChartLabel {
		private List<SubcategoryChartLabel> children = new ArrayList<SubcategoryChartLabel>();
	}

	public class SubcategoryChartLabel extends ChartLabel {
	}

	/**
	 * ChartLabelComparator recognises this label by its exact class in order to sort it last.
	 */
	public class OtherCategoryChartLabel extends CategoryChartLabel {
		OtherCategoryChartLabel() {
			super();
			percentage = 25;
		}
	}

	public class OtherSubcategoryChartLabel extends SubcategoryChartLabel {
		OtherSubcategoryChartLabel() {
			super();
			percentage = 25;
		}
	}

	public class IncomeTotalChartLabel extends ChartLabel {
	}

	public class ExpensesTotalChartLabel extends ChartLabel {
	}

	public class SummaryChartLabel extends ChartLabel {
	}

	/**
	 * object1 is checked first: an other label on the left sorts after, otherwise an other label
	 * on the right sorts before. The remaining labels sort by descending amount, and equal amounts
	 * give 0.
	 */
	private class ChartLabelComparator implements Comparator<ChartLabel> {
		@Override
		public int compare(ChartLabel object1, ChartLabel object2) {
			if (object1.getClass().equals(OtherCategoryChartLabel.class) || object1.getClass().equals(OtherSubcategoryChartLabel.class)) {
				return 1;
			} else if (object2.getClass().equals(OtherCategoryChartLabel.class) || object2.getClass().equals(OtherSubcategoryChartLabel.class)) {
				return -1;
			} else if (object1.amount.compareTo(object2.amount) < 0) {
				return 1;
			} else if (object1.amount.compareTo(object2.amount) > 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Compares titles in String's natural, case-sensitive order and returns 0 for equal titles.
	 */
	private class RowComparator implements Comparator<Row<CategorySubcategoryCell>> {
		@Override
		public int compare(Row<CategorySubcategoryCell> row1, Row<CategorySubcategoryCell> row2) {
			String title1 = row1.title;
			String title2 = row2.title;
			if (title1.compareTo(title2) > 0) {
				return 1;
			} else if (title1.compareTo(title2) < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * A recurrent transaction is deleted together with the given selection of its occurrences, and
	 * any other transaction is deleted on its own. Both cases send the same deleted notification.
	 */
	public void deleteTransaction(Transaction transaction, RecurrentTransaction.TransactionsSelection selection) throws ValidationException, DataSourceException {
		if (transaction instanceof RecurrentTransaction) {
			((RecurrentTransaction) transaction).delete(null, selection);
		} else {
			transaction.delete(null);
		}
		eventAggregator.notifyTransactionDeleted(transaction);
	}

	public List<Row<?>> getIncomeGrid() {
		return incomeGrid;
	}

	public List<Row<?>> getExpensesGrid() {
		return expensesGrid;
	}

	public List<Row<?>> getSummaryGrid() {
		return summaryGrid;
	}

	/**
	 * Builds a new list on each call: the months of year, plus an entry at index 0 that has only
	 * the year as its display name and is used for the whole-year choice.
	 */
	public List<DomainItem<Date>> getMonths() {
		List<DomainItem<Date>> months = MonthDomain.getDomainItems(DateUtilsCustom.getFirstMonthOfTheYear(year),
				DateUtilsCustom.getLastMonthOfTheYear(year), config.getCurrentLocale());
		DomainItem<Date> month = new DomainItem<Date>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		month.setDisplayName(new SimpleDateFormat(yearFormat).format(cal.getTime()));
		months.add(0, month);
		return months;
	}

	public DomainItem<Date> getMonth() {
		return month;
	}

	/**
	 * Only refreshMonth runs, because the grids already hold all twelve months. Change is detected
	 * through DomainItem.equals, so setting the same item, or replacing a null old value, rebuilds
	 * nothing.
	 */
	public void setMonth(DomainItem<Date> month) {
		DomainItem<Date> oldMonthFilter = this.month;
		this.month = month;
		if (oldMonthFilter != null && !oldMonthFilter.equals(this.month)) {
			try {
				refreshMonth();
			} catch (DataSourceException e) {
				e.printStackTrace();
			}
		}
	}

	public Filter getFilter() {
		return filter;
	}

	/**
	 * The filter changes which transactions are loaded, so a change rebuilds the grids as well as
	 * the charts.
	 */
	public void setFilter(Filter filter) {
		Filter oldFilter = this.filter;
		this.filter = filter;
		if (oldFilter != null && !oldFilter.equals(this.filter)) {
			refresh();
		}
	}

	public boolean isDisplayWholeSummaryTable() {
		return displayWholeSummaryTable;
	}

	/**
	 * The summary grid is built in refreshYear, so switching its display calls for a full refresh.
	 */
	public void switchSummaryTableDisplay() {
		displayWholeSummaryTable = !displayWholeSummaryTable;
		refresh();
	}

	public String getBaseCurrencySymbol() {
		return config.getBaseCurrencySymbol();
	}

	// Charts
	public List<CategoryChartLabel> getIncomeCategoryChartLabels() {
		return incomeCategoryChartLabels;
	}

	public List<CategoryChartLabel> getExpensesCategoryChartLabels() {
		return expensesCategoryChartLabels;
	}

	/**
	 * Returns the live children list of the income category label with the same id, or a new empty
	 * list when the argument is null or no id matches.
	 */
	public List<SubcategoryChartLabel> getIncomeSubcategoryChartLabels(ChartLabel categoryChartLabel) {
		if (categoryChartLabel != null) {
			for (CategoryChartLabel label : incomeCategoryChartLabels) {
				if (categoryChartLabel.id == label.id) {
					return label.children;
				}
			}
		}
		return new ArrayList<SubcategoryChartLabel>();
	}

	/**
	 * Same lookup as getIncomeSubcategoryChartLabels, over the expense labels.
	 */
	public List<SubcategoryChartLabel> getExpensesSubcategoryChartLabels(ChartLabel categoryChartLabel) {
		if (categoryChartLabel != null) {
			for (CategoryChartLabel label : expensesCategoryChartLabels) {
				if (categoryChartLabel.id == label.id) {
					return label.children;
				}
			}
		}
		return new ArrayList<SubcategoryChartLabel>();
	}

	public ChartLabel getTotalIncomeChartLabel() {
		return incomeTotalChartLabel;
	}

	public ChartLabel getTotalExpensesChartLabel() {
		return expensesTotalChartLabel;
	}

	public ChartLabel getSummaryChartLabel() {
		return summaryChartLabel;
	}

	/**
	 * Keys run from 1 to daysCountPerYear, and each value is the cumulative balance at the end of
	 * that day.
	 */
	public SortedMap<Integer, BigDecimal> getBalancesOnDay() {
		return balancesOnDay;
	}

	/**
	 * Both extremes include the zero start value set in refreshYear.
	 */
	public BigDecimal getHighestBalancePerDay() {
		return highestBalancePerDay;
	}

	public BigDecimal getLowestBalancePerDay() {
		return lowestBalancePerDay;
	}

	public int getDaysCountPerYear() {
		return daysCountPerYear;
	}

	/**
	 * This handler and every one after it rebuild both the year and the month data, whatever
	 * changed.
	 */
	@Override
	public void accountCreated(Account account) {
		refresh();
	}

	@Override
	public void accountUpdated(Account account) {
		refresh();
	}

	@Override
	public void accountDeleted(Account account) {
		refresh();
	}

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

	@Override
	public void categoryCreated(Category category) {
		refresh();
	}

	@Override
	public void subcategoryCreated(Subcategory subcategory) {
		refresh();
	}

	@Override
	public void categoryUpdated(Category category) {
		refresh();
	}

	@Override
	public void subcategoryUpdated(Subcategory subcategory) {
		refresh();
	}

	@Override
	public void categoryDeleted(Category category) {
		refresh();
	}

	@Override
	public void subcategoryDeleted(Subcategory subcategory) {
		refresh();
	}

	@Override
	public void exchangeRateCreated(ExchangeRate exchangeRate) {
		refresh();
	}

	@Override
	public void exchangeRateUpdated(ExchangeRate exchangeRate) {
		refresh();
	}

	@Override
	public void exchangeRateDeleted(ExchangeRate exchangeRate) {
		refresh();
	}

	@Override
	public void baseCurrencyChanged(Currency currency) {
		refresh();
	}

	@Override
	public void budgetCreated(Budget budget) {
		refresh();
	}

	@Override
	public void budgetUpdated(Budget budget) {
		refresh();
	}

	@Override
	public void budgetDeleted(Budget budget) {
		refresh();
	}

}
