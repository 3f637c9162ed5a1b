/*
 * Builds the settings panel, where the user picks the base currency, the date format and the
 * decimal and grouping separators, makes and restores database backups, checks for updates and
 * installs or removes a license. Setting changes go to a SetupViewModel built once from the user
 * config and the model event aggregator. Most handlers then call Main.restartView(false), while a
 * currency change refreshes a fixed set of views instead. initComponents clears the panel and
 * rebuilds it from the current resource bundle and license state; the constructor and rebuildGUI
 * both call it. Backup and restore choose a file with a native FileDialog on macOS and a
 * JFileChooser elsewhere, then pass the folder and name to the model.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.BackupFailedException;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.database.h2.H2Backup;
import com.solrero.finance.core.persistence.database.h2.H2Restore;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.SetupViewModel;
import com.solrero.finance.gui.common.resources.ValidationMessagesMapper;
import com.solrero.finance.gui.desktop.ConfigLoader;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.CheckBox;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.MessageDialog;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.dialogs.UpdateProductOptionDialog;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.license.LicenseController;
import com.solrero.finance.gui.desktop.license.LicenseController.LicenseType;
import com.solrero.finance.gui.desktop.license.LicenseSignatureVerificationFailedException;
import com.solrero.finance.gui.desktop.license.LicenseValidationFailedException;
import com.solrero.finance.gui.desktop.license.OsVerificationFailedException;
import com.solrero.finance.gui.desktop.license.TrialPeriodExpiredException;
import com.solrero.finance.gui.desktop.license.VersionVerificationFailedException;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.update.UpdateManager;
import com.solrero.finance.gui.desktop.views.forms.LicenseFileChooser;
import com.solrero.finance.gui.desktop.views.forms.TrialVersionForm;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.xml.sax.SAXException;

public class SetupView extends Panel implements View, GuiRebuildListener {

	/**
	 * Created once in the constructor and kept when the panel is rebuilt, so rebuildGUI works on
	 * the same model and its stored backup and restore folders.
	 */
	private SetupViewModel setupViewModel = null;

	/**
	 * Reloaded at the start of each initComponents call, so a rebuild picks up the user's current
	 * language for every label and message.
	 */
	private ResourceBundle bundle = null;

	/**
	 * License type is read when the panel is built, to set the activation button text and the
	 * visibility of the activated message. It is read again on each click to choose between
	 * install and uninstall.
	 */
	private LicenseController licenseController = null;

	/**
	 * The date format listener applies a change only while this is true. It is set false only
	 * around the initial setSelectedItem call in initComponents.
	 */
	private boolean changeDateFormat = true;

	private boolean changeDecimalSeparator = true;

	private boolean changeGroupingSeparator = true;

	/**
	 * Read from ConfigLoader once, when the class loads. It sets the file filter of both choosers
	 * and is appended to backup names chosen outside macOS.
	 */
	private static String BACKUP_FILE_EXTENSION = ConfigLoader.getBackupFileExtension();

	/**
	 * Dark blue text colour shared by most labels, buttons and combo boxes here, and passed to the
	 * confirmation MessageDialogs.
	 */
	private static final Color COLOR = new Color(0, 0, 80);

	private static final Font FONT_12 = Fonts.STANDARD_FONT_12_BOLD;

	private static final Font FONT_13 = Fonts.STANDARD_FONT_13_BOLD;

	private static final Font FONT_16 = Fonts.STANDARD_FONT_16_BOLD;

	public SetupView() {
		// Five columns: 180 px, two default-width columns, an 80 px gap, a column fixed at 180,
		// another 80 px gap, and a last column of 130 to 180 px that may grow. The rows come in
		// pairs of 25 px rows with 30 px gaps between pairs. The final grow row takes the leftover
		// height, so content stays at the top.
		setLayout(new MigLayout("", "[180][][]80[:180:180]80[130:180:180,grow]", "[25][25:25]30[25][25]30[25][25]30[25][25][grow]"));
		setBorder(new EmptyBorder(20, 30, 20, 30));

		// The model and the license controller must exist before initComponents runs, because it
		// reads formats, separators, currencies and the license type from them.
		setupViewModel = new SetupViewModel(Main.getUserConfig(), Main.getModelEventAggregator());
		// Update-check settings are seeded from the GUI config, so the model starts with the saved
		// automatic-check flag and the last check time.
		setupViewModel.setCheckUpdateAutomatically(GuiConfig.getInstance().CHECK_UPDATES_AUTOMATICALLY);
		setupViewModel.setLastUpdateCheck(GuiConfig.getInstance().LAST_UPDATE_CHECK);
		licenseController = LicenseController.getInstance(Main.getUserConfig());

		initComponents();
	}

	private void initComponents() {
		// Clears existing children first, so repeated calls from rebuildGUI replace the controls
		// instead of adding a second set.
		removeAll();
		bundle = Main.getUserConfig().getResourceBundle();
		// Scale 2 on Retina displays and 1 otherwise. It is passed to every ImageComponent
		// together with the 26 px logical icon size.
		int imageScale = Application.isRetina() ? 2 : 1;

		int infoIconSize = 26;
		BufferedImage infoIcon = null;
		// A read failure only prints the stack trace. Building goes on and the info icons receive
		// whatever infoIcon holds.
		try {
			infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Label defaultCurrencyLabel = new Label(bundle.getString("InternationalizationSettings.defaultCurrencyLabel.text"));
		defaultCurrencyLabel.setForeground(COLOR);
		defaultCurrencyLabel.setFont(FONT_13);
		add(defaultCurrencyLabel, "cell 0 0");

		Label dateFormatLabel = new Label(bundle.getString("InternationalizationSettings.dateFormatLabel.text"));
		dateFormatLabel.setForeground(COLOR);
		dateFormatLabel.setFont(FONT_13);
		add(dateFormatLabel, "cell 3 0");

		// Filled from the model's list of formats and preselected with the format currently stored
		// in the model.
		JComboBox dateFormatComboBox = new JComboBox(setupViewModel.getDateFormats().toArray());
		changeDateFormat = false;
		dateFormatComboBox.setSelectedItem(setupViewModel.getDateFormat());
		changeDateFormat = true;
		dateFormatComboBox.setForeground(COLOR);
		dateFormatComboBox.setFont(FONT_13);
		dateFormatComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// Changing the selection fires one DESELECTED event for the old item and one
				// SELECTED event for the new one. Filtering on SELECTED makes the change apply
				// once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final String dateFormat = (String) dateFormatComboBox.getSelectedItem();
					if (changeDateFormat) {
						try {
							// If changeDateFormat throws DataSourceException, restartView is
							// skipped and only the stack trace is printed.
							setupViewModel.changeDateFormat(dateFormat);
							Main.restartView(false);
						} catch (DataSourceException e1) {
							e1.printStackTrace();
						}
					}
				}

			}
		});
		add(dateFormatComboBox, "cell 3 1,grow");

		final JComboBox currencyComboBox = new JComboBox(setupViewModel.getCurrencies().toArray());
		currencyComboBox.setForeground(COLOR);
		currencyComboBox.setFont(FONT_12);
		// The prototype value sizes the combo box by how the current base currency renders, rather
		// than by measuring every item.
		currencyComboBox.setPrototypeDisplayValue(setupViewModel.getBaseCurrency());
		currencyComboBox.setSelectedItem(setupViewModel.getBaseCurrency());
		currencyComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// Unlike the separator and date handlers, this one has no guard flag and no
				// restartView call. After the model stores the new DomainItem, it refreshes the
				// top navigation and the accounts, category and payee views.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					try {
						setupViewModel.changeBaseCurrency((DomainItem) currencyComboBox.getSelectedItem());
						Main.getMainWindow().getTopNavigation().refresh();
						Main.getMainWindow().getContentArea().getAccountsView().refresh();
						Main.getMainWindow().getContentArea().getCategoryView().refresh();
						// All four refreshes sit inside the try, so a DataSourceException from
						// changeBaseCurrency leaves every view unrefreshed.
						Main.getMainWindow().getContentArea().getPayeeView().refresh();
					} catch (DataSourceException exc) {
						exc.printStackTrace();
					}
				}
			}
		});
		add(currencyComboBox, "cell 0 1,grow");


		// Info icon beside the currency box; its tooltip explains what changing the base currency
		// means.
		ImageComponent baseCurrencyInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
		ToolTip.createToolTip(baseCurrencyInfoIcon, bundle.getString("InternationalizationSettings.changeBaseCurrencyInfo.text"));
		add(baseCurrencyInfoIcon, "cell 1 1");

		Label createBackupLabel = new Label(bundle.getString("InternationalizationSettings.createBackupLabel.text"));
		createBackupLabel.setFont(FONT_13);
		createBackupLabel.setForeground(COLOR);
		add(createBackupLabel, "cell 4 0,alignx left");

		Button createBackupButton = new Button(bundle.getString("InternationalizationSettings.createBackupButton.text"));
		createBackupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				backup();
			}
		});
		createBackupButton.setFont(FONT_13);
		createBackupButton.setForeground(COLOR);
		// flowx turns cell 4 1 into a horizontal flow, so the restore button and the backup info
		// icon, added to the same cell later, line up to the right of this button.
		add(createBackupButton, "flowx,cell 4 1,alignx left,growy");

		Button restoreButton = new Button(bundle.getString("InternationalizationSettings.restoreBackupButton.text"));
		restoreButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				restore();
			}
		});
		restoreButton.setFont(FONT_13);
		restoreButton.setForeground(COLOR);
		add(restoreButton, "cell 4 1,alignx left,growy");

		Label decimalPointLabel = new Label(bundle.getString("InternationalizationSettings.decimalPointLabel.text"));
		decimalPointLabel.setForeground(COLOR);
		decimalPointLabel.setFont(FONT_13);
		add(decimalPointLabel, "cell 3 2");

		final JComboBox decimalSeparatorComboBox = new JComboBox(setupViewModel.getDecimalSeparators().toArray());
		changeDecimalSeparator = false;
		decimalSeparatorComboBox.setSelectedItem(setupViewModel.getDecimalSeparator());
		changeDecimalSeparator = true;
		decimalSeparatorComboBox.setForeground(COLOR);
		decimalSeparatorComboBox.setFont(FONT_16);
		decimalSeparatorComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (changeDecimalSeparator) {
						try {
							// The cast requires the model's separator list to hold Character
							// values. Any other item type throws ClassCastException here.
							Character decimalSeparator = (Character) decimalSeparatorComboBox.getSelectedItem();
							setupViewModel.changeDecimalSeparator(decimalSeparator);
							Main.restartView(false);
						} catch (ValidationException exc) {
							decimalSeparatorComboBox.setSelectedItem(setupViewModel.getDecimalSeparator());
							JOptionPane.showMessageDialog(Main.getMainWindow(),
									ValidationMessagesMapper.getValidationMessages(Main.getUserConfig(), exc.getValidationFails()));
							return;
						} catch (DataSourceException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		add(decimalSeparatorComboBox, "cell 3 3,grow");

		Label updatesLabel = new Label(bundle.getString("InternationalizationSettings.updatesLabel.text"));
		// The update controls are hidden on macOS. hidemode 3 on their cells makes hidden
		// components take no layout space.
		updatesLabel.setVisible(!SystemUtils.IS_OS_MAC);
		updatesLabel.setForeground(COLOR);
		updatesLabel.setFont(FONT_13);
		add(updatesLabel, "cell 4 2,alignx left, hidemode 3");

		Button checkForUpdatesButton = new Button(bundle.getString("InternationalizationSettings.checkUpdatesButton.text"));
		checkForUpdatesButton.setVisible(!SystemUtils.IS_OS_MAC);
		checkForUpdatesButton.setFont(FONT_12);
		checkForUpdatesButton.setForeground(COLOR);
		checkForUpdatesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					try {
						// The inner finally restores the default cursor even when checkForUpdate
						// throws, before the outer catch shows its error dialog.
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						UpdateManager.getInstance().checkForUpdate();
					} finally {
						setCursor(Cursor.getDefaultCursor());
					}

					// A non-null version means a newer release was found. The option dialog
					// receives the pay flag from UpdateManager. Otherwise the user is told there
					// is no new version.
					String newVersion = UpdateManager.getInstance().getNewVersion();
					if (newVersion != null) {
						boolean pay = UpdateManager.getInstance().isPay();
						new UpdateProductOptionDialog(Main.getMainWindow(), Main.getUserConfig(), pay).init();
					} else {
						JOptionPane.showMessageDialog(SetupView.this, bundle.getString("InternationalizationSettings.notNewSoftwareVersion.text"));
					}
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("InternationalizationSettings.checkUpdatesFailedErrorMessage.text"));
				} catch (ParserConfigurationException e) {
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("InternationalizationSettings.checkUpdatesServerErrorMessage.text"));
					e.printStackTrace();
				} catch (SAXException e) {
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("InternationalizationSettings.checkUpdatesServerErrorMessage.text"));
					e.printStackTrace();
				}
			}
		});
		add(checkForUpdatesButton, "flowx,cell 4 3,alignx left,growy, hidemode 3");

		Label amountSeparatorLabel = new Label(bundle.getString("InternationalizationSettings.amountSeparatorLabel.text"));
		amountSeparatorLabel.setForeground(COLOR);
		amountSeparatorLabel.setFont(FONT_13);
		add(amountSeparatorLabel, "cell 3 4");

		final JComboBox groupingSeparatorComboBox = new JComboBox(setupViewModel.getGroupingSeparators().toArray());
		// Same pattern as the date format: the flag is false only while the stored grouping
		// separator is preselected.
		changeGroupingSeparator = false;
		groupingSeparatorComboBox.setSelectedItem(setupViewModel.getGroupingSeparator());
		changeGroupingSeparator = true;
		groupingSeparatorComboBox.setForeground(COLOR);
		groupingSeparatorComboBox.setFont(FONT_16);
		groupingSeparatorComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (changeGroupingSeparator) {
						try {
							Character groupingSeparator = (Character) groupingSeparatorComboBox.getSelectedItem();
							setupViewModel.changeGroupingSeparator(groupingSeparator);
							Main.restartView(false);
						} catch (ValidationException exc) {
							// On a rejected separator the box is reset to the model's stored
							// value, the messages are shown, and the return skips restartView.
							groupingSeparatorComboBox.setSelectedItem(setupViewModel.getGroupingSeparator());
							JOptionPane.showMessageDialog(Main.getMainWindow(),
									ValidationMessagesMapper.getValidationMessages(Main.getUserConfig(), exc.getValidationFails()));
							return;
						} catch (DataSourceException e1) {
							e1.printStackTrace();
						}
					}
				}

			}
		});

		Label licenseActivationLabel = new Label(bundle.getString("InternationalizationSettings.licenseActivationLabel.text"));
		licenseActivationLabel.setVisible(!SystemUtils.IS_OS_MAC);
		licenseActivationLabel.setForeground(COLOR);
		licenseActivationLabel.setFont(FONT_13);
		add(licenseActivationLabel, "cell 4 4,alignx left");
		// Added after the license label even though it was created earlier. Placement comes from
		// the explicit cell, not from the order of add calls.
		add(groupingSeparatorComboBox, "cell 3 5,grow, hidemode 3");

		ImageComponent backupInfoImg = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
		// The tooltip text differs on macOS, where backup and restore use the native FileDialog
		// instead of a filtered JFileChooser.
		ToolTip.createToolTip(backupInfoImg, SystemUtils.IS_OS_MAC ? bundle.getString("InternationalizationSettings.backupInfo.mac.text") : bundle.getString("InternationalizationSettings.backupInfo.text"));
		// Joins the flowx cell 4 1 next to the backup and restore buttons, aligned to the top of
		// that cell.
		add(backupInfoImg, "cell 4 1,alignx left,aligny top, hidemode 3");

		Label licenseActivationMessageLabel = new Label(bundle.getString("InternationalizationSettings.productActivatedMessage.text"));
		// Shown only outside macOS and only when the license type is ACTIVE_LICENSE when the panel
		// is built.
		licenseActivationMessageLabel.setVisible(!SystemUtils.IS_OS_MAC && licenseController.getLicenseType().equals(LicenseType.ACTIVE_LICENSE));
		licenseActivationMessageLabel.setFont(FONT_12);
		licenseActivationMessageLabel.setForeground(new Color(128,0,64));
		licenseActivationMessageLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 20));
		add(licenseActivationMessageLabel, "flowx,hidemode 3,cell 4 5,alignx left");

		CheckBox checkBox = new CheckBox(bundle.getString("InternationalizationSettings.checkUpdatesCheckBox.text"));
		checkBox.setVisible(!SystemUtils.IS_OS_MAC);
		// The initial state comes from GuiConfig. Later toggles update only the model, mapping
		// SELECTED to true and DESELECTED to false.
		checkBox.setSelected(GuiConfig.getInstance().CHECK_UPDATES_AUTOMATICALLY);
		checkBox.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
		checkBox.setFont(FONT_12);
		checkBox.setForeground(COLOR);
		checkBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					setupViewModel.setCheckUpdateAutomatically(true);
				} else if (event.getStateChange() == ItemEvent.DESELECTED) {
					setupViewModel.setCheckUpdateAutomatically(false);
				}
			}
		});
		add(checkBox, "cell 4 3,alignx right,aligny center, hidemode 3");

		ImageComponent checkForUpdatesInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
		checkForUpdatesInfoIcon.setVisible(!SystemUtils.IS_OS_MAC);
		ToolTip.createToolTip(checkForUpdatesInfoIcon, bundle.getString("InternationalizationSettings.checkForUpdatesInfoIcon.text"));
		add(checkForUpdatesInfoIcon, "cell 4 3, hidemode 3");

		// Label chosen by license type at build time: TRIAL_LICENSE shows the activation text,
		// ACTIVE_LICENSE shows the deactivation text, and any other type leaves the button with an
		// empty label.
		Button licenseActivationButton = new Button(licenseController.getLicenseType().equals(LicenseType.TRIAL_LICENSE) ? bundle.getString("InternationalizationSettings.licenseActivationButton.text") : licenseController.getLicenseType().equals(LicenseType.ACTIVE_LICENSE) ? bundle.getString("InternationalizationSettings.licenseDeactivationButton.text") : "");
		licenseActivationButton.setVisible(!SystemUtils.IS_OS_MAC);
		licenseActivationButton.setFont(FONT_12);
		licenseActivationButton.setForeground(COLOR);
		licenseActivationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Trial: a license file is installed only if the chooser returns APPROVE_OPTION,
				// and then the view restarts. Cancelling does nothing.
				if (licenseController.getLicenseType().equals(LicenseType.TRIAL_LICENSE)) {
					LicenseFileChooser licenseFileChooser = new LicenseFileChooser(Main.getMainWindow(), Main.getUserConfig());
					int returnVal = licenseFileChooser.showOpenDialog(Main.getMainWindow());
					try {
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							licenseController.installLicense(licenseFileChooser.getSelectedFile());
							Main.restartView(false);
						}
					} catch (IOException exc) {
						exc.printStackTrace();
						JOptionPane.showMessageDialog(Main.getMainWindow(), bundle.getString("License.copyError.text"));
					} catch (LicenseValidationFailedException e) {
						// Picks a message by failure subtype: signature, operating system or
						// version. Any other LicenseValidationFailedException subtype shows a
						// dialog with no text.
						String text = e instanceof LicenseSignatureVerificationFailedException ? bundle.getString("License.licenseNotValidError.text") : e instanceof OsVerificationFailedException ? bundle.getString("License.licenseNotForThisOs.text") : e instanceof VersionVerificationFailedException ? bundle.getString("License.licenseNotForThisVersion.text") : "";
						JOptionPane.showMessageDialog(Main.getMainWindow(), text);
					}
				} else if (licenseController.getLicenseType().equals(LicenseType.ACTIVE_LICENSE)) {
					Object[] options = {bundle.getString("UninstallLicenseDialog.unistallButton.text"), bundle.getString("UninstallLicenseDialog.cancelButton.text")};
					// The custom options put uninstall at index 0, which equals
					// JOptionPane.YES_OPTION, and cancel at index 1, which is the default button.
					// Closing the dialog returns a value other than YES_OPTION, so nothing
					// happens.
					int option = JOptionPane.showOptionDialog(Main.getMainWindow(), bundle.getString("UninstallLicenseDialog.question.text"), bundle.getString("UninstallLicenseDialog.title.text"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
					if (option == JOptionPane.YES_OPTION) {
						try {
							licenseController.uninstallLicense();
							Main.restartView(false);
							SetupView.this.repaint();
						} catch (TrialPeriodExpiredException e) {
							Main.getMainWindow().dispose();
							TrialVersionForm trialVersionForm = new TrialVersionForm(TrialVersionForm.TrialVersionFormMode.TRIAL_VERSION_EXPIRED, null, 0, Main.getUserConfig());
							trialVersionForm.init();
						} catch (DataSourceException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// The activation button, the agreement button and the activated message all flow in cell 4
		// 5, in the order they are added.
		add(licenseActivationButton, "cell 4 5,alignx left,growy, hidemode 3");

		Button licenseAgreementButton = new Button(bundle.getString("InternationalizationSettings.showLicenseButton.text"));
		licenseAgreementButton.setVisible(!SystemUtils.IS_OS_MAC);
		licenseAgreementButton.setFont(FONT_12);
		licenseAgreementButton.setForeground(COLOR);
		licenseAgreementButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each click creates and initialises a new ShowLicenseWindow.
				ShowLicenseWindow showLicenseWindow = new ShowLicenseWindow();
				showLicenseWindow.init();
			}
		});
		add(licenseAgreementButton, "cell 4 5,alignx left,growy, hidemode 3");
	}

	/**
	 * Has no body; this panel changes only through rebuildGUI and its own listeners.
	 */
	public void refresh() {
	}

	private void backup() {
		// On macOS the native save dialog is used. The chosen name is passed through as typed,
		// with no extension appended.
		if (SystemUtils.IS_OS_MAC) {
			FileDialog fileDialog = new FileDialog(Main.getMainWindow(), bundle.getString("InternationalizationSettings.backupFileChooserTitle"), FileDialog.SAVE);
			fileDialog.setVisible(true);
			String selectedFile = fileDialog.getFile();
			String selectedDir = fileDialog.getDirectory();
			// getFile returns null when the dialog is cancelled, so nothing is saved.
			if (selectedFile != null) {
				try {
					setupViewModel.setBackupDir(selectedDir);
					setupViewModel.setBackupFileName(selectedFile);
					setupViewModel.createBackup();
					new MessageDialog(bundle.getString("InternationalizationSettings.backupCreated.text"), FONT_13, COLOR, 2000);
				} catch (BackupFailedException e) {
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("InternationalizationSettings.backupCreationFailed.text"));
				} catch (ValidationException e) {
					// Only BACKUP_FILE_NAME_NOT_DEFINED produces a message. A ValidationException
					// with other failures shows nothing.
					if (e.containsValidationFail(H2Backup.H2BackupValidationFail.BACKUP_FILE_NAME_NOT_DEFINED)) {
						JOptionPane.showMessageDialog(SetupView.this, bundle.getString("H2Backup.backupFileNameNotDefined"));
					}
				}
			}
		} else {
			// Opens in the model's stored backup folder. With the accept-all filter turned off,
			// only the backup-extension filter is offered.
			JFileChooser backupFileChooser = new JFileChooser(setupViewModel.getBackupDir());
			backupFileChooser.setDialogTitle(bundle.getString("InternationalizationSettings.backupFileChooserTitle"));
			backupFileChooser.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(bundle.getString("InternationalizationSettings.fileExtensionFullName.text"), BACKUP_FILE_EXTENSION);
			backupFileChooser.addChoosableFileFilter(filter);
			int returnVal = backupFileChooser.showSaveDialog(SetupView.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					setupViewModel.setBackupDir(backupFileChooser.getSelectedFile().getParent());
					// The extension is always appended to the typed name. For example, typing
					// "books" with extension ext stores "books.ext" in the folder that holds the
					// selected file.
					setupViewModel.setBackupFileName(backupFileChooser.getSelectedFile().getName() + "." + BACKUP_FILE_EXTENSION);
					setupViewModel.createBackup();
					new MessageDialog(bundle.getString("InternationalizationSettings.backupCreated.text"), FONT_13, COLOR, 2000);
				} catch (BackupFailedException e) {
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("InternationalizationSettings.backupCreationFailed.text"));
				} catch (ValidationException e) {
					if (e.containsValidationFail(H2Backup.H2BackupValidationFail.BACKUP_FILE_NAME_NOT_DEFINED)) {
						JOptionPane.showMessageDialog(SetupView.this, bundle.getString("H2Backup.backupFileNameNotDefined"));
					}
				}
			}
		}
	}

	private void restore() {
		// Both branches leave selectedFile null when the user cancels, so the shared tail below
		// runs only after a real selection.
		String selectedFile = null;
		String selectedDir = null;
		if (SystemUtils.IS_OS_MAC) {
			FileDialog fileDialog = new FileDialog(Main.getMainWindow(), bundle.getString("InternationalizationSettings.restoreFileChooserTitle"), FileDialog.LOAD);
			fileDialog.setVisible(true);
			selectedFile = fileDialog.getFile();
			selectedDir = fileDialog.getDirectory();
		} else {
			// Starts in the model's stored restore folder. As with backup, only backup-extension
			// files are offered.
			JFileChooser restoreFileChooser = new JFileChooser(setupViewModel.getRestoreDir());
			restoreFileChooser.setDialogTitle(bundle.getString("InternationalizationSettings.restoreFileChooserTitle"));
			restoreFileChooser.setApproveButtonText(bundle.getString("InternationalizationSettings.restoreFileChooserApproveButton"));
			restoreFileChooser.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter restoreFilter = new FileNameExtensionFilter(bundle.getString("InternationalizationSettings.fileExtensionFullName.text"), BACKUP_FILE_EXTENSION);
			restoreFileChooser.addChoosableFileFilter(restoreFilter);

			int returnVal = restoreFileChooser.showOpenDialog(SetupView.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				selectedFile = restoreFileChooser.getSelectedFile().getName();
				selectedDir = restoreFileChooser.getSelectedFile().getParent();
			}
		}
		if (selectedFile != null) {
			try {
				setupViewModel.setRestoreDir(selectedDir);
				setupViewModel.setRestoreFileName(selectedFile);
				// If restoreFromBackup throws, the restart below is never scheduled.
				setupViewModel.restoreFromBackup();
				// invokeLater queues the session restart and the confirmation on the event thread,
				// to run after this button handler has returned.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							Main.restartUserSession();
							new MessageDialog(bundle.getString("InternationalizationSettings.dateRestored.text"), FONT_13, COLOR, 2500);
						} catch (DataSourceException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (ValidationException exc) {
				// The two validation failures are checked in order and only the first match shows
				// a message. Other failures show nothing.
				if (exc.containsValidationFail(H2Restore.H2RestoreValidationFail.RESTORE_FILE_NAME_NOT_DEFINED)) {
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("H2Backup.restoreFileNameNotDefined"));
				} else if (exc.containsValidationFail(H2Restore.H2RestoreValidationFail.RESTORE_FILE_NOT_EXISTS)) {
					JOptionPane.showMessageDialog(SetupView.this, bundle.getString("H2Backup.restoreFileNotExists"));
				}
			} catch (RestoreFailedException e) {
				e.printStackTrace();
				// A failed restore shows a transient MessageDialog rather than a modal
				// JOptionPane.
				new MessageDialog(bundle.getString("InternationalizationSettings.restoreFromBackupFailed.text"), FONT_13, COLOR, 1500);
			} catch (DataSourceConnectionException e) {
				e.printStackTrace();
				// After the database connection is lost, the user sees a message and then
				// System.exit(0) ends the whole application.
				JOptionPane.showMessageDialog(SetupView.this, bundle.getString("SetupView.failedToConnectToDatabase"));
				System.exit(0);
			}
		}
	}

	@Override
	public void rebuildGUI() {
		initComponents();
	}

	/**
	 * Returns the single model instance that every handler in this panel uses.
	 */
	public SetupViewModel getModel() {
		return setupViewModel;
	}
}
