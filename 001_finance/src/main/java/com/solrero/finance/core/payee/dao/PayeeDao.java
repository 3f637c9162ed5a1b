package com.solrero.finance.core.payee.dao;

import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.types.IDao;

import java.util.List;

/**
 * DAO interface for Payees 
 */
public interface PayeeDao extends IDao<Payee> {

	/**
	 * Table and column names that implementations join into SQL text; interface fields are
	 * implicitly public, static and final.
	 */
	final String TABLE = "PAYEES";
	
	final String PAYEE_ID = "payee_id";
	final String PAYEE_NAME = "payee_name";
	
	/**
	 * Fetch list of all Payee objects.
	 */
	List<Payee> getPayees() throws DataSourceException;
	
	/**
	 * Check if payee is in use.
	 */
	boolean isPayeeInUse(Payee payee) throws DataSourceException;
	
	/**
	 * Get payee with given id.
	 */
	Payee getPayee(int id) throws DataSourceException;
	
	/**
	 * Get payee with given name.
	 */
	Payee getPayee(String name) throws DataSourceException;
}
