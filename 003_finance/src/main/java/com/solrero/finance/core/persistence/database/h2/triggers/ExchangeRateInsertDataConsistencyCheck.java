/*
 * H2 insert trigger on EXCHANGE_RATES that rejects a second rate for the same currency pair on the
 * same date, throwing an SQLException when the schema's table already holds a matching row.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class ExchangeRateInsertDataConsistencyCheck extends TriggerAdapter {

	public void fire(final Connection conn, final ResultSet oldRow, final ResultSet newRow) throws SQLException {
		ResultSet exchangeRate = null;

		// currencies
		String fcCurr = null;
		String scCurr = null;
		// date of exchange rate
		Date rateDate = null;
		// table name
		String tableName = (new StringBuilder(String.valueOf(this.schemaName))).append(".EXCHANGE_RATES").toString();
		// SQL statement builder
		StringBuilder sql = null;
		// prepared SQL statement
		PreparedStatement stmt = null;

		/**
		 * Exchange rate argument values
		 */
		fcCurr = newRow.getString("first_currency");
		scCurr = newRow.getString("second_currency");
		rateDate = newRow.getDate("exchange_rate_date");

		sql = new StringBuilder();
		sql.append((new StringBuilder(" SELECT exchange_rate_id FROM ")).append(tableName)
				.toString());
		// The two OR groups match the pair in either order: inserting EUR/USD finds an existing
		// USD/EUR row as well as EUR/USD. When both currencies are equal, any row containing that
		// currency on that date matches.
		sql.append(" WHERE (first_currency=?");
		sql.append(" OR second_currency=?)");
		sql.append(" AND (first_currency=?");
		sql.append(" OR second_currency=?)");
		sql.append(" AND exchange_rate_date=?");

		stmt = conn.prepareStatement(sql.toString());
		stmt.setString(1, fcCurr);
		stmt.setString(2, fcCurr);
		stmt.setString(3, scCurr);
		stmt.setString(4, scCurr);
		// exchange_rate_date is compared for equality, so rows on other dates never count.
		stmt.setDate(5, rateDate);

		exchangeRate = stmt.executeQuery();

		// consistency check
		if (exchangeRate.first()) {
			// throws SQLException -> Constraint violation
			throw new SQLException("Data consistency violation: There must not be 2 same"
				+ " exchange rates per day.");
		}
	}

}
