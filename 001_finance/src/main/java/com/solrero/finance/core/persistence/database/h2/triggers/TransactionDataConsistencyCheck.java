/*
 * Checks two rules on a transaction row. An exchange rate is given exactly when the row is a
 * TRANSFER between accounts whose currencies differ, and category_id must equal the category that
 * owns the row's subcategory. Currencies are read from ACCOUNTS for account_id and to_account_id,
 * and the owning category from SUBCATEGORIES. A broken rule throws an SQLException so that H2
 * refuses the statement.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import com.solrero.finance.core.transaction.bo.TransactionTypes;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.TriggerAdapter;

public class TransactionDataConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final TransactionTypes type = TransactionTypes.getTransactionType(newRow.getString("transaction_type"));
		final Integer accountId = newRow.getInt("account_id");
		final Integer toAccountId = newRow.getInt("to_account_id");
		final Integer categoryId = newRow.getInt("category_id");
		final Integer subcategoryId = newRow.getInt("subcategory_id");
		final BigDecimal exchangeRate = newRow.getBigDecimal("exchange_rate");
		
		//Statement
		final String ACCOUNT_TABLE = this.schemaName + "." + "ACCOUNTS";
		
		final StringBuilder sqlStmt = new StringBuilder();
		sqlStmt.append(" SELECT currency FROM " + ACCOUNT_TABLE);
		sqlStmt.append(" WHERE account_id IN (?,?)");
		
		final PreparedStatement preparedStatement = conn.prepareStatement(sqlStmt.toString());
		preparedStatement.setInt(1, accountId);
		preparedStatement.setInt(2, toAccountId);
		
		//Execution
		final ResultSet resultSet = preparedStatement.executeQuery();
		
		//Data movement
		final List<String> currencies = new ArrayList<String>();
		
		// Rows come back in no set order, which does not matter here because only the equality of
		// the two currencies is tested below.
		while (resultSet.next()) {
			currencies.add(resultSet.getString("currency"));
		}
		
		if (type.equals(TransactionTypes.TRANSFER) && !currencies.get(0).equals(currencies.get(1)) && exchangeRate == null) {
			throw new SQLException("Data consistency violation: Exchange rate is not specified.");
		}
		else if (!(type.equals(TransactionTypes.TRANSFER) && !currencies.get(0).equals(currencies.get(1))) && exchangeRate != null) {
			throw new SQLException("Data consistency violation: Exchange rate should be null.");
		}
		
		final String SUBCATEGORY_TABLE = this.schemaName + "." + "SUBCATEGORIES";
		
		final StringBuilder sqlStmt2 = new StringBuilder();
		sqlStmt2.append(" SELECT category_id FROM " + SUBCATEGORY_TABLE);
		sqlStmt2.append(" WHERE subcategory_id=?");
		
		final PreparedStatement preparedStatement2 = conn.prepareStatement(sqlStmt2.toString());
		preparedStatement2.setInt(1, subcategoryId);
		
		//Execution
		final ResultSet resultSet2 = preparedStatement2.executeQuery();
		
		// getInt yields 0 for a SQL NULL subcategory_id. When no subcategory row matches, the loop
		// does not run and the category is not checked.
		while (resultSet2.next()) {
			final Integer readCategoryId = resultSet2.getInt("category_id");
			if (!categoryId.equals(readCategoryId)) {
				throw new SQLException("Data consistency violation: Category of the transaction and category of the subcategory must be the same objects.");
			}
		}
	}
}
