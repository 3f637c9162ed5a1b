/*
 * Keeps a sorted snapshot of the user's accounts plus base-currency balance totals, by account
 * type and for favorites, for account list views. It registers itself with the event aggregator
 * for account, transaction, exchange-rate and base-currency events and answers each one with a
 * full refresh, which reloads accounts, fetches the latest rates and recomputes every total. The
 * actions that change an account persist it first and then notify the aggregator. Getters hand out
 * shallow copies of the cached accounts, filtered by type or favorite flag.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.sorting.AccountComparators;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.AccountListener;
import com.solrero.finance.gui.common.events.BaseCurrencyChangeListener;
import com.solrero.finance.gui.common.events.ExchangeRateListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.TransactionListener;
import com.solrero.util.structures.UnorderedPair;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.rits.cloning.Cloner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AccountViewModel extends Model implements AccountListener, TransactionListener, ExchangeRateListener, BaseCurrencyChangeListener
{
	private UserConfig									config						= null;
	private List<Account>								accounts					= null;
	/**
	 * Latest rate per currency pair, looked up with the account currency as row and the base
	 * currency as column; null after a failed load.
	 */
	private Table<Currency, Currency, BigDecimal>		lastExchangeRates			= null;

	// Account balances
	private BigDecimal									totalBalance				= null;
	private BigDecimal									cashTotalBalance			= null;
	private BigDecimal									favoriteTotalBalance		= null;
	private BigDecimal									bankTotalBalance			= null;
	private BigDecimal									creditTotalBalance			= null;
	/**
	 * Must not be null: refresh and isShowOnlyActiveAccounts unbox it.
	 */
	private Boolean										showOnlyActiveAccounts		= null;

	public AccountViewModel(UserConfig config, ModelEventAggregator eventAggregator, Boolean active)
	{
		super(eventAggregator);
		this.config = config;

		this.accounts = new ArrayList<Account>();
		this.totalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.favoriteTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.cashTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.bankTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.creditTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);

		// Add listeners
		eventAggregator.addAccountListener(this);
		eventAggregator.addTransactionListener(this);
		eventAggregator.addExchangeRateListener(this);
		eventAggregator.addBaseCurrencyChangeListenerListener(this);

		// Set before refresh because refresh reads it.
		this.showOnlyActiveAccounts = active;

		// Get the initial values
		this.refresh();
	}

	/**
	 * This and every other listener callback ignores its argument and reloads everything, so each
	 * event costs a full account reload and a rate query.
	 */
	@Override
	public void accountCreated(Account account)
	{
		this.refresh();
	}

	@Override
	public void accountUpdated(Account account)
	{
		this.refresh();
	}

	@Override
	public void accountDeleted(Account account)
	{
		this.refresh();
	}

	@Override
	public void transactionCreated(Transaction transaction)
	{
		this.refresh();
	}

	@Override
	public void transactionUpdated(Transaction updatedTransaction)
	{
		this.refresh();
	}

	@Override
	public void transactionExecuted(Transaction transaction)
	{
		this.refresh();
	}

	@Override
	public void transactionDeleted(Transaction transaction)
	{
		this.refresh();
	}

	@Override
	public void baseCurrencyChanged(Currency currency)
	{
		this.refresh();
	}

	@Override
	public void exchangeRateCreated(ExchangeRate exchangeRate)
	{
		this.refresh();
	}

	@Override
	public void exchangeRateUpdated(ExchangeRate exchangeRate)
	{
		this.refresh();
	}

	@Override
	public void exchangeRateDeleted(ExchangeRate exchangeRate)
	{
		this.refresh();

	}

	/**
	 * Reloads the accounts and recalculates the balances.
	 */
	@Override
	public void refresh()
	{
		this.accounts.clear();
		// Put all the accounts to this instance
		Boolean active = this.showOnlyActiveAccounts ? true : null;
		// Passes true to ask for active accounts only and null, not false, when all are wanted.
		this.accounts.addAll(config.getAccounts(active));
		// The date order set here is the order getAccounts returns.
		Collections.sort(this.accounts, new AccountComparators.DateComparator());

		// Get the last exchange rates
		Set<UnorderedPair<Currency>> currencyPairs = new TreeSet<UnorderedPair<Currency>>();
		// One pair per account joins the base currency with the account currency; the TreeSet
		// keeps each distinct pair once, so accounts in EUR, USD and USD with base EUR need at
		// most two pairs.
		for (Account accountItem : this.accounts)
		{
			UnorderedPair<Currency> pair = new UnorderedPair<Currency>(config.getBaseCurrency(), accountItem.getCurrency());
			currencyPairs.add(pair);
		}
		try
		{
			// HashBasedTable.create copies the DAO's result into a new table held by this model.
			this.lastExchangeRates = HashBasedTable.create(DaoFactory.getExchangeRateDao(config).getLastExchangeRates(currencyPairs));
		}
		catch (DataSourceException e)
		{
			e.printStackTrace();
			// The error is only printed; a null table makes the code below skip the totals.
			this.lastExchangeRates = null;
		}

		// Calculate the totals
		this.totalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.favoriteTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.cashTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.bankTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		this.creditTotalBalance = BigDecimalFactory.getTransactionBigDecimal(0);
		if (this.lastExchangeRates == null)
			return;
		for (Account account : this.accounts)
		{
			// Each current balance is converted into the base currency with the rate for its
			// account currency before being summed.
			BigDecimal currentBalance = Transaction.getAmountInExchangeRate(account.getCurrentBalance(),
					this.lastExchangeRates.get(account.getCurrency(), config.getBaseCurrency()));
			// The type branches are exclusive, but the favorite total overlaps them and
			// totalBalance takes every account, including one whose type is none of these three.
			if (account.getType().equals(AccountTypes.CASH_ACCOUNT))
				this.cashTotalBalance = this.cashTotalBalance.add(currentBalance);
			else if (account.getType().equals(AccountTypes.BANK_ACCOUNT))
				this.bankTotalBalance = this.bankTotalBalance.add(currentBalance);
			else if (account.getType().equals(AccountTypes.CREDIT_ACCOUNT))
				this.creditTotalBalance = this.creditTotalBalance.add(currentBalance);
			if (account.isFavorite())
				this.favoriteTotalBalance = this.favoriteTotalBalance.add(currentBalance);
			this.totalBalance = this.totalBalance.add(currentBalance);
		}

	}

	/**
	 * Deletes an account.
	 * 
	 * @param account
	 */

	public void deleteAccount(Account account, boolean ignoreWarning) throws DataSourceException, ValidationException
	{
		// A null account is ignored and no event is sent.
		if (account != null)
		{
			// ignoreWarning is passed through to Account.delete; if it throws, listeners are not
			// notified.
			account.delete(null, ignoreWarning);

			// Notify all the listeners about the account deletion
			this.eventAggregator.notifyAccountDeleted(account);
		}
	}

	/**
	 * Sets an account active.
	 * 
	 * @param account
	 */
	public void setAccountActive(Account account) throws DataSourceException
	{
		// Listeners hear of the change only when setActive returns without throwing; the other
		// flag setters below follow the same order.
		account.setActive(null, true);

		// Notify all the listeners about account update
		this.eventAggregator.notifyAccountUpdated(account);
	}

	/**
	 * Sets an account inactive.
	 * 
	 * @param account
	 */
	public void setAccountInactive(Account account) throws DataSourceException
	{
		account.setActive(null, false);

		// Notify all the listeners about account update
		this.eventAggregator.notifyAccountUpdated(account);
	}

	/**
	 * Sets an account favorite.
	 * 
	 * @param account
	 */
	public void setAccountFavorite(Account account) throws DataSourceException
	{
		account.setFavorite(null, true);

		// Notify all the listeners about account update
		this.eventAggregator.notifyAccountUpdated(account);
	}

	/**
	 * Sets an account not favorite.
	 * 
	 * @param account
	 */
	public void setAccountNotFavorite(Account account) throws DataSourceException
	{
		account.setFavorite(null, false);

		// Notify all the listeners about account update
		this.eventAggregator.notifyAccountUpdated(account);
	}

	/**
	 * Returns total balance of all the accounts.
	 */
	public BigDecimal getTotalBalance()
	{
		return totalBalance;
	}

	/**
	 * Returns total balance of the favorite accounts.
	 */
	public BigDecimal getFavoriteTotalBalance()
	{
		return favoriteTotalBalance;
	}

	/**
	 * Returns total cash balance of all the accounts.
	 */
	public BigDecimal getCashTotalBalance()
	{
		return cashTotalBalance;
	}

	/**
	 * Returns total bank balance of all the accounts.
	 */
	public BigDecimal getBankTotalBalance()
	{
		return bankTotalBalance;
	}

	/**
	 * Returns total credit balance of all the accounts.
	 */
	public BigDecimal getCreditTotalBalance()
	{
		return creditTotalBalance;
	}

	/**
	 * Returns all the accounts.
	 */
	public List<Account> getAccounts()
	{
		List<Account> accounts = new ArrayList<Account>();
		for (Account account : this.accounts)
		{
			// Shallow clones let callers change an account's own fields without touching this
			// cached list, while objects it refers to stay shared; a new Cloner is made per
			// account.
			Cloner cloner = new Cloner();
			accounts.add(cloner.shallowClone(account));
		}
		return accounts;
	}

	/**
	 * Returns the favorite accounts.
	 */
	public List<Account> getFavoriteAccounts()
	{
		List<Account> favoriteAccounts = new ArrayList<Account>();
		for (Account account : this.accounts)
		{
			if (account.isFavorite())
			{
				Cloner cloner = new Cloner();
				favoriteAccounts.add(cloner.shallowClone(account));
			}
		}
		// Sorting again applies the same DateComparator as refresh, so the filtered lists keep
		// that order.
		Collections.sort(favoriteAccounts, new AccountComparators.DateComparator());
		return favoriteAccounts;
	}

	/**
	 * Returns cash accounts.
	 */
	public List<Account> getCashAccounts()
	{
		List<Account> cashAccounts = new ArrayList<Account>();
		for (Account account : this.accounts)
		{
			if (account.getType().equals(AccountTypes.CASH_ACCOUNT))
			{
				Cloner cloner = new Cloner();
				cashAccounts.add(cloner.shallowClone(account));
			}
		}
		Collections.sort(cashAccounts, new AccountComparators.DateComparator());
		return cashAccounts;
	}

	/**
	 * Returns bank accounts
	 */
	public List<Account> getBankAccounts()
	{
		List<Account> bankAccounts = new ArrayList<Account>();
		for (Account account : this.accounts)
		{
			if (account.getType().equals(AccountTypes.BANK_ACCOUNT))
			{
				Cloner cloner = new Cloner();
				bankAccounts.add(cloner.shallowClone(account));
			}
		}
		Collections.sort(bankAccounts, new AccountComparators.DateComparator());
		return bankAccounts;
	}

	/**
	 * Returns credit accounts
	 * 
	 */
	public List<Account> getCreditAccounts()
	{
		List<Account> creditAccounts = new ArrayList<Account>();
		for (Account account : this.accounts)
		{
			if (account.getType().equals(AccountTypes.CREDIT_ACCOUNT))
			{
				Cloner cloner = new Cloner();
				creditAccounts.add(cloner.shallowClone(account));
			}
		}
		Collections.sort(creditAccounts, new AccountComparators.DateComparator());
		return creditAccounts;
	}

	/**
	 * Returns account type text.
	 * 
	 * @param accountType
	 *            Account type
	 */
	public String getAccountTypeDisplayName(AccountTypes accountType)
	{
		// Uses the same resource keys as the account form; types outside these three yield null.
		if (accountType.equals(AccountTypes.BANK_ACCOUNT))
			return config.getResourceBundle().getString("AccountTypes.bankAccount");
		else if (accountType.equals(AccountTypes.CASH_ACCOUNT))
			return config.getResourceBundle().getString("AccountTypes.cashAccount");
		else if (accountType.equals(AccountTypes.CREDIT_ACCOUNT))
			return config.getResourceBundle().getString("AccountTypes.creditAccount");
		return null;
	}

	/**
	 * Returns whether only active accounts are shown
	 * 
	 * @return True if only active accounts are shown, otherwise false
	 */
	public boolean isShowOnlyActiveAccounts()
	{
		// Unboxing throws NullPointerException if the model was built with a null flag.
		return this.showOnlyActiveAccounts;
	}

	/**
	 * Sets whether only active accounts are shown.
	 * 
	 * @param showOnlyActiveAccounts
	 *            True if only active accounts are shown, otherwise false
	 */
	public void setShowOnlyActiveAccounts(boolean showOnlyActiveAccounts)
	{
		this.showOnlyActiveAccounts = showOnlyActiveAccounts;

		// Changing the filter reloads at once so the accounts and totals match it.
		this.refresh();
	}
}
