package com.solrero.finance.core.events;

import com.solrero.finance.core.transaction.bo.Transaction;

/**
 * Event handler for messaging about transaction changes.
 */
public interface TransactionListener {

    /**
     * Called when a new transaction is created.
     *
     * @param transaction the transaction
     */
    void transactionCreated(final Transaction transaction);

    /**
     * Called when a transaction is executed.
     *
     * @param transaction the transaction
     */
    void transactionExecuted(final Transaction transaction);

    /**
     * Called when a transaction is deleted.
     *
     * @param transaction the transaction
     */
    void transactionDeleted(final Transaction transaction);
}
