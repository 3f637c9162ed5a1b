/*
 * Rejects a change of an account's currency: it reads the currency now stored for the incoming
 * row's account_id and throws if the incoming currency differs. The table name is built from the
 * trigger's schema, which H2's TriggerAdapter fills in when the trigger is initialised.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class AccountDataConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final Integer accountId = newRow.getInt("account_id");
		final String currency = newRow.getString("currency");
		
		//Statement
		final String ACCOUNT_TABLE =  this.schemaName + "." + "ACCOUNTS";
		
		final StringBuilder sqlStmt = new StringBuilder();
		sqlStmt.append(" SELECT currency FROM " + ACCOUNT_TABLE);
		sqlStmt.append(" WHERE account_id=?");

		
		final PreparedStatement preparedStatement = conn.prepareStatement(sqlStmt.toString());
		preparedStatement.setInt(1, accountId);
		
		// Execution
		final ResultSet resultSet = preparedStatement.executeQuery();
		// An unknown account_id returns no row, so the loop never runs and nothing is rejected.
		while (resultSet.next()) {
			
			//Feed results
			final String readCurrency = resultSet.getString("currency");
			if (!currency.equals(readCurrency)) {
				throw new SQLException("Data consistency violation: The currency for the account cannot be changed.");
			}
			
		}
	}
	
}
