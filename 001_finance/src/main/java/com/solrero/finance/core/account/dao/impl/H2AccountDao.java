/*
 * Stores Account objects in the ACCOUNTS table of the user's schema through JDBC. save inserts the
 * accounts in one batch and writes the generated ids back into them, while update and delete match
 * rows by account_id. getAccounts reads every row and fills in each account's current balance
 * through the simple transaction DAO, and hasTransaction looks for any simple or recurrent
 * transaction that uses the account. Each method builds its SQL from userConfig's schema and the
 * AccountDao column constants, gets its statement from getConnection, wraps SQLException in
 * DataSourceException and releases its statement and result set in finally.
 */
package com.solrero.finance.core.account.dao.impl;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.account.dao.AccountDao;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class H2AccountDao extends DatabaseDao<Account> implements AccountDao {

    /**
     * Inserts all accounts as one batch. The stored origin date is computed in SQL from the
     * account's day, so any time of day set by the caller is not kept.
     */
    @Override
    public void save(List<Account> accounts) throws DataSourceException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // inner select that returns the max account origin date on the received day plus 1 millisecond,
            // if there's no account on that day the begin of the day is used instead
            StringBuilder maxAccountOriginTimeOnADay = new StringBuilder();
            // Finds the latest origin_date already stored within the account's day and adds one
            // millisecond. If that day has no account, MAX gives NULL, DATEADD gives NULL, and the
            // IFNULL below falls back to the start of the day. For example, if that day already
            // holds 00:00:00.000 and 00:00:00.001, the new row gets 00:00:00.002, which gives
            // accounts on the same day distinct, ordered times.
            maxAccountOriginTimeOnADay.append("DATEADD ('MILLISECOND', 1, SELECT MAX(origin_date)");
            maxAccountOriginTimeOnADay.append(new StringBuilder(" FROM ").append(userConfig.getSchema()).append(".").append(TABLE).toString());
            maxAccountOriginTimeOnADay.append(" WHERE (origin_date BETWEEN ? AND ?))");

            // general insert statement
            StringBuilder statement = new StringBuilder();
            statement.append(new StringBuilder("INSERT INTO ").append(userConfig.getSchema()).append(".").append(TABLE).append("(").toString());
            statement.append(ACTIVE).append(",");
            statement.append(ACCOUNT_NAME).append(",");
            statement.append(ACCOUNT_TYPE).append(",");
            statement.append(FAVORITE).append(",");
            statement.append(ACCOUNT_NUMBER).append(",");
            statement.append(BANK_NAME).append(",");
            statement.append(OPENING_BALANCE).append(",");
            statement.append(CURRENCY).append(",");
            statement.append(ORIGIN_DATE);
            // The origin_date value is the subquery wrapped in IFNULL. Its placeholders come after
            // the eight plain values: 9 and 10 bound the BETWEEN, and 11 is the start-of-day
            // fallback. Reordering the columns or this fragment means renumbering every setter
            // below.
            statement.append(new StringBuilder(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, IFNULL (").append(maxAccountOriginTimeOnADay).append(", ?))").toString());

            // prepared statement initialization
            preparedStatement = getConnection().prepareStatement(statement.toString(), Statement.RETURN_GENERATED_KEYS);
            // adds the parameters to the batch
            for (Account account : accounts) {
                // Type and currency are dereferenced to get their codes, so both must be set. A
                // null throws NullPointerException, which the SQLException handler does not catch.
                preparedStatement.setBoolean(1, account.isActive());
                preparedStatement.setString(2, account.getName());
                preparedStatement.setString(3, account.getType().getId());
                preparedStatement.setBoolean(4, account.isFavorite());
                preparedStatement.setString(5, account.getNumber());
                preparedStatement.setString(6, account.getBankName());
                preparedStatement.setBigDecimal(7, account.getOpeningBalance());
                preparedStatement.setString(8, account.getCurrency().getCurrencyCode());
                // The day's start and end come from DateUtilsCustom for the account's own origin
                // date. The start is passed twice because it serves as both the lower bound and
                // the fallback.
                preparedStatement.setTimestamp(9, new Timestamp(DateUtilsCustom.getBeginOfDay(account.getOriginDate()).getTime()));
                preparedStatement.setTimestamp(10, new Timestamp(DateUtilsCustom.getEndOfDay(account.getOriginDate()).getTime()));
                preparedStatement.setTimestamp(11, new Timestamp(DateUtilsCustom.getBeginOfDay(account.getOriginDate()).getTime()));
                preparedStatement.addBatch();
            }
            // executes the insert accounts
            preparedStatement.executeBatch();

            // obtains the inserted auto increment identifiers
            resultSet = preparedStatement.getGeneratedKeys();
            // Only the first generated key is read. The loop treats it as the id of the last
            // account in the list and counts down, so consecutive ids are assumed. For example,
            // with three accounts and a key of 12, the list gets 10, 11 and 12 in order.
            resultSet.next();
            int firstAutoIncrement = resultSet.getInt(1);
            for (int index = accounts.size() - 1; index >= 0; index--) {
                accounts.get(index).setId(firstAutoIncrement);
                firstAutoIncrement--;
            }
        } catch (SQLException exception) {
            throw new DataSourceException(exception);
        } finally {
            this.release(resultSet, preparedStatement);
        }
    }

    /**
     * Rewrites every column of each account, matched by account_id, in one batch.
     */
    @Override
    public void update(List<Account> accounts) throws DataSourceException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuilder statement = new StringBuilder();
            statement.append(new StringBuilder("UPDATE ").append(userConfig.getSchema()).append(".").append(TABLE).append(" SET ").toString());
            statement.append(ACTIVE + " = ?,");
            statement.append(ACCOUNT_NAME + " = ?,");
            statement.append(ACCOUNT_TYPE + " = ?,");
            statement.append(FAVORITE + " = ?,");
            statement.append(ACCOUNT_NUMBER + " = ?,");
            statement.append(BANK_NAME + " = ?,");
            statement.append(OPENING_BALANCE + " = ?,");
            statement.append(CURRENCY + " = ?,");
            statement.append(ORIGIN_DATE + " = ?");
            statement.append(" WHERE " + ACCOUNT_ID + "=?");
            // prepares the update accounts statement
            preparedStatement = getConnection().prepareStatement(statement.toString());
            // adds the parameters to the batch
            for (Account account : accounts) {
                preparedStatement.setBoolean(1, account.isActive());
                preparedStatement.setString(2, account.getName());
                preparedStatement.setString(3, account.getType().getId());
                preparedStatement.setBoolean(4, account.isFavorite());
                preparedStatement.setString(5, account.getNumber());
                preparedStatement.setString(6, account.getBankName());
                preparedStatement.setBigDecimal(7, account.getOpeningBalance());
                preparedStatement.setString(8, account.getCurrency().getCurrencyCode());
                // Unlike save, the origin date is written exactly as held, time of day included,
                // with no same-day adjustment.
                preparedStatement.setTimestamp(9, new Timestamp(account.getOriginDate().getTime()));
                // The tenth placeholder belongs to the WHERE clause, so an account whose id
                // matches no row updates nothing and raises no error here.
                preparedStatement.setInt(10, account.getId());
                preparedStatement.addBatch();
            }
            preparedStatement.executeBatch();
        } catch (SQLException exception) {
            throw new DataSourceException(exception);
        } finally {
            this.release(null, preparedStatement);
        }
    }

    /**
     * Deletes each account by id in one batch. It touches only the ACCOUNTS table.
     */
    @Override
    public void delete(List<Account> accounts) throws DataSourceException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuilder statement = new StringBuilder();
            statement.append(new StringBuilder("DELETE FROM ").append(userConfig.getSchema()).append(".").append(TABLE).toString());
            statement.append(" WHERE " + ACCOUNT_ID + "=?");
            // prepares the delete accounts statement
            preparedStatement = getConnection().prepareStatement(statement.toString());
            // adds the parameters to the batch
            for (Account account : accounts) {
                preparedStatement.setInt(1, account.getId());
                preparedStatement.addBatch();
            }
            preparedStatement.executeBatch();
        } catch (SQLException e) {
            throw new DataSourceException(e);
        } finally {
            this.release(null, preparedStatement);
        }
    }

    /**
     * Has no WHERE or ORDER BY, so it returns every account in whatever order the database yields.
     * It returns an empty list when the table is empty.
     */
    @Override
    public List<Account> getAccounts() throws DataSourceException {
        List<Account> accounts = new ArrayList<Account>();
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append(ACCOUNT_ID + ",");
            query.append(ACTIVE + ",");
            query.append(ACCOUNT_NAME + ",");
            query.append(ACCOUNT_TYPE + ",");
            query.append(FAVORITE + ",");
            query.append(ACCOUNT_NUMBER + ",");
            query.append(BANK_NAME + ",");
            query.append(OPENING_BALANCE + ",");
            query.append(CURRENCY + ",");
            query.append(ORIGIN_DATE);
            query.append(new StringBuilder(" FROM ").append(userConfig.getSchema()).append(".").append(TABLE).toString());

            preparedStatement = getConnection().prepareStatement(query.toString());
            resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                // Each account is built with the DAO's own userConfig, and its type and currency
                // are resolved from the stored codes.
                Account account = new Account(userConfig);
                account.setId(resultSet.getInt(AccountDao.ACCOUNT_ID));
                account.setActive(resultSet.getBoolean(AccountDao.ACTIVE));
                account.setName(resultSet.getString(AccountDao.ACCOUNT_NAME));
                account.setBankName(resultSet.getString(AccountDao.BANK_NAME));
                account.setType(AccountTypes.getAccountType(resultSet.getString(AccountDao.ACCOUNT_TYPE)));
                account.setFavorite(resultSet.getBoolean(AccountDao.FAVORITE));
                account.setNumber(resultSet.getString(AccountDao.ACCOUNT_NUMBER));
                account.setOpeningBalance(resultSet.getBigDecimal(AccountDao.OPENING_BALANCE));
                account.setCurrency(CurrencyDomain.getCurrency(resultSet.getString(AccountDao.CURRENCY)));
                account.setOriginDate(resultSet.getTimestamp(AccountDao.ORIGIN_DATE));
                // looks for the available balance for the account
                BigDecimal accountCurrentBalance = DaoFactory.getSimpleTransactionDao(userConfig).getAccountBalance(account, null, true);
                account.setCurrentBalance(accountCurrentBalance);
                accounts.add(account);
            }
        } catch (SQLException e) {
            throw new DataSourceException(e);
        } catch (DataSourceException e) {
            throw new DataSourceException(e);
        } finally {
            this.release(resultSet, preparedStatement);
        }
        return accounts;
    }

    /**
     * Checks whether any transaction references the account as source or destination. Both
     * transaction tables are searched, so a recurrent transaction alone is enough to return true.
     */
    @Override
    public boolean hasTransaction(Account account) throws DataSourceException {
        boolean result = false;

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // The transaction table names are written out here instead of coming from constants.
            String SIMPLE_TRANSACTIONS_TABLE = userConfig.getSchema() + "." + "TRANSACTIONS";
            String RECURRENT_TRANSACTIONS_TABLE = userConfig.getSchema() + "." + "RECURRENT_TRANSACTIONS";

            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append(SIMPLE_TRANSACTIONS_TABLE + "." + "transaction_id");
            query.append(" FROM " + SIMPLE_TRANSACTIONS_TABLE);
            query.append(" WHERE " + SIMPLE_TRANSACTIONS_TABLE + "." + "account_id" + "=?");
            query.append(" OR " + SIMPLE_TRANSACTIONS_TABLE + "." + "to_account_id" + "=?");
            // UNION ALL stacks the ids from both tables. Only whether at least one row exists
            // matters, so duplicates are harmless and no deduplication is needed.
            query.append(" UNION ALL ");
            query.append("SELECT ");
            query.append(RECURRENT_TRANSACTIONS_TABLE + "." + "recurrent_transaction_id");
            query.append(" FROM " + RECURRENT_TRANSACTIONS_TABLE);
            query.append(" WHERE " + RECURRENT_TRANSACTIONS_TABLE + "." + "account_id" + "=?");
            query.append(" OR " + RECURRENT_TRANSACTIONS_TABLE + "." + "to_account_id" + "=?");

            preparedStatement = getConnection().prepareStatement(query.toString());
            // The same account id is bound to all four placeholders: account_id and to_account_id
            // in each of the two selects.
            preparedStatement.setInt(1, account.getId());
            preparedStatement.setInt(2, account.getId());
            preparedStatement.setInt(3, account.getId());
            preparedStatement.setInt(4, account.getId());

            resultSet = preparedStatement.executeQuery();

            // first() moves to the first row and returns true only if the union produced at least
            // one row.
            result = resultSet.first();

        } catch (SQLException e) {
            throw new DataSourceException(e);
        } finally {
            this.release(resultSet, preparedStatement);
        }
        return result;
    }

}
