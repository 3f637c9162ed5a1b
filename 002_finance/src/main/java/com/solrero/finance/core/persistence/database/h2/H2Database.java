/*
 * Manages one H2 file database encrypted with AES: it creates, opens, drops and recreates the
 * file, checks and upgrades its schema, runs named scripts, loads budget mappings from XML, and
 * makes and restores backups. Most operations share the directory, name and password fields, which
 * together give the file path and the JDBC URL. open(directory, name) sets these fields before the
 * inherited parameterless open() is called, so dropDatabase, restore and backup need them set
 * first. Connections taken through getConnection are handed back through the application data
 * source, while connections used only to create a file are closed directly.
 */
package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.PersistenceFactory;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.exception.ConnectionException;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.DatabaseRecreateException;
import com.solrero.finance.core.exception.ErrorCodeException;
import com.solrero.finance.core.exception.GenericException;
import com.solrero.finance.core.exception.ResultCodeException;
import com.solrero.finance.core.exception.RestoreException;
import com.solrero.finance.core.exception.ScriptExecutionException;
import com.solrero.finance.core.exception.StatusCodeException;
import com.solrero.finance.core.model.budget.BudgetDao;
import com.solrero.finance.core.model.budget.BudgetItemDao;
import com.solrero.finance.core.persistence.PersistenceHandler;
import com.solrero.finance.core.persistence.database.DataSource2;
import com.solrero.finance.gui.common.resources.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.h2.Driver;
import org.h2.tools.DeleteDbFiles;
import org.h2.tools.Restore;
import org.xml.sax.SAXException;

/**
 * Abstract H2Database implementation.
 */
public abstract class H2Database extends DataSource2 {

	/**
	 * Name of a probe file that createDatabase makes and then deletes in the target folder to test
	 * write access before any database file is created.
	 */
	private static final String TMP_FILE_NAME = "1298310jdiwsjdi090";

	/** Database directory */
	protected String directory;
	
	/** Database file name */
	protected String name;
	
	/** File password and user password, separated by a space */
	protected String password;
	
	/** Backup directory */
	protected String backupDirectory;
	
	/** Backup file name */
	protected String backupFileName;

	/** Cache size */
	protected Integer cacheSize;
	
	/** Trace level file */
	protected Integer traceLevelFile;
	
	/** Maximal trace file size */
	protected Integer traceMaxFileSize;
	
	/**
	 * Closes current connections and deletes the files for directory and name. It then connects
	 * once to the same path so that H2 creates a new, empty encrypted file. That connection is
	 * used only for creation and is closed quietly in finally.
	 */
	public final void dropDatabase() {
		Connection connection = null;
		try {
			close();
			
			// delete db file(s)
			DeleteDbFiles.execute( directory, name, true );
			
			// Reconnect to the database file
			Driver.load();
			// With CIPHER=AES, H2 reads PASSWORD as the file password and the user password
			// separated by a space, which is the format the password field keeps.
			connection = DriverManager.getConnection( new StringBuilder( "jdbc:h2:file:" )
					.append( getFilePath() )
					.append( ";CIPHER=AES;PASSWORD=" )
					.append( password )
					.toString() );
			
		} catch( Exception e ) {
			// A failure in close, delete or connect gives the same status code 0, so callers
			// cannot tell which step failed.
			throw new StatusCodeException( 0 );
		} finally {
			AccountRegistry.closeQuietly( connection );
		}
	}
	
	/**
	 * The params are the target folder, the file name and the script name, in that order, and
	 * exactly three are required.
	 */
	@Override
	public final void createDatabase( String... params ) {
		if( params == null || params.length != 3 ) {
			throw new IllegalArgumentException();
		}
		
		// Check if user has write permissions to the provided folder
		try {
			// If the folder is not writable, createNewFile throws an IOException, which becomes
			// status code 1. The finally block deletes the probe whether or not it was created.
			File tmpFile = new File( params[0], TMP_FILE_NAME );
			if( tmpFile.createNewFile() ) {
			    // Right permissions.
			}
		} catch( IOException ioe ) {
			throw new StatusCodeException( 1 );
		} finally {
			new File( params[0], TMP_FILE_NAME ).delete();
		}
		
		// Check if the file does not exist
		if( new File( params[0], params[1] + ".h2.db" ).exists() ) {
			// Checks for <folder>/<name>.h2.db, so folder /data and name books fail with code 2
			// when /data/books.h2.db already exists, instead of overwriting it.
			throw new StatusCodeException( 2 );
		} else {	
			// Create db file
			Connection connection = null;
			try {
				// The URL gets the absolute path without the .h2.db suffix, and H2 adds the suffix
				// itself.
				String filePath = new File( params[0], params[1] ).getAbsolutePath();
				
				// Init new DB file
				Driver.load();
				connection = DriverManager.getConnection( new StringBuilder( "jdbc:h2:file:" )
					.append( filePath )
					.append( ";CIPHER=AES;PASSWORD=" )
					.append( password )
					.toString() );
				Statement statement = connection.createStatement();

				// The script text returned by H2DatabaseDefinition for the third parameter runs as
				// one update on the newly created file.
				statement.executeUpdate( H2DatabaseDefinition.getScript( params[2] ) );
			} catch( Exception e ) {
				e.printStackTrace();
				throw new StatusCodeException( 0 );
			} finally {
				AccountRegistry.closeQuietly( connection );
			}
		}
	}
	
	/**
	 * Needs exactly a directory and a file name. It closes any open connection, sets the fields,
	 * and then calls the inherited parameterless open().
	 */
	@Override
	public final void open( String... params ) throws ResultCodeException {
		// expects directory and file name
		if( params == null || params.length != 2 ) {
			throw new IllegalArgumentException();
		}
		
		try {
			// Close the existing connection if any
			close();
			
			// set properties
			this.directory = params[0];
			// The backup folder follows the database folder, so a backup() call with no arguments
			// writes beside the database unless setBackupDirectory is called later.
			this.backupDirectory = params[0];
			this.name = params[1];
			
			// Open the data source
			open();
			
		} catch( SQLException sqle ) {
			// An SQLException is printed and not rethrown.
			sqle.printStackTrace();
		} catch( ConnectionException ce ) {
			ce.printStackTrace();
			// invalid directory permissions
			if( ce.getErrorCode() == 3 ) {
				// ConnectionException code 3 becomes result code 1, and any other code becomes
				// result code 0.
				throw new ResultCodeException( 1 );
			} else {
				throw new ResultCodeException( 0 );
			}
		}
	}
	
	/**
	 * Drops the file and then reopens it. Any exception, including a StatusCodeException from
	 * dropDatabase, becomes a DatabaseRecreateException.
	 */
	@Override
	public final void recreate() throws DatabaseRecreateException {
		try {
			dropDatabase();
			open();
		} catch( Exception e ) {
			throw new DatabaseRecreateException();
		}
	}
	
	/**
	 * Checks only the first schema name against the schema names that JDBC metadata reports.
	 */
	@Override
	public final void verifySchema( String... schemas ) throws DataAccessException, GenericException {
		// expects the schema name
		if( schemas == null || schemas.length == 0  ) {
			throw new IllegalArgumentException();
		}
		
		Connection connection = null;
		try {
			connection = getConnection();
			DatabaseMetaData metadata = connection.getMetaData();
			ResultSet rs = metadata.getSchemas();
			List< String > existingShemas = new ArrayList< String >();
			while( rs.next() ) {
				existingShemas.add( rs.getString( "SCHEMA_NAME" ) );
			}
			// Verify
			if( !existingShemas.contains( schemas[ 0 ] ) && !existingShemas.contains( schemas[ 0 ].toUpperCase() ) ) {
				// Thrown when neither the name as given nor its upper-case form is listed. H2
				// stores unquoted names in upper case, so "finance" matches FINANCE.
				throw new GenericException();
			}
			
		} catch( SQLException sqle ) {
			throw new DataAccessException( sqle );
		} finally {
			try {
				// Runs on success and on failure, and returns the connection through the
				// application data source.
				AppContext.getDataSource().releaseConnection( connection );
			} catch( SQLException sqle ) {
				sqle.printStackTrace();
			}
		}
	}
	
	/**
	 * Brings the first named schema up to the current layout in three steps: make sure
	 * APP_METADATA exists, read the stored version, then run migration batches and store the
	 * application's version.
	 */
	@Override
	public final void upgradeSchema( String... schemas ) throws DataAccessException {
		// expects the schema name
		if( schemas == null || schemas.length == 0  ) {
			throw new IllegalArgumentException();
		}
		
		Connection connection = null;
		try {
			connection = getConnection();

			int major = 0, minor = 0;
			final String APP_METADATA_TBL = "APP_METADATA";;
			
            // Create the metadata table if missing
			connection.setAutoCommit( false );
            // The LOCK column may hold only 'x'.
            String query =
                    new StringBuilder( "CREATE TABLE IF NOT EXISTS " )
                            .append( schemas[ 0 ] ).append( "." ).append( APP_METADATA_TBL )
                            .append( " (LOCK CHAR( 1 ) NOT NULL" )
                            .append( ",MAJOR_VERSION INTEGER NOT NULL" )
                            .append( ",MINOR_VERSION INTEGER NOT NULL" )
                            .append( ",CONSTRAINT CK_LOCKED CHECK (LOCK='x'));" )
                            .toString();
            
            Statement statement = connection.createStatement();
            statement.executeUpdate( query );
			
			// The table creation is committed on its own before the version is read, so the SELECT
			// sees the table.
			connection.commit();
			connection.setAutoCommit( true );

            // Read the stored version
			query =
					new StringBuilder( "SELECT * FROM " )
							.append( schemas[ 0 ] ).append( "." ).append( APP_METADATA_TBL )
							.toString();
			
			statement = connection.createStatement();
			ResultSet rs = statement.executeQuery( query );
			// Keeps the values of the last row read. On an empty table, major and minor stay 0.
			while( rs.next() ) {
				major = rs.getInt( "MAJOR_VERSION" );
				minor = rs.getInt( "MINOR_VERSION" );
			}
            
            statement = connection.createStatement();
            
            //v1.1 -> v1.2 
            if( major <= 1 && minor <= 1 ) {
                // ALTER `CONFIG` ADD COLUMN IF NOT EXISTS `clearing_when_executed` boolean default false
                query = new StringBuilder( "ALTER TABLE " )
                    .append( schemas[ 0 ] ).append( "." ).append( "CONFIG" ).append( " ADD COLUMN IF NOT EXISTS " )
                    .append( "clearing_when_executed" ).append( " BOOLEAN NOT NULL DEFAULT FALSE" )
                    .toString();
                // The v1.1 to v1.2 block runs only when both stored parts are at most 1. An empty
                // table (0.0) or version 1.1 enters it, while 1.2 is skipped.
                statement.addBatch( query );
                
                // ALTER `ACCOUNTS` ADD COLUMN IF NOT EXISTS `balance_limit` DECIMAL( 20, 2 ) NOT NULL DEFAULT 0";
                query = new StringBuilder( "ALTER TABLE " )
                    .append( schemas[ 0 ] ).append( "." ).append( "ACCOUNTS" ).append( " ADD COLUMN IF NOT EXISTS " )
                    .append( "balance_limit" ).append( " DECIMAL( 20, 2 ) NOT NULL DEFAULT 0" )
                    .toString();
                statement.addBatch( query );
                
                // Set existing transactions cleared to true
                // UPDATE `TRANSACTIONS` SET cleared = TRUE;
                query = new StringBuilder( "UPDATE " )
                    .append( schemas[ 0 ] ).append( "." ).append( "TRANSACTIONS" ).append( " SET " )
                    .append( "cleared" ).append( "=TRUE" )
                    .toString();
                // Every existing transaction is marked as cleared.
                statement.addBatch( query );

                // v1.2 version row
                query =
					new StringBuilder( "INSERT INTO " )
							.append( schemas[ 0 ] ).append( "." ).append( APP_METADATA_TBL )
                            .append( " (LOCK, MAJOR_VERSION, MINOR_VERSION) VALUES ('x', 1,2)")
							.toString();
                // Inserts the version row so that the final UPDATE has a row to change. Without
                // it, a new metadata table would stay empty.
                statement.addBatch( query );
            }
            
            // CREATE TABLE IF NOT EXISTS `BUDGETS` (
            // BUDGET_TYPE CHAR( 1 ) NOT NULL CHECK( BUDGET_TYPE IN( 'I', 'E' ) ),
            // MONTH DATE NOT NULL,
            // BUDGET DECIMAL( 20, 2 ) NOT NULL CHECK BUDGET > 0 )
            query =
                    new StringBuilder( "CREATE TABLE IF NOT EXISTS " )
                            .append( schemas[ 0 ] ).append( "." ).append( "BUDGETS" )
                            .append( " (" ).append( "BUDGET_TYPE CHAR( 1 ) NOT NULL CHECK (BUDGET_TYPE IN ('I', 'E'))" )
                            .append( "," ).append( "MONTH DATE NOT NULL" )
                            .append( "," ).append( "BUDGET DECIMAL( 20, 2 ) NOT NULL CHECK(BUDGET > 0));" )
                            .toString();
            // Added on every run. IF NOT EXISTS makes repeated runs harmless.
            statement.addBatch( query );
            
            // Store the application's version
            query =
					new StringBuilder( "UPDATE " )
							.append( schemas[ 0 ] ).append( "." ).append( APP_METADATA_TBL ).append( " SET " )
                            .append( "MAJOR_VERSION=" ).append( AppContext.getPrimaryId() )
                            .append( ", " )
                            .append( "MINOR_VERSION=" ).append( AppContext.getSecondaryId() )
							.toString();
            // The UPDATE has no WHERE clause, so every metadata row gets the AppContext primary id
            // as major and the secondary id as minor.
            statement.addBatch( query );            
            connection.setAutoCommit( false );
            // With auto-commit off, all statements in this batch are committed together.
            statement.executeBatch();
            connection.commit();
            
            // Clearing the batch keeps the first batch's statements from running again with the
            // second batch.
            statement.clearBatch();
            
            // CREATE TABLE BUDGETS CHECKS
            // CREATE TRIGGER IF NOT EXISTS BUDGETS_DATA_CONSISTENCY_INSERT_TRIGGER BEFORE INSERT ON
            // mySchema.BUDGETS 
            // FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.BudgetInsertDataConsistencyCheck";
            query = 
                    new StringBuilder( "CREATE TRIGGER IF NOT EXISTS BUDGETS_DATA_CONSISTENCY_INSERT_TRIGGER BEFORE INSERT ON " )
                    .append( schemas[ 0 ] ).append( "." ).append( "BUDGETS" )
                    .append( " FOR EACH ROW CALL " )
                    .append( "\"com.solrero.finance.core.persistence.database.h2.triggers.BudgetInsertDataConsistencyCheck\";" )
                    .toString();
            // Runs in the second batch, after BUDGETS has been created and committed. Before each
            // inserted row, H2 calls the named trigger class.
            statement.addBatch( query );

            // INDEX ON MONTH FIELD
            query = 
                    new StringBuilder( "CREATE INDEX IF NOT EXISTS IDX_BUDGETS_MONTH ON " )
                    .append( schemas[ 0 ] ).append( "." ).append( "BUDGETS" ).append( " ( MONTH );" )
                    .toString();
            statement.addBatch( query );
            
            statement.executeBatch();
            connection.commit();
            
            connection.setAutoCommit( true );
            
		} catch( SQLException sqle ) {
			throw new DataAccessException( sqle );
		} finally {
			try {
				AppContext.getDataSource().releaseConnection( connection );
			} catch( SQLException sqle ) {
				sqle.printStackTrace();
			}
		}
	}
	
	/**
	 * The first parameter names the script, and H2DatabaseDefinition returns its text. Any failure
	 * becomes a ScriptExecutionException.
	 */
	@Override
	public final void executeScript( String... params ) throws ScriptExecutionException {
		// valid file name
		if( params == null || params.length == 0  ) {
			throw new IllegalArgumentException();
		}

		Connection connection = null;
		try {
			connection = getConnection();
			Statement statement = connection.createStatement();
			statement.executeUpdate( H2DatabaseDefinition.getScript( params[ 0 ] ) );
		} catch( Exception e ) {
			e.printStackTrace();
			throw new ScriptExecutionException();
		} finally {
			try {
				AppContext.getDataSource().releaseConnection( connection );
			} catch( SQLException sqle ) {
				sqle.printStackTrace();
			}
		}
	}
	
	@Override
	public final void loadMappings( Ledger ledger ) throws IOException, ParserConfigurationException, SAXException {
		// A TreeMap from base name to item names, so bases are saved in sorted key order.
		Map< String, List< String > > iMappings = new TreeMap< String, List< String > >();
		
		InputStream is = ResourceLoader.getResourceStream( ledger.getMappingsResource() );
		
		// Parse iMappings
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Turning off external entities stops the parser from loading outside content named in the
		// mappings XML.
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	    SAXParser saxParser = factory.newSAXParser();
	    // The handler fills iMappings while parsing. It also receives this data source.
	    MappingsXmlHandler handler = new MappingsXmlHandler( this, iMappings );
	    saxParser.parse( is, handler );
	    
	    try {
			// Two handlers for the same ledger are used, one for budget rows and one for their
			// items.
			PersistenceHandler bPH = PersistenceFactory.getHandler( ledger );
			PersistenceHandler bIPH = PersistenceFactory.getHandler( ledger );
			
			for( String base : iMappings.keySet() ) {
				// Create & store Base object
				BudgetDao b = new BudgetDao( ledger );
				b.setName( base );
				bPH.save( b );
				
				// Create & store items for the current
				// Base object
				for( String item : iMappings.get( base ) ) {
					BudgetItemDao iObj = new BudgetItemDao( ledger );
					iObj.setBudget( b );
					iObj.setName( item );
					// Each item refers to the BudgetDao that was just saved for its base.
					bIPH.save( iObj );
				}
			}
			// Budgets are flushed before their items.
			bPH.flush();
			bIPH.flush();
		} finally {
			try {
				AppContext.getDataSource().releaseConnection( null );
			} catch( SQLException sqle ) {
				sqle.printStackTrace();
			}
		}
	}
	
	/**
	 * With no params, the stored backup folder and file name are used. Otherwise the first two
	 * params are the folder and the file name.
	 */
	@Override
	public final void backup( String...params ) throws ErrorCodeException {
		String bkpDirectory, bkpFileName;
		if( params == null || params.length == 0 ) {
			bkpDirectory = this.backupDirectory;
			bkpFileName = this.backupFileName;
		} else {
			bkpDirectory = params[ 0 ];
			bkpFileName = params[ 1 ];
		}

		Connection connection = null;
		try {
			connection = getConnection();
			connection.setAutoCommit( false );
			
			StringBuilder builder;
			
			builder = new StringBuilder();
			// Single quotes are doubled to escape them inside the SQL literal, so a folder named
			// it's becomes it''s.
			builder.append( 
			        new StringBuilder( "BACKUP TO '" )
                        .append( new File( bkpDirectory, bkpFileName ).getAbsolutePath().replace( "'", "''" ) )
                        .append( "'" )
                        .toString()
			);
			// Prepare statement
			PreparedStatement archPS = connection.prepareStatement( builder.toString() );
			
			// Execute backup
			archPS.executeUpdate();

			// COMMIT if no exception
			connection.commit();

		} catch( SQLException e ) {
			e.printStackTrace();
			
			// In case any Error occurs, we mus rollback transaction
			if( connection != null ) {
				try {
					System.err.print( "Transaction is being rolled back" );
					// Rolls back the open transaction after a failed BACKUP, before code 0 is
					// thrown.
					connection.rollback();
				} catch( SQLException excep ) {
					e.printStackTrace();
				}
			}
			throw new ErrorCodeException( 0 );
		} finally {
			try {
				// The connection is released even after a rollback.
				AppContext.getDataSource().releaseConnection( connection );
			} catch( SQLException e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With no params, restores from the backup folder and file name. Otherwise the first param is
	 * the full archive path.
	 */
	@Override
	public final void restore( String... params ) {
		String restoreFile;
		if( params == null || params.length == 0 ) {
			restoreFile = new File( backupDirectory, backupFileName ).getAbsolutePath();
		} else {
			restoreFile = params[ 0 ];
		}
		
		try {
			// Close connections
			close();

			// Make sure the backup archive is readable before deleting the live files
			new ZipFile( restoreFile ).close();

			// The live files are deleted only after the archive opens as a zip, so a missing or
			// corrupt archive leaves the database intact. Restore then unpacks it into directory
			// under name.
			DeleteDbFiles.execute( directory, name, true );
			Restore.execute( restoreFile, directory, name, true );
		} catch( Exception e ) {
			// Any failure becomes a RestoreException, including the zip check, a delete or the
			// unpack.
			throw new RestoreException();
		}
	}
	
	// UTILS
	protected final String getFilePath() {
		// Backslashes are replaced with forward slashes for the JDBC URL. The regex "\\\\" matches
		// one backslash, so C:\data\books becomes C:/data/books.
		return new File( directory, name ).getAbsolutePath().replaceAll( "\\\\", "/" );
	}
	
	/**
	 * @param directory the directory to set
	 */
	public final void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @return the directory
	 */
	public final String getDirectory() {
		return directory;
	}

	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param password the file password and the user password, separated by a space
	 */
	public final void setPassword(String password) {
		// Stored unchanged and appended directly after PASSWORD= in the connection URL.
		this.password = password;
	}

	/**
	 * @param cacheSize the cacheSize to set
	 */
	public final void setCacheSize(Integer cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * @param traceLevelFile the traceLevelFile to set
	 */
	public final void setTraceLevelFile(Integer traceLevelFile) {
		this.traceLevelFile = traceLevelFile;
	}

	/**
	 * @param traceMaxFileSize the traceMaxFileSize to set
	 */
	public final void setTraceMaxFileSize(Integer traceMaxFileSize) {
		this.traceMaxFileSize = traceMaxFileSize;
	}
	
	/**
	 * @param backupDirectory the backupDirectory to set
	 */
	public final void setBackupDirectory( String backupDirectory ) {
		this.backupDirectory = backupDirectory;
	}
	
	/**
	 * @param backupFileName the backupFileName to set
	 */
	public final void setBackupFileName( String backupFileName ) {
		this.backupFileName = backupFileName;
	}
}
