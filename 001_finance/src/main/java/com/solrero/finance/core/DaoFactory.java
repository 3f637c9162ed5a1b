/*
 * Static factory with one method per DAO interface. Each method switches on
 * Application.getDataSourceType(), builds a fresh H2 implementation, sets the given user config on
 * it and returns it. Because every call creates a new instance, DAOs obtained here share no state
 * unless the caller keeps one. H2 is the only handled case: any other type throws
 * IllegalArgumentException, and a null type makes the enum switch throw NullPointerException, so
 * an Application must exist first.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.account.dao.AccountDao;
import com.solrero.finance.core.account.dao.impl.H2AccountDao;
import com.solrero.finance.core.budget.dao.CategoryBudgetDao;
import com.solrero.finance.core.budget.dao.SubcategoryBudgetDao;
import com.solrero.finance.core.budget.dao.impl.H2CategoryBudgetDao;
import com.solrero.finance.core.budget.dao.impl.H2SubcategoryBudgetDao;
import com.solrero.finance.core.category.dao.CategoryDao;
import com.solrero.finance.core.category.dao.SubcategoryDao;
import com.solrero.finance.core.category.dao.impl.H2CategoryDao;
import com.solrero.finance.core.category.dao.impl.H2SubcategoryDao;
import com.solrero.finance.core.config.dao.ConfigDao;
import com.solrero.finance.core.config.dao.impl.H2ConfigDao;
import com.solrero.finance.core.exchangerate.dao.ExchangeRateDao;
import com.solrero.finance.core.exchangerate.dao.impl.H2ExchangeRateDao;
import com.solrero.finance.core.payee.dao.PayeeDao;
import com.solrero.finance.core.payee.dao.impl.H2PayeeDao;
import com.solrero.finance.core.transaction.dao.RecurrentTransactionDao;
import com.solrero.finance.core.transaction.dao.RecurrentTransactionExceptionDao;
import com.solrero.finance.core.transaction.dao.SimpleTransactionDao;
import com.solrero.finance.core.transaction.dao.impl.H2RecurrentTransactionDao;
import com.solrero.finance.core.transaction.dao.impl.H2RecurrentTransactionExceptionDao;
import com.solrero.finance.core.transaction.dao.impl.H2SimpleTransactionDao;

public abstract class DaoFactory {

	/**
	 * BoDaoMapper calls this with a null user config for its shared Config entry.
	 */
	public static ConfigDao getConfigDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2ConfigDao h2ConfigDao = new H2ConfigDao();
			h2ConfigDao.setUserConfig(userConfig);
			return h2ConfigDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * AccountsManager's constructor uses this instance to load every account into its cache.
	 */
	public static AccountDao getAccountDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2AccountDao h2AccountDao = new H2AccountDao();
			h2AccountDao.setUserConfig(userConfig);
			return h2AccountDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}

	/**
	 * AccountsManager.accountDeleted calls this once per remaining account, so each balance reload
	 * gets its own new DAO.
	 */
	public static SimpleTransactionDao getSimpleTransactionDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2SimpleTransactionDao h2SimpleTransactionDao = new H2SimpleTransactionDao();
			h2SimpleTransactionDao.setUserConfig(userConfig);
			return h2SimpleTransactionDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}

	/**
	 * Registered in BoDaoMapper for Category with a null user config.
	 */
	public static CategoryDao getCategoryDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2CategoryDao h2CategoryDao = new H2CategoryDao();
			h2CategoryDao.setUserConfig(userConfig);
			return h2CategoryDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * Registered in BoDaoMapper for Subcategory with a null user config.
	 */
	public static SubcategoryDao getSubcategoryDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2SubcategoryDao h2SubcategoryDao = new H2SubcategoryDao();
			h2SubcategoryDao.setUserConfig(userConfig);
			return h2SubcategoryDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}

	/**
	 * Registered in BoDaoMapper for Payee with a null user config.
	 */
	public static PayeeDao getPayeeDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2PayeeDao h2PayeeDao = new H2PayeeDao();
			h2PayeeDao.setUserConfig(userConfig);
			return h2PayeeDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * Registered in BoDaoMapper for RecurrentTransaction with a null user config.
	 */
	public static RecurrentTransactionDao getRecurrentTransactionDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2RecurrentTransactionDao h2RecurrentTransactionDao = new H2RecurrentTransactionDao();
			h2RecurrentTransactionDao.setUserConfig(userConfig);
			return h2RecurrentTransactionDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * Registered in BoDaoMapper for RecurrentTransactionException with a null user config.
	 */
	public static RecurrentTransactionExceptionDao getRecurrentTransactionExceptionDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2RecurrentTransactionExceptionDao h2RecurrentTransactionExceptionDao = new H2RecurrentTransactionExceptionDao();
			h2RecurrentTransactionExceptionDao.setUserConfig(userConfig);
			return h2RecurrentTransactionExceptionDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * Registered in BoDaoMapper for ExchangeRate with a null user config.
	 */
	public static ExchangeRateDao getExchangeRateDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2ExchangeRateDao h2ExchangeRateDao = new H2ExchangeRateDao();
			h2ExchangeRateDao.setUserConfig(userConfig);
			return h2ExchangeRateDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * Registered in BoDaoMapper for CategoryBudget with a null user config.
	 */
	public static CategoryBudgetDao getCategoryBudgetDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2CategoryBudgetDao h2CategoryBudgetDao = new H2CategoryBudgetDao();
			h2CategoryBudgetDao.setUserConfig(userConfig);
			return h2CategoryBudgetDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
	
	/**
	 * Registered in BoDaoMapper for SubcategoryBudget with a null user config.
	 */
	public static SubcategoryBudgetDao getSubcategoryBudgetDao(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			H2SubcategoryBudgetDao h2SubcategoryBudgetDao = new H2SubcategoryBudgetDao();
			h2SubcategoryBudgetDao.setUserConfig(userConfig);
			return h2SubcategoryBudgetDao;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given data access object type.");
		}
	}
}
