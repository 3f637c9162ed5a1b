/*
 * Starts the desktop finance application and holds its shared objects as static fields that other
 * code reads through the getters at the end. main picks the run mode, loads an OS-locale resource
 * bundle and the look and feel, opens the H2-backed Application, and loads or creates the user
 * profile. On macOS it marks the license active and builds the main window at once; elsewhere a
 * license or trial check decides whether the window or a trial form appears, and UpdateManager is
 * obtained. restartUserSession and restartView rebuild state later, and DesktopAppInitWindow is a
 * splash dialog with an animated progress bar.
 */
package com.solrero.finance.gui.desktop;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.LocaleDomain;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.DatabaseCreationFailedException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.UserCreationFailedException;
import com.solrero.finance.core.exceptions.UserProfileNotFoundException;
import com.solrero.finance.core.exceptions.VersionIncompatibleException;
import com.solrero.finance.core.persistence.database.h2.H2DesktopDatabase;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.resources.ResourceLoader;
import com.solrero.finance.gui.desktop.events.GuiEventAggregator;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.license.LicenseController;
import com.solrero.finance.gui.desktop.license.LicenseNotInstalledException;
import com.solrero.finance.gui.desktop.license.LicenseValidationFailedException;
import com.solrero.finance.gui.desktop.license.TrialPeriodExpiredException;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.update.UpdateManager;
import com.solrero.finance.gui.desktop.views.MainWindow;
import com.solrero.finance.gui.desktop.views.forms.ConfigForm;
import com.solrero.finance.gui.desktop.views.forms.TrialVersionForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.mortennobel.imagescaling.ResampleOp;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;

public class Main {

    enum RunMode {
        TEST, PRODUCTION
    }

    /**
     * Stays null until loadApplication succeeds; the other static fields likewise stay null until
     * their own setup step runs.
     */
    private static Application application = null;
    private static UserConfig userConfig = null;
    private static MainWindow mainWindow = null;
    private static ResourceBundle resourceBundle = null;
    private static ModelEventAggregator modelEventAggregator = null;
    private static GuiEventAggregator guiEventAggregator = null;
    /**
     * Defaults to PRODUCTION and is switched only by a "test" argument.
     */
    private static RunMode runMode = RunMode.PRODUCTION;
    private static LicenseController licenseController;

    public static void main(String[] args) {

        // Get RunMode from input parameters;
        for (String arg : args) {
            // The match ignores case, other arguments are ignored, and repeating "test" has no
            // further effect.
            if (arg.equalsIgnoreCase("test")) {
                runMode = RunMode.TEST;
            }
        }

        // Load all resources;
        resourceBundle = ResourceLoader.loadBundle(LocaleDomain.getOSLocaleIfSupportedByApp());
        // Set before any dialog or window is created below, so the startup error dialogs already
        // use it.
        LookAndFeel.setLookAndFeel();

        // Must come after the bundle is loaded, because every failure path here reads message
        // texts from resourceBundle; loadUserConfig later swaps in the user's own locale.
        loadApplication();
        loadUserConfig();
        // Built after loadUserConfig because the controller is created from the loaded userConfig.
        licenseController = LicenseController.getInstance(userConfig);

        // On macOS the license check is skipped entirely: the type is forced to active and the
        // window is built directly, with no UpdateManager.
        if (SystemUtils.IS_OS_MAC) {
            licenseController.setLicenseType(LicenseController.LicenseType.ACTIVE_LICENSE);
            initMainWindow();
        } else {
            checkLicense();
            // The returned instance is not kept here.
            UpdateManager.getInstance();
        }
    }

    /**
     * Recovery is tried step by step: load the database; on a connection failure restore from
     * backup; if restore fails recreate an empty database; then load once more, ending the process
     * if the recreate or the second load fails.
     */
    private static void loadApplication() {
        H2DesktopDatabase database = null;
        try {
            database = H2DatabaseUtil.createH2Database();
            application = new Application(database);
            application.loadApplication();
        } catch (DataSourceConnectionException exception) {
            // Error code 1 gets the "already running" message and exits without touching the
            // database.
            if (exception.getErrorCode() == 1) {
                JOptionPane.showMessageDialog(null, resourceBundle.getString("Main.appAlreadyRunning"));
                System.exit(0);
            } else {
                // Only code 0 shows the corrupt-files message; any other code other than 1 goes
                // silently straight to the restore attempt.
                if (exception.getErrorCode() == 0) {
                    // Database files are probably corrupted;
                    JOptionPane.showMessageDialog(
                            null,
                            resourceBundle.getString("Main.appFilesCorrupt"),
                            resourceBundle.getString("Main.errorInitAppTitle"),
                            JOptionPane.ERROR_MESSAGE
                    );
                }

                // Try to restore Database from backup;
                try {
                    // A successful restore skips the recreate step and falls through to the second
                    // load.
                    database.restoreDatabase();
                } catch (RestoreFailedException e) {
                    try {
                        // If restore fails, create new empty Database;
                        database.recreateDatabase();
                    } catch (DatabaseCreationFailedException exc) {
                        exc.printStackTrace();
                        JOptionPane.showMessageDialog(
                                null,
                                resourceBundle.getString("Main.allAttemptsToInitFailed"),
                                resourceBundle.getString("Main.errorInitAppTitle"),
                                JOptionPane.ERROR_MESSAGE
                        );
                        System.exit(0);
                    }
                }

                // Try to load application again;
                try {
                    // Reached after either a successful restore or a recreate; only a
                    // DataSourceConnectionException is caught on this second attempt.
                    application.loadApplication();
                } catch (DataSourceConnectionException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                            null,
                            resourceBundle.getString("Main.allAttemptsToInitFailed"),
                            resourceBundle.getString("Main.errorInitAppTitle"),
                            JOptionPane.ERROR_MESSAGE
                    );
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Also called from restartUserSession, so a changed locale or profile takes effect on a
     * session restart.
     */
    private static void loadUserConfig() {
        userConfig = new UserConfig(ConfigLoader.getUserId());

        try {
            userConfig.loadUser(false);
        } catch (UserProfileNotFoundException exception) {
            // A missing profile is not fatal: the user is asked to create one, while every other
            // failure below ends the process.
            showConfigGUI();
        } catch (DataSourceException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                    null,
                    resourceBundle.getString("Main.allAttemptsToInitFailed"),
                    resourceBundle.getString("Main.errorInitAppTitle"),
                    JOptionPane.ERROR_MESSAGE
            );
            System.exit(0);
        } catch (VersionIncompatibleException e) {
            JOptionPane.showMessageDialog(
                    null,
                    resourceBundle.getString("Main.databaseVersionIncompatibility"),
                    null,
                    JOptionPane.ERROR_MESSAGE
            );
            System.exit(0);
        } catch (UserCreationFailedException exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(
                    null,
                    resourceBundle.getString("Main.allAttemptsToInitFailed"),
                    resourceBundle.getString("Main.errorInitAppTitle"),
                    JOptionPane.ERROR_MESSAGE
            );
            System.exit(0);
        }

        // Replaces the OS-locale bundle used during startup with one for the user's chosen locale,
        // and hands it to userConfig.
        resourceBundle = ResourceLoader.loadBundle(userConfig.getCurrentLocale());
        userConfig.setResourceBundle(resourceBundle);
    }

    /**
     * Only the valid-license path builds the main window from here; the other outcomes show a
     * TrialVersionForm in a matching mode, and a DataSourceException during the trial check is
     * just printed, showing nothing.
     */
    private static void checkLicense() {
        try {
            licenseController.validateLicense();
            // Deferred to the Swing event dispatch thread, since main runs on a different thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    initMainWindow();
                }
            });
        } catch (LicenseNotInstalledException exc) {
            try {
                licenseController.validateTrialPeriod();
                TrialVersionForm trialVersionForm = new TrialVersionForm(
                        TrialVersionForm.TrialVersionFormMode.TRIAL_VERSION,
                        null,
                        licenseController.getTrialDaysLeft(),
                        userConfig
                );
                trialVersionForm.init();
            } catch (TrialPeriodExpiredException e) {
                // An expired trial is shown with zero days left rather than asking the controller.
                TrialVersionForm trialVersionForm = new TrialVersionForm(
                        TrialVersionForm.TrialVersionFormMode.TRIAL_VERSION_EXPIRED,
                        null,
                        0,
                        userConfig
                );
                trialVersionForm.init();
            } catch (DataSourceException e) {
                e.printStackTrace();
            }
        } catch (LicenseValidationFailedException e) {
            e.printStackTrace();
            // The failing exception is passed to the form together with the remaining trial days.
            TrialVersionForm trialVersionForm = new TrialVersionForm(
                    TrialVersionForm.TrialVersionFormMode.LICENSE_NOT_VALID,
                    e,
                    licenseController.getTrialDaysLeft(),
                    userConfig
            );
            trialVersionForm.init();
        }
    }

    /**
     * Shows a NEW_CONFIG form, then reloads the profile, this time passing true; any failure of
     * that reload ends the process.
     */
    private static void showConfigGUI() {
        ConfigForm configForm = new ConfigForm(null, null, FormMode.NEW_CONFIG, userConfig);
        configForm.init();
        try {
            userConfig.loadUser(true);
        } catch (Exception exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(
                    null,
                    resourceBundle.getString("Main.allAttemptsToInitFailed"),
                    resourceBundle.getString("Main.errorInitAppTitle"),
                    JOptionPane.ERROR_MESSAGE
            );
            System.exit(0);
        }
    }

    /**
     * Each object is created only once, so repeated calls do nothing after the first; the
     * aggregators are created before MainWindow so they already exist when it is constructed.
     */
    public static void initMainWindow() {
        if (modelEventAggregator == null) modelEventAggregator = new ModelEventAggregator();
        if (guiEventAggregator == null) guiEventAggregator = new GuiEventAggregator();
        if (mainWindow == null) mainWindow = new MainWindow();
    }

    /**
     * Requires initMainWindow to have run, since mainWindow is dereferenced directly; after the
     * window itself, each of its components that implements GuiRebuildListener is rebuilt too.
     */
    public static void restartView(boolean restartModel) {
        mainWindow.rebuildGUI();
        List<Component> components = mainWindow.getAllComponents();
        for (Component component : components) {
            if (component instanceof GuiRebuildListener) ((GuiRebuildListener) component).rebuildGUI();
        }
    }

    /**
     * Reloads the profile and bundle, replaces both aggregators with fresh ones, then disposes the
     * old window and builds a new one, so the new window is created after the new aggregators
     * exist.
     */
    public static void restartUserSession() throws DataSourceException {
        loadUserConfig();
        modelEventAggregator = new ModelEventAggregator();
        guiEventAggregator = new GuiEventAggregator();
        mainWindow.dispose();
        mainWindow = new MainWindow();
    }

    /**
     * The constructor shows the dialog and animates the bar from 0 to 50; setApplicationLoaded
     * continues the animation up to 95, and setMainWindowLoaded jumps to 100 and closes the
     * dialog.
     */
    static class DesktopAppInitWindow extends JDialog implements Runnable {

        JProgressBar appInitProgressBar = null;
        /**
         * Shared by successive animation threads, so each new run continues from where the
         * previous one stopped.
         */
        int currentValue = 0;
        private int targetValue = 50;
        /**
         * Matches the maximum given to the progress bar in the constructor.
         */
        public static final int MAX_VALUE = 100;

        public DesktopAppInitWindow() {
            setSize(550, 400);
            setResizable(false);
            setUndecorated(true);
            setIconImage(null);
            setLocationRelativeTo(null);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setLayout(new BorderLayout());

            // One column and two rows with zero gaps: the image row takes all free height and the
            // progress bar row is 30 pixels high.
            JPanel panel = new JPanel(new MigLayout(
                    "",
                    "0[grow]0",
                    "0[grow]0[30]0"
            ));
            panel.setBorder(BorderFactory.createEmptyBorder());
            add(panel);

            try {
                // If reading the image throws an IOException, the error is printed and the dialog
                // shows only the progress bar.
                final BufferedImage image = ImageIO.read(ImageResourceLoader.class.getResource("splash.png"));
                JPanel imagePanel = new JPanel() {
                    @Override
                    protected void paintComponent(Graphics g) {
                        super.paintComponent(g);
                        // On a Retina display the image is resampled to twice the panel size and
                        // drawn back into the panel bounds, e.g. a 550x370 panel gets a 1100x740
                        // image; resampling repeats on every repaint.
                        int scale = Application.isRetina() ? 2 : 1;
                        ResampleOp resampleOp = new ResampleOp(getWidth() * scale, getHeight() * scale);
                        BufferedImage resizedImage = resampleOp.filter(image, null);
                        g.drawImage(resizedImage, 0, 0, getWidth(), getHeight(), null);
                    }
                };
                panel.add(imagePanel, "cell 0 0, grow");
            } catch (IOException e) {
                e.printStackTrace();
            }

            appInitProgressBar = new JProgressBar(0, 100);
            appInitProgressBar.setValue(0);
            panel.add(appInitProgressBar, "cell 0 1, grow");

            setVisible(true);

            // The animation runs on its own thread so the constructor returns immediately.
            new Thread(this).start();
        }

        public void setApplicationLoaded() {
            // A new thread counts on from currentValue, e.g. from 51 up to 95, which is 45 steps
            // of about 14 ms.
            targetValue = 95;
            new Thread(this).start();
        }

        public void setMainWindowLoaded() {
            appInitProgressBar.setValue(100);
            dispose();
        }

        @Override
        public void run() {
            // The loop stops once currentValue exceeds the target, so after the first run it holds
            // 51, not 50; 51 steps at 14 ms take about 0.7 s.
            while (currentValue <= targetValue) {
                // Each step posts the bar update to the event dispatch thread instead of setting
                // it from this thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        appInitProgressBar.setValue(currentValue);
                    }
                });
                try {
                    Thread.sleep(14);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                currentValue++;
            }
        }
    }

    public static RunMode getRunMode() {
        return runMode;
    }

    /**
     * Null until loadUserConfig has run, and replaced by each call to it.
     */
    public static final UserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * Null until initMainWindow runs, and replaced by restartUserSession.
     */
    public static MainWindow getMainWindow() {
        return mainWindow;
    }

    public static ModelEventAggregator getModelEventAggregator() {
        return modelEventAggregator;
    }

    public static GuiEventAggregator getGuiEventAggregator() {
        return guiEventAggregator;
    }

    public static LicenseController getLicenseController() {
        return licenseController;
    }
}
