/*
 * Rejects an insert into EXCHANGE_RATES when a rate for the same pair of currencies already exists
 * on the same date, whichever way round the pair is stored. Throwing the SQLException makes H2
 * refuse the statement that fired the trigger.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class ExchangeRateInsertDataConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final String firstCurrency = newRow.getString("first_currency");
		final String secondCurrency = newRow.getString("second_currency");
		final Date exchangeRateDate = newRow.getDate("exchange_rate_date");
		
		// Statement
		final String EXCHANGE_RATE_TABLE = this.schemaName + "." + "EXCHANGE_RATES";
		
		final StringBuilder sqlStmt = new StringBuilder();
		sqlStmt.append(" SELECT exchange_rate_id FROM " + EXCHANGE_RATE_TABLE);
		// Each currency must appear in either column, so reversed pairs match as well. For a new
		// EUR/USD row, a stored USD/EUR row on that date passes both checks, since EUR is its
		// second_currency and USD its first_currency.
		sqlStmt.append(" WHERE (first_currency=?");
		sqlStmt.append(" OR second_currency=?)");
		sqlStmt.append(" AND (first_currency=?");
		sqlStmt.append(" OR second_currency=?)");
		sqlStmt.append(" AND exchange_rate_date=?");
		
		final PreparedStatement preparedStatement = conn.prepareStatement(sqlStmt.toString());
		preparedStatement.setString(1, firstCurrency);
		preparedStatement.setString(2, firstCurrency);
		preparedStatement.setString(3, secondCurrency);
		preparedStatement.setString(4, secondCurrency);
		preparedStatement.setDate(5, exchangeRateDate);
		
		// Execution
		final ResultSet resultSet = preparedStatement.executeQuery();
		
		// Result checking
		if (resultSet.first()) {
			throw new SQLException("Data consistency violation: There must not be 2 same exchange rates per day.");
		}
		
	}
}
