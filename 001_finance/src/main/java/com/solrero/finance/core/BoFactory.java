/*
 * Picks the unit of work for the current data source type. H2 yields a new DatabaseUnitOfWork per
 * call, and any other type throws.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.persistence.database.DatabaseUnitOfWork;

public abstract class BoFactory {

	public static UnitOfWork getUnitOfWork(final UserConfig userConfig) {
		switch (Application.getDataSourceType()) {

		case H2_DATABASE:
			DatabaseUnitOfWork uow = new DatabaseUnitOfWork(userConfig);
			return uow;

		default:
			throw new IllegalArgumentException("Missing unit of work definition for given datasource type.");
		}
	}
	
}
