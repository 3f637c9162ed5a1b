/*
 * Holds one user's settings and the formatters built from them. loadUser must run first: it makes
 * sure the user exists in the database, reads the stored Config, checks its version, and builds
 * the locale, currency, date format and two number formats that share one set of separator
 * symbols. It then creates the AccountsManager that the account and event getters delegate to.
 * Setters change only the in-memory state, and update writes the current values back as a Config
 * through a UnitOfWork.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.domains.FormatDomains;
import com.solrero.finance.core.events.EventAggregator;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.UserCreationFailedException;
import com.solrero.finance.core.exceptions.UserNotFoundException;
import com.solrero.finance.core.exceptions.UserProfileNotFoundException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exceptions.VersionIncompatibleException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.persistence.database.Database;
import com.solrero.finance.core.types.ValidationFail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class UserConfig {

	/**
	 * Validation failure raised when the decimal and grouping separators would become the same
	 * character.
	 */
	public static enum UserConfigValidationFail implements ValidationFail {

		SEPARATORS_MUST_BE_DIFFERENT;
	}

	/**
	 * Identifies the user to the database; getSchema returns it unchanged.
	 */
	private String userId = null;
	private Locale currentLocale = null;
	private Currency baseCurrency = null;
	private DecimalFormat transactionDecimalFormat = null;
	private DecimalFormat exchangeRateDecimalFormat = null;
	/**
	 * One symbols object shared by both number formats; separator changes are made here first and
	 * then copied into each format.
	 */
	private DecimalFormatSymbols decimalFormatSymbols = null;
	private SimpleDateFormat dateFormat = null;
	/**
	 * Created at the end of loadUser, so getAccounts, getAccount and getEventAggregator throw
	 * NullPointerException before then.
	 */
	private AccountsManager accountsManager = null;
	private ResourceBundle resourceBundle = null;

	public UserConfig(String userId) {

		this.userId = userId;
	}

	public void loadUser(boolean insertDefaultData) throws UserProfileNotFoundException, VersionIncompatibleException, UserCreationFailedException, DataSourceException {

		Database database = Application.getDatabase();

		// A missing user is not an error: when checkUser throws UserNotFoundException, the
		// database recreates the user before the config is read.
		try {
			database.checkUser(userId);
		} catch (UserNotFoundException e1) {
			database.recreateUser(userId);
		}

		Config config = DaoFactory.getConfigDao(this).getConfig();

		// Locale and base currency are needed to build the formats below, so a config lacking
		// either counts as no profile.
		if (config == null || config.getLocale() == null || config.getBaseCurrency() == null)
			throw new UserProfileNotFoundException();

		// Only stored version 2 is accepted; any other value stops loading before any field is
		// set.
		if (!config.getDatabaseVersion().equals(2))
			throw new VersionIncompatibleException();

		// Locale defaults are set first, and then the stored date pattern and separators override
		// them, so any stored value replaces the locale default.
		this.currentLocale = config.getLocale();
		this.baseCurrency = config.getBaseCurrency();
		this.dateFormat = FormatDomains.getDateFormat(config.getLocale());
		this.decimalFormatSymbols = new DecimalFormatSymbols(this.currentLocale);

		// Both formats start from the locale's default number format and then take the shared
		// symbols. DecimalFormat keeps its own copy of the symbols, which is why each separator
		// change below sets them again on both formats.
		this.transactionDecimalFormat = (DecimalFormat) DecimalFormat.getInstance(this.currentLocale);
		this.transactionDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);

		this.exchangeRateDecimalFormat = (DecimalFormat) DecimalFormat.getInstance(this.currentLocale);
		this.exchangeRateDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);

		if (config.getDatePattern() != null)
			this.dateFormat = FormatDomains.getDateFormat(config.getDatePattern());

		if (config.getDecimalSeparator() != null) {

			this.decimalFormatSymbols.setDecimalSeparator(config.getDecimalSeparator());
			this.transactionDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
			this.exchangeRateDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
		}

		if (config.getGroupingSeparator() != null) {

			this.decimalFormatSymbols.setGroupingSeparator(config.getGroupingSeparator());
			this.transactionDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
			this.exchangeRateDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
		}

		// Built last, after the formats exist, and given this object.
		this.accountsManager = new AccountsManager(this);

		// Failures while inserting default data are printed and do not make loadUser fail.
		if (insertDefaultData) {

			try {
				database.insertDefaultData(this);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public List<Account> getAccounts(Boolean active) {

		return this.accountsManager.getAccounts(active);
	}

	public Account getAccount(Integer id) {

		return this.accountsManager.getAccount(id);
	}

	public Account getAccount(String name) {

		return this.accountsManager.getAccount(name);
	}

	public final Locale getCurrentLocale() {

		return currentLocale;
	}

	/**
	 * Only the field changes. The date and number formats keep the symbols built for the old
	 * locale in loadUser, while currency symbols and update use the new locale.
	 */
	public void setCurrentLocale(Locale currentLocale) {

		this.currentLocale = currentLocale;
	}

	/**
	 * Writes the current in-memory settings as a new Config through the given unit of work. The
	 * date pattern and separators are read back from the live formatters, so loadUser must have
	 * run first.
	 */
	public void update(UnitOfWork unitOfWork) throws DataSourceException {

		Config config = new Config(this);

		config.setBaseCurrency(this.baseCurrency);
		config.setLocale(this.currentLocale);
		config.setDatePattern(this.dateFormat.toPattern());
		config.setDecimalSeparator(this.decimalFormatSymbols.getDecimalSeparator());
		config.setGroupingSeparator(this.decimalFormatSymbols.getGroupingSeparator());

		config.update(unitOfWork);
	}

	public final Currency getBaseCurrency() {

		return baseCurrency;
	}

	public void setBaseCurrency(Currency baseCurrency) {

		this.baseCurrency = baseCurrency;
	}

	/**
	 * The currency symbol is localized with currentLocale.
	 */
	public final String getBaseCurrencySymbol() {

		return baseCurrency.getSymbol(currentLocale);
	}

	public SimpleDateFormat getDateFormat() {

		return this.dateFormat;
	}

	/**
	 * Replaces the formatter built in loadUser. The pattern is not checked here, and
	 * SimpleDateFormat rejects an invalid one with IllegalArgumentException.
	 */
	public void setDateFormat(String datePattern) {

		this.dateFormat = new SimpleDateFormat(datePattern);
	}

	/**
	 * Rejects a separator equal to the current grouping separator: with '.' as grouping,
	 * setDecimalSeparator('.') throws SEPARATORS_MUST_BE_DIFFERENT and nothing changes. A null
	 * argument throws NullPointerException.
	 */
	public void setDecimalSeparator(Character character) throws ValidationException {

		if (character.equals(decimalFormatSymbols.getGroupingSeparator()))
			throw new ValidationException(UserConfigValidationFail.SEPARATORS_MUST_BE_DIFFERENT);

		this.decimalFormatSymbols.setDecimalSeparator(character);
		this.transactionDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
		this.exchangeRateDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
	}

	public Character getDecimalSeparator() {

		return this.decimalFormatSymbols.getDecimalSeparator();
	}

	/**
	 * Mirror of setDecimalSeparator, checked against the current decimal separator.
	 */
	public void setGroupingSeparator(Character character) throws ValidationException {

		if (character.equals(decimalFormatSymbols.getDecimalSeparator()))
			throw new ValidationException(UserConfigValidationFail.SEPARATORS_MUST_BE_DIFFERENT);

		this.decimalFormatSymbols.setGroupingSeparator(character);
		this.transactionDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
		this.exchangeRateDecimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
	}

	public Character getGroupingSeparator() {

		return this.decimalFormatSymbols.getGroupingSeparator();
	}

	/**
	 * Returns the shared instance after fixing it to exactly two fraction digits, so 1234.5
	 * formats as 1,234.50 with ',' grouping and '.' decimal. Every caller gets this same object.
	 */
	public DecimalFormat getTransactionDecimalFormat() {

		transactionDecimalFormat.setMinimumFractionDigits(2);
		transactionDecimalFormat.setMaximumFractionDigits(2);
		return transactionDecimalFormat;
	}

	/**
	 * Same shared-instance approach with six fraction digits: 1.5 formats as 1.500000 with '.' as
	 * the decimal separator.
	 */
	public DecimalFormat getExchangeRateDecimalFormat() {

		exchangeRateDecimalFormat.setMinimumFractionDigits(6);
		exchangeRateDecimalFormat.setMaximumFractionDigits(6);
		return exchangeRateDecimalFormat;
	}

	public final String getCurrencySymbol(Currency currency) {

		return currency.getSymbol(currentLocale);
	}

	public ResourceBundle getResourceBundle() {

		return resourceBundle;
	}

	public void setResourceBundle(ResourceBundle resourceBundle) {

		this.resourceBundle = resourceBundle;
	}

	public EventAggregator getEventAggregator() {

		return this.accountsManager.getEventAggregator();
	}

	/**
	 * The user id doubles as the schema name.
	 */
	public String getSchema() {

		return userId;
	}
}
