/*
 * Lets the user pick a license file and hands it to the ledger's license manager for installation.
 * On success it closes the trial dialog and runs application startup again. On failure it shows a
 * message dialog whose text depends on the type of exception.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.licensing.LicenseException;
import com.solrero.finance.gui.desktop.licensing.LicenseManager;
import com.solrero.finance.gui.desktop.licensing.LicenseNotValidException;
import com.solrero.finance.gui.desktop.licensing.LicenseOsMismatchException;
import com.solrero.finance.gui.desktop.licensing.LicenseVersionMismatchException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class LicenseInstallActionListener implements ActionListener {

	private TrialVersionForm form;

	LicenseInstallActionListener(TrialVersionForm form) {
		this.form = form;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		LicenseFileChooser fc = new LicenseFileChooser(form.ledger);
		int returnVal = fc.showOpenDialog(form);
		try {
			// Cancelling or closing the chooser returns here, and nothing else happens.
			if (returnVal != JFileChooser.APPROVE_OPTION) { return; }

			LicenseManager.getInstance(form.ledger).installLicense(fc.getSelectedFile());
			// The dialog is disposed only after a successful install, so if installation throws it
			// stays open for another try.
			form.dispose();
			Main.initialize();				
		} catch (IOException ex) {
			IOException ioex = ex;
			ioex.printStackTrace();
			JOptionPane.showMessageDialog(form, form.bundle.getString("License.copyError.text"));
		} catch (LicenseException e) {
			LicenseException ex = e;
			// A license exception of a type not matched below leaves this empty, so the message
			// dialog shows blank text.
			String reason = "";
			if (ex instanceof LicenseNotValidException) {
				reason = form.bundle.getString("License.licenseNotValidError.text");
			} else if (ex instanceof LicenseOsMismatchException) {
				reason = form.bundle.getString("License.licenseNotForThisOs.text");
			} else if (ex instanceof LicenseVersionMismatchException) {
				reason = form.bundle.getString("License.licenseNotForThisVersion.text");
			}
			JOptionPane.showMessageDialog(form, reason);			
		}					
	}
}
