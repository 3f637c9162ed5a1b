package com.solrero.finance.core.exception;

/**
 * Exception with status code.
 */
public final class StatusCodeException extends Exception {

	/**
	 * Set only by the constructor; the exception carries no message or cause.
	 */
	private int errorCode;

	/**
	 * Constructor.
	 * 
	 * @param errorCode the status code
	 */
	public StatusCodeException(final int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
