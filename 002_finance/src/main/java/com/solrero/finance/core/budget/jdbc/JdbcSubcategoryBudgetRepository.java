/*
 * Keeps monthly budgets per subcategory in the SUBCATEGORY_BUDGETS table, where each row holds an
 * integer subcategory id, a budget type code, a month date and an amount. save and remove add one
 * batch entry per element of a list to a single prepared statement. deleteSubcategoryBudgets and
 * findSubcategoryBudgets both accept all four filters, append one AND clause per non-null
 * argument, and bind values in that same order. SQLException becomes DataAccessException, and
 * statements and result sets are passed to closeResources in finally.
 */
package com.solrero.finance.core.budget.jdbc;

import static com.solrero.finance.core.AccountRegistry.endOfMonth;
import static com.solrero.finance.core.AccountRegistry.startOfMonth;

import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.budget.SubcategoryBudget;
import com.solrero.finance.core.budget2.SubcategoryBudgetRepository;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.persistence.database.JdbcRepository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class JdbcSubcategoryBudgetRepository extends JdbcRepository implements SubcategoryBudgetRepository {

  @Override
  public final void save(List toAdd) throws DataAccessException {
    PreparedStatement ps = null;
    try {
      final StringBuilder sql = new StringBuilder();
      sql.append("INSERT INTO ").append(database.getSchema()).append(".SUBCATEGORY_BUDGETS").append("(");
      sql.append("subcategory_id,");
      sql.append("subcategory_budget_type,");
      sql.append("month,");
      sql.append("budget");
      sql.append(") VALUES (?,?,?,?)");

      ps = getConnection().prepareStatement(sql.toString());

      for (final Iterator iter = toAdd.iterator(); iter.hasNext();) {
        final SubcategoryBudget budget = (SubcategoryBudget) iter.next();
        ps.setInt(1, budget.getSubcategory());
        ps.setString(2, budget.getType().getCode());
        ps.setDate(3, new java.sql.Date(budget.getMonth().getTime()));
        ps.setBigDecimal(4, budget.getAmount());
        ps.addBatch();
      }

      ps.executeBatch();
    }
    catch (final SQLException e) {
      throw new DataAccessException(e);
    }
    finally {
      closeResources(null, ps);
    }
  }

  @Override
  public final void update(List toUpdate) {
    System.err.println("Update method for subcategory budget not implemented.");
  }

  @Override
  public final void remove(List toRemove) throws DataAccessException {
    PreparedStatement ps = null;
    try {
      final StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM ").append(database.getSchema()).append(".SUBCATEGORY_BUDGETS");
      sql.append(" WHERE subcategory_id=?");
      sql.append(" AND subcategory_budget_type=?");
      sql.append(" AND month>=?");
      sql.append(" AND month<=?");

      ps = getConnection().prepareStatement(sql.toString());

      for (final Iterator iter = toRemove.iterator(); iter.hasNext();) {
        final SubcategoryBudget budget = (SubcategoryBudget) iter.next();
        ps.setInt(1, budget.getSubcategory());
        ps.setString(2, budget.getType().getCode());
        ps.setDate(3, new java.sql.Date(startOfMonth(budget.getMonth()).getTime()));
        ps.setDate(4, new java.sql.Date(endOfMonth(budget.getMonth()).getTime()));
        ps.addBatch();
      }

      ps.executeBatch();
    }
    catch (final SQLException e) {
      throw new DataAccessException(e);
    }
    finally {
      closeResources(null, ps);
    }
  }

  @Override
  public final void deleteSubcategoryBudgets(Integer subcategoryHint, BudgetType budgetTypeHint, Date startDateHint, Date endDateHint)  throws DataAccessException {
    PreparedStatement ps = null;

    try {
      final StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM ").append(database.getSchema()).append(".SUBCATEGORY_BUDGETS");
      // always true, so every optional filter below can start with AND
      sql.append(" WHERE subcategory_id=subcategory_id");

      if (subcategoryHint != null) {
        sql.append(" AND subcategory_id=?");
      }

      if (budgetTypeHint != null) {
        sql.append(" AND subcategory_budget_type=?");
      }

      if (startDateHint != null) {
        sql.append(" AND month>=?");
      }

      if (endDateHint != null) {
        sql.append(" AND month<=?");
      }

      ps = getConnection().prepareStatement(sql.toString());

      // Bind order is subcategory, type, start, end, each taking the next index only when its
      // clause was appended. For example, with only both dates set, the start binds at 1 and the
      // end at 2.
      int paramIdx = 1;

      if (subcategoryHint != null) {
        ps.setInt(paramIdx++, subcategoryHint.intValue());
      }

      if (budgetTypeHint != null) {
        ps.setString(paramIdx++, budgetTypeHint.getCode());
      }

      if (startDateHint != null) {
        ps.setDate(paramIdx++, new java.sql.Date(startOfMonth(startDateHint).getTime()));
      }

      if (endDateHint != null) {
        ps.setDate(paramIdx++, new java.sql.Date(endOfMonth(endDateHint).getTime()));
      }

      // Runs a single statement, and the count of deleted rows is not used.
      ps.executeUpdate();
    }
    catch (final SQLException e) {
      throw new DataAccessException(e);
    }
    finally {
      closeResources(null, ps);
    }
  }

  @Override
  public final List findSubcategoryBudgets(Integer subcategoryHint, BudgetType budgetTypeHint,  Date startDateHint, Date endDateHint) throws DataAccessException {
    final List returnList = new ArrayList();

    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      final StringBuilder sql = new StringBuilder();
      sql.append("SELECT ");
      sql.append("subcategory_id,");
      sql.append("subcategory_budget_type,");
      sql.append("month,");
      sql.append("budget");
      sql.append(" FROM ").append(database.getSchema()).append(".SUBCATEGORY_BUDGETS");
      // Same always-true base clause as the delete, so each optional filter can start with AND.
      sql.append(" WHERE subcategory_id=subcategory_id");

      if (subcategoryHint != null) {
        sql.append(" AND subcategory_id=?");
      }

      if (budgetTypeHint != null) {
        sql.append(" AND subcategory_budget_type=?");
      }

      if (startDateHint != null) {
        sql.append(" AND month>=?");
      }

      if (endDateHint != null) {
        sql.append(" AND month<=?");
      }

      ps = getConnection().prepareStatement(sql.toString());

      // The conditions and their order here must stay in step with the appended clauses, or values
      // land on the wrong placeholders.
      int paramIdx = 1;

      if (subcategoryHint != null) {
        ps.setInt(paramIdx++, subcategoryHint.intValue());
      }

      if (budgetTypeHint != null) {
        ps.setString(paramIdx++, budgetTypeHint.getCode());
      }

      if (startDateHint != null) {
        ps.setDate(paramIdx++, new java.sql.Date(startOfMonth(startDateHint).getTime()));
      }

      if (endDateHint != null) {
        ps.setDate(paramIdx++, new java.sql.Date(endOfMonth(endDateHint).getTime()));
      }

      rs = ps.executeQuery();

      while (rs.next()) {
        final SubcategoryBudget budget = new SubcategoryBudget(database);
        // getInt returns 0 when subcategory_id is SQL NULL, so such a row gets subcategory 0. The
        // type code is converted back with BudgetType.fromCode.
        budget.setSubcategory(Integer.valueOf(rs.getInt("subcategory_id")));
        budget.setType(BudgetType.fromCode(rs.getString("subcategory_budget_type")));
        budget.setMonth(rs.getDate("month"));
        budget.setAmount(rs.getBigDecimal("budget"));

        returnList.add(budget);
      }
    }
    catch (final SQLException e) {
      throw new DataAccessException(e);
    }
    finally {
      closeResources(rs, ps);
    }

    return returnList;
  }
}
