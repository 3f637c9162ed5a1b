package com.solrero.finance.core.config.dao.impl;

import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.config.dao.ConfigDao;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.domains.LocaleDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class H2ConfigDao extends DatabaseDao<Config> implements ConfigDao {

	@Override
	public void save(List<Config> entities) throws DataSourceException {
		PreparedStatement pstmt = null;
		try{
			StringBuilder sbSql = new StringBuilder();
			// Parameter indexes below follow this column order: 1 lock, 2 language, 3 currency,
			// then format, separators, first-use date and clearing sync at 4 to 8.
			sbSql.append("INSERT INTO " + this.userConfig.getSchema() + "." + ConfigDao.TABLE + "(");
			sbSql.append(ConfigDao.LOCK + ",");
			sbSql.append(ConfigDao.LANGUAGE + ",");
			sbSql.append(ConfigDao.BASE_CURRENCY + ",");
			sbSql.append(ConfigDao.DATE_FORMAT + ",");
			sbSql.append(ConfigDao.DECIMAL_SEPARATOR + ",");
			sbSql.append(ConfigDao.GROUPING_SEPARATOR + ",");
			sbSql.append(ConfigDao.FIRST_USE_DATE + ",");
			sbSql.append(ConfigDao.CLEARING_SYNC);
			sbSql.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			pstmt = getConnection().prepareStatement(sbSql.toString());
			for (Config config : entities){
				pstmt.setString(1, ConfigDao.LOCK_CHAR);
				// Only the language code is stored, e.g. "en" for en_US, and reading it back picks
				// a supported locale by language alone. Locale and currency are non-null after
				// Config.validate.
				pstmt.setString(2, config.getLocale().getLanguage());
				pstmt.setString(3, config.getBaseCurrency().getCurrencyCode());
				if (config.getDatePattern() != null){
					pstmt.setString(4, config.getDatePattern());
				} else {
					// Optional fields are written as SQL NULL so getConfig can leave them null.
					pstmt.setNull(4, Types.CHAR);
				}
				if (config.getDecimalSeparator() != null){
					pstmt.setString(5, config.getDecimalSeparator().toString());
				} else {
					pstmt.setNull(5, Types.CHAR);
				}
				if (config.getGroupingSeparator() != null){
					pstmt.setString(6, config.getGroupingSeparator().toString());
				} else {
					pstmt.setNull(6, Types.CHAR);
				}
				if (config.getFirstUseDate() != null){
					pstmt.setDate(7, new java.sql.Date(config.getFirstUseDate().getTime()));
				} else {
					pstmt.setNull(7, Types.DATE);
				}
				if (config.getClearingSync() != null){
					pstmt.setBoolean(8, config.getClearingSync());
				} else {
					pstmt.setNull(8, Types.BOOLEAN);
				}
				pstmt.addBatch();
			}
			// All entities go in one batch. SQLException is wrapped, and the statement is released
			// in finally either way.
			pstmt.executeBatch();		
		} catch (SQLException sqle){
			throw new DataSourceException(sqle);
		} finally {
			release(null, pstmt);
		}
	}

	@Override
	public void update(List<Config> entities) throws DataSourceException {
		PreparedStatement pstmt = null;
		try{
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("UPDATE " + this.userConfig.getSchema() + "." + ConfigDao.TABLE + " SET ");
			sbSql.append(ConfigDao.LANGUAGE + " = ?,");
			sbSql.append(ConfigDao.BASE_CURRENCY + " = ?,");
			sbSql.append(ConfigDao.DATE_FORMAT + " = ?,");
			sbSql.append(ConfigDao.DECIMAL_SEPARATOR + " = ?,");
			sbSql.append(ConfigDao.GROUPING_SEPARATOR + " = ?,");
			sbSql.append(ConfigDao.FIRST_USE_DATE + " = ?,");
			sbSql.append(ConfigDao.CLEARING_SYNC + " = ?");
			// No WHERE clause: the table holds a single row.
			pstmt = getConnection().prepareStatement(sbSql.toString());
			for (Config config : entities){
				// There is no lock column here, so indexes are one lower than in save: language is
				// 1 and clearing sync is 7.
				pstmt.setString(1, config.getLocale().getLanguage());
				pstmt.setString(2, config.getBaseCurrency().getCurrencyCode());
				if (config.getDatePattern() != null){
					pstmt.setString(3, config.getDatePattern());
				} else {
					pstmt.setNull(3, Types.CHAR);
				}
				if (config.getDecimalSeparator() != null){
					pstmt.setString(4, config.getDecimalSeparator().toString());
				} else {
					pstmt.setNull(4, Types.CHAR);
				}
				if (config.getGroupingSeparator() != null){
					pstmt.setString(5, config.getGroupingSeparator().toString());
				} else {
					pstmt.setNull(5, Types.CHAR);
				}
				if (config.getFirstUseDate() != null){
					pstmt.setDate(6, new java.sql.Date(config.getFirstUseDate().getTime()));
				} else {
					pstmt.setNull(6, Types.DATE);
				}
				if (config.getClearingSync() != null){
					pstmt.setBoolean(7, config.getClearingSync());
				} else {
					pstmt.setNull(7, Types.BOOLEAN);
				}
				pstmt.addBatch();
			}
			pstmt.executeBatch();		
		} catch (SQLException sqle){
			throw new DataSourceException(sqle);
		} finally {
			release(null, pstmt);
		}
	}

	@Override
	public void delete(List<Config> entities) throws DataSourceException {
		// Do nothing
	}

	@Override
	public Config getConfig() throws DataSourceException {
		Config config = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT ");
			sbSql.append(ConfigDao.DATABASE_VERSION + ",");
			sbSql.append(ConfigDao.LANGUAGE + ",");
			sbSql.append(ConfigDao.BASE_CURRENCY + ",");
			sbSql.append(ConfigDao.DATE_FORMAT + ",");
			sbSql.append(ConfigDao.DECIMAL_SEPARATOR + ",");
			sbSql.append(ConfigDao.GROUPING_SEPARATOR + ",");
			sbSql.append(ConfigDao.FIRST_USE_DATE + ",");
			sbSql.append(ConfigDao.CLEARING_SYNC);
			sbSql.append(" FROM " + this.userConfig.getSchema() + "." + ConfigDao.TABLE);
			pstmt = getConnection().prepareStatement(sbSql.toString());
			rs = pstmt.executeQuery();
			while (rs.next()){
				config = new Config(this.userConfig);
				// getInt gives 0 for SQL NULL. Language or currency codes not in the supported
				// domains come back as null.
				config.setDatabaseVersion(rs.getInt(DATABASE_VERSION));
				config.setLocale(LocaleDomain.getSupportedLocale(rs.getString(LANGUAGE)));
				config.setBaseCurrency(CurrencyDomain.getCurrency(rs.getString(BASE_CURRENCY)));
				String dateFormat = rs.getString(DATE_FORMAT);
				if (!rs.wasNull()){
					config.setDatePattern(dateFormat);
				}
				String decimalSeparator = rs.getString(DECIMAL_SEPARATOR);
				if (!rs.wasNull()){
					// Only the first character of the stored value is used.
					config.setDecimalSeparator(decimalSeparator.charAt(0));
				}
				String groupingSeparator = rs.getString(GROUPING_SEPARATOR);
				if (!rs.wasNull()){
					// An empty stored grouping separator stands for a space
					config.setGroupingSeparator(groupingSeparator.isEmpty() ? ' ' : groupingSeparator.charAt(0));
				}
				Date firstUseDate = rs.getDate(FIRST_USE_DATE);
				if (!rs.wasNull()){
					config.setFirstUseDate(firstUseDate);
				}
				// getBoolean gives false for SQL NULL, so wasNull keeps an unset flag null rather
				// than false.
				Boolean clearingSync = rs.getBoolean(CLEARING_SYNC);
				if (!rs.wasNull()){
					config.setClearingSync(clearingSync);
				}
			}		
		} catch (SQLException se) {
			throw new DataSourceException(se);
		} finally {
			release(rs, pstmt);
		}		
		return config;

	}

}
