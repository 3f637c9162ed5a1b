/*
 * Orders transaction items by memo with case-sensitive String.compareTo, treats a missing memo as
 * empty so it sorts first, and passes ties to the owner's internalCompare.
 */
package com.solrero.finance.gui.common.models;

final class MemoComparator implements java.util.Comparator {

	private TransactionViewModel owner;

	MemoComparator(final TransactionViewModel owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		
		TransactionItem ta = (TransactionItem) arg0;
		TransactionItem tb = (TransactionItem) arg1;
		MemoComparator t = this;
		
		String a = (ta.memo != null ? ta.memo : "");
		String b = (tb.memo != null ? tb.memo : "");
		
		if (a.compareTo(b) < 0) {
			return -1;
		}
		else if (a.compareTo(b) > 0) {
			return 1;
		}
		return t.owner.internalCompare(ta, tb);
	}

}
