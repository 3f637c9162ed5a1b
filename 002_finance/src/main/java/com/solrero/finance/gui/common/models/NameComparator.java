/*
 * Orders transaction items by category name with case-sensitive String.compareTo, so "Zoo"
 * precedes "apple". Items without a category count as empty and come first, and ties go to the
 * owner's internalCompare.
 */
package com.solrero.finance.gui.common.models;

final class NameComparator implements java.util.Comparator {

	private TransactionViewModel owner;

	NameComparator(final TransactionViewModel owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		
		TransactionItem ta = (TransactionItem) arg0;
		TransactionItem tb = (TransactionItem) arg1;
		NameComparator t = this;
		
		String a = (ta.category != null ? ta.category.getName() : "");
		String b = (tb.category != null ? tb.category.getName() : "");
		
		if (a.compareTo(b) < 0) {
			return -1;
		}
		else if (a.compareTo(b) > 0) {
			return 1;
		}
		return t.owner.internalCompare(ta, tb);
	}

}
