/*
 * Implements SQL persistence for simple transactions against a TRANSACTIONS table in the schema
 * named by userConfig. It batches inserts, updates and deletes, and it queries transactions with
 * optional filters. For filtered queries it first collects category, subcategory and payee ids,
 * then fills their names with separate IN-list queries. It also computes an account balance from
 * stored and recurrent transactions, and a base-currency income total. Every method acquires its
 * statement through getConnection(), wraps any SQLException in a DataSourceException, and releases
 * the statement and result set in a finally block.
 */
package com.solrero.finance.core.transaction.dao.impl;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.core.transaction.dao.SimpleTransactionDao;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each query qualifies table names with userConfig.getSchema(), so the same DAO instance works
 * against whichever schema the user configuration points at.
 */
public class H2SimpleTransactionDao extends DatabaseDao<SimpleTransaction> implements SimpleTransactionDao {

	/**
	 * Inserts every transaction in one JDBC batch, then writes the database-generated keys back
	 * into the transaction objects as their ids.
	 */
	@Override
	public void save(List<SimpleTransaction> transactions) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			StringBuilder statement = new StringBuilder();
			// The column list below fixes the parameter positions 1 to 16; any column added here
			// needs a matching placeholder and setter at the same index in the loop.
			statement.append("INSERT INTO ").append(userConfig.getSchema()).append(".").append("TRANSACTIONS").append("(");
			statement.append("account_id,");
			statement.append("to_account_id,");
			statement.append("recurrent_transaction_id,");
			statement.append("transaction_type,");
			statement.append("amount,");
			statement.append("category_id,");
			statement.append("subcategory_id,");
			statement.append("planned_date,");
			statement.append("execution_date,");
			statement.append("payee_id,");
			statement.append("cleared,");
			statement.append("cleared_transfer,");
			statement.append("comment,");
			statement.append("executed,");
			statement.append("exchange_rate,");
			statement.append("planned");
			statement.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// RETURN_GENERATED_KEYS is required so that getGeneratedKeys() below can return the
			// auto-increment ids produced by the batch.
			preparedStatement = getConnection().prepareStatement(statement.toString(), Statement.RETURN_GENERATED_KEYS);
			for (SimpleTransaction transaction : transactions) {
				// The account is bound without a null check, so every transaction passed in must
				// have an account; the optional references that follow are written as SQL NULL
				// through setNull instead.
				preparedStatement.setInt(1, transaction.getAccount().getId());
				if (transaction.getToAccount() != null) {
					preparedStatement.setInt(2, transaction.getToAccount().getId());
				} else {
					preparedStatement.setNull(2, Types.INTEGER);
				}
				if (transaction.getRecurrentTransactionId() != null) {
					preparedStatement.setInt(3, transaction.getRecurrentTransactionId());
				} else {
					preparedStatement.setNull(3, Types.INTEGER);					
				}
				preparedStatement.setString(4, transaction.getType().getId());
				preparedStatement.setBigDecimal(5, transaction.getAmount());
				if (transaction.getCategory() != null) {
					preparedStatement.setInt(6, transaction.getCategory().getId());
				} else {
					preparedStatement.setNull(6, Types.INTEGER);	
				}
				if (transaction.getSubcategory() != null) {
					preparedStatement.setInt(7, transaction.getSubcategory().getId());
				} else {
					preparedStatement.setNull(7, Types.INTEGER);	
				}
				// The planned date is converted through its epoch milliseconds into java.sql.Date
				// and must be non-null; the execution date on the next line may be null and is
				// bound as NULL.
				preparedStatement.setDate(8, new Date(transaction.getPlannedDate().getTime()));
				preparedStatement.setDate(9, (transaction.getExecutionDate() != null) ? new Date(transaction.getExecutionDate().getTime()) : null);
				if (transaction.getPayee() != null) {
					preparedStatement.setInt(10, transaction.getPayee().getId());
				} else {
					preparedStatement.setNull(10, Types.INTEGER);
				}
				preparedStatement.setBoolean(11, transaction.isCleared());
				preparedStatement.setBoolean(12, transaction.isClearedTransfer());
				preparedStatement.setString(13, transaction.getComment());
				preparedStatement.setBoolean(14, transaction.isExecuted());
				if (transaction.getExchangeRate() != null) {
					preparedStatement.setBigDecimal(15, transaction.getExchangeRate());
				} else {
					preparedStatement.setNull(15, Types.DECIMAL);
				}
				preparedStatement.setBoolean(16, transaction.isPlanned());
				// Each transaction adds one parameter set to the batch, and the same prepared
				// statement is reused for all of them.
				preparedStatement.addBatch();
			}
			preparedStatement.executeBatch();
			// Only the first row of generated keys is read; ids are then handed out downward
			// starting at the last list element.
			resultSet = preparedStatement.getGeneratedKeys();
			resultSet.next();
			long firstAutoIncrement = resultSet.getLong(1);
			// For example, with three transactions and a key value of 12, the loop sets ids 12, 11
			// and 10 on elements 2, 1 and 0, so the list order is treated as the insertion order
			// of consecutive keys.
			for (int i=transactions.size()-1; i >= 0; i--) {
				transactions.get(i).setId(firstAutoIncrement);
				--firstAutoIncrement;
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
	}

	/**
	 * Rewrites all sixteen data columns of each transaction in one batch, matching rows by
	 * transaction id; the parameter layout mirrors save, with the id added as parameter 17.
	 */
	@Override
	public void update(List<SimpleTransaction> transactions) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		try {
			StringBuilder statement = new StringBuilder();
			statement.append("UPDATE ").append(userConfig.getSchema()).append(".").append("TRANSACTIONS").append(" SET ");
			statement.append("account_id = ?,");
			statement.append("to_account_id = ?,");
			statement.append("recurrent_transaction_id = ?,");
			statement.append("transaction_type = ?,");
			statement.append("amount = ?,");
			statement.append("category_id = ?,");
			statement.append("subcategory_id = ?,");
			statement.append("planned_date = ?,");
			statement.append("execution_date = ?,");
			statement.append("payee_id = ?,");
			statement.append("cleared = ?,");
			statement.append("cleared_transfer = ?,");
			statement.append("comment = ?,");
			statement.append("executed = ?,");
			statement.append("exchange_rate = ?,");
			statement.append("planned = ?");
			// The WHERE placeholder comes after the sixteen SET placeholders, which is why the id
			// is bound last at index 17.
			statement.append(" WHERE transaction_id=?");	
			preparedStatement = getConnection().prepareStatement(statement.toString());
			for (SimpleTransaction transaction : transactions) {
				preparedStatement.setInt(1, transaction.getAccount().getId());
				if (transaction.getToAccount() != null) {
					preparedStatement.setInt(2, transaction.getToAccount().getId());
				} else {
					preparedStatement.setNull(2, Types.INTEGER);
				}
				if (transaction.getRecurrentTransactionId() != null) {
					preparedStatement.setInt(3, transaction.getRecurrentTransactionId());
				} else {
					preparedStatement.setNull(3, Types.INTEGER);					
				}
				preparedStatement.setString(4, transaction.getType().getId());
				preparedStatement.setBigDecimal(5, transaction.getAmount());
				if (transaction.getCategory() != null) {
					preparedStatement.setInt(6, transaction.getCategory().getId());
				} else {
					preparedStatement.setNull(6, Types.INTEGER);
				}
				if (transaction.getSubcategory() != null) {
					preparedStatement.setInt(7, transaction.getSubcategory().getId());
				} else {
					preparedStatement.setNull(7, Types.INTEGER);
				}
				preparedStatement.setDate(8, new Date(transaction.getPlannedDate().getTime()));
				preparedStatement.setDate(9, (transaction.getExecutionDate() != null) ? new Date(transaction.getExecutionDate().getTime()) : null);
				if (transaction.getPayee() != null) {
					preparedStatement.setInt(10, transaction.getPayee().getId());
				} else {
					preparedStatement.setNull(10, Types.INTEGER);
				}
				preparedStatement.setBoolean(11, transaction.isCleared());
				preparedStatement.setBoolean(12, transaction.isClearedTransfer());
				preparedStatement.setString(13, transaction.getComment());
				preparedStatement.setBoolean(14, transaction.isExecuted());
				if (transaction.getExchangeRate() != null) {
					preparedStatement.setBigDecimal(15, transaction.getExchangeRate());
				} else {
					preparedStatement.setNull(15, Types.DECIMAL);
				}
				preparedStatement.setBoolean(16, transaction.isPlanned());
				// A transaction whose id matches no row is updated nowhere, and no error is raised
				// by this code for it.
				preparedStatement.setLong(17, transaction.getId());
				preparedStatement.addBatch();
			}
			preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(null, preparedStatement);
		}
	}

	/**
	 * Removes each transaction's row by id in a single batch; only getId() is read from each
	 * object.
	 */
	@Override
	public void delete(List<SimpleTransaction> transactions) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		try {
			StringBuilder statement = new StringBuilder();
			statement.append("DELETE FROM ").append(userConfig.getSchema()).append(".").append("TRANSACTIONS");
			statement.append(" WHERE transaction_id=?");
			preparedStatement = getConnection().prepareStatement(statement.toString());
			for (SimpleTransaction transaction : transactions) {
				preparedStatement.setLong(1, transaction.getId());
				preparedStatement.addBatch();
			}
			preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(null, preparedStatement);
		}
	}

	/**
	 * Returns transactions touching an account, filtered by optional execution flag, planned flag,
	 * type, status and date range; every null argument drops its condition.
	 */
	@Override
	public List<SimpleTransaction> getTransactions(Account account, Boolean executed, Boolean planned, TransactionTypes type, Transaction.Status status, java.util.Date beginDate, java.util.Date endDate) throws DataSourceException {
		List<SimpleTransaction> transactions = new ArrayList<SimpleTransaction>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			//TABLE NAMES
			String CATEGORIES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("CATEGORIES").toString();
			String SUBCATEGORIES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("SUBCATEGORIES").toString();
			String PAYEES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("PAYEES").toString();			
			//HASH MAPS
			Map<Integer, Category> categories = new HashMap<Integer, Category>();
			Map<Integer, Subcategory> subcategories = new HashMap<Integer, Subcategory>();
			Map<Integer, Payee> payees = new HashMap<Integer, Payee>();
			//GET TRANSACTIONS FROM DATABASE
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("transaction_id,");
			query.append("account_id,");
			query.append("to_account_id,");
			query.append("recurrent_transaction_id,");
			query.append("category_id,");
			query.append("subcategory_id,");
			query.append("payee_id,");
			query.append("exchange_rate,");
			query.append("transaction_type,");
			query.append("amount,");
			query.append("planned_date,");
			query.append("execution_date,");
			query.append("cleared,");
			query.append("cleared_transfer,");
			query.append("comment,");
			query.append("executed,");
			query.append("planned");
			query.append(" FROM ").append(userConfig.getSchema()).append(".").append("TRANSACTIONS");
			// With no account, each comparison becomes column=column, which is true for any row
			// where that column is non-null, so the filter effectively covers all accounts.
			String accountCondition = (account != null) ? "?" : "account_id";
			String toAccountCondition = (account != null) ? "?" : "to_account_id";
			query.append(" WHERE (account_id=").append(accountCondition);
			query.append(" OR to_account_id=").append(toAccountCondition).append(")");
			// The optional conditions are appended in a fixed order, and the binding block below
			// must set parameters in exactly that order, or values land on the wrong placeholders.
			if (executed != null) {
				query.append(" AND executed=?");
			}
			if (planned != null) {
				query.append(" AND planned=?");
			}
			if (type != null) {
				query.append(" AND transaction_type=?");
			}
			// EXECUTED adds no placeholder, while EXPIRED, TO_BE_EXECUTED_TODAY and
			// TO_BE_EXECUTED_IN_FUTURE each add one placeholder compared against planned_date;
			// NOT_SPECIFIED and null add nothing.
			if (status != null && !status.equals(Transaction.Status.NOT_SPECIFIED)) {
				if (status.equals(Transaction.Status.EXECUTED)) {
					query.append(" AND executed='true'");
				} else if (status.equals(Transaction.Status.EXPIRED)) {
					query.append(" AND executed='false' AND planned_date<?");
				} else if (status.equals(Transaction.Status.TO_BE_EXECUTED_TODAY)) {
					query.append(" AND executed='false' AND planned_date=?");
				} else if (status.equals(Transaction.Status.TO_BE_EXECUTED_IN_FUTURE)) {
					query.append(" AND executed='false' AND planned_date>?");
				}
			} 
			// The CASE picks execution_date for executed rows and planned_date otherwise, and it
			// carries two placeholders that both receive the same begin date.
			if (beginDate != null) {
				query.append(" AND (CASE WHEN executed='true' THEN execution_date >=? ELSE planned_date>=? END)");
			}
			if (endDate != null) {
				query.append(" AND (CASE WHEN executed='true' THEN execution_date <=? ELSE planned_date<=? END)");
			}
			preparedStatement = getConnection().prepareStatement(query.toString());
			//Fill values in query
			int parameterIndex = 1;
			if (account != null) {
				preparedStatement.setInt(parameterIndex, account.getId());
				  ++parameterIndex; 
				preparedStatement.setInt(parameterIndex, account.getId());
				  ++parameterIndex;
			}
			if (executed != null) {
				preparedStatement.setBoolean(parameterIndex, executed);
				  ++parameterIndex;
			}
			if (planned != null) {
				preparedStatement.setBoolean(parameterIndex, planned);
				  ++parameterIndex;
			}
			if (type != null) {
				preparedStatement.setString(parameterIndex, type.getId());
				  ++parameterIndex;
			}
			// This test mirrors the status branches above: exactly the status values that appended
			// a planned_date placeholder get today's date bound here.
			if (status != null && !status.equals(Transaction.Status.NOT_SPECIFIED) && !status.equals(Transaction.Status.EXECUTED)) {
				preparedStatement.setDate(parameterIndex, new Date(DateUtilsCustom.getToday().getTime()));
				  ++parameterIndex;
			}
			if (beginDate != null) {
				preparedStatement.setDate(parameterIndex, new Date(beginDate.getTime()));
				  ++parameterIndex;
				preparedStatement.setDate(parameterIndex, new Date(beginDate.getTime()));
				  ++parameterIndex;
			}
			if (endDate != null) {
				preparedStatement.setDate(parameterIndex, new Date(endDate.getTime()));
				  ++parameterIndex;
				preparedStatement.setDate(parameterIndex, new Date(endDate.getTime()));
				  ++parameterIndex;
			}
			resultSet = preparedStatement.executeQuery();
			while(resultSet.next()) {
				// Scalar columns are copied directly; nullable integer columns follow, because
				// getInt returns 0 for NULL and only wasNull() tells the two apart.
				SimpleTransaction transaction = new SimpleTransaction(userConfig);
				transaction.setId(resultSet.getLong("transaction_id"));
				// Accounts are resolved through userConfig.getAccount rather than loaded from the
				// database, so this query never joins the accounts table.
				transaction.setAccount(userConfig.getAccount(resultSet.getInt("account_id")));
				transaction.setType(TransactionTypes.getTransactionType(resultSet.getString("transaction_type")));
				transaction.setAmount(resultSet.getBigDecimal("amount"));
				transaction.setExchangeRate(resultSet.getBigDecimal("exchange_rate"));
				transaction.setPlannedDate(resultSet.getDate("planned_date"));
				transaction.setExecutionDate(resultSet.getDate("execution_date"));
				transaction.setCleared(resultSet.getBoolean("cleared"));
				transaction.setClearedTransfer(resultSet.getBoolean("cleared_transfer"));
				transaction.setComment(resultSet.getString("comment"));
				transaction.setExecuted(resultSet.getBoolean("executed"));
				transaction.setPlanned(resultSet.getBoolean("planned"));
				//Integer values could be null!
				int toAccountId = resultSet.getInt("to_account_id");
				if (!resultSet.wasNull()) {
					transaction.setToAccount(userConfig.getAccount(toAccountId));
				}
				int recTransId = resultSet.getInt("recurrent_transaction_id");
				if (!resultSet.wasNull()) {
					transaction.setRecurrentTransactionId(recTransId);
				}
				int categoryId = resultSet.getInt("category_id");
				if (!resultSet.wasNull()) {
					// At this stage only the id is set on a new Category; its name is filled by
					// the category query after all transaction rows are read.
					if (categories.keySet().contains(categoryId)) {
						transaction.setCategory(categories.get(categoryId));
					} else {
						Category category = new Category(userConfig);
						category.setId(categoryId);
						categories.put(categoryId, category);
						transaction.setCategory(category);
					}
				}
				int subcategoryId = resultSet.getInt("subcategory_id");
				if (!resultSet.wasNull()) {
					if (subcategories.keySet().contains(subcategoryId)) {
						transaction.setSubcategory(subcategories.get(subcategoryId));
					} else {
						Subcategory subcategory = new Subcategory(userConfig);
						subcategory.setId(subcategoryId);
						subcategories.put(subcategoryId, subcategory);
						transaction.setSubcategory(subcategory);
					}
				}
				int payeeId = resultSet.getInt("payee_id");
				if (!resultSet.wasNull()) {
					if (payees.keySet().contains(payeeId)) {
						transaction.setPayee(payees.get(payeeId));
					} else {
						Payee payee = new Payee(userConfig);
						payee.setId(payeeId);
						payees.put(payeeId, payee);
						transaction.setPayee(payee);
					}
				}
				transactions.add(transaction);
			}		
			//GET CATEGORIES FROM DATABASE
			StringBuilder query1 = new StringBuilder();
			query1.append("SELECT ");
			query1.append("category_id,");
			query1.append("category_name");
			query1.append(" FROM ").append(CATEGORIES_TABLE);
			StringBuilder inClauseParams = new StringBuilder();
			int categoriesCounts = categories.keySet().size();
			// Builds one placeholder per collected id joined by commas; for example, three
			// category ids produce "?,?,?".
			for (int i=0; i<categoriesCounts; i++) {
				inClauseParams.append('?');
				if (i != (categoriesCounts-1)) {
					inClauseParams.append(',');
				}
			}
			query1.append(" WHERE category_id IN (").append(inClauseParams.toString()).append(")");
			// The previous result set and statement are released before the variable is
			// reassigned, so only the current pair remains for the finally block.
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(query1.toString());
			int categoryParameterIndex = 1;
			// The key set is iterated once for binding; placeholder positions only need to match
			// the number of ids, not any particular order.
			for (int categoryId : (categories.keySet())) {
				preparedStatement.setInt(categoryParameterIndex, categoryId);
				  ++categoryParameterIndex;
			}
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				// The object taken from the map is the one already attached to the transactions,
				// so setting its name updates every transaction sharing that category.
				Category category = categories.get(resultSet.getInt("category_id"));
				category.setName(resultSet.getString("category_name"));
			}
			//GET SUBCATEGORIES FROM DATABASE
			StringBuilder query2 = new StringBuilder();
			query2.append("SELECT ");
			query2.append("subcategory_id,");
			query2.append("category_id,");
			query2.append("subcategory_name");
			query2.append(" FROM ").append(SUBCATEGORIES_TABLE);
			StringBuilder inClauseParams1 = new StringBuilder();
			int subcategoriesCounts = subcategories.keySet().size();
			for (int i=0; i<subcategoriesCounts; i++) {
				inClauseParams1.append('?');
				if (i != (subcategoriesCounts-1)) {
					inClauseParams1.append(',');
				}
			}
			query2.append(" WHERE subcategory_id IN (").append(inClauseParams1.toString()).append(")");
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(query2.toString());
			int subcategoryParameterIndex = 1;
			for (int subcategoryId : (subcategories.keySet())) {
				preparedStatement.setInt(subcategoryParameterIndex, subcategoryId);
				  ++subcategoryParameterIndex;
			}
			resultSet = preparedStatement.executeQuery();
			//fill subcategories
			while (resultSet.next()) {
				Subcategory subcategory = subcategories.get(resultSet.getInt("subcategory_id"));
				// The parent category comes from the categories map, so it is null when no loaded
				// transaction referenced that category id directly.
				subcategory.setCategory(categories.get(resultSet.getInt("category_id")));
				subcategory.setName(resultSet.getString("subcategory_name"));
			}
			//GET PAYEES FROM DATABASE
			StringBuilder query3 = new StringBuilder();
			query3.append("SELECT ");
			query3.append("payee_id,");
			query3.append("payee_name");
			query3.append(" FROM ").append(PAYEES_TABLE);
			StringBuilder inClauseParams2 = new StringBuilder();
			int payeesCounts = payees.keySet().size();
			for (int i=0; i<payeesCounts; i++) {
				inClauseParams2.append('?');
				if (i != (payeesCounts-1)) {
					inClauseParams2.append(',');
				}
			}
			query3.append(" WHERE payee_id IN (").append(inClauseParams2.toString()).append(")");
			// The same release-then-prepare order applies here before the payee lookup.
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(query3.toString());
			int payeeParameterIndex = 1;
			for (int payeeId : (payees.keySet())) {
				preparedStatement.setInt(payeeParameterIndex, payeeId);
				  ++payeeParameterIndex;
			}
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				// Payee names are filled in place on the shared instances, in the same way as
				// category and subcategory names.
				Payee payee = payees.get(resultSet.getInt("payee_id"));
				payee.setName(resultSet.getString("payee_name"));
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		// Reached only when no exception occurred; the finally block has already released the last
		// statement and result set.
		return transactions;
	}

	/**
	 * Loads one transaction by id and resolves its category, subcategory and payee names in the
	 * same query through left joins.
	 */
	@Override
	public SimpleTransaction getTransaction(long id) throws DataSourceException {
		SimpleTransaction transaction = new SimpleTransaction(userConfig);
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			//TABLE NAMES
			String TRANSACTIONS_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("TRANSACTIONS").toString();
			String CATEGORIES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("CATEGORIES").toString();
			String SUBCATEGORIES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("SUBCATEGORIES").toString();
			String PAYEES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("PAYEES").toString();
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("account_id,");
			query.append("to_account_id,");
			query.append("recurrent_transaction_id,");
			query.append("transaction_type,");
			query.append("amount,");
			query.append("exchange_rate,");
			query.append("planned_date,");
			query.append("execution_date,");
			query.append("cleared,");
			query.append("cleared_transfer,");
			query.append("comment,");
			query.append("executed,");
			query.append("planned,");
			query.append(CATEGORIES_TABLE).append(".").append("category_id").append(",");
			query.append(CATEGORIES_TABLE).append(".").append("category_name").append(",");
			query.append(SUBCATEGORIES_TABLE).append(".").append("subcategory_id").append(",");
			query.append(SUBCATEGORIES_TABLE).append(".").append("subcategory_name").append(",");
			query.append(PAYEES_TABLE).append(".").append("payee_id").append(",");
			query.append(PAYEES_TABLE).append(".").append("payee_name");
			
			query.append(" FROM ").append(TRANSACTIONS_TABLE);
			// LEFT JOIN keeps the transaction row even when it has no category, subcategory or
			// payee; the joined columns are then NULL and are skipped through wasNull().
			query.append(" LEFT JOIN ").append(CATEGORIES_TABLE).append(" ON ")
			     .append(TRANSACTIONS_TABLE).append(".").append("category_id")
			     .append("=")
			     .append(CATEGORIES_TABLE).append(".").append("category_id");
			query.append(" LEFT JOIN ").append(SUBCATEGORIES_TABLE).append(" ON ")
	     	     .append(TRANSACTIONS_TABLE).append(".").append("subcategory_id")
	     	     .append("=")
	     	     .append(SUBCATEGORIES_TABLE).append(".").append("subcategory_id");
			query.append(" LEFT JOIN ").append(PAYEES_TABLE).append(" ON ")
	     	     .append(TRANSACTIONS_TABLE).append(".").append("payee_id")
	     	     .append("=")
	     	     .append(PAYEES_TABLE).append(".").append("payee_id");
			
			query.append(" WHERE transaction_id=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			preparedStatement.setLong(1, id);
			resultSet = preparedStatement.executeQuery();
			// If no row matches the id, the loop body never runs and the freshly constructed
			// transaction is returned without an id or any data.
			while(resultSet.next()) {
				transaction.setId(id);
				transaction.setAccount(userConfig.getAccount(resultSet.getInt("account_id")));
				//Integer values could be null!
				resultSet.getInt("to_account_id");
				if (!resultSet.wasNull()) {
					transaction.setToAccount(userConfig.getAccount(resultSet.getInt("to_account_id") ));
				}
				int recTransId = resultSet.getInt("recurrent_transaction_id");
				if (!resultSet.wasNull()) {
					transaction.setRecurrentTransactionId(recTransId);
				}
				int categoryId = resultSet.getInt("category_id");
				Category category = null;
				if (!resultSet.wasNull()) {
					category = new Category(userConfig);
					category.setId(categoryId);
					category.setName(resultSet.getString("category_name"));
					transaction.setCategory(category);
				}
				int subcategoryId = resultSet.getInt("subcategory_id");
				if (!resultSet.wasNull()) {
					Subcategory subcategory = new Subcategory(userConfig);
					subcategory.setId(subcategoryId);
					// The subcategory's parent is set to the category object from this same row,
					// which is null when the transaction itself has no category.
					subcategory.setCategory(category);
					subcategory.setName(resultSet.getString("subcategory_name"));
					transaction.setSubcategory(subcategory);
				}
				int payeeId = resultSet.getInt("payee_id");
				if (!resultSet.wasNull()) {
					Payee payee = new Payee(userConfig);
					payee.setId(payeeId);
					payee.setName(resultSet.getString("payee_name"));
					transaction.setPayee(payee);
				}
				transaction.setType(TransactionTypes.getTransactionType(resultSet.getString("transaction_type")));
				transaction.setAmount(resultSet.getBigDecimal("amount"));
				transaction.setExchangeRate(resultSet.getBigDecimal("exchange_rate"));
				transaction.setPlannedDate(resultSet.getDate("planned_date"));
				transaction.setExecutionDate(resultSet.getDate("execution_date"));
				transaction.setCleared(resultSet.getBoolean("cleared"));
				transaction.setClearedTransfer(resultSet.getBoolean("cleared_transfer"));
				transaction.setComment(resultSet.getString("comment"));
				transaction.setExecuted(resultSet.getBoolean("executed"));
				transaction.setPlanned(resultSet.getBoolean("planned"));
			}		
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		// The transaction is created before the try block, so a caller always receives a non-null
		// object unless an exception is thrown.
		return transaction;
	}

	/**
	 * Returns transactions linked to a recurrent transaction, optionally restricted to one
	 * recurrent id and to a planned-date range, with names resolved through left joins.
	 */
	@Override
	public List<SimpleTransaction> getTransactions(Integer recurrentTransactionId, java.util.Date beginDate, java.util.Date endDate) throws DataSourceException {
		List<SimpleTransaction> transactions = new ArrayList<SimpleTransaction>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			//TABLE NAMES
			String TRANSACTIONS_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("TRANSACTIONS").toString();
			String CATEGORIES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("CATEGORIES").toString();
			String SUBCATEGORIES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("SUBCATEGORIES").toString();
			String PAYEES_TABLE = new StringBuilder().append(userConfig.getSchema()).append(".").append("PAYEES").toString();
			StringBuilder query = new StringBuilder();
			//PREPARE QUERY
			query.append("SELECT ");
			query.append("transaction_id,");
			query.append("account_id,");
			query.append("to_account_id,");
			query.append("recurrent_transaction_id,");
			query.append("transaction_type,");
			query.append("amount,");
			query.append("exchange_rate,");
			query.append("planned_date,");
			query.append("execution_date,");
			query.append("cleared,");
			query.append("cleared_transfer,");
			query.append("comment,");
			query.append("executed,");
			query.append("planned,");
			query.append(CATEGORIES_TABLE).append(".").append("category_id").append(",");
			query.append(CATEGORIES_TABLE).append(".").append("category_name").append(",");
			query.append(SUBCATEGORIES_TABLE).append(".").append("subcategory_id").append(",");
			query.append(SUBCATEGORIES_TABLE).append(".").append("subcategory_name").append(",");
			query.append(PAYEES_TABLE).append(".").append("payee_id").append(",");
			query.append(PAYEES_TABLE).append(".").append("payee_name");
			
			query.append(" FROM ").append(TRANSACTIONS_TABLE);
			query.append(" LEFT JOIN ").append(CATEGORIES_TABLE).append(" ON ")
			     .append(TRANSACTIONS_TABLE).append(".").append("category_id")
			     .append("=")
			     .append(CATEGORIES_TABLE).append(".").append("category_id");
			query.append(" LEFT JOIN ").append(SUBCATEGORIES_TABLE).append(" ON ")
	     	     .append(TRANSACTIONS_TABLE).append(".").append("subcategory_id")
	     	     .append("=")
	     	     .append(SUBCATEGORIES_TABLE).append(".").append("subcategory_id");
			query.append(" LEFT JOIN ").append(PAYEES_TABLE).append(" ON ")
	     	     .append(TRANSACTIONS_TABLE).append(".").append("payee_id")
	     	     .append("=")
	     	     .append(PAYEES_TABLE).append(".").append("payee_id");
			
			// Under SQL NULL comparison rules, column=column is not true when the column is NULL,
			// so rows without a recurrent transaction id are excluded even when no id is given.
			query.append(" WHERE recurrent_transaction_id=recurrent_transaction_id");
			if (recurrentTransactionId != null) {
				query.append(" AND recurrent_transaction_id=?");
			}
			if (beginDate != null) {
				// Unlike the account-based query, this date range always compares planned_date,
				// whether or not the transaction was executed.
				query.append(" AND planned_date>=?");
			}
			if (endDate != null) {
				query.append(" AND planned_date<=?");
			}
			//CREATE STATEMENT
			preparedStatement = getConnection().prepareStatement(query.toString());
			//SET PARAMETERS
			int parameterIndex = 1;
			// Parameters are bound in the order their conditions were appended: recurrent id,
			// begin date, end date.
			if (recurrentTransactionId != null) {
				preparedStatement.setInt(parameterIndex, recurrentTransactionId);
				  ++parameterIndex;
			}
			if (beginDate != null) {
				preparedStatement.setDate(parameterIndex, new Date(beginDate.getTime()));
				  ++parameterIndex;
			}
			if (endDate != null) {
				preparedStatement.setDate(parameterIndex, new Date(endDate.getTime()));
				  ++parameterIndex;
			}
			//RUN QUERY
			resultSet = preparedStatement.executeQuery();
			while(resultSet.next()) {
				SimpleTransaction transaction = new SimpleTransaction(userConfig);
				transaction.setAccount(userConfig.getAccount(resultSet.getInt("account_id")));
				//Integer values could be null!
				resultSet.getInt("to_account_id");
				if (!resultSet.wasNull()) {
					transaction.setToAccount(userConfig.getAccount(resultSet.getInt("to_account_id") ));
				}
				int recTransId = resultSet.getInt("recurrent_transaction_id");
				if (!resultSet.wasNull()) {
					transaction.setRecurrentTransactionId(recTransId);
				}
				int categoryId = resultSet.getInt("category_id");
				Category category = null;
				if (!resultSet.wasNull()) {
					category = new Category(userConfig);
					category.setId(categoryId);
					category.setName(resultSet.getString("category_name"));
					transaction.setCategory(category);
				}
				int subcategoryId = resultSet.getInt("subcategory_id");
				if (!resultSet.wasNull()) {
					Subcategory subcategory = new Subcategory(userConfig);
					subcategory.setId(subcategoryId);
					subcategory.setCategory(category);
					subcategory.setName(resultSet.getString("subcategory_name"));
					transaction.setSubcategory(subcategory);
				}
				int payeeId = resultSet.getInt("payee_id");
				if (!resultSet.wasNull()) {
					Payee payee = new Payee(userConfig);
					payee.setId(payeeId);
					payee.setName(resultSet.getString("payee_name"));
					transaction.setPayee(payee);
				}
				// Each transaction here gets its own new category, subcategory and payee objects;
				// rows are not deduplicated as they are in the account-based query.
				transaction.setId(resultSet.getLong("transaction_id"));
				transaction.setType(TransactionTypes.getTransactionType(resultSet.getString("transaction_type")));
				transaction.setAmount(resultSet.getBigDecimal("amount"));
				transaction.setExchangeRate(resultSet.getBigDecimal("exchange_rate"));
				transaction.setPlannedDate(resultSet.getDate("planned_date"));
				transaction.setExecutionDate(resultSet.getDate("execution_date"));
				transaction.setCleared(resultSet.getBoolean("cleared"));
				transaction.setClearedTransfer(resultSet.getBoolean("cleared_transfer"));
				transaction.setComment(resultSet.getString("comment"));
				transaction.setExecuted(resultSet.getBoolean("executed"));
				transaction.setPlanned(resultSet.getBoolean("planned"));				
				transactions.add(transaction);
			}		
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		return transactions;
	}

	/**
	 * Starts from the account's opening balance, applies each matching stored transaction, and,
	 * unless only executed transactions are requested, also applies recurrent transactions for the
	 * account up to the date.
	 */
	@Override
	public BigDecimal getAccountBalance(Account account, java.util.Date date, Boolean executed) throws DataSourceException {
		// The account is mandatory because its id is bound to both account placeholders and its
		// opening balance seeds the total.
		if (account == null) {
			throw new IllegalStateException("Please specify account!");
		}
		BigDecimal balance = account.getOpeningBalance();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("account_id,");
			query.append("amount,");
			query.append("transaction_type,");
			query.append("exchange_rate");
			query.append(" FROM ").append(userConfig.getSchema()).append(".").append("TRANSACTIONS");
			// account_id=account_id is true for any row with a non-null account id, so it does not
			// narrow the account condition that follows.
			query.append(" WHERE account_id=account_id");
			query.append(" AND (account_id=? OR to_account_id=?)");
			if (executed != null) {
				query.append(" AND executed=?");
			}
			if (date != null) {
				// A date caps execution_date for executed rows and planned_date for the others,
				// with the same date bound to both placeholders.
				query.append(" AND (CASE WHEN executed='true' THEN execution_date<=? ELSE planned_date<=? END)");
			}
			preparedStatement = getConnection().prepareStatement(query.toString());
			//Fill environment values
			int parameterIndex = 1;
			preparedStatement.setInt(parameterIndex, account.getId());
			  ++parameterIndex;
			preparedStatement.setInt(parameterIndex, account.getId());
			  ++parameterIndex;
			if (executed != null) {
				preparedStatement.setBoolean(parameterIndex, executed);
				   ++parameterIndex;  
			}
			if (date != null) {
				preparedStatement.setDate(parameterIndex, new Date(date.getTime()));
				   ++parameterIndex;
				preparedStatement.setDate(parameterIndex, new Date(date.getTime()));
				   ++parameterIndex;
			}
			
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				TransactionTypes type = TransactionTypes.getTransactionType(resultSet.getString("transaction_type"));
				BigDecimal amount =  resultSet.getBigDecimal("amount"); 
				// Withdrawals subtract and deposits add their amount as stored; any other type
				// leaves the balance unchanged.
				if (type.equals(TransactionTypes.WITHDRAWAL)){
					balance = balance.subtract(amount);
				} else if (type.equals(TransactionTypes.DEPOSIT)) {
					balance = balance.add(amount);
				} else if (type.equals(TransactionTypes.TRANSFER)) {
					// When the row's account_id is this account, the transfer leaves it and the
					// amount is subtracted; otherwise the account is the receiving side of the
					// transfer.
					boolean transferFromAnotherAccount = (account.getId().intValue() != resultSet.getInt("account_id")) ? true : false;
					boolean transferToAnotherAccount = !transferFromAnotherAccount;
					if (transferToAnotherAccount) {
						balance = balance.subtract(amount);
					} else if (transferFromAnotherAccount) {
						// An incoming transfer is converted by its stored rate and rounded to two
						// decimals; for example, 100 at a rate of 1.25 adds 125.00, and a null
						// rate adds the raw amount.
						BigDecimal exchRate = resultSet.getBigDecimal("exchange_rate");
						if (exchRate != null) {
							balance = balance.add(amount.multiply(exchRate)
													    .setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE));
						} else {
							balance = balance.add(amount);
						}
					}
				}
			}
			//GET RECURRENT TRANSACTIONS FOR ACCOUNT AS WELL
			if (executed != null && executed) {
				return balance;
			} else {
				// The recurrent DAO is asked for the transactions of this account up to the date,
				// and each result is applied with the same withdrawal, deposit and transfer rules
				// as the rows above.
				List<RecurrentTransaction> transactions = DaoFactory.getRecurrentTransactionDao(userConfig).getRecurrentTransactions(null, account, null, null, null, date); 
				for (RecurrentTransaction transaction : transactions) {
					if (transaction.getType().equals(TransactionTypes.WITHDRAWAL)){
						balance = balance.subtract(transaction.getAmount());
					} else if (transaction.getType().equals(TransactionTypes.DEPOSIT)) {
						balance = balance.add(transaction.getAmount());
					} else if (transaction.getType().equals(TransactionTypes.TRANSFER)) {
						BigDecimal amount = transaction.getAmount();
						// The transfer direction is again decided by whether the recurrent
						// transaction's own account is this account, in which case the amount is
						// subtracted.
						boolean transferFromAnotherAccount = (account.getId().intValue() != transaction.getAccount().getId().intValue()) ? true : false;
						boolean transferToAnotherAccount = !transferFromAnotherAccount;
						if (transferToAnotherAccount) {
							balance = balance.subtract(amount);
						} else if (transferFromAnotherAccount) {
							BigDecimal exchRate = transaction.getExchangeRate();
							if (exchRate != null) {
								balance = balance.add(amount.multiply(exchRate)
														    .setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE));
							} else {
								balance = balance.add(amount);
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		return balance;
	}

	/**
	 * Sums executed deposits whose execution date falls within the inclusive range, converting
	 * each amount into the user's base currency where an exchange rate is known.
	 */
	@Override
	public BigDecimal getIncome(java.util.Date beginDate, java.util.Date endDate) throws DataSourceException {
		// Both dates are required; if either is null, an IllegalStateException is thrown before
		// any database access.
		if ((beginDate != null) && (endDate != null)) {
			BigDecimal income = BigDecimalFactory.getTransactionBigDecimal(0);
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			try {
				//Prepare inner values
				StringBuilder query = new StringBuilder();
				query.append("SELECT ");
				query.append("amount,");
				// The currency comes from the deposit's own account through the join on
				// account_id, and it is read back by the plain column name currency.
				query.append("ACCOUNTS.currency");
				query.append(" FROM ").append(userConfig.getSchema()).append(".").append("TRANSACTIONS");
				query.append(" LEFT JOIN ").append(userConfig.getSchema()).append(".").append("ACCOUNTS ON TRANSACTIONS.account_id=ACCOUNTS.account_id");
				// The deposit type id is appended directly into the SQL text; only the two dates
				// are bound as parameters.
				query.append(" WHERE transaction_type=").append(TransactionTypes.DEPOSIT.getId());
				query.append(" AND execution_date>=?");
				query.append(" AND execution_date<=?");
				//Execute statement
				preparedStatement = getConnection().prepareStatement(query.toString());
				preparedStatement.setDate(1, new Date(beginDate.getTime()));
				preparedStatement.setDate(2, new Date(endDate.getTime()));
				resultSet = preparedStatement.executeQuery();
				//Get currency exchange rates
				Currency baseCurrency = userConfig.getBaseCurrency();
				// Loads the exchange rates involving the base currency, and the loop below keys
				// each one by its other currency for a lookup per row.
				List<ExchangeRate> exchangeRates = DaoFactory.getExchangeRateDao(userConfig).getExchangeRates(baseCurrency, null, null, true);
				Map<Currency, ExchangeRate> exchRatesTmp = new HashMap<Currency, ExchangeRate>();
				for (ExchangeRate exchRate : exchangeRates) {
					// For example, a rate between the base currency and another currency is stored
					// under the other currency, whichever side of the pair the base currency is
					// on.
					exchRatesTmp.put(baseCurrency.equals(exchRate.getFirstCurrency()) ? exchRate.getSecondCurrency() : exchRate.getFirstCurrency(), exchRate);
				}
				//Iterate through all transactions and sum income amount
				while (resultSet.next()) {
					BigDecimal amount = resultSet.getBigDecimal("amount");
					Currency transactionCurrency = Currency.getInstance(resultSet.getString("currency"));
					// Amounts already in the base currency are added unchanged, and so are foreign
					// amounts that have no rate in the map.
					if (!baseCurrency.equals(transactionCurrency)) {
						ExchangeRate exchRate = exchRatesTmp.get(transactionCurrency);
						if (exchRate != null) {
							// If the transaction currency is the rate's first currency, the amount
							// is multiplied by the rate; if it is the second currency, the amount
							// is multiplied by ExchangeRate.invert of the rate, and both results
							// are rounded to two decimals.
							if (transactionCurrency.equals(exchRate.getFirstCurrency())) {
								amount = amount.multiply(exchRate.getExchangeRate())
											   .setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE);
							} else if (transactionCurrency.equals(exchRate.getSecondCurrency())) {
								amount = amount.multiply(ExchangeRate.invert(exchRate.getExchangeRate()))
											   .setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE);
							}
						}
					}
					// The running total starts from BigDecimalFactory.getTransactionBigDecimal(0)
					// and gains each converted amount in result-set order.
					income = income.add(amount);
				}				
			} catch (SQLException e) {
				throw new DataSourceException(e);
			} finally {
				release(resultSet, preparedStatement);
			}
			return income;
		} else {
			throw new IllegalStateException("Please specify both begin and end date !"); 
		}
	}

	@Override
	public BigDecimal getExpenses(java.util.Date beginDate, java.util.Date endDate) throws DataSourceException {
		return null;
	}
}
