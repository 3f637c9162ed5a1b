package com.solrero.finance.core.exceptions;

/**
 * The user has no profile (configuration) yet.
 */
public final class UserProfileNotFoundException extends Exception {
}
