/*
 * A summary row that also keeps a package-visible list of child items, empty at first.
 */
package com.solrero.finance.gui.common.models;

import java.util.ArrayList;
import java.util.List;

public class GroupItem extends SummaryItem {
	
	public GroupItem(final YearlyReport report) {
		super(report);
	}

	List children = new ArrayList();
}
