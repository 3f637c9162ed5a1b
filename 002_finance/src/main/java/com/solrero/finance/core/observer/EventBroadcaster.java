package com.solrero.finance.core.observer;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Notifies all registered account and transaction listeners about changes to the data.
 */
public final class EventBroadcaster {

	private List accountListeners = new ArrayList();
	private List transactionListeners = new ArrayList();

    /**
     * Register an account change listener.
     *
     * @param listener the listener
     */
    public final void addAccountListener(final AccountListener listener) {
		this.accountListeners.add(listener);
	}

    /**
     * The account was added.
     *
     * @param account the account
     */
    public final void notifyAccountAdded(final Account account) {
    	final Iterator it = this.accountListeners.iterator();
    	AccountListener listener;
    	while (it.hasNext()) {
    		listener = (AccountListener) it.next();
    		listener.accountAdded(account);
    	}
    }

    /**
     * The account was changed.
     *
     * @param account the account
     */
    public final void notifyAccountChanged(final Account account) {

    	final Iterator it = this.accountListeners.iterator();
    	AccountListener listener;
    	while (it.hasNext()) {
    		listener = (AccountListener) it.next();
    		listener.accountChanged(account);
    	}
    }

    /**
     * The account was removed.
     *
     * @param account the account
     */
    public final void notifyAccountRemoved(final Account account) {

    	final Iterator it = this.accountListeners.iterator();
    	AccountListener listener;
    	while (it.hasNext()) {
    		listener = (AccountListener) it.next();
    		listener.accountRemoved(account);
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
     * A new transaction was added.
     *
     * @param transaction the transaction
     */
    public final void notifyTransactionAdded(final Transaction transaction) {

    	final Iterator it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.transactionAdded(transaction);
    	}
    }

    /**
     * A new item was added.
     *
     * @param item the item
     */
    public final void notifyItemAdded(final TransactionLine item) {

    	final Iterator it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.itemAdded(item);
    	}
    }

    /**
     * A transaction was removed.
     *
     * @param transaction the transaction
     */
    public final void notifyTransactionRemoved(final Transaction transaction) {

    	final Iterator it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.transactionRemoved(transaction);
    	}
    }

    /**
     * A transaction was changed.
     *
     * @param transaction the transaction
     */
    public final void notifyTransactionChanged(final Transaction transaction) {

    	final Iterator it = this.transactionListeners.iterator();
    	TransactionListener listener;
    	while (it.hasNext()) {
    		listener = (TransactionListener) it.next();
    		listener.transactionChanged(transaction);
    	}
    }
}
