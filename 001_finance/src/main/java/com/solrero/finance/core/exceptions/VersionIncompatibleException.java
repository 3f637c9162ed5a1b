package com.solrero.finance.core.exceptions;

/**
 * The database version is not the one this program works with.
 */
public final class VersionIncompatibleException extends Exception {
}
