/*
 * Generic persistence contract in which save, update and delete each act on a whole list of
 * elements at once.
 */
package com.solrero.finance.core.types;

import com.solrero.finance.core.exceptions.DataSourceException;

import java.util.List;

public interface IDao<V> {
	
	void save(List<V> elements) throws DataSourceException;
	
	void update(List<V> elements) throws DataSourceException;
	
	void delete(List<V> elements) throws DataSourceException;
}
