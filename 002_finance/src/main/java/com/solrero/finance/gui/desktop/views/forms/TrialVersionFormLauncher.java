/*
 * Builds and shows the trial dialog in expired mode with no license exception, zero days left and
 * no ledger.
 */
package com.solrero.finance.gui.desktop.views.forms;

final class TrialVersionFormLauncher implements Runnable {

	@Override 
	public final void run() {
		TrialVersionForm bf = new TrialVersionForm(LicenseStatus.TRIAL_VERSION_EXPIRED, null, 0, null);
		bf.showForm();
	}
}
