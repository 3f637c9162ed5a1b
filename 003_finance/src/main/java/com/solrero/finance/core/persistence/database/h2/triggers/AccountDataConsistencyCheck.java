/*
 * H2 row trigger that keeps an account's currency fixed: it reads the account_id and currency of
 * the incoming row, looks up the currency stored for that account in the ACCOUNTS table of the
 * trigger's own schema, and fails the statement with an SQLException if the two differ.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class AccountDataConsistencyCheck extends TriggerAdapter {

	@Override
	public void fire(final Connection conn, final ResultSet oldRow, final ResultSet newRow) throws SQLException {
		ResultSet value = null;

		// account identifier
		Integer accountId = null;
		// new assigned currency value for the account
		String currency = null;
		
		// accounts table name
		String tableName = (new StringBuilder(String.valueOf(this.schemaName))).append(".ACCOUNTS").toString();
		StringBuilder sql = null;
		PreparedStatement stmt = null;

		// get account identifier
		accountId = newRow.getInt("account_id");
		// get new assigned currency
		currency = newRow.getString("currency");

		sql = new StringBuilder();
		sql.append((new StringBuilder(" SELECT currency FROM ")).append(tableName).toString());
		sql.append(" WHERE account_id=?");

		// An account with no stored row gives an empty result, so the check passes; the comparison
		// is case-sensitive, so "eur" against a stored "EUR" is rejected.
		stmt = conn.prepareStatement(sql.toString());
		stmt.setInt(1, accountId);
		value = stmt.executeQuery();

		// consistency check
		while (value.next()) {
			if (!currency.equals(value.getString("currency"))) {
				// throws SQLException -> Constraint violation
				throw new SQLException("Data consistency violation: The currency "
						+ "for the account cannot be changed.");
			}
		}
	}

}
