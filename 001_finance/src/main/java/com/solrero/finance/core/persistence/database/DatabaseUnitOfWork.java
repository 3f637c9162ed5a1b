/*
 * Writes all pending registrations in one JDBC transaction. Commit takes a single connection from
 * the application's database and turns off auto-commit. For each entity class it asks BoDaoMapper
 * for the DAO, hands it that connection and the user config, and calls save, update or delete with
 * the class's list. The transaction is committed and the pending sets cleared only after every
 * call succeeds. On failure the transaction is rolled back and the pending sets are emptied.
 */
package com.solrero.finance.core.persistence.database;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.BoDaoMapper;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.AbstractUnitOfWork;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.Bo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DatabaseUnitOfWork extends AbstractUnitOfWork implements UnitOfWork {
    private UserConfig userConfig = null;
    private Connection connection = null;

    public DatabaseUnitOfWork(final UserConfig userConfig) {
        super();
        this.userConfig = userConfig;
    }

    @Override
    public void commit() throws DataSourceException {
        try {
            connection = Application.getDatabase().getConnection();
            // With auto-commit off, no DAO write becomes permanent until the commit below; the
            // finally block turns it back on.
            connection.setAutoCommit(false);

            //Save
            for(Map.Entry<Class<? extends Bo>, List<Bo>> entry : newObjects.entrySet()) {
                Class<? extends Bo> clazz = entry.getKey();

                // The cast lets setConnection be called; a DAO of another type raises
                // ClassCastException, handled by the RuntimeException branch.
                DatabaseDao<Bo> dao = (DatabaseDao<Bo>) BoDaoMapper.getDao(clazz);
                // Because the connection is supplied, the DAO's release leaves it open, so later
                // classes can still use it in this transaction.
                dao.setConnection(connection);
                dao.setUserConfig(userConfig);
                dao.save(entry.getValue());
            }

            //Updated
            for(Map.Entry<Class<? extends Bo>, List<Bo>> entry : updatedObjects.entrySet()) {
                // Updates start only after every class's inserts, and deletes only after every
                // update.
                Class<? extends Bo> clazz = entry.getKey();

                DatabaseDao<Bo> dao = (DatabaseDao<Bo>) BoDaoMapper.getDao(clazz);
                dao.setConnection(connection);
                dao.setUserConfig(userConfig);
                dao.update(entry.getValue());
            }

            //Deleted
            for(Map.Entry<Class<? extends Bo>, List<Bo>> entry : deletedObjects.entrySet()) {
                Class<? extends Bo> clazz = entry.getKey();

                DatabaseDao<Bo> dao = (DatabaseDao<Bo>) BoDaoMapper.getDao(clazz);
                dao.setConnection(connection);
                dao.setUserConfig(userConfig);
                dao.delete(entry.getValue());
            }

            connection.commit();
            clear();
        } catch (SQLException sqlException) {
            //TODO Exception handling
            sqlException.printStackTrace();
            if (connection != null) {
                try {
                    System.err.print("Transaction is being rolled back");
                    connection.rollback();
                    // Clears the pending registrations too, so a retry needs the entities
                    // registered again.
                    rollback();
                    throw new DataSourceException(sqlException);
                } catch (SQLException sqlException2) {
                    throw new DataSourceException(sqlException2);
                }
            }
            // Reached when no connection was obtained, so there is nothing to roll back.
            throw new DataSourceException(sqlException);
        } catch (DataSourceException dataSourceException) {
            //TODO Exception handling
            dataSourceException.printStackTrace();
            if (connection != null) {
                try {
                    System.err.print("Transaction is being rolled back");
                    connection.rollback();
                    rollback();
                    throw new DataSourceException(dataSourceException);
                } catch (SQLException sqlException) {
                    throw new DataSourceException(sqlException);
                }
            }
        } catch (RuntimeException runtimeException) {
            if (connection != null) {
                try {
                    System.err.print("Transaction is being rolled back");
                    connection.rollback();
                    rollback();
                } catch (SQLException sqlException) {
                    throw new DataSourceException(sqlException);
                }
            }
            // Runtime failures are rethrown unchanged after the rollback.
            throw runtimeException;
        } finally {
            try {
                if (connection != null) {
                    // Auto-commit is restored before the connection is closed. Nulling the field
                    // makes each commit fetch its own connection.
                    connection.setAutoCommit(true);
                    Application.getDatabase().closeConnection(connection);
                    connection = null;
                }
            } catch (SQLException sqlException) {
                throw new DataSourceException(sqlException);
            }
        }
    }

}
