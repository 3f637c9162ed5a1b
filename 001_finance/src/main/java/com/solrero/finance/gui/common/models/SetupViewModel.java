/*
 * Backs a settings screen by reading the user's current locale, base currency, date pattern and
 * separators from the shared UserConfig, offering fixed choice lists from FormatDomains, and
 * writing changes back. Each change method sets the value on the config and then calls
 * update(null) to persist it; only the base currency change also notifies the event aggregator.
 * Backup and restore are handed to H2Backup and H2Restore objects built from the same config, so
 * their directory and file name setters should be called before createBackup or restoreFromBackup.
 * The update-check flag and last check date live only in this object and are not written to the
 * config.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.domains.FormatDomains;
import com.solrero.finance.core.domains.LocaleDomain;
import com.solrero.finance.core.exceptions.BackupFailedException;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.RestoreFailedException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.database.h2.H2Backup;
import com.solrero.finance.core.persistence.database.h2.H2Restore;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;

import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;

public class SetupViewModel extends Model {

	/**
	 * Shared config that every current-setting getter reads on each call, so the values returned
	 * follow changes made through the change methods.
	 */
	private UserConfig config = null;
	
	// other model data
	private Set<Character> groupingSeparators = null;
	/**
	 * The three choice lists are fetched once in the constructor, and their getters hand back
	 * these same instances.
	 */
	private Set<Character> decimalSeparators = null;
	private SortedSet<String> datePatterns = null;
	private H2Backup h2backup = null;
	private H2Restore h2restore = null;
	
	private boolean checkUpdateAutomatically = false;
	private Date lastUpdateCheck = null;
	
	public SetupViewModel(UserConfig config, ModelEventAggregator eventAggregator) {
		super(eventAggregator);
		this.config = config;
		groupingSeparators = FormatDomains.getGroupingSeparators();
		decimalSeparators = FormatDomains.getDecimalSeparators();
		datePatterns = FormatDomains.getDatePatterns();
		h2backup = new H2Backup(config);
		h2restore = new H2Restore(config);
	}

	@Override
	public void refresh() { }
	
	// ***********************************************
	// getters/setters for available lists
	// ***********************************************
	public SortedSet<DomainItem<Locale>> getLocales() {
		// Built on each call from the current locale, so a later locale change shows up on the
		// next call.
		return LocaleDomain.getSupportedDomainItems(config.getCurrentLocale());
	}

	public SortedSet<DomainItem<Currency>> getCurrencies() {
		return CurrencyDomain.getSupportedDomainItems(config.getCurrentLocale());
	}
	
	
	// ***********************************************
	// current setting getters/setters
	// ***********************************************
	public DomainItem<Currency> getBaseCurrency() {
		return CurrencyDomain.getDomainItem(config.getBaseCurrency(), config.getCurrentLocale());
	}
	
	public DomainItem<Locale> getLocale() {
		// The current locale is passed as both arguments, matching the second argument
		// getBaseCurrency uses.
		return LocaleDomain.getDomainItem(config.getCurrentLocale(), config.getCurrentLocale());
	}
	
	public SortedSet<String> getDateFormats() {
		return this.datePatterns;
	}
	
	public String getDateFormat() {
		return config.getDateFormat().toPattern();
	}
	
	public Set<Character> getDecimalSeparators() {
		return this.decimalSeparators;
	}
	
	public Character getDecimalSeparator() {
		return config.getDecimalSeparator();
	}
	
	public Character getGroupingSeparator() {
		return config.getGroupingSeparator();
	}
	
	public Set<Character> getGroupingSeparators() {
		return this.groupingSeparators;
	}
	
	// ***********************************************
	// methods to change setting
	// ***********************************************
	public void changeBaseCurrency(DomainItem<Currency> currency) throws DataSourceException {
		// The config is changed in memory before update runs, so if update throws, the config
		// already holds the new currency and no event is sent.
		config.setBaseCurrency(currency.getObject());
		config.update(null);
		// Listeners are told only after update has returned.
		eventAggregator.notifyBaseCurrencyChanged(currency.getObject());
	}

	public void changeDateFormat(String dateFormat) throws DataSourceException {
		// No event is published here, unlike changeBaseCurrency.
		config.setDateFormat(dateFormat);
		config.update(null);
	}
	
	public void changeDecimalSeparator(Character decimalSeparator) throws ValidationException, DataSourceException {
		// If the setter throws, update is never reached and nothing is persisted.
		config.setDecimalSeparator(decimalSeparator);
		config.update(null);
	}
	
	public void changeGroupingSeparator(Character groupingSeparator) throws ValidationException, DataSourceException {
		config.setGroupingSeparator(groupingSeparator);
		config.update(null);
	}
	

	// ***********************************************
	// backup and restore
	// ***********************************************
	public void createBackup() throws ValidationException, BackupFailedException {
		// Uses whatever directory and file name were last set on h2backup.
		h2backup.createBackup();
	}

	public void restoreFromBackup() throws ValidationException, RestoreFailedException, DataSourceConnectionException {
		// Reads from the directory and file name last set on h2restore, which are separate from
		// the backup ones.
		h2restore.restoreDatabase();
	}
	
	public String getBackupDir() {
		return h2backup.getBackupDir();
	}
	
	public void setBackupDir(String backupDir) {
		h2backup.setBackupDir(backupDir);
	}
	
	public String getBackupFileName() {
		return h2backup.getBackupFileName();
	}
	
	public void setBackupFileName(String backupFileName) {
		h2backup.setBackupFileName(backupFileName);
	}
	
	public String getRestoreDir() {
		return h2restore.getRestoreDir();
	}
	
	public void setRestoreDir(String restoreDir) {
		h2restore.setRestoreDir(restoreDir);
	}
	
	public String getRestoreFileName() {
		return h2restore.getRestoreFileName();
	}
	
	public void setRestoreFileName(String restoreFileName) {
		h2restore.setRestoreFileName(restoreFileName);
	}

	// ***********************************************
	// getters/setters for others
	// ***********************************************
	public boolean isCheckUpdateAutomatically() {
		// Held only in this object; nothing here reads it from or saves it to the config.
		return checkUpdateAutomatically;
	}

	public void setCheckUpdateAutomatically(boolean checkUpdateAutomatically) {
		this.checkUpdateAutomatically = checkUpdateAutomatically;
	}

	public Date getLastUpdateCheck() {
		return lastUpdateCheck;
	}

	public void setLastUpdateCheck(Date lastUpdateCheck) {
		this.lastUpdateCheck = lastUpdateCheck;
	}
}
