package com.solrero.finance.core.events;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.transaction.bo.Transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Notifies all registered account and transaction listeners about changes to the data.
 */
public final class EventAggregator {

	private List<AccountListener> accountListeners = new ArrayList<AccountListener>();
	private List<TransactionListener> transactionListeners = new ArrayList<TransactionListener>();

    /**
     * Register an account change listener.
     *
     * @param listener the listener
     */
    public final void addAccountListener(final AccountListener listener) {
		this.accountListeners.add(listener);
	}

    /**
     * The account was created.
     *
     * @param account the account
     */
    public final void notifyAccountCreated(final Account account) {
    	final Iterator<?> it = this.accountListeners.iterator();
    	AccountListener listener;
    	while (it.hasNext()) {
    		listener = (AccountListener) it.next();
    		listener.accountCreated(account);
    	}
    }

    /**
     * The account was updated.
     *
     * @param account the account
     */
    public final void notifyAccountUpdated(final Account account) {

    	final Iterator<?> it = this.accountListeners.iterator();
    	AccountListener listener;
    	while (it.hasNext()) {
    		listener = (AccountListener) it.next();
    		listener.accountUpdated(account);
    	}
    }

    /**
     * The account was deleted.
     *
     * @param account the account
     */
    public final void notifyAccountDeleted(final Account account) {

    	final Iterator<?> it = this.accountListeners.iterator();
    	AccountListener listener;
    	while (it.hasNext()) {
    		listener = (AccountListener) it.next();
    		listener.accountDeleted(account);
    	}
    }

    /**
     * Register a transaction change listener.
     *
     * @param listener the listener
     */
    public final void addTransactionListener(final TransactionListener listener) {
    	this.transactionListeners.add(listener);
    }

    /**
     * A new transaction was created.
     *
     * @param transaction the transaction
     */
    public final void notifyTransactionCreated(final Transaction transaction) {

    	final Iterator<?> it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.transactionCreated(transaction);
    	}
    }


    /**
     * A transaction was deleted.
     *
     * @param transaction the transaction
     */
    public final void notifyTransactionDeleted(final Transaction transaction) {

    	final Iterator<?> it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.transactionDeleted(transaction);
    	}
    }

    /**
     * A transaction was executed.
     *
     * @param transaction the transaction
     */
    public final void notifyTransactionExecuted(final Transaction transaction) {

    	final Iterator<?> it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.transactionExecuted(transaction);
    	}
    }
}
