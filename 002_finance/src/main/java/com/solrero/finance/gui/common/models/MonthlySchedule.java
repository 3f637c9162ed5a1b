/*
 * Creates one MonthEntry per report month, dated to the first instant of month n of report.year
 * and linked back to this schedule.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateUtils;

public abstract class MonthlySchedule extends Bucket {

	public MonthlySchedule(final YearlyReport report, final TransactionType type) {
		super(report, type);
		
		for (int n = 0; n < report.monthCount; n++) {
			final Calendar cal = Calendar.getInstance();
			final MonthEntry entry = new MonthEntry(report);
			entry.schedule = this;
			cal.set(Calendar.YEAR, report.year);
			// Day 1 stops a current day such as the 31st from rolling a short month forward.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, n);
			entry.date = DateUtils.truncate(cal.getTime(), Calendar.MONTH);
			entries.add(entry);
		}
	}
	
	public final TransactionType getType() {
		return type;
	}	
}
