/*
 * Orders transaction items by payee name with case-sensitive String.compareTo, so "Zoo" precedes
 * "apple". Items without a payee count as empty and come first, and ties go to the owner's
 * internalCompare.
 */
package com.solrero.finance.gui.common.models;

final class PayeeComparator implements java.util.Comparator {

	private TransactionViewModel owner;

	PayeeComparator(final TransactionViewModel owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		
		TransactionItem ta = (TransactionItem) arg0;
		TransactionItem tb = (TransactionItem) arg1;
		PayeeComparator t = this;
		
		String a = (ta.payeeRef != null ? ta.payeeRef.getName() : "");
		String b = (tb.payeeRef != null ? tb.payeeRef.getName() : "");
		
		if (a.compareTo(b) < 0) {
			return -1;
		}
		else if (a.compareTo(b) > 0) {
			return 1;
		}
		return t.owner.internalCompare(ta, tb);
	}

}
