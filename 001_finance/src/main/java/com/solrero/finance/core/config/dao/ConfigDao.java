package com.solrero.finance.core.config.dao;

import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.IDao;

public interface ConfigDao extends IDao<Config>{
	/**
	 * Column names are shared by insert, update and select. LOCK_CHAR is the constant every insert
	 * writes into the lock column.
	 */
	String TABLE = "CONFIG";
	String LOCK = "lock";
	String DATABASE_VERSION = "database_version";
	String FIRST_USE_DATE = "first_use_date";
	String LANGUAGE = "language";
	String BASE_CURRENCY = "base_currency";
	String DATE_FORMAT = "date_format";
	String DECIMAL_SEPARATOR = "decimal_separator";
	String GROUPING_SEPARATOR = "grouping_separator";
	String CLEARING_SYNC = "clearing_sync";
	String LOCK_CHAR = "x";

	public Config getConfig() throws DataSourceException;

}
