/*
 * Desktop entry point that brings the application up in stages and then holds the shared objects
 * as static state for every window. The main method first reads the arguments for test mode, loads
 * a default-locale bundle and sets the look and feel. It then opens the database and recovers from
 * connection failures according to the exception code. Next it loads the configuration, which
 * swaps in the bundle for the configured locale, and checks the license before the windows are
 * created. The windows are created either directly or on the event thread. The other public
 * methods rebuild or refresh the shared window objects after startup, and each expects main to
 * have run first.
 */
package com.solrero.finance.gui.desktop;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.exception.ConfigValidationException;
import com.solrero.finance.core.exception.ConnectionException;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.RestoreException;
import com.solrero.finance.core.exception.ScriptExecutionException;
import com.solrero.finance.core.locale.LocaleSupport;
import com.solrero.finance.core.persistence.database.h2.PooledH2Database;
import com.solrero.finance.gui.common.event.ListenerHub;
import com.solrero.finance.gui.common.resources.ResourceLoader;
import com.solrero.finance.gui.desktop.licensing.LicenseException;
import com.solrero.finance.gui.desktop.licensing.LicenseManager;
import com.solrero.finance.gui.desktop.licensing.LicenseType;
import com.solrero.finance.gui.desktop.license.MissingLicenseException;
import com.solrero.finance.gui.desktop.license.TrialExpiredException;
import com.solrero.finance.gui.desktop.panel.DesktopPanelManager;
import com.solrero.finance.gui.desktop.panel.Refreshable;
import com.solrero.finance.gui.desktop.update.UpdateManager;
import com.solrero.finance.gui.desktop.views.AppIcons;
import com.solrero.finance.gui.desktop.views.forms.ConfigForm;
import com.solrero.finance.gui.desktop.views.forms.DatabaseNamesListForm;
import com.solrero.finance.gui.desktop.views.forms.LicenseStatus;
import com.solrero.finance.gui.desktop.views.forms.TrialVersionForm;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.SystemUtils;

/**
 * Desktop application. Gives access to application context as well as to all objects that can be shared by all windows
 */
public class Main {

    private static AppContext application = null;
    private static Ledger config = null;
    private static AppIcons mainWindow = null;
    private static ResourceBundle bundle = null;
    private static ListenerHub commonManager = null;
    private static DesktopPanelManager desktopManager = null;
    /**
     * Stays PRODUCTION unless main finds a "test" argument.
     */
    private static RunMode mode = RunMode.PRODUCTION;
    
    /**
     * Set in main only after loadConfig, because getInstance takes the loaded configuration.
     */
    private static LicenseManager licenseManager;
    

    public static void main(String[] args) {

        //check if application runs in test mode
        for (String arg : args) {
            // The comparison ignores case, so "TEST" or "Test" also switch the mode, and repeated
            // arguments change nothing.
            if (arg.equalsIgnoreCase("test")) {
                mode = RunMode.TEST;
            }
        }
        
        //always initialize default locale
        bundle = ResourceLoader.getBundle(LocaleSupport.getDefaultLocale());
        

        // Each look-and-feel failure is only printed, so startup goes on with whatever look and
        // feel Swing already has.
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
        
        // Swing components read UIManager defaults when they are built, so these fonts must be put
        // before any window is created.
        if (SystemUtils.IS_OS_MAC) {
            //set font for OSX
            UIManager.put("Label.font", new Font("Lucida Grande",Font.PLAIN,11));
            UIManager.put("ComboBox.font", new Font("Lucida Grande",Font.PLAIN,11));
            UIManager.put("RadioButton.font", new Font("Lucida Grande",Font.PLAIN,11));
            UIManager.put("TextField.font", new Font("Lucida Grande",Font.PLAIN,12));
            UIManager.put("Button.font", new Font("Lucida Grande",Font.PLAIN,12));
        }


        // Declared outside the try so the recovery branches in the catch can change its path and
        // name.
        PooledH2Database db_to_open = null;
        try {
            //init application context
            db_to_open = AccountRegistry.createDatabaseConfig();
            application = new AppContext(db_to_open);
            // Both ids come from the desktop settings and are handed to the context before any
            // database check below.
            application.setPrimaryId(DesktopSettings.getPrimaryId());
            application.setSecondaryId(DesktopSettings.getSecondaryId());
            
            
            try {
                // When this property is unset, the whole relocation check is skipped.
                String appSupportDirPath = System.getProperty("ApplicationSupportDirectory");
                //re-verify db path
                if (SystemUtils.IS_OS_MAC && appSupportDirPath != null  &&
                        !AccountRegistry.isParentDirectory(new File(appSupportDirPath), new File(db_to_open.getDatabasePath()))) {
                    
                    // Reached only on macOS when the configured database lies outside that
                    // directory; the user must then pick another one.
                    String[] db = chooseDatabase(db_to_open.getDatabasePath());
                    
                    if (db == null) {
                        //no db selected -> exit
                        JOptionPane.showMessageDialog(null, bundle.getString("Main.noDatabaseSelected.error"));
                        System.exit(0);
                    } else {
                        //try to synch settings with new db
                        try {
                            // The path is kept in three places: the config object, the in-memory
                            // settings and the saved location. A failure at any step is only
                            // printed, and startup continues with whatever was already set.
                            db_to_open.setDatabasePath(db[0]);
                            db_to_open.setDatabaseName(db[1]);

                            DesktopSettings.setDatabasePath(db_to_open.getDatabasePath());
                            DesktopSettings.setDatabaseName(db_to_open.getDatabaseName());
                            DesktopSettings.saveDatabaseLocation(new File(db_to_open.getDatabasePath()).getAbsolutePath(), db_to_open.getDatabaseName());
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            
            // Called inside the try so that a ConnectionException it raises also goes to the
            // recovery branches below.
            application.closeDatabase();
        } catch (ConnectionException cex) {
            // A ConnectionException from creating the config, the context or this check ends up
            // here, and its code picks the recovery. Code 3 shows the inaccessible path and asks
            // for a different database.
            if (cex.getCode() == 3) {
                
                JOptionPane.showMessageDialog(null, bundle.getString("Main.appFilesNotAccessible") + db_to_open.getDatabasePath());
                
                String[] db = chooseDatabase(db_to_open.getDatabasePath());
                
                if (db == null) {
                    //no db selected -> exit
                    JOptionPane.showMessageDialog(null, bundle.getString("Main.noDatabaseSelected.error"));
                    System.exit(0);
                } else {
                    
                    try {
                        db_to_open.setDatabasePath(db[0]);
                        db_to_open.setDatabaseName(db[1]);

                        // Rechecks the newly chosen database. Unlike the save below, a failure
                        // here is fatal.
                        application.closeDatabase();
                        
                        DesktopSettings.setDatabasePath(db_to_open.getDatabasePath());
                        DesktopSettings.setDatabaseName(db_to_open.getDatabaseName());

                    } catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, bundle.getString("Main.allAttemptsToInitFailed"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                    
                    // A failure to persist the location is only printed; the chosen database is
                    // still used for this run.
                    try {
                        DesktopSettings.saveDatabaseLocation(new File(db_to_open.getDatabasePath()).getAbsolutePath(), db_to_open.getDatabaseName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (cex.getCode() == 1) {
                JOptionPane.showMessageDialog(null, bundle.getString("Main.appAlreadyRunning"));
                System.exit(0);
            } else if (cex.getCode() == 4) {
                JOptionPane.showMessageDialog(null, bundle.getString("Main.appVersionLowerThanDbVersion"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
                String[] db = chooseDatabase(db_to_open.getDatabasePath());
                
                if (db == null) {
                    JOptionPane.showMessageDialog(null, bundle.getString("Main.noDatabaseSelected.error"));
                    System.exit(0);
                } else {
                    try {
                        db_to_open.setDatabasePath(db[0]);
                        db_to_open.setDatabaseName(db[1]);
                        application.closeDatabase();
                                                
                        DesktopSettings.setDatabasePath(db_to_open.getDatabasePath());
                        DesktopSettings.setDatabaseName(db_to_open.getDatabaseName());
                        DesktopSettings.saveDatabaseLocation(new File(db_to_open.getDatabasePath()).getAbsolutePath(), db_to_open.getDatabaseName());
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, bundle.getString("Main.appVersionLowerThanDbVersion"));
                        System.exit(0);
                    }
                }
            } else {
                // Only code 0 gets the corrupt-files message; any other unknown code goes straight
                // to the restore attempt without a message.
                if (cex.getCode() == 0) {
                    JOptionPane.showMessageDialog(null, bundle.getString("Main.appFilesCorrupt"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
                }
                try {
                    //try to restore db
                    db_to_open.restore(new String[]{});
                } catch (RestoreException rex) {
                    try {
                        // Last resort: a fresh database at the default location, saved as the new
                        // setting. Any failure here ends the process.
                        db_to_open.setDatabasePath(DesktopSettings.getDefaultDatabasePath());
                        db_to_open.createDatabase();
                        
                        DesktopSettings.setDatabasePath(db_to_open.getDatabasePath());
                        DesktopSettings.saveDatabaseLocation(new File(DesktopSettings.getDatabasePath()).getAbsolutePath(), db_to_open.getDatabaseName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, bundle.getString("Main.allAttemptsToInitFailed"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                }
                //check again for db access
                try {
                    // Final check after a restore or a fresh database; a failure now ends the
                    // process.
                    application.closeDatabase();
                } catch (ConnectionException c) {
                    c.printStackTrace();
                    JOptionPane.showMessageDialog(null, bundle.getString("Main.allAttemptsToInitFailed"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
                    System.exit(0);    
                }
            }
        }
        
        // Runs only once the database location is settled, because the configuration is read
        // through the settings' data source.
        loadConfig();
        
        licenseManager = LicenseManager.getInstance(config);
        
        // On macOS the license is marked active and the windows are built directly on this thread.
        // The early return skips the update check below.
        if (SystemUtils.IS_OS_MAC) { 
            licenseManager.setLicenseType(LicenseType.ACTIVE_LICENSE);
            initialize();
            return;
        }
        try {
            licenseManager.loadLicenseFile();
            // invokeLater returns at once, so the update check below runs while the startup task
            // is still queued on the event thread.
            SwingUtilities.invokeLater(new StartupTask());
            
            
        } catch (MissingLicenseException ex) {
            try {
                // checkTrial throws TrialExpiredException once the trial is over, which leads to
                // the expired form with zero days. Otherwise the form shows the remaining days.
                licenseManager.checkTrial();
                TrialVersionForm tvf = new TrialVersionForm(LicenseStatus.TRIAL_VERSION, null, licenseManager.getTrialDaysLeft(), config);
                tvf.showDialog();

            } catch (TrialExpiredException pref) {
                TrialVersionForm tvf = new TrialVersionForm(LicenseStatus.TRIAL_VERSION_EXPIRED, null, 0, config);
                tvf.showDialog();
                
            } catch (DataAccessException dae) {
                // A data access failure during the trial check is only printed, and no form is
                // shown.
                dae.printStackTrace();
            }
        } catch (LicenseException ex) {
            ex.printStackTrace();
            // The exception is passed to the form along with the trial days, so the form can show
            // why the license was rejected.
            TrialVersionForm tvf = new TrialVersionForm(LicenseStatus.LICENSE_NOT_VALID, ex, licenseManager.getTrialDaysLeft(), config);
            tvf.showDialog();
             
        }
        
        
        // Reached after every non-macOS license outcome, whether valid, missing, trial or invalid.
        UpdateManager.checkForUpdates();
        
    }
    
    /**
     * Replaces the shared config and bundle. Before it runs, messages use the default locale;
     * afterwards they use the locale from the loaded configuration. A validation failure opens the
     * new-configuration form and then loads again with true, and any error on that second load
     * ends the process. Data access and script failures end the process directly.
     */
    private static void loadConfig() {
         //load configuration data from database
        config = new Ledger(DesktopSettings.getDataSource());
        try {
            config.load(false);
            
        } catch (ConfigValidationException jcve) {
            
            ConfigForm form = new ConfigForm(null, null, com.solrero.finance.gui.common.models.EditAction.NEW_CONFIG, config);
            form.showDialog();
            try {
                config.load(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, bundle.getString("Main.allAttemptsToInitFailed"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            
        } catch (DataAccessException dae) {
            
            dae.printStackTrace();
            JOptionPane.showMessageDialog(null, bundle.getString("Main.allAttemptsToInitFailed"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);    
        } catch (ScriptExecutionException see) {
            
            see.printStackTrace();
            JOptionPane.showMessageDialog(null, bundle.getString("Main.allAttemptsToInitFailed"), bundle.getString("Main.errorInitAppTitle"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);    
        }
        
        //load bundle for matching locale
        bundle = ResourceLoader.getBundle(config.getLocale());
        config.setBundle(bundle);
    }
    
    /**
     * Each of the three objects is created only while its field is null, so repeated calls keep
     * the existing instances. The hub and manager are built before the main window.
     */
    public static void initialize() {
        //initialize application
        if (commonManager == null) {
            commonManager = new ListenerHub();
        } 
        if (desktopManager == null) {
            desktopManager = new DesktopPanelManager();
        }
        if (mainWindow == null) {
            mainWindow = new AppIcons();
        }
    }
    
    /**
     * Refresh Icons and other windows.
     */
    public static void refreshAll() {
        //refresh icons
        mainWindow.refresh();
        //refresh other windows
        Iterator it = mainWindow.getWindows().iterator();
        while (it.hasNext()) {
            Component c = (Component)it.next();
            if (c instanceof Refreshable) {
                ((Refreshable)c).refresh();
            }
        }
    }
    
    /**
     * Restart configuration and all models
     */
    public static void reload() {
        // Unlike initialize, this always builds new hub and manager objects and replaces the main
        // window. The old window is disposed, so mainWindow must not be null here.
        loadConfig();
        
        commonManager = new ListenerHub();
        desktopManager = new DesktopPanelManager();
        mainWindow.dispose();
        mainWindow = new AppIcons();
    }
    
    
    /**
     * Returns array of two strings: 
     * a[0] - path to db
     * a[1] - name of db file without suffix
     */
    private static String[] chooseDatabase(String dbPath) {
        String dbPath1 = null;
        String dbName1 = null;
        
        if (SystemUtils.IS_OS_MAC) {
            // This system property makes the macOS FileDialog pick directories instead of files.
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            FileDialog fdial = new FileDialog((Frame)null, bundle.getString("Main.selectDatabase.fileChooser.title.mac"), FileDialog.LOAD);
            fdial.setDirectory(dbPath);
            fdial.setFilenameFilter(new DatabaseFilenameFilter());
            fdial.setVisible(true);
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            // A null directory means the dialog was cancelled.
            if (fdial.getDirectory() == null) {
                return null;
            }
            
            // When no file was picked, the empty child name leaves the chosen directory itself as
            // the folder to scan.
            File db = new File(fdial.getDirectory(), (fdial.getFile() != null) ? fdial.getFile() : "");
            //verify selected db and find names witch suffix h2.db
            List names = AccountRegistry.listFilesWithSuffix(db, ".h2.db");
            // The list form lets the user pick one of the .h2.db files found, and a declined form
            // counts as cancel.
            DatabaseNamesListForm listForm = new DatabaseNamesListForm(null, config, db.getAbsolutePath(), names);
            listForm.showDialog();
            if (!listForm.isConfirmed()) {
                return null;
            }
            dbPath1 = db.getAbsolutePath();
            dbName1 = listForm.getSelectedName();
        } else {
            JFileChooser chooser = new JFileChooser(dbPath);
            chooser.setDialogTitle(bundle.getString("Main.selectDatabase.fileChooser.title"));
            chooser.setAcceptAllFileFilterUsed(false);
            // The filter accepts any ".db" file, so a name such as "x.db" passes here but is
            // rejected by the suffix check below.
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(bundle.getString("Main.databaseFile"), "db"));
            int returnVal = chooser.showOpenDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                dbPath1 = chooser.getSelectedFile().getParent();
                dbName1 = chooser.getSelectedFile().getName();   
            } else {
                return null;
            }
        }
        
        if (dbPath1 == null || dbPath1.trim().isEmpty() ||
                dbName1 == null || dbName1.trim().isEmpty()) {
            return null;
        }
        //check if database name (if given) has proper suffix
        if (!dbName1.endsWith(".h2.db")) {
            //error -> db is not h2 db file
            JOptionPane.showMessageDialog(null, bundle.getString("Main.selectDatabase.wrongDbFileSuffix"));
            return null;
            
        } else {
            //truncate h2.db suffix
            dbName1 = dbName1.substring(0, dbName1.length() - ".h2.db".length());
        }
        
        String[] path = new String[2];
        path[0] = dbPath1;
        path[1] = dbName1;
        return path;
    }
    
    /**
     * TEST only when main received a "test" argument.
     */
    public static RunMode getMode() {
        return mode;
    }
    
    public static final Ledger getConfig() {
        return config;
    }
    
    public static AppIcons getMainWindow() {
        return mainWindow;
    }
    
    /**
     * The argument is never read; the field is simply cleared, so a later initialize builds a new
     * main window.
     */
    public static void clearMainWindow(AppIcons main) {
        mainWindow = null;
    }
    
    public static ListenerHub getCommonManager() {
        return commonManager;
    }
    
    public static DesktopPanelManager getDesktopManager() {
        return desktopManager;
    }

    
    public static LicenseManager getLicenseManager() {
        return licenseManager;
    }
}
