/*
 * Reads and writes rows of the ACCOUNTS table in the ledger's schema through JDBC, using one
 * prepared statement per call; insert, update and delete each send a raw list of Account objects
 * as a single batch. Insert gives each new account an origin timestamp that is unique within its
 * day and copies the generated keys back onto the accounts. loadAll builds accounts and fills
 * their transaction lists through DataAccess, and hasTransactions checks both transaction tables.
 * Every SQLException is rethrown as DataAccessException, and close runs in finally on each path.
 */
package com.solrero.finance.core.account.db;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.account.model.AccountType;
import com.solrero.finance.core.account.repository.AccountRepository;
import com.solrero.finance.core.currency.CurrencyFormatter;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.persistence.database.JdbcRepository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

/**
 * <p>Data Access Object for accounts.</p>
 */
public final class AccountDao extends JdbcRepository
		implements AccountRepository {

	/**
	 * Inserts every account in one batch; on return each account carries the key the database
	 * generated for it. The origin date stored is not the account's own time of day but a
	 * day-ordered timestamp computed by the database.
	 */
	@Override
	public void insert(final List accounts) {
		// One millisecond after the latest origin date of the same day
		final StringBuilder subQuery = new StringBuilder();
		// Its two placeholders limit the search to the day being inserted. If that day already
		// holds an origin at 00:00:00.004, the new row gets 00:00:00.005, so accounts created on
		// one day keep a strict order by origin_date.
		subQuery.append("DATEADD ('MILLISECOND', 1, SELECT MAX(origin_date)");
		subQuery.append(" FROM " + ledger.schema() + ".ACCOUNTS");
		subQuery.append(" WHERE (origin_date BETWEEN ? AND ?))");
		
		final StringBuilder sb = new StringBuilder();
		
		sb.append("INSERT INTO " + ledger.schema() + ".ACCOUNTS" + "(");
		sb.append("active,");
		sb.append("account_name,");
		sb.append("account_type,");
		sb.append("favorite,");
		sb.append("account_number,");
		sb.append("bank_name,");
		sb.append("opening_balance,");
		sb.append("balance_limit,");
		sb.append("currency,");
		sb.append("origin_date");
		// Parameters 1 to 9 fill the plain columns in the order listed, 10 and 11 are the BETWEEN
		// bounds of the subquery, and 12 is the IFNULL fallback, so the numbering below must
		// follow this text.
		sb.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ");
		sb.append("IFNULL (" + subQuery +", ?))");
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// Generated keys must be requested here, or getGeneratedKeys below has none to return.
			ps = getConnection().prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			for (Object object : accounts) {
				// Elements of the raw list are cast, so anything but an Account fails with
				// ClassCastException; account type and currency are dereferenced and must not be
				// null.
				Account account = (Account) object;
				
				ps.setBoolean(1, account.isActive());
				ps.setString(2, account.getName());
				ps.setString(3, account.getAccountType().getValue());
				ps.setBoolean(4, account.isFavorite());
				ps.setString(5, account.getAccountNumber());
				ps.setString(6, account.getBankName());
				ps.setBigDecimal(7, account.getOpeningBalance());
				ps.setBigDecimal(8, account.getBalanceLimit());
				ps.setString(9, account.getCurrency().getCurrencyCode());
				
				// Set origin date
				Date now = account.getOriginDate();
				// Without an origin date the current time is used; only its calendar day matters,
				// since every value bound from it is a day boundary.
				if (now == null) now = new Date();
				ps.setTimestamp(10, new java.sql.Timestamp(DateUtils.truncate(now, Calendar.DATE).getTime()));
				final Calendar maxDate = Calendar.getInstance();
				maxDate.setTime(now);
				// Setting each field to its maximum moves the time to 23:59:59.999 of the same day
				// in the default time zone, which is the inclusive upper bound of BETWEEN.
				maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMaximum(Calendar.HOUR_OF_DAY));
				maxDate.set(Calendar.MINUTE, maxDate.getMaximum(Calendar.MINUTE));
				maxDate.set(Calendar.SECOND, maxDate.getMaximum(Calendar.SECOND));
				maxDate.set(Calendar.MILLISECOND, maxDate.getMaximum(Calendar.MILLISECOND));
				ps.setTimestamp(11, new java.sql.Timestamp(maxDate.getTime().getTime()));
				// Start of the day, used when no account exists on that day
				ps.setTimestamp(12, new java.sql.Timestamp(DateUtils.truncate(now, Calendar.DATE).getTime()));
				
				ps.addBatch();
			}
			
			ps.executeBatch();
			
			// Assign generated keys to the accounts, counting down from the last one
			rs = ps.getGeneratedKeys();
			// Only the first generated key is read. It is given to the last account and each
			// earlier one gets one less, so with key 12 and three accounts the ids are 10, 11 and
			// 12.
			rs.next();
			int id = rs.getInt(1);
			for (int i = (accounts.size() - 1); i >= 0; i--) {
				((Account) accounts.get(i)).setId(Integer.valueOf(id));
				id = id - 1;
			}
			
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * Rewrites all columns of each account matched by account_id in one batch. Unlike insert, the
	 * origin date is stored exactly as held, so it must be non-null.
	 */
	@Override
	public void update(final List accounts) throws DataAccessException {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("UPDATE " + ledger.schema() + ".ACCOUNTS" + " SET ");
		sb.append("active = ?,");
		sb.append("account_name = ?,");
		sb.append("account_type = ?,");
		sb.append("favorite = ?,");
		sb.append("account_number = ?,");
		sb.append("bank_name = ?,");
		sb.append("opening_balance = ?,");
		sb.append("balance_limit = ?,");
		sb.append("currency = ?,");
		sb.append("origin_date = ?");
		sb.append(" WHERE account_id=?");
		
		PreparedStatement ps = null;
		
		try {
			ps = getConnection().prepareStatement(sb.toString());
			
			for (Object object : accounts) {
				Account account = (Account) object;
				
				ps.setBoolean(1, account.isActive());
				ps.setString(2, account.getName());
				ps.setString(3, account.getAccountType().getValue());
				ps.setBoolean(4, account.isFavorite());
				ps.setString(5, account.getAccountNumber());
				ps.setString(6, account.getBankName());
				ps.setBigDecimal(7, account.getOpeningBalance());
				ps.setBigDecimal(8, account.getBalanceLimit());
				ps.setString(9, account.getCurrency().getCurrencyCode());
				ps.setTimestamp(10, new java.sql.Timestamp(account.getOriginDate().getTime()));
				
				ps.setInt(11, account.getId());
				
				ps.addBatch();
			}
			
			ps.executeBatch();
			
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(null, ps);
		}
	}

	/**
	 * Deletes by account_id only; the other fields of the accounts are ignored.
	 */
	@Override
	public void delete(final List accounts) throws DataAccessException {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("DELETE FROM " + ledger.schema() + ".ACCOUNTS");
		sb.append(" WHERE account_id=?");
		
		PreparedStatement ps = null;
		
		try {
			ps = getConnection().prepareStatement(sb.toString());
			
			for (Object object : accounts) {
				Account account = (Account) object;
				ps.setInt(1, account.getId());
				ps.addBatch();
			}
			
			ps.executeBatch();
			
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(null, ps);
		}
	}

	/**
	 * Returns one Account per row in the order the database yields them. It runs two transaction
	 * queries per account, one with last argument null and one with true, to fill its plain and
	 * recurrent lists.
	 */
	@Override
	public List loadAll() {
		final List accounts = new ArrayList();
		final StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		sb.append("account_id,");
		sb.append("active,");
		sb.append("account_name,");
		sb.append("account_type,");
		sb.append("favorite,");
		sb.append("account_number,");
		sb.append("bank_name,");
		sb.append("opening_balance,");
		sb.append("balance_limit,");
		sb.append("currency,");
		sb.append("origin_date");
		sb.append(" FROM " + ledger.schema() + ".ACCOUNTS");
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = getConnection().prepareStatement(sb.toString());
			
			rs = ps.executeQuery();
			while (rs.next()) {
				final Account account = new Account(ledger);
				
				account.setId(rs.getInt("account_id"));
				account.setActive(rs.getBoolean("active"));
				account.setName(rs.getString("account_name"));
				account.setBankName(rs.getString("bank_name"));
				account.setAccountType(AccountType.fromString(rs.getString("account_type")));
				account.setFavorite(rs.getBoolean("favorite"));
				account.setAccountNumber(rs.getString("account_number"));
				account.setOpeningBalance(rs.getBigDecimal("opening_balance"));
				account.setBalanceLimit(rs.getBigDecimal("balance_limit"));
				account.setCurrency(CurrencyFormatter.parse(rs.getString("currency")));
				account.setOriginDate(new Date(rs.getTimestamp("origin_date").getTime()));
				
				account.setTransactions(DataAccess.transactions(ledger).find(account, null, true, null));
				account.setRecurrentTransactions(DataAccess.transactions(ledger).find(account, null, true, true));
				
				accounts.add(account);
			}
			
			return accounts;
			
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} catch (DataAccessException e) {
			throw new DataAccessException(e);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * Returns true when the account is the source or target of at least one row in TRANSACTIONS or
	 * RECURRENT_TRANSACTIONS; all four placeholders take the same id.
	 */
	@Override
	public boolean hasTransactions(final Account entry) throws DataAccessException {
		final StringBuilder sb = new StringBuilder();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		final String tableT = ledger.schema() + ".TRANSACTIONS";
		final String tableRT = ledger.schema() + ".RECURRENT_TRANSACTIONS";
		
		sb.append("SELECT ");
		sb.append(tableT + ".transaction_id");
		sb.append(" FROM " + tableT);
		sb.append(" WHERE " + tableT + ".account_id" + "=?");
		sb.append(" OR " + tableT + ".to_account_id" + "=?");
		
		sb.append(" UNION ALL ");
		
		sb.append("SELECT ");
		sb.append(tableRT + ".recurrent_transaction_id");
		sb.append(" FROM " + tableRT);
		sb.append(" WHERE " + tableRT + ".account_id" + "=?");
		sb.append(" OR " + tableRT + ".to_account_id" + "=?");
		
		try {
			ps = getConnection().prepareStatement(sb.toString());
			
			// First query
			ps.setInt(1, entry.getId());
			ps.setInt(2, entry.getId());
			
			// Second query
			ps.setInt(3, entry.getId());
			ps.setInt(4, entry.getId());
			
			rs = ps.executeQuery();
			
			if (rs.first()) {
				return true;
			} else {
				return false;
			}
			
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			close(rs, ps);
		}
	}

}
