package com.solrero.finance.core.exceptions;

/**
 * Checked exception with result code.
 */
public final class DataSourceConnectionException extends Exception {

	private int errorCode;

	/**
	 * Constructor.
	 * 
	 * @param errorCode the result code
	 */
	public DataSourceConnectionException(final int errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	/**
	 * Get the error code.
	 * 
	 * @return error code
	 */
	public final int getErrorCode() {
		return errorCode;
	}
}
