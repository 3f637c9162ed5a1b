/*
 * Callback for budget creation, update and deletion, dispatched by ModelEventAggregator.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.budget.bo.Budget;

public interface BudgetListener {

	void budgetCreated(Budget budget);

	void budgetUpdated(Budget budget);

	void budgetDeleted(Budget budget);

}
