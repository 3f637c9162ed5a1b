/*
 * Carries a change of recurrent_transaction_id over to TRANSACTIONS. When an updated row's id
 * differs from its old value, every transaction that pointed at the old id is re-pointed to the
 * new one. When the id is unchanged, the trigger issues no statement.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class UpdateRecurrentTransactionDataConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final Integer oldRecTransactionId = oldRow.getInt("recurrent_transaction_id");
		final Integer newRecTransactionId = newRow.getInt("recurrent_transaction_id");
		
		if (!oldRecTransactionId.equals(newRecTransactionId)) {
			// Statement
			final String TRANSACTION_TABLE = this.schemaName + "." + "TRANSACTIONS";
			
			final StringBuilder sqlStmt = new StringBuilder();
			sqlStmt.append(" UPDATE " + TRANSACTION_TABLE + " SET ");
			sqlStmt.append("recurrent_transaction_id=?");
			sqlStmt.append(" WHERE recurrent_transaction_id=?");
			
			final PreparedStatement preparedStatement = conn.prepareStatement(sqlStmt.toString());
			preparedStatement.setInt(1, newRecTransactionId);
			// The new id fills the SET placeholder and the old id fills the WHERE placeholder;
			// swapping them would move the rows in the opposite direction.
			preparedStatement.setInt(2, oldRecTransactionId);
			
			// Execution
			preparedStatement.executeUpdate();
		}
	}
}
