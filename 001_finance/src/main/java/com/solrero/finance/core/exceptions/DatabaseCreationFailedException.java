package com.solrero.finance.core.exceptions;

/**
 * A new empty database could not be created.
 */
public final class DatabaseCreationFailedException extends Exception {
}
