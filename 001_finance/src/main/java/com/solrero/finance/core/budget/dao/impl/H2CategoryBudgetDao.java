/*
 * Stores category budgets in an SQL table under the schema taken from the inherited userConfig,
 * using JDBC prepared statements obtained from the inherited getConnection. Inserts and per-budget
 * deletes are queued as batches. The range delete and the lookup build their WHERE clause from
 * whichever arguments are non-null and then bind parameters in the same order. Every SQLException
 * is rethrown as DataSourceException, and statements and result sets are passed to the inherited
 * release in a finally block.
 */
package com.solrero.finance.core.budget.dao.impl;

import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.budget.dao.CategoryBudgetDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.util.time.DateUtilsCustom;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class H2CategoryBudgetDao extends DatabaseDao<CategoryBudget> implements CategoryBudgetDao
{
  /**
   * Prepares one INSERT, then binds each budget's id, type id, month and amount and queues it, so
   * all rows are sent by one executeBatch call. The month is written exactly as the budget holds
   * it and is not moved to the start of the month.
   */
  @Override
  public void save(List<CategoryBudget> categoryBudgets) throws DataSourceException
  {
    PreparedStatement preparedStatement = null;
    ResultSet result = null;
    try
    {
      StringBuilder statement;
      
      statement = new StringBuilder();
      // The schema and table are concatenated into the SQL because JDBC placeholders can only
      // carry values, not identifiers. The result has the form SCHEMA.CATEGORY_BUDGETS.
      statement.append(new StringBuilder("INSERT INTO ").append(userConfig.getSchema()).append(".").append(CategoryBudgetDao.TABLE).append("(").toString());
      statement.append(CategoryBudgetDao.CATEGORY_ID + ",");
      statement.append(CategoryBudgetDao.CATEGORY_BUDGET_TYPE + ",");
      statement.append(CategoryBudgetDao.MONTH + ",");
      statement.append(CategoryBudgetDao.BUDGET);
      statement.append(") VALUES (?,?,?,?)");
    
      preparedStatement = getConnection().prepareStatement(statement.toString());

      for (CategoryBudget categoryBudget : categoryBudgets)
      {
        preparedStatement.setInt(1, categoryBudget.getCategoryId());
        // The enum is stored by its getId string, and getCategoryBudgets maps that string back
        // with BudgetTypes.getBudgetType.
        preparedStatement.setString(2, categoryBudget.getType().getId());
        preparedStatement.setDate(3, new java.sql.Date(categoryBudget.getMonth().getTime()));
        preparedStatement.setBigDecimal(4, categoryBudget.getBudget());
        preparedStatement.addBatch();
      }

      preparedStatement.executeBatch();
    }
    catch (SQLException e)
    {
      // The SQLException is wrapped so callers only deal with DataSourceException.
      throw new DataSourceException(e);
    }
    finally
    {
      // Runs on both success and failure, so the statement is always passed to release.
      release(result, preparedStatement);
    }
  }

  
  @Override
  public void update(List<CategoryBudget> categoryBudgets) throws DataSourceException
  {
    System.err.println("Update method for category budget not implemented.");
  }
  
  
  /**
   * For each given budget, removes every row with the same category id and type whose month lies
   * between the two bounds DateUtilsCustom derives from that budget's month, both inclusive. The
   * amount is not compared, so any budget stored for that category, type and month is deleted. All
   * deletions go out as one batch.
   */
  @Override
  public void delete(List<CategoryBudget> categoryBudgets) throws DataSourceException
  {
    PreparedStatement preparedStatement = null;

    try
    {
      StringBuilder query;
      query = new StringBuilder();
      query.append(new StringBuilder("DELETE FROM ").append(userConfig.getSchema()).append(".").append(CategoryBudgetDao.TABLE).toString());
      query.append(" WHERE " + CategoryBudgetDao.CATEGORY_ID+"=?");
      query.append(" AND " + CategoryBudgetDao.CATEGORY_BUDGET_TYPE+"=?");
      query.append(" AND " + CategoryBudgetDao.MONTH + ">=?");
      query.append(" AND " + CategoryBudgetDao.MONTH + "<=?");

      preparedStatement = getConnection().prepareStatement(query.toString());

      for(CategoryBudget categoryBudget : categoryBudgets)
      {
        preparedStatement.setInt(1, categoryBudget.getCategoryId());
        preparedStatement.setString(2, categoryBudget.getType().getId());
        // The lower bound comes from getFirstDayOfTheMonth and the upper bound from
        // getLastDayOfTheMonth, so a stored month that is not exactly the first of the month still
        // matches.
        preparedStatement.setDate(3, new java.sql.Date(DateUtilsCustom.getFirstDayOfTheMonth(categoryBudget.getMonth()).getTime()));
        preparedStatement.setDate(4, new java.sql.Date(DateUtilsCustom.getLastDayOfTheMonth(categoryBudget.getMonth()).getTime()));
        preparedStatement.addBatch();
      }

      preparedStatement.executeBatch();
    }
    catch (SQLException err)
    {
      throw new DataSourceException(err);
    }
    finally
    {
      release(null, preparedStatement);
    }
  }


  /**
   * Builds one DELETE where each non-null argument adds one AND clause and one placeholder, and
   * then runs it once. If all four arguments are null, every row with a non-null category_id is
   * deleted.
   */
  @Override
  public void delete(Integer categoryId, BudgetTypes budgetType, java.util.Date beginMonth, java.util.Date endMonth) throws DataSourceException
  {
    PreparedStatement preparedStatement = null;

    try
    {
      StringBuilder query;
      int paramIndex = 1;

      query = new StringBuilder();
      query.append(new StringBuilder("DELETE FROM ").append(userConfig.getSchema()).append(".").append(CategoryBudgetDao.TABLE).toString());
      // The self-comparison category_id=category_id is true for any non-null id. It gives WHERE a
      // first term, so each optional filter can be appended as " AND ..." without checking whether
      // it comes first.
      query.append(" WHERE " + CategoryBudgetDao.CATEGORY_ID+"="+CategoryBudgetDao.CATEGORY_ID);         
      if(categoryId!=null)
        query.append(" AND " + CategoryBudgetDao.CATEGORY_ID+"=?");
      if(budgetType!=null)
        query.append(" AND " + CategoryBudgetDao.CATEGORY_BUDGET_TYPE+"=?");
      if(beginMonth!=null)
        query.append(" AND " + CategoryBudgetDao.MONTH + ">=?");
      if(endMonth!=null)
        query.append(" AND " + CategoryBudgetDao.MONTH + "<=?");
                              
      preparedStatement = getConnection().prepareStatement(query.toString());


      // Bindings must follow the same order as the appended clauses, because paramIndex counts
      // only the placeholders that are actually present. Example: categoryId null, budgetType set,
      // beginMonth set and endMonth null produce two placeholders, with the type bound at 1 and
      // the begin date at 2.
      if(categoryId!=null)
      {
        preparedStatement.setInt(paramIndex, categoryId);
        paramIndex = paramIndex + 1;
      }
      if(budgetType!=null)
      {
        preparedStatement.setString(paramIndex, budgetType.getId());
        paramIndex = paramIndex + 1;
      }
      if(beginMonth!=null)
      {
        // The begin date is moved to the first day of its month, and the end date below is moved
        // to the last day of its month, so both end months are included in full.
        preparedStatement.setDate(paramIndex, new java.sql.Date(DateUtilsCustom.getFirstDayOfTheMonth(beginMonth).getTime()));
        paramIndex = paramIndex + 1;
      }
      if(endMonth!=null)
      {
        preparedStatement.setDate(paramIndex, new java.sql.Date(DateUtilsCustom.getLastDayOfTheMonth(endMonth).getTime()));
        paramIndex = paramIndex + 1;
      }
      
      preparedStatement.executeUpdate();
    }
    catch (SQLException err)
    {
      throw new DataSourceException(err);
    }
    finally
    {
      release(null, preparedStatement);
    }
  }
  
  
  
  /**
   * Applies the same optional-filter scheme as the range delete to a SELECT and maps each row to a
   * new CategoryBudget built with userConfig. The list is created before the query, so a query
   * with no matching rows returns an empty list, not null.
   */
  @Override
  public List<CategoryBudget> getCategoryBudgets(Integer categoryId, BudgetTypes budgetType, java.util.Date beginMonth, java.util.Date endMonth) throws DataSourceException
  {
    List<CategoryBudget> categoryBudgets;
    PreparedStatement preparedStatement = null;
    ResultSet result = null;

    categoryBudgets = new ArrayList<CategoryBudget>();
    try
    {
      StringBuilder query;
      int paramIndex = 1;

      query = new StringBuilder();
      query.append("SELECT ");
      query.append(CategoryBudgetDao.CATEGORY_ID + ",");
      query.append(CategoryBudgetDao.CATEGORY_BUDGET_TYPE + ",");
      query.append(CategoryBudgetDao.MONTH + ",");
      query.append(CategoryBudgetDao.BUDGET);
      query.append(new StringBuilder(" FROM ").append(userConfig.getSchema()).append(".").append(CategoryBudgetDao.TABLE).toString());
      query.append(" WHERE " + CategoryBudgetDao.CATEGORY_ID+"="+CategoryBudgetDao.CATEGORY_ID);         
      if(categoryId!=null)
        query.append(" AND " + CategoryBudgetDao.CATEGORY_ID+"=?");
      if(budgetType!=null)
        query.append(" AND " + CategoryBudgetDao.CATEGORY_BUDGET_TYPE+"=?");
      if(beginMonth!=null)
        query.append(" AND " + CategoryBudgetDao.MONTH + ">=?");
      if(endMonth!=null)
        query.append(" AND " + CategoryBudgetDao.MONTH + "<=?");
                              
      preparedStatement = getConnection().prepareStatement(query.toString());

      
      if(categoryId!=null)
      {
        preparedStatement.setInt(paramIndex, categoryId);
        paramIndex = paramIndex + 1;
      }
      if(budgetType!=null)
      {
        preparedStatement.setString(paramIndex, budgetType.getId());
        paramIndex = paramIndex + 1;
      }
      if(beginMonth!=null)
      {
        preparedStatement.setDate(paramIndex, new java.sql.Date(DateUtilsCustom.getFirstDayOfTheMonth(beginMonth).getTime()));
        paramIndex = paramIndex + 1;
      }
      if(endMonth!=null)
      {
        preparedStatement.setDate(paramIndex, new java.sql.Date(DateUtilsCustom.getLastDayOfTheMonth(endMonth).getTime()));
        paramIndex = paramIndex + 1;
      }
      
      result = preparedStatement.executeQuery();
      // Columns are read by name, so the SELECT list and these reads must use the same constants.
      while (result.next())
      {
        CategoryBudget categoryBudget = new CategoryBudget(userConfig);
        categoryBudget.setCategoryId(result.getInt(CategoryBudgetDao.CATEGORY_ID));
        categoryBudget.setType(BudgetTypes.getBudgetType(result.getString(CategoryBudgetDao.CATEGORY_BUDGET_TYPE)));
        categoryBudget.setMonth(result.getDate(CategoryBudgetDao.MONTH));
        categoryBudget.setBudget(result.getBigDecimal(CategoryBudgetDao.BUDGET));
        categoryBudgets.add(categoryBudget);
      }

      return (categoryBudgets);
    }
    catch (SQLException e)
    {
      throw new DataSourceException(e);
    }
    finally
    {
      release(result, preparedStatement);
    }
  }
}
