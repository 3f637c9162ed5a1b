package com.solrero.finance.core.exceptions;

/**
 * The user schema could not be created.
 */
public final class UserCreationFailedException extends Exception {
}
