package com.solrero.finance.core.exceptions;

/**
 * General purpose exception with no error message and no error code.
 */
public final class UserNotFoundException extends Exception {
}
