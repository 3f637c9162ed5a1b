package com.solrero.finance.core.persistence.database.h2.triggers;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.h2.tools.TriggerAdapter;

/**
 * Guards the configuration row on update. The schema version may never change, and a first use
 * date, once set, may not be cleared or moved to another day; setting it from null is allowed.
 */
public class ConfigDataUpdateConsistencyCheck extends TriggerAdapter {
	
	public void fire(final Connection conn, final ResultSet oldRow,
			final ResultSet newRow) throws SQLException {
		
		//Feed-in data
		final Integer oldVersion = oldRow.getInt("database_version");
		// getInt gives 0 for SQL NULL, so NULL and 0 count as the same version.
		final Integer newVersion = newRow.getInt("database_version");
		final Date oldDate = oldRow.getDate("first_use_date");
		final Date newDate = newRow.getDate("first_use_date");
		
		// If the version is not same in both rows
		if (!oldVersion.equals(newVersion)) {
			throw new SQLException("Data consistency violation: Database schema version number is not allowed to change !");
		}
		// If the first use date is already set and gets cleared or moved to another day
		else if ((oldDate != null && newDate == null) || (oldDate != null && newDate != null && !DateUtils.isSameDay(oldDate, newDate))) {
			throw new SQLException("Data consistency violation: First date of database use is not allowed to change !");
		}
		
	}
}
