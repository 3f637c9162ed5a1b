/*
 * Builds, on first class load, one shared table from business or DAO classes to their data-access
 * objects, and serves lookups from it through getDataAccess. Loading depends on AppContext already
 * knowing the database type. A null type makes the switch throw NullPointerException, and any type
 * other than H2 throws IllegalArgumentException, so in either case class initialization fails.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.budget.Budget;
import com.solrero.finance.core.budget.CategoryBudget;
import com.solrero.finance.core.budget.SubcategoryBudget;
import com.solrero.finance.core.budgeting.dao.BudgetDao;
import com.solrero.finance.core.budgeting.dao.BudgetItemDao;
import com.solrero.finance.core.category.dao.CategoryDao;
import com.solrero.finance.core.dao.DataAccessObject;
import com.solrero.finance.core.exchangerate.ExchangeRate;
import com.solrero.finance.core.reminder.dao.ReminderDao;
import com.solrero.finance.core.transaction.bo.TransactionFilter;
import com.solrero.finance.core.transaction.bo.TransactionLine;
import com.solrero.finance.core.transaction.bo.TransactionService;
import com.solrero.finance.core.transaction.unitofwork.h2.TransactionUnitOfWork;

import java.util.HashMap;
import java.util.Map;

public abstract class UnitOfWorkRegistry {

    /**
     * Keys are a mix of business classes such as Account and DAO classes such as CategoryDao, so
     * callers must look up with the same key that was registered.
     */
    private static Map factories;

    static {
        factories = new HashMap();

        factories.put(Account.class, DataAccess.getAccountDao(null));
        factories.put(TransactionLine.class, DataAccess.getTransactionLineDao(null));
        factories.put(CategoryDao.class, DataAccess.getCategoryDao(null));
        factories.put(BudgetDao.class, DataAccess.getBudgetDao(null));
        factories.put(BudgetItemDao.class, DataAccess.getBudgetItemDao(null));
        factories.put(ReminderDao.class, DataAccess.getReminderDao(null));
        factories.put(TransactionFilter.class, DataAccess.getTransactionFilterDao(null));

        Class serviceKey = TransactionService.class;
        Object unitOfWork = null;

        switch (AppContext.getDatabaseType()) {
            case H2_DATABASE:
                unitOfWork = new TransactionUnitOfWork();
                ((TransactionUnitOfWork) unitOfWork).setContext(null);

                // The TransactionService key maps to a TransactionUnitOfWork rather than to a DAO
                // fetched from DataAccess.
                factories.put(serviceKey, unitOfWork);
                factories.put(ExchangeRate.class, DataAccess.getExchangeRateDao(null));
                factories.put(Budget.class, DataAccess.getBudgetRecordDao(null));
                factories.put(CategoryBudget.class, DataAccess.getCategoryBudgetDao(null));
                factories.put(SubcategoryBudget.class, DataAccess.getSubcategoryBudgetDao(null));
                break;
            default:
                throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
        }

    }

    public static DataAccessObject getDataAccess(Class boClass) {
        // A class that was never registered yields null.
        return (DataAccessObject) factories.get(boClass);
    }

}
