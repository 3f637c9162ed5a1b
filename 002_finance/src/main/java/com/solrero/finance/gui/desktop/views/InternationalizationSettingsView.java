/*
 * Builds a settings panel as a MigLayout grid of labels, combos, checkboxes and buttons. Their
 * values come from a SettingsModel and their texts from the configuration's resource bundle. The
 * listener and action classes in this package receive the view itself and work through its
 * package-private fields, mainly settingsModel and three enable flags that silence selection
 * events while a combo's stored value is being selected. refresh() throws away and rebuilds every
 * component, so the panel shows the model's current values again. createBackup and restoreBackup
 * ask for a file with a native FileDialog on macOS and a JFileChooser elsewhere, then pass the
 * directory and file name to the model.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.exception.BackupException;
import com.solrero.finance.core.exception.DatabaseConnectionException;
import com.solrero.finance.core.exception.RestoreException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.persistence.database.h2.H2BackupError;
import com.solrero.finance.core.persistence.database.h2.H2RestoreError;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.DesktopSettings;
import com.solrero.finance.gui.desktop.DesktopPreferences;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.FormCheckBox;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.NotificationDialog;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.components.DialogUtils;
import com.solrero.finance.gui.desktop.interfaces.Refreshable;
import com.solrero.finance.gui.desktop.licensing.LicenseManager;
import com.solrero.finance.gui.desktop.licensing.LicenseType;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.common.models.SettingsModel;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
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

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;

public final class InternationalizationSettingsView extends BasePanel2 implements Refreshable {
    /**
     * Shared with the listeners and actions, which read and write settings through it. It is
     * created once in the constructor and kept across rebuilds.
     */
    SettingsModel settingsModel = null;
    /**
     * Reloaded on every build, so texts follow the configuration's current bundle after refresh().
     * The backup methods also read it, so a build must have run first; the constructor makes sure
     * one has.
     */
    ResourceBundle bundle = null;
    /**
     * Must be set before buildComponents runs, because the build asks it for the license type.
     */
    LicenseManager licenseManager = null;
    /**
     * While this is false, DateFormatChangeListener ignores selection events. buildComponents sets
     * it to false around the selection of the stored format.
     */
    boolean dateFormatChangeEnabled = true;
    /**
     * decimalPointEnabled and amountSeparatorEnabled are cleared the same way around the selection
     * of their combos' stored values; AmountSeparatorChangeListener checks amountSeparatorEnabled.
     */
    boolean decimalPointEnabled = true;
    boolean amountSeparatorEnabled = true;
    /**
     * Read once when the class loads. It is used as the only file filter in both choosers and, on
     * non-macOS systems, as the suffix added to backup file names.
     */
    static String fileExtension = DesktopSettings.getBackupFileExtension();

    static final Color foregroundColor = new Color(0, 0, 80);
    private static final Font buttonFont = Fonts.BUTTON;
    static final Font labelFont = Fonts.LABEL;
    private static final Font comboFont = Fonts.COMBO;

    /**
     * The model and the license manager are created before buildComponents is called, because the
     * build reads both of them.
     */
    public InternationalizationSettingsView() {
        // Columns: 0 holds the currency combo and the two checkboxes, 1 holds their info icons, 3
        // the format labels and combos, and 4 the backup, update and license controls. Column 2
        // gets no component here. 80-pixel gaps come before columns 3 and 4. Rows come in
        // label/control pairs separated by 30-pixel gaps, and a last row takes up any spare
        // height.
        setLayout(new MigLayout("", "[180][][]80[:180:180]80[130:180:180,grow]", "[25][25:25]30[25][25]30[25][25]30[25][25][grow]"));
        setBorder(new EmptyBorder(20, 30, 20, 30));

        // initialize the model
        settingsModel = new SettingsModel(Main.getConfig(), Main.getCommonManager());
        // refresh the cached boolean
        settingsModel.setCheckForUpdates(DesktopPreferences.getInstance().checkForUpdates);
        this.licenseManager = LicenseManager.getInstance(Main.getConfig());
        buildComponents();
    }

    private void buildComponents() {
        // Clearing first lets refresh() call this again without stacking a second set of
        // components and listeners on the panel.
        this.removeAll();
        // add the form
        bundle = Main.getConfig().getResourceBundle();
        // 2 on HiDPI screens, otherwise 1. This value is passed to every IconLabel created below.
        int iconSize = AppContext.isHiDpi() ? 2 : 1;
        BufferedImage infoImage = null;
        try {
            // The name is resolved relative to ImageResourceLoader's package. If reading fails,
            // the error is printed, infoImage stays null, and the IconLabels are still built with
            // it.
            infoImage = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextLabel baseCurrencyLabel = new TextLabel(bundle.getString("InternationalizationSettings.defaultCurrencyLabel.text"));
        baseCurrencyLabel.setForeground(foregroundColor);
        baseCurrencyLabel.setFont(labelFont);
        add(baseCurrencyLabel, "cell 0 0");

        TextLabel dateFormatLabel = new TextLabel(bundle.getString("InternationalizationSettings.dateFormatLabel.text"));
        dateFormatLabel.setForeground(foregroundColor);
        dateFormatLabel.setFont(labelFont);
        add(dateFormatLabel, "cell 3 0");

        // initialize the date format combo
        JComboBox dateFormatCombo = new JComboBox<>(settingsModel.getDateFormats().toArray());
        // set the selected item
        dateFormatChangeEnabled = false;
        dateFormatCombo.setSelectedItem(settingsModel.getDateFormat());
        dateFormatChangeEnabled = true;
        dateFormatCombo.setForeground(foregroundColor);
        dateFormatCombo.setFont(labelFont);
        // The listener is attached only after the initial selection, so building the panel never
        // writes the format back to the model.
        dateFormatCombo.addItemListener(new DateFormatChangeListener(this, dateFormatCombo));
        add(dateFormatCombo, "cell 3 1,grow");

        // initialize the base currency combo
        JComboBox baseCurrencyCombo = new JComboBox<>(settingsModel.getCurrencies().toArray());
        baseCurrencyCombo.setForeground(foregroundColor);
        baseCurrencyCombo.setFont(buttonFont);
        // With a prototype value, Swing sizes the combo from the base currency's text instead of
        // measuring every item.
        baseCurrencyCombo.setPrototypeDisplayValue(settingsModel.getBaseCurrency());
        baseCurrencyCombo.setSelectedItem(settingsModel.getBaseCurrency());
        baseCurrencyCombo.addItemListener(new BaseCurrencyChangeListener(this, baseCurrencyCombo));
        add(baseCurrencyCombo, "cell 0 1,grow");

        IconLabel baseCurrencyInfoLabel = new IconLabel(infoImage, 26, 26, iconSize);
        DialogUtils.setInfoText(baseCurrencyInfoLabel,
                bundle.getString("InternationalizationSettings.changeBaseCurrencyInfo.text"));
        add(baseCurrencyInfoLabel, "cell 1 1");

        TextLabel createBackupLabel = new TextLabel(bundle.getString("InternationalizationSettings.createBackupLabel.text"));
        createBackupLabel.setFont(labelFont);
        createBackupLabel.setForeground(foregroundColor);
        add(createBackupLabel, "cell 4 0,alignx left");

        FormButton manageDatabasesButton = new FormButton(bundle.getString("InternationalizationSettings.manageDatabases.text"));
        manageDatabasesButton.setFont(labelFont);
        manageDatabasesButton.setForeground(foregroundColor);
        manageDatabasesButton.addActionListener(new ManageDatabasesAction(this));
        // flowx makes cell 4 1 place its components left to right in the order they are added:
        // this button, then create, restore, and the backup info icon added further down.
        add(manageDatabasesButton, "flowx,cell 4 1,alignx left,growy");

        FormButton createBackupButton = new FormButton(bundle.getString("InternationalizationSettings.createBackupButton.text"));
        createBackupButton.addActionListener(new CreateBackupAction(this));
        createBackupButton.setFont(labelFont);
        createBackupButton.setForeground(foregroundColor);
        add(createBackupButton, "cell 4 1,alignx left,growy");

        FormButton restoreBackupButton = new FormButton(bundle.getString("InternationalizationSettings.restoreBackupButton.text"));
        restoreBackupButton.addActionListener(new RestoreBackupAction(this));
        restoreBackupButton.setFont(labelFont);
        restoreBackupButton.setForeground(foregroundColor);
        add(restoreBackupButton, "cell 4 1,alignx left,growy");

        // initialize and add the clearing synchronize checkbox
        FormCheckBox synchronizedCheckBox = new FormCheckBox(bundle.getString("InternationalizationSettings.synchronizeClearedCheckBox.text"));
        // The stored state is set before the listener is attached, so setting it does not write
        // the value back. The checkbox below follows the same order.
        synchronizedCheckBox.setSelected(settingsModel.isSynchronizeCleared());
        synchronizedCheckBox.setFont(labelFont);
        synchronizedCheckBox.setForeground(foregroundColor);
        synchronizedCheckBox.setBorder(BorderFactory.createEmptyBorder());
        synchronizedCheckBox.addItemListener(new SynchronizeClearedListener(this));

        add(synchronizedCheckBox, "cell 0 2,grow");
        IconLabel clearingSynchronizeInfoLabel = new IconLabel(infoImage, 26, 26, iconSize);
        DialogUtils.setInfoText(clearingSynchronizeInfoLabel, bundle.getString("InternationalizationSettings.clearingSynchronizeInfo.text"));
        add(clearingSynchronizeInfoLabel, "cell 1 2");

        // add the sync cleared when executed checkbox
        FormCheckBox syncClearedWhenExecutedCheckBox = new FormCheckBox(bundle.getString("InternationalizationSettings.clearedWhenExecutedCheckBox.text"));
        syncClearedWhenExecutedCheckBox.setSelected(settingsModel.isClearedWhenExecuted());
        syncClearedWhenExecutedCheckBox.setFont(labelFont);
        syncClearedWhenExecutedCheckBox.setForeground(foregroundColor);
        syncClearedWhenExecutedCheckBox.setBorder(BorderFactory.createEmptyBorder());
        syncClearedWhenExecutedCheckBox.addItemListener(new ClearedWhenExecutedListener(this));
        add(syncClearedWhenExecutedCheckBox, "cell 0 3,growx,aligny bottom");
        IconLabel clearedWhenExecutedInfoLabel = new IconLabel(infoImage, 26, 26, iconSize);
        DialogUtils.setInfoText(clearedWhenExecutedInfoLabel, bundle.getString("InternationalizationSettings.clearedWhenExecutedInfo.text"));
        add(clearedWhenExecutedInfoLabel, "cell 1 3");


        // initialize the decimal point combo
        TextLabel decimalPointLabel = new TextLabel(bundle.getString("InternationalizationSettings.decimalPointLabel.text"));
        decimalPointLabel.setForeground(foregroundColor);
        decimalPointLabel.setFont(labelFont);
        add(decimalPointLabel, "cell 3 2");

        JComboBox decimalPointCombo = new JComboBox<>(settingsModel.getDecimalPoints().toArray());
        // set the selected item
        this.decimalPointEnabled = false;
        decimalPointCombo.setSelectedItem(settingsModel.getDecimalPoint());
        this.decimalPointEnabled = true;
        decimalPointCombo.setForeground(foregroundColor);
        decimalPointCombo.setFont(comboFont);
        decimalPointCombo.addItemListener(new DecimalPointChangeListener(this, decimalPointCombo));
        add(decimalPointCombo, "cell 3 3,grow");


        TextLabel updatesLabel = new TextLabel(bundle.getString("InternationalizationSettings.updatesLabel.text"));
        // Update, license and activation controls are hidden on macOS. With hidemode 3, a hidden
        // component gives up its space in the grid.
        updatesLabel.setVisible(!SystemUtils.IS_OS_MAC);
        updatesLabel.setForeground(foregroundColor);
        updatesLabel.setFont(labelFont);
        add(updatesLabel, "cell 4 2,alignx left, hidemode 3");

        FormButton updatesButton = new FormButton(bundle.getString("InternationalizationSettings.checkUpdatesButton.text"));
        updatesButton.setVisible(!SystemUtils.IS_OS_MAC);
        updatesButton.setFont(buttonFont);
        updatesButton.setForeground(foregroundColor);
        updatesButton.addActionListener(new CheckUpdatesAction(this));
        add(updatesButton, "flowx,cell 4 3,alignx left,growy, hidemode 3");

        TextLabel amountSeparatorLabel = new TextLabel(bundle.getString("InternationalizationSettings.amountSeparatorLabel.text"));
        amountSeparatorLabel.setForeground(foregroundColor);
        amountSeparatorLabel.setFont(labelFont);
        add(amountSeparatorLabel, "cell 3 4");
        //Amount separator combo
        JComboBox amountSeparatorCombo = new JComboBox<>(settingsModel.getAmountSeparators().toArray());
        amountSeparatorEnabled = false;
        amountSeparatorCombo.setSelectedItem(settingsModel.getAmountSeparator());
        amountSeparatorEnabled = true;
        amountSeparatorCombo.setForeground(foregroundColor);
        amountSeparatorCombo.setFont(comboFont);
        amountSeparatorCombo.addItemListener(new AmountSeparatorChangeListener(this, amountSeparatorCombo));
        add(amountSeparatorCombo, "cell 3 5,grow, hidemode 3");


        TextLabel licenseLabel = new TextLabel(bundle.getString("InternationalizationSettings.licenseActivationLabel.text"));
        // This label has no hidemode, so on macOS it is hidden but still keeps the space of its
        // cell.
        licenseLabel.setVisible(!SystemUtils.IS_OS_MAC);
        licenseLabel.setForeground(foregroundColor);
        licenseLabel.setFont(labelFont);
        add(licenseLabel, "cell 4 4,alignx left");

        IconLabel createBackupInfoLabel = new IconLabel(infoImage, 26, 26, iconSize);
        DialogUtils.setInfoText(createBackupInfoLabel, SystemUtils.IS_OS_MAC ?
                bundle.getString("InternationalizationSettings.backupInfo.mac.text") : bundle.getString("InternationalizationSettings.backupInfo.text"));
        // Added after the three buttons, so it comes last in the flow of cell 4 1. On macOS it
        // shows the separate macOS backup text chosen above.
        add(createBackupInfoLabel, "hidemode 3,cell 4 1,alignx left,aligny top");

        TextLabel productActivatedLabel = new TextLabel(bundle.getString("InternationalizationSettings.productActivatedMessage.text"));
        // Visible only outside macOS and with an active license. It shares cell 4 5 with the
        // activation and license buttons added next.
        productActivatedLabel.setVisible(!SystemUtils.IS_OS_MAC && licenseManager.getLicenseType().equals(LicenseType.ACTIVE_LICENSE));
        productActivatedLabel.setFont(buttonFont);
        productActivatedLabel.setForeground(new Color(128, 0, 64));
        productActivatedLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 20));
        add(productActivatedLabel, "flowx,hidemode 3,cell 4 5,alignx left");

        FormCheckBox checkForUpdatesCheckBox = new FormCheckBox(bundle.getString("InternationalizationSettings.checkUpdatesCheckBox.text"));
        checkForUpdatesCheckBox.setVisible(!SystemUtils.IS_OS_MAC);
        // The initial state comes from DesktopPreferences, the same value the constructor copied
        // into the model. It is set before the listener is attached, so nothing is written back.
        checkForUpdatesCheckBox.setSelected(DesktopPreferences.getInstance().checkForUpdates);
        checkForUpdatesCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
        checkForUpdatesCheckBox.setFont(buttonFont);
        checkForUpdatesCheckBox.setForeground(foregroundColor);
        checkForUpdatesCheckBox.addItemListener(new CheckUpdatesListener(this));
        add(checkForUpdatesCheckBox, "cell 4 3,alignx right,aligny center, hidemode 3");

        IconLabel checkForUpdatesInfoIcon =  new IconLabel(infoImage, 26, 26, iconSize);
        checkForUpdatesInfoIcon.setVisible(!SystemUtils.IS_OS_MAC);
        DialogUtils.setInfoText(checkForUpdatesInfoIcon,
                bundle.getString("InternationalizationSettings.checkForUpdatesInfoIcon.text"));
        add(checkForUpdatesInfoIcon, "cell 4 3, hidemode 3");

        // The caption depends on the license type: TRIAL_LICENSE shows the activation text,
        // ACTIVE_LICENSE shows the deactivation text, and any other type leaves the button with an
        // empty caption.
        FormButton licenseActivationButton = new FormButton(licenseManager.getLicenseType().equals(LicenseType.TRIAL_LICENSE) ?
                bundle.getString("InternationalizationSettings.licenseActivationButton.text") : (licenseManager.getLicenseType().equals(LicenseType.ACTIVE_LICENSE) ? bundle.getString("InternationalizationSettings.licenseDeactivationButton.text") : ""));
        licenseActivationButton.setVisible(!SystemUtils.IS_OS_MAC);
        licenseActivationButton.setFont(buttonFont);
        licenseActivationButton.setForeground(foregroundColor);
        licenseActivationButton.addActionListener(new LicenseActivationAction(this));
        add(licenseActivationButton, "cell 4 5,alignx left,growy, hidemode 3");

        FormButton viewLicensesButton = new FormButton(bundle.getString("InternationalizationSettings.showLicenseButton.text"));
        viewLicensesButton.setVisible(!SystemUtils.IS_OS_MAC);
        viewLicensesButton.setFont(buttonFont);
        viewLicensesButton.setForeground(foregroundColor);
        viewLicensesButton.addActionListener(new ShowLicenseAction(this));
        add(viewLicensesButton, "cell 4 5,alignx left,growy, hidemode 3");
    }

    @Override
    public final void refresh() {
        // Rebuilds the whole panel from the model's current values, creating new components and
        // listeners each time.
        buildComponents();
    }

    public final SettingsModel getSettingsModel() {
        return settingsModel;
    }

    // asks for a target file and writes a backup of the database to it
    void createBackup() {
        // On macOS a native save dialog is used. getFile() returns null when the user cancels,
        // which ends the method without touching the model.
        if (SystemUtils.IS_OS_MAC) {
            FileDialog dialog = new FileDialog(Main.getMainWindow(), bundle.getString("InternationalizationSettings.backupFileChooserTitle"),
                    FileDialog.SAVE);
            dialog.setVisible(true);
            String file = dialog.getFile();
            String directory = dialog.getDirectory();
            if (file != null) {
                try {
                    settingsModel.setBackupDirectory(directory);
                    // On this path the name is passed exactly as typed; no extension is added.
                    settingsModel.setBackupFileName(file);
                    // The model is given the directory and name first, because createBackup()
                    // takes no arguments.
                    settingsModel.createBackup();
                    new NotificationDialog(bundle.getString("InternationalizationSettings.backupCreated.text"),
                            labelFont, foregroundColor);
                } catch (BackupException ex) {
                    // Code 1 shows the inaccessible-directory message; any other backup failure
                    // shows the generic failure message.
                    if (ex.getCode() == 1) {
                        JOptionPane.showMessageDialog(this,
                                bundle.getString("InternationalizationSettings.backupDirNotAccessible"));
                        return;
                    }
                    JOptionPane.showMessageDialog(this,
                            bundle.getString("InternationalizationSettings.backupCreationFailed.text"));
                } catch (ValidationException ex) {
                    // Only the undefined-file-name error shows a message; any other validation
                    // error ends with no feedback.
                    if (ex.containsError(H2BackupError.BACKUP_FILE_NAME_NOT_DEFINED)) {
                        JOptionPane.showMessageDialog(this, bundle.getString("H2Backup.backupFileNameNotDefined"));
                    }
                }
            }
        } else {
            // Opens in the last backup directory stored in the model. Because the accept-all
            // filter is removed, only the backup extension filter is offered.
            JFileChooser chooser = new JFileChooser(settingsModel.getBackupDirectory());
            chooser.setDialogTitle(bundle.getString("InternationalizationSettings.backupFileChooserTitle"));
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(bundle.getString("InternationalizationSettings.fileExtensionFullName.text"),
                    fileExtension));
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                try {
                    settingsModel.setBackupDirectory(chooser.getSelectedFile().getParent());
                    // The extension is always added to the typed name. For example, choosing
                    // /data/march gives directory /data and the name march, then a dot, then
                    // fileExtension.
                    settingsModel.setBackupFileName(chooser.getSelectedFile().getName() + "." + fileExtension);
                    settingsModel.createBackup();
                    new NotificationDialog(bundle.getString("InternationalizationSettings.backupCreated.text"),
                            labelFont, foregroundColor);
                } catch (BackupException ex) {
                    if (ex.getCode() == 1) {
                        JOptionPane.showMessageDialog(this,
                                bundle.getString("InternationalizationSettings.backupDirNotAccessible"));
                        return;
                    }
                    JOptionPane.showMessageDialog(this,
                            bundle.getString("InternationalizationSettings.backupCreationFailed.text"));
                } catch (ValidationException ex) {
                    if (ex.containsError(H2BackupError.BACKUP_FILE_NAME_NOT_DEFINED)) {
                        JOptionPane.showMessageDialog(this, bundle.getString("H2Backup.backupFileNameNotDefined"));
                    }
                }
            }
        }
    }

    // asks for a backup file and restores the database from it
    void restoreBackup() {
        // Both branches only fill these two values. A null fileName means the dialog was
        // cancelled, and nothing is restored.
        String fileName = null;
        String directory = null;
        if (SystemUtils.IS_OS_MAC) {
            FileDialog dialog = new FileDialog(Main.getMainWindow(), bundle.getString("InternationalizationSettings.restoreFileChooserTitle"),
                    FileDialog.LOAD);
            dialog.setVisible(true);
            fileName = dialog.getFile();
            directory = dialog.getDirectory();
        } else {
            // Opens in the last restore directory stored in the model, and the approve button gets
            // its own restore caption.
            JFileChooser chooser = new JFileChooser(settingsModel.getRestoreDirectory());
            chooser.setDialogTitle(bundle.getString("InternationalizationSettings.restoreFileChooserTitle"));
            chooser.setApproveButtonText(bundle.getString("InternationalizationSettings.restoreFileChooserApproveButton"));
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(bundle.getString("InternationalizationSettings.fileExtensionFullName.text"),
                    fileExtension));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // The file name and its parent directory are split apart because the model takes
                // them separately. No extension is added here.
                fileName = chooser.getSelectedFile().getName();
                directory = chooser.getSelectedFile().getParent();
            }
        }
        if (fileName != null) {
            try {
                settingsModel.setRestoreDirectory(directory);
                settingsModel.setRestoreFileName(fileName);
                // The restore runs on the calling thread. RestoreCompletedTask is then queued with
                // invokeLater, so it runs later on the event dispatch thread.
                settingsModel.restoreFromBackup();
                SwingUtilities.invokeLater(new RestoreCompletedTask(this));
            } catch (ValidationException ex) {
                // A missing file name is checked first and returns. The file-not-found message is
                // shown only if that check passes, and any other validation error shows nothing.
                if (ex.containsError(H2RestoreError.RESTORE_FILE_NAME_NOT_DEFINED)) {
                    JOptionPane.showMessageDialog(this, bundle.getString("H2Backup.restoreFileNameNotDefined"));
                    return;
                }
                if (ex.containsError(H2RestoreError.RESTORE_FILE_NOT_EXISTS)) {
                    JOptionPane.showMessageDialog(this, bundle.getString("H2Backup.restoreFileNotExists"));
                }
            } catch (RestoreException ex) {
                // A failed restore is printed and reported in a notification dialog, and the
                // application keeps running.
                ex.printStackTrace();
                new NotificationDialog(bundle.getString("InternationalizationSettings.restoreFromBackupFailed.text"),
                        labelFont, foregroundColor);
            } catch (DatabaseConnectionException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, bundle.getString("SetupView.failedToConnectToDatabase"));
                // A database connection failure is fatal here: once the modal message is
                // dismissed, System.exit(0) ends the JVM.
                System.exit(0);
            }
        }
    }
}
