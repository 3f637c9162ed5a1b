/*
 * Stores recurring transaction templates in the RECURRENT_TRANSACTIONS table of the account
 * registry's schema and expands them back into dated Transaction objects. insert, update and
 * delete each send one batched prepared statement over the list they receive; insert and update
 * bind the same fifteen columns in the same order and write SQL NULL for absent optional links,
 * end date, day and weekday lists and exchange rate. findByFilter runs five queries in turn:
 * templates, their exception dates, then the categories, subcategories and payees those templates
 * reference. It joins the results in memory through id-keyed maps and asks
 * RecurrencePatternGenerator for one Transaction per occurrence. findById reads one template with
 * its names through left joins and attaches its exception dates.
 */
package com.solrero.finance.core.transaction.jdbc;

import com.solrero.finance.core.AppDates;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exception.DatabaseException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.finance.core.transaction.bo.ExecutionStatus;
import com.solrero.finance.core.transaction.bo.RecurrenceFrequency;
import com.solrero.finance.core.transaction.bo.RecurrencePatternGenerator;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.core.transaction.jdbc.RecurrentTransactionStore;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Uses the inherited accountRegistry for the schema name and account lookups, and getConnection
 * and closeResources from DatabaseDao; each public method wraps any SQLException in a
 * DatabaseException.
 */
public final class RecurrentTransactionDao extends DatabaseDao implements RecurrentTransactionStore {

	/**
	 * Inserts every transaction in one JDBC batch and writes generated keys back into the objects
	 * as their ids, which update and delete later bind. Parameter positions 1 to 15 must follow
	 * the column order in the statement below.
	 */
	@Override
	public final void insert(final List<Transaction> transactions) throws DatabaseException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			final StringBuilder sql = new StringBuilder();
			sql.append("INSERT INTO " + accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS" + "(");
			sql.append("account_id,");
			sql.append("to_account_id,");
			sql.append("transaction_type,");
			sql.append("amount,");
			sql.append("category_id,");
			sql.append("subcategory_id,");
			sql.append("payee_id,");
			sql.append("comment,");
			sql.append("BEGIN_DATE,");
			sql.append("END_DATE,");
			sql.append("FREQUENCY,");
			sql.append("INTERVAL,");
			sql.append("DAYS_OF_MONTH,");
			sql.append("WEEKDAYS,");
			sql.append("exchange_rate");
			sql.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			// RETURN_GENERATED_KEYS is what makes getGeneratedKeys return the new ids after the
			// batch; without it the id write-back below has no keys to read.
			ps = getConnection().prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);

			for (final Transaction transaction : transactions) {
				// Account, transaction type, begin date and frequency are dereferenced without
				// null checks, so each transaction must carry them or a NullPointerException is
				// thrown before the batch is sent.
				ps.setInt(1, transaction.getAccount().getId());

				// Optional links are bound as SQL NULL of the column's type when the object is
				// absent, rather than as an id of 0.
				if (transaction.getToAccount() != null) {
					ps.setInt(2, transaction.getToAccount().getId());
				} else {
					ps.setNull(2, Types.INTEGER);
				}

				ps.setString(3, transaction.getTransactionType().getCode());
				ps.setBigDecimal(4, transaction.getAmount());

				if (transaction.getCategory() != null) {
					ps.setInt(5, transaction.getCategory().getId());
				} else {
					ps.setNull(5, Types.INTEGER);
				}
				if (transaction.getSubcategory() != null) {
					ps.setInt(6, transaction.getSubcategory().getId());
				} else {
					ps.setNull(6, Types.INTEGER);
				}
				if (transaction.getPayee() != null) {
					ps.setInt(7, transaction.getPayee().getId());
				} else {
					ps.setNull(7, Types.INTEGER);
				}

				ps.setString(8, transaction.getComment());
				ps.setDate(9, new java.sql.Date(transaction.getBeginDate().getTime()));

				if (transaction.getEndDate() != null) {
					ps.setDate(10, new java.sql.Date(transaction.getEndDate().getTime()));
				} else {
					ps.setNull(10, Types.DATE);
				}

				// Frequency is stored through toString, while both readers decode it with
				// RecurrenceFrequency.fromCode, so the two representations must stay matched.
				ps.setString(11, transaction.getFrequency().toString());
				ps.setInt(12, transaction.getInterval());

				// Blank strings are stored as NULL, so the column holds either a non-blank list or
				// nothing; for example "  " becomes NULL.
				final String days = transaction.getDaysOfMonthAsString();
				if (days != null && !days.trim().isEmpty()) {
					ps.setString(13, days);
				} else {
					ps.setNull(13, Types.VARCHAR);
				}

				final String weeks = transaction.getWeekdaysAsString();
				if (weeks != null && !weeks.trim().isEmpty()) {
					ps.setString(14, weeks);
				} else {
					ps.setNull(14, Types.VARCHAR);
				}

				if (transaction.getExchangeRate() != null) {
					ps.setBigDecimal(15, transaction.getExchangeRate());
				} else {
					ps.setNull(15, Types.DECIMAL);
				}

				// addBatch records the current parameter values, so the next iteration can
				// overwrite every position for the following transaction.
				ps.addBatch();
			}

			ps.executeBatch();
			// Reads a single generated key and hands out ids counting down from the last
			// transaction: with three transactions and a key of 42, the third gets 42, the second
			// 41 and the first 40, so the batch's keys are taken to be consecutive and to end at
			// the key read.
			rs = ps.getGeneratedKeys();
			rs.next();
			int key = rs.getInt(1);
			for (int i = transactions.size() - 1; i >= 0; i--) {
				transactions.get(i).setId(key);
				key--;
			}

		} catch (final SQLException e) {
			throw new DatabaseException(e);
		} finally {
			// Runs on success and failure alike, closing the key result set and the statement.
			closeResources(rs, ps);
		}
	}

	/**
	 * Rewrites all fifteen stored columns of each template, matched by its id, in one batch; the
	 * update counts from executeBatch are not checked, so an id with no row changes nothing
	 * without an error.
	 */
	@Override
	public final void update(final List<Transaction> transactions) throws DatabaseException {
		PreparedStatement ps = null;
		try {

			final StringBuilder sql = new StringBuilder();
			sql.append("UPDATE " + accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS" + " SET ");
			sql.append("account_id = ?,");
			sql.append("to_account_id = ?,");
			sql.append("transaction_type = ?,");
			sql.append("amount = ?,");
			sql.append("category_id = ?,");
			sql.append("subcategory_id = ?,");
			sql.append("payee_id = ?,");
			sql.append("comment = ?,");
			sql.append("BEGIN_DATE = ?,");
			sql.append("END_DATE = ?,");
			sql.append("FREQUENCY = ?,");
			sql.append("INTERVAL = ?,");
			sql.append("DAYS_OF_MONTH = ?,");
			sql.append("WEEKDAYS = ?,");
			sql.append("exchange_rate = ?");
			sql.append(" WHERE recurrent_transaction_id=?");

			ps = getConnection().prepareStatement(sql.toString());
			for (final Transaction transaction : transactions) {

				ps.setInt(1, transaction.getAccount().getId());
				if (transaction.getToAccount() != null) {
					ps.setInt(2, transaction.getToAccount().getId());
				} else {
					ps.setNull(2, Types.INTEGER);
				}
				ps.setString(3, transaction.getTransactionType().getCode());
				ps.setBigDecimal(4, transaction.getAmount());
				if (transaction.getCategory() != null) {
					ps.setInt(5, transaction.getCategory().getId());
				} else {
					ps.setNull(5, Types.INTEGER);
				}

				if (transaction.getSubcategory() != null) {
					ps.setInt(6, transaction.getSubcategory().getId());
				} else {
					ps.setNull(6, Types.INTEGER);
				}
				if (transaction.getPayee() != null) {
					ps.setInt(7, transaction.getPayee().getId());
				} else {
					ps.setNull(7, Types.INTEGER);
				}
				ps.setString(8, transaction.getComment());
				ps.setDate(9, new java.sql.Date(transaction.getBeginDate().getTime()));
				// A null end date clears the column by binding a null Date.
				ps.setDate(10, transaction.getEndDate() != null ? new java.sql.Date(transaction.getEndDate().getTime()) : null);
				ps.setString(11, transaction.getFrequency().toString());
				ps.setInt(12, transaction.getInterval());

				final String days = transaction.getDaysOfMonthAsString();
				if (days != null && !days.trim().isEmpty()) {
					ps.setString(13, days);
				} else {
					ps.setNull(13, Types.VARCHAR);
				}

				final String weeks = transaction.getWeekdaysAsString();
				if (weeks != null && !weeks.trim().isEmpty()) {
					ps.setString(14, weeks);
				} else {
					ps.setNull(14, Types.VARCHAR);
				}
				if (transaction.getExchangeRate() != null) {
					ps.setBigDecimal(15, transaction.getExchangeRate());
				} else {
					ps.setNull(15, Types.DECIMAL);
				}
				// Position 16 is the WHERE key, bound after the fifteen SET values to match its
				// place in the SQL.
				ps.setInt(16, transaction.getId());
				ps.addBatch();
			}
			ps.executeBatch();

		} catch (final SQLException e) {
			throw new DatabaseException(e);
		} finally {
			closeResources(null, ps);
		}
	}

	/**
	 * Removes templates by id in one batch; only getId is read from each transaction.
	 */
	@Override
	public final void delete(final List<Transaction> transactions) throws DatabaseException {
		PreparedStatement ps = null;
		try {

			final StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM " + accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS");
			sql.append(" WHERE recurrent_transaction_id=?");

			ps = getConnection().prepareStatement(sql.toString());
			for (final Transaction t : transactions) {
				ps.setInt(1, t.getId());
				ps.addBatch();
			}
			ps.executeBatch();

		} catch (final SQLException e) {
			throw new DatabaseException(e);
		} finally {
			closeResources(null, ps);
		}
	}

	/**
	 * Returns one Transaction per occurrence date of each matching template, using fromDate and
	 * toDate as narrowed by the execution status. Templates are filtered in SQL by account and
	 * transaction type only; dates are applied by the pattern generator.
	 */
	@SuppressWarnings("boxing")
	@Override
	public final List findByFilter(final Integer recurrentTransactionId, final Account account, final TransactionType transactionType,
			final ExecutionStatus executionStatus, Date fromDate, Date toDate) throws DatabaseException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		final List<Transaction> ret = new ArrayList<Transaction>();

		/* parse execution status */
		if (executionStatus != null
				&& !(executionStatus.equals(ExecutionStatus.NOT_SPECIFIED) || executionStatus.equals(ExecutionStatus.EXECUTED))) {

			// Statuses other than null, NOT_SPECIFIED and EXECUTED land here; EXPIRED,
			// TO_BE_EXECUTED_TODAY and TO_BE_EXECUTED_IN_FUTURE each replace one or both bounds,
			// ignoring the caller's value for it. A null status or NOT_SPECIFIED keeps both bounds
			// as given.
			if (executionStatus.equals(ExecutionStatus.EXPIRED)) {

				// EXPIRED keeps the caller's fromDate and caps the window at yesterday; Calendar
				// arithmetic crosses month ends, so on the 1st of a month toDate becomes the last
				// day of the previous month.
				final Calendar c = Calendar.getInstance();
				c.setTime(AppDates.today());
				c.add(Calendar.DAY_OF_MONTH, -1);
				toDate = c.getTime();

			} else if (executionStatus.equals(ExecutionStatus.TO_BE_EXECUTED_TODAY)) {

				// Both bounds become today, so only occurrences falling on today are generated.
				fromDate = AppDates.today();
				toDate = AppDates.today();

			} else if (executionStatus.equals(ExecutionStatus.TO_BE_EXECUTED_IN_FUTURE)) {

				// The window starts tomorrow and keeps the caller's toDate.
				final Calendar c = Calendar.getInstance();
				c.setTime(AppDates.today());
				c.add(Calendar.DAY_OF_MONTH, 1);
				fromDate = c.getTime();
			}
		} else if (executionStatus != null && executionStatus.equals(ExecutionStatus.EXECUTED)) {
			// EXECUTED yields an empty list without touching the database.
			return ret;
		}

		// exceptions
		final Map<Integer, SortedSet<Date>> exceptions = new HashMap<Integer, SortedSet<Date>>();

		try {
			// All table names are prefixed with the registry's schema, so every query runs against
			// the same schema as insert, update and delete.
			final String recurrentTable = accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS";
			final String exceptionsTable = accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS_EXCEPTIONS";
			final String categoriesTable = accountRegistry.getSchemaName() + ".CATEGORIES";
			final String subcategoriesTable = accountRegistry.getSchemaName() + ".SUBCATEGORIES";
			final String payeesTable = accountRegistry.getSchemaName() + ".PAYEES";

			// query recurrent transactions
			final List<RecurrentTransaction> recurrentTransactions = new ArrayList<RecurrentTransaction>();
			// These three maps first collect the ids referenced by the templates as keys with null
			// values, and are later filled with loaded objects under the same keys, so each
			// category, subcategory or payee is queried once however many templates share it.
			final Map<Integer, Category> categories = new HashMap<Integer, Category>();
			final Map<Integer, Subcategory> subcategories = new HashMap<Integer, Subcategory>();
			final Map<Integer, Payee> payees = new HashMap<Integer, Payee>();

			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");

			sql.append("recurrent_transaction_id,");
			sql.append("account_id,");
			sql.append("to_account_id,");
			sql.append("category_id,");
			sql.append("subcategory_id,");
			sql.append("payee_id,");
			sql.append("exchange_rate,");
			sql.append("transaction_type,");
			sql.append("amount,");
			sql.append("comment,");
			sql.append("BEGIN_DATE,");
			sql.append("END_DATE,");
			sql.append("FREQUENCY,");
			sql.append("INTERVAL,");
			sql.append("DAYS_OF_MONTH,");
			sql.append("WEEKDAYS");

			sql.append(" FROM " + recurrentTable);
			// The always-true condition lets each optional filter be appended with a leading AND
			// whether or not an earlier filter was added.
			sql.append(" WHERE recurrent_transaction_id=recurrent_transaction_id");

			if (account != null) {

				// An account matches templates where it is either the source or the destination,
				// which is why its id is bound twice below.
				sql.append(" AND (" + recurrentTable + ".account_id" + "=?");
				sql.append(" OR " + recurrentTable + ".to_account_id" + "=?)");
			}
			if (transactionType != null) {

				sql.append(" AND transaction_type=?");
			}

			ps = getConnection().prepareStatement(sql.toString());
			// count advances with each bound value, so positions follow the filters actually
			// appended; with both filters the account id goes to 1 and 2 and the type code to 3.
			int count = 1;
			if (account != null) {
				ps.setInt(count++, account.getId());
				ps.setInt(count++, account.getId());
			}
			if (transactionType != null) {
				ps.setString(count++, transactionType.getCode());
			}
			rs = ps.executeQuery();

			while (rs.next()) {

				// getInt returns 0 for SQL NULL, so a template without a category, subcategory or
				// payee adds key 0 to that map, and 0 is then bound in the matching IN list.
				categories.put(rs.getInt("category_id"), null);
				subcategories.put(rs.getInt("subcategory_id"), null);
				payees.put(rs.getInt("payee_id"), null);

				// The intermediate RecurrentTransaction keeps raw link ids in its categoryId,
				// subcategoryId and payeeId fields until the lookup maps are filled further down.
				final RecurrentTransaction t = new RecurrentTransaction(this, accountRegistry);
				t.setId(rs.getInt("recurrent_transaction_id"));
				t.setBeginDate(rs.getDate("BEGIN_DATE"));
				t.setEndDate(rs.getDate("END_DATE"));
				t.setFrequency(RecurrenceFrequency.fromCode(rs.getString("FREQUENCY")));
				t.setInterval(rs.getInt("INTERVAL"));

				t.setDaysOfMonth(RecurrentTransaction.parseDaysOfMonth(rs.getString("DAYS_OF_MONTH")));
				t.setWeekdays(RecurrentTransaction.parseWeekdays(rs.getString("WEEKDAYS")));

				t.setAccount(accountRegistry.findAccountById(rs.getInt("account_id")));

				// The value is read only so wasNull can be checked; the id is fetched again when
				// present, so a missing destination leaves toAccount unset instead of looking up
				// account 0.
				rs.getInt("to_account_id");
				if (rs.wasNull() == false) {
					t.setToAccount(accountRegistry.findAccountById(rs.getInt("to_account_id")));
				}

				// wasNull refers to the last column read, so each id is checked right after its
				// own getInt, turning SQL NULL into a null Integer.
				t.categoryId = rs.getInt("category_id");
				if (rs.wasNull()) {
					t.categoryId = null;
				}
				t.subcategoryId = rs.getInt("subcategory_id");
				if (rs.wasNull()) {
					t.subcategoryId = null;
				}
				t.payeeId = rs.getInt("payee_id");
				if (rs.wasNull()) {
					t.payeeId = null;
				}

				t.setTransactionType(TransactionType.fromCode(rs.getString("transaction_type")));
				t.setAmount(rs.getBigDecimal("amount"));
				t.setExchangeRate(rs.getBigDecimal("exchange_rate"));

				t.setComment(rs.getString("comment"));

				recurrentTransactions.add(t);
			}

			// query recurrent transaction exceptions

			final StringBuilder sql2 = new StringBuilder();
			sql2.append("SELECT ");
			sql2.append("recurrent_transaction_exception_id,");
			sql2.append("planned_date");
			sql2.append(" FROM " + exceptionsTable);

			final StringBuilder sb2 = new StringBuilder();
			// Builds one placeholder per loaded template, for example "?,?,?" for three templates.
			for (int i = 0; i < recurrentTransactions.size(); i++) {
				sb2.append('?');
				if (i != recurrentTransactions.size() - 1) {
					sb2.append(',');
				}
			}
			// recurrent_transaction_exception_id is matched against template ids, so this column
			// holds the owning template's id and groups the exception dates by template.
			sql2.append(" WHERE recurrent_transaction_exception_id IN (" + sb2.toString() + ")");

			// The previous result set and statement are closed before the variables are
			// reassigned; the finally block closes only the last pair held.
			closeResources(rs, ps);
			ps = getConnection().prepareStatement(sql2.toString());
			int count2 = 1;
			for (final Transaction t : recurrentTransactions) {
				ps.setInt(count2++, t.getId());
			}
			rs = ps.executeQuery();

			while (rs.next()) {

				// Dates are grouped per template in a TreeSet, which orders them and keeps a date
				// listed twice for the same template only once.
				final int id = rs.getInt("recurrent_transaction_exception_id");
				if (!exceptions.keySet().contains(id)) {
					exceptions.put(id, new TreeSet<Date>());
				}
				final SortedSet<Date> set = exceptions.get(id);
				set.add(rs.getDate("planned_date"));
			}

			// query categories

			final StringBuilder sql3 = new StringBuilder();
			sql3.append("SELECT ");

			sql3.append(categoriesTable + ".category_id" + ",");
			sql3.append(categoriesTable + ".category_name");

			sql3.append(" FROM " + categoriesTable);

			final StringBuilder sb = new StringBuilder();
			// The placeholder count equals the number of distinct ids collected, key 0 included
			// when any template lacked a category.
			for (int i = 0; i < categories.size(); i++) {
				sb.append('?');
				if (i != categories.size() - 1) {
					sb.append(',');
				}
			}
			sql3.append(" WHERE category_id IN (" + sb.toString() + ")");

			closeResources(rs, ps);
			ps = getConnection().prepareStatement(sql3.toString());
			int count3 = 1;
			// Binding walks the same key set the placeholders were counted from; HashMap order is
			// arbitrary, which does not matter for an IN list.
			for (final Integer id : categories.keySet()) {
				ps.setInt(count3++, id);
			}
			rs = ps.executeQuery();

			while (rs.next()) {

				final Category c = new Category(accountRegistry);
				c.setId(rs.getInt("category_id"));
				c.setName(rs.getString("category_name"));
				// Replaces the null value under the same id; an id with no matching row keeps
				// null, so occurrences pointing to it get no category.
				categories.put(c.getId(), c);
			}

			// query subcategories

			final StringBuilder sql4 = new StringBuilder();
			sql4.append("SELECT ");
			sql4.append("subcategory_id,");
			sql4.append("category_id,");
			sql4.append("subcategory_name");
			sql4.append(" FROM " + subcategoriesTable);

			final StringBuilder sb4 = new StringBuilder();
			final int size4 = subcategories.keySet().size();
			for (int i = 0; i < size4; i++) {
				sb4.append('?');
				if (i != size4 - 1) {
					sb4.append(',');
				}
			}
			sql4.append(" WHERE subcategory_id IN (" + sb4.toString() + ")");

			closeResources(rs, ps);
			ps = getConnection().prepareStatement(sql4.toString());
			int count4 = 1;
			for (final Integer id : subcategories.keySet()) {
				ps.setInt(count4++, id);
			}
			rs = ps.executeQuery();

			while (rs.next()) {

				final Subcategory s = new Subcategory(accountRegistry);
				s.setId(rs.getInt("subcategory_id"));
				// The parent comes from the map filled by the category query, so it is null when
				// the subcategory's own category_id was not referenced by any loaded template.
				final Category c = categories.get(rs.getInt("category_id"));
				s.setCategory(c);
				s.setName(rs.getString("subcategory_name"));
				subcategories.put(s.getId(), s);
			}

			// query payees

			final StringBuilder sql5 = new StringBuilder();
			sql5.append("SELECT ");
			sql5.append(payeesTable + ".payee_id" + ",");
			sql5.append(payeesTable + ".payee_name");
			sql5.append(" FROM " + payeesTable);

			final StringBuilder sb5 = new StringBuilder();
			for (int i = 0; i < payees.size(); i++) {
				sb5.append('?');
				if (i != payees.size() - 1) {
					sb5.append(',');
				}
			}
			sql5.append(" WHERE payee_id IN (" + sb5.toString() + ")");

			closeResources(rs, ps);
			ps = getConnection().prepareStatement(sql5.toString());
			int count5 = 1;
			for (final Integer id : payees.keySet()) {
				ps.setInt(count5++, id);
			}
			rs = ps.executeQuery();

			while (rs.next()) {

				final Payee p = new Payee(accountRegistry);
				p.setId(rs.getInt("payee_id"));
				p.setName(rs.getString("payee_name"));
				// As with categories, a payee id with no row stays mapped to null.
				payees.put(p.getId(), p);
			}

			// generate one transaction per occurrence date and fill it with data

			for (final RecurrentTransaction r : recurrentTransactions) {
				// Exceptions are attached before generation because the generator receives the
				// whole template; a template with no exception rows gets null from the map.
				r.setExceptions(exceptions.get(r.getId()));

				// The dates come back as a SortedSet, so occurrences of one template are appended
				// in the set's order, template after template.
				final SortedSet<Date> executedDates = RecurrencePatternGenerator.generate(r, fromDate, toDate);

				for (final Date d : executedDates) {

					final Transaction t = new Transaction(accountRegistry);
					// Every occurrence carries its template's id, so ids repeat across the list
					// and only the execution date tells occurrences apart; passing one to update
					// or delete acts on the whole template.
					t.setId(r.getId());
					t.setExecutionDate(d);
					t.setAccount(r.getAccount());
					t.setToAccount(r.getToAccount());
					// HashMap.get with a null key returns null here, so a template without a
					// category, subcategory or payee yields occurrences without one.
					t.setCategory(categories.get(r.categoryId));
					t.setSubcategory(subcategories.get(r.subcategoryId));
					t.setPayee(payees.get(r.payeeId));
					t.setExchangeRate(r.getExchangeRate());
					t.setTransactionType(r.getTransactionType());
					t.setAmount(r.getAmount());

					t.setComment(r.getComment());
					t.setBeginDate(r.getBeginDate());
					t.setEndDate(r.getEndDate());
					t.setFrequency(r.getFrequency());
					t.setInterval(r.getInterval());

					t.setDaysOfMonth(r.getDaysOfMonth());
					t.setWeekdays(r.getWeekdays());

					// The status is copied from the template as it reports it, not derived from
					// the occurrence date d.
					t.setExecutionStatus(r.getExecutionStatus());

					ret.add(t);
				}
			}

		} catch (final SQLException e) {
			throw new DatabaseException(e);
		} finally {
			closeResources(rs, ps);
		}

		return ret;
	}

	@SuppressWarnings("boxing")
	@SneakyThrows
	@Override
	public final Transaction findById(final int id) {

		Transaction ret = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			final String recurrentTable = accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS";
			final String categoryTable = accountRegistry.getSchemaName() + ".CATEGORIES";
			final String subcategoryTable = accountRegistry.getSchemaName() + ".SUBCATEGORIES";
			final String payeeTable = accountRegistry.getSchemaName() + ".PAYEES";
			final String exceptionsTable = accountRegistry.getSchemaName() + ".RECURRENT_TRANSACTIONS_EXCEPTIONS";

			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");

			sql.append("recurrent_transaction_id,");
			sql.append("account_id,");
			sql.append("to_account_id,");
			// The link columns are qualified with the template table because the joined tables
			// have columns of the same names, which would otherwise be ambiguous.
			sql.append(recurrentTable + ".category_id" + ",");
			sql.append(recurrentTable + ".subcategory_id" + ",");
			sql.append(recurrentTable + ".payee_id" + ",");

			sql.append("transaction_type,");
			sql.append("amount,");
			sql.append("exchange_rate,");
			sql.append("comment,");
			sql.append("BEGIN_DATE,");
			sql.append("END_DATE,");
			sql.append("FREQUENCY,");
			sql.append("INTERVAL,");
			sql.append("DAYS_OF_MONTH,");
			sql.append("WEEKDAYS,");
			sql.append(categoryTable + ".category_id" + ",");
			sql.append(categoryTable + ".category_name" + ",");

			sql.append(subcategoryTable + ".subcategory_id" + ",");
			sql.append(subcategoryTable + ".subcategory_name" + ",");

			sql.append(payeeTable + ".payee_id" + ",");
			sql.append(payeeTable + ".payee_name");

			sql.append(" FROM " + recurrentTable);

			// Left joins keep the template row when a link is NULL or points to no row; the joined
			// name columns are then NULL.
			sql.append(" LEFT JOIN " + categoryTable + " ON " + recurrentTable + ".category_id" + "=" + categoryTable + ".category_id");
			sql.append(" LEFT JOIN " + subcategoryTable + " ON " + recurrentTable + ".subcategory_id" + "=" + subcategoryTable
					+ ".subcategory_id");
			sql.append(" LEFT JOIN " + payeeTable + " ON " + recurrentTable + ".payee_id" + "=" + payeeTable + ".payee_id");
			sql.append(" WHERE " + recurrentTable + ".recurrent_transaction_id" + "=?");

			ps = getConnection().prepareStatement(sql.toString());

			ps.setInt(1, id);
			rs = ps.executeQuery();
			// Each row overwrites ret, so the last row read determines the result.
			while (rs.next()) {
				ret = new Transaction(accountRegistry);
				ret.setAccount(accountRegistry.findAccountById(rs.getInt("account_id")));

				// Read only for wasNull, so a missing destination leaves toAccount unset instead
				// of looking up account 0.
				rs.getInt("to_account_id");
				if (rs.wasNull() == false) {
					ret.setToAccount(accountRegistry.findAccountById(rs.getInt("to_account_id")));
				}

				Category category = null;

				final int categoryId = rs.getInt("category_id");
				if (rs.wasNull() == false) {
					category = new Category(accountRegistry);
					category.setId(categoryId);
					category.setName(rs.getString("category_name"));
					ret.setCategory(category);
				}

				final int subcategoryId = rs.getInt("subcategory_id");
				if (rs.wasNull() == false) {
					final Subcategory subcategory = new Subcategory(accountRegistry);
					subcategory.setId(subcategoryId);
					// The parent is the template's own category from this row, or null when the
					// template has none; the subcategory table's category_id is not read.
					subcategory.setCategory(category);
					subcategory.setName(rs.getString("subcategory_name"));
					ret.setSubcategory(subcategory);
				}
				final int payeeId = rs.getInt("payee_id");
				if (rs.wasNull() == false) {
					final Payee payee = new Payee(accountRegistry);
					payee.setId(payeeId);
					payee.setName(rs.getString("payee_name"));
					ret.setPayee(payee);
				}
				ret.setId(rs.getInt("recurrent_transaction_id"));
				ret.setTransactionType(TransactionType.fromCode(rs.getString("transaction_type")));
				ret.setAmount(rs.getBigDecimal("amount"));
				ret.setExchangeRate(rs.getBigDecimal("exchange_rate"));
				ret.setComment(rs.getString("comment"));
				ret.setBeginDate(rs.getDate("BEGIN_DATE"));
				ret.setEndDate(rs.getDate("END_DATE"));
				ret.setFrequency(RecurrenceFrequency.fromCode(rs.getString("FREQUENCY")));
				ret.setInterval(rs.getInt("INTERVAL"));

				ret.setDaysOfMonth(Transaction.parseDaysOfMonth(rs.getString("DAYS_OF_MONTH")));
				ret.setWeekdays(Transaction.parseWeekdays(rs.getString("WEEKDAYS")));
			}

			// query planned date exceptions
			final StringBuilder sql2 = new StringBuilder();
			sql2.append("SELECT ");
			sql2.append("planned_date");
			sql2.append(" FROM " + exceptionsTable);
			// Exception rows are keyed by the template id, as in findByFilter.
			sql2.append(" WHERE recurrent_transaction_exception_id=?");

			closeResources(rs, ps);
			ps = getConnection().prepareStatement(sql2.toString());

			ps.setInt(1, id);
			rs = ps.executeQuery();

			final SortedSet<Date> dates = new TreeSet<Date>();
			while (rs.next()) {
				// Each java.sql.Date is copied into a plain java.util.Date before going into the
				// sorted set.
				dates.add(new Date(rs.getDate("planned_date").getTime()));
			}
			// When no template matched, the queried dates are discarded and null is returned.
			if (ret != null) {
				ret.setExceptions(dates);
			}

		} catch (final SQLException e) {
			throw new DatabaseException(e);
		} finally {
			closeResources(rs, ps);
		}
		return ret;
	}
}
