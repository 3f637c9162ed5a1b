/*
 * H2 insert trigger on SUBCATEGORY_BUDGETS that rejects a budget when one already exists for the
 * same subcategory and budget type within the new row's month. Unlike the category budget trigger,
 * which deletes the earlier rows, this one throws an SQLException.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import com.solrero.finance.core.AppDates;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class SubcategoryBudgetInsertDataConsistencyCheck extends TriggerAdapter {

	@Override
	public void fire(final Connection conn, final ResultSet oldRow, final ResultSet newRow) throws SQLException {
		ResultSet value = null;

		// subcategory identifier
		Integer subId = null;
		// subcategory budget type
		String subBudType = null;
		// month
		Date month = null;
		// subcategory budgets table name
		String tableName = (new StringBuilder(String.valueOf(this.schemaName))).append(".SUBCATEGORY_BUDGETS")
				.toString();
		StringBuilder sql = null;
		PreparedStatement stmt = null;

		subId = newRow.getInt("subcategory_id");
		subBudType = newRow.getString("subcategory_budget_type");
		month = newRow.getDate("month");

		sql = new StringBuilder();
		// Only existence matters, so the select returns just subcategory_id and first() checks for
		// any row.
		sql.append((new StringBuilder(" SELECT subcategory_id FROM ")).append(tableName)
				.toString());
		sql.append(" WHERE subcategory_id=?");
		sql.append(" AND subcategory_budget_type=?");
		sql.append(" AND month BETWEEN ? AND ?");

		stmt = conn.prepareStatement(sql.toString());
		stmt.setInt(1, subId);
		stmt.setString(2, subBudType);
		// The range comes from AppDates applied to the new row's month, so a stored row dated
		// anywhere between those bounds counts as a duplicate, not just one on the same day.
		stmt.setDate(3, new java.sql.Date(AppDates.startOfMonth(month).getTime()));
		stmt.setDate(4, new java.sql.Date(AppDates.endOfMonth(month).getTime()));
		value = stmt.executeQuery();

		// consistency check
		if (value.first()) {
			// throws SQLException -> Constraint violation
			throw new SQLException("Data consistency violation: The budget for the"
				+ " subcategory on the specified month is already defined.");
		}
	}

}
