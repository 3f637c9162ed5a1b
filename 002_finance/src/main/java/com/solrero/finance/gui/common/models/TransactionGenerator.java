package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.PersistenceFactory;
import com.solrero.finance.core.budget.Budget;
import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.budget.CategoryBudget;
import com.solrero.finance.core.budget.SubcategoryBudget;
import com.solrero.finance.core.period.MonthOption;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.persistence.PersistenceHandler;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listener.ListenerHub;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Creates one budget per month from fromDate to toDate inclusive, all with the amount parsed from
 * amountText.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public final class TransactionGenerator extends BasePanel {

	private Integer accountId = null;
	// Despite the name, this holds the BudgetType set on every generated budget.
	private BudgetType account = null;
	// Must be CategoryBudget, SubcategoryBudget or Budget. For any other class, generate has no
	// budget to fill.
	private Class transactionClass = null;
	private Ledger context = null;
	private DecimalFormat format = null;
	private String amountText = null;
	private MonthOption fromDate = null;
	private MonthOption toDate = null;
	private Date rangeStart = null;
	private Date rangeEnd = null;
	
	public TransactionGenerator(final Integer id, final BudgetType budgetType, 
			final Class transactionType, final Date startDate, 
			final Ledger context, final ListenerHub listenerHub)
	{
		super(listenerHub);
		this.accountId = id;
		account = budgetType;
		transactionClass = transactionType;
		this.context = context;
		format = context.getDecimalFormat();
		
		// Pre-fills the amount from an existing budget for the start month. When several match,
		// the first one is used.
		Budget budget = null;
		try {
			final List budgets = new ArrayList();
			if (transactionType.equals(CategoryBudget.class)) {
				budgets.addAll(DataAccess.getCategoryBudgets(context)
						.find(id, budgetType, startDate, startDate));
			} 
			else if (transactionType.equals(SubcategoryBudget.class)) {
				budgets.addAll(DataAccess.getSubcategoryBudgets(context)
						.find(id, budgetType, startDate, startDate));
			} 
			else if (transactionType.equals(Budget.class)) {
				// A plain Budget lookup ignores the id.
				budgets.addAll(DataAccess.getBudgets(context)
						.find(budgetType, startDate, startDate));
			}

			budget = (!budgets.isEmpty()) ? (Budget) budgets.get(0) : null;
		} catch (DataAccessException e) {
			// A failed lookup only leaves the amount text blank.
			e.printStackTrace();
		}

		amountText = (budget != null) ? format.format(budget.getAmount()) : "";
		// From and to both start at the start month, so generating with the defaults creates a
		// single budget.
		fromDate = AccountRegistry.
				createMonthOption(startDate, context.getLocale());
		toDate = AccountRegistry.
				createMonthOption(startDate, context.getLocale());
		
		final Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		final int year = cal.get(Calendar.YEAR);

		// The selectable months run from year - 1 to year + 1 around the start date's year.
		rangeStart = AccountRegistry.firstMonthOfYear(year - 1);
		rangeEnd = AccountRegistry.lastMonthOfYear(year + 1);
	}
	
	/**
	 * <pre>
	 * void generate()
	 * 
	 * Creates a series of budgets of the appropriate type for each month 
	 * in the specified time period.
	 * </pre>
	 * 
	 * @throws DataAccessException
	 * @throws ValidationException
	 */
	public final void generate()
	{
		try {
			// Errors are collected so a bad amount and inconsistent dates are reported together in
			// one exception.
			final ValidationException ve = new ValidationException();
			final BigDecimal amount = AccountRegistry.parseDecimal(amountText, 
					format);

			if (amount == null) {
				ve.addError(ValidationError.WRONG_NUMBER_FORMAT);
			}
			// Only from after to is rejected; equal days pass.
			if (AccountRegistry.isAfterDay((Date) fromDate.getDate(), (Date) toDate.getDate())) {
				ve.addError(ValidationError.DATES_NOT_CONSISTENT);
			}
			if (ve.hasErrors()) {
				throw ve;
			}
			
			// All saves share one handler and are committed once after the loop, so an exception
			// inside the loop skips the commit.
			final PersistenceHandler handler = PersistenceFactory.create(context);
			// Copied so the loop never holds the option's own Date instance.
			Date date = new Date(((Date) fromDate.getDate()).getTime());
			// The end month is inclusive: March through May gives three budgets.
			while (AccountRegistry.isBeforeDay(date, (Date) toDate.getDate()) || 
					AccountRegistry.isSameDay(date, (Date) toDate.getDate())) 
			{
				Budget budget = null;
				if (transactionClass.equals(CategoryBudget.class)) {
					budget = new CategoryBudget(context);
					((CategoryBudget) budget).setCategory(accountId);
				} 
				else if (transactionClass.equals(SubcategoryBudget.class)) {
					budget = new SubcategoryBudget(context);
					((SubcategoryBudget) budget).setSubcategory(accountId);
				} 
				else if (transactionClass.equals(Budget.class)) {
					budget = new Budget(context);
				}

				budget.setMonth(date);
				budget.setType(account);
				budget.setAmount(amount);
				budget.save(handler);

				// addMonths clamps the day, so the 31st becomes the 28th or 29th in February, and
				// later months keep that day.
				date = DateUtils.addMonths(date, 1);
			}
			handler.commit();
			// One event for the whole batch, with no single budget attached.
			listenerHub.fireBudgetAdded((Budget) null);
		} catch (Throwable t) {
			// Rethrows checked exceptions such as ValidationException unchanged, even though
			// generate declares none.
			throw sneakyThrow(t);
		}
	}

	/**
	 * <pre>
	 * BudgetType getAccount()
	 * 
	 * Returns the budget type used for the generated budgets.
	 * </pre>
	 * 
	 * @return
	 */
	public final BudgetType getAccount()
	{
		return account;
	}

	/**
	 * <pre>
	 * String getAmountText()
	 * 
	 * Returns the budget amount as text.
	 * </pre>
	 * 
	 * @return
	 */
	public final String getAmountText()
	{
		return amountText;
	}

	/**
	 * <pre>
	 * Sets 'amountText' to the value specified.
	 * </pre>
	 * 
	 * @param amountText
	 */
	public final void setAmountText(final String amountText)
	{
		this.amountText = amountText;
	}

	/**
	 * <pre>
	 * List getPeriods()
	 * 
	 * Returns a list of time periods.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getPeriods()
	{
		// Built anew on each call; getRecords returns the same range.
		return AccountRegistry.getMonthsBetween(rangeStart, rangeEnd, 
				context.getLocale());
	}
	
	/**
	 * <pre>
	 * List getRecords()
	 * 
	 * Returns a list of time periods for this panel. 
	 * </pre>
	 * 
	 * @return
	 */
	public final List getRecords()
	{
		return AccountRegistry.getMonthsBetween(rangeStart, rangeEnd, 
				context.getLocale());
	}

	/**
	 * <pre>
	 * MonthOption getFromDate()
	 * 
	 * Returns the date of the earliest budget record to generate.
	 * </pre>
	 * 
	 * @return
	 */
	public final MonthOption getFromDate()
	{
		return fromDate;
	}

	/**
	 * <pre>
	 * void setFromDate(MonthOption month)
	 * 
	 * Sets 'fromDate' to the month specified.
	 * </pre>
	 * 
	 * @param month
	 */
	public final void setFromDate(final MonthOption month)
	{
		fromDate = month;
	}

	/**
	 * <pre>
	 * MonthOption getToDate()
	 * 
	 * Returns the date of the latest record to generate.
	 * </pre>
	 * 
	 * @return
	 */
	public final MonthOption getToDate()
	{
		return toDate;
	}

	/**
	 * <pre>
	 * void setToDate(MonthOption month)
	 * 
	 * Sets 'toDate' to the month specified.
	 * </pre>
	 * 
	 * @param month
	 */
	public final void setToDate(final MonthOption month)
	{
		toDate = month;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The cast is erased, so the original throwable propagates unwrapped. The return type lets
		// callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

}
