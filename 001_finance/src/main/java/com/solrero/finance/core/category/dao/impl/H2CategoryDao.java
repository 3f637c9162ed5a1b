/*
 * Reads and writes categories in the CATEGORIES table of the schema named by the user
 * configuration, and checks whether any transaction row refers to a category. Every method builds
 * its SQL from the schema and the column constants of CategoryDao, passes values as statement
 * parameters, turns any SQLException into a DataSourceException, and releases its statement and
 * result set in a finally block. The list methods send one batch over a single prepared statement,
 * and save writes the generated IDs back into the given objects.
 */
package com.solrero.finance.core.category.dao.impl;

import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.dao.CategoryDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * H2 {@link CategoryDao} implementation
 * 
 */
public class H2CategoryDao extends DatabaseDao<Category> implements CategoryDao {

	@Override
	public void save(List<Category> newBos) throws DataSourceException {
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try {
            
			StringBuilder sb = new StringBuilder();
			
			// With schema S this yields "INSERT INTO S.CATEGORIES(category_name) VALUES (?)"; the
			// ID column is left to the database.
			sb.append("INSERT INTO ").append(this.userConfig.getSchema()).append(".").append(TABLE).append("(");
			sb.append(CATEGORY_NAME);
			sb.append(") VALUES (?)");
		
			// RETURN_GENERATED_KEYS is needed so that the IDs the database assigns can be read
			// after the batch.
			preparedStatement = getConnection().prepareStatement(sb.toString(),
																    Statement.RETURN_GENERATED_KEYS);
			for (Category category : newBos) {				
			    
				preparedStatement.setString(1, category.getName());							
				preparedStatement.addBatch();
			}
			
			preparedStatement.executeBatch();
			
			// get the highest ID
			resultSet = preparedStatement.getGeneratedKeys();
			
			// Only one generated key is read, and it is taken as the highest ID of the batch.
			resultSet.next();
			
			// The loop below walks the list from its end, giving each earlier category one less;
			// for three new categories and a key of 12 they get IDs 10, 11 and 12, in list order.
			int maxId = resultSet.getInt(1);

			// save ID's in the BOs
			for (int i = newBos.size() - 1; i >= 0; i--) {
			    
				newBos.get(i).setId(maxId);			// TODO: check that keys are increasing by 1
				maxId--;
			}
		} 
		catch (SQLException e) {
		    
			throw new DataSourceException(e);			
		}
		finally {
		    
			// Runs on success and on failure, so the statement is freed even when the batch
			// throws.
			release(resultSet, preparedStatement);
		}
	}
	
    @Override
    public void update(List<Category> updatedBos) throws DataSourceException {

		PreparedStatement preparedStatement = null;
		
		try {
            
			StringBuilder sb = new StringBuilder();
			
			// The name is column 1 and the ID in the WHERE clause is column 2, matching the
			// setString and setInt calls below.
			sb.append("UPDATE ").append(this.userConfig.getSchema()).append(".").append(TABLE).append(" SET ");
			sb.append(CATEGORY_NAME + " = ?");
			sb.append(" WHERE " + CATEGORY_ID + "=?");
		
			preparedStatement = getConnection().prepareStatement(sb.toString());
			
			for (Category category : updatedBos) {				
			    
				preparedStatement.setString(1, category.getName());
				// getId returns an Integer that is unboxed here, so each category passed in must
				// already have an ID or a NullPointerException is thrown.
				preparedStatement.setInt(2, category.getId());
				preparedStatement.addBatch();
			}
			
			preparedStatement.executeBatch();			
		} 
		catch (SQLException e) {
		    
			throw new DataSourceException(e);			
		}
		finally {
		    
			// No result set is opened by an update, so only the statement is handed to release.
			release(null, preparedStatement);
		}
	}	

    @Override
    public void delete(List<Category> deletedBos) throws DataSourceException {
    	
		PreparedStatement preparedStatement = null;
		
		try {
            
			StringBuilder query = new StringBuilder();
			
			query.append("DELETE FROM ").append(this.userConfig.getSchema()).append(".").append(TABLE);
			query.append(" WHERE " + CATEGORY_ID + "=?");
			
			preparedStatement = getConnection().prepareStatement(query.toString());
				
			for (Category category : deletedBos) {
			    
				// Rows are matched by ID alone; the name of a deleted category plays no part.
				preparedStatement.setInt(1, category.getId());
				preparedStatement.addBatch();
			}
			
			preparedStatement.executeBatch();	
		} 
		catch (SQLException e) {
		    
			throw new DataSourceException(e);			
		}
		finally {
		    
			release(null, preparedStatement);
		}	    
    }

    /**
     * Returns an empty list, never null, when the table has no rows; the order is whatever the
     * database returns, as the query has no ORDER BY.
     */
    @Override
    public List<Category> getCategories() throws DataSourceException {
        
        List<Category> categories = new ArrayList<Category>();
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        
        try{

            StringBuilder query = new StringBuilder();
            
            query.append("SELECT ");
            query.append(CATEGORY_ID + ",");
            query.append(CATEGORY_NAME);
            query.append(" FROM ").append(this.userConfig.getSchema()).append(".").append(TABLE);
            
            preparedStatement = getConnection().prepareStatement(query.toString());
            resultSet = preparedStatement.executeQuery();
            
            while (resultSet.next()) {
                
                Category category = new Category(this.userConfig);
                // Both columns are read by label, so the order of the selected columns does not
                // matter.
                category.setId(resultSet.getInt(CATEGORY_ID));
                category.setName(resultSet.getString(CATEGORY_NAME));
                
                categories.add(category);
            }
        }
        catch (SQLException e) {
            
            throw new DataSourceException(e);
        }
        finally {
            
            release(resultSet, preparedStatement);
        }
        return categories;
    }
    
    /**
     * Returns null when no row has this ID.
     */
    @Override
    public Category getCategory(int ID) throws DataSourceException {
        
        Category category = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        
        try{

            StringBuilder query = new StringBuilder();
            
            query.append("SELECT ");
            query.append(CATEGORY_NAME);
            query.append(" FROM ").append(this.userConfig.getSchema()).append(".").append(TABLE);
            query.append(" WHERE " + CATEGORY_ID + "=?");
            
            preparedStatement = getConnection().prepareStatement(query.toString());
            preparedStatement.setInt(1, ID);
            
            resultSet = preparedStatement.executeQuery();
            
            // IDs are unique, so at most one row is expected; if more came back, the last one
            // would win.
            while (resultSet.next()) {
                
                category = new Category(this.userConfig);
                category.setId(ID);
                category.setName(resultSet.getString(CATEGORY_NAME));
            }
        }
        catch (SQLException e) {
            
            throw new DataSourceException(e);
        }
        finally {
            
            release(resultSet, preparedStatement);
        }
        return category;
    }    
	
	/**
	 * Category.validate calls this to detect a duplicate name, comparing the result with the
	 * category being saved or updated.
	 */
	@Override
	public Category getCategory(String name) throws DataSourceException {

        Category category = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        
        try{
            
            StringBuilder query = new StringBuilder();
            
            query.append("SELECT ");
            query.append(CATEGORY_ID + ",");
            query.append(CATEGORY_NAME);
            query.append(" FROM ").append(this.userConfig.getSchema()).append(".").append(TABLE);
            query.append(" WHERE " + CATEGORY_NAME + "=?");
            
            preparedStatement = getConnection().prepareStatement(query.toString());
            // When validate passes a null name, the condition becomes "= NULL", which matches no
            // row in SQL, so the method returns null.
            preparedStatement.setString(1, name);
            
            resultSet = preparedStatement.executeQuery();
            
            while (resultSet.next()) {
                
                category = new Category(this.userConfig);
                category.setId(resultSet.getInt(CATEGORY_ID));
                // The name is copied from the argument rather than from the column, so the
                // returned category carries exactly the name that was searched for.
                category.setName(name);
            }
        }
        catch (SQLException e) {
            
            throw new DataSourceException(e);
        }
        finally {
            
            release(resultSet, preparedStatement);
        }
        return category;
	}

    /**
     * Returns true if at least one row in TRANSACTIONS or RECURRENT_TRANSACTIONS has this category
     * ID; Category.delete uses this to raise its in-use warning.
     */
    @Override
    public boolean isCategoryInUse(Category category) throws DataSourceException {

        boolean inUse = false;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        
        try{
            
            // check transactions
            StringBuilder query = new StringBuilder();
            
            query.append("SELECT ");
            query.append(CATEGORY_ID);
            query.append(" FROM ").append(this.userConfig.getSchema()).append(".").append("TRANSACTIONS");
            query.append(" WHERE " + CATEGORY_ID + "=?");
            
            preparedStatement = getConnection().prepareStatement(query.toString());
            preparedStatement.setInt(1, category.getId());
            
            resultSet = preparedStatement.executeQuery();
            
            // first() moves to the first row and returns false when the result is empty, so inUse
            // tells whether any row was found.
            inUse = resultSet.first();
            
            // The first result set and statement are released here because both variables are
            // reused for the second query, and the finally block only sees the last pair.
            release(resultSet, preparedStatement);

            // check recurrent transactions
            query = new StringBuilder();
            
            query.append("SELECT ");
            query.append(CATEGORY_ID);
            query.append(" FROM ").append(this.userConfig.getSchema()).append(".").append("RECURRENT_TRANSACTIONS");
            query.append(" WHERE " + CATEGORY_ID + "=?");
            
            preparedStatement = getConnection().prepareStatement(query.toString());
            preparedStatement.setInt(1, category.getId());
            
            resultSet = preparedStatement.executeQuery();
            
            // Because of the short-circuit, when a transaction already uses the category the
            // second result set is never read, although its query has still been run.
            inUse = inUse || resultSet.first();
        }
        catch (SQLException e) {
            
        	e.printStackTrace();
            throw new DataSourceException(e);
        }
        finally {
            
            // Releases the second query's result set and statement, or the first pair if an
            // exception came before they were replaced.
            release(resultSet, preparedStatement);
        }
        return inUse;
    }
}
