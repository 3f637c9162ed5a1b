/*
 * Declares the subcategory budget data access contract. Its table and column constants are used by
 * H2SubcategoryBudgetDao to build SQL and read result columns, and it adds a delete and a query
 * filtered by subcategory, budget type and month range.
 */
package com.solrero.finance.core.budget.dao;

import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.IDao;

import java.util.Date;
import java.util.List;

public interface SubcategoryBudgetDao extends IDao<SubcategoryBudget>
{
  public static final String TABLE = "SUBCATEGORY_BUDGETS";
  public static final String SUBCATEGORY_ID = "subcategory_id";
  public static final String SUBCATEGORY_BUDGET_TYPE = "subcategory_budget_type";
  public static final String MONTH = "month";
  public static final String BUDGET = "budget";

  
  /**
   * A null argument means no filter on that column in the H2 implementation, so passing all nulls
   * widens the match to the whole table.
   */
  public void delete(Integer subcategoryId, BudgetTypes budgetType, Date beginMonth, Date endMonth) throws DataSourceException;
  
  public List<SubcategoryBudget> getSubcategoryBudgets(Integer subcategoryId, BudgetTypes budgetType, Date beginMonth, Date endMonth) throws DataSourceException;
}
