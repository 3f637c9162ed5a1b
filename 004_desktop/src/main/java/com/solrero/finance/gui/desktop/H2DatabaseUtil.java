/*
 * Builds an H2DesktopDatabase and takes an on-exit backup, configuring both only from
 * ConfigLoader's static values. The first call to either method therefore triggers ConfigLoader's
 * initializer, which needs Main's run mode set beforehand.
 */
package com.solrero.finance.gui.desktop;

import com.solrero.finance.core.exceptions.BackupFailedException;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.database.h2.H2Backup;
import com.solrero.finance.core.persistence.database.h2.H2DesktopDatabase;

public class H2DatabaseUtil {

	/**
	 * Returns a new instance on each call, with pool, storage, backup and trace settings copied
	 * from ConfigLoader.
	 */
	public static H2DesktopDatabase createH2Database() throws DataSourceConnectionException {
		
		H2DesktopDatabase database = new H2DesktopDatabase();

		database.setAcquireRetryAttempts(ConfigLoader.getAcquireRetryAttempts());
		database.setAcquireRetryDelay(ConfigLoader.getAcquireRetryDelay());
		database.setAcquireIncrement(ConfigLoader.getAcquireIncrement());
		database.setCacheSize(ConfigLoader.getCacheSize());

		
		database.setDatabaseDir(ConfigLoader.getDatabaseDir());
    	database.setDatabaseName(ConfigLoader.getDatabaseName());
    	database.setPassword(ConfigLoader.getDatabasePassword());
    	// ConfigLoader sets the backup dir to the same folder as the database dir.
    	database.setAppBackupDir(ConfigLoader.getAppBackupDir());
    	database.setBackupFileName(ConfigLoader.getBackupFileName());
		
		database.setInitialPoolSize(ConfigLoader.getInitialPoolSize());
		database.setMaxPoolSize(ConfigLoader.getMaxPoolSize());
		database.setMaxStatementPerConnection(ConfigLoader.getMaxStatementsPerConnection());
		database.setMaxStatements(ConfigLoader.getMaxStatements());
		database.setTraceLevelFile(ConfigLoader.getTraceLevelFile());
		database.setTraceLevelMaxFileSize(ConfigLoader.getTraceMaxFileSize());
		
		return database;
}
	
	
	/**
	 * Uses the same backup dir and file name that createH2Database sets, so both point to one
	 * location; ValidationException or BackupFailedException from this method reaches the caller
	 * unchanged.
	 */
	public static void backupDatabaseOnAppExit() throws ValidationException, BackupFailedException {
		H2Backup h2Backup = new H2Backup(null);
		h2Backup.setBackupDir(ConfigLoader.getAppBackupDir());
		h2Backup.setBackupFileName(ConfigLoader.getBackupFileName());
		h2Backup.createBackup();
	}
}
