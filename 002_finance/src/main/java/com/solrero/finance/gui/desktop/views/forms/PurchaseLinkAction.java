/*
 * Hyperlink action for a purchase link that depends on the platform. On macOS it reads the mac
 * link keys from the form's bundle; on other systems it reads the general purchase keys, both for
 * the label and for the address it opens.
 */
package com.solrero.finance.gui.desktop.views.forms;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.SystemUtils;

final class PurchaseLinkAction extends AbstractAction {

	private TrialVersionForm form;

	public PurchaseLinkAction(TrialVersionForm form) {
		this.form = form;
		// On systems other than macOS the link's visible name comes from the same key as the
		// address it opens, so the label shows that address.
		final String linkName = SystemUtils.IS_OS_MAC ? 
				form.bundle.getString("TrialVersionForm.macAppStoreLinkName") :
				form.bundle.getString("TrialVersionForm.solreroPurchaseLink");
		this.putValue(NAME, linkName);
		final String description = SystemUtils.IS_OS_MAC ? 
				form.bundle.getString("TrialVersionForm.macAppStoreLinkDescription.text") :
				form.bundle.getString("TrialVersionForm.solreroPurchaseLinkDescription.text");
		this.putValue(SHORT_DESCRIPTION, description);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			String location = SystemUtils.IS_OS_MAC ? 
					form.bundle.getString("TrialVersionForm.macAppStoreLink") :
					form.bundle.getString("TrialVersionForm.solreroPurchaseLink");
			// The location is read from the bundle again on each click. Only an IOException from
			// launching the browser is turned into a message.
			Desktop.getDesktop().browse(URI.create(location));
		} catch (IOException ioex) {
			JOptionPane.showMessageDialog(form, 
					form.bundle.getString("TrialVersionForm.errorOpeningBrowser"));				
		}
	}
}
