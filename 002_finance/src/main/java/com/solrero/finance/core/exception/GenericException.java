package com.solrero.finance.core.exception;

/**
 * General purpose exception with no error message and no error code.
 */
public final class GenericException extends Exception {
}
