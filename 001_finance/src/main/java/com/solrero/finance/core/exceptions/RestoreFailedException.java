package com.solrero.finance.core.exceptions;

/**
 * The database could not be restored from the backup.
 */
public final class RestoreFailedException extends Exception {
}
