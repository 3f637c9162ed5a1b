package com.solrero.finance.gui.common.models;

/**
 * Defines the time span to include when summarizing transactions. 
 */
public enum DatePeriod {

	/**
	 * Declaration order sets ordinal() and the natural ordering of these periods.
	 */
	LATEST_3_MONTHS,
	LATEST_6_MONTHS,
	LATEST_9_MONTHS,
	LATEST_12_MONTHS,
	THIS_MONTH,
	THIS_WEEK,
	TODAY

}
