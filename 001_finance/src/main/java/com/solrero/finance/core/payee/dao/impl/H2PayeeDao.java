/*
 * Reads and writes payees in the PAYEES table of the schema named by userConfig through JDBC
 * prepared statements. save, update and delete each run one batched statement over the given list,
 * and save then copies database-generated keys back onto the payee objects. getPayees and the two
 * getPayee lookups build Payee objects from result rows, while isPayeeInUse looks for references
 * in two transaction tables. Every method turns SQLException into DataSourceException and hands
 * its statement and result set to release in a finally block.
 */
package com.solrero.finance.core.payee.dao.impl;

import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.payee.dao.PayeeDao;
import com.solrero.finance.core.persistence.database.DatabaseDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO implementation for Payees in H2 database. H2 specific implementations of getting auto
 * increment after save.
 */

public class H2PayeeDao extends DatabaseDao<Payee> implements PayeeDao {

	@Override
	public void save(List<Payee> payees) throws DataSourceException {
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
				
		try{
			StringBuilder statement = new StringBuilder();
			// Only the name column is written; the id comes from the database and is read back
			// through RETURN_GENERATED_KEYS.
			statement.append("INSERT INTO " + this.userConfig.getSchema() + "." + TABLE + "(");
			statement.append(PAYEE_NAME);
			statement.append(") VALUES (?)");

			preparedStatement = getConnection().prepareStatement(statement.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
			
            for (Payee payee:payees) {
            	preparedStatement.setString(1, payee.getName());
            	preparedStatement.addBatch();
            }
            
            preparedStatement.executeBatch();
            
            resultSet = preparedStatement.getGeneratedKeys();

            //assign the returned key to the last payee and count down for the earlier ones
            resultSet.next();
            int id = resultSet.getInt(1);
            
            // Example: three payees and a returned key of 12 give ids 10, 11 and 12 in list order.
            for (int i=payees.size()-1;i>=0;i--) {
                payees.get(i).setId(id);
                id--;
            }
		}
		catch(SQLException sqle){
			throw new DataSourceException(sqle);
		}
		finally {
			// Either reference may still be null here if the failure came before it was assigned.
			release(resultSet, preparedStatement);
		}
	}

	@Override
	public void update(List<Payee> payees) throws DataSourceException {
		
		PreparedStatement preparedStatement = null;
		
		try{
			StringBuilder statement = new StringBuilder();
			statement.append("UPDATE " + this.userConfig.getSchema() + "." + TABLE + " SET ");
			statement.append(PAYEE_NAME + " = ?");
			statement.append(" WHERE " + PAYEE_ID+"=?");
			
			preparedStatement = getConnection().prepareStatement(statement.toString());
			
            for (Payee payee:payees) {
            	preparedStatement.setString(1, payee.getName());
            	// The id binds to the WHERE clause; getId returns an Integer, so a payee with a
            	// null id fails on unboxing before the batch runs.
            	preparedStatement.setInt(2, payee.getId());
            	preparedStatement.addBatch();
            }
            
            // All rows go in one batch, and the update counts are not checked, so an id matching
            // no row changes nothing without any error.
            preparedStatement.executeBatch();
		}
		catch(SQLException sqle){
			throw new DataSourceException(sqle);
		}
		finally {
			release(null, preparedStatement);
		}
	}
	
	@Override
	public void delete(List<Payee> payees) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM " + this.userConfig.getSchema() + "." + TABLE);
			query.append(" WHERE " + PAYEE_ID + "=?");
			
			preparedStatement = this.getConnection().prepareStatement(query.toString());
			
			for(Payee payee : payees){
				// Deletion is by id only, so the name held in the object plays no part.
				preparedStatement.setInt(1, payee.getId());	
				preparedStatement.addBatch();
			}
			
			preparedStatement.executeBatch();
		}
		catch(SQLException se){
			throw new DataSourceException(se);
		}
		finally{
			release(null, preparedStatement);
		}
	}

	@Override
	public List<Payee> getPayees() throws DataSourceException {
		List<Payee> payees = new ArrayList<>();
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try{
			StringBuilder statement = new StringBuilder();
			statement.append("SELECT ");
			statement.append(PAYEE_ID + ",");
			statement.append(PAYEE_NAME);
			statement.append(" FROM " + this.userConfig.getSchema() + "." + TABLE);
			
			preparedStatement = getConnection().prepareStatement(statement.toString());
			
			resultSet = preparedStatement.executeQuery();
			
			while(resultSet.next()){
				Payee payee = new Payee(userConfig);
				// Names pass through setName, so stored values come back trimmed.
				payee.setId(resultSet.getInt(PAYEE_ID));
				payee.setName(resultSet.getString(PAYEE_NAME));
				payees.add(payee);
			}
		}
		catch(SQLException se){
			throw new DataSourceException(se);
		}
		finally{
			release(resultSet, preparedStatement);
		}
		
		return payees;
	}

	@Override
	public boolean isPayeeInUse(Payee payee) throws DataSourceException {
		boolean result = false;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try{
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("payee_id");
			query.append(" FROM " + this.userConfig.getSchema() + "." + "TRANSACTIONS");
			query.append(" WHERE payee_id=?");

			preparedStatement = getConnection().prepareStatement(query.toString());
			
			preparedStatement.setInt(1, payee.getId());
			
			resultSet = preparedStatement.executeQuery();
			
			// first() only reports whether the query returned any row; the selected id is never
			// read.
			result = resultSet.first();
			
			// The first statement and result set are released here because both variables are
			// reused for the second query, and the finally block only sees the latest pair.
			release(resultSet, preparedStatement);
				
			query = new StringBuilder();
			query.append("SELECT ");
			query.append("payee_id");
			query.append(" FROM " + this.userConfig.getSchema() + "." + "RECURRENT_TRANSACTIONS");
			query.append(" WHERE payee_id=?");
			
			preparedStatement = getConnection().prepareStatement(query.toString());
			
			preparedStatement.setInt(1, payee.getId());
			
			resultSet = preparedStatement.executeQuery();
			
			// A payee counts as in use if either ordinary or recurrent transactions refer to it.
			result = result || resultSet.first();
		}
		catch(SQLException se){
			throw new DataSourceException(se);
		}
		finally{
			release(resultSet, preparedStatement);
		}
		
		return result;
	}

	@Override
	public Payee getPayee(int id) throws DataSourceException {
		Payee payee = null;
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append(PAYEE_NAME);
			query.append(" FROM " + this.userConfig.getSchema() + "." + TABLE);
			query.append(" WHERE " + PAYEE_ID + "=?");
			
			preparedStatement = this.getConnection().prepareStatement(query.toString());
			
			preparedStatement.setInt(1, id);
			
			resultSet = preparedStatement.executeQuery();
			
			// With no matching row the method returns null; if several rows match, the last one
			// read is kept.
			while(resultSet.next()){
				payee = new Payee(userConfig);
				payee.setId(id);
				payee.setName(resultSet.getString(PAYEE_NAME));
			}
			
		}
		catch(SQLException se){
			throw new DataSourceException(se);
		}
		finally{
			release(resultSet, preparedStatement);
		}
		
		return payee;
	}

	@Override
	public Payee getPayee(String name) throws DataSourceException {
		Payee payee = null;
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append(PAYEE_ID);
			query.append(" FROM " + this.userConfig.getSchema() + "." + TABLE);
			query.append(" WHERE " + PAYEE_NAME + "=?");
			
			preparedStatement = this.getConnection().prepareStatement(query.toString());
			
			preparedStatement.setString(1, name);
			
			resultSet = preparedStatement.executeQuery();
			
			// With no matching name the result is null; if several rows share the name, the last
			// one read is returned.
			while(resultSet.next()){
				payee = new Payee(userConfig);
				payee.setId(resultSet.getInt(PAYEE_ID));
				// The name comes from the argument rather than the row, and setName trims it.
				payee.setName(name);
			}
		}
		catch(SQLException se){
			throw new DataSourceException(se);
		}
		finally{
			release(resultSet, preparedStatement);
		}
		
		return payee;
	}
}
