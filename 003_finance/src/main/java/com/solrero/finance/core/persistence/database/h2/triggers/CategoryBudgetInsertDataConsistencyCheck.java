/*
 * H2 insert trigger on CATEGORY_BUDGETS that keeps one budget per category, budget type and month
 * by replacing rather than rejecting. It queries the schema's table for rows with the same
 * category_id and category_budget_type whose month falls in the range AppDates builds from the new
 * row's month, and when any exists it deletes all rows matching those same conditions.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import com.solrero.finance.core.AppDates;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class CategoryBudgetInsertDataConsistencyCheck extends TriggerAdapter {

	@Override
	public void fire(final Connection conn, final ResultSet oldRow, final ResultSet newRow) throws SQLException {
		ResultSet value = null;

		// category identifier
		Integer categoryId = null;
		// category budget type
		String categoryBudgetType = null;
		// month
		Date month = null;
		// category budgets table name
		String tableName = (new StringBuilder(String.valueOf(this.schemaName))).append(".CATEGORY_BUDGETS").toString();
		StringBuilder sql = null;
		PreparedStatement stmt = null;

		categoryId = newRow.getInt("category_id");
		categoryBudgetType = newRow.getString("category_budget_type");
		month = newRow.getDate("month");

		sql = new StringBuilder();
		sql.append((new StringBuilder(" SELECT category_id FROM ")).append(tableName).toString());
		sql.append(" WHERE category_id=?");
		sql.append(" AND category_budget_type=?");
		sql.append(" AND month BETWEEN ? AND ?");

		stmt = conn.prepareStatement(sql.toString());
		stmt.setInt(1, categoryId);
		stmt.setString(2, categoryBudgetType);
		// Both bounds are recomputed from the same month value, and the delete below binds
		// identical parameters, so the rows removed are exactly those the select found.
		stmt.setDate(3, new java.sql.Date(AppDates.startOfMonth(month).getTime()));
		stmt.setDate(4, new java.sql.Date(AppDates.endOfMonth(month).getTime()));
		value = stmt.executeQuery();

		// consistency check
		if (value.first()) {
			/**
			 * Delete
			 */
			sql = new StringBuilder();
			// The match ignores the exact date: a stored row counts as long as its month lies
			// between the two bounds, even if it is on a different day from the new row.
			sql.append((new StringBuilder("DELETE FROM ")).append(tableName).toString());
			sql.append(" WHERE category_id=?");
			sql.append(" AND category_budget_type=?");
			sql.append(" AND month BETWEEN ? AND ?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, categoryId);
			stmt.setString(2, categoryBudgetType);
			stmt.setDate(3, new java.sql.Date(AppDates.startOfMonth(month).getTime()));
			stmt.setDate(4, new java.sql.Date(AppDates.endOfMonth(month).getTime()));
			stmt.execute();
		}
	}

}
