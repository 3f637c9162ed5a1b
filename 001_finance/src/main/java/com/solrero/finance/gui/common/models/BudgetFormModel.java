/*
 * Backs a form that sets one budget amount for a category or subcategory over a range of months.
 * The constructor prefills the amount from any budget already stored for the given month and
 * limits month choices to a three-year window around it. save validates the amount text and month
 * order, then writes one budget per month in the range through a single unit of work, commits once
 * and notifies the aggregator.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.ValidationFail;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.util.NumberParser;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class BudgetFormModel extends Model
{
	/**
	 * Holds a category id or a subcategory id, depending on budgetClassType.
	 */
	private Integer				categorySubcategoryId	= null;
	private BudgetTypes			budgetType				= null;
	/**
	 * The constructor and save only handle CategoryBudget.class and SubcategoryBudget.class.
	 */
	private Class<?>			budgetClassType			= null;
	private UserConfig			config					= null;
	private DecimalFormat		decimalFormat			= null;

	// Budget
	private String				amount					= null;
	private DomainItem<Date>	beginDate				= null;
	private DomainItem<Date>	endDate					= null;
	/**
	 * Bounds of the month lists offered for both begin and end.
	 */
	private Date				minBeginDate			= null;
	private Date				maxBeginDate			= null;

	public static enum BudgetFormValidationFail implements ValidationFail
	{
		WRONG_NUMBER_FORMAT, DATES_NOT_CONSISTENT
	}

	public BudgetFormModel(Integer categorySubcategoryId, BudgetTypes budgetType, Class<?> budgetClassType, Date month, UserConfig config,
			ModelEventAggregator eventAggregator)
	{
		super(eventAggregator);
		this.categorySubcategoryId = categorySubcategoryId;
		this.budgetType = budgetType;
		this.budgetClassType = budgetClassType;
		this.config = config;
		this.decimalFormat = this.config.getTransactionDecimalFormat();

		Budget budget = null;
		try
		{
			if (budgetClassType.equals(CategoryBudget.class))
			{
				// Queries the single month by passing it as both range ends and keeps the first
				// match, if any.
				List<CategoryBudget> budgets = DaoFactory.getCategoryBudgetDao(config).getCategoryBudgets(categorySubcategoryId, budgetType, month,
						month);
				budget = !budgets.isEmpty() ? budgets.get(0) : null;
			}
			else if (budgetClassType.equals(SubcategoryBudget.class))
			{
				List<SubcategoryBudget> budgets = DaoFactory.getSubcategoryBudgetDao(config).getSubcategoryBudgets(categorySubcategoryId, budgetType,
						month, month);
				budget = !budgets.isEmpty() ? budgets.get(0) : null;
			}
		}
		catch (DataSourceException e1)
		{
			// A load failure is only printed, leaving the amount field empty.
			e1.printStackTrace();
		}

		this.amount = budget != null ? this.decimalFormat.format(budget.getBudget()) : "";
		// Begin and end both start at the given month, so saving without changing them writes one
		// budget.
		this.beginDate = MonthDomain.getDomainItem(month, config.getCurrentLocale());
		this.endDate = MonthDomain.getDomainItem(month, config.getCurrentLocale());

		Calendar cal = Calendar.getInstance();
		cal.setTime(month);
		int currentYear = cal.get(Calendar.YEAR);
		// For a month in year Y the choices run from the first month of Y-1 to the last month of
		// Y+1.
		this.minBeginDate = DateUtilsCustom.getFirstMonthOfTheYear(currentYear - 1);
		this.maxBeginDate = DateUtilsCustom.getLastMonthOfTheYear(currentYear + 1);
	}

	@Override
	public void refresh()
	{
	}

	public void save() throws ValidationException, DataSourceException
	{
		/**
		 * Validation ensures that:
		 * <p>
		 * 1. Amount field contains a parsable number<br>
		 * 2. Begin month is before end month or equal
		 * 
		 */
		ValidationException validationException = new ValidationException();

		// Both checks run before throwing, so one exception can report both failures.
		BigDecimal parsedAmount = NumberParser.validate(amount, decimalFormat);
		if (parsedAmount == null)
			validationException.addValidationFail(BudgetFormValidationFail.WRONG_NUMBER_FORMAT);

		if (DateUtilsCustom.isAfterDay(beginDate.getObject(), endDate.getObject()))
			validationException.addValidationFail(BudgetFormValidationFail.DATES_NOT_CONSISTENT);

		if (validationException.validationFailing())
			throw validationException;

		// Everything is OK: Insert a budget every month from begin month to end
		// month
		UnitOfWork uow = BoFactory.getUnitOfWork(config);
		// Starts from a copy of the begin date and steps one month at a time, including the end
		// month: begin March and end May write three budgets for March, April and May.
		for (Date date = new Date(beginDate.getObject().getTime()); DateUtilsCustom.isBeforeDay(date, endDate.getObject())
				|| DateUtilsCustom.isSameDay(date, endDate.getObject()); date = DateUtils.addMonths(date, 1))
		{
			Budget budget = null;
			if (budgetClassType.equals(CategoryBudget.class))
			{
				budget = new CategoryBudget(config);
				((CategoryBudget) budget).setCategoryId(categorySubcategoryId);
			}
			else if (budgetClassType.equals(SubcategoryBudget.class))
			{
				budget = new SubcategoryBudget(config);
				((SubcategoryBudget) budget).setSubcategoryId(categorySubcategoryId);
			}
			budget.setMonth(date);
			budget.setType(budgetType);
			budget.setBudget(parsedAmount);
			// Every month is saved into the same unit of work, and nothing is committed until the
			// loop ends.
			budget.save(uow);

		}
		uow.commit();

		// The event carries null rather than any of the saved budgets.
		this.eventAggregator.notifyBudgetCreated(null);
	}

	public BudgetTypes getBudgetType()
	{
		return budgetType;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public List<DomainItem<Date>> getBeginDateMonths()
	{
		return MonthDomain.getDomainItems(minBeginDate, maxBeginDate, config.getCurrentLocale());
	}

	public List<DomainItem<Date>> getEndDateMonths()
	{
		// Begin and end lists cover the same window, so an end month before the begin month can be
		// chosen and is caught by save.
		return MonthDomain.getDomainItems(minBeginDate, maxBeginDate, config.getCurrentLocale());
	}

	public DomainItem<Date> getBeginDateMonth()
	{
		return beginDate;
	}

	public void setBeginDateMonth(DomainItem<Date> beginDate)
	{
		this.beginDate = beginDate;
	}

	public DomainItem<Date> getEndDateMonth()
	{
		return endDate;
	}

	public void setEndDateMonth(DomainItem<Date> endDate)
	{
		this.endDate = endDate;
	}
}
