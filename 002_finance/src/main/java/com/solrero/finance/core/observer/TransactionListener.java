package com.solrero.finance.core.observer;

import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionLine;

/**
 * Event handler for messaging about transaction changes.
 */
public interface TransactionListener {

    /**
     * Called when a new transaction is added.
     *
     * @param transaction the transaction
     */
    void transactionAdded(final Transaction transaction);

    /**
     * Called when a new item is added.
     *
     * @param item the transaction item
     */
    void itemAdded(final TransactionLine item);

    /**
     * Called when a transaction is changed.
     *
     * @param transaction the transaction
     */
    void transactionChanged(final Transaction transaction);

    /**
     * Called when a transaction is removed.
     *
     * @param transaction the transaction
     */
    void transactionRemoved(final Transaction transaction);
}
