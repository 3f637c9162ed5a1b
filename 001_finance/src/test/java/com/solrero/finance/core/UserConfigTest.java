/*
 * Runs the program's core jobs against one real encrypted H2 database in a temporary folder.
 * openDatabase builds an H2DesktopDatabase with desktop settings, expects the first load to fail
 * because no file exists, creates the file and loads again. Each test then creates a user through
 * newUser under an id no other test uses, so tests share the database but not their data, whatever
 * the run order. Helpers save accounts, transactions, payees, budgets and rates through the same
 * business objects and form models the interface uses. The tests assert the resulting balances,
 * grids, charts and validation failures.
 */
package com.solrero.finance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.UserProfileNotFoundException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.persistence.database.h2.H2Backup;
import com.solrero.finance.core.persistence.database.h2.H2DesktopDatabase;
import com.solrero.finance.core.persistence.database.h2.H2Restore;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.models.AccountViewModel;
import com.solrero.finance.gui.common.models.BudgetFormModel;
import com.solrero.finance.gui.common.models.CategoryViewModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.PayeeViewModel;
import com.solrero.finance.gui.common.models.SetupViewModel;
import com.solrero.finance.gui.common.models.TransactionFormModel;
import com.solrero.util.time.DateUtilsCustom;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.time.DateUtils;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Core jobs on a real encrypted H2 database in a temporary folder, opened as the desktop program opens it.
 */
public class UserConfigTest {

	/**
	 * One folder for the whole class, created before openDatabase and removed after the last test.
	 * The data and backup folders and the zip files of the restore test all live under it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * File password and user password separated by a space, the form setPassword expects. The same
	 * string opens the file directly in newUserGetsSchemaAndDefaultCategoriesOnce.
	 */
	private static final String PASSWORD = "test-file test-user";

	/**
	 * Runs once before every test, so all tests work on the database opened here.
	 */
	@BeforeClass
	public static void openDatabase() throws Exception {
		H2DesktopDatabase database = new H2DesktopDatabase();
		database.setDatabaseDir(folder.newFolder("data").getAbsolutePath());
		database.setDatabaseName("finance");
		database.setPassword(PASSWORD);
		database.setAppBackupDir(folder.newFolder("backup").getAbsolutePath());
		database.setBackupFileName("backup.zip");
		// Cache size goes into the pool URL's CACHE_SIZE. The pool starts with one connection,
		// grows one at a time up to five, and retries a failed acquire once after 100 ms.
		// Statement caching and file tracing are both off.
		database.setCacheSize(1024);
		database.setInitialPoolSize(1);
		database.setMaxPoolSize(5);
		database.setAcquireIncrement(1);
		database.setAcquireRetryAttempts(1);
		database.setAcquireRetryDelay(100);
		database.setMaxStatements(0);
		database.setMaxStatementPerConnection(0);
		database.setTraceLevelFile(0);
		database.setTraceLevelMaxFileSize(1);

		Application application = new Application(database);
		try {
			// The first load must fail because openDatabase probes with IFEXISTS=TRUE and no file
			// exists yet; 2 is the code it raises in that case.
			application.loadApplication();
			fail("no database file exists yet");
		} catch (DataSourceConnectionException exception) {
			assertEquals(2, exception.getErrorCode());
		}
		// recreateDatabase closes the pool and deletes any files, then connects without IFEXISTS,
		// so H2 creates an empty encrypted file; the second load then finds it.
		database.recreateDatabase();
		application.loadApplication();
	}

	/** Creates the user's schema and profile as the first start does, through the settings form's model. */
	private static UserConfig newUser(String userId) throws Exception {
		UserConfig userConfig = new UserConfig(userId);
		try {
			// A new id has no stored profile, so loading without creation must fail; this proves
			// the id is unused before anything is written.
			userConfig.loadUser(false);
			fail("a new user has no profile");
		} catch (UserProfileNotFoundException expected) {
		}
		// The profile must be saved before loadUser(true) is called. The US locale is the one
		// whose ',' grouping separator the separators test expects.
		Config config = new Config(userConfig);
		config.setLocale(Locale.US);
		config.setBaseCurrency(Currency.getInstance("EUR"));
		config.save(null);
		userConfig.loadUser(true);
		return userConfig;
	}

	@Test
	public void newUserGetsSchemaAndDefaultCategoriesOnce() throws Exception {
		UserConfig userConfig = newUser("FIRST");
		List<Category> categories = DaoFactory.getCategoryDao(userConfig).getCategories();
		assertFalse(categories.isEmpty());
		assertFalse(DaoFactory.getSubcategoryDao(userConfig).getSubCategories(categories.get(0)).isEmpty());

		// A second UserConfig for the same id reads the stored profile and finds the same number
		// of categories, so loading an existing user does not insert the default categories again.
		UserConfig again = new UserConfig("FIRST");
		again.loadUser(false);
		assertEquals(Currency.getInstance("EUR"), again.getBaseCurrency());
		assertEquals(categories.size(), DaoFactory.getCategoryDao(again).getCategories().size());
		// the database file is encrypted with the password that the program is given
		DriverManager.getConnection("jdbc:h2:file:" + new File(folder.getRoot(), "data/finance").getAbsolutePath() + ";CIPHER=AES;PASSWORD=" + PASSWORD).close();
	}

	/**
	 * Default account: cash, in EUR, with an opening balance of 100 and yesterday as its origin
	 * date.
	 */
	private static Account saveAccount(UserConfig userConfig) throws Exception {
		return saveAccount(userConfig, "Wallet", AccountTypes.CASH_ACCOUNT, "EUR", 100);
	}

	private static Account saveAccount(UserConfig userConfig, String name, AccountTypes type, String currency, int openingBalance) throws Exception {
		Account account = new Account(userConfig);
		account.setName(name);
		account.setType(type);
		account.setCurrency(Currency.getInstance(currency));
		account.setOpeningBalance(BigDecimalFactory.getTransactionBigDecimal(openingBalance));
		account.setOriginDate(DateUtilsCustom.getYesterday());
		account.setActive(true);
		account.save(null);
		return account;
	}

	@Test
	public void accountBalanceFollowsExecutedTransactions() throws Exception {
		UserConfig userConfig = newUser("BALANCE");
		Account account = saveAccount(userConfig);

		saveTransaction(userConfig, account, TransactionTypes.DEPOSIT, "50.25", null, null, DateUtilsCustom.getToday());
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "20.00", DaoFactory.getCategoryDao(userConfig).getCategory("Food"), null,
				DateUtilsCustom.getToday());
		// Editing the executed withdrawal through the form must change the stored transaction
		// rather than add another.
		TransactionFormModel edit = new TransactionFormModel(withdrawal(userConfig, account), account, FormMode.UPDATE_EXECUTED_TRANSACTION, null,
				userConfig, new ModelEventAggregator());
		edit.setSubcategory("Groceries");
		edit.setAmount("25.00");
		edit.save();

		// Two transactions remain, and 100 + 50.25 - 25.00 = 125.25 both in memory and after
		// reloading the user from the database.
		assertEquals(2, DaoFactory.getSimpleTransactionDao(userConfig).getTransactions(account, true, null, null, null, null, null).size());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal("125.25"), userConfig.getAccount(account.getId()).getCurrentBalance());
		UserConfig reloaded = new UserConfig("BALANCE");
		reloaded.loadUser(false);
		assertEquals(BigDecimalFactory.getTransactionBigDecimal("125.25"), reloaded.getAccount("Wallet").getCurrentBalance());

		edit = new TransactionFormModel(withdrawal(userConfig, account), account, FormMode.UPDATE_EXECUTED_TRANSACTION, null, userConfig,
				new ModelEventAggregator());
		assertEquals("Groceries", edit.getSubcategory());
		// Switching the category to Health clears the subcategory, because Groceries belongs to
		// Food.
		edit.setCategory("Health");
		assertEquals("the subcategory of Food stays behind", "", edit.getSubcategory());

		// A planned withdrawal of 30 dated today makes the balance computed for today 125.25 - 30
		// = 95.25.
		SimpleTransaction planned = new SimpleTransaction(userConfig);
		planned.setAccount(userConfig.getAccount(account.getId()));
		planned.setType(TransactionTypes.WITHDRAWAL);
		planned.setAmount(BigDecimalFactory.getTransactionBigDecimal("30"));
		planned.setPlannedDate(DateUtilsCustom.getToday());
		planned.setPlanned(true);
		planned.save(null);
		assertEquals("a planned transaction counts on its planned date", BigDecimalFactory.getTransactionBigDecimal("95.25"),
				DaoFactory.getSimpleTransactionDao(userConfig).getAccountBalance(account, DateUtilsCustom.getToday(), null));
	}

	/**
	 * Scans the account's transactions as the DAO returns them and takes the first withdrawal, or
	 * null when there is none.
	 */
	private static SimpleTransaction withdrawal(UserConfig userConfig, Account account) throws Exception {
		for (SimpleTransaction transaction : DaoFactory.getSimpleTransactionDao(userConfig).getTransactions(account, true, null, null, null, null, null)) {
			if (transaction.getType().equals(TransactionTypes.WITHDRAWAL))
				return transaction;
		}
		return null;
	}

	@Test
	public void executingOneOccurrenceBooksItAndMovesTheSeriesOn() throws Exception {
		UserConfig userConfig = newUser("SERIES");
		Account account = saveAccount(userConfig);
		RecurrentTransaction series = new RecurrentTransaction(userConfig);
		series.setAccount(userConfig.getAccount(account.getId()));
		series.setType(TransactionTypes.WITHDRAWAL);
		series.setAmount(BigDecimalFactory.getTransactionBigDecimal(10));
		series.setFrequency(RecurrentTransaction.Frequency.DAILY);
		series.setInterval(1);
		series.setBeginDate(DateUtilsCustom.getToday());
		series.setEndDate(DateUtils.addDays(DateUtilsCustom.getToday(), 2));
		series.save(null);

		// Executes today's occurrence with 12 instead of the series' 10. The balance becomes 100 -
		// 12 = 88, one simple transaction is booked, the series starts tomorrow, and its stored
		// amount stays 10.
		series.setPlannedDate(DateUtilsCustom.getToday());
		series.setExecutionDate(DateUtilsCustom.getToday());
		series.setAmount(BigDecimalFactory.getTransactionBigDecimal(12));
		series.execute(null);

		assertEquals(BigDecimalFactory.getTransactionBigDecimal(88), userConfig.getAccount(account.getId()).getCurrentBalance());
		assertEquals(1, DaoFactory.getSimpleTransactionDao(userConfig).getTransactions(account, true, null, null, null, null, null).size());
		// Read back from the DAO, so the asserts see the stored series and not the object changed
		// above.
		RecurrentTransaction rest = DaoFactory.getRecurrentTransactionDao(userConfig).getRecurrentTransaction(series.getId());
		assertTrue(DateUtilsCustom.isSameDay(DateUtilsCustom.getTomorrow(), rest.getBeginDate()));
		assertEquals("the occurrence's amount stays out of the series", BigDecimalFactory.getTransactionBigDecimal(10), rest.getAmount());
	}

	@Test
	public void copyOfAnExecutedTransactionIsBookedOnTheDateOfTheForm() throws Exception {
		UserConfig userConfig = newUser("COPY");
		Account account = saveAccount(userConfig);
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "45.50", null, null, DateUtilsCustom.getYesterday());
		SimpleTransaction executed = DaoFactory.getSimpleTransactionDao(userConfig).getTransactions(account, true, null, null, null, null, null).get(0);

		// The clone starts from yesterday's executed withdrawal of 45.50. Redated to today with
		// 52.25, it must be booked today, so a query limited to today finds exactly that copy.
		TransactionFormModel form = new TransactionFormModel(executed.clone(), executed.getAccount(), FormMode.CLONE_SIMPLE_TRANSACTION, null,
				userConfig, new ModelEventAggregator());
		form.setDate(DateUtilsCustom.getToday());
		form.setAmount("52.25");
		form.save();

		List<SimpleTransaction> today = DaoFactory.getSimpleTransactionDao(userConfig).getTransactions(account, true, null, null, null,
				DateUtilsCustom.getToday(), DateUtilsCustom.getToday());
		assertEquals(1, today.size());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal("52.25"), today.get(0).getAmount());
	}

	/**
	 * Category and payee may be null, as several tests pass them; the date goes in as the planned
	 * date.
	 */
	private static void saveTransaction(UserConfig userConfig, Account account, TransactionTypes type, String amount, Category category,
			Payee payee, Date date) throws Exception {
		SimpleTransaction transaction = new SimpleTransaction(userConfig);
		transaction.setCategory(category);
		transaction.setPayee(payee);
		transaction.setAccount(userConfig.getAccount(account.getId()));
		transaction.setType(type);
		transaction.setAmount(BigDecimalFactory.getTransactionBigDecimal(amount));
		transaction.setPlannedDate(date);
		transaction.save(null);
	}

	@Test
	public void deletingACategoryInUseWarnsFirst() throws Exception {
		UserConfig userConfig = newUser("INUSE");
		Category category = DaoFactory.getCategoryDao(userConfig).getCategories().get(0);
		saveTransaction(userConfig, saveAccount(userConfig), TransactionTypes.WITHDRAWAL, "5.00", category, null, DateUtilsCustom.getToday());
		int categories = DaoFactory.getCategoryDao(userConfig).getCategories().size();
		try {
			// With confirmation false, the delete raises both warnings: the category is used by
			// the transaction and it holds subcategories. With true it goes through, leaving one
			// category fewer.
			category.delete(null, false);
			fail("the category is in use and has subcategories");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(Category.CategoryValidationFail.CATEGORY_IN_USE_WARN));
			assertTrue(expected.containsValidationFail(Category.CategoryValidationFail.CATEGORY_CONTAINS_SUBCATEGORIES_WARN));
		}
		category.delete(null, true);
		assertEquals(categories - 1, DaoFactory.getCategoryDao(userConfig).getCategories().size());
	}

	@Test
	public void editingWithTheOwnNameIsAcceptedAndAnotherEntrysNameRefused() throws Exception {
		UserConfig userConfig = newUser("RENAME");
		List<Category> categories = DaoFactory.getCategoryDao(userConfig).getCategories();
		// Updating an entry that keeps its own name must pass the duplicate-name check, for a
		// category and for a payee.
		categories.get(0).update(null);
		savePayee(userConfig, "Baker");
		DaoFactory.getPayeeDao(userConfig).getPayee("Baker").update(null);

		Category other = categories.get(1);
		// Giving the second category the first one's name is refused; the same is then checked for
		// two accounts.
		other.setName(categories.get(0).getName());
		try {
			other.update(null);
			fail("another category has this name");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(Category.CategoryValidationFail.DUPLICATE_CATEGORY_NAME));
		}
		saveAccount(userConfig);
		Account savings = saveAccount(userConfig, "Savings", AccountTypes.BANK_ACCOUNT, "EUR", 0);
		savings.setName("Wallet");
		try {
			savings.update(null);
			fail("another account has this name");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(Account.AccountValidationFail.DUPLICATE_ACCOUNT_NAME));
		}
	}

	@Test
	public void editingASubcategoryBudgetReplacesTheBudgetOfEachMonth() throws Exception {
		UserConfig userConfig = newUser("BUDGET");
		Category category = DaoFactory.getCategoryDao(userConfig).getCategories().get(0);
		Subcategory subcategory = DaoFactory.getSubcategoryDao(userConfig).getSubCategories(category).get(0);
		Date month = DateUtilsCustom.getFirstDayOfTheMonth(DateUtilsCustom.getToday());
		// First a budget of 100 for this month only, then 150 from this month to next. The second
		// save must replace this month's 100, leaving two budgets of 150, not three.
		saveBudget(userConfig, subcategory.getId(), SubcategoryBudget.class, month, month, "100");
		saveBudget(userConfig, subcategory.getId(), SubcategoryBudget.class, month, DateUtils.addMonths(month, 1), "150");

		List<SubcategoryBudget> budgets = DaoFactory.getSubcategoryBudgetDao(userConfig).getSubcategoryBudgets(subcategory.getId(),
				BudgetTypes.EXPENSE, month, DateUtils.addMonths(month, 1));
		assertEquals(2, budgets.size());
		for (SubcategoryBudget budget : budgets) {
			assertEquals(BigDecimalFactory.getTransactionBigDecimal(150), budget.getBudget());
		}
	}

	/** Sets an expense budget from one month to another as the budget form does. */
	private static void saveBudget(UserConfig userConfig, Integer id, Class<?> budgetClass, Date from, Date to, String amount) throws Exception {
		// The form takes its start month from the constructor; the end month is picked from the
		// month domain in the user's locale.
		BudgetFormModel form = new BudgetFormModel(id, BudgetTypes.EXPENSE, budgetClass, from, userConfig, new ModelEventAggregator());
		form.setAmount(amount);
		form.setEndDateMonth(MonthDomain.getDomainItem(to, userConfig.getCurrentLocale()));
		form.save();
	}

	@Test
	public void categoryGridShowsTheMonthsAmountBesideItsBudget() throws Exception {
		UserConfig userConfig = newUser("GRID");
		Category category = DaoFactory.getCategoryDao(userConfig).getCategories().get(0);
		Date january = january();
		// A January budget of 50 and a January withdrawal of 60 on the first category. The grid's
		// first row and first month cell must show 60 against 50 and flag it as over budget.
		saveBudget(userConfig, category.getId(), CategoryBudget.class, january, january, "50");
		saveTransaction(userConfig, saveAccount(userConfig), TransactionTypes.WITHDRAWAL, "60", category, null, january);

		CategoryViewModel.CategoryRow row = (CategoryViewModel.CategoryRow) new CategoryViewModel(userConfig, new ModelEventAggregator(), false)
				.getExpensesGrid().get(0);
		CategoryViewModel.CategorySubcategoryCell cell = row.getMonthCells().get(0);
		assertEquals(category.getId(), row.getCategoryId());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(60), cell.getAmount());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(50), cell.getBudget().getBudget());
		assertTrue(cell.isOverExpenseBudget());
	}

	@Test
	public void categoryChartSharesCountTheChosenMonthOnly() throws Exception {
		UserConfig userConfig = newUser("CHART");
		List<Category> categories = DaoFactory.getCategoryDao(userConfig).getCategories();
		Account account = saveAccount(userConfig);
		Date january = january();
		// January holds 40 and 10 spent in two categories and 30 deposited in a third; the 90
		// spent in February must not count.
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "40", categories.get(0), null, january);
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "10", categories.get(1), null, january);
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "90", categories.get(1), null, DateUtils.addMonths(january, 1));
		saveTransaction(userConfig, account, TransactionTypes.DEPOSIT, "30", categories.get(2), null, january);

		CategoryViewModel model = new CategoryViewModel(userConfig, new ModelEventAggregator(), false);
		model.setMonth(MonthDomain.getDomainItem(january, userConfig.getCurrentLocale()));
		// Shares are relative to the largest expense, so 40 is 100 and 10 is 25. The summary is 30
		// income minus 50 spent = -20.
		List<CategoryViewModel.CategoryChartLabel> expenses = model.getExpensesCategoryChartLabels();
		assertEquals(categories.get(0).getName(), expenses.get(0).getName());
		assertEquals(100, expenses.get(0).getPercentage(), 0.001);
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(10), expenses.get(1).getAmount());
		assertEquals(25, expenses.get(1).getPercentage(), 0.001);
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(30), model.getIncomeCategoryChartLabels().get(0).getAmount());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(-20), model.getSummaryChartLabel().getAmount());
	}

	@Test
	public void payeeTableSumsEachPayeeByMonthAndShowsThemWhenAllAreChosen() throws Exception {
		UserConfig userConfig = newUser("PAYEES");
		Account account = saveAccount(userConfig);
		savePayee(userConfig, "Baker");
		savePayee(userConfig, "Butcher");
		Payee baker = DaoFactory.getPayeeDao(userConfig).getPayee("Baker");
		Date january = january();
		// Baker gets 10 in January and 5 in February; Butcher gets 7 in January.
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "10", null, baker, january);
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "5", null, baker, DateUtils.addMonths(january, 1));
		saveTransaction(userConfig, account, TransactionTypes.WITHDRAWAL, "7", null, DaoFactory.getPayeeDao(userConfig).getPayee("Butcher"), january);

		PayeeViewModel model = new PayeeViewModel(userConfig, new ModelEventAggregator());
		List<PayeeViewModel.Row<?>> expenses = model.getExpensesGrid();
		// Two payee rows are followed by two untitled rows. Baker's year total is 10 + 5 = 15, and
		// the fourth row's January cell holds 10 + 7 = 17.
		assertEquals("[Baker, Butcher, null, null]", titles(expenses));
		PayeeViewModel.PayeeRow bakerRow = (PayeeViewModel.PayeeRow) expenses.get(0);
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(10), bakerRow.getMonthCells().get(0).getAmount());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(5), bakerRow.getMonthCells().get(1).getAmount());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(15), bakerRow.getTotalPerYear());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(17), expenses.get(3).getMonthCells().get(0));

		// The summary grid has a single row until the whole table is chosen; after that it lists
		// the same four rows as the expenses grid.
		assertEquals(1, model.getSummaryGrid().size());
		model.setDisplayWholeSummaryTable(true);
		assertEquals("[Baker, Butcher, null, null]", titles(model.getSummaryGrid()));
	}

	/**
	 * January of the current year, built from the year Calendar reports now.
	 */
	private static Date january() {
		return DateUtilsCustom.getFirstMonthOfTheYear(Calendar.getInstance().get(Calendar.YEAR));
	}

	/**
	 * Collects each row's title in order; an untitled row appears as null in the list's string
	 * form.
	 */
	private static String titles(List<PayeeViewModel.Row<?>> rows) {
		List<String> titles = new java.util.ArrayList<String>();
		for (PayeeViewModel.Row<?> row : rows) {
			titles.add(row.getTitle());
		}
		return titles.toString();
	}

	@Test
	public void decimalAndGroupingSeparatorsMustDiffer() throws Exception {
		UserConfig userConfig = newUser("SEPARATORS");
		SetupViewModel setup = new SetupViewModel(userConfig, new ModelEventAggregator());
		// With ',' as grouping separator, choosing ',' as decimal separator is refused. Moving
		// grouping to a space first lets it through, and the reloaded profile formats 1234.5 as "1
		// 234,50".
		try {
			setup.changeDecimalSeparator(',');
			fail("',' is the grouping separator");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(UserConfig.UserConfigValidationFail.SEPARATORS_MUST_BE_DIFFERENT));
		}
		setup.changeGroupingSeparator(' ');
		setup.changeDecimalSeparator(',');

		UserConfig reloaded = new UserConfig("SEPARATORS");
		reloaded.loadUser(false);
		assertEquals(Character.valueOf(','), reloaded.getDecimalSeparator());
		assertEquals("1 234,50", reloaded.getTransactionDecimalFormat().format(BigDecimalFactory.getTransactionBigDecimal("1234.5")));
	}

	@Test
	public void secondExchangeRateOfTheDayIsRefused() throws Exception {
		UserConfig userConfig = newUser("RATES");
		// A second EUR/USD rate for the same day is refused, and 1.25 remains the stored rate.
		saveRate(userConfig, "1.25");
		try {
			saveRate(userConfig, "1.30");
			fail("a rate of these currencies is already defined for the day");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(ExchangeRate.ExchangeRateValidationFail.EXCHANGE_RATE_ALREADY_CREATED));
		}
		assertEquals(BigDecimalFactory.getExchangeRateBigDecimal("1.25"), DaoFactory.getExchangeRateDao(userConfig)
				.getExchangeRates(Currency.getInstance("EUR"), Currency.getInstance("USD"), null, true).get(0).getExchangeRate());
	}

	@Test
	public void accountsTotalConvertsOtherCurrenciesAtTheLastRate() throws Exception {
		UserConfig userConfig = newUser("TOTAL");
		// Wallet holds 100 EUR; Dollars holds 125 USD, which is 100 EUR at the 1.25 rate.
		saveAccount(userConfig);
		saveRate(userConfig, "1.25");
		saveAccount(userConfig, "Dollars", AccountTypes.BANK_ACCOUNT, "USD", 125);
		// an older rate of the pair, saved later from the other side, stays behind the newer one
		saveRate(userConfig, "USD", "EUR", "0.4", DateUtilsCustom.getYesterday());

		// The total is 100 + 100 = 200 and the bank total only the converted dollars, 100. Had
		// yesterday's 0.4 been used, the dollars would count as 50 and the total as 150.
		AccountViewModel accounts = new AccountViewModel(userConfig, new ModelEventAggregator(), true);
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(200), accounts.getTotalBalance());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(100), accounts.getBankTotalBalance());
	}

	@Test
	public void transferToAnotherCurrencyNeedsARateAndCreditsTheConvertedAmount() throws Exception {
		UserConfig userConfig = newUser("TRANSFER");
		Account wallet = saveAccount(userConfig);
		saveRate(userConfig, "1.25");
		Account dollars = saveAccount(userConfig, "Dollars", AccountTypes.BANK_ACCOUNT, "USD", 0);
		SimpleTransaction transfer = new SimpleTransaction(userConfig);
		transfer.setAccount(userConfig.getAccount(wallet.getId()));
		transfer.setToAccount(userConfig.getAccount(dollars.getId()));
		transfer.setType(TransactionTypes.TRANSFER);
		transfer.setAmount(BigDecimalFactory.getTransactionBigDecimal(40));
		transfer.setPlannedDate(DateUtilsCustom.getToday());
		// The cross-currency transfer is refused without a rate. With 1.25 set, 100 - 40 = 60
		// stays in the wallet and 40 × 1.25 = 50 reaches the dollar account, which a reload
		// confirms.
		try {
			transfer.save(null);
			fail("a transfer between currencies needs an exchange rate");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(Transaction.TransactionValidationFail.EXCHANGE_RATE_NOT_DEFINED));
		}
		transfer.setExchangeRate(BigDecimalFactory.getExchangeRateBigDecimal("1.25"));
		transfer.save(null);

		assertEquals(BigDecimalFactory.getTransactionBigDecimal(60), userConfig.getAccount(wallet.getId()).getCurrentBalance());
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(50), userConfig.getAccount(dollars.getId()).getCurrentBalance());
		UserConfig reloaded = new UserConfig("TRANSFER");
		reloaded.loadUser(false);
		assertEquals(BigDecimalFactory.getTransactionBigDecimal(50), reloaded.getAccount("Dollars").getCurrentBalance());
	}

	private static void saveRate(UserConfig userConfig, String rate) throws Exception {
		saveRate(userConfig, "EUR", "USD", rate, DateUtilsCustom.getToday());
	}

	/**
	 * Saves a rate from the first currency to the second for the given date.
	 */
	private static void saveRate(UserConfig userConfig, String first, String second, String rate, Date date) throws Exception {
		ExchangeRate exchangeRate = new ExchangeRate(userConfig);
		exchangeRate.setFirstCurrency(Currency.getInstance(first));
		exchangeRate.setSecondCurrency(Currency.getInstance(second));
		exchangeRate.setExchangeRate(BigDecimalFactory.getExchangeRateBigDecimal(rate));
		exchangeRate.setDate(date);
		exchangeRate.save(null);
	}

	@Test
	public void restoreBringsBackTheDataOfTheBackup() throws Exception {
		UserConfig userConfig = newUser("SAVED");
		savePayee(userConfig, "Baker");
		H2Backup backup = new H2Backup(userConfig);
		// With no backup file name set, creating the backup fails validation.
		try {
			backup.createBackup();
			fail("a backup needs a file name");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(H2Backup.H2BackupValidationFail.BACKUP_FILE_NAME_NOT_DEFINED));
		}
		backup.setBackupDir(folder.getRoot().getAbsolutePath());
		backup.setBackupFileName("saved.zip");
		backup.createBackup();
		// Butcher is added after the backup, so it must be gone once that backup is restored.
		savePayee(userConfig, "Butcher");

		H2Restore restore = new H2Restore(userConfig);
		restore.setRestoreDir(folder.getRoot().getAbsolutePath());
		restore.setRestoreFileName("missing.zip");
		try {
			restore.restoreDatabase();
			fail("the backup file does not exist");
		} catch (ValidationException expected) {
			assertTrue(expected.containsValidationFail(H2Restore.H2RestoreValidationFail.RESTORE_FILE_NOT_EXISTS));
		}
		// This archive holds one entry and no database. H2EmbeddedDatabase.restoreDatabase tries
		// an archive in a temporary directory before deleting anything, so the restore fails and
		// the live data keeps both payees.
		ZipOutputStream notABackup = new ZipOutputStream(new FileOutputStream(folder.newFile("photos.zip")));
		notABackup.putNextEntry(new ZipEntry("photo.jpg"));
		notABackup.close();
		restore.setRestoreFileName("photos.zip");
		try {
			restore.restoreDatabase();
			fail("the archive holds no database");
		} catch (RestoreFailedException expected) {
		}
		assertEquals("the live data stays", 2, DaoFactory.getPayeeDao(userConfig).getPayees().size());
		restore.setRestoreFileName("saved.zip");
		// Restoring saved.zip replaces the database files. A fresh UserConfig then reads the
		// restored data, which holds only Baker.
		restore.restoreDatabase();

		UserConfig restored = new UserConfig("SAVED");
		restored.loadUser(false);
		assertEquals("[Baker]", DaoFactory.getPayeeDao(restored).getPayees().toString());
	}

	private static void savePayee(UserConfig userConfig, String name) throws Exception {
		Payee payee = new Payee(userConfig);
		payee.setName(name);
		payee.save(null);
	}
}
