/*
 * Lists the states the trial dialog can open in; each one picks the dialog's message and its
 * enabled controls.
 */
package com.solrero.finance.gui.desktop.views.forms;

public enum LicenseStatus {
	TRIAL_VERSION, TRIAL_VERSION_EXPIRED, LICENSE_NOT_VALID;
}
