/*
 * Shows a startup dialog for one of three cases: a running trial, an expired trial, or an
 * installed license that failed validation. It lets the user install a license file, continue the
 * trial, open a purchase page or quit. The constructor stores the mode, the validation exception
 * and the remaining days before it calls initComponents, which reads all three to pick the message
 * text, show or hide the days label and enable or disable continuing. Installing a license or
 * continuing disposes the dialog and hands control to Main.initMainWindow, while the exit button
 * and closing the window both end the process.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.license.LicenseController;
import com.solrero.finance.gui.desktop.license.LicenseSignatureVerificationFailedException;
import com.solrero.finance.gui.desktop.license.LicenseValidationFailedException;
import com.solrero.finance.gui.desktop.license.OsVerificationFailedException;
import com.solrero.finance.gui.desktop.license.VersionVerificationFailedException;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXHyperlink;

public class TrialVersionForm extends Form {

	public static enum TrialVersionFormMode {
		TRIAL_VERSION, TRIAL_VERSION_EXPIRED, LICENSE_NOT_VALID;
	}

	private TrialVersionFormMode trialVersionFormMode = null;
	/**
	 * Read only in LICENSE_NOT_VALID mode to choose the message, so it may be null in the other
	 * modes, as main passes it.
	 */
	private LicenseValidationFailedException exception = null;
	/**
	 * Shown only in TRIAL_VERSION mode; the value 1 gets its own last-day wording instead of a
	 * count.
	 */
	private int trialDaysLeft;

	private static final Font TITLE_FONT_13_BOLD = Fonts.STANDARD_FONT_13_BOLD;
	private static final Font TITLE_FONT_13_PLAIN = Fonts.STANDARD_FONT_13;
	private static final Color TITLE_COLOR = new Color(0, 0, 80);

	public TrialVersionForm(TrialVersionFormMode trialVersionFormMode,
			LicenseValidationFailedException exception, int trialDaysLeft,
			UserConfig config) {
		// The config is passed on here and to the license chooser and controller later; the
		// standalone main passes null for it.
		super(null, null, config);
		this.trialVersionFormMode = trialVersionFormMode;
		this.exception = exception;
		this.trialDaysLeft = trialDaysLeft;
		setTitle(bundle.getString("TrialVersionForm.title.text"));
		setIconImages(MainWindow.getIcons());
		// Must run after the three fields are assigned, because building the components reads the
		// mode, exception and day count.
		initComponents();
	}

	@Override
	protected void initComponents() {
		// Passed to ImageComponent along with the 64 by 64 display size, as 2 on Retina displays
		// and 1 elsewhere.
		int scale = Application.isRetina() ? 2 : 1;
		BufferedImage logoImageIcon = null;
		try {
			// If the read fails the stack trace is printed and a null image is still handed to
			// ImageComponent below.
			logoImageIcon = ImageIO.read(ImageResourceLoader.class
					.getResource("app_icon@256.png"));
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		// mainPanel
		mainPanel = new GradientPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		add(mainPanel, BorderLayout.CENTER);
		// imagePanel
		Panel imagePanel = new Panel(new MigLayout("", "[]40[]", "[]"));
		imagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
		mainPanel.add(imagePanel, BorderLayout.NORTH);
		// contentPanel
		Panel contentPanel = new Panel(new MigLayout("", "[]", "[][]"));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		// buttonsPanel
		Panel buttonsPanel = new Panel(new MigLayout("", "push[]10[]10[]push",
				"[30]"));
		// The push gaps on both sides of the three columns keep the buttons centered with 10 pixel
		// spacing; the row is 30 pixels high and each button uses growy to fill it.
		mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

		// logoImage
		ImageComponent logoImage = new ImageComponent(logoImageIcon, 64, 64,
				scale);
		imagePanel.add(logoImage, "cell 0 0");

		// productNameLabel
		Label productNameLabel = new Label(
				bundle.getString("TrialVersionForm.productNameLabel.text"));
		productNameLabel.setFont(new Font("Bookman Old Style", Font.BOLD, 35));
		productNameLabel.setForeground(TITLE_COLOR);
		imagePanel.add(productNameLabel, "cell 1 0, alignx center");

		// textLabel
		String trialText = "";
		// The mode must be non-null, since equals is called on it directly. Mac builds get
		// separate text variants for the two trial modes.
		if (trialVersionFormMode.equals(TrialVersionFormMode.TRIAL_VERSION)) {
			if (SystemUtils.IS_OS_MAC) {
				trialText = bundle
						.getString("TrialVersionForm.trialVersionText.mac");
			} else {
				trialText = bundle
						.getString("TrialVersionForm.trialVersionText");
			}
		} else if (trialVersionFormMode
				.equals(TrialVersionFormMode.TRIAL_VERSION_EXPIRED)) {
			if (SystemUtils.IS_OS_MAC) {
				trialText = bundle
						.getString("TrialVersionForm.trialVersionExpiredText.mac");
			} else {
				trialText = bundle
						.getString("TrialVersionForm.trialVersionExpiredText");
			}
		} else if (trialVersionFormMode
				.equals(TrialVersionFormMode.LICENSE_NOT_VALID)) {
			// Only the three known exception subclasses are matched; a null exception or any other
			// subclass leaves trialText empty and the label blank.
			if (exception instanceof LicenseSignatureVerificationFailedException) {
				trialText = bundle
						.getString("TrialVersionForm.installedLicenseNotValid");
			} else if (exception instanceof OsVerificationFailedException) {
				trialText = bundle
						.getString("TrialVersionForm.licenseNotForThisOs");
			} else if (exception instanceof VersionVerificationFailedException) {
				trialText = bundle
						.getString("TrialVersionForm.licenseNotForThisVersion");
			}
		}

		Label textLabel = new Label(trialText);
		textLabel.setFont(TITLE_FONT_13_PLAIN);
		contentPanel.add(textLabel, "cell 0 0");

		String trialDaysText = "";
		// The text is HTML so the label can render bold parts. For example, 1 gives the bold
		// last-day sentence, while 5 gives the days-left text, a space and a bold 5.
		if (trialDaysLeft == 1) {
			trialDaysText = new StringBuilder("<html><b>")
					.append(bundle.getString("TrialVersionForm.trialLastDayText"))
					.append("</b></html>").toString();
		} else {
			trialDaysText = new StringBuilder("<html>")
					.append(bundle.getString("TrialVersionForm.trialDaysLeftText"))
					.append(" ").append("<b>")
					.append(Integer.toString(trialDaysLeft)).append("</b></html>").toString();
		}

		JXHyperlink link = new JXHyperlink(new PurchaseLink());
		link.setFont(TITLE_FONT_13_PLAIN);
		contentPanel.add(link, "cell 0 1");

		Label daysLabel = new Label(trialDaysText);
		// With hidemode 3, the hidden label takes no space in the layout, so the expired and
		// invalid modes show only the message and the link.
		daysLabel.setVisible(trialVersionFormMode
				.equals(TrialVersionFormMode.TRIAL_VERSION));
		daysLabel.setFont(TITLE_FONT_13_PLAIN);
		contentPanel.add(daysLabel, "cell 0 2, hidemode 3");

		// installLicenseButton
		Button installLicenseButton = new Button(
				bundle.getString("TrialVersionForm.installLicenseButton.text"));
		// Hidden on Mac, and its hidemode 3 collapses the first button column so the other two
		// buttons stay centered.
		installLicenseButton.setVisible(!SystemUtils.IS_OS_MAC);
		installLicenseButton.setFont(TITLE_FONT_13_BOLD);
		installLicenseButton.setForeground(TITLE_COLOR);
		installLicenseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				LicenseFileChooser licenseFileChooser = new LicenseFileChooser(
						TrialVersionForm.this, config);
				int returnVal = licenseFileChooser
						.showOpenDialog(TrialVersionForm.this);
				try {
					// Any other chooser result, such as cancel, does nothing and leaves the dialog
					// open.
					if (returnVal == LicenseFileChooser.APPROVE_OPTION) {
						LicenseController.getInstance(config).installLicense(
								licenseFileChooser.getSelectedFile());
						// Reached only if installLicense returned without throwing. On any
						// exception the dialog stays open and the trial window is not started.
						TrialVersionForm.this.dispose();
						Main.initMainWindow();
					}
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane
							.showMessageDialog(TrialVersionForm.this, bundle
									.getString("License.copyError.text"));
				} catch (LicenseValidationFailedException e) {
					// Maps each known validation failure to its own message. Any other subclass
					// shows an empty message dialog.
					String text = "";
					if (e instanceof LicenseSignatureVerificationFailedException) {
						text = bundle
								.getString("License.licenseNotValidError.text");
					} else if (e instanceof OsVerificationFailedException) {
						text = bundle
								.getString("License.licenseNotForThisOs.text");
					} else if (e instanceof VersionVerificationFailedException) {
						text = bundle
								.getString("License.licenseNotForThisVersion.text");
					}
					JOptionPane.showMessageDialog(TrialVersionForm.this, text);
				}
			}
		});
		buttonsPanel.add(installLicenseButton, "cell 0 0, growy, hidemode 3");

		// useTrialVersionButton
		Button useTrialVersionButton = new Button(
				bundle.getString("TrialVersionForm.trialVersionButton.text"));
		// Outside TRIAL_VERSION mode the user can only install a license or exit.
		useTrialVersionButton.setEnabled(trialVersionFormMode
				.equals(TrialVersionFormMode.TRIAL_VERSION));
		useTrialVersionButton.setFont(TITLE_FONT_13_BOLD);
		useTrialVersionButton.setForeground(TITLE_COLOR);
		useTrialVersionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TrialVersionForm.this.dispose();
				Main.initMainWindow();
			}
		});
		buttonsPanel.add(useTrialVersionButton, "cell 1 0, growy");

		// exitButton
		Button exitButton = new Button(
				bundle.getString("TrialVersionForm.exitButton.text"));
		exitButton.setFont(TITLE_FONT_13_BOLD);
		exitButton.setForeground(TITLE_COLOR);
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		buttonsPanel.add(exitButton, "cell 2 0, growy");

		// Closing the dialog ends the whole application instead of just disposing the window, so
		// the main window is never reached this way.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				try {
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Sizes the dialog to its contents' preferred sizes; nothing sets a fixed size.
		pack();
	}

	/**
	 * The dialog has nothing to save or discard; each button acts directly in its own listener.
	 */
	@Override
	protected void save() {
	}

	@Override
	protected void cancel() {
	}

	/**
	 * The link's visible text and the address it opens come from the same bundle key on each
	 * platform, so the shown text is the target address itself.
	 */
	private class PurchaseLink extends AbstractAction {

		public PurchaseLink() {
			super.putValue(NAME,
					SystemUtils.IS_OS_MAC ? bundle
							.getString("TrialVersionForm.macAppStoreLink")
							: bundle.getString("TrialVersionForm.solreroPurchaseLink"));
			super.putValue(SHORT_DESCRIPTION,
					SystemUtils.IS_OS_MAC ? bundle
							.getString("TrialVersionForm.macAppStoreLinkDescription.text")
							: bundle.getString("TrialVersionForm.solreroPurchaseLinkDescription.text"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// The Mac key points to the store page and the other key to the purchase page. A
				// failure to open the browser is reported in a message dialog instead of being
				// thrown.
				Desktop.getDesktop().browse(
						URI.create(SystemUtils.IS_OS_MAC ? bundle
								.getString("TrialVersionForm.macAppStoreLink")
								: bundle.getString("TrialVersionForm.solreroPurchaseLink")));
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(TrialVersionForm.this,
						bundle.getString("TrialVersionForm.errorOpeningBrowser"));
			}
		}
	}

	/**
	 * Standalone launcher for viewing the dialog: it tries the system look and feel, prints any of
	 * the four failures and keeps the default.
	 */
	public static void main(String[] args) throws InterruptedException {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		// Builds the form on the event dispatch thread, in expired-trial mode with no exception,
		// zero days and no user config.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TrialVersionForm form = new TrialVersionForm(
						TrialVersionFormMode.TRIAL_VERSION_EXPIRED, null, 0, null);
				form.init();
			}
		});
	}

}
