/*
 * Declares lookup and bulk delete of category budgets, filtered by category id, budget type and
 * month range, on top of DataAccessObject, throwing DataAccessException.
 */
package com.solrero.finance.core.budget2;

import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.dao.DataAccessObject;

import java.util.Date;
import java.util.List;

public interface CategoryBudgetRepository extends DataAccessObject {

  List findCategoryBudgets(Integer categoryHint, BudgetType budgetTypeHint, Date startDateHint, Date endDateHint) throws DataAccessException;

  void deleteCategoryBudgets(Integer categoryHint, BudgetType budgetTypeHint, Date startDateHint, Date endDateHint) throws DataAccessException;

}
