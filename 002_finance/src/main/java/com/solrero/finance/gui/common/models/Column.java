/*
 * Names five transaction table columns: date, payee, category, amount and comment.
 */
package com.solrero.finance.gui.common.models;

public enum Column {

	DATE,
	PAYEE,
	CATEGORY,
	AMOUNT,
	COMMENT

}
