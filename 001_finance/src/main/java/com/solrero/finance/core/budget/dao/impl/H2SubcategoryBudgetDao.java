/*
 * Persists subcategory budgets in a table qualified by the schema that the inherited userConfig
 * supplies, working through JDBC prepared statements on the inherited connection. Saving and
 * list-based deletion bind each budget in turn and send one batch. The range delete and the query
 * append an AND clause per non-null argument and then bind values in that same sequence through a
 * running index. SQL errors surface as DataSourceException, and cleanup goes through the inherited
 * release in finally blocks.
 */
package com.solrero.finance.core.budget.dao.impl;

import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.budget.dao.SubcategoryBudgetDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.util.time.DateUtilsCustom;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class H2SubcategoryBudgetDao extends DatabaseDao<SubcategoryBudget> implements SubcategoryBudgetDao
{
  /**
   * Builds one INSERT with four placeholders. It binds id, type id, month and amount for every
   * budget, queues each set with addBatch and executes them together. The month keeps the exact
   * time the object carries.
   */
  @Override
  public void save(List<SubcategoryBudget> subcategoryBudgets) throws DataSourceException
  {
    PreparedStatement preparedStatement = null;
    ResultSet result = null;
    try
    {
      StringBuilder statement;
      
      statement = new StringBuilder();
      // Identifiers cannot be JDBC parameters, so the schema from userConfig and the table
      // constant are joined into the text as SCHEMA.SUBCATEGORY_BUDGETS.
      statement.append(new StringBuilder("INSERT INTO ").append(userConfig.getSchema()).append(".").append(SubcategoryBudgetDao.TABLE).append("(").toString());
      statement.append(SubcategoryBudgetDao.SUBCATEGORY_ID + ",");
      statement.append(SubcategoryBudgetDao.SUBCATEGORY_BUDGET_TYPE + ",");
      statement.append(SubcategoryBudgetDao.MONTH + ",");
      statement.append(SubcategoryBudgetDao.BUDGET);
      statement.append(") VALUES (?,?,?,?)");
    
      preparedStatement = getConnection().prepareStatement(statement.toString());

      for (SubcategoryBudget subcategoryBudget : subcategoryBudgets)
      {
        preparedStatement.setInt(1, subcategoryBudget.getSubcategoryId());
        // Only the enum's getId string is persisted, and the query turns it back into a
        // BudgetTypes value.
        preparedStatement.setString(2, subcategoryBudget.getType().getId());
        preparedStatement.setDate(3, new java.sql.Date(subcategoryBudget.getMonth().getTime()));
        preparedStatement.setBigDecimal(4, subcategoryBudget.getBudget());
        preparedStatement.addBatch();
      }

      preparedStatement.executeBatch();
    }
    catch (SQLException e)
    {
      // Callers see the failure only as DataSourceException wrapping the original SQLException.
      throw new DataSourceException(e);
    }
    finally
    {
      // Runs on both success and failure, so the statement always reaches release.
      release(result, preparedStatement);
    }
  }

  
  @Override
  public void update(List<SubcategoryBudget> subcategoryBudgets) throws DataSourceException
  {
    System.err.println("Update method for subcategory budget not implemented.");
  }
  
  
  /**
   * Each budget contributes one batched DELETE that matches its subcategory id and type and any
   * month from the first to the last day of that budget's month, inclusive, as computed by
   * DateUtilsCustom. The stored amount plays no part in the match.
   */
  @Override
  public void delete(List<SubcategoryBudget> subcategoryBudgets) throws DataSourceException
  {
    PreparedStatement preparedStatement = null;

    try
    {
      StringBuilder query;
      query = new StringBuilder();
      query.append(new StringBuilder("DELETE FROM ").append(userConfig.getSchema()).append(".").append(SubcategoryBudgetDao.TABLE).toString());
      query.append(" WHERE " + SubcategoryBudgetDao.SUBCATEGORY_ID+"=?");
      query.append(" AND " + SubcategoryBudgetDao.SUBCATEGORY_BUDGET_TYPE+"=?");
      query.append(" AND " + SubcategoryBudgetDao.MONTH + ">=?");
      query.append(" AND " + SubcategoryBudgetDao.MONTH + "<=?");

      preparedStatement = getConnection().prepareStatement(query.toString());

      for(SubcategoryBudget subcategoryBudget : subcategoryBudgets)
      {
        preparedStatement.setInt(1, subcategoryBudget.getSubcategoryId());
        preparedStatement.setString(2, subcategoryBudget.getType().getId());
        // Widening the month to bounds lets a stored date anywhere in the same month match, not
        // only an identical timestamp.
        preparedStatement.setDate(3, new java.sql.Date(DateUtilsCustom.getFirstDayOfTheMonth(subcategoryBudget.getMonth()).getTime()));
        preparedStatement.setDate(4, new java.sql.Date(DateUtilsCustom.getLastDayOfTheMonth(subcategoryBudget.getMonth()).getTime()));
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
   * Builds a single DELETE from the non-null arguments, where each one adds a clause and a
   * placeholder, and runs it with executeUpdate. With every argument null it removes all rows
   * whose subcategory_id is not null.
   */
  @Override
  public void delete(Integer subcategoryId, BudgetTypes budgetType, java.util.Date beginMonth, java.util.Date endMonth) throws DataSourceException
  {
    PreparedStatement preparedStatement = null;

    try
    {
      StringBuilder query;
      int paramIndex = 1;

      query = new StringBuilder();
      query.append(new StringBuilder("DELETE FROM ").append(userConfig.getSchema()).append(".").append(SubcategoryBudgetDao.TABLE).toString());
      // The self-equality is true for any non-null id and gives the WHERE clause a fixed first
      // term, so every optional condition can start with " AND ".
      query.append(" WHERE " + SubcategoryBudgetDao.SUBCATEGORY_ID+"="+SubcategoryBudgetDao.SUBCATEGORY_ID);         
      if(subcategoryId!=null)
        query.append(" AND " + SubcategoryBudgetDao.SUBCATEGORY_ID+"=?");
      if(budgetType!=null)
        query.append(" AND " + SubcategoryBudgetDao.SUBCATEGORY_BUDGET_TYPE+"=?");
      if(beginMonth!=null)
        query.append(" AND " + SubcategoryBudgetDao.MONTH + ">=?");
      if(endMonth!=null)
        query.append(" AND " + SubcategoryBudgetDao.MONTH + "<=?");
                              
      preparedStatement = getConnection().prepareStatement(query.toString());


      // paramIndex advances only when a placeholder exists, so this binding order must match the
      // append order above. Example: only subcategoryId and endMonth given produce the id at index
      // 1 and the end-of-month date at index 2.
      if(subcategoryId!=null)
      {
        preparedStatement.setInt(paramIndex, subcategoryId);
        paramIndex = paramIndex + 1;
      }
      if(budgetType!=null)
      {
        preparedStatement.setString(paramIndex, budgetType.getId());
        paramIndex = paramIndex + 1;
      }
      if(beginMonth!=null)
      {
        // The begin date is moved to the first day of its month, and the end date to the last day
        // of its month, so both boundary months are covered completely.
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
   * Filters like the range delete, runs the SELECT and turns each row into a new SubcategoryBudget
   * that carries userConfig. The list exists before the query runs, so zero matches yield an empty
   * list.
   */
  @Override
  public List<SubcategoryBudget> getSubcategoryBudgets(Integer subcategoryId, BudgetTypes budgetType, java.util.Date beginMonth, java.util.Date endMonth) throws DataSourceException
  {
    List<SubcategoryBudget> subcategoryBudgets;
    PreparedStatement preparedStatement = null;
    ResultSet result = null;

    subcategoryBudgets = new ArrayList<SubcategoryBudget>();
    try
    {
      StringBuilder query;
      int paramIndex = 1;

      query = new StringBuilder();
      query.append("SELECT ");
      query.append(SubcategoryBudgetDao.SUBCATEGORY_ID + ",");
      query.append(SubcategoryBudgetDao.SUBCATEGORY_BUDGET_TYPE + ",");
      query.append(SubcategoryBudgetDao.MONTH + ",");
      query.append(SubcategoryBudgetDao.BUDGET);
      query.append(new StringBuilder(" FROM ").append(userConfig.getSchema()).append(".").append(SubcategoryBudgetDao.TABLE).toString());
      // The same true first term as in the delete, so the optional AND filters can be appended
      // uniformly.
      query.append(" WHERE " + SubcategoryBudgetDao.SUBCATEGORY_ID+"="+SubcategoryBudgetDao.SUBCATEGORY_ID);         
      if(subcategoryId!=null)
        query.append(" AND " + SubcategoryBudgetDao.SUBCATEGORY_ID+"=?");
      if(budgetType!=null)
        query.append(" AND " + SubcategoryBudgetDao.SUBCATEGORY_BUDGET_TYPE+"=?");
      if(beginMonth!=null)
        query.append(" AND " + SubcategoryBudgetDao.MONTH + ">=?");
      if(endMonth!=null)
        query.append(" AND " + SubcategoryBudgetDao.MONTH + "<=?");
                              
      preparedStatement = getConnection().prepareStatement(query.toString());

      
      if(subcategoryId!=null)
      {
        preparedStatement.setInt(paramIndex, subcategoryId);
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
      // Reads columns by the same name constants used in the SELECT list, so renaming a constant
      // changes both sides together.
      while (result.next())
      {
        SubcategoryBudget subcategoryBudget = new SubcategoryBudget(userConfig);
        subcategoryBudget.setSubcategoryId(result.getInt(SubcategoryBudgetDao.SUBCATEGORY_ID));
        // The stored type id string is converted back to the enum by BudgetTypes.getBudgetType.
        subcategoryBudget.setType(BudgetTypes.getBudgetType(result.getString(SubcategoryBudgetDao.SUBCATEGORY_BUDGET_TYPE)));
        subcategoryBudget.setMonth(result.getDate(SubcategoryBudgetDao.MONTH));
        subcategoryBudget.setBudget(result.getBigDecimal(SubcategoryBudgetDao.BUDGET));
        subcategoryBudgets.add(subcategoryBudget);
      }

      return (subcategoryBudgets);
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
