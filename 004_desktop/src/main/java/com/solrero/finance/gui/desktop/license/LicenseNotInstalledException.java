/*
 * Checked exception: the licence folder holds no file with the licence extension.
 */
package com.solrero.finance.gui.desktop.license;

public class LicenseNotInstalledException extends Exception {}
