/*
 * Thrown when the licence's os feature is absent or names another system.
 */
package com.solrero.finance.gui.desktop.license;

public class OsVerificationFailedException extends LicenseValidationFailedException {}
