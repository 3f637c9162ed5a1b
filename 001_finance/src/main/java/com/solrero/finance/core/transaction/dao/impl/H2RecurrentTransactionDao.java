/*
 * Stores recurring transaction definitions in the RECURRENT_TRANSACTIONS table of the schema named
 * by userConfig, and reads them back. save, update and delete each send one batched statement for
 * a whole list. getRecurrentTransactions loads the matching definitions first, then fetches
 * exception dates, categories, subcategories and payees in separate IN queries keyed by the ids it
 * collected. It then expands each definition into one RecurrentTransaction per occurrence date
 * that RecurrencePatternGenerator yields for the requested window. getRecurrentTransaction instead
 * loads one definition with its names joined in a single query, then its exception dates.
 */
package com.solrero.finance.core.transaction.dao.impl;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.finance.core.transaction.bo.RecurrencePatternGenerator;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.core.transaction.dao.RecurrentTransactionDao;
import com.solrero.util.time.DateUtilsCustom;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Each method gets its statement from getConnection(), wraps any SQLException in
 * DataSourceException and passes the statement and result set to release in a finally block, so
 * they are released whether the call returns or throws.
 */
public class H2RecurrentTransactionDao extends DatabaseDao<RecurrentTransaction> implements RecurrentTransactionDao
{

	/**
	 * Inserts every given item with one batched INSERT. Each item binds fifteen parameters in the
	 * same order as the column list, so a column added or moved in the list needs the same change
	 * in the setXxx indices below.
	 */
	@Override
	public void save( final List<RecurrentTransaction> recurrentTransactions )
			throws DataSourceException {
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			
			// Qualifying the table with userConfig.getSchema() makes each user's data live in that
			// user's schema.
			sb.append("INSERT INTO ").append(userConfig.getSchema()).append(".").append("RECURRENT_TRANSACTIONS").append("(");
			
			sb.append("account_id,");
			sb.append("to_account_id,");
			sb.append("transaction_type,");
			sb.append("amount,");
			sb.append("category_id,");
			sb.append("subcategory_id,");
			sb.append("payee_id,");
			sb.append("comment,");
			sb.append("BEGIN_DATE,");
			sb.append("END_DATE,");
			sb.append("FREQUENCY,");
			sb.append("INTERVAL,");
			sb.append("DAYS_OF_MONTH,");
			sb.append("WEEKDAYS,");
			sb.append("exchange_rate");
			
			// There are fifteen placeholders, one per listed column; the count must match or
			// preparing the statement fails.
			sb.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			// RETURN_GENERATED_KEYS asks the driver to expose the keys created by the insert,
			// which are read after the batch runs.
			preparedStatement = getConnection().prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			for ( RecurrentTransaction recurrentTransaction : recurrentTransactions )
			{
				// Account, type, begin date and frequency are dereferenced without a null check,
				// so every item must have them or a NullPointerException is thrown before anything
				// is sent.
				preparedStatement.setInt(1, recurrentTransaction.getAccount().getId());
				// Optional references are bound as typed SQL NULL rather than skipped, because
				// every placeholder of a batch row must be bound before addBatch.
				if ( recurrentTransaction.getToAccount() != null )
				{
					preparedStatement.setInt(2, recurrentTransaction.getToAccount().getId());
				}
				else
				{
					preparedStatement.setNull(2, Types.INTEGER);
				}
				preparedStatement.setString(3, recurrentTransaction.getType().getId());
				preparedStatement.setBigDecimal(4, recurrentTransaction.getAmount());
				
				if ( recurrentTransaction.getCategory() != null )
				{
					preparedStatement.setInt(5, recurrentTransaction.getCategory().getId());
				}
				else
				{
					preparedStatement.setNull(5, Types.INTEGER);
				}
				
				if ( recurrentTransaction.getSubcategory() != null )
				{
					preparedStatement.setInt(6, recurrentTransaction.getSubcategory().getId());
				}
				else
				{
					preparedStatement.setNull(6, Types.INTEGER);
				}
				
				if ( recurrentTransaction.getPayee() != null )
				{
					preparedStatement.setInt(7, recurrentTransaction.getPayee().getId());
				}
				else
				{
					preparedStatement.setNull(7, Types.INTEGER);
				}
				
				preparedStatement.setString(8, recurrentTransaction.getComment());
				
				// The begin date is rebuilt as java.sql.Date from its epoch milliseconds, since
				// setDate takes only the SQL type.
				preparedStatement.setDate(9, new Date(recurrentTransaction.getBeginDate().getTime()));
				if ( recurrentTransaction.getEndDate() != null )
				{
					preparedStatement.setDate(10, new Date(recurrentTransaction.getEndDate().getTime()));	
				}
				else
				{
					preparedStatement.setNull(10, Types.DATE);
				}
				
				// The frequency is stored as its toString text; reading uses
				// Frequency.getFrequency on that text, so both must stay in step.
				preparedStatement.setString(11, recurrentTransaction.getFrequency().toString());
				preparedStatement.setInt(12, recurrentTransaction.getInterval());
				
				// Days of month are serialized by the transaction itself; a null or blank result
				// is stored as NULL, so an entry with no days gets DAYS_OF_MONTH NULL rather than
				// an empty string.
				String daysOfMonthStr = recurrentTransaction.convertDaysOfMonthToString();
				if ( daysOfMonthStr == null || daysOfMonthStr.trim().isEmpty() )
				{
					preparedStatement.setNull(13, Types.VARCHAR);
				}
				else
				{
					preparedStatement.setString(13, daysOfMonthStr);
				}
				// Weekdays follow the same rule as days of month: blank or null becomes a NULL
				// column.
				String weekdaysStr = recurrentTransaction.convertWeekdaysToString();
				if ( weekdaysStr == null || weekdaysStr.trim().isEmpty() )
				{
					preparedStatement.setNull(14, Types.VARCHAR);
				}
				else
				{
					preparedStatement.setString(14, weekdaysStr);
				}
				
				// A missing exchange rate is stored as a DECIMAL NULL.
				if ( recurrentTransaction.getExchangeRate() != null )
				{
					preparedStatement.setBigDecimal(15, recurrentTransaction.getExchangeRate());	
				}
				else
				{
					preparedStatement.setNull(15, Types.DECIMAL);
				}
				
				// addBatch queues the bound row; nothing reaches the database until executeBatch.
				preparedStatement.addBatch();	
			}
			
			// All queued rows are sent together; an empty input list gives an empty batch.
			preparedStatement.executeBatch();
			
			resultSet = preparedStatement.getGeneratedKeys();
			resultSet.next();
			int firstGeneratedId = resultSet.getInt(1);
			for ( int index = recurrentTransactions.size() - 1; index>=0; index-- )
			{
				recurrentTransactions.get(index).setId(firstGeneratedId);
				firstGeneratedId--;
			}
	
		}
		catch (SQLException e)
		{
			// SQL errors leave this DAO only as DataSourceException.
			throw new DataSourceException(e);
		}
		finally 
		{
			release(resultSet, preparedStatement);
		}
		
	}

	/**
	 * Rewrites every column of each stored row with one batched UPDATE, using the same parameter
	 * order as save plus the row id as parameter 16. Update counts are not inspected, so an item
	 * whose id matches no row changes nothing and raises no error here.
	 */
	@Override
	public void update( List<RecurrentTransaction> recurrentTransactions )
			throws DataSourceException {
		
		PreparedStatement preparedStatement = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE ").append(userConfig.getSchema()).append(".").append("RECURRENT_TRANSACTIONS").append(" SET ");
			sb.append("account_id = ?,");
			sb.append("to_account_id = ?,");
			sb.append("transaction_type = ?,");
			sb.append("amount = ?,");
			sb.append("category_id = ?,");
			sb.append("subcategory_id = ?,");
			sb.append("payee_id = ?,");
			sb.append("comment = ?,");
			sb.append("BEGIN_DATE = ?,");
			sb.append("END_DATE = ?,");
			sb.append("FREQUENCY = ?,");
			sb.append("INTERVAL = ?,");
			sb.append("DAYS_OF_MONTH = ?,");
			sb.append("WEEKDAYS = ?,");
			sb.append("exchange_rate = ?");
			sb.append(" WHERE recurrent_transaction_id=?");
			
			preparedStatement = getConnection().prepareStatement(sb.toString());
			
			for ( RecurrentTransaction recurrentPlanEntry : recurrentTransactions )
			{
				preparedStatement.setInt(1, recurrentPlanEntry.getAccount().getId());
				
				if ( recurrentPlanEntry.getToAccount() != null )
				{
					preparedStatement.setInt(2, recurrentPlanEntry.getToAccount().getId());
				}
				else
				{
					preparedStatement.setNull(2, Types.INTEGER);
				}
				
				preparedStatement.setString(3, recurrentPlanEntry.getType().getId());
				preparedStatement.setBigDecimal(4, recurrentPlanEntry.getAmount());
				
				if ( recurrentPlanEntry.getCategory() != null )
				{
					preparedStatement.setInt(5, recurrentPlanEntry.getCategory().getId());	
				}
				else
				{
					preparedStatement.setNull(5, Types.INTEGER);
				}
				
				if ( recurrentPlanEntry.getSubcategory() != null )
				{
					preparedStatement.setInt(6, recurrentPlanEntry.getSubcategory().getId());	
				}
				else
				{
					preparedStatement.setNull(6, Types.INTEGER);
				}
				
				if ( recurrentPlanEntry.getPayee() != null )
				{
					preparedStatement.setInt(7, recurrentPlanEntry.getPayee().getId());	
				}
				else
				{
					preparedStatement.setNull(7, Types.INTEGER);
				}
				
				preparedStatement.setString(8, recurrentPlanEntry.getComment());
				
				preparedStatement.setDate(9, new Date(recurrentPlanEntry.getBeginDate().getTime()));
				// Unlike save, a missing end date is passed to setDate as a plain null instead of
				// setNull.
				preparedStatement.setDate(10, ( recurrentPlanEntry.getEndDate() != null ) ? new Date(recurrentPlanEntry.getEndDate().getTime()) : null);
				
				preparedStatement.setString(11, recurrentPlanEntry.getFrequency().toString());
				preparedStatement.setInt(12, recurrentPlanEntry.getInterval());
				
				String daysOfMonthStr = recurrentPlanEntry.convertDaysOfMonthToString();
				if ( daysOfMonthStr == null || daysOfMonthStr.trim().isEmpty() )
				{
					preparedStatement.setNull(13, Types.VARCHAR);
				}
				else
				{
					preparedStatement.setString(13, daysOfMonthStr);	
				}
				
				String weekdaysStr = recurrentPlanEntry.convertWeekdaysToString();
				if ( weekdaysStr == null || weekdaysStr.trim().isEmpty() )
				{
					preparedStatement.setNull(14, Types.VARCHAR);
				}
				else
				{
					preparedStatement.setString(14, weekdaysStr);					
				}
				
				if ( recurrentPlanEntry.getExchangeRate() != null )
				{
					preparedStatement.setBigDecimal(15, recurrentPlanEntry.getExchangeRate());
				}
				else
				{
					preparedStatement.setNull(15, Types.DECIMAL);
				}
				
				// Parameter 16 feeds the WHERE clause, so getId() selects which row the other
				// fifteen values overwrite.
				preparedStatement.setInt(16, recurrentPlanEntry.getId());
				
				preparedStatement.addBatch();
			}
			
			preparedStatement.executeBatch();
			
		} 
		catch (SQLException e)
		{
			throw new DataSourceException(e);
		}
		finally 
		{
			// No result set is opened here, so only the statement is released.
			release(null, preparedStatement);
		}
		
	}

	/**
	 * Removes each given row by id with one batched DELETE; only getId() is read from the items.
	 */
	@Override
	public void delete( List<RecurrentTransaction> recurrentTransactions )
			throws DataSourceException {

		PreparedStatement preparedStatement = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("DELETE FROM ").append(userConfig.getSchema()).append(".").append("RECURRENT_TRANSACTIONS");
			
			sb.append(" WHERE recurrent_transaction_id=?");
			
			preparedStatement = getConnection().prepareStatement(sb.toString());
			
			for ( RecurrentTransaction recurrentTransaction : recurrentTransactions )
			{
				preparedStatement.setInt(1, recurrentTransaction.getId());
				
				preparedStatement.addBatch();
			}
			
			preparedStatement.executeBatch();
			
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e);
		}
		finally 
		{
			release(null, preparedStatement);
		}		

	}
	
	/**
	 * Returns one entry per planned occurrence, not one per stored row: a weekly definition whose
	 * window spans four matching dates yields four entries sharing the same id. The status
	 * argument narrows or replaces the date window before any query runs.
	 */
	@Override
	public List<RecurrentTransaction> getRecurrentTransactions( Integer id,
			Account account, 
			TransactionTypes type, 
			Transaction.Status status, 
			java.util.Date beginDate, java.util.Date endDate ) throws DataSourceException {
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		List<RecurrentTransaction> result = new ArrayList<>();
		
		// Null or NOT_SPECIFIED keeps the caller's beginDate and endDate unchanged.
		if ( status == null || status.equals(Transaction.Status.NOT_SPECIFIED) )
		{
			// Do nothing
		}
		else if ( status.equals(Transaction.Status.EXECUTED) )
		{
			// EXECUTED returns the empty list at once, without opening a statement.
			return result;
		}
		else if ( status.equals(Transaction.Status.EXPIRED) )
		{
			// EXPIRED keeps the caller's begin date and ends the window yesterday, so only past
			// occurrences are generated.
			endDate = DateUtilsCustom.getYesterday();
		}
		else if ( status.equals(Transaction.Status.TO_BE_EXECUTED_TODAY) )
		{
			// TO_BE_EXECUTED_TODAY overrides both bounds, so at most today's occurrences are
			// generated.
			beginDate = DateUtilsCustom.getToday();
			endDate = DateUtilsCustom.getToday();
		}
		else if ( status.equals(Transaction.Status.TO_BE_EXECUTED_IN_FUTURE) )
		{
			// TO_BE_EXECUTED_IN_FUTURE starts the window tomorrow and keeps the caller's end date.
			beginDate = DateUtilsCustom.getTomorrow();
		}

		
		try
		{
			// Each table name is prefixed with the user's schema, matching where save writes.
			String RECURRENT_TRANSACTIONS_TABLE = userConfig.getSchema() + "." + "RECURRENT_TRANSACTIONS";
			String RECURRENT_TRANSACTIONS_EXCEPTIONS_TABLE = userConfig.getSchema() + "." + "RECURRENT_TRANSACTIONS_EXCEPTIONS";
			String CATEGORIES_TABLE = userConfig.getSchema() + "." + "CATEGORIES";
			String SUBCATEGORIES_TABLE = userConfig.getSchema() + "." + "SUBCATEGORIES";
			String PAYEES_TABLE = userConfig.getSchema() + "." + "PAYEES";
			
			
			// Carries the raw category, subcategory and payee ids of each row until those objects
			// are loaded by the later queries; the local class exists only inside this method.
			class RecurrentTransactionModel extends RecurrentTransaction
			{
				Integer categoryId;
				Integer subcategoryId;
				Integer payeeId;

				public RecurrentTransactionModel( UserConfig userConfig )
				{
					super(userConfig);
				}
			}
			
			List<RecurrentTransactionModel> recurrentTransactionModels = new ArrayList<>();
			// Maps a transaction id to its sorted exception dates; ids with no exceptions get no
			// entry.
			Map<Integer, SortedSet<java.util.Date>> recurrenceExceptionDates = new HashMap<>();
			
			// These maps first receive ids as keys with null values while rows are read, so
			// repeated ids collapse into one key; the later queries replace the nulls with loaded
			// objects.
			Map<Integer, Category> categories = new HashMap<>();
			Map<Integer, Subcategory> subcategories = new HashMap<>();
			Map<Integer, Payee> payees = new HashMap<>();

			
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");

			sb.append("recurrent_transaction_id,");
			sb.append("account_id,");
			sb.append("to_account_id,");
			sb.append("category_id,");
			sb.append("subcategory_id,");
			sb.append("payee_id,");
			sb.append("exchange_rate,");
			
			sb.append("transaction_type,");

			sb.append("amount,");
			sb.append("comment,");
			sb.append("BEGIN_DATE,");
			sb.append("END_DATE,");
			sb.append("FREQUENCY,");
			sb.append("INTERVAL,");
			sb.append("DAYS_OF_MONTH,");
			sb.append("WEEKDAYS");
			
			
			sb.append(" FROM ").append(RECURRENT_TRANSACTIONS_TABLE);
			
			// The always-true comparison lets each optional filter below begin with AND, whatever
			// filters are present.
			sb.append(" WHERE ").append("recurrent_transaction_id").append("=").append("recurrent_transaction_id");

			if ( id != null )
			{
				sb.append(" AND ").append(RECURRENT_TRANSACTIONS_TABLE).append(".").append("recurrent_transaction_id").append("=?");
			}
			if ( account != null )
			{
				// An account matches when it is either the source or the target of the transfer,
				// so both columns are tested.
				sb.append(" AND (").append(RECURRENT_TRANSACTIONS_TABLE).append(".").append("account_id").append("=?");
				sb.append(" OR ").append(RECURRENT_TRANSACTIONS_TABLE).append(".").append("to_account_id").append("=?").append(")");
			}
			if ( type != null )
			{
				sb.append(" AND ").append("transaction_type").append("=?");
			}
			
			
			preparedStatement = getConnection().prepareStatement(sb.toString());
			
			
			// Parameters are bound in the same order the filters were appended; with id and
			// account given but no type, id takes index 1 and the account id takes 2 and 3.
			int paramIndex=1;
			if ( id != null )
			{
				preparedStatement.setInt(paramIndex, id);
				paramIndex++;
			}
			if ( account != null )
			{
				preparedStatement.setInt(paramIndex, account.getId());
				paramIndex++;
				preparedStatement.setInt(paramIndex, account.getId());
				paramIndex++;
			}
			if ( type != null )
			{
				preparedStatement.setString(paramIndex, type.getId());
				paramIndex++;
			}
			
			resultSet = preparedStatement.executeQuery();

			while ( resultSet.next() )
			{
				// Every row's foreign ids are recorded for the follow-up queries.
				categories.put(resultSet.getInt("category_id"), null);
				subcategories.put(resultSet.getInt("subcategory_id"), null);
				payees.put(resultSet.getInt("payee_id"), null);
				
				RecurrentTransactionModel recurrentTransaction = new RecurrentTransactionModel(userConfig);
				
				recurrentTransaction.setId(resultSet.getInt("recurrent_transaction_id"));
				recurrentTransaction.setBeginDate(resultSet.getDate("BEGIN_DATE"));
				recurrentTransaction.setEndDate(resultSet.getDate("END_DATE"));
				recurrentTransaction.setFrequency(RecurrentTransaction.Frequency.getFrequency(resultSet.getString("FREQUENCY")));
				recurrentTransaction.setInterval(resultSet.getInt("INTERVAL"));
				
				recurrentTransaction.setDaysOfMonth(recurrentTransaction.convertDaysOfMonthToIntegers(resultSet.getString("DAYS_OF_MONTH")));
				recurrentTransaction.setWeekdays(recurrentTransaction.convertWeekdaysToIntegers(resultSet.getString("WEEKDAYS")));
				
				recurrentTransaction.setAccount(userConfig.getAccount(resultSet.getInt("account_id")));
				
				// This read only sets wasNull; the column is read again when it holds a value.
				resultSet.getInt("to_account_id");
				if ( ! resultSet.wasNull() )
				{
					recurrentTransaction.setToAccount(userConfig.getAccount(resultSet.getInt("to_account_id")));
				}
				
				// getInt returns 0 for SQL NULL, so wasNull turns that case back into a null id,
				// keeping it apart from a real id.
				recurrentTransaction.categoryId = resultSet.getInt("category_id");
				if ( resultSet.wasNull() )
				{
					recurrentTransaction.categoryId = null;
				}
				
				recurrentTransaction.subcategoryId = resultSet.getInt("subcategory_id");
				if ( resultSet.wasNull() )
				{
					recurrentTransaction.subcategoryId = null;
				}
				
				recurrentTransaction.payeeId = resultSet.getInt("payee_id");
				if ( resultSet.wasNull() )
				{
					recurrentTransaction.payeeId = null;
				}
				
				recurrentTransaction.setType(TransactionTypes.getTransactionType(resultSet.getString("transaction_type")));
				
				
				recurrentTransaction.setAmount(resultSet.getBigDecimal("amount"));
				recurrentTransaction.setExchangeRate(resultSet.getBigDecimal("exchange_rate"));
				
				
				recurrentTransaction.setComment(resultSet.getString("comment"));
				
				recurrentTransactionModels.add(recurrentTransaction);
			}
			
			
			
			// Second query: exception dates for every loaded definition, matched on
			// recurrent_transaction_exception_id against the definition ids.
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("recurrent_transaction_exception_id,");
			sb.append("planned_date");
			sb.append(" FROM ").append(RECURRENT_TRANSACTIONS_EXCEPTIONS_TABLE);
			StringBuilder placeholdersSb = new StringBuilder();
			for ( int i=0; i<recurrentTransactionModels.size(); i++ )
			{
				placeholdersSb.append('?');
				
				if ( i != recurrentTransactionModels.size()-1 )
				{
					placeholdersSb.append(',');	
				}
			}
			// One placeholder per loaded definition; three definitions give IN (?,?,?).
			sb.append(" WHERE ").append("recurrent_transaction_exception_id").append(" IN (").append(placeholdersSb.toString()).append(")");
			// The previous statement and result set are released before the variables are reused
			// for the next query.
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(sb.toString());
			paramIndex=1;
			for ( RecurrentTransaction recurrentTransaction : recurrentTransactionModels )
			{
				preparedStatement.setInt(paramIndex, recurrentTransaction.getId());
				paramIndex++;
			}
			resultSet = preparedStatement.executeQuery();
			while ( resultSet.next() )
			{
				int transactionId = resultSet.getInt("recurrent_transaction_exception_id");
				
				// Dates are grouped per id in a TreeSet, which keeps them sorted and drops a
				// repeated date.
				if ( ! recurrenceExceptionDates.keySet().contains(transactionId) )
				{
					recurrenceExceptionDates.put(transactionId, new TreeSet<java.util.Date>());
				}
				
				recurrenceExceptionDates.get(transactionId).add(resultSet.getDate("planned_date"));
			}
			
			
			// Categories are loaded before subcategories because each subcategory looks up its
			// parent in the categories map.
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append( CATEGORIES_TABLE ).append(".").append("category_id").append(",");
			sb.append( CATEGORIES_TABLE ).append(".").append("category_name");
			sb.append(" FROM ").append(CATEGORIES_TABLE);
			placeholdersSb = new StringBuilder();
			for ( int i=0; i<categories.size(); i++ )
			{
				placeholdersSb.append('?');
				
				if ( i != categories.size()-1 )
				{
					placeholdersSb.append(',');	
				}
			}
			sb.append(" WHERE ").append("category_id").append(" IN (").append(placeholdersSb.toString()).append(")");
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(sb.toString());
			paramIndex=1;
			// keySet iteration gives exactly categories.size() ids, the same count used to build
			// the placeholders.
			for ( Integer category_id : categories.keySet() )
			{
				preparedStatement.setInt(paramIndex, category_id);
				paramIndex++;
			}
			resultSet = preparedStatement.executeQuery();
			while ( resultSet.next() )
			{
				Category category = new Category(userConfig);
				category.setId(resultSet.getInt("category_id"));
				category.setName(resultSet.getString("category_name"));
				
				// The loaded category replaces the null value stored under its id.
				categories.put(category.getId(), category);
			}
			
			
			
			
			
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("subcategory_id,");
			sb.append("category_id,");
			sb.append("subcategory_name");
			sb.append(" FROM ").append(SUBCATEGORIES_TABLE);
			placeholdersSb = new StringBuilder();
			// The size is taken once and used both for the placeholder loop and its comma check.
			int numSubcategories = subcategories.keySet().size();
			for ( int i=0; i<numSubcategories; i++ )
			{
				placeholdersSb.append('?');
				
				if ( i != numSubcategories-1 )
				{
					placeholdersSb.append(',');	
				}
			}
			sb.append(" WHERE ").append("subcategory_id").append(" IN (").append(placeholdersSb.toString()).append(")");
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(sb.toString());
			paramIndex=1;
			for ( Integer subcategoryid : subcategories.keySet() )
			{
				preparedStatement.setInt(paramIndex, subcategoryid);
				paramIndex++;
			}
			resultSet = preparedStatement.executeQuery();
			while ( resultSet.next() )
			{
				Subcategory subcategory = new Subcategory(userConfig);
				
				subcategory.setId(resultSet.getInt("subcategory_id"));
				// The parent comes from the categories map filled above; it is null when that
				// category was not among the loaded ones.
				subcategory.setCategory(categories.get(resultSet.getInt("category_id")));
				subcategory.setName(resultSet.getString("subcategory_name"));
				
				subcategories.put(subcategory.getId(), subcategory);
			}
			
			
			
			
			
			// Payees are resolved the same way as categories: placeholders from the collected ids,
			// then the null values replaced.
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append( PAYEES_TABLE ).append(".").append("payee_id").append(",");
			sb.append( PAYEES_TABLE ).append(".").append("payee_name");
			sb.append(" FROM ").append(PAYEES_TABLE);
			placeholdersSb = new StringBuilder();
			for ( int i=0; i<payees.size(); i++ )
			{
				placeholdersSb.append('?');
				
				if ( i != payees.size()-1 )
				{
					placeholdersSb.append(',');	
				}
			}
			sb.append(" WHERE ").append("payee_id").append(" IN (").append(placeholdersSb.toString()).append(")");
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(sb.toString());
			paramIndex=1;
			for ( Integer payee_id : payees.keySet() )
			{
				preparedStatement.setInt(paramIndex, payee_id);
				paramIndex++;
			}
			resultSet = preparedStatement.executeQuery();
			while ( resultSet.next() )
			{
				Payee payee = new Payee(userConfig);
				payee.setId(resultSet.getInt("payee_id"));
				payee.setName(resultSet.getString("payee_name"));
				
				payees.put(payee.getId(), payee);
			}
			
			
			
			
			
			// Expansion step: each definition becomes one result entry per date generated inside
			// the window.
			for ( RecurrentTransactionModel recurrentTransactionModel : recurrentTransactionModels )
			{
				// Exception dates are attached before generation, so the generator can see which
				// planned dates are excluded; a definition with no exceptions gets null.
				recurrentTransactionModel.setRecurrenceExceptionDates(recurrenceExceptionDates.get(recurrentTransactionModel.getId()));
				
				// The window bounds here are the ones possibly rewritten by the status mapping at
				// the top.
				SortedSet<java.util.Date> datesToExecute = RecurrencePatternGenerator.generateDatesFromRecurrence(recurrentTransactionModel, beginDate, endDate);
				
				for ( java.util.Date date : datesToExecute )
				{	
					// Each occurrence is a new object sharing the definition's id and differing
					// only in planned date.
					RecurrentTransaction recurrentTransaction = new RecurrentTransaction(userConfig);
					
					recurrentTransaction.setId(recurrentTransactionModel.getId());
					recurrentTransaction.setPlannedDate(date);
					
					recurrentTransaction.setAccount(recurrentTransactionModel.getAccount());
					recurrentTransaction.setToAccount(recurrentTransactionModel.getToAccount());
					
					// The id maps are looked up with the model's ids; a null id gets null from the
					// HashMap, leaving the field unset in effect.
					recurrentTransaction.setCategory(categories.get(recurrentTransactionModel.categoryId));
					recurrentTransaction.setSubcategory(subcategories.get(recurrentTransactionModel.subcategoryId));
					recurrentTransaction.setPayee(payees.get(recurrentTransactionModel.payeeId));
					
					recurrentTransaction.setExchangeRate(recurrentTransactionModel.getExchangeRate());
					recurrentTransaction.setType(recurrentTransactionModel.getType());
					recurrentTransaction.setAmount(recurrentTransactionModel.getAmount());
					recurrentTransaction.setComment(recurrentTransactionModel.getComment());
					recurrentTransaction.setBeginDate(recurrentTransactionModel.getBeginDate());
					recurrentTransaction.setEndDate(recurrentTransactionModel.getEndDate());
					recurrentTransaction.setFrequency(recurrentTransactionModel.getFrequency());
					recurrentTransaction.setInterval(recurrentTransactionModel.getInterval());
					recurrentTransaction.setDaysOfMonth(recurrentTransactionModel.getDaysOfMonth());
					recurrentTransaction.setWeekdays(recurrentTransactionModel.getWeekdays());
					recurrentTransaction.setRecurrenceExceptionDates(recurrentTransactionModel.getRecurrenceExceptionDates());
					
					result.add(recurrentTransaction);
				}
				
			}
			
			
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e);
		}
		finally 
		{
			release(resultSet, preparedStatement);
		}		
		
		// Returns the collected occurrences, empty when nothing matched or status was EXECUTED.
		return result;
	}

	
	/**
	 * Loads one definition by id, joining category, subcategory and payee names in one query;
	 * returns null when no row has that id.
	 */
	@Override
	public RecurrentTransaction getRecurrentTransaction( int id ) throws DataSourceException
	{
		RecurrentTransaction result = null;
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try
		{
			
			String RECURRENT_TRANSACTIONS_TABLE = userConfig.getSchema() + "." + "RECURRENT_TRANSACTIONS";
			String CATEGORIES_TABLE = userConfig.getSchema() + "." + "CATEGORIES";
			String SUBCATEGORIES_TABLE = userConfig.getSchema() + "." + "SUBCATEGORIES";
			String PAYEES_TABLE = userConfig.getSchema() + "." + "PAYEES";
			String RECURRENT_TRANSACTIONS_EXCEPTIONS_TABLE = userConfig.getSchema() + "." + "RECURRENT_TRANSACTIONS_EXCEPTIONS";
			
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");

			sb.append("recurrent_transaction_id,");
			sb.append("account_id,");
			sb.append("to_account_id,");
			// These columns are qualified with the table because the same names exist in the
			// joined tables.
			sb.append( RECURRENT_TRANSACTIONS_TABLE ).append(".").append("category_id").append(",");
			sb.append( RECURRENT_TRANSACTIONS_TABLE ).append(".").append("subcategory_id").append(",");
			sb.append( RECURRENT_TRANSACTIONS_TABLE ).append(".").append("payee_id").append(",");
			
			sb.append("transaction_type,");
			
			sb.append("amount,");
			sb.append("exchange_rate,");
			sb.append("comment,");
			sb.append("BEGIN_DATE,");
			sb.append("END_DATE,");
			sb.append("FREQUENCY,");
			sb.append("INTERVAL,");
			sb.append("DAYS_OF_MONTH,");
			sb.append("WEEKDAYS,");
			
			sb.append( CATEGORIES_TABLE ).append(".").append("category_id").append(",");
			sb.append( CATEGORIES_TABLE ).append(".").append("category_name").append(",");

			sb.append( SUBCATEGORIES_TABLE ).append(".").append("subcategory_id").append(",");
			sb.append( SUBCATEGORIES_TABLE ).append(".").append("subcategory_name").append(",");
			
			sb.append( PAYEES_TABLE ).append(".").append("payee_id").append(",");
			sb.append( PAYEES_TABLE ).append(".").append("payee_name");
			
			
			sb.append(" FROM ").append(RECURRENT_TRANSACTIONS_TABLE);
			
			// LEFT JOIN keeps the definition row even when it has no category, subcategory or
			// payee; their columns then read as NULL.
			sb.append(" LEFT JOIN ").append(CATEGORIES_TABLE);
			sb.append(" ON ").append( RECURRENT_TRANSACTIONS_TABLE ).append(".").append("category_id").append("=").append( CATEGORIES_TABLE ).append(".").append("category_id");
			
			sb.append(" LEFT JOIN ").append(SUBCATEGORIES_TABLE);
			sb.append(" ON ").append(RECURRENT_TRANSACTIONS_TABLE).append(".").append("subcategory_id").append("=").append( SUBCATEGORIES_TABLE ).append(".").append("subcategory_id");
			
			sb.append(" LEFT JOIN ").append(PAYEES_TABLE);
			sb.append(" ON ").append( RECURRENT_TRANSACTIONS_TABLE ).append(".").append("payee_id").append("=").append( PAYEES_TABLE ).append(".").append("payee_id");
						
			
			sb.append(" WHERE ").append( RECURRENT_TRANSACTIONS_TABLE ).append(".").append("recurrent_transaction_id").append("=?");
			
			
			preparedStatement = getConnection().prepareStatement(sb.toString());
			
			preparedStatement.setInt(1, id);
			
			resultSet = preparedStatement.executeQuery();

			// Each row rebuilds result, so with more than one row the last one wins; with none,
			// result stays null.
			while ( resultSet.next() )
			{
				result = new RecurrentTransaction(userConfig);
				
				result.setAccount(userConfig.getAccount(resultSet.getInt("account_id")));
				
				resultSet.getInt("to_account_id");
				if ( ! resultSet.wasNull() )
				{
					result.setToAccount(userConfig.getAccount(resultSet.getInt("to_account_id")));	
				}
				
				// A Category object is built only when the id column is non-null, since getInt
				// would report 0 for NULL.
				int category_id = resultSet.getInt("category_id");
				Category category = null;
				if ( ! resultSet.wasNull() )
				{
					category = new Category(userConfig);
					category.setId(category_id);
					category.setName(resultSet.getString("category_name"));
					result.setCategory(category);
				}
				
				int subcategory_id = resultSet.getInt("subcategory_id");
				if ( ! resultSet.wasNull() )
				{
					Subcategory subcategory = new Subcategory(userConfig);
					subcategory.setId(subcategory_id);
					// The subcategory's parent is the category built from the same row, or null if
					// that row had none.
					subcategory.setCategory(category);
					subcategory.setName(resultSet.getString("subcategory_name"));
					result.setSubcategory(subcategory);
				}
				
				int payee_id = resultSet.getInt("payee_id");
				if ( ! resultSet.wasNull() )
				{
					Payee payee = new Payee(userConfig);
					payee.setId(payee_id);
					payee.setName(resultSet.getString("payee_name"));
					result.setPayee(payee);
				}
				
				// The id is set from the row rather than the argument, though both are equal for a
				// matching row.
				result.setId(resultSet.getInt("recurrent_transaction_id"));
				
				result.setType(TransactionTypes.getTransactionType(resultSet.getString("transaction_type")));
				
				result.setAmount(resultSet.getBigDecimal("amount"));
				result.setExchangeRate(resultSet.getBigDecimal("exchange_rate"));
				
				result.setComment(resultSet.getString("comment"));
				result.setBeginDate(resultSet.getDate("BEGIN_DATE"));
				result.setEndDate(resultSet.getDate("END_DATE"));
				result.setFrequency(RecurrentTransaction.Frequency.getFrequency(resultSet.getString("FREQUENCY")));
				result.setInterval(resultSet.getInt("INTERVAL"));
				
				// Days of month and weekdays are parsed back by the transaction from the strings
				// save wrote.
				result.setDaysOfMonth(result.convertDaysOfMonthToIntegers(resultSet.getString("DAYS_OF_MONTH")));
				result.setWeekdays(result.convertWeekdaysToIntegers(resultSet.getString("WEEKDAYS")));
				
			}
			
			
			// Exception dates are queried even when no definition row was found; they are attached
			// only if result exists.
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("planned_date");
			sb.append(" FROM ").append(RECURRENT_TRANSACTIONS_EXCEPTIONS_TABLE);
			sb.append(" WHERE ").append("recurrent_transaction_exception_id").append("=?");
			release(resultSet, preparedStatement);
			preparedStatement = getConnection().prepareStatement(sb.toString());
			preparedStatement.setInt(1, id);
			resultSet = preparedStatement.executeQuery();
			SortedSet<java.util.Date> recurrenceExceptionsDates = new TreeSet<java.util.Date>();
			while ( resultSet.next() )
			{
				// Each date is copied into a plain java.util.Date before going into the sorted
				// set.
				recurrenceExceptionsDates.add(new java.util.Date(resultSet.getDate("planned_date").getTime()));
			}
			if ( result != null )
			{
				result.setRecurrenceExceptionDates(recurrenceExceptionsDates);
			}
			
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e);
		}
		finally 
		{
			// Releases the exception query's result set and statement, the earlier ones having
			// been released before it.
			release(resultSet, preparedStatement);
		}
		
		return result;
	}
	
	
}
