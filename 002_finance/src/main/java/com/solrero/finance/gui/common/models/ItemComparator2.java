/*
 * Orders SummaryItem rows. Items whose exact class is NarrowPanel or NarrowTextPanel go last, and
 * the rest are sorted by descending amount. The report argument is ignored.
 */
package com.solrero.finance.gui.common.models;

import java.util.Comparator;

final class ItemComparator2 implements Comparator {

	private ItemComparator2(final YearlyReport report) {
	}

	@Override
	public final int compare(final Object filteredObj, final Object criteriaObj) {
		final SummaryItem filteredItem = (SummaryItem) filteredObj;
		final SummaryItem criteriaItem = (SummaryItem) criteriaObj;
		SummaryItem value = filteredItem;
		if (value.getClass().equals(NarrowPanel.class) ||
				value.getClass().equals(NarrowTextPanel.class)) {
			return 1;
		}
		if (criteriaItem.getClass().equals(NarrowPanel.class) || 
				criteriaItem.getClass().equals(NarrowTextPanel.class)) {
			return -1;
		}
		
		// Larger amounts sort first: comparing 50 against 20 gives -1, so 50 comes before 20.
		if (value.amount.compareTo(criteriaItem.amount) < 0) {
			return 1;
		} else if (value.amount.compareTo(criteriaItem.amount) > 0) {
			return -1;
		} else {
			return 0;
		}
	}

	ItemComparator2(final YearlyReport report, final byte marker) {
		this(report);
	}
}
