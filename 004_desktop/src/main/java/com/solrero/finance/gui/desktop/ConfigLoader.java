/*
 * Reads application settings once, in a static initializer, from a resource bundle chosen by
 * Main's run mode. It then works out OS-specific install and data folders and exposes each value
 * through a static getter. The first access to the class runs the whole block, and that block
 * calls Main.getRunMode(), so the run mode must be set before any getter is used. A missing key
 * (MissingResourceException) or a non-numeric integer (NumberFormatException) thrown there
 * surfaces as ExceptionInInitializerError, and later uses of the class fail. H2DatabaseUtil reads
 * its database, pool, trace and backup values from here.
 */
package com.solrero.finance.gui.desktop;

import com.solrero.finance.core.Application;

import java.io.File;
import java.util.ResourceBundle;

import org.apache.commons.lang3.SystemUtils;

public class ConfigLoader {
	
	/**
	 * Holds the bundle loaded in the static block, so every key lookup reads the same file.
	 */
	private static ResourceBundle configBundle = null;
	
	/**
	 * These are absolute paths. databaseDir, appBackupDir, guiConfigDir and licenseDir are all set
	 * to the same folder, appDataRootDir joined with the DATA_DIR_NAME value, so they share one
	 * directory.
	 */
	private static String appRootDir = null;
	private static String appDataRootDir = null;
	private static String databaseDir = null;
	private static String databaseName = null;
	private static String databasePassword = null;
	private static String userSchema = null;
	private static String appBackupDir = null;
	private static String backupFileName = null;
	private static String backupFileExtension = null;
	private static String guiConfigDir = null;
	private static String guiConfigFileName = null;
	private static String licenseDir = null;
	private static String licenseFileExtension = null;
	private static String productVersion = null;
	private static String shortProductVersion = null;
	private static String checkUpdateUrl = null;
	private static String downloadUpdaterUrl = null;
	
	/**
	 * Parsed from bundle strings with Integer.parseInt, so none of these is null once the block
	 * finishes; they feed the H2 pool and trace setters in H2DatabaseUtil.
	 */
	private static Integer acquireRetryAttempts = null;
	private static Integer acquireRetryDelay = null;
	private static Integer acquireIncrement = null;
	private static Integer cacheSize = null;
	private static Integer initialPoolSize = null;
	private static Integer maxPoolSize = null;
	private static Integer maxStatementsPerConnection = null;
	private static Integer maxStatements = null;
	private static Integer traceLevelFile = null;
	private static Integer traceMaxFileSize = null;
			
	static {
		
		String configFileName = null;
		// TEST selects config_test and PRODUCTION selects config_prod.
		if (Main.getRunMode().equals(Main.RunMode.TEST)) {
			configFileName = "config_test";
		}
		else if (Main.getRunMode().equals(Main.RunMode.PRODUCTION)) {
			configFileName = "config_prod";
		}
		
		// The base name is the package name plus "/" plus the file name, e.g.
		// "com.solrero.finance.gui.desktop/config_test" in TEST; ResourceBundle throws
		// MissingResourceException if nothing matches.
		configBundle = ResourceBundle.getBundle(ConfigLoader.class.getPackage().getName() +
												"/" +
												configFileName);
		
		// Only Windows and macOS set appRootDir and appDataRootDir; on any other OS both stay
		// null.
		if (SystemUtils.IS_OS_WINDOWS) {
			
			// ----- Instalation dir

			appRootDir = com.solrero.util.io.SystemUtils.getClassDirectory(Application.class);
			
			
			// ----- Data dir

			String winAppDataRootDirTmp = System.getenv("APPDATA");
			
			// When APPDATA is absent, the user's home folder is used instead, e.g. C:\Users\x
			// gives C:\Users\x\solrero\homebudgetsoft.
			if (winAppDataRootDirTmp ==null) {
		    	winAppDataRootDirTmp = System.getProperty("user.home");
		    }
			
			appDataRootDir = new File(winAppDataRootDirTmp, "solrero/homebudgetsoft").getAbsolutePath();
			
		}
		else if (SystemUtils.IS_OS_MAC) {
			
			// ----- Instalation dir
			
			appRootDir = com.solrero.util.io.SystemUtils.getPathToAppBundle();
			
			
			// ----- Data dir 
			
			String macAppDataRootDirTmp =
					Main.getRunMode().equals(Main.RunMode.PRODUCTION) ? 
									        System.getProperty("ApplicationSupportDirectory") : 
									        System.getProperty("user.home") + "/Library/Application Support";
			// In PRODUCTION the base comes from the ApplicationSupportDirectory JVM system
			// property, so the launcher must define it; otherwise it is built from user.home, e.g.
			// /Users/x/Library/Application Support/solrero/homebudgetsoft.
			appDataRootDir = new File(macAppDataRootDirTmp, "solrero/homebudgetsoft").getAbsolutePath();
		}
		
		
		// ----- Database
		
		databaseDir = new File(appDataRootDir, configBundle.getString("DATA_DIR_NAME")).getAbsolutePath();
		
		
		// ----- Backups
		
		appBackupDir = new File(appDataRootDir, configBundle.getString("DATA_DIR_NAME")).getAbsolutePath();
		
		
		// ----- Gui config
		
		guiConfigDir = new File(appDataRootDir, configBundle.getString("DATA_DIR_NAME")).getAbsolutePath();
		
		
		// ----- License
		
		licenseDir = new File(appDataRootDir, configBundle.getString("DATA_DIR_NAME")).getAbsolutePath();
	
		
		// Stored exactly as read from the bundle, with no trimming or validation.
		databaseName =  configBundle.getString("DATABASE_NAME");
		databasePassword = configBundle.getString("DATABASE_PASSWORD");
		userSchema =    configBundle.getString("USER_SCHEMA");
		backupFileName = configBundle.getString("BACKUP_FILE_NAME");
		backupFileExtension = configBundle.getString("BACKUP_FILE_EXTENSION");
		
		guiConfigFileName = configBundle.getString("GUI_CONFIG_FILE_NAME");
		
		productVersion = configBundle.getString("PRODUCT_VERSION");
		shortProductVersion = configBundle.getString("SHORT_PRODUCT_VERSION");
		
		licenseFileExtension =  configBundle.getString("LICENSE_FILE_EXTENSION");
		
		checkUpdateUrl = configBundle.getString("CHECK_UPDATE_URL");
		downloadUpdaterUrl = configBundle.getString("DOWNLOAD_UPDATER_URL");
		
		// Integer.parseInt accepts only decimal digits with an optional sign, so a value such as
		// "10ms" or "3 " with a trailing space fails class initialization.
		acquireRetryAttempts = Integer.parseInt(configBundle.getString("ACQUIRE_RETRY_ATTEMPTS"));
		acquireRetryDelay = Integer.parseInt(configBundle.getString("ACQUIRE_RETRY_DELAY"));
		acquireIncrement = Integer.parseInt(configBundle.getString("ACQUIRE_INCREMENT"));
		cacheSize = Integer.parseInt(configBundle.getString("CACHE_SIZE"));
		initialPoolSize = Integer.parseInt(configBundle.getString("INITIAL_POOL_SIZE"));
		maxPoolSize = Integer.parseInt(configBundle.getString("MAX_POOL_SIZE"));
		maxStatementsPerConnection = Integer.parseInt(configBundle.getString("MAX_STATEMENTS_PER_CONNECTION"));
		maxStatements = Integer.parseInt(configBundle.getString("MAX_STATEMENTS"));
		traceLevelFile = Integer.parseInt(configBundle.getString("TRACE_LEVEL_FILE"));
		traceMaxFileSize = Integer.parseInt(configBundle.getString("TRACE_MAX_FILE_SIZE"));
	}

	
	public static String getAppRootDir() {
		return appRootDir;
	}

	public static String getDatabaseDir() {
		return databaseDir;
	}
	
	public static String getDatabaseName() {
		return databaseName;
	}

	public static String getDatabasePassword() {
		return databasePassword;
	}

	/**
	 * Returns the USER_SCHEMA value even though the getter is named getUserId.
	 */
	public static String getUserId() {
		return userSchema;
	}
	
	public static String getAppBackupDir() {
		return appBackupDir;
	}

	public static String getBackupFileName() {
		return backupFileName;
	}

	public static String getBackupFileExtension() {
		return backupFileExtension;
	}

	public static String getGuiConfigDir() {
		return guiConfigDir;
	}
	
	public static String getGuiConfigFileName() {
		return guiConfigFileName;
	}
	
	public static Integer getAcquireIncrement() {
		return acquireIncrement;
	}

	public static Integer getCacheSize() {
		return cacheSize;
	}

	public static Integer getInitialPoolSize() {
		return initialPoolSize;
	}

	public static Integer getMaxPoolSize() {
		return maxPoolSize;
	}

	public static Integer getMaxStatementsPerConnection() {
		return maxStatementsPerConnection;
	}

	public static Integer getMaxStatements() {
		return maxStatements;
	}
	
	public static Integer getTraceLevelFile() {
		return traceLevelFile;
	}

	public static Integer getTraceMaxFileSize() {
		return traceMaxFileSize;
	}
	
	public static String getLicenseDir() {
		return licenseDir;
	}

	public static String getLicenseFileExtension() {
		return licenseFileExtension;
	}

	/**
	 * Comes from PRODUCT_VERSION; SHORT_PRODUCT_VERSION is a separate key and is not derived from
	 * it.
	 */
	public static String getProductVersion() {
		return productVersion;
	}
	
	public static String getShortProductVersion() {
		return shortProductVersion;
	}
	
	public static String getCheckUpdateUrl() {
		return checkUpdateUrl;
	}
	
	public static String getDownloadUpdaterUrl() {
		return downloadUpdaterUrl;
	}

	public static Integer getAcquireRetryAttempts() {
		return acquireRetryAttempts;
	}
	
	public static Integer getAcquireRetryDelay() {
		return acquireRetryDelay;
	}
}
