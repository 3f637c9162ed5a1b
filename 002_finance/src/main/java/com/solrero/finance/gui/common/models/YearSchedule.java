/*
 * A monthly schedule with its own year field, null at first and with no setter here. Its entries
 * still use report.year.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class YearSchedule extends MonthlySchedule {
	
	Integer year = null;

	public YearSchedule(final YearlyReport report, final TransactionType type) {
		super(report, type);
	}

	public final Integer getYear()
	{
		return year;
	}
}
