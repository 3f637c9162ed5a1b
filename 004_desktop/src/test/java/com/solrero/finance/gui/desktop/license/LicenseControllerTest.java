/*
 * Builds a throwaway H2 database in a temporary folder and loads the Application on it, then
 * checks the trial and licence rules of one shared LicenseController. The controller is created
 * once for user TRIAL, who has no profile yet. The trial test rewrites the first-use date in
 * TRIAL.CONFIG and re-runs validation after each rewrite. The licence test feeds an unsigned file
 * to installLicense and expects it to be refused.
 */
package com.solrero.finance.gui.desktop.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.UserProfileNotFoundException;
import com.solrero.finance.core.persistence.database.h2.H2DesktopDatabase;
import com.solrero.util.time.DateUtilsCustom;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The trial/licence gate that Main passes before it opens the main window.
 */
public class LicenseControllerTest {

	/**
	 * As a class rule the folder exists before openDatabase runs and is deleted after the last
	 * test; it holds the database and backup directories.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Both tests share this instance, so neither may rely on the other having run first.
	 */
	private static LicenseController licenseController;

	@BeforeClass
	public static void openDatabase() throws Exception {
		H2DesktopDatabase database = new H2DesktopDatabase();
		database.setDatabaseDir(folder.newFolder("data").getAbsolutePath());
		database.setDatabaseName("finance");
		database.setPassword("test-file test-user");
		database.setAppBackupDir(folder.getRoot().getAbsolutePath());
		database.setBackupFileName("backup.zip");
		database.setCacheSize(1024);
		database.setInitialPoolSize(3);
		database.setMaxPoolSize(5);
		database.setAcquireIncrement(1);
		database.setAcquireRetryAttempts(1);
		database.setAcquireRetryDelay(100);
		database.setMaxStatements(0);
		database.setMaxStatementPerConnection(0);
		database.setTraceLevelFile(0);
		database.setTraceLevelMaxFileSize(1);
		// Rebuilding the database before loadApplication lets Application.getDatabase() in
		// firstUsedDaysAgo reach this same database.
		database.recreateDatabase();
		new Application(database).loadApplication();

		UserConfig userConfig = new UserConfig("TRIAL");
		// Loading must throw UserProfileNotFoundException; the controller is still built from this
		// profile-less config.
		try {
			userConfig.loadUser(false);
			fail("a new user has no profile");
		} catch (UserProfileNotFoundException expected) {
		}
		licenseController = LicenseController.getInstance(userConfig);
	}

	/** Sets the day of the first use, which the CONFIG trigger lets nobody change, by writing the row anew. */
	private static void firstUsedDaysAgo(int days) throws Exception {
		Connection connection = Application.getDatabase().getConnection();
		try {
			// Emptying the table first leaves only the row inserted next.
			connection.createStatement().executeUpdate("DELETE FROM TRIAL.CONFIG");
			PreparedStatement insert = connection.prepareStatement(
					"INSERT INTO TRIAL.CONFIG(lock, database_version, first_use_date) VALUES ('x', 2, ?)");
			insert.setDate(1, new Date(DateUtils.addDays(DateUtilsCustom.getToday(), -days).getTime()));
			insert.executeUpdate();
		} finally {
			// The finally block returns the connection even when the insert fails.
			Application.getDatabase().closeConnection(connection);
		}
	}

	@Test
	public void trialLastsFifteenDaysFromFirstUse() throws Exception {
		firstUsedDaysAgo(0);
		// Each rewrite needs a new validation. Traced: 0 days ago leaves 15, 14 leaves 1, and 15
		// throws TrialPeriodExpiredException.
		licenseController.validateTrialPeriod();
		assertEquals(15, licenseController.getTrialDaysLeft());
		assertEquals(LicenseController.LicenseType.TRIAL_LICENSE, licenseController.getLicenseType());

		firstUsedDaysAgo(14);
		licenseController.validateTrialPeriod();
		assertEquals(1, licenseController.getTrialDaysLeft());

		firstUsedDaysAgo(15);
		try {
			licenseController.validateTrialPeriod();
			fail("the trial period is over");
		} catch (TrialPeriodExpiredException expected) {
		}
	}

	@Test
	public void installLicenseRefusesFileThatDoesNotVerify() throws Exception {
		File licenseFile = folder.newFile("forged.lic");
		// Plain properties with no signature, so verification has to fail.
		FileUtils.writeStringToFile(licenseFile, "name=Somebody\nos=linux\nversion=9\n", StandardCharsets.UTF_8);
		try {
			licenseController.installLicense(licenseFile);
			fail("no licence verifies without the maker's key ring");
		} catch (LicenseSignatureVerificationFailedException expected) {
		}
		// The failed install must not leave the licence active, whatever state the trial test left
		// behind.
		assertNotEquals(LicenseController.LicenseType.ACTIVE_LICENSE, licenseController.getLicenseType());
	}
}
