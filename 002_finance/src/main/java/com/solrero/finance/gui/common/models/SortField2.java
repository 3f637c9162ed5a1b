package com.solrero.finance.gui.common.models;

/**
 * Defines how to sort transaction overview.
 */
public enum SortField2 {

	/**
	 * These are the keys for TransactionList.sortRows; a constant not handled there leaves rows in
	 * their current order.
	 */
	DATE,
	AMOUNT

}
