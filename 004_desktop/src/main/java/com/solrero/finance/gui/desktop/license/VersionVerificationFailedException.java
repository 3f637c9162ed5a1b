/*
 * Thrown when the first character of the licence's version feature is below 1.
 */
package com.solrero.finance.gui.desktop.license;

public class VersionVerificationFailedException extends LicenseValidationFailedException {}
