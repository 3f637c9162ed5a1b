/*
 * Three account types, each with a one-letter code; getAccountType finds a type by its code and
 * returns null for an unknown or null code.
 */
package com.solrero.finance.core.account.bo;

public enum AccountTypes {

	BANK_ACCOUNT("B"),
	CASH_ACCOUNT("C"),
	CREDIT_ACCOUNT("D");

	private String id = null;

	AccountTypes(String id) {

		this.id = id;
	}

	public final String getId() {

		return this.id;
	}

	public final static AccountTypes getAccountType(String id) {

		for (AccountTypes instance : AccountTypes.values())
			if (instance.id.equals(id))
				return instance;

		return null;
	}
}
