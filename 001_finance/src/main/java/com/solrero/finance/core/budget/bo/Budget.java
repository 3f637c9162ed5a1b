package com.solrero.finance.core.budget.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Base for monthly income or expense budgets. Subclasses add the target id, call validate before
 * save and implement the multi-month delete.
 */
public abstract class Budget extends Bo {

    /**
     * Options to delete budgets
     */
    public enum BudgetDeleteOptions {

        THIS_MONTH, FROM_THIS_MONTH_TO_FUTURE, ALL

    }

    /**
     * Validations failing for the Budget
     */
    public enum BudgetValidationFail implements ValidationFail {

        TYPE_NOT_DEFINED, MONTH_NOT_DEFINED, BUDGET_NEGATIVE_NUMBER_NOT_ALLOWED;

    }

    /**
     * internal identifier for the Budget type
     */
    protected BudgetTypes type = null;

    /**
     * month for the budget
     */
    protected Date month = null;

    /**
     * budget amount
     */
    protected BigDecimal budget = null;

    /**
     * validation exceptions
     */
    protected ValidationException validationException = null;

    /**
     * Sole constructor.
     */
    public Budget(UserConfig userConfig) {
        super(userConfig);
    }

    @Override
    protected void validate() throws ValidationException {
        // A fresh ValidationException is created on each call. Subclasses read this field after
        // super.validate() to add their own fails, so it must be set before any throw.
        this.validationException = new ValidationException();
        if (type == null) {
            validationException.addValidationFail(BudgetValidationFail.TYPE_NOT_DEFINED);
        }
        if (month == null) {
            validationException.addValidationFail(BudgetValidationFail.MONTH_NOT_DEFINED);
        }
        // A null budget passes this check and zero is allowed; only a negative sign fails.
        if ((budget != null) && (budget.signum() == -1)) {
            validationException.addValidationFail(BudgetValidationFail.BUDGET_NEGATIVE_NUMBER_NOT_ALLOWED);
        }
        if (validationException.validationFailing()) {
            throw validationException;
        }
    }

    /**
     * Saves through the unit of work. A null or zero budget is skipped without error, and this
     * method does not call validate itself.
     */
    public void save(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        // if the budget is null or equals :  zero don't save anything
        if ((budget == null) || (budget.signum() == 0)) {
            return;
        }
        // With no unit of work passed, one is created and committed here. A unit of work that was
        // passed in is left for the caller to commit.
        boolean ownerUnitOfWork = unitOfWork == null;
        if (ownerUnitOfWork) {
            // in case that it doesn't receive a unitOfWork it creates a new one
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        // saves the new Budget
        unitOfWork.registerNew(this);
        // if own the unionOfWork commits it
        if (ownerUnitOfWork) {
            unitOfWork.commit();
        }
    }

    /**
     * Deletes the budget for the month defined.
     */
    public void delete(UnitOfWork unitOfWork) throws DataSourceException {
        // Same ownership rule as save: this commits only a unit of work it created.
        boolean ownerUnitOfWork = unitOfWork == null;
        if (ownerUnitOfWork) {
            // in case that it doesn't receive a unitOfWork it creates a new one
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        // deletes the exact budget for this month
        unitOfWork.registerDeleted(this);
        // if own the unionOfWork commits it
        if (ownerUnitOfWork) {
            unitOfWork.commit();
        }
    }

    /**
     * Delete the budget. There are three delete options defined.
     * <p>
     * <ul>
     * <li><b>THIS MONTH:</b> deletes the budget for the month defined.<br>
     * It's equal to call the method delete(UnitOfWork unitOfWork).
     * <li><b>FROM THIS MONTH TO FUTURE:</b> deletes the budget from the month defined to the future.
     * <li><b>ALL:</b> deletes all budgets defined.
     * </ul>
     */
    public abstract void delete(UnitOfWork unitOfWork, BudgetDeleteOptions budgetDeleteOptions) throws DataSourceException;

    /**
     * Returns the type for the budget that could be <code>BudgetTypes.INCOME</code> or <code>BudgetTypes.EXPENSE</code>
     * <p>
     * Not nullable
     */
    public BudgetTypes getType() {
        return type;
    }

    /**
     * Sets the type for the budget that could be <code>BudgetTypes.INCOME</code> or <code>BudgetTypes.EXPENSE</code>
     * <p>
     * Not nullable
     */
    public void setType(BudgetTypes type) {
        this.type = type;
    }

    /**
     * Returns the month for the budget
     * <p>
     * Not nullable
     * 
     * @return Returns the month for the budget
     */
    public Date getMonth() {
        return month;
    }

    /**
     * Sets the month for the budget, truncated to the first day of the month
     * <p>
     * Not nullable
     * 
     * @param month
     *            budget month
     */
    public void setMonth(Date month) {
        // Any time in a month maps to the 1st at 00:00; e.g. the 17th at 14:30 becomes the 1st at
        // 00:00. A null date makes DateUtils.truncate throw IllegalArgumentException.
        this.month = DateUtils.truncate(month, Calendar.MONTH);
    }

    /**
     * Returns the budget
     * 
     * @return Returns the budget
     */
    public BigDecimal getBudget() {
        return budget;
    }

    /**
     * Sets the budget
     * 
     * @param budget
     *            the budget
     */
    public void setBudget(BigDecimal budget) {
        if (budget == null) {
            this.budget = null;
        } else {
            // The value is rebuilt from its string form by the factory, so the stored BigDecimal
            // follows the factory's rules, not the caller's instance.
            this.budget = BigDecimalFactory.getTransactionBigDecimal(budget.toString());
        }
    }

}
