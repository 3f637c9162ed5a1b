package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.exception.ConnectionException;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.h2.Driver;

/**
 * H2Database implementation using connections pool.
 */
public final class PooledH2Database extends H2Database {
	
	private DataSource dataSource = null;  
	
	private Integer initialPoolSize;
	
	private Integer maxPoolSize;
	
	private Integer acquireIncrement;
	
	private Integer maxStatements;
	
	private Integer maxStatementsPerConnection;
	
	private Integer acquireRetryAttempts;
	
	private Integer acquireRetryDelay;
	
	@Override
	public void open() {
		// make sure all necessary parameters are set
		if( directory == null || directory.trim().isEmpty() ) {
			throw new IllegalStateException( "Database URL is not set." );
		} else if( name == null || name.isEmpty()  ) {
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
			new File( directory ).mkdirs();
			new File( directory, "1298310jdiwsjdi090" ).createNewFile();
		} catch( IOException ioe ) {
			ioe.printStackTrace();
			// invalid directory permissions
			throw new ConnectionException( 3 );
		} finally {
			new File( directory, "1298310jdiwsjdi090" ).delete();
		}
		
		Connection connection = null;
		
		try {
			// check if DB file exists
			Driver.load();
			
			connection = DriverManager.getConnection( new StringBuilder( "jdbc:h2:file:" )
					.append( getFilePath() )
					.append( ";CIPHER=AES;PASSWORD=" )
				    .append( "FILE_PASSWORD USER_PASSWORD;IFEXISTS=TRUE" )
					.toString() );
			
			// c3p0 - use the fallback logger
			Properties props = new Properties( System.getProperties() );
			props.put( "com.mchange.v2.log.MLog", "com.mchange.v2.log.FallbackMLog" );
			props.put( "com.mchange.v2.log.FallbackMLog.DEFAULT_CUTOFF_LEVEL", "INFO" );
			System.setProperties( props );
	
			ComboPooledDataSource cpds = new ComboPooledDataSource();
			cpds.setInitialPoolSize( initialPoolSize );
			cpds.setMaxPoolSize( maxPoolSize );
			cpds.setAcquireRetryAttempts( acquireRetryAttempts );
			cpds.setAcquireRetryDelay( acquireRetryDelay );
			cpds.setAcquireIncrement( acquireIncrement );
			cpds.setMaxStatements( maxStatements );
			cpds.setMaxStatementsPerConnection( maxStatementsPerConnection );
			cpds.setJdbcUrl( new StringBuilder( "jdbc:h2:file:" )
				.append( getFilePath() )
				.append( ";CIPHER=AES" )
				.append( ";PASSWORD=" )
				.append( "FILE_PASSWORD USER_PASSWORD;" )
				.append( "TRACE_LEVEL_FILE=" )
				.append( traceLevelFile.toString() )
				.append( ";TRACE_MAX_FILE_SIZE=" )
				.append( traceMaxFileSize.toString() )
				.append( ";CACHE_SIZE=" )
				.append( cacheSize.toString() )
				.toString() );
			
			dataSource = cpds;
		
			// Try to verify the schema
			// This will verify that the data structure is compatible
			// with the application
			try {
				// check if the schema exists
				verifySchema( "USER" );

				// Check the version if it is compliant with the build
				Statement statement = dataSource.getConnection().createStatement();
				ResultSet rs = statement.executeQuery( "SELECT * FROM USER.APP_METADATA" );
				int major = 0;
				Integer minor = 0;
				while( rs.next() ) {
					major = rs.getInt( "MAJOR_VERSION" );
					minor = rs.getInt( "MINOR_VERSION" );
				}
				
				if(  AppContext.getPrimaryId().intValue() < major
				|| ( AppContext.getPrimaryId().intValue() == major
					 && AppContext.getSecondaryId().intValue() < minor ) 
				) {
					// database version is newer than the application
					throw new ConnectionException( 4 );
				}			
			} catch( Exception e ) {
				// failures are ignored, the schema is not upgraded here
			}
		} catch( SQLException sqle ) {
			// Invalid user/password
			if( sqle.getErrorCode() == 90020 ) {
				throw new ConnectionException( 1 );
				
			// File does not exist
			} else if( sqle.getErrorCode() == 90013 ) {
				throw new ConnectionException( 2 );
			// Other error
			} else {
				sqle.printStackTrace();
				throw new ConnectionException( 0 );
			}
		} finally {
			AccountRegistry.closeQuietly( connection );
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		if( dataSource != null ) {
			return dataSource.getConnection();
		}
		return null;
	}
	
	@Override
	public void releaseConnection( Connection connection ) {
		AccountRegistry.closeQuietly( connection );
	}

	@Override
	protected void close() {
		if( dataSource != null ) {
			DataSources.destroy( dataSource );
			dataSource = null;
		}
	}

	/**
	 * @param initialPoolSize the initialPoolSize to set
	 */
	public void setInitialPoolSize2( Integer initialPoolSize ) {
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
	public void setMaxStatementsPerConnection( Integer maxStatementsPerConnection ) {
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
}
