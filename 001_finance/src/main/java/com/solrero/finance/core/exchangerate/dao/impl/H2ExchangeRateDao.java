/*
 * Stores and reads currency exchange rates in the schema's EXCHANGE_RATES table over a JDBC
 * connection from the DatabaseDao base class, building each SQL string with the schema name from
 * userConfig. Each write runs as one batched prepared statement per list, with one parameter set
 * per rate. Reads turn rows back into ExchangeRate objects or into a currency-by-currency table of
 * rates. Two read paths keep only the latest rate per currency pair by joining against a subquery
 * that takes MAX(exchange_rate_date) grouped by first and second currency. Every SQLException is
 * rethrown as DataSourceException, and the statement and result set are passed to release in a
 * finally block.
 */
package com.solrero.finance.core.exchangerate.dao.impl;

import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.exchangerate.dao.ExchangeRateDao;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.util.structures.UnorderedPair;
import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ExchangeRateDao on top of DatabaseDao, whose userConfig and getConnection every
 * method uses; it declares no fields of its own.
 */
public class H2ExchangeRateDao extends DatabaseDao<ExchangeRate> implements ExchangeRateDao {

	/**
	 * Inserts every rate in one batch and writes generated identifiers back onto the passed
	 * objects, so the caller's rates are changed in place.
	 */
	@Override
	public void save(List<ExchangeRate> exchangeRates)
			throws DataSourceException {
		// definitions
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// try/catch/finally
		try {

			// get the table names
			final String EXCHANGE_RATE_TABLE = userConfig.getSchema() + "."
					+ "EXCHANGE_RATES";

			// initiate the prepared statement
			StringBuilder statement = new StringBuilder();
			// The column order here fixes the placeholder order bound below: 1 is the first
			// currency code, 2 the second currency code, 3 the rate and 4 the date.
			statement.append("INSERT INTO " + EXCHANGE_RATE_TABLE + "(");
			statement.append("first_currency" + ",");
			statement.append("second_currency" + ",");
			statement.append("exchange_rate" + ",");
			statement.append("exchange_rate_date");
			statement.append(") VALUES (?,?,?,?)");

			// RETURN_GENERATED_KEYS is requested so that getGeneratedKeys has keys to return after
			// the batch runs.
			preparedStatement = getConnection().prepareStatement(
					statement.toString(), Statement.RETURN_GENERATED_KEYS);

			// bind the objects
			for (ExchangeRate exchangeRate : exchangeRates) {
				preparedStatement.setString(1, exchangeRate.getFirstCurrency()
						.getCurrencyCode());
				preparedStatement.setString(2, exchangeRate.getSecondCurrency()
						.getCurrencyCode());
				preparedStatement.setBigDecimal(3,
						exchangeRate.getExchangeRate());
				// setDate takes a java.sql.Date, so the rate's java.util.Date is converted through
				// its millisecond time.
				preparedStatement.setDate(4, new Date(exchangeRate.getDate()
						.getTime()));
				// Each rate adds one parameter set, and nothing is sent until executeBatch.
				preparedStatement.addBatch();
			}

			// execute the statement and set the identifiers from the generated keys,
			// counting down from the first key returned
			preparedStatement.executeBatch();
			resultSet = preparedStatement.getGeneratedKeys();
			// Only the first generated-key row is read; the other identifiers are derived from it
			// by decrementing.
			resultSet.next();
			int firstAutoIncrement = resultSet.getInt(1);
			for (int index = exchangeRates.size() - 1; index >= 0; index--) {
				exchangeRates.get(index).setId(firstAutoIncrement--);
			}

		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			// Runs on success and on failure alike, handing the result set and statement to
			// release.
			release(resultSet, preparedStatement);
		}
	}

	/**
	 * Changes only the stored rate value of rows matched by identifier, so each rate must already
	 * carry the id set by save or by a read; currencies and date stay as stored.
	 */
	@Override
	public void update(List<ExchangeRate> exchangeRates)
			throws DataSourceException {
		// definitions
		PreparedStatement preparedStatement = null;
		// update the exchange rate
		try {
			// initiate the statement
			StringBuilder statement = new StringBuilder();
			statement.append("UPDATE "
					+ userConfig.getSchema()
					+ "."
					+ "EXCHANGE_RATES"
					+ " SET ");
			statement.append("exchange_rate" + " = ?");
			statement.append(" WHERE " + "exchange_rate_id" + "=?");

			preparedStatement = getConnection().prepareStatement(
					statement.toString());

			// bind the objects
			for (ExchangeRate exchangeRate : exchangeRates) {
				preparedStatement.setBigDecimal(1,
						exchangeRate.getExchangeRate());
				// The id is bound second because the WHERE placeholder follows the SET placeholder
				// in the statement text.
				preparedStatement.setInt(2, exchangeRate.getId());
				preparedStatement.addBatch();
			}

			// execute the statement
			preparedStatement.executeBatch();

		} catch (SQLException exception) {
			throw new DataSourceException(exception);
		} finally {
			// No result set is opened here, so null is passed for it.
			release(null, preparedStatement);
		}
	}

	/**
	 * Removes rows by identifier in one batch; an id that matches no row deletes nothing.
	 */
	@Override
	public void delete(List<ExchangeRate> exchangeRates)
			throws DataSourceException {
		// definitions
		PreparedStatement preparedStatement = null;
		// remove the exchange rate
		try {
			// initiate the statement
			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM "
					+ userConfig.getSchema()
					+ "."
					+ "EXCHANGE_RATES");
			query.append(" WHERE " + "exchange_rate_id" + "=?");

			preparedStatement = getConnection().prepareStatement(
					query.toString());

			// bind the objects
			for (ExchangeRate exchangeRate : exchangeRates) {
				preparedStatement.setInt(1, exchangeRate.getId());
				preparedStatement.addBatch();
			}

			// execute the statement
			preparedStatement.executeBatch();

		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(null, preparedStatement);
		}
	}

	/**
	 * Looks up one row by identifier and returns null when none matches; if several rows matched,
	 * the loop would keep the last one read.
	 */
	@Override
	public ExchangeRate getExchangeRate(Integer id) throws DataSourceException {
		// definitions
		ExchangeRate exchangeRate = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// initiate the query
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("exchange_rate_id" + ",");
			query.append("first_currency" + ",");
			query.append("second_currency" + ",");
			query.append("exchange_rate" + ",");
			query.append("exchange_rate_date");
			query.append(" FROM " + userConfig.getSchema() + "."
					+ "EXCHANGE_RATES");
			query.append(" WHERE " + "exchange_rate_id" + "=?");

			preparedStatement = getConnection().prepareStatement(
					query.toString());
			preparedStatement.setInt(1, id);

			// execute the query
			resultSet = preparedStatement.executeQuery();

			// read the result into an object
			while (resultSet.next()) {
				// initialize an exchange rate
				exchangeRate = new ExchangeRate(userConfig);
				// set the fields
				exchangeRate.setId(resultSet.getInt("exchange_rate_id"));
				// Stored currency codes are turned back into Currency objects through
				// CurrencyDomain.
				exchangeRate.setFirstCurrency(CurrencyDomain.getCurrency(
						resultSet
								.getString("first_currency")));
				exchangeRate.setSecondCurrency(CurrencyDomain.getCurrency(
						resultSet
								.getString("second_currency")));
				exchangeRate.setExchangeRate(resultSet
						.getBigDecimal("exchange_rate"));
				exchangeRate.setDate(new Date(resultSet.getDate(
						"exchange_rate_date").getTime()));
			}

			return exchangeRate;

		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
	}

	/**
	 * Filters by up to two currencies, each matching either column, and by an exact date; a null
	 * argument drops its filter, so all nulls return every row. With last true, only the newest
	 * rate per currency pair is kept.
	 */
	@Override
	public List<ExchangeRate> getExchangeRates(Currency currency1,
			Currency currency2, java.util.Date date, Boolean last)
			throws DataSourceException {
		// initiate a list to hold the exchange rates
		Map<UnorderedPair<String>, ExchangeRate> exchangeRatesMap = new HashMap<UnorderedPair<String>, ExchangeRate>();
		List<ExchangeRate> exchangeRates = new ArrayList<ExchangeRate>();

		// definitions
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		// try/catch/finally
		try {

			final String EXCHANGE_RATE_TABLE = userConfig.getSchema() + "."
					+ "EXCHANGE_RATES";

			// initiate the query
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append(EXCHANGE_RATE_TABLE + "."
					+ "exchange_rate_id" + ",");
			query.append(EXCHANGE_RATE_TABLE + "."
					+ "first_currency" + ",");
			query.append(EXCHANGE_RATE_TABLE + "."
					+ "second_currency" + ",");
			query.append(EXCHANGE_RATE_TABLE + "."
					+ "exchange_rate" + ",");
			query.append(EXCHANGE_RATE_TABLE + "."
					+ "exchange_rate_date");
			query.append(" FROM " + EXCHANGE_RATE_TABLE);

			// join on the date and returns the most recent exchange rate
			if (last != null && last) {
				// With last true the table is joined to a subquery giving each first/second
				// currency combination its newest date, so only rows on that date survive; a null
				// last counts as false.
				final String INNER_JOIN_TABLE = "INNER_JOIN_TABLE";
				final String MAX_EXCHANGE_RATE_DATE = "MAX_EXCHANGE_RATE_DATE";
				query.append(" INNER JOIN (SELECT ");
				query.append("first_currency" + ","
						+ "second_currency" + ","
						+ "MAX(" + "exchange_rate_date" + ") AS "
						+ MAX_EXCHANGE_RATE_DATE);
				query.append(" FROM " + EXCHANGE_RATE_TABLE);
				if (date != null) {
					// This placeholder comes before every outer one in the SQL text, which is why
					// its date is bound first below.
					query.append(" WHERE " + "exchange_rate_date" + "=?");
				}
				query.append(" GROUP BY "
						+ "first_currency" + ","
						+ "second_currency");
				query.append(") " + INNER_JOIN_TABLE);
				query.append(" ON "
						+ EXCHANGE_RATE_TABLE
						+ "."
						+ "exchange_rate_date"
						+ "="
						+ INNER_JOIN_TABLE
						+ "." + MAX_EXCHANGE_RATE_DATE);
				query.append(" AND "
						+ EXCHANGE_RATE_TABLE
						+ "."
						+ "second_currency"
						+ "="
						+ INNER_JOIN_TABLE
						+ "."
						+ "second_currency");
				query.append(" AND "
						+ EXCHANGE_RATE_TABLE
						+ "."
						+ "first_currency"
						+ "="
						+ INNER_JOIN_TABLE
						+ "."
						+ "first_currency");
			}

			// append the WHERE clauses based on the parameters
			query.append(" WHERE "
					+ "exchange_rate_id" + "="
					+ "exchange_rate_id");

			// use the first currency in WHERE clause (first OR second)
			if (currency1 != null) {
				// The WHERE clause opens with exchange_rate_id compared to itself, which is always
				// true, so each optional filter can start with AND whatever arguments are null. A
				// currency matches in either column, so EUR finds both EUR/USD and USD/EUR rows.
				query.append(" AND (" + EXCHANGE_RATE_TABLE + "."
						+ "first_currency" + "=?");
				query.append(" OR " + EXCHANGE_RATE_TABLE + "."
						+ "second_currency" + "=?)");
			}

			// use the second currency in WHERE clause (first OR second)
			if (currency2 != null) {
				query.append(" AND (" + EXCHANGE_RATE_TABLE + "."
						+ "first_currency" + "=?");
				query.append(" OR " + EXCHANGE_RATE_TABLE + "."
						+ "second_currency" + "=?)");
			}

			// use the date parameter to filter the exchange rates
			if (date != null) {
				// The date filters the outer rows; with last true the same date also restricts the
				// subquery, so the join keeps the newest rows on that day only.
				query.append(" AND "
						+ EXCHANGE_RATE_TABLE + "."
						+ "exchange_rate_date" + "=?");
			}

			// set the prepared statement
			preparedStatement = getConnection().prepareStatement(
					query.toString());

			// use the parameters to set the prepared statement values
			int index = 1;
			// Binding follows placeholder order in the text. Example: last true, currency1 USD,
			// currency2 null and a date set give 1 = date for the subquery, 2 and 3 = USD, and 4 =
			// date for the outer filter.
			if (last != null && last && date != null) {
					preparedStatement.setDate(index++, new Date(date.getTime()));
			}
			
			if (currency1 != null) {
				preparedStatement.setString(index++, currency1.getCurrencyCode());
				preparedStatement.setString(index++, currency1.getCurrencyCode());
			}
			
			if (currency2 != null) {
				preparedStatement.setString(index++, currency2.getCurrencyCode());
				preparedStatement.setString(index++, currency2.getCurrencyCode());
			}
			if (date != null) {
				preparedStatement.setDate(index++, new Date(date.getTime()));
			}

			// execute the query
			resultSet = preparedStatement.executeQuery();

			// read each result into an object
			while (resultSet.next()) {
				
				// Rows are keyed by an UnorderedPair of the two codes so that a pair's stored
				// entry can be found when another row for it arrives.
				UnorderedPair<String> pair = new UnorderedPair<String>(resultSet.getString("first_currency"), resultSet.getString("second_currency"));
				// make sure the exchange rate is the last one of the exchange rate we want
				if(last != null && last && exchangeRatesMap.containsKey(pair)){
					// With last true, a later-dated row replaces the stored one in both the map
					// and the list, and a row dated the same or earlier is skipped, so the first
					// row read wins a tie.
					if(resultSet.getDate("exchange_rate_date").compareTo(exchangeRatesMap.get(pair).getDate()) > 0){
						exchangeRates.remove(exchangeRatesMap.remove(pair));
					} else if(resultSet.getDate("exchange_rate_date").compareTo(exchangeRatesMap.get(pair).getDate()) <= 0){
						continue;
					}
				}
				
				// initialize an exchange rate
				ExchangeRate exchangeRate = new ExchangeRate(userConfig);
				// set the fields
				exchangeRate.setId(resultSet.getInt("exchange_rate_id"));
				exchangeRate.setFirstCurrency(CurrencyDomain.getCurrency(resultSet
								.getString("first_currency")));
				exchangeRate.setSecondCurrency(CurrencyDomain
						.getCurrency(resultSet
								.getString("second_currency")));
				exchangeRate.setExchangeRate(resultSet
						.getBigDecimal("exchange_rate"));
				exchangeRate.setDate(resultSet.getDate(
						"exchange_rate_date"));
				exchangeRates.add(exchangeRate);
				// The map entry always points at the object just added to the list, which the list
				// removal above relies on.
				exchangeRatesMap.put(pair, exchangeRate);

			}

			return exchangeRates;

		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
	}

	/**
	 * Returns the latest stored rate for each requested pair in both directions; a null or empty
	 * collection returns an empty table without querying.
	 */
	@Override
	public Table<Currency, Currency, BigDecimal> getLastExchangeRates(
			Collection<UnorderedPair<Currency>> currencyPairs)
			throws DataSourceException {

		// initiate the table to return
		Table<Currency, Currency, BigDecimal> exchangeRates = HashBasedTable
				.<Currency, Currency, BigDecimal> create();

		// make sure the collection is not null and not empty
		if (currencyPairs != null && !currencyPairs.isEmpty()) {

			// add the currency pairs to the table with a default rate of one
			for (UnorderedPair<Currency> currencyPair : currencyPairs) {
				// Each pair is first seeded with a rate of one in both directions, so a pair with
				// no stored rate still has entries and reads as 1.
				exchangeRates.put(currencyPair.getLeftObject(),
						currencyPair.getRightObject(),
						BigDecimalFactory.getExchangeRateBigDecimal(1));
				exchangeRates.put(currencyPair.getRightObject(),
						currencyPair.getLeftObject(),
						BigDecimalFactory.getExchangeRateBigDecimal(1));
			}

			// definitions
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;

			// try/catch/finally
			try {

				final String EXCHANGE_RATE_TABLE = userConfig.getSchema() + "."
						+ "EXCHANGE_RATES";

				// initiate the query
				StringBuilder query = new StringBuilder();
				query.append("SELECT "
						+ EXCHANGE_RATE_TABLE
						+ "."
						+ "first_currency" + ",");
				query.append(EXCHANGE_RATE_TABLE + "."
						+ "second_currency" + ",");
				query.append(EXCHANGE_RATE_TABLE + "."
						+ "exchange_rate");
				query.append(" FROM " + EXCHANGE_RATE_TABLE);

				final String INNER_JOIN_TABLE = "INNER_JOIN_TABLE";
				final String MAX_EXCHANGE_RATE_DATE = "MAX_EXCHANGE_RATE_DATE";
				// As in getExchangeRates, the subquery keeps only rows on the newest date for each
				// first/second combination, here without any date filter.
				query.append(" INNER JOIN (SELECT ");
				query.append("first_currency" + ","
						+ "second_currency" + ","
						+ "MAX(" + "exchange_rate_date" + ") AS "
						+ MAX_EXCHANGE_RATE_DATE);
				query.append(" FROM " + EXCHANGE_RATE_TABLE);
				query.append(" GROUP BY "
						+ "first_currency" + ","
						+ "second_currency");
				query.append(") " + INNER_JOIN_TABLE);
				query.append(" ON "
						+ EXCHANGE_RATE_TABLE + "."
						+ "exchange_rate_date" + "="
						+ INNER_JOIN_TABLE + "." + MAX_EXCHANGE_RATE_DATE);
				query.append(" AND "
						+ EXCHANGE_RATE_TABLE
						+ "."
						+ "second_currency"
						+ "="
						+ INNER_JOIN_TABLE
						+ "."
						+ "second_currency");
				query.append(" AND "
						+ EXCHANGE_RATE_TABLE
						+ "."
						+ "first_currency"
						+ "="
						+ INNER_JOIN_TABLE
						+ "."
						+ "first_currency");

				Joiner joiner = Joiner.on(" OR ").skipNulls();

				// create a list of where clauses for the currency pairs
				List<String> currCodes = new ArrayList<String>();
				List<StringBuilder> whereClause = new ArrayList<StringBuilder>();
				// Each pair adds a clause with four placeholders that requires both codes to
				// appear in some column. currCodes receives left, left, right, right to match
				// (first=? OR second=?) AND (first=? OR second=?). Two pairs therefore give eight
				// parameters, joined with OR.
				for (UnorderedPair<Currency> currencyPair : currencyPairs) {
					StringBuilder where = new StringBuilder();
					where.append(" ((" + EXCHANGE_RATE_TABLE + "."
							+ "first_currency" + "=?");
					where.append(" OR " + EXCHANGE_RATE_TABLE + "."
							+ "second_currency" + "=?)");
					where.append(" AND ");
					where.append("(" + EXCHANGE_RATE_TABLE + "."
							+ "first_currency" + "=?");
					where.append(" OR " + EXCHANGE_RATE_TABLE + "."
							+ "second_currency" + "=?))");
					whereClause.add(where);
					currCodes.add(currencyPair.getLeftObject().getCurrencyCode());
					currCodes.add(currencyPair.getLeftObject().getCurrencyCode());
					currCodes.add(currencyPair.getRightObject().getCurrencyCode());
					currCodes.add(currencyPair.getRightObject().getCurrencyCode());

				}

				// join all the where clause instances
				query.append(" WHERE " + joiner.join(whereClause));
				// the newest rate of a pair, in either direction, is read last
				query.append(" ORDER BY " + EXCHANGE_RATE_TABLE + "." + "exchange_rate_date");

				// set the prepared statement
				preparedStatement = getConnection().prepareStatement(
						query.toString());

				// use the parameters to set the prepared statement values
				for (int index = 0; index < currCodes.size(); index++) {
					// JDBC parameters start at 1, hence index + 1.
					preparedStatement.setString(index + 1, currCodes.get(index));
				}

				// execute the query
				resultSet = preparedStatement.executeQuery();

				// put each rate and its inverse into the table
				while (resultSet.next()) {
					Currency firstCurrency = CurrencyDomain.getCurrency(resultSet
							.getString("first_currency"));
					Currency secondCurrency = CurrencyDomain.getCurrency(resultSet
							.getString("second_currency"));

					// Each row overwrites both directions, and the inverse comes from
					// ExchangeRate.invert. Rows arrive by ascending date, so a USD/EUR row dated
					// after a EUR/USD row replaces the values the earlier row put in.
					exchangeRates.put(firstCurrency, secondCurrency,
							resultSet.getBigDecimal("exchange_rate"));
					exchangeRates.put(secondCurrency, firstCurrency,
							ExchangeRate.invert(resultSet
									.getBigDecimal("exchange_rate")));
				}

				return exchangeRates;

			} catch (SQLException e) {
				throw new DataSourceException(e);
			} finally {
				release(resultSet, preparedStatement);
			}

		} else {
			// An empty table for null or empty input.
			return exchangeRates;
		}
	}

	/**
	 * Counts ACCOUNTS rows whose currency equals either currency of the rate and returns true when
	 * that count is two or more; the rate's identifier, value and date are not used.
	 */
	@Override
	public boolean isLastExchangeRate(ExchangeRate exchangeRate)
			throws DataSourceException {
		// definitions
		boolean result = false;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			// initiate the query
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(*)");
			query.append(" FROM " + userConfig.getSchema() + "."
					+ "ACCOUNTS");
			query.append(" WHERE " + "currency" + "=?");
			query.append(" OR " + "currency" + "=?");

			preparedStatement = getConnection().prepareStatement(
					query.toString());
			preparedStatement.setString(1, exchangeRate.getFirstCurrency()
					.getCurrencyCode());
			preparedStatement.setString(2, exchangeRate.getSecondCurrency()
					.getCurrencyCode());

			// execute the query
			resultSet = preparedStatement.executeQuery();

			// COUNT(*) without GROUP BY yields a single row, so the loop reads one value at most.
			while (resultSet.next()) {
				// check to see if the result has two values
				if (resultSet.getInt("COUNT(*)") >= 2) {
					result = true;
					break;
				}
			}
			return result;

		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
	}
}
