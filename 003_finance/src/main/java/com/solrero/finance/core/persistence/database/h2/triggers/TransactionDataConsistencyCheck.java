/*
 * H2 trigger on transaction rows with two checks, each throwing an SQLException on violation.
 * First it reads the currencies of account_id and to_account_id from the schema's ACCOUNTS table
 * and requires an exchange rate exactly when the type is TRANSFER between accounts of different
 * currencies. Then it reads the category of the row's subcategory from SUBCATEGORIES and requires
 * it to equal the row's category_id.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import com.solrero.finance.core.transaction.bo.TransactionType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.TriggerAdapter;

public class TransactionDataConsistencyCheck extends TriggerAdapter {

	@Override
	public void fire(final Connection conn, final ResultSet oldRow, final ResultSet newRow) throws SQLException {
		ResultSet value = null;

		// transaction type
		TransactionType t = null;
		// account IDs
		Integer accIdX = null; // account ID "x"
		Integer accIdY = null; // account ID "y"
		// category ID
		Integer catId = null;
		// subcategory ID
		Integer subId = null;
		// exchange rate value
		BigDecimal exchRate = null;
		// accounts table name
		String tableName = (new StringBuilder(String.valueOf(this.schemaName))).append(".ACCOUNTS").toString();
		StringBuilder sql = null;
		PreparedStatement stmt = null;
		// all required currency values of the related accounts
		List<String> curr = null;

		/**
		 * Transaction type
		 */
		t = TransactionType.fromValue(newRow.getString("transaction_type"));
		/**
		 * Account IDs
		 */
		accIdX = newRow.getInt("account_id");
		// getInt returns 0 for SQL NULL, so a missing to_account_id or subcategory_id is bound as
		// 0 in the queries below.
		accIdY = newRow.getInt("to_account_id");
		/**
		 * Category and subcategory IDs
		 */
		catId = newRow.getInt("category_id");
		subId = newRow.getInt("subcategory_id");
		/**
		 * Exchange rate
		 */
		exchRate = newRow.getBigDecimal("exchange_rate");

		sql = new StringBuilder();
		sql.append((new StringBuilder(" SELECT currency FROM "))
				.append(tableName).toString());
		sql.append(" WHERE account_id IN (?,?)");

		stmt = conn.prepareStatement(sql.toString());
		stmt.setInt(1, accIdX);
		stmt.setInt(2, accIdY);
		value = stmt.executeQuery();

		curr = new ArrayList<String>();
		
		while (value.next()) {
			curr.add(value.getString("currency"));
		}
		
		// Example: a TRANSFER from a EUR to a USD account with exchange_rate NULL fails the first
		// branch; the same transfer between two EUR accounts with a rate of 1.1 fails the second,
		// as does any non-transfer with a rate. A rate is accepted only for transfers whose two
		// currencies differ.
		if ((t.equals(TransactionType.TRANSFER) && !curr.get(0).equals(curr.get(1)))
			&& exchRate == null) {
			// throws SQLException -> Constraint violation
			throw new SQLException("Data consistency violation: Exchange rate is"
				+ " not specified.");
		} else if (!((t.equals(TransactionType.TRANSFER) && !curr.get(0).equals(curr.get(1)))
			|| exchRate == null)) {
			// throws SQLException -> Constraint violation
			throw new SQLException("Data consistency violation: Exchange rate"
				+ " should be null.");
		}

		/**
		 * Check subcategory and category
		 */
		tableName = (new StringBuilder(String.valueOf(this.schemaName))).append(".SUBCATEGORIES").toString();
		sql = new StringBuilder();
		sql.append((new StringBuilder(" SELECT category_id FROM ")).append(tableName)
				.toString());
		sql.append(" WHERE subcategory_id=?");

		stmt = conn.prepareStatement(sql.toString());
		stmt.setInt(1, subId);
		value = stmt.executeQuery();

		// A subcategory with no row gives no result, so the category check passes.
		while (value.next()) {
			if (!catId.equals(value.getInt("category_id"))) {
				// throws SQLException -> Constraint violation
				throw new SQLException("Data consistency violation: Category of"
						+ " the transaction and category of the subcategory"
						+ " must be the same objects.");
			}
		}
	}

}
