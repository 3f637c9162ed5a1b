/*
 * Stores and loads Transaction2 records in the TRANSACTIONS table of the schema that
 * AccountRegistry reports, and computes account balances from them. Writes go through batched
 * prepared statements, one batch entry per list element, and insert copies database-generated keys
 * back onto the objects. Search runs one filtered query over transactions and collects the
 * distinct category, subcategory and payee ids it meets into maps of shared placeholder objects.
 * Three follow-up IN queries then fill in their names, while findById gets the same data in one
 * query by left-joining the lookup tables. calculateBalance starts at the account's opening
 * balance and applies each matching stored row; when executed is null or false, it also applies
 * the transactions that the transaction service's findTransactions returns.
 */
package com.solrero.finance.core.transaction.jdbc;

import com.solrero.finance.core.AppDates;
import com.solrero.finance.core.ServiceLocator;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exception.DatabaseException;
import com.solrero.finance.core.util.MoneyUtil;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.finance.core.transaction.dao.TransactionDao;
import com.solrero.finance.core.transaction.bo.ExecutionStatus;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.Transaction2;
import com.solrero.finance.core.transaction.bo.TransactionType;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every method here catches SQLException and rethrows it as DatabaseException, and hands its
 * statement and result set to the inherited close method in a finally block. Each SQL statement is
 * built with the schema name that AccountRegistry.getSchema() returns.
 */
public final class JdbcTransactionDao extends DatabaseDao implements TransactionDao{

	
	/**
	 * Inserts each element of the list as one row in a single batch. Elements must be
	 * Transaction2, since each is cast, so any other type throws ClassCastException.
	 */
	@Override
	public void insert(List transactions) throws DatabaseException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			StringBuilder sql = new StringBuilder();
			// The column order here fixes the placeholder positions 1 to 16 that the loop binds
			// below, so adding or moving a column means renumbering every setter that follows it.
			sql.append("INSERT INTO " + AccountRegistry.getSchema() + ".TRANSACTIONS" + "(");
			
			sql.append("account_id,");
			sql.append("to_account_id,");
			sql.append("recurrent_transaction_id,");
			sql.append("transaction_type,");
			sql.append("amount,");
			sql.append("category_id,");
			sql.append("subcategory_id,");
			sql.append("planned_date,");
			sql.append("execution_date,");
			sql.append("payee_id,");
			sql.append("cleared,");
			sql.append("cleared_transfer,");
			sql.append("comment,");
			sql.append("executed,");
			sql.append("exchange_rate,");
			sql.append("planned");
			
			sql.append(") VALUES");
			sql.append(" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			// RETURN_GENERATED_KEYS makes the driver keep the keys that the batch creates, so they
			// can be read after executeBatch.
			ps = getConnection().prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			
			Iterator i = transactions.iterator();
			Transaction2 transaction;
			while(i.hasNext()) {
				transaction = (Transaction2) i.next();
				
				ps.setInt(1, transaction.getAccount().getId()); // Cannot be null

				// Optional references are bound as typed SQL NULL, so the column stays empty
				// rather than holding an id. The same pattern repeats for the recurrent id,
				// category, subcategory, payee and exchange rate.
				if (transaction.getToAccount() != null)
					ps.setInt(2, transaction.getToAccount().getId());
				else
					ps.setNull(2, Types.INTEGER);

				if (transaction.getRecurrentTransactionId() != null)
					ps.setInt(3, transaction.getRecurrentTransactionId());
				else
					ps.setNull(3, Types.INTEGER);

				ps.setString(4, transaction.getType().getCode()); // Cannot be null

				ps.setBigDecimal(5, transaction.getAmount()); // Cannot be null

				if (transaction.getCategory() != null)
					ps.setInt(6, transaction.getCategory().getId());
				else
					ps.setNull(6, Types.INTEGER);

				if (transaction.getSubcategory() != null)
					ps.setInt(7, transaction.getSubcategory().getId());
				else
					ps.setNull(7, Types.INTEGER);

				// java.util.Date values are converted to java.sql.Date through their millisecond
				// time, which keeps the instant and drops the type.
				ps.setDate(8, new Date(transaction.getPlannedDate().getTime())); // Cannot be null

				// The execution date is optional, and a null here is passed straight to setDate
				// instead of going through setNull.
				final Date executionDate = transaction.getExecutionDate() != null ? new Date(transaction.getExecutionDate().getTime()) : null;
				
				ps.setDate(9, executionDate);

				if (transaction.getPayee() != null)
					ps.setInt(10, transaction.getPayee().getId());
				else
					ps.setNull(10, Types.INTEGER);

				ps.setBoolean(11, transaction.isCleared());

				ps.setBoolean(12, transaction.isClearedTransfer());

				ps.setString(13, transaction.getComment());

				ps.setBoolean(14, transaction.isExecuted());

				if (transaction.getExchangeRate() != null)
					ps.setBigDecimal(15, transaction.getExchangeRate());
				else
					ps.setNull(15, Types.DECIMAL);

				ps.setBoolean(16, transaction.isPlanned());

				// Nothing reaches the database until executeBatch; each addBatch only queues the
				// parameter set currently bound.
				ps.addBatch();
			}
			ps.executeBatch();
			
			// Populate generated transaction identifiers

			rs = ps.getGeneratedKeys();

			// Only the first generated-key row is read. The ids of the other rows are derived from
			// it rather than read.
			rs.next();

			long generatedId = rs.getLong(1);

			// Walks the list backwards, giving the last element the key read above and each
			// earlier element one less. For example, three transactions and a key of 42 give the
			// ids 40, 41 and 42 in list order. The list must support get by index, and the objects
			// are updated in place.
			for (int k = transactions.size() - 1; k >= 0; k--) {
				transaction = (Transaction2) transactions.get(k);
				transaction.setId(generatedId);
				generatedId--;
			}

		} catch (SQLException se) {
			throw new DatabaseException(se);
		} finally {
			close(rs, ps);
		}
	}
	
	/**
	 * Rewrites all sixteen data columns of each listed row from its Transaction2, matched by
	 * transaction id, in one batch. Optional fields left null on the object become NULL in the
	 * row.
	 */
	@Override
	public void update(List transactions) throws DatabaseException {
		PreparedStatement ps = null;
		try {
            final StringBuilder sql = new StringBuilder();

            sql.append("UPDATE " + AccountRegistry.getSchema() + ".TRANSACTIONS" + " SET ");

			sql.append("account_id = ?,");
			sql.append("to_account_id = ?,");
			sql.append("recurrent_transaction_id = ?,");
			sql.append("transaction_type = ?,");
			sql.append("amount = ?,");
			sql.append("category_id = ?,");
			sql.append("subcategory_id = ?,");
			sql.append("planned_date = ?,");
			sql.append("execution_date = ?,");
			sql.append("payee_id = ?,");
			sql.append("cleared = ?,");
			sql.append("cleared_transfer = ?,");
			sql.append("comment = ?,");
			sql.append("executed = ?,");
			sql.append("exchange_rate = ?,");
			sql.append("planned = ?");
			
			// The WHERE placeholder comes after the sixteen SET placeholders, so the id is bound
			// at position 17.
			sql.append(" WHERE transaction_id=?");

            ps = getConnection().prepareStatement(sql.toString());
			
			Iterator i = transactions.iterator();
			Transaction2 transaction;
			while(i.hasNext()) {
				transaction = (Transaction2) i.next();
                ps.setInt(1, transaction.getAccount().getId()); // Cannot be null

				if (transaction.getToAccount() != null)
					ps.setInt(2, transaction.getToAccount().getId());
				else
					ps.setNull(2, Types.INTEGER);

				if (transaction.getRecurrentTransactionId() != null)
					ps.setInt(3, transaction.getRecurrentTransactionId());
				else
					ps.setNull(3, Types.INTEGER);

				ps.setString(4, transaction.getType().getCode()); // Cannot be null

				ps.setBigDecimal(5, transaction.getAmount()); // Cannot be null

				if (transaction.getCategory() != null)
					ps.setInt(6, transaction.getCategory().getId());
				else
					ps.setNull(6, Types.INTEGER);

				if (transaction.getSubcategory() != null)
					ps.setInt(7, transaction.getSubcategory().getId());
				else
					ps.setNull(7, Types.INTEGER);

				ps.setDate(8, new Date(transaction.getPlannedDate().getTime())); // Cannot be null

				final Date executionDate = transaction.getExecutionDate() != null ? new Date(transaction.getExecutionDate().getTime()) : null;
				
				ps.setDate(9, executionDate);

				if (transaction.getPayee() != null)
					ps.setInt(10, transaction.getPayee().getId());
				else
					ps.setNull(10, Types.INTEGER);

				ps.setBoolean(11, transaction.isCleared());

				ps.setBoolean(12, transaction.isClearedTransfer());

				ps.setString(13, transaction.getComment());

				ps.setBoolean(14, transaction.isExecuted());

				if (transaction.getExchangeRate() != null)
					ps.setBigDecimal(15, transaction.getExchangeRate());
				else
					ps.setNull(15, Types.DECIMAL);

				ps.setBoolean(16, transaction.isPlanned());
				
				// Binds the WHERE id. An id with no matching row updates nothing, and this code
				// raises no error for it.
				ps.setLong(17, transaction.getId());

				ps.addBatch();
			}
            ps.executeBatch();
		} catch (SQLException se) {
			throw new DatabaseException(se);
		} finally {
			close(null, ps);
		}
	}

	/**
	 * Deletes rows using only the id of each listed Transaction2. No other field is read, so the
	 * objects need nothing more than a valid id.
	 */
	@Override
	public void delete(List transactions) throws DatabaseException {
		PreparedStatement ps = null;
		try {
            final StringBuilder sql = new StringBuilder();

            sql.append("DELETE FROM " + AccountRegistry.getSchema() + ".TRANSACTIONS");

			sql.append(" WHERE transaction_id=?");

            ps = getConnection().prepareStatement(sql.toString());
			
			Iterator i = transactions.iterator();
			Transaction2 transaction;
			while(i.hasNext()) {
				transaction = (Transaction2) i.next();
				
				ps.setLong(1, transaction.getId());
				
				ps.addBatch();
			}
            ps.executeBatch();
		} catch (SQLException se) {
			throw new DatabaseException(se);
		} finally {
			close(null, ps);
		}
	}
	
	

    /**
     * Each non-null filter appends its SQL condition, and any placeholders it adds are bound
     * further down in the same order. A null filter is left out of the query entirely.
     */
    @Override
    public List search(Account account, Boolean executed
            , Boolean cleared, TransactionType type, ExecutionStatus es
            , java.util.Date fromDate, java.util.Date toDate) throws DatabaseException {
        final List transactions = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final String categoriesTable = AccountRegistry.getSchema() + ".CATEGORIES";
            final String subcategoriesTable = AccountRegistry.getSchema() + ".SUBCATEGORIES";
            final String payeesTable = AccountRegistry.getSchema() + ".PAYEES";
            
            // These maps are keyed by the int id autoboxed to Integer and hold one placeholder
            // object per distinct id. All transactions with the same category, subcategory or
            // payee therefore share one instance, which gets its name later.
            final Map categories = new HashMap();
            final Map subcategories = new HashMap();
            final Map payees = new HashMap();
            
            final StringBuilder sql = new StringBuilder();

            // SELECT
                sql.append("SELECT ");
                
                sql.append("transaction_id,");
                sql.append("account_id,");
                sql.append("to_account_id,");
                sql.append("recurrent_transaction_id,");
                sql.append("category_id,");
                sql.append("subcategory_id,");
                sql.append("payee_id,");
                sql.append("exchange_rate,");
                sql.append("transaction_type,");
                sql.append("amount,");
                sql.append("planned_date,");
                sql.append("execution_date,");
                sql.append("cleared,");
                sql.append("cleared_transfer,");
                sql.append("comment,");
                sql.append("executed,");
                sql.append("planned");

            // FROM
                sql.append(" FROM " + AccountRegistry.getSchema() + ".TRANSACTIONS");

            // WHERE
                final String accountId = account != null ? "?" : "account_id" ;
                // With no account, each column is compared with itself, so the condition does not
                // narrow rows by account. With an account, both placeholders are bound to its id,
                // which matches rows where it is the sender or the receiver.
                final String toAccountId = account != null ? "?" : "to_account_id" ;
                sql.append(" WHERE (account_id=" + accountId);
                sql.append(" OR to_account_id=" + toAccountId + ")");

            // AND
                if (executed != null)
                    sql.append(" AND executed=?");
                if (type != null)
                    sql.append(" AND transaction_type=?");
                // NOT_SPECIFIED adds nothing and EXECUTED adds a fixed condition with no
                // placeholder. The three other listed statuses compare the planned date against
                // one placeholder, which is bound to today's date below.
                if (es != null && !es.equals(ExecutionStatus.NOT_SPECIFIED)) {
                    if (es.equals(ExecutionStatus.EXECUTED))
                        sql.append(" AND executed='true'");
                    else if (es.equals(ExecutionStatus.EXPIRED))
                        sql.append(" AND executed='false' AND planned_date<?");
                    else if (es.equals(ExecutionStatus.TO_BE_EXECUTED_TODAY))
                        sql.append(" AND executed='false' AND planned_date=?");
                    else if (es.equals(ExecutionStatus.TO_BE_EXECUTED_IN_FUTURE))
                        sql.append(" AND executed='false' AND planned_date>?");
                }
                // A row's effective date is its execution date once executed and its planned date
                // otherwise. Each bound therefore needs two placeholders, and both are bound to
                // the same value.
                if (fromDate != null)
                    sql.append(" AND (CASE WHEN executed='true' THEN execution_date >=? ELSE planned_date>=? END)");
                if (toDate != null)
                    sql.append(" AND (CASE WHEN executed='true' THEN execution_date <=? ELSE planned_date<=? END)");
                
            // Compose statement
            ps = getConnection().prepareStatement(sql.toString());

            // Placeholders are numbered in the exact order the conditions were appended. For
            // example, with account, executed and fromDate set, the account id goes to positions 1
            // and 2, executed to 3, and fromDate to 4 and 5.
            int paramCount = 1;
                    
            if (account != null) {
                ps.setInt(paramCount, account.getId());
                paramCount++;
                ps.setInt(paramCount, account.getId());
                paramCount++;
            }
            
            if (executed != null) {
                ps.setBoolean(paramCount, executed.booleanValue());
                paramCount++;
            }
            if (type != null) {
                ps.setString(paramCount, type.getCode());
                paramCount++;
            }
            
            // This condition must mirror the status branch above. Statuses that appended a date
            // placeholder get today's date from AppDates here, while EXECUTED and NOT_SPECIFIED
            // get none.
            if (es != null && !es.equals(ExecutionStatus.NOT_SPECIFIED) && !es.equals(ExecutionStatus.EXECUTED)) {
                ps.setDate(paramCount, new Date(AppDates.getToday().getTime()));
                paramCount++;
            }
            
            if (fromDate != null) {
                ps.setDate(paramCount, new Date(fromDate.getTime()));
                paramCount++;
                ps.setDate(paramCount, new Date(fromDate.getTime()));
                paramCount++;
            }
            if (toDate != null) {
                ps.setDate(paramCount, new Date(toDate.getTime()));
                paramCount++;
                ps.setDate(paramCount, new Date(toDate.getTime()));
                paramCount++;
            }

            // Run query
            rs = ps.executeQuery();

            Transaction2 transaction;
            // Parse result set
            while (rs.next()) {
                // Scalar columns are copied directly. Accounts are resolved through
                // AccountRegistry.findAccount, and the other references through the placeholder
                // maps.
                transaction = new Transaction2(AccountRegistry);
                
                transaction.setId(rs.getLong("transaction_id"));
                transaction.setAccount(AccountRegistry.findAccount(rs.getInt("account_id")));
                transaction.setType(TransactionType.fromCode(rs.getString("transaction_type")));
                transaction.setAmount(rs.getBigDecimal("amount"));
                transaction.setExchangeRate(rs.getBigDecimal("exchange_rate"));
                transaction.setPlannedDate(rs.getDate("planned_date"));
                transaction.setExecutionDate(rs.getDate("execution_date"));
                transaction.setCleared(rs.getBoolean("cleared"));
                transaction.setClearedTransfer(rs.getBoolean("cleared_transfer"));
                transaction.setComment(rs.getString("comment"));
                transaction.setExecuted(rs.getBoolean("executed"));
                transaction.setPlanned(rs.getBoolean("planned"));
                
                // getInt returns 0 for SQL NULL, so wasNull decides whether the reference is set.
                // It must be called right after the read it checks.
                final int accountToId = rs.getInt("to_account_id");
                if (!rs.wasNull())
                        transaction.setToAccount(AccountRegistry.findAccount(accountToId));
                
                final int recurrId = rs.getInt("recurrent_transaction_id");
                if (!rs.wasNull())
                        transaction.setRecurrentTransactionId(recurrId);
                
                Category category;
                
                final int categoryId = rs.getInt("category_id");
                if (!rs.wasNull()) {
                    // The first time a category id is seen, a Category holding only its id is
                    // created and cached, and later rows with that id reuse it.
                    if (categories.keySet().contains(categoryId)) {
                        transaction.setCategory((Category) categories.get(categoryId));
                    } else {
                        category = new Category(AccountRegistry);
                        category.setId(categoryId);
                        
                        categories.put(categoryId, category);
                        
                        transaction.setCategory(category);
                    }
                }
                
                final int subcategoryId = rs.getInt("subcategory_id");
                if (!rs.wasNull())  {
                    if (subcategories.keySet().contains(subcategoryId)) {
                        transaction.setSubcategory((Subcategory) subcategories.get(subcategoryId));
                    } else {
                        final Subcategory s = new Subcategory(AccountRegistry);
                        s.setId(subcategoryId);
                        
                        subcategories.put(subcategoryId, s);
                        
                        transaction.setSubcategory(s);
                    }
                }
                
                final int payeeId = rs.getInt("payee_id");
                if (!rs.wasNull()) {
                    if (payees.keySet().contains(payeeId)) {
                        transaction.setPayee((Payee) payees.get(payeeId));
                    } else {
                        final Payee p = new Payee(AccountRegistry);
                        p.setId(payeeId);
                        
                        payees.put(payeeId, p);
                        
                        transaction.setPayee(p);
                    }
                }
                
                transactions.add(transaction);
            }
            
            StringBuilder categoryInParams;
            
            // Parse categories
            
                    // SELECT
                        sql.setLength(0);
                        sql.append("SELECT ");

                        sql.append("category_id,");
                        sql.append("category_name");

                    // FROM
                        sql.append(" FROM " + categoriesTable);

                    categoryInParams = new StringBuilder();
                    
                    // Builds one placeholder per distinct id, with a comma between each pair. For
                    // example, three ids give ?,?,?.
                    int k = 0;
                    final int categoriesSize = categories.keySet().size();
                    while(k < categoriesSize) {
                        categoryInParams.append('?');
                        if (k != (categoriesSize - 1))
                            categoryInParams.append(',');
                        k++;
                    }
                    // WHERE
                        close(rs, ps);
                        sql.append(" WHERE category_id IN" + " (" + categoryInParams.toString() + ")");

                        ps = getConnection().prepareStatement(sql.toString());

                        Category c;
                        paramCount = 1;
                        // Binding follows the map's key iteration order. Order does not matter for
                        // IN, only that the count matches the placeholders.
                        for (Object category : categories.keySet()) {
                            ps.setInt(paramCount, (Integer) category);
                            paramCount++;
                        }

                        // Run query
                        rs = ps.executeQuery();
                        
                        while (rs.next()) {
                            // Each returned id is one of the cached keys, so the lookup finds the
                            // very object that the transactions already point to. Setting its name
                            // updates them all.
                            c = (Category) categories.get(rs.getInt("category_id"));
                            c.setName(rs.getString("category_name"));
                        }
            
            // Parse subcategories
            
                    // SELECT
                        sql.setLength(0);
                        sql.append("SELECT ");

                        sql.append("subcategory_id,");
                        sql.append("category_id,");
                        sql.append("subcategory_name");

                    // FROM
                        sql.append(" FROM " + subcategoriesTable);

                    // The subcategory placeholder list is built the same way, one '?' per distinct
                    // subcategory id.
                    categoryInParams = new StringBuilder();
                    
                    k = 0;
                    final int subcategoriesSize = subcategories.keySet().size();
                    while(k < subcategoriesSize) {
                        categoryInParams.append('?');
                        if (k != (subcategoriesSize - 1))
                            categoryInParams.append(',');
                        k++;
                    }
                    // WHERE
                        close(rs, ps);
                        sql.append(" WHERE subcategory_id IN" + " (" + categoryInParams.toString() + ")");

                        ps = getConnection().prepareStatement(sql.toString());

                        Subcategory s;
                        paramCount = 1;
                        for (Object subcategory : subcategories.keySet()) {
                            ps.setInt(paramCount, (Integer) subcategory);
                            paramCount++;
                        }

                        // Run query
                        rs = ps.executeQuery();
                        
                        while (rs.next()) {
                            s = (Subcategory) subcategories.get(rs.getInt("subcategory_id"));
                            // The parent Category comes from the categories map, so it is set only
                            // when that category id was among the transactions' own categories.
                            // Otherwise get returns null and the subcategory is left without a
                            // category.
                            s.setCategory((Category) categories.get(rs.getInt("category_id")));
                            s.setName(rs.getString("subcategory_name"));
                        }
            
            // Parse payees
            
                    // SELECT
                        sql.setLength(0);
                        sql.append("SELECT ");

                        sql.append("payee_id,");
                        sql.append("payee_name");

                    // FROM
                        sql.append(" FROM " + payeesTable);

                    // One placeholder per distinct payee id, built as for categories.
                    categoryInParams = new StringBuilder();
                    
                    k = 0;
                    final int payeesSize = payees.keySet().size();
                    while(k < payeesSize) {
                        categoryInParams.append('?');
                        if (k != (payeesSize - 1))
                            categoryInParams.append(',');
                        k++;
                    }
                    // WHERE
                        close(rs, ps);
                        sql.append(" WHERE payee_id IN" + " (" + categoryInParams.toString() + ")");

                        ps = getConnection().prepareStatement(sql.toString());

                        Payee p;
                        paramCount = 1;
                        for (Object payee : payees.keySet()) {
                            ps.setInt(paramCount, (Integer) payee);
                            paramCount++;
                        }

                        // Run query
                        rs = ps.executeQuery();
                        
                        while (rs.next()) {
                            // Fills the name of the shared Payee that every transaction with this
                            // payee id already holds.
                            p = (Payee) payees.get(rs.getInt("payee_id"));
                            p.setName(rs.getString("payee_name"));
                        }
            
        } catch (SQLException se) {
                throw new DatabaseException(se);
        } finally {
                close(rs, ps);
        }

        // The list keeps the row order of the first query, which has no ORDER BY, so the database
        // decides that order.
        return transactions;
    }
	
	/**
	 * Loads one transaction, with its category, subcategory and payee names, in a single joined
	 * query. If no row matches, the loop never runs and a new Transaction2 is returned on which
	 * none of these setters, not even setId, was called.
	 */
	@Override
	public Transaction2 findById(long transactionId) throws DatabaseException {
		final Transaction2 transaction = new Transaction2(AccountRegistry);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		   final String transactionsTable = AccountRegistry.getSchema() + ".TRANSACTIONS";
		   final String categoriesTable = AccountRegistry.getSchema() + ".CATEGORIES";
		   final String subcategoriesTable = AccountRegistry.getSchema() + ".SUBCATEGORIES";
		   final String payeesTable = AccountRegistry.getSchema() + ".PAYEES";
		
		   final StringBuilder sql = new StringBuilder();

			sql.append("SELECT ");
			
			sql.append("account_id,");
			sql.append("to_account_id,");
			sql.append("recurrent_transaction_id,");
			sql.append("transaction_type,");
			sql.append("amount,");
			sql.append("exchange_rate,");
			sql.append("planned_date,");
			sql.append("execution_date,");
			sql.append("cleared,");
			sql.append("cleared_transfer,");
			sql.append("comment,");
			sql.append("executed,");
			sql.append("planned,");
			// Lookup columns are qualified with their table, because category_id, subcategory_id
			// and payee_id also exist in TRANSACTIONS.
			sql.append(categoriesTable + ".category_id" + ",");
			sql.append(categoriesTable + ".category_name" + ",");
			sql.append(subcategoriesTable + ".subcategory_id" + ",");
			sql.append(subcategoriesTable + ".subcategory_name" + ",");
			sql.append(payeesTable + ".payee_id" + ",");
			sql.append(payeesTable + ".payee_name");
			
			sql.append(" FROM " + transactionsTable);
			
			// LEFT JOINs keep the transaction row when it has no category, subcategory or payee,
			// and the joined columns then come back NULL.
			sql.append(" LEFT JOIN " + categoriesTable + " ON " + transactionsTable + ".category_id" + "=" + categoriesTable + ".category_id");
			sql.append(" LEFT JOIN " + subcategoriesTable + " ON " + transactionsTable + ".subcategory_id" + "=" + subcategoriesTable + ".subcategory_id");
			sql.append(" LEFT JOIN " + payeesTable + " ON " + transactionsTable + ".payee_id" + "=" + payeesTable + ".payee_id");
			
			sql.append(" WHERE transaction_id=?");
			
			ps = getConnection().prepareStatement(sql.toString());

			ps.setLong(1, transactionId);

			rs = ps.executeQuery();
			
			while (rs.next()) {
				transaction.setId(transactionId);
				transaction.setAccount(AccountRegistry.findAccount(rs.getInt("account_id")));
				
				final int accountToId = rs.getInt("to_account_id");
				if (!rs.wasNull())
					transaction.setToAccount(AccountRegistry.findAccount(rs.getInt("to_account_id")));

				final int recurrId = rs.getInt("recurrent_transaction_id");
				if (!rs.wasNull())
					transaction.setRecurrentTransactionId(recurrId);
				

				
				// This category_id is the CATEGORIES column. It is NULL both when the transaction
				// has no category and when no matching category row exists.
				final int categoryId = rs.getInt("category_id");
				Category category = null;
				if (!rs.wasNull()) {
					category = new Category(AccountRegistry);
					category.setId(categoryId);
					category.setName(rs.getString("category_name"));
					
					transaction.setCategory(category);
				}
				
				final int subcategoryId = rs.getInt("subcategory_id");
				if (!rs.wasNull()) {

					final Subcategory s = new Subcategory(AccountRegistry);
					s.setId(subcategoryId);
					// The subcategory gets the category built from the same row, or null when that
					// row had no category.
					s.setCategory(category);
					s.setName(rs.getString("subcategory_name"));
					
					transaction.setSubcategory(s);
				}
				
				final int payeeId = rs.getInt("payee_id");
				if (!rs.wasNull()) {

					final Payee p = new Payee(AccountRegistry);
					p.setId(payeeId);
					p.setName(rs.getString("payee_name"));
					
					transaction.setPayee(p);
				}
				
				// amount, exchange_rate, transaction_type, planned_date, execution_date, cleared, cleared_transfer, comment, executed, planned
				
				transaction.setType(TransactionType.fromCode(rs.getString("transaction_type")));
				transaction.setAmount(rs.getBigDecimal("amount"));
				transaction.setExchangeRate(rs.getBigDecimal("exchange_rate"));
				transaction.setPlannedDate(rs.getDate("planned_date"));
				transaction.setExecutionDate(rs.getDate("execution_date"));
				transaction.setCleared(rs.getBoolean("cleared"));
				transaction.setClearedTransfer(rs.getBoolean("cleared_transfer"));
				transaction.setComment(rs.getString("comment"));
				transaction.setExecuted(rs.getBoolean("executed"));
				transaction.setPlanned(rs.getBoolean("planned"));
			}
			return transaction;
		} catch (SQLException se) {
			throw new DatabaseException(se);
		} finally {
			close(rs, ps);
		}
	}
	
	/**
	 * Returns the account's balance from its opening balance plus or minus each transaction
	 * matched by the account, executed and date filters. With executed null or false, it then also
	 * applies the transactions that the transaction service returns.
	 */
	@Override
	public BigDecimal calculateBalance(Account account, java.util.Date date, Boolean executed) throws DatabaseException {
            // A null account is rejected before any query, with IllegalStateException rather than
            // DatabaseException.
            if (account == null) throw new IllegalStateException("Please specify account!");

            BigDecimal balance = account.getOpeningBalance();
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                // Get all transactions where ACCOUNT acts as SENDER or RECEIVER
                    final StringBuilder sql = new StringBuilder();

                    // SELECT
                        sql.append("SELECT ");

                        sql.append("account_id,");
                        sql.append("amount,");
                        sql.append("transaction_type,");
                        sql.append("exchange_rate");

                    // FROM
                        sql.append(" FROM " + AccountRegistry.getSchema() + ".TRANSACTIONS");

                    // WHERE
                        sql.append(" WHERE account_id=account_id");
                        sql.append(" AND (account_id=? OR to_account_id=?)");

                    // AND
                        if (executed != null)
                            sql.append(" AND executed=?");

                        // Keeps rows whose effective date, meaning the execution date once
                        // executed and the planned date otherwise, is on or before the given date.
                        // Both placeholders take that same date.
                        if (date != null)
                            sql.append(" AND (CASE WHEN executed='true' THEN execution_date<=? ELSE planned_date<=? END)");

                    // Compose statement

                        ps = getConnection().prepareStatement(sql.toString());

                        int paramCount = 1;
                        
                        ps.setInt(paramCount, account.getId()); paramCount++;
                        ps.setInt(paramCount, account.getId()); paramCount++;
                        if (executed != null) {
                            ps.setBoolean(paramCount, executed); paramCount++;
                        }
                        if (date != null) {
                            ps.setDate(paramCount, new Date(date.getTime())); paramCount++;
                            // This is the last placeholder, so paramCount is not advanced.
                            ps.setDate(paramCount, new Date(date.getTime()));
                        }

                    // Run query

                        rs = ps.executeQuery();

                        TransactionType type;
                        BigDecimal amount;

                        while (rs.next()) {
                            // Getting transaction type

                                type = TransactionType.fromCode(rs.getString("transaction_type"));
                                amount = rs.getBigDecimal("amount");
                                
                            // Withdrawals and deposits change the balance by their amount
                            // whichever side of the row the account is on; only transfers check
                            // the side.
                            if (type.equals(TransactionType.WITHDRAWAL)) {
                                balance = balance.subtract(amount);
                            } else if (type.equals(TransactionType.DEPOSIT)) {
                                balance = balance.add(amount);
                            } else if (type.equals(TransactionType.TRANSFER)) {
                                    // The account is the sender when the row's account_id equals
                                    // its id, and the receiver otherwise, which in this query
                                    // means it matched through to_account_id. The sender loses the
                                    // plain amount, and continue skips the receiver branch.
                                    final boolean isAccountReceiver = account.getId().intValue() != rs.getInt("account_id");
                                    final boolean isAccountSender = !isAccountReceiver;

                                    if (isAccountSender) {
                                        balance = balance.subtract(amount);
                                        continue;
                                    }

                                    if (isAccountReceiver) {
                                        final BigDecimal exchangeRate = rs.getBigDecimal("exchange_rate");

                                        // The receiver gains the amount converted at the row's
                                        // exchange rate and rounded to two decimal places with
                                        // MoneyUtil.ROUNDING_MODE. For example, 100 at a rate of
                                        // 1.10 adds 110.00, and with no rate the amount is added
                                        // as it is.
                                        if (exchangeRate != null)
                                            balance = balance.add(amount.multiply(exchangeRate).setScale(2, MoneyUtil.ROUNDING_MODE));
                                        else
                                            balance = balance.add(amount);
                                    }
                            }
                        }
                        
                        // Unless only executed rows were requested, the balance also takes in the
                        // Transaction objects that findTransactions returns for this account and
                        // date. They are applied per type with the same rules as the stored rows
                        // above.
                        if (executed == null || !executed) {
                            final List forExecution = ServiceLocator.getTransactionService(AccountRegistry).findTransactions(null, account, null, null, null, date);

                            Transaction t;
                            for (Iterator i = forExecution.iterator(); i.hasNext();) {
                                t = (Transaction) i.next();

                                if (t.getType().equals(TransactionType.WITHDRAWAL)) {
                                    balance = balance.subtract(t.getAmount());
                                } else if (t.getType().equals(TransactionType.DEPOSIT)) {
                                    balance = balance.add(t.getAmount());
                                } else if (t.getType().equals(TransactionType.TRANSFER)) {
                                        final BigDecimal amount2 = t.getAmount();
                                        // Sender and receiver are told apart by comparing the ids
                                        // as ints. getId returns a boxed Integer, which == would
                                        // compare by reference.
                                        final boolean isAccountReceiver = account.getId().intValue() != t.getAccount().getId().intValue();
                                        final boolean isAccountSender = !isAccountReceiver;

                                        if (isAccountSender) {
                                            balance = balance.subtract(amount2);
                                        } else if (isAccountReceiver) {
                                            final BigDecimal exchangeRate = t.getExchangeRate();

                                            if (exchangeRate != null)
                                                balance = balance.add(amount2.multiply(exchangeRate).setScale(2, MoneyUtil.ROUNDING_MODE));
                                            else
                                                balance = balance.add(amount2);
                                        }
                                }
                            }
                        }
            } catch (SQLException se) {
                throw new DatabaseException(se);
            } finally {
            	close(rs, ps);
                
            }

            return balance;
	}
}
