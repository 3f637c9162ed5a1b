/*
 * Removes any budget already stored in CATEGORY_BUDGETS for the same category, budget type and
 * month as the incoming row. It first looks for such rows and, only when at least one exists,
 * deletes every one of them with a second statement using the same conditions. Months are matched
 * as a date range, so a stored row dated on any day of that month counts as the same month.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import com.solrero.util.time.DateUtilsCustom;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class CategoryBudgetInsertDataConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final Integer newCategoryId = newRow.getInt("category_id");
		final String newType = newRow.getString("category_budget_type");
		final Date newMonth = newRow.getDate("month");
		
		//Statement
		final String CATEGORY_BUDGET_TABLE =  this.schemaName + "." + "CATEGORY_BUDGETS";
		
		final StringBuilder sqlStmt = new StringBuilder();
		sqlStmt.append(" SELECT category_id FROM " + CATEGORY_BUDGET_TABLE);
		sqlStmt.append(" WHERE category_id=?");
		sqlStmt.append(" AND category_budget_type=?");
		// BETWEEN is inclusive at both ends, so rows dated on the first or the last day of the
		// month both match. Both bounds come from DateUtilsCustom's month helpers applied to the
		// new row's date.
		sqlStmt.append(" AND month BETWEEN ? AND ?");
		
		final PreparedStatement preparedStatement = conn.prepareStatement(sqlStmt.toString());
		preparedStatement.setInt(1, newCategoryId);
		preparedStatement.setString(2, newType);
		preparedStatement.setDate(3, new Date(DateUtilsCustom.getFirstDayOfTheMonth(newMonth).getTime()));
		preparedStatement.setDate(4, new Date(DateUtilsCustom.getLastDayOfTheMonth(newMonth).getTime()));
		
		// Execution
		final ResultSet resultSet = preparedStatement.executeQuery();
		
		// Checking of the result
		if (resultSet.first()) {
			final StringBuilder deleteSQL = new StringBuilder();
			deleteSQL.append("DELETE FROM " + CATEGORY_BUDGET_TABLE);
			deleteSQL.append(" WHERE category_id=?");
			deleteSQL.append(" AND category_budget_type=?");
			deleteSQL.append(" AND month BETWEEN ? AND ?");
			
			final PreparedStatement deletePreparedStatement = conn.prepareStatement(deleteSQL.toString());
			deletePreparedStatement.setInt(1, newCategoryId);
			deletePreparedStatement.setString(2, newType);
			deletePreparedStatement.setDate(3, new Date(DateUtilsCustom.getFirstDayOfTheMonth(newMonth).getTime()));
			deletePreparedStatement.setDate(4, new Date(DateUtilsCustom.getLastDayOfTheMonth(newMonth).getTime()));
			deletePreparedStatement.execute();
		}
	}
	
}
