/*
 * Removes every stored row in SUBCATEGORY_BUDGETS with the same subcategory, budget type and month
 * as the incoming row. Unlike the category budget check, no lookup comes first: the delete always
 * runs, and when nothing matches it simply removes no rows.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import com.solrero.util.time.DateUtilsCustom;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class SubcategoryBudgetInsertDataConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final Integer newSubcategoryId = newRow.getInt("subcategory_id");
		final String newType = newRow.getString("subcategory_budget_type");
		final Date newMonth = newRow.getDate("month");
		
		//Statement: the budget of the month, if any, is replaced by the new one
		final String SUBCATEGORY_BUDGET_TABLE =  this.schemaName + "." + "SUBCATEGORY_BUDGETS";
		
		final StringBuilder sqlStmt = new StringBuilder();
		sqlStmt.append(" DELETE FROM " + SUBCATEGORY_BUDGET_TABLE);
		sqlStmt.append(" WHERE subcategory_id=?");
		sqlStmt.append(" AND subcategory_budget_type=?");
		// The bounds of this inclusive range come from DateUtilsCustom's month helpers, so a
		// stored date on any day of the new row's month is matched.
		sqlStmt.append(" AND month BETWEEN ? AND ?");
		
		final PreparedStatement preparedStatement = conn.prepareStatement(sqlStmt.toString());
		preparedStatement.setInt(1, newSubcategoryId);
		preparedStatement.setString(2, newType);
		preparedStatement.setDate(3, new Date(DateUtilsCustom.getFirstDayOfTheMonth(newMonth).getTime()));
		preparedStatement.setDate(4, new Date(DateUtilsCustom.getLastDayOfTheMonth(newMonth).getTime()));
		
		// Execution
		preparedStatement.execute();
	}
	
}
