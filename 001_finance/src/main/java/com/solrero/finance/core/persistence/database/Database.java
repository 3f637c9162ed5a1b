/*
 * Abstract contract for a data source: opening and closing it, lending and taking back JDBC
 * connections, and maintenance such as recreation, backup, restore, default data and user checks.
 * The varargs settings are passed through unchanged, and each implementation decides what they
 * mean.
 */
package com.solrero.finance.core.persistence.database;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.BackupFailedException;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.DatabaseCreationFailedException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.UserCreationFailedException;
import com.solrero.finance.core.exceptions.UserNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class Database {
    /**
     * H2_DATABASE is the only data source type declared.
     */
    public enum DataSourceType {
        H2_DATABASE
    }

    protected abstract void closeDatabase() throws SQLException;
    /**
     * Connections handed out here are given back through closeConnection; DatabaseDao and
     * DatabaseUnitOfWork both pair the two calls.
     */
    public abstract Connection getConnection() throws SQLException;
    public abstract void closeConnection(Connection connection) throws SQLException;

    public abstract void openDatabase() throws DataSourceConnectionException;
    public abstract void restoreDatabase(String... settings) throws RestoreFailedException;
    public abstract void recreateDatabase() throws DatabaseCreationFailedException;
    public abstract void insertDefaultData(UserConfig userConfig) throws Exception;
    public abstract void backupDatabase(String... settings) throws BackupFailedException;
    public abstract void checkUser(String... settings) throws UserNotFoundException, DataSourceException;
    public abstract void recreateUser(String... settings) throws UserCreationFailedException;
}
