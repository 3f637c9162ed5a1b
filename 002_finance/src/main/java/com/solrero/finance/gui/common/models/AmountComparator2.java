/*
 * Orders transaction rows by amount with BigDecimal.compareTo, so values that differ only in
 * scale, such as 2.5 and 2.50, tie.
 */
package com.solrero.finance.gui.common.models;

final class AmountComparator2 implements java.util.Comparator {

	@Override
	public final int compare(final Object arg0, final Object arg1) {
		TransactionRow2 ta = (TransactionRow2) arg0;
		TransactionRow2 tb = (TransactionRow2) arg1;
		
		if (ta.amount.compareTo(tb.amount) < 0) {
			return -1;
		}
		else if (ta.amount.compareTo(tb.amount) > 0) {
			return 1;
		}
		return 0;
	}
	
}
