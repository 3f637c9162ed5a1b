package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.io.File;

public final class H2Restore extends Bo {
	
	public enum H2RestoreValidationFail implements ValidationFail {
		
		RESTORE_FILE_NAME_NOT_DEFINED,
		RESTORE_FILE_NOT_EXISTS;
		
	}

	private String restoreDirectory	= System.getProperty("user.home"); // Directory of the backup file
	private String restoreFileName	= null; // Name of the backup file
	private File restoreFile		= null; // The backup file
	private ValidationException errors	= null;
	
	public H2Restore(final UserConfig userConfig) {
		super(userConfig);
	}

	@Override
	protected final void validate() throws ValidationException {
		this.errors = new ValidationException();
		
		/***********************/
		/* restore file name   */
		/***********************/
		// Check if defined
		if(this.restoreFileName == null || this.restoreFileName.trim().isEmpty()) {
			this.errors.addValidationFail(H2RestoreValidationFail.RESTORE_FILE_NAME_NOT_DEFINED);
		}
		
		// File is defined
		else {
			// Trim spaces
			this.restoreFileName = this.restoreFileName.trim();
			
			this.restoreFile = new File(this.restoreDirectory,this.restoreFileName);
			
			// Check if file exists
			if(!this.restoreFile.exists()) {
				this.errors.addValidationFail(H2RestoreValidationFail.RESTORE_FILE_NOT_EXISTS);
			}
		}
		
		if(this.errors.validationFailing()) {
			throw this.errors;
		}
	}

	public final void restoreDatabase() throws ValidationException, RestoreFailedException, DataSourceConnectionException {
		this.validate();
		
		// restore the database from the file
		Application.getDatabase().restoreDatabase(this.restoreFile.getAbsolutePath());
		
		// reconnect to the restored database
		Application.getDatabase().openDatabase();
	}
	
	/**
	 * @return the restoreDirectory
	 */
	public final String getRestoreDir() {
		return this.restoreDirectory;
	}

	/**
	 * @param restoreDirectory the restoreDirectory to set
	 */
	public final void setRestoreDir(final String restoreDirectory) {
		this.restoreDirectory = restoreDirectory;
	}

	/**
	 * @param restoreFileName the restoreFileName to set
	 */
	public final void setRestoreFileName(String restoreFileName) {
		this.restoreFileName = restoreFileName;
	}
	
	/**
	 * @return the restoreFileName
	 */
	public final String getRestoreFileName() {
		return this.restoreFileName;
	}
	
}
