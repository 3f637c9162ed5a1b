/*
 * Holds one month's actual amount within a MonthlySchedule and compares it with an optional
 * Budget. A predicate returns true only when a budget is attached and the schedule's type matches
 * its deposit or withdrawal kind. It must also find that compareTo of the amount against the
 * budget amount gives the named relation. The constructor ignores the report.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.budget.Budget;
import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.core.transaction.bo.TransactionType;

import java.math.BigDecimal;
import java.util.Date;

public final class MonthEntry {
	
	MonthlySchedule schedule;
	Date date;
	/**
	 * Starts at zero, so an entry that has a budget but no recorded amount counts as short.
	 */
	BigDecimal amount = MoneyMath.of(0);
	Budget transaction = null;

	public MonthEntry(final YearlyReport report) {
		
	}
	
	public final MonthlySchedule getSchedule() {
		return schedule;
	}
	
	public final Date getDate() {
		return date;
	}
	
	public final BigDecimal getAmount() {
		return amount;
	}

	public final boolean isDepositShort()
	{
		// schedule must be set whenever transaction is. compareTo ignores scale, so 100.0 against
		// 100.00 is exact, and a deposit budget of 100 with an amount of 80 is short.
		if (transaction != null && schedule.type.equals(TransactionType.DEPOSIT)) {
			if (amount.compareTo(transaction.getAmount()) < 0) {
				return true;
			}
		}
		return false;
	}

	public final boolean isDepositExcess()
	{
		if (transaction != null && schedule.type.equals(TransactionType.DEPOSIT)) {
			if (amount.compareTo(transaction.getAmount()) > 0) {
				return true;
			}
		}
		return false;
	}

	public final boolean isDepositExact()
	{
		if (transaction != null && schedule.type.equals(TransactionType.DEPOSIT)) {
			if (amount.compareTo(transaction.getAmount()) == 0) {
				return true;
			}
		}
		return false;
	}

	public final boolean isWithdrawalExcess()
	{
		if (transaction != null && schedule.type.equals(TransactionType.WITHDRAWAL)) {
			if (amount.compareTo(transaction.getAmount()) > 0) {
				return true;
			}
		}
		return false;		
	}
	
	public final boolean isWithdrawalShort()
	{
		if (transaction != null && schedule.type.equals(TransactionType.WITHDRAWAL)) {
			if (amount.compareTo(transaction.getAmount()) < 0) {
				return true;
			}
		}
		return false;		
	}
	
	public final boolean isWithdrawalExact()
	{
		if (transaction != null && schedule.type.equals(TransactionType.WITHDRAWAL)) {
			if (amount.compareTo(transaction.getAmount()) == 0) {
				return true;
			}
		}
		return false;		
	}
}
