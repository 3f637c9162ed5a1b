/*
 * Declares the data-access contract for single transactions in the TRANSACTIONS table: column
 * names, lookups by id or by filter, and amounts returned as BigDecimal.
 */
package com.solrero.finance.core.transaction.dao;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.core.types.IDao;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface SimpleTransactionDao extends IDao<SimpleTransaction> {
	String TABLE = "TRANSACTIONS";
	String TRANSACTION_ID = "transaction_id";
	String ACCOUNT_ID = "account_id";
	String TO_ACCOUNT_ID = "to_account_id";
	/**
	 * Column that links a transaction row to a recurrent transaction's id, under the same name
	 * RecurrentTransactionDao uses for its key.
	 */
	String RECURRENT_TRANSACTION_ID = "recurrent_transaction_id";
	String TRANSACTION_TYPE = "transaction_type";
	String AMOUNT = "amount";
	String EXCHANGE_RATE = "exchange_rate";
	String CATEGORY_ID = "category_id";
	String SUBCATEGORY_ID = "subcategory_id";
	String PLANNED_DATE = "planned_date";
	String EXECUTION_DATE = "execution_date";
	String PAYEE_ID = "payee_id";
	String CLEARED = "cleared";
	String CLEARED_TRANSFER = "cleared_transfer";
	String COMMENT = "comment";
	String EXECUTED = "executed";
	String PLANNED = "planned";

	/**
	 * Transaction ids here are long, while recurrent transaction ids are int.
	 */
	SimpleTransaction getTransaction(long id) throws DataSourceException;

	List<SimpleTransaction> getTransactions(Integer recurrentTransactionId, Date fromDate, Date toDate)
			throws DataSourceException;

	/**
	 * Uses the same filters as the recurrent query, plus the boxed cleared and executed flags,
	 * which accept null as well as true or false.
	 */
	List<SimpleTransaction> getTransactions(Account account, Boolean cleared, Boolean executed,
			TransactionTypes transactionType, Transaction.Status status, Date fromDate, Date toDate) throws DataSourceException;

	BigDecimal getAccountBalance(Account account, Date dataSourceId, Boolean cleared) throws DataSourceException;

	/**
	 * Income and expenses are separate calls over the same start and end dates, and each returns a
	 * single BigDecimal.
	 */
	BigDecimal getIncome(Date startDate, Date endDate) throws DataSourceException;

	BigDecimal getExpenses(Date startDate, Date endDate) throws DataSourceException;

}
