/*
 * Validates and runs a database backup to a file chosen by a directory and a name. Callers set the
 * name, and optionally the directory, which starts as the user's home directory from the user.home
 * system property. createBackup then validates and passes the absolute path of the joined file to
 * the application database's backupDatabase.
 */
package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.BackupFailedException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.io.File;

/*
 * Holds Database backup parameters.
 */
public final class H2Backup extends Bo {
	
	public enum H2BackupValidationFail implements ValidationFail {
		BACKUP_FILE_NAME_NOT_DEFINED
	}
	
	private String directory = System.getProperty( "user.home" );
	
	private String backupFileName = null;
	
	private ValidationException errors = null;

	/*
	 * Constructor
	 */
	public H2Backup( UserConfig userConfig ) {
		super( userConfig );
	}
	
	/* (non-Javadoc)
	 * @see com.solrero.finance.core.types.Bo#validate()
	 */
	@Override
	protected void validate() throws ValidationException {
		// A fresh exception on each call, kept in the field, so fails from an earlier run never
		// carry over.
		errors = new ValidationException();

		// A name of only spaces counts as missing.
		if( backupFileName == null || backupFileName.trim().isEmpty() ) {
			errors.addValidationFail( H2BackupValidationFail.BACKUP_FILE_NAME_NOT_DEFINED );
		}
		
		if( errors.validationFailing() ) {
			throw errors;
		}
	}
	
	/*
	 * Issues the backup.
	 */
	public void createBackup() throws BackupFailedException, ValidationException{
		validate();
		// Reached only when validate did not throw; File(directory, name) joins the two parts
		// before the absolute path is taken.
		Application.getDatabase().backupDatabase( new File( directory, backupFileName ).getAbsolutePath() );
	}
	
	/**
	 * @return the directory
	 */
	public String getBackupDir() {
		return directory;
	}
	
	/**
	 * @param directory the directory to set
	 */
	public void setBackupDir(String directory) {
		this.directory = directory;
	}
	
	/**
	 * @param backupFileName the backupFileName to set
	 */
	public void setBackupFileName( String backupFileName ) {
		this.backupFileName = backupFileName;
	}
	
	/**
	 * @return the backupFileName
	 */
	public String getBackupFileName() {
		return backupFileName;
	}
}
