/*
 * Keeps an in-memory cache of accounts keyed by id and keeps each cached account's current balance
 * in step with account and transaction events. The constructor loads every account once through
 * the account DAO. It then creates its own EventAggregator and registers itself as both account
 * and transaction listener, so only events raised through getEventAggregator() reach the callbacks
 * below. Readers get shallow clones, while the callbacks store or mutate the cached instances
 * directly. Creating or executing a transaction applies its effect to the balances, deleting it
 * reverses that effect, and deleting an account reloads the remaining balances from the data
 * source.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.events.AccountListener;
import com.solrero.finance.core.events.EventAggregator;
import com.solrero.finance.core.events.TransactionListener;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.rits.cloning.Cloner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccountsManager implements AccountListener, TransactionListener {

	/**
	 * Guava BiMap keyed by id; it also rejects a value equal to one already stored under a
	 * different key, so such a put throws IllegalArgumentException.
	 */
	private BiMap<Integer, Account> accounts = HashBiMap.create();

	private EventAggregator eventAggregator = null;
	private UserConfig userConfig = null;

	/**
	 * DaoFactory switches on Application.getDataSourceType(), so an Application must be
	 * constructed before this runs.
	 */
	AccountsManager(UserConfig userConfig) throws DataSourceException {
		this.userConfig = userConfig;
		// Load accounts
		List<Account> accounts = DaoFactory.getAccountDao(userConfig).getAccounts();
		for (Account account : accounts) {
			// If two loaded accounts share an id, the later one replaces the earlier one.
			this.accounts.put(account.getId(), account);
		}

		// Keep track of account and transactions events
		eventAggregator = new EventAggregator();
		eventAggregator.addAccountListener(this);
		eventAggregator.addTransactionListener(this);
	}

	/**
	 * A null filter returns every account; TRUE or FALSE returns only accounts whose isActive()
	 * matches, so getAccounts(null) on two accounts, one inactive, yields two clones and
	 * getAccounts(true) yields one.
	 */
	public List<Account> getAccounts(Boolean active) {
		Cloner cloner = new Cloner();
		List<Account> accounts = new ArrayList<>();
		for (Account account : this.accounts.values()) {
			if (active == null) {
				accounts.add(cloner.shallowClone(account));
			} else if (active == account.isActive()) {
				accounts.add(cloner.shallowClone(account));
			}
		}
		return accounts;
	}

	public Account getAccount(Integer id) {
		Cloner cloner = new Cloner();
		return cloner.shallowClone(accounts.get(id));
	}

	/**
	 * Linear scan with case-sensitive String.equals; HashBiMap iteration order is unspecified, so
	 * with duplicate names which match is returned is not defined. Returns null when nothing
	 * matches.
	 */
	public Account getAccount(String name) {
		Cloner cloner = new Cloner();
		for (Account account : this.accounts.values()) {
			if (account.getName().equals(name))
				return cloner.shallowClone(account);
		}
		return null;
	}

	@Override
	public void accountCreated(Account account) {
		// Stores the passed instance itself, so later changes the caller makes to it show up in
		// the cache.
		accounts.put(account.getId(), account);
	}

	@Override
	public void accountUpdated(Account account) {
		// Replace cached account
		this.accounts.remove(account.getId());
		// Guava's put leaves the map unchanged when the key already maps to an equal value, so the
		// earlier remove guarantees the new instance replaces the cached one.
		this.accounts.put(account.getId(), account);
	}

	@Override
	public void accountDeleted(Account account) {
		// Remove account from cache
		accounts.remove(account.getId());

		// Reload balance of remaining accounts from DB to keep integrity
		for (Account accountItem : accounts.values()) {
			try {
				// Each balance is re-read from the data source. On failure the trace is printed
				// and that account keeps its old cached balance.
				accountItem.setCurrentBalance(DaoFactory.getSimpleTransactionDao(userConfig).getAccountBalance(accountItem, null, true));
			} catch (DataSourceException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void transactionCreated(Transaction transaction) {
		// Only executed, non-zero transactions count. For example, a non-deposit of 100 from a EUR
		// account to a USD account whose converted amount is 110 lowers the source by 100 and
		// raises the destination by 110.
		for (Account accountItem : accounts.values()) {
			// Read before the branches and used as the base of whichever update applies; accounts
			// the transaction doesn't touch keep it unchanged.
			BigDecimal currentBalance = accountItem.getCurrentBalance();

			// Update current balance for each account impacted
			// Transaction executed
			if (transaction.isExecuted()) {
				// Amount differs from 0
				if (transaction.getAmount().signum() != 0) {
					// Update source account
					if (accountItem.equals(transaction.getAccount())) {
						// Deposit
						if (transaction.getType().equals(TransactionTypes.DEPOSIT))
							accountItem.setCurrentBalance(currentBalance.add(transaction.getAmount()));
						// Other transaction type
						else
							accountItem.setCurrentBalance(currentBalance.subtract(transaction.getAmount()));
						// Update destination account
					} else if (accountItem.equals(transaction.getToAccount())) {
						// Accounts currencies are different
						if (!accountItem.getCurrency().equals(transaction.getAccount().getCurrency())) {
							// Get converted amount to destination account currency
							BigDecimal convertedAmount = transaction.getAmountToAccountCurrency();
							accountItem.setCurrentBalance(currentBalance.add(convertedAmount));
						} else {
							accountItem.setCurrentBalance(currentBalance.add(transaction.getAmount()));
						}
					}
				}
			}
		}
	}

	@Override
	public void transactionDeleted(Transaction transaction) {
		// Mirror of transactionCreated with every sign reversed. Deleting an executed deposit of
		// 50, for example, lowers its account's balance by 50.
		for (Account accountItem : this.accounts.values()) {
			BigDecimal currentBalance = accountItem.getCurrentBalance();

			// Update current balance for each account impacted
			// Transaction executed
			if (transaction.isExecuted()) {
				// Amount differs from 0
				if (transaction.getAmount().signum() != 0) {
					// Update source account
					if (accountItem.equals(transaction.getAccount())) {
						// Deposit
						if (transaction.getType().equals(TransactionTypes.DEPOSIT))
							accountItem.setCurrentBalance(currentBalance.subtract(transaction.getAmount()));
						// Other transaction type
						else
							accountItem.setCurrentBalance(currentBalance.add(transaction.getAmount()));
						// Update destination account
					} else if (accountItem.equals(transaction.getToAccount())) {
						// Accounts currencies are different
						if (!accountItem.getCurrency().equals(transaction.getAccount().getCurrency())) {
							// Get converted amount to destination account currency
							BigDecimal convertedAmount = transaction.getAmountToAccountCurrency();
							accountItem.setCurrentBalance(currentBalance.subtract(convertedAmount));
						} else {
							accountItem.setCurrentBalance(currentBalance.subtract(transaction.getAmount()));
						}
					}
				}
			}
		}
	}

	@Override
	public void transactionExecuted(Transaction transaction) {
		// Unlike the other two transaction callbacks, this one has no isExecuted check, since the
		// event itself signals that the transaction now takes effect. An account matching both
		// source and destination takes only the source branch because of the else-if.
		for (Account accountItem : accounts.values()) {
			BigDecimal currentBalance = accountItem.getCurrentBalance();

			// Update current balance for each account impacted
			// Amount differs from 0
			if (transaction.getAmount().signum() != 0) {
				// Update source account balance
				if (accountItem.equals(transaction.getAccount())) {
					// Deposit
					if (transaction.getType().equals(TransactionTypes.DEPOSIT))
						accountItem.setCurrentBalance(currentBalance.add(transaction.getAmount()));
					else
						accountItem.setCurrentBalance(currentBalance.subtract(transaction.getAmount()));
					// Update destination account balance
				} else if (accountItem.equals(transaction.getToAccount())) {
					// Accounts currencies are different
					if (!accountItem.getCurrency().equals(transaction.getAccount().getCurrency())) {
						// Get converted amount to destination account currency
						BigDecimal convertedAmount = transaction.getAmountToAccountCurrency();
						accountItem.setCurrentBalance(currentBalance.add(convertedAmount));
					} else {
						accountItem.setCurrentBalance(currentBalance.add(transaction.getAmount()));
					}
				}
			}
		}
	}

	/**
	 * Callers must raise account and transaction events through this instance for the cached
	 * balances to follow.
	 */
	public EventAggregator getEventAggregator() {
		return eventAggregator;
	}
}
