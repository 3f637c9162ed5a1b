/*
 * A monthly schedule fixed to the WITHDRAWAL type, so its entries answer only withdrawal
 * comparisons.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class WithdrawalSchedule extends MonthlySchedule {
	
	public WithdrawalSchedule(final YearlyReport report) {
		super(report, TransactionType.WITHDRAWAL);
	}
	
}
