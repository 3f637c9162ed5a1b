/*
 * Declares the data-access contract for recurrent transactions: the inherited IDao list
 * operations, two lookups, and the table and column names from which SQL for the
 * RECURRENT_TRANSACTIONS table is built.
 */
package com.solrero.finance.core.transaction.dao;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.core.types.IDao;

import java.util.Date;
import java.util.List;

public interface RecurrentTransactionDao extends IDao<RecurrentTransaction> {
	String TABLE = "RECURRENT_TRANSACTIONS";
	String RECURRENT_TRANSACTION_ID = "recurrent_transaction_id";
	String ACCOUNT_ID = "account_id";
	String TO_ACCOUNT_ID = "to_account_id";
	String TRANSACTION_TYPE = "transaction_type";
	String AMOUNT = "amount";
	String EXCHANGE_RATE = "exchange_rate";
	String CATEGORY_ID = "category_id";
	String SUBCATEGORY_ID = "subcategory_id";
	String PAYEE_ID = "payee_id";
	String COMMENT = "comment";
	String BEGIN_DATE = "BEGIN_DATE";
	String END_DATE = "END_DATE";
	String FREQUENCY = "FREQUENCY";
	String INTERVAL = "INTERVAL";
	String DAYS_OF_MONTH = "DAYS_OF_MONTH";
	String WEEKDAYS = "WEEKDAYS";

	/**
	 * Takes the id as an Integer that can be null, unlike the primitive int of
	 * getRecurrentTransaction, and combines it with account, type, status and a date range; every
	 * parameter is an object reference, so a caller can pass null for any of them.
	 */
	List<RecurrentTransaction> getRecurrentTransactions(Integer recurrentTransactionId, Account account,
			TransactionTypes transactionType, Transaction.Status status, Date fromDate, Date toDate) throws DataSourceException;

	RecurrentTransaction getRecurrentTransaction(int id) throws DataSourceException;

}
