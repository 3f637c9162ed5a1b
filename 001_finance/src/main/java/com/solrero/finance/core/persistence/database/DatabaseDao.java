/*
 * Base for DAOs that run JDBC statements, tracking whether their connection was lent by a caller
 * or fetched by the DAO itself. A unit of work can share its transactional connection through
 * setConnection. Otherwise getConnection fetches one from the application's database on first use,
 * and release gives it back.
 */
package com.solrero.finance.core.persistence.database;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.types.IDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DatabaseDao<T> implements IDao<T> {
    protected UserConfig userConfig = null;
    protected Connection connection = null;
    /**
     * True while the connection, if any, belongs to a caller; release closes the connection only
     * when this is false.
     */
    private boolean isConnectionSupplied = true;

    public final void setConnection(final Connection connection) {
        this.connection = connection;
    }

    protected final Connection getConnection() throws SQLException {
        if (this.connection == null) {
            this.connection = Application.getDatabase().getConnection();
            this.isConnectionSupplied = false;
        }

        return this.connection;
    }

    public void setUserConfig(final UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public void release(ResultSet resultSet, Statement statement) {
        try {
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }
        } catch (SQLException exception) {
            //TODO Exception handling
            exception.printStackTrace();
        }

        try {
            if (statement != null) {
                statement.close();
                statement = null;
            }
        } catch (SQLException exception) {
            //TODO Exception handling
            exception.printStackTrace();
        }

        try {
            // A connection supplied through setConnection is left open for its owner. A
            // self-fetched one is closed and the flag is reset, so the next getConnection fetches
            // a fresh connection.
            if (!this.isConnectionSupplied) {
                Application.getDatabase().closeConnection(this.connection);
                this.connection = null;
                this.isConnectionSupplied = true;
            }
        } catch (SQLException exception) {
            //TODO Exception handling
            exception.printStackTrace();
        }
    }
}
