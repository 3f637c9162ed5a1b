/*
 * Writes recurrent-transaction exceptions through JDBC, inserting each element's id and planned
 * date as one row of RECURRENT_TRANSACTIONS_EXCEPTIONS in the schema from userConfig. The
 * connection, the schema setting and the release helper come from the DatabaseDao base class.
 */
package com.solrero.finance.core.transaction.dao.impl;

import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;
import com.solrero.finance.core.transaction.bo.RecurrentTransactionException;
import com.solrero.finance.core.transaction.dao.RecurrentTransactionExceptionDao;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class H2RecurrentTransactionExceptionDao extends DatabaseDao<RecurrentTransactionException> implements
		RecurrentTransactionExceptionDao {
	@Override
	public void save(List<RecurrentTransactionException> recurrentTransactionExceptions) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		try {
			StringBuffer statement = new StringBuffer();
			// Schema and table are concatenated into the SQL text because JDBC placeholders bind
			// only values, not identifiers.
			statement.append("INSERT INTO ").append(userConfig.getSchema()).append(".")
					.append(RecurrentTransactionExceptionDao.TABLE).append("(");
			statement.append(RecurrentTransactionExceptionDao.RECURRENT_TRANSACTION_EXCEPTION_ID).append(",");
			statement.append(RecurrentTransactionExceptionDao.PLANNED_DATE);
			statement.append(") VALUES (?, ?)");
			preparedStatement = getConnection().prepareStatement(statement.toString());
			// Every row joins one batch on the single statement, and one executeBatch call sends
			// them all.
			for (RecurrentTransactionException recurrentTransactionException : recurrentTransactionExceptions) {
				preparedStatement.setInt(1, recurrentTransactionException.getId());
				// Converts to java.sql.Date via epoch milliseconds; a null planned date throws
				// NullPointerException, which the SQLException handler does not catch.
				preparedStatement.setDate(2,
						new java.sql.Date(recurrentTransactionException.getPlannedDate().getTime()));
				preparedStatement.addBatch();
			}
			preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			// Runs on success and on failure, so release also receives a null statement when
			// prepareStatement failed.
			release(null, preparedStatement);
		}
	}

	@Override
	public void update(List<RecurrentTransactionException> elements) throws DataSourceException {
	}

	@Override
	public void delete(List<RecurrentTransactionException> elements) throws DataSourceException {
	}
}
