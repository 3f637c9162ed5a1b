/*
 * Business object for one account of a user. It holds the account's fields, validates them, and
 * persists create, update, delete and flag changes through a UnitOfWork, announcing each change on
 * the user's EventAggregator. Lookups for duplicate names, the stored copy of the account and the
 * base currency go through the UserConfig passed to the constructor. The saving and updating flags
 * tell validate which extra checks apply, so save and update set them before calling it. Equality
 * and hash rest on the id alone; ordering is by name.
 */
package com.solrero.finance.core.account.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.sorting.Comparators;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class Account extends Bo implements Comparable<Account> {

	/**
	 * Reasons collected by validate, plus the delete warning, each reported inside a
	 * ValidationException.
	 */
	public static enum AccountValidationFail implements ValidationFail {

		ACCOUNT_NAME_NOT_DEFINED,
		LONG_ACCOUNT_NAME,
		ACCOUNT_TYPE_NOT_DEFINED,
		LONG_BANK_NAME,
		DUPLICATE_ACCOUNT_NAME,
		LONG_ACCOUNT_NUMBER,
		LONG_OPENING_BALANCE,
		OPENING_BALANCE_NOT_DEFINED,
		BALANCE_LIMIT_NOT_DEFINED,
		CURRENCY_CHANGE_NOT_ALLOWED,
		LONG_BALANCE_LIMIT,
		EXCHANGE_RATE_NOT_SET,
		TRANSACTIONS_WILL_BE_DELETED_WARN;
	}

	private Integer id = null;
	private String name = null;
	private AccountTypes type = null;
	private boolean favorite = false;
	private String number = null;
	private BigDecimal openingBalance = null;
	private BigDecimal currentBalance = null;
	private Currency currency = null;
	private Date originDate = null;
	private String bankName = null;
	private boolean active = true;
	/**
	 * Set while save or update runs; validate reads them to add the duplicate-name and
	 * exchange-rate checks.
	 */
	private boolean saving = false;
	private boolean updating = false;
	/**
	 * Rebuilt on every validate call, so failures from an earlier call do not carry over.
	 */
	private ValidationException validationException = null;

	public Account(UserConfig userConfig) {

		super(userConfig);
	}

	/**
	 * Collects every failing rule into one ValidationException and throws it at the end, so a
	 * caller sees all problems at once. A missing currency is instead an IllegalStateException
	 * thrown at once.
	 */
	@Override
	protected void validate() throws ValidationException, DataSourceException {

		validationException = new ValidationException();

		if (name == null || name.trim().isEmpty()) {

			validationException.addValidationFail(AccountValidationFail.ACCOUNT_NAME_NOT_DEFINED);
		} else {

			// Names over 25 characters skip the duplicate lookup. Otherwise, during save or
			// update, another stored account with the same name fails, while finding this same
			// account (equal by id) is allowed.
			if (name.length() > 25)
				validationException.addValidationFail(AccountValidationFail.LONG_ACCOUNT_NAME);
			else if (saving || updating) {
				Account account = userConfig.getAccount(name);

				if (account != null && !account.equals(this))
					validationException.addValidationFail(AccountValidationFail.DUPLICATE_ACCOUNT_NAME);
			}
		}

		if (type == null)
			validationException.addValidationFail(AccountValidationFail.ACCOUNT_TYPE_NOT_DEFINED);

		if (number != null && number.length() > 25)
			validationException.addValidationFail(AccountValidationFail.LONG_ACCOUNT_NUMBER);

		if (bankName != null && bankName.length() > 25)
			validationException.addValidationFail(AccountValidationFail.LONG_BANK_NAME);

		// precision counts all significant digits, so 12345678901234567890.12, with 22 digits, is
		// too long.
		if (openingBalance == null)
			validationException.addValidationFail(AccountValidationFail.OPENING_BALANCE_NOT_DEFINED);
		else if (openingBalance.precision() > 20)
			validationException.addValidationFail(AccountValidationFail.LONG_OPENING_BALANCE);

		if (currency == null)
			throw new IllegalStateException("Currency must be defined.");

		// The stored copy, looked up by id, decides whether the currency changed; when none is
		// found the check is skipped.
		Account account = userConfig.getAccount(id);

		if (account != null) {
			if (!currency.equals(account.getCurrency()))
				validationException.addValidationFail(AccountValidationFail.CURRENCY_CHANGE_NOT_ALLOWED);
		}

		// Only when saving, an account in a currency other than the base currency needs at least
		// one stored exchange rate from its currency to the base currency.
		if (saving) {
			if (!currency.equals(userConfig.getBaseCurrency())) {
				List<ExchangeRate> exchangeRates = DaoFactory.getExchangeRateDao(userConfig).getExchangeRates(currency, userConfig.getBaseCurrency(), null, null);
				if (exchangeRates.size() == 0)
					validationException.addValidationFail(AccountValidationFail.EXCHANGE_RATE_NOT_SET);
			}
		}

		if (validationException.validationFailing())
			throw validationException;
	}

	public void save(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {

		saving = true;

		validate();

		// Credit accounts store a non-positive opening balance: 500 and -500 both become -500, and
		// 0 stays 0.
		if (this.type.equals(AccountTypes.CREDIT_ACCOUNT))
			this.openingBalance = this.openingBalance.abs().negate();

		// When no unit of work is passed, this method creates and commits its own; a passed one is
		// left for the caller to commit.
		boolean owner = unitOfWork == null;

		if (owner)
			unitOfWork = BoFactory.getUnitOfWork(userConfig);

		// A new account starts active, dated now, with its current balance equal to its opening
		// balance.
		currentBalance = openingBalance;
		active = true;
		originDate = new Date();

		unitOfWork.registerNew(this);

		if (owner)
			unitOfWork.commit();

		// The event fires after registration, and after the commit when this method owns the unit
		// of work.
		userConfig.getEventAggregator().notifyAccountCreated(this);
		saving = false;
	}

	public void update(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {

		updating = true;

		validate();

		if (this.type.equals(AccountTypes.CREDIT_ACCOUNT))
			this.openingBalance = this.openingBalance.abs().negate();

		// The change in opening balance is carried into the current balance. On a credit account,
		// stored opening -100 and a new value of 200 becomes -200, giving diff -100, so a current
		// balance of -400 becomes -500.
		Account oldAccount = userConfig.getAccount(id);
		BigDecimal diff = this.openingBalance.subtract(oldAccount.openingBalance);

		if (diff.compareTo(BigDecimal.ZERO) != 0)
			this.currentBalance = this.currentBalance.add(diff);

		boolean owner = unitOfWork == null;

		if (owner)
			unitOfWork = BoFactory.getUnitOfWork(userConfig);

		unitOfWork.registerUpdated(this);

		if (owner)
			unitOfWork.commit();

		userConfig.getEventAggregator().notifyAccountUpdated(this);
		updating = false;
	}

	/**
	 * An account with transactions is deleted only when ignoreWarnings is true; otherwise
	 * TRANSACTIONS_WILL_BE_DELETED_WARN is thrown and nothing is registered.
	 */
	public void delete(UnitOfWork unitOfWork, boolean ignoreWarnings) throws DataSourceException, ValidationException {

		boolean hasTransaction = DaoFactory.getAccountDao(userConfig).hasTransaction(this);

		if (hasTransaction && !ignoreWarnings)
			throw new ValidationException(AccountValidationFail.TRANSACTIONS_WILL_BE_DELETED_WARN);

		boolean owner = unitOfWork == null;

		if (owner)
			unitOfWork = BoFactory.getUnitOfWork(userConfig);

		unitOfWork.registerDeleted(this);

		if (owner)
			unitOfWork.commit();

		userConfig.getEventAggregator().notifyAccountDeleted(this);
	}

	/**
	 * Persisting variant that skips validation: it changes the flag, registers an update and
	 * notifies listeners, with the same unit-of-work ownership rule as save.
	 */
	public void setActive(UnitOfWork unitOfWork, boolean active) throws DataSourceException {

		this.active = active;

		boolean owner = unitOfWork == null;

		if (owner)
			unitOfWork = BoFactory.getUnitOfWork(userConfig);

		unitOfWork.registerUpdated(this);

		if (owner)
			unitOfWork.commit();

		userConfig.getEventAggregator().notifyAccountUpdated(this);
	}

	/**
	 * Same persisting pattern as setActive, for the favorite flag.
	 */
	public void setFavorite(UnitOfWork unitOfWork, boolean favorite) throws DataSourceException {

		this.favorite = favorite;

		boolean owner = unitOfWork == null;

		if (owner)
			unitOfWork = BoFactory.getUnitOfWork(userConfig);

		unitOfWork.registerUpdated(this);

		if (owner)
			unitOfWork.commit();

		userConfig.getEventAggregator().notifyAccountUpdated(this);
	}

	public final void setUserConfig(UserConfig userConfig) {

		this.userConfig = userConfig;
	}

	public final Integer getId() {

		return this.id;
	}

	/**
	 * The id can be set once and later calls are ignored, so the hash code stays stable once
	 * assigned.
	 */
	public final void setId(Integer id) {

		if (this.id != null)
			return;

		this.id = id;
	}

	public final String getName() {

		return this.name;
	}

	/**
	 * Trims the name so the length limit and the duplicate check see it without surrounding
	 * spaces.
	 */
	public final void setName(String name) {

		this.name = name != null ? name.trim() : name;
	}

	public final AccountTypes getType() {

		return this.type;
	}

	public final void setType(AccountTypes type) {

		this.type = type;
	}

	public boolean isFavorite() {

		return this.favorite;
	}

	public void setFavorite(boolean favorite) {

		this.favorite = favorite;
	}

	public final String getNumber() {

		return number;
	}

	/**
	 * A blank string is stored as null, so validate treats an empty number as absent.
	 */
	public final void setNumber(String number) {

		if (number != null && number.trim().isEmpty())
			this.number = null;
		else
			this.number = number;
	}

	public final BigDecimal getOpeningBalance() {

		return this.openingBalance;
	}

	/**
	 * Rebuilds the value through BigDecimalFactory from its string form. Null clears the balance,
	 * which validate then reports.
	 */
	public final void setOpeningBalance(BigDecimal openingBalance) {

		if (openingBalance == null)
			this.openingBalance = null;
		else
			this.openingBalance = BigDecimalFactory.getTransactionBigDecimal(openingBalance.toString());
	}

	public final Currency getCurrency() {

		return currency;
	}

	public final void setCurrency(Currency currency) {

		this.currency = currency;
	}

	@Override
	public final String toString() {

		return this.name;
	}

	public final Date getOriginDate() {

		return originDate;
	}

	public final void setOriginDate(Date originDate) {

		this.originDate = originDate;
	}

	public final String getBankName() {

		return bankName;
	}

	/**
	 * A blank string becomes null, as for the account number.
	 */
	public final void setBankName(String bankName) {

		if (bankName != null && bankName.trim().isEmpty())
			this.bankName = null;
		else
			this.bankName = bankName;
	}

	public final boolean isActive() {

		return active;
	}

	/**
	 * Changes only the field; unlike setActive(UnitOfWork, boolean), nothing is saved or
	 * announced.
	 */
	public final void setActive(boolean active) {

		this.active = active;
	}

	public final BigDecimal getCurrentBalance() {

		return currentBalance;
	}

	/**
	 * Unlike setOpeningBalance, null is ignored and the current balance is kept.
	 */
	public final void setCurrentBalance(BigDecimal currentBalance) {

		if (currentBalance == null)
			return;

		this.currentBalance = BigDecimalFactory.getTransactionBigDecimal(currentBalance.toString());
	}

	/**
	 * Hash comes from the id alone, matching equals; every account without an id hashes to 31.
	 */
	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two accounts are equal when their ids match, so two unsaved accounts with null ids are equal
	 * to each other.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Account other = (Account) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Orders by name, and equal names fall back to Comparators.compareHashCode. A null argument
	 * returns 1, so null sorts before this account.
	 */
	@Override
	public int compareTo(Account object) {

		if (object == null) return 1;

		if (this.name.compareTo(object.name) < 0) return -1;
		if (this.name.compareTo(object.name) > 0) return 1;

		return Comparators.compareHashCode(this, object);
	}
}
