/*
 * H2 update trigger on a configuration row that forbids changes to two fields, comparing the old
 * and new row and throwing an SQLException on a violation.
 */
package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.time.DateUtils;
import org.h2.tools.TriggerAdapter;

public class ConfigDataUpdateConsistencyCheck extends TriggerAdapter {

	@Override
	public void fire(final Connection conn, final ResultSet oldRow, final ResultSet newRow) throws SQLException {
		// database version
		Integer oldDatabaseVersion = null;
		Integer newDatabaseVersion = null;
		// first database use date
		Date oldFirstUseDate = null;
		Date newFirstUseDate = null;
		
		/**
		 * Database version
		 */
		oldDatabaseVersion = oldRow.getInt("database_version");
		// getInt returns 0 for SQL NULL, so a null version compares as 0, and null to 0 counts as
		// unchanged.
		newDatabaseVersion = newRow.getInt("database_version");
		
		/**
		 * First database use date
		 */
		oldFirstUseDate = oldRow.getDate("first_use_date");
		newFirstUseDate = newRow.getDate("first_use_date");
		
		if (!oldDatabaseVersion.equals(newDatabaseVersion)) {
			// throws SQLException -> Constraint violation
			throw new SQLException("Data consistency violation: "
				+ "Database schema version number is not allowed to change !");
		}
		
		// A missing first_use_date may be filled in, but once set it may not be cleared or moved
		// to another day; DateUtils.isSameDay ignores the time, so 10:00 changed to 18:00 on the
		// same date passes.
		if( (oldFirstUseDate != null && newFirstUseDate == null) ||
			(oldFirstUseDate != null && newFirstUseDate != null && !DateUtils.isSameDay(oldFirstUseDate, newFirstUseDate)) ) {
			// throws SQLException -> Constraint violation
			throw new SQLException("Data consistency violation: "
				+ "First date of database use is not allowed to change !");
		}
	}

}
