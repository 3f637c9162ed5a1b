/*
 * Decides whether the desktop program runs under a trial or an installed licence, and records
 * which. getInstance builds one shared controller and loads the public key ring that the License
 * library checks licence files against. validateTrialPeriod stores the first-use date on its first
 * run and counts the remaining days. validateLicense scans the licence folder and takes the first
 * file that verifies. installLicense copies a checked file into that folder, and uninstallLicense
 * deletes the folder's licence files and falls back to the trial check. licenseType, licenseHolder
 * and trialDaysLeft are set by these calls and read through the getters.
 */
package com.solrero.finance.gui.desktop.license;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.config.dao.ConfigDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.gui.desktop.ConfigLoader;
import com.solrero.util.time.DateUtilsCustom;
import com.verhas.licensor.License;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.time.DateUtils;

public class LicenseController {
	public static enum LicenseType {TRIAL_LICENSE, ACTIVE_LICENSE};
	
	private static LicenseController instance = null;
	/**
	 * Shared License object: each validateLicenseFile call loads a new file into it, so
	 * setLicenseInfo reads the features of the file checked last.
	 */
	private License license = null;
	private UserConfig userConfig = null;
	
	// number of trial days left
	private int trialDaysLeft = 0;
	/**
	 * Null until validateTrialPeriod completes, a licence is accepted, or setLicenseType sets it.
	 */
	private LicenseType licenseType = null;
	private String licenseHolder = null;
	
	/**
	 * Trial length in days, counting the first-use day itself.
	 */
	private static final int TRIAL_PERIOD = 15;
	
	/**
	 * Checksum handed to loadKeyRing together with the key ring resource.
	 */
	private static final byte[] KEY_RING_FILE_CHECKSUM = new byte[] {
							-87, -2, 111, -108, -112, -45, -36, 18, -88, 60, -81, 107, -99, 48, -89, 53, 
							32, 17, 100, 118, 126, -89, -61, -95, 107, 53, 27, -60, 118, -92, -102, 66};
	
	private LicenseController(UserConfig userConfig) {
		this.userConfig = userConfig;
	}
	
	/**
	 * Synchronized so two threads cannot both create the instance; the userConfig argument is used
	 * only on the first call, and later calls return the existing instance and ignore it.
	 */
	public static synchronized LicenseController getInstance(UserConfig userConfig) {
		if (instance == null) {
			instance = new LicenseController(userConfig);
			
			instance.license = new License();
			try {
				instance.license.loadKeyRing(ClassLoader.getSystemResourceAsStream("com/solrero/finance/gui/desktop/license/pubring.gpg"), KEY_RING_FILE_CHECKSUM);
			}
			catch (Exception e) {
				// the maker's key ring is not shipped: no licence file verifies and the program runs in its trial period
			}
		}
		return instance;
	}

	public void validateTrialPeriod() throws TrialPeriodExpiredException, DataSourceException {
		ConfigDao configDao = DaoFactory.getConfigDao(userConfig);
		Config config = configDao.getConfig();

		// On the first run the current date becomes the first-use date and is saved, so the trial
		// clock starts at that moment.
		if (config.getFirstUseDate() == null) {
			config.setFirstUseDate(new Date());
			config.save(null);
		}

		Date today = new Date();
		// Example: first use on the 1st gives a last trial day of the 15th, so the 15th is still
		// allowed and a check on the 16th throws.
		Date lastTrialDay = DateUtils.addDays(config.getFirstUseDate(), TRIAL_PERIOD - 1);
		if (DateUtilsCustom.isAfterDay(today, lastTrialDay)) {
			throw new TrialPeriodExpiredException();
		}
		
		if (DateUtilsCustom.isBeforeDay(today, lastTrialDay)) {
			// if the last trial day is still ahead, count the days from today up to it
			Calendar todayCal = Calendar.getInstance();
			Calendar last = Calendar.getInstance();
			last.setTime(lastTrialDay);
			
			// Counts each calendar day from lastTrialDay back to today inclusive, adding to the
			// field's current value: with today the 10th and the last day the 15th it steps 15
			// down to 10, six days.
			while (DateUtilsCustom.isAfterDay(last, todayCal) || DateUtilsCustom.isSameDay(last, todayCal)) {
				last.add(Calendar.DATE, -1);
				trialDaysLeft++;
			}
		}
		else if (DateUtilsCustom.isSameDay(today, lastTrialDay)) {
			// if the last trial day is today
			trialDaysLeft = 1;
		}
		// Reached only when the trial has not expired.
		licenseType = LicenseType.TRIAL_LICENSE;
	}
	
	// validate the license files in the license folder and use the first one that validates. If none validates, throw exception
	public void validateLicense() throws LicenseNotInstalledException, LicenseValidationFailedException {
		File dataDir = new File(ConfigLoader.getLicenseDir());
		File[] filesList = dataDir.listFiles();

		boolean licenseFileExists = false;
		boolean licenseFileValid = false;
		
		for (File file: filesList) {
			String ext = FilenameUtils.getExtension(file.getName());
			// Only regular files whose extension matches the configured licence extension,
			// ignoring case, are tried.
			if (file.isFile() && ext.equalsIgnoreCase(ConfigLoader.getLicenseFileExtension())) {
				licenseFileExists = true;

				try {
					// Only a signature failure is caught, so the next file is tried; an OS or
					// version mismatch leaves the loop and the method at once.
					validateLicenseFile(file);
					licenseFileValid = true;
					setLicenseInfo();
					break;
				}
				catch (LicenseSignatureVerificationFailedException e) {
					
				}
			}
		}
		
		// Missing files are reported before invalid ones, so a folder holding only other file
		// types gives LicenseNotInstalledException.
		if (licenseFileExists == false) {
			throw new LicenseNotInstalledException();
		}
		
		if (licenseFileValid == false) {
			throw new LicenseSignatureVerificationFailedException();
		}
	}

	private void validateLicenseFile(File licenseFile) throws LicenseValidationFailedException {
		try {
			// A read or decode failure is only printed; the isVerified check below then decides
			// the outcome.
			license.setLicenseEncodedFromFile(licenseFile);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (license.isVerified() == false) {
			throw new LicenseSignatureVerificationFailedException();
		}
		
		String os = license.getFeature("os");
		
		// if os parameter does not exist, throw 
		if (os == null) {
			throw new OsVerificationFailedException();
		}
		os = os.toLowerCase();
		
		// The os feature must contain "win" on Windows or "mac" on macOS, ignoring case; on other
		// systems any value passes.
		if (SystemUtils.IS_OS_WINDOWS && os.contains("win") == false) {
			throw new OsVerificationFailedException();
		}
		if ((SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) && os.contains("mac") == false) {
			throw new OsVerificationFailedException();
		}
		
		String licenseVersion = license.getFeature("version");
		// Only the first character of the version feature is read: "2.1" passes, "0.9" fails.
		if (Character.getNumericValue(licenseVersion.charAt(0)) < 1) {
			throw new VersionVerificationFailedException();
		}
	}

	private void setLicenseInfo() {
		licenseType = LicenseType.ACTIVE_LICENSE;

		// The holder name is the name and surname features joined by one space.
		byte[] name = license.getFeature("name").getBytes();
		byte[] surname = license.getFeature("surname").getBytes();

		try {
			licenseHolder = new StringBuilder(new String(name, "UTF-8")).append(" ").append(new String(surname, "UTF-8")).toString();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void installLicense(File file) throws IOException, LicenseValidationFailedException {
		// Validation comes first, so a rejected file is never copied; setLicenseInfo then reads
		// the file just loaded into license.
		validateLicenseFile(file);		
		FileUtils.copyFileToDirectory(file, new File(ConfigLoader.getLicenseDir()));
		
		setLicenseInfo();
	}
	
	/**
	 * Every licence-extension file in the folder is removed before the trial check, so if the
	 * trial has run out, TrialPeriodExpiredException comes from the final call after the files are
	 * gone.
	 */
	public void uninstallLicense() throws TrialPeriodExpiredException, DataSourceException {
		File dataDir = new File(ConfigLoader.getLicenseDir());
		File[] filesList = dataDir.listFiles();

		// Every file with the licence extension is deleted, not only the one installed last.
		for (File file: filesList) {
			String ext = FilenameUtils.getExtension(file.getName());
			if (file.isFile() && ext.equalsIgnoreCase(ConfigLoader.getLicenseFileExtension()))
				file.delete();
		}
		
		// revert to trial period
		validateTrialPeriod();
	}

	/**
	 * Zero until validateTrialPeriod counts the remaining days.
	 */
	public int getTrialDaysLeft() {
		return trialDaysLeft;
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}
	
	public void setLicenseType(LicenseType licenseType) {
		this.licenseType = licenseType;
	}
	
	/**
	 * Null until a licence is accepted.
	 */
	public String getLicenseHolder() {
		return licenseHolder;
	}
}
