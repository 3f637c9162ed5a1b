/*
 * Declares persistence for exceptions to recurrent transactions: only the IDao list operations,
 * plus the table and the two column names that the insert writes.
 */
package com.solrero.finance.core.transaction.dao;

import com.solrero.finance.core.transaction.bo.RecurrentTransactionException;
import com.solrero.finance.core.types.IDao;

public interface RecurrentTransactionExceptionDao extends IDao<RecurrentTransactionException> {
	String TABLE = "RECURRENT_TRANSACTIONS_EXCEPTIONS";
	String RECURRENT_TRANSACTION_EXCEPTION_ID = "recurrent_transaction_exception_id";
	String PLANNED_DATE = "planned_date";
}
