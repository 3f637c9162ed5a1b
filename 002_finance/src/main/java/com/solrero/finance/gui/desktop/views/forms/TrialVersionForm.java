/*
 * Builds the dialog shown for a trial or a failed license. It has a header with the app icon and
 * product name, a message chosen by the license status and the license exception's type, a
 * purchase link, an optional days-left line, and install, continue and exit buttons. All of it is
 * laid out once in buildLayout, which the constructor calls after the state fields are set. Each
 * button's behaviour lives in its own listener that receives this form: install and continue
 * dispose the dialog and call Main.initialize, while exit and closing the window stop the JVM.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel;
import com.solrero.finance.gui.desktop.components.SectionPanel;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.licensing.LicenseException;
import com.solrero.finance.gui.desktop.licensing.LicenseNotValidException;
import com.solrero.finance.gui.desktop.licensing.LicenseOsMismatchException;
import com.solrero.finance.gui.desktop.licensing.LicenseVersionMismatchException;
import com.solrero.finance.gui.desktop.theme.Fonts;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.views.AppIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXHyperlink;

public class TrialVersionForm extends BaseDialog {

	/**
	 * Picks the body message and which controls are shown or enabled. It must not be null, because
	 * buildLayout calls equals on it.
	 */
	private LicenseStatus mode = null;
	/**
	 * Its concrete type picks the message in LICENSE_NOT_VALID mode. The other modes never read
	 * it, so null is accepted there.
	 */
	private LicenseException license = null;

	/**
	 * Shown only in TRIAL_VERSION mode; exactly 1 shows a bold last-day text instead of a count.
	 */
	private int daysLeft;
	
	private static final Font buttonFont = Fonts.BUTTON_FONT;
	private static final Font labelFont = Fonts.LABEL_FONT;
	/**
	 * Dark blue shared by the product name and all three buttons.
	 */
	private static final Color foregroundColor = new Color(0, 0, 80);

	public TrialVersionForm(LicenseStatus mode, LicenseException license, int daysLeft, Ledger ledger) {
		// The dialog gets no owner; the license install listener reads the ledger back through
		// form.ledger.
		super(null, null, ledger);
		this.mode = mode;
		this.license = license;
		this.daysLeft = daysLeft;
		setTitle(bundle.getString("TrialVersionForm.title.text"));
		setIconImages(AppIcons.getIcons());
		// Must run after the fields above are set, because the layout reads mode, license and
		// daysLeft.
		buildLayout();
	}	

	@Override
	protected final void buildLayout() {
		// icon is drawn at double resolution on HiDPI screens
		final int scale = AppContext.isHiDpi() ? 2 : 1;
		BufferedImage icon = null;
		// If the icon cannot be read, the stack trace is printed and the icon label receives null.
		try {
			icon = ImageIO.read(ImageResourceLoader.class.getResource("app_icon@256.png"));
		} catch (IOException e) {
			IOException ioex = e;
			ioex.printStackTrace();
		}
		
		// Assigns the inherited content panel, which holds the header, body and button sections in
		// a border layout.
		contentPanel = new BasePanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10)); 
		add(contentPanel, BorderLayout.CENTER);

		// Header row with two columns, icon then product name, separated by a 40 gap.
		SectionPanel headerPanel = new SectionPanel(new MigLayout("","[]40[]","[]"));
		headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
		contentPanel.add(headerPanel, BorderLayout.NORTH);
		
		SectionPanel bodyPanel = new SectionPanel(new MigLayout("","[]","[][]"));
		bodyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		contentPanel.add(bodyPanel, BorderLayout.CENTER);
		
		// Push gaps on both sides center the three buttons, with 10 gaps between them, in a row 30
		// high.
		SectionPanel buttonPanel = new SectionPanel(new MigLayout("", "push[]10[]10[]push", "[30]"));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		final IconLabel l1 = new IconLabel(icon, 64, 64, scale);
		headerPanel.add(l1, "cell 0 0");
		
		final TextLabel l2 = new TextLabel(bundle.getString("TrialVersionForm.productNameLabel.text"));
		l2.setFont(new Font("Bookman Old Style",Font.BOLD,35));
		l2.setForeground(foregroundColor);
		headerPanel.add(l2, "cell 1 0, alignx center");

		// Stays empty if no branch matches, for example in LICENSE_NOT_VALID mode when the license
		// exception is null or of another type.
		String text = "";
		if (mode.equals(LicenseStatus.TRIAL_VERSION)) {
			if (SystemUtils.IS_OS_MAC) {
				text = bundle.getString("TrialVersionForm.trialVersionText.mac");
			} else {
				text = bundle.getString("TrialVersionForm.trialVersionText");
			}
		} else if (mode.equals(LicenseStatus.TRIAL_VERSION_EXPIRED)) {
			if (SystemUtils.IS_OS_MAC) {
				text = bundle.getString("TrialVersionForm.trialVersionExpiredText.mac");
			} else {
				text = bundle.getString("TrialVersionForm.trialVersionExpiredText");
			}
		} else if (mode.equals(LicenseStatus.LICENSE_NOT_VALID)) {
			if (license instanceof LicenseNotValidException) {
				text = bundle.getString("TrialVersionForm.installedLicenseNotValid");
			} else if (license instanceof LicenseOsMismatchException) {
				text = bundle.getString("TrialVersionForm.licenseNotForThisOs");
			} else if (license instanceof LicenseVersionMismatchException) {
				text = bundle.getString("TrialVersionForm.licenseNotForThisVersion");
			}
		}		
		final TextLabel l3 = new TextLabel(text);
		l3.setFont(labelFont);
		bodyPanel.add(l3, "cell 0 0");
		
		// With daysLeft 1 the label is the bold last-day text alone; with daysLeft 5 it is the
		// days-left text followed by a bold 5.
		String daysLabel;
		if (daysLeft == 1) {
			daysLabel = new StringBuilder("<html><b>").
					append(bundle.getString("TrialVersionForm.trialLastDayText"))
					.append("</b></html>").toString();
		} else {
			daysLabel = new StringBuilder("<html>").
					append(bundle.getString("TrialVersionForm.trialDaysLeftText"))
					.append(" <b>").append(Integer.toString(daysLeft)).append("</b></html>").toString();
		}
		
		final JXHyperlink l4 = new JXHyperlink(new PurchaseLinkAction(this));
		l4.setFont(labelFont);
		bodyPanel.add(l4, "cell 0 1");
		
		final TextLabel l6 = new TextLabel(daysLabel);
		// Hidden outside trial mode; hidemode 3 drops it from the layout, so no empty row is left.
		l6.setVisible(mode.equals(LicenseStatus.TRIAL_VERSION));
		l6.setFont(labelFont);
		bodyPanel.add(l6, "cell 0 2, hidemode 3");

		final FormButton b1 = new FormButton(bundle.getString("TrialVersionForm.installLicenseButton.text"));
		// Hidden on macOS; hidemode 3 frees its cell so the remaining buttons stay centered.
		b1.setVisible(!SystemUtils.IS_OS_MAC);
		b1.setFont(buttonFont);
		b1.setForeground(foregroundColor);
		b1.addActionListener(new LicenseInstallActionListener(this));
		buttonPanel.add(b1, "cell 0 0, growy, hidemode 3");

		final FormButton b2 = new FormButton(bundle.getString("TrialVersionForm.trialVersionButton.text"));
		// Disabled rather than hidden when the trial has expired or the license failed. On macOS
		// that leaves exit as the only working button in those modes.
		b2.setEnabled(mode.equals(LicenseStatus.TRIAL_VERSION));
		b2.setFont(buttonFont);
		b2.setForeground(foregroundColor);
		b2.addActionListener(new TrialContinueListener(this));
		buttonPanel.add(b2, "cell 1 0, growy");
		
		final FormButton b3 = new FormButton(bundle.getString("TrialVersionForm.exitButton.text"));
		b3.setFont(buttonFont);
		b3.setForeground(foregroundColor);
		b3.addActionListener(new ExitButtonListener(this));
		buttonPanel.add(b3, "cell 2 0, growy");

		// Closing the window also ends the program, so the dialog cannot be dismissed without
		// choosing a button.
		addWindowListener(new ExitOnCloseListener(this));

		// Sizes the dialog to fit its laid-out content.
		pack();
	}

	/**
	 * Confirm and cancel do nothing here; every action goes through the button listeners.
	 */
	@Override
	protected final void onConfirm() {}

	@Override
	protected final void onCancel() {}
	
	/**
	 * Runs the dialog on its own in expired mode with the system look and feel. A look and feel
	 * failure is only printed, and startup continues.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (UnsupportedLookAndFeelException ex) {
			ex.printStackTrace();
		}
		// The dialog is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new TrialVersionFormLauncher());
	}		
}
