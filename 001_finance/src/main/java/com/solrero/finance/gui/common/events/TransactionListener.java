/*
 * Callback for transaction events; ModelEventAggregator reports execution through its own method,
 * separate from update.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.transaction.bo.Transaction;

public interface TransactionListener {
	
	void transactionCreated(Transaction transaction);
	
	void transactionUpdated(Transaction transaction);
	
	void transactionDeleted(Transaction transaction);
	
	void transactionExecuted(Transaction transaction);
}
