package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.DatabaseService;
import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.exceptions.InUseException;
import com.solrero.finance.core.task.AbstractTask;

import java.io.File;

public final class RestoreDatabaseTask extends AbstractTask {

	private String restoreDirectory	= System.getProperty("user.home"); // Directory of the backup file
	private String restoreFileName	= null; // Name of the backup file
	private File restoreFile		= null; // The backup file
	private InUseException errors	= null;
	
	public RestoreDatabaseTask(final AppContext ac) {
		super(ac);
	}

	@Override
	protected final void validate() throws InUseException {
		this.errors = new InUseException();
		
		/***********************/
		/* restore file name   */
		/***********************/
		// Check if defined
		if(this.restoreFileName == null || this.restoreFileName.trim().isEmpty()) {
			this.errors.addError(RestoreErrorCode.RESTORE_FILE_NAME_NOT_DEFINED);
		}
		
		// File is defined
		else {
			// Trim spaces
			this.restoreFileName = this.restoreFileName.trim();
			
			this.restoreFile = new File(this.restoreDirectory,this.restoreFileName);
			
			// Check if file exists
			if(!this.restoreFile.exists()) {
				this.errors.addError(RestoreErrorCode.RESTORE_FILE_NOT_EXISTS);
			}
		}
		
		if(this.errors.hasErrors()) {
			throw this.errors;
		}
	}

	public final void restore() throws InUseException {
		this.validate();
		
		// set the restore file
		DatabaseService.getInstance().setRestoreFile(this.restoreFile.getAbsolutePath());
		
		// reconnect to the restored database
		DatabaseService.getInstance().reconnect();
	}
	
	/**
	 * @return the restoreDirectory
	 */
	public final String getRestoreDirectory() {
		return this.restoreDirectory;
	}

	/**
	 * @param restoreDirectory the restoreDirectory to set
	 */
	public final void setRestoreDirectory(final String restoreDirectory) {
		this.restoreDirectory = restoreDirectory;
	}

	/**
	 * @param restoreFileName the restoreFileName to set
	 */
	public final void setRestoreFileName(String restoreFileName) {
		this.restoreFileName = restoreFileName;
	}
	
}
