/*
 * Checked base type for rejected licence files; signature, OS and version failures extend it.
 */
package com.solrero.finance.gui.desktop.license;

public class LicenseValidationFailedException extends Exception {}
