package com.solrero.finance.core.exception;

/**
 * Checked exception with result code.
 */
public final class ResultCodeException extends Exception {

	private int errorCode;

	/**
	 * Constructor.
	 * 
	 * @param errorCode the result code
	 */
	public ResultCodeException(final int errorCode) {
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
