/*
 * Opens an existing encrypted H2 database file for the desktop program and serves connections to
 * it from a c3p0 pool. openDatabase must run first. It checks that the settings are present, that
 * the database directory can be written, and that the file exists and is not locked. Only then
 * does it build the pool and store it in dataSource. getConnection and closeConnection borrow and
 * return connections; closeDatabase destroys the pool, and getConnection then yields null until
 * openDatabase runs again. Path, password, cache size and backup settings come from the inherited
 * fields of H2EmbeddedDatabase.
 */
package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.h2.Driver;

/**
 * H2EmbeddedDatabase implementation using connections pool.
 */
public final class H2DesktopDatabase extends H2EmbeddedDatabase {
	
	/**
	 * Null until openDatabase succeeds, and null again after closeDatabase; getConnection tests it
	 * instead of failing.
	 */
	private DataSource dataSource = null;  
	
	/**
	 * Pool settings copied into the ComboPooledDataSource by openDatabase. They are Integers, so
	 * an unset value stays null, and openDatabase rejects that for the ones it checks.
	 */
	private Integer initialPoolSize;
	
	private Integer maxPoolSize;
	
	private Integer acquireIncrement;
	
	private Integer maxStatements;
	
	private Integer maxStatementsPerConnection;
	
	private Integer acquireRetryAttempts;
	
	private Integer acquireRetryDelay;
	
	/**
	 * Appended to the pool URL as H2's TRACE_LEVEL_FILE and TRACE_MAX_FILE_SIZE options.
	 */
	private Integer traceLevelFile;
	
	private Integer traceMaxFileSize;
	
	@Override
	public void openDatabase() throws DataSourceConnectionException {
		// make sure all necessary parameters are set
		if( directory == null || directory.trim().isEmpty() ) {
			throw new IllegalStateException( "Database URL is not set." );
		} else if( databaseName == null || databaseName.isEmpty()  ) {
			throw new IllegalStateException( "Database file name is not set." );
		} else if( backupDirectory == null || backupDirectory.trim().isEmpty() ) {
			throw new IllegalStateException( "Backup directory is not set." );
		} else if( backupFileName == null || backupFileName.isEmpty() ) {
			throw new IllegalStateException( "Backup file name is not set." );
		} else if( initialPoolSize == null ) {
			throw new IllegalStateException( "Initial pool size is not set." );
		} else if( maxPoolSize == null ) {
			throw new IllegalStateException( "Maximal pool size is not set." );
		} else if( acquireIncrement == null ) {
			throw new IllegalStateException( "Acquire increment is not set." );
		} else if( maxStatements == null ) {
			throw new IllegalStateException( "Maximal statements is not set." );
		} else if( maxStatementsPerConnection == null ) {
			throw new IllegalStateException( "Maximal statements per connection is not set." );
		} else if( cacheSize == null ) {
			throw new IllegalStateException( "Cache size is not set." );
		} else if( traceLevelFile == null ) {
			throw new IllegalStateException( "Trace level file is not set." );
		} else if( traceMaxFileSize == null ) {
			throw new IllegalStateException( "Trace level file size is not set." );
		}
		
		// check if user has write permissions to the provided directory
		try {
			// Creating the directory tree and then a throwaway file in it turns missing write
			// permission into an IOException, reported as error code 3.
			new File( directory ).mkdirs();
			new File( directory, "1298310jdiwsjdi090" ).createNewFile();
		} catch( IOException ioe ) {
			ioe.printStackTrace();
			// invalid directory permissions
			throw new DataSourceConnectionException( 3 );
		} finally {
			// The probe file is deleted whether creation worked or not, so it is not left in the
			// data directory.
			new File( directory, "1298310jdiwsjdi090" ).delete();
		}
		
		Connection connection = null;
		
		try {
			// check if DB file exists
			Driver.load();
			
			// This connection is only a probe. IFEXISTS=TRUE stops H2 from creating a new file, so
			// a missing database or one locked by another running copy fails here, before any pool
			// is built.
			connection = DriverManager.getConnection( new StringBuilder( "jdbc:h2:file:" )
					.append( getDatabasePath() )
					.append( ";CIPHER=AES;PASSWORD=" )
				    .append( password ).append( ";IFEXISTS=TRUE" )
					.toString() );
			
			// c3p0 - use the fallback logger
			Properties props = new Properties( System.getProperties() );
			// The current system properties become defaults of the new set, so they stay readable
			// after setProperties replaces the JVM-wide set with one that adds the c3p0 logger
			// choice.
			props.put( "com.mchange.v2.log.MLog", "com.mchange.v2.log.FallbackMLog" );
			props.put( "com.mchange.v2.log.FallbackMLog.DEFAULT_CUTOFF_LEVEL", "INFO" );
			System.setProperties( props );
	
			// A maxStatements and maxStatementsPerConnection of 0 turn c3p0's statement cache off,
			// as the test configures it.
			ComboPooledDataSource cpds = new ComboPooledDataSource();
			cpds.setInitialPoolSize( initialPoolSize );
			cpds.setMaxPoolSize( maxPoolSize );
			cpds.setAcquireRetryAttempts( acquireRetryAttempts );
			cpds.setAcquireRetryDelay( acquireRetryDelay );
			cpds.setAcquireIncrement( acquireIncrement );
			cpds.setMaxStatements( maxStatements );
			cpds.setMaxStatementsPerConnection( maxStatementsPerConnection );
			// Same file, cipher and password as the probe plus trace and cache options, but
			// without IFEXISTS; the probe above has already confirmed the file exists.
			cpds.setJdbcUrl( new StringBuilder( "jdbc:h2:file:" )
				.append( getDatabasePath() )
				.append( ";CIPHER=AES" )
				.append( ";PASSWORD=" )
				.append( password ).append( ";" )
				.append( "TRACE_LEVEL_FILE=" )
				.append( traceLevelFile.toString() )
				.append( ";TRACE_MAX_FILE_SIZE=" )
				.append( traceMaxFileSize.toString() )
				.append( ";CACHE_SIZE=" )
				.append( cacheSize.toString() )
				.toString() );
			
			// Assigned only after every setter has run, so any failure above leaves dataSource
			// unchanged.
			dataSource = cpds;
		
			// the version of the user schema is checked by UserConfig.loadUser
		} catch( SQLException sqle ) {
			// Database in use (the program is already running)
			if( sqle.getErrorCode() == 90020 ) {
				throw new DataSourceConnectionException( 1 );
				
			// File does not exist
			} else if( sqle.getErrorCode() == 90013 ) {
				throw new DataSourceConnectionException( 2 );
			// Other error
			} else {
				// Only unknown SQL errors print a stack trace; the two known cases map straight to
				// codes 1 and 2.
				sqle.printStackTrace();
				throw new DataSourceConnectionException( 0 );
			}
		} finally {
			// Runs on success too. The probe is a plain DriverManager connection, so closing it
			// really closes it rather than returning it to a pool.
			closeConnection( connection );
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Returns null when openDatabase has not run or closeDatabase has run, so callers must
		// handle a null connection.
		if( dataSource != null ) {
			return dataSource.getConnection();
		}
		return null;
	}
	
	@Override
	public void closeConnection( Connection connection ) {
		// closing a pooled connection hands it back to the pool
		try {
			// A null argument is ignored, so callers can pass the variable from a failed or
			// skipped getConnection; close errors are printed and swallowed.
			if( connection != null ) {
				connection.close();
			}
		} catch( SQLException sqle ) {
			sqle.printStackTrace();
		}
	}

	@Override
	protected void closeDatabase() throws SQLException {
		if( dataSource != null ) {
			// Shuts down the pool and its connections. recreateDatabase and restoreDatabase call
			// this before deleting the database files.
			DataSources.destroy( dataSource );
			dataSource = null;
		}
	}

	/**
	 * @param initialPoolSize the initialPoolSize to set
	 */
	public void setInitialPoolSize( Integer initialPoolSize ) {
		this.initialPoolSize = initialPoolSize;
	}

	/**
	 * @param maxPoolSize the maxPoolSize to set
	 */
	public void setMaxPoolSize( Integer maxPoolSize ) {
		this.maxPoolSize = maxPoolSize;
	}
	
	/**
	 * @param acquireIncrement the acquireIncrement to set
	 */
	public void setAcquireIncrement( Integer acquireIncrement ) {
		this.acquireIncrement = acquireIncrement;
	}

	/**
	 * @param maxStatements the maxStatements to set
	 */
	public void setMaxStatements( Integer maxStatements ) {
		this.maxStatements = maxStatements;
	}

	/**
	 * @param maxStatementsPerConnection the maxStatementsPerConnection to set
	 */
	public void setMaxStatementPerConnection( Integer maxStatementsPerConnection ) {
		this.maxStatementsPerConnection = maxStatementsPerConnection;
	}
	
	/**
	 * @param acquireRetryAttempts the acquireRetryAttempts to set
	 */
	public void setAcquireRetryAttempts( Integer acquireRetryAttempts ) {
		this.acquireRetryAttempts = acquireRetryAttempts;
	}

	/**
	 * @param acquireRetryDelay the acquireRetryDelay to set
	 */
	public void setAcquireRetryDelay( Integer acquireRetryDelay ) {
		this.acquireRetryDelay = acquireRetryDelay;
	}

	/**
	 * @param traceLevelFile the traceLevelFile to set
	 */
	public void setTraceLevelFile( Integer traceLevelFile ) {
		this.traceLevelFile = traceLevelFile;
	}

	/**
	 * @param traceMaxFileSize the traceMaxFileSize to set
	 */
	public void setTraceLevelMaxFileSize( Integer traceMaxFileSize ) {
		this.traceMaxFileSize = traceMaxFileSize;
	}
}
