package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.BackupFailedException;
import com.solrero.finance.core.exceptions.DatabaseCreationFailedException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.UserCreationFailedException;
import com.solrero.finance.core.exceptions.UserNotFoundException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.persistence.database.Database;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.gui.common.resources.ResourceLoader;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.h2.Driver;
import org.h2.tools.DeleteDbFiles;
import org.h2.tools.Restore;
import org.xml.sax.SAXException;

public abstract class H2EmbeddedDatabase extends Database {

	protected String directory;
	protected String databaseName;
	protected String password;
	protected String backupDirectory;
	protected String backupFileName;
	protected Integer cacheSize;
	protected Integer pageSize;
	protected Integer maxSize;
	
	@Override
	public final void recreateDatabase() throws DatabaseCreationFailedException {
		Connection		connection			= null;
		
		try {
			this.closeDatabase();
			
			// remove Database files
			DeleteDbFiles.execute(this.directory, this.databaseName, true);
			
			// load driver
			Driver.load();
			
			// connect (the password holds the file password and the user password, separated by a space)
			connection = DriverManager.getConnection(
				"jdbc:h2:file:" + this.getDatabasePath() + ";CIPHER=AES;PASSWORD="
					+ this.password
			);
		} catch(final Exception e) {
			throw new DatabaseCreationFailedException();
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch(final SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void checkUser(final String... schemaName) throws DataSourceException, UserNotFoundException {
		Connection connection		= null;
		ResultSet schemas			= null;
		List<String> schemaNames	= null;
		
		if(schemaName != null && schemaName.length != 0) {
			try {
				// connect
				connection = this.getConnection();
				
				/*********************/
				/* check schema name */
				/*********************/
				// asking database for its schema names
				schemas = connection.getMetaData().getSchemas();
				
				// create an empty list of Strings
				schemaNames = new ArrayList<String>();
				
				// filling the list up with schema names from interrogated database
				while(schemas.next()) {
					schemaNames.add(schemas.getString("SCHEMA_NAME"));
				}
				
				/*********************************************************/
				/* if database schema name does not equals expected name */
				/* (both uppercased as well as non-uppercased),          */
				/* throw a SchemaNotFoundException                       */
				/*********************************************************/
				if(
					!(
						schemaNames.contains(schemaName[0]) || schemaNames.contains(schemaName[0].toUpperCase())
					)
				) {
					throw new UserNotFoundException();
				}
			} catch(final SQLException e) {
				throw new DataSourceException(e);
			} finally {
				try {
					this.closeConnection(connection);
				} catch(final SQLException e) {
					e.printStackTrace();
				}
			}
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final void recreateUser(final String...statement) throws UserCreationFailedException {
		Connection connection	= null;
		Statement dbStatement	= null;
		
		if(statement != null && statement.length != 0) {
			try {
				// connect
				connection = this.getConnection();
				
				// create statement
				dbStatement = connection.createStatement();
				
				// execute the statement 
				dbStatement.executeUpdate(getUserSchemaScript(statement[0]));
			} catch(final Exception e) {
				e.printStackTrace();
				throw new UserCreationFailedException();
			} finally {
				try {
					this.closeConnection(connection);
				} catch(final SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		else {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final void insertDefaultData(final UserConfig userConfig) throws IOException, ParserConfigurationException, SAXException, DataSourceException {
		final Map<String, List<String>> categories = new TreeMap<String, List<String>>();
		final InputStream fileIS = ResourceLoader.loadCategories(userConfig.getCurrentLocale());

		// parse the given file without resolving external entities
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.newSAXParser().parse(
			fileIS, new CategoryXmlHandler(this, categories)
		);
		
		/**
		 * Create categories & subcategories
		 */
		UnitOfWork categoryDAO = null;
		UnitOfWork subcategoryDAO = null;

		try {
			categoryDAO = BoFactory.getUnitOfWork(userConfig);
			subcategoryDAO = BoFactory.getUnitOfWork(userConfig);

			Category c = null;
			Subcategory sc = null;

			// iterate over all categories
			for (final String category : categories.keySet()) {
				// create Category
				c = new Category(userConfig);
				c.setName(category);
				
				categoryDAO.registerNew(c);

				for (final String subcategory : categories.get(category)) {
					// create Subcategory
					sc = new Subcategory(userConfig);
					sc.setCategory(c);
					sc.setName(subcategory);
					
					subcategoryDAO.registerNew(sc);
				}
			}

			categoryDAO.commit();
			subcategoryDAO.commit();

		} finally {
			try {
				this.closeConnection(null);
			} catch(final SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void backupDatabase(final String... fileName) throws BackupFailedException {
		String file = null;
		
		// if file name argument is defined, use it for backup file name
		if(fileName != null && fileName.length != 0) {
			file = fileName[0];
		}
		
		// otherwise set the backup file name from defined directory and file name
		else {
			file = (new File(this.backupDirectory, this.backupFileName)).getAbsolutePath();
		}
		
		Connection connection = null;
		
		try {
			connection = this.getConnection();
			
			connection.setAutoCommit(false);
			
			PreparedStatement statement = null;
			StringBuilder sql = new StringBuilder();
			
			// single quotes are doubled to keep the path inside the SQL string literal
			sql.append("BACKUP TO '" + String.valueOf(file).replace("'", "''") + "'");
			
			statement = connection.prepareStatement(sql.toString());
			statement.executeUpdate();
			
			connection.commit();
		} catch(final SQLException e) {
			e.printStackTrace();
			
			if(connection != null) {
				try {
					System.err.print("Transaction is being rolled back");
					connection.rollback();
				} catch(final SQLException excep) {
					e.printStackTrace();
				}
			}
			
			throw new BackupFailedException(0);
		} finally {
			try {
				this.closeConnection(connection);
			} catch(final SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void restoreDatabase(final String... fileName) throws RestoreFailedException {
		String file = null;
		
		// if restore archive file name is not defined,
		// set the backup file name from defined directory and file name
		if(fileName == null || fileName.length == 0) {
			file = (new File(this.backupDirectory, this.backupFileName)).getAbsolutePath();
		}
		
		// otherwise take given parameter string as a full path to the archive file
		else {
			file = fileName[0];
		}
		
		try {
			// check that the archive restores before the live database is touched
			File check = Files.createTempDirectory("restore").toFile();
			try {
				Restore.execute(file, check.getAbsolutePath(), this.databaseName, true);
			} finally {
				DeleteDbFiles.execute(check.getAbsolutePath(), this.databaseName, true);
				check.delete();
			}

			// prepare
			this.closeDatabase();
			
			// remove Database files
			DeleteDbFiles.execute(this.directory, this.databaseName, true);
			
			// restore
			Restore.execute(file, this.directory, this.databaseName, true);
		} catch(final Exception e) {
			throw new RestoreFailedException();
		}
	}
	
	/**
	 * @return the DDL script of a user schema, for the given schema name
	 */
	private static String getUserSchemaScript(final String schemaName) throws IOException {
		final InputStream script = H2EmbeddedDatabase.class.getResourceAsStream("ddl_scripts.sql");
		try {
			return CharStreams.toString(new InputStreamReader(script, Charsets.UTF_8)).replace("${SCHEMA}", schemaName);
		} finally {
			script.close();
		}
	}
	
	protected final String getDatabasePath() {
		return (new File(this.directory, this.databaseName)).getAbsolutePath().replaceAll("\\\\","/");
	}
	
	/**
	 * @param directory the directory to set
	 */
	public final void setDatabaseDir(final String directory) {
		this.directory = directory;
	}

	/**
	 * @param databaseName the databaseName to set
	 */
	public final void setDatabaseName(final String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * @param password the file password and the user password, separated by a space
	 */
	public final void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * @param cacheSize the cacheSize to set
	 */
	public final void setCacheSize(final Integer cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public final void setPageSize(final Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	public final void setMaxSize(final Integer maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @param backupDirectory the backupDirectory to set
	 */
	public final void setAppBackupDir(final String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}

	/**
	 * @param backupFileName the backupFileName to set
	 */
	public final void setBackupFileName(final String backupFileName) {
		this.backupFileName = backupFileName;
	}
	
}
