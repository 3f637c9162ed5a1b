/*
 * Thrown when a licence file's signature does not verify; validateLicense then tries the next
 * file.
 */
package com.solrero.finance.gui.desktop.license;

@SuppressWarnings("serial")
public class LicenseSignatureVerificationFailedException extends LicenseValidationFailedException {}
