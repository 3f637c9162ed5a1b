package com.solrero.finance.gui.common.models;

/**
 * Lightweight wrapper for a payee.
 */
public final class PayeeEntry {

	protected int id;
	protected String name;

	/**
	 * The list argument is not kept; PayeeList.reload fills id and name directly.
	 */
	public PayeeEntry(final PayeeList list) { }
	
	/**
	 * @return the id of this payee if it exists
	 */
	public final int getId() {
		return this.id;
	}
	
	/**
	 * @return the name of this payee
	 */
	public final String getName() {
		return this.name;
	}

}
