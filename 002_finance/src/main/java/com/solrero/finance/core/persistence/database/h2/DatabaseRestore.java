package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.entity.AbstractEntity;
import com.solrero.finance.core.exception.ValidationException;

import java.io.File;

/*
 * Holds Database restore file name and path.
 */
public final class DatabaseRestore extends AbstractEntity {

	/** File parent directory path. */
	private String directory = System.getProperty( "user.home" );
	
	/** Name of the file to restore. */
	private String fileName = null;
	
	/** File to restore. */
	private File restoreFile = null;
	
	private ValidationException errors = null;

	public DatabaseRestore( Ledger ledger ) {
		super( ledger );
	}
	
	@Override
	protected void validate() throws ValidationException {
		// A fresh collector on each call, so errors from an earlier validation never carry over.
		errors = new ValidationException();
		
		if( fileName == null || fileName.trim().isEmpty() ) {
			errors.addError( RestoreError.RESTORE_FILE_NAME_NOT_DEFINED );
		} else {
			// Trimmed in place, so the file is looked up and later restored under the trimmed
			// name.
			fileName = fileName.trim();
			
			// We will need this when actual restoring happens
			restoreFile = new File( directory, fileName );
			if( !restoreFile.exists() ) {
				errors.addError( RestoreError.RESTORE_FILE_NOT_EXISTS );
			}
		}
		
		if( errors.hasErrors() ) {
			throw errors;
		}
	}
	
	/*
	 * Restore the DB.
	 */
	public void restore() throws ValidationException {
		// validate throws before any file is touched, and on success it has set restoreFile, which
		// the next line needs.
		validate();
		
		AppContext.getDataSource().restore( restoreFile.getAbsolutePath() );
		
		// The data source is reopened on the files just replaced.
		AppContext.getDataSource().open();
	}
	
	/**
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * @param directory the directory to set
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
