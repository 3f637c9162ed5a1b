/*
 * A plain SummaryItem subclass that adds no fields or behavior.
 */
package com.solrero.finance.gui.common.models;

public final class SimpleItem extends SummaryItem {

	public SimpleItem(final YearlyReport report) {
		super(report);
	}

}
