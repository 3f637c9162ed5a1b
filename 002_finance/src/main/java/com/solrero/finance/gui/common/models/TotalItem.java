/*
 * A SummaryItem subclass with no added fields or behavior of its own.
 */
package com.solrero.finance.gui.common.models;

public final class TotalItem extends SummaryItem {

	public TotalItem(final YearlyReport report) {
		super(report);
	}
}
