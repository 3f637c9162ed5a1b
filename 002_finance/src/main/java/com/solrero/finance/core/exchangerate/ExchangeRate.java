package com.solrero.finance.core.exchangerate;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.PersistenceFactory;
import com.solrero.finance.core.domain.AbstractEntity;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.math.MoneyMath;
import com.solrero.finance.core.persistence.PersistenceHandler;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * Exchange rate business object.
 */
public class ExchangeRate extends AbstractEntity {

	private Integer rateId = null;
	private Currency fromCurrency = null;
	private Currency toCurrency = null;
	private BigDecimal rate = null;
	private java.util.Date date = null;

	private ValidationException validationErrors = null;

	/**
	 * Constructor.
	 */
	public ExchangeRate(final Ledger ledger) {
		super(ledger);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.fromCurrency + " -> " + this.toCurrency + " -> " + this.date;
	}

	@Override
	protected final void validate() throws ValidationException {
		this.validationErrors = new ValidationException();

		if (this.fromCurrency == null) {
			this.validationErrors.addError(ExchangeRateErrorCode.FIRST_CURRENCY_NOT_DEFINED);
		}
		if (this.toCurrency == null) {
			this.validationErrors.addError(ExchangeRateErrorCode.SECOND_CURRENCY_NOT_DEFINED);
		}
		if ((this.fromCurrency != null) && (this.toCurrency != null)) {
			if (this.fromCurrency.equals(this.toCurrency)) {
				this.validationErrors.addError(ExchangeRateErrorCode.CURRENCIES_CANNOT_BE_SAME);
			}
		}
		if (this.rate == null) {
			this.validationErrors.addError(ExchangeRateErrorCode.EXCHANGE_RATE_NOT_DEFINED);
		}
		if (this.date == null) {
			this.validationErrors.addError(ExchangeRateErrorCode.DATE_NOT_DEFINED);
		}
		if (this.validationErrors.hasErrors()) {
			throw this.validationErrors;
		}
	}

	/**
	 * Save the entity.
	 *
	 * @param handler the persistence handler
	 * @throws DataAccessException  if the lookup of existing rates fails
	 * @throws ValidationException  the validation exception
	 */
	public final void save(final PersistenceHandler handler) throws DataAccessException, ValidationException {
		this.validate();

		// reject a rate that already exists for the same currencies and date
		final List exchangeRates = DataAccess.exchangeRates(ledger).find(this.fromCurrency, this.toCurrency, this.date, null);
		if (!exchangeRates.isEmpty()) {
			throw new ValidationException(ExchangeRateErrorCode.EXCHANGE_RATE_ALREADY_CREATED);
		}
		final PersistenceHandler ph = PersistenceFactory.createHandler(ledger);
		ph.insert(this);
		ph.commit();
	}

	/**
	 * Update the entity.
	 *
	 * @param handler the persistence handler
	 * @throws ValidationException  the validation exception
	 */
	public final void update(final PersistenceHandler handler) throws ValidationException {
		this.validate();

		final PersistenceHandler ph = PersistenceFactory.createHandler(ledger);
		ph.update(this);
		ph.commit();
	}

	/**
	 * Delete the entity.
	 *
	 * @param handler the persistence handler
	 */
	public final void delete(final PersistenceHandler handler) {
		final PersistenceHandler ph = PersistenceFactory.createHandler(ledger);
		ph.delete(this);
		ph.commit();
	}

	/**
	 * Returns the inverted exchange rate.
	 * 
	 * @param exchangeRate the exchange rate
	 * @return inverted exchange rate
	 */
	public final static BigDecimal invert(final BigDecimal exchangeRate) {
		if (exchangeRate == null) {
			return null;
		}
		if (exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
			return new BigDecimal(0);
		}
		return new BigDecimal(1).setScale(6, MoneyMath.ROUNDING_MODE).divide(
				exchangeRate, 6, MoneyMath.ROUNDING_MODE);
	}

	/**
	 * Get the exchange rate ID.
	 *
	 * @return exchange rate ID
	 */
	public final Integer getRateId() {
		return this.rateId;
	}

	/**
	 * Set the exchange rate ID.
	 *
	 * @param rateId exchange rate ID
	 */
	public final void setRateId(final Integer rateId) {
		if (this.rateId != null) {
			return;
		}
		this.rateId = rateId;
	}

	/**
	 * Get the from currency.
	 *
	 * @return from currency
	 */
	public final Currency getFromCurrency() {
		return this.fromCurrency;
	}

	/**
	 * Set the from currency.
	 *
	 * @param fromCurrency  the from currency
	 */
	public final void setFromCurrency(final Currency fromCurrency) {
		this.fromCurrency = fromCurrency;
	}

	/**
	 * Get the to currency.
	 *
	 * @return to currency
	 */
	public final Currency getToCurrency() {
		return this.toCurrency;
	}

	/**
	 * Set the to currency.
	 *
	 * @param toCurrency  the to currency
	 */
	public final void setToCurrency(final Currency toCurrency) {
		this.toCurrency = toCurrency;
	}

	/**
	 * Get the rate of exchange.
	 *
	 * @return rate of exchange
	 */
	public final BigDecimal getRate() {
		return this.rate;
	}

	/**
	 * Set the rate of exchange.
	 *
	 * @param rate  the rate of exchange
	 */
	public final void setRate(final BigDecimal rate) {
		if (rate == null) {
			this.rate = rate;
		} else {
			this.rate = MoneyMath.parse(rate.toString());
		}
	}

	/**
	 * Get the date.
	 *
	 * @return date
	 */
	public final java.util.Date getDate() {
		return this.date;
	}

	/**
	 * Set the date.
	 *
	 * @param date  the date
	 */
	public final void setDate(final java.util.Date date) {
		this.date = date;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((rateId == null) ? 0 : rateId.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final ExchangeRate other = (ExchangeRate) obj;
		if (rateId == null) {
			if (other.rateId != null) return false;
		} else if (!rateId.equals(other.rateId)) return false;
		return true;
	}
}
