package com.solrero.finance.core.exceptions;

/**
 * Exception wrapping a failure of the data source (e.g. an SQLException).
 */
public final class DataSourceException extends Exception {

	/**
	 * Constructor.
	 * 
	 * @param cause the failure of the data source
	 */
	public DataSourceException(final Exception cause) {
		super(cause);
	}
}
