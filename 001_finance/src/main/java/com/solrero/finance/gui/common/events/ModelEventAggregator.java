/*
 * Fans model change events out to GUI listeners: callers register a listener for one event kind,
 * and each notify method invokes the matching callback on every listener currently held for that
 * kind. Seven HashMaps, one per kind, hold the registrations, and the add, remove and notify
 * methods of a kind all work on that one map. A notify call returns only after the last listener's
 * callback finishes, so listeners run synchronously on the caller's thread.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.transaction.bo.Transaction;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class ModelEventAggregator {
	/**
	 * Each of the seven maps is keyed by the listener's runtime class, not by the instance, so a
	 * kind holds one listener per class. For example, registering panels a and then b of the same
	 * class leaves only b, and removing a afterwards drops b.
	 */
	private Map<Class<?>, AccountListener> accountListeners = new HashMap<Class<?>, AccountListener>();
	private Map<Class<?>, TransactionListener> transactionListeners = new HashMap<Class<?>, TransactionListener>();
	private Map<Class<?>, CategoryListener> categoryListeners = new HashMap<Class<?>, CategoryListener>();
	private Map<Class<?>, BudgetListener> budgetListeners = new HashMap<Class<?>, BudgetListener>();
	private Map<Class<?>, PayeeListener> payeeListeners = new HashMap<Class<?>, PayeeListener>();
	private Map<Class<?>, ExchangeRateListener> exchangeRateListeners = new HashMap<Class<?>, ExchangeRateListener>();
	private Map<Class<?>, BaseCurrencyChangeListener> baseCurrencyChangeListeners = new HashMap<Class<?>, BaseCurrencyChangeListener>();

	// Account events

	public void addAccountListener(AccountListener accountListener) {
		// Map.put replaces any listener of the same class that is already registered; a null
		// argument fails with NullPointerException at getClass.
		accountListeners.put(accountListener.getClass(), accountListener);
	}

	public void removeAccountListener(AccountListener accountListener) {
		// Removal matches by class only, so passing any instance of the registered class removes
		// it, and a class that was never added changes nothing.
		accountListeners.remove(accountListener.getClass());
	}

	public void notifyAccountCreated(Account account) {
		// Listeners are called in HashMap iteration order, which is unspecified. An exception
		// thrown by one listener leaves the loop, so the remaining listeners miss the event. With
		// no listeners registered, the call does nothing.
		for (AccountListener accountListener : accountListeners.values()) {
			accountListener.accountCreated(account);
		}
	}

	public void notifyAccountUpdated(Account account) {
		// A listener must not add or remove listeners of this kind from inside a callback: the map
		// would change while its values are being iterated, and the HashMap iterator fails fast
		// with ConcurrentModificationException.
		for (AccountListener accountListener : accountListeners.values()) {
			accountListener.accountUpdated(account);
		}
	}

	public void notifyAccountDeleted(Account account) {
		for (AccountListener accountListener : accountListeners.values()) {
			accountListener.accountDeleted(account);
		}
	}

	// Transaction events

	public void addTransactionListener(TransactionListener transactionListener) {
		// The maps for different kinds are independent, so an object that implements several
		// listener interfaces must be added to each kind separately, and removing it from one kind
		// leaves it registered in the others.
		transactionListeners.put(transactionListener.getClass(), transactionListener);
	}

	public void removeTransactionListener(TransactionListener transactionListener) {
		transactionListeners.remove(transactionListener.getClass());
	}

	public void notifyTransactionCreated(Transaction transaction) {
		for (TransactionListener transactionListener : transactionListeners.values()) {
			transactionListener.transactionCreated(transaction);
		}
	}

	public void notifyTransactionUpdated(Transaction transaction) {
		for (TransactionListener transactionListener : transactionListeners.values()) {
			transactionListener.transactionUpdated(transaction);
		}
	}

	/**
	 * Execution is its own event: this method calls only transactionExecuted, so listeners that
	 * must react to execution have to handle that method rather than rely on transactionUpdated.
	 */
	public void notifyTransactionExecuted(Transaction transaction) {
		for (TransactionListener transactionListener : transactionListeners.values()) {
			transactionListener.transactionExecuted(transaction);
		}
	}

	public void notifyTransactionDeleted(Transaction transaction) {
		for (TransactionListener transactionListener : transactionListeners.values()) {
			transactionListener.transactionDeleted(transaction);
		}
	}

	// Category events

	public void addCategoryListener(CategoryListener categoryListener) {
		categoryListeners.put(categoryListener.getClass(), categoryListener);
	}

	public void removeCategoryListener(CategoryListener categoryListener) {
		categoryListeners.remove(categoryListener.getClass());
	}

	public void notifyCategoryCreated(Category category) {
		for (CategoryListener categoryListener : categoryListeners.values()) {
			categoryListener.categoryCreated(category);
		}
	}

	/**
	 * Subcategory events reuse categoryListeners, so every registered CategoryListener receives
	 * both category and subcategory callbacks.
	 */
	public void notifySubcategoryCreated(Subcategory subcategory) {
		for (CategoryListener categoryListener : categoryListeners.values()) {
			categoryListener.subcategoryCreated(subcategory);
		}
	}

	public void notifyCategoryUpdated(Category category) {
		for (CategoryListener categoryListener : categoryListeners.values()) {
			categoryListener.categoryUpdated(category);
		}
	}

	public void notifySubcategoryUpdated(Subcategory subcategory) {
		for (CategoryListener categoryListener : categoryListeners.values()) {
			categoryListener.subcategoryUpdated(subcategory);
		}
	}

	public void notifyCategoryDeleted(Category category) {
		for (CategoryListener categoryListener : categoryListeners.values()) {
			categoryListener.categoryDeleted(category);
		}
	}

	public void notifySubcategoryDeleted(Subcategory subcategory) {
		for (CategoryListener categoryListener : categoryListeners.values()) {
			categoryListener.subcategoryDeleted(subcategory);
		}
	}

	// Budget events

	public void addBudgetListener(BudgetListener budgetListener) {
		budgetListeners.put(budgetListener.getClass(), budgetListener);
	}

	public void removeBudgetListener(BudgetListener budgetListener) {
		budgetListeners.remove(budgetListener.getClass());
	}

	public void notifyBudgetCreated(Budget budget) {
		for (BudgetListener budgetListener : budgetListeners.values()) {
			budgetListener.budgetCreated(budget);
		}
	}

	public void notifyBudgetUpdated(Budget budget) {
		for (BudgetListener budgetListener : budgetListeners.values()) {
			budgetListener.budgetUpdated(budget);
		}
	}

	public void notifyBudgetDeleted(Budget budget) {
		for (BudgetListener budgetListener : budgetListeners.values()) {
			budgetListener.budgetDeleted(budget);
		}
	}

	// Payee events

	public void addPayeeListener(PayeeListener payeeListener) {
		// Payee registration follows the same class-keyed rule; its removal method comes after the
		// notify methods.
		payeeListeners.put(payeeListener.getClass(), payeeListener);
	}

	public void notifyPayeeCreated(Payee payee) {
		for (PayeeListener payeeListener : payeeListeners.values()) {
			payeeListener.payeeCreated(payee);
		}
	}

	public void notifyPayeeUpdated(Payee payee) {
		for (PayeeListener payeeListener : payeeListeners.values()) {
			payeeListener.payeeUpdated(payee);
		}
	}

	public void notifyPayeeDeleted(Payee payee) {
		for (PayeeListener payeeListener : payeeListeners.values()) {
			payeeListener.payeeDeleted(payee);
		}
	}

	/**
	 * Removes by class, like the other removal methods.
	 */
	public void removePayeeListener(PayeeListener payeeListener) {
		payeeListeners.remove(payeeListener.getClass());
	}

	// ExchangeRate events

	public void addExchangeRateListener(ExchangeRateListener exchangeRateListener) {
		exchangeRateListeners.put(exchangeRateListener.getClass(), exchangeRateListener);
	}

	public void removeExchangeRateListener(ExchangeRateListener exchangeRateListener) {
		exchangeRateListeners.remove(exchangeRateListener.getClass());
	}

	public void notifyExchangeRateCreated(ExchangeRate exchangeRate) {
		for (ExchangeRateListener exchangeRateListener : exchangeRateListeners.values()) {
			exchangeRateListener.exchangeRateCreated(exchangeRate);
		}
	}

	public void notifyExchangeRateUpdated(ExchangeRate exchangeRate) {
		for (ExchangeRateListener exchangeRateListener : exchangeRateListeners.values()) {
			exchangeRateListener.exchangeRateUpdated(exchangeRate);
		}
	}

	public void notifyExchangeRateDeleted(ExchangeRate exchangeRate) {
		for (ExchangeRateListener exchangeRateListener : exchangeRateListeners.values()) {
			exchangeRateListener.exchangeRateDeleted(exchangeRate);
		}
	}

	// Base currency change

	public void addBaseCurrencyChangeListenerListener(BaseCurrencyChangeListener baseCurrencyChangeListener) {
		// Registers under the listener's class like the other add methods;
		// removeBaseCurrencyChangeListener undoes it.
		baseCurrencyChangeListeners.put(baseCurrencyChangeListener.getClass(), baseCurrencyChangeListener);
	}

	public void removeBaseCurrencyChangeListener(BaseCurrencyChangeListener baseCurrencyChangeListener) {
		baseCurrencyChangeListeners.remove(baseCurrencyChangeListener.getClass());
	}

	/**
	 * Passes the Currency unchanged, including null, to each registered listener.
	 */
	public void notifyBaseCurrencyChanged(Currency currency) {
		for (BaseCurrencyChangeListener baseCurrencyChangeListener : baseCurrencyChangeListeners.values()) {
			baseCurrencyChangeListener.baseCurrencyChanged(currency);
		}
	}
}
