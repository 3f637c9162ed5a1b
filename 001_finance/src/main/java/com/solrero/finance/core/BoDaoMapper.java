/*
 * Static registry from business-object class to its DAO, filled once in the class initializer by
 * calling DaoFactory with a null UserConfig. Those DaoFactory calls switch on
 * Application.getDataSourceType(). Loading this class before an Application sets that type
 * therefore throws from the initializer, surfacing as ExceptionInInitializerError. Every caller of
 * getDao shares the same DAO instances, which carry no user config.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.RecurrentTransactionException;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.IDao;

import java.util.HashMap;
import java.util.Map;

public abstract class BoDaoMapper {
	
	private static Map<Class<? extends Bo>, IDao<? extends Bo>> boDaoMapping = new HashMap<Class<? extends Bo>, IDao<? extends Bo>>();

	static {
		// Initialize business objects to persistence object mapping
		boDaoMapping.put(Account.class, DaoFactory.getAccountDao((UserConfig) null));
		boDaoMapping.put(SimpleTransaction.class, DaoFactory.getSimpleTransactionDao((UserConfig) null));
		boDaoMapping.put(Config.class, DaoFactory.getConfigDao((UserConfig) null));
		boDaoMapping.put(Category.class, DaoFactory.getCategoryDao((UserConfig) null));
		boDaoMapping.put(Subcategory.class, DaoFactory.getSubcategoryDao((UserConfig) null));
		boDaoMapping.put(Payee.class, DaoFactory.getPayeeDao((UserConfig) null));
		boDaoMapping.put(RecurrentTransaction.class, DaoFactory.getRecurrentTransactionDao((UserConfig) null));
		boDaoMapping.put(RecurrentTransactionException.class, DaoFactory.getRecurrentTransactionExceptionDao((UserConfig) null));
		boDaoMapping.put(ExchangeRate.class, DaoFactory.getExchangeRateDao((UserConfig) null));
		boDaoMapping.put(CategoryBudget.class, DaoFactory.getCategoryBudgetDao((UserConfig) null));
		boDaoMapping.put(SubcategoryBudget.class, DaoFactory.getSubcategoryBudgetDao((UserConfig) null));
	}

	public static IDao<? extends Bo> getDao(Class<? extends Bo> clazz) {
		// Exact-class HashMap lookup: an unregistered class, including a subclass of a registered
		// one, returns null.
		return boDaoMapping.get(clazz);
	}
}
