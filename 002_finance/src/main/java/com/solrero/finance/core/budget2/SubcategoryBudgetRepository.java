/*
 * Declares lookup and bulk delete of subcategory budgets, filtered by subcategory id, budget type
 * and month range, on top of DataAccessObject, throwing DataAccessException.
 */
package com.solrero.finance.core.budget2;

import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.dao.DataAccessObject;

import java.util.Date;
import java.util.List;

public interface SubcategoryBudgetRepository extends DataAccessObject {

  List findSubcategoryBudgets(Integer subcategoryHint, BudgetType budgetTypeHint, Date startDateHint, Date endDateHint) throws DataAccessException;

  void deleteSubcategoryBudgets(Integer subcategoryHint, BudgetType budgetTypeHint, Date startDateHint, Date endDateHint) throws DataAccessException;

}
