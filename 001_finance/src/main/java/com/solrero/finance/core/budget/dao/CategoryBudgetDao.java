/*
 * Declares the category budget data access contract: the table and column names that
 * implementations such as H2CategoryBudgetDao use to build SQL and read rows, plus a delete and a
 * lookup filtered by category, budget type and month range.
 */
package com.solrero.finance.core.budget.dao;

import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.IDao;

import java.util.Date;
import java.util.List;

public interface CategoryBudgetDao extends IDao<CategoryBudget>
{
  public static final String TABLE = "CATEGORY_BUDGETS";
  public static final String CATEGORY_ID = "category_id";
  public static final String CATEGORY_BUDGET_TYPE = "category_budget_type";
  public static final String MONTH = "month";
  public static final String BUDGET = "budget";
  
  
  /**
   * Every argument is an optional filter. The H2 implementation drops the condition for any
   * argument that is null.
   */
  public void delete(Integer categoryId, BudgetTypes budgetType, Date beginMonth, Date endMonth) throws DataSourceException;
  
  public List<CategoryBudget> getCategoryBudgets(Integer categoryId, BudgetTypes budgetType, Date beginMonth, Date endMonth) throws DataSourceException;
}
