package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.entity.AbstractEntity;
import com.solrero.finance.core.exception.ErrorCodeException;
import com.solrero.finance.core.exception.ValidationException;

/*
 * Holds Database backup parameters.
 */
public final class DatabaseBackup extends AbstractEntity {
	
	private String directory = System.getProperty( "user.home" );
	
	private String backupFileName = null;
	
	private ValidationException errors = null;

	/*
	 * Constructor
	 */
	public DatabaseBackup( Ledger ledger ) {
		super( ledger );
	}
	
	/* (non-Javadoc)
	 * @see com.solrero.finance.core.entity.AbstractEntity#validate()
	 */
	@Override
	protected void validate() throws ValidationException {
		errors = new ValidationException();

		if( backupFileName == null || backupFileName.trim().isEmpty() ) {
			errors.addError( BackupError.BACKUP_FILE_NAME_NOT_DEFINED );
		}
		
		if( errors.hasErrors() ) {
			throw errors;
		}
	}
	
	/*
	 * Issues the backup.
	 */
	public void backup() throws ErrorCodeException, ValidationException{
		validate();
		AppContext.getDataSource().backup( directory, backupFileName );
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
	 * @param backupFileName the backupFileName to set
	 */
	public void setBackupFileName( String backupFileName ) {
		this.backupFileName = backupFileName;
	}
}
