/*
 * Orders transaction items by handing each pair to the owning view model's internalCompare, so
 * that method alone defines the order.
 */
package com.solrero.finance.gui.common.models;

final class DefaultComparator implements java.util.Comparator {

	private TransactionViewModel owner;

	DefaultComparator(final TransactionViewModel owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		return this.owner.internalCompare((TransactionItem) arg0, (TransactionItem) arg1);
	}

}
