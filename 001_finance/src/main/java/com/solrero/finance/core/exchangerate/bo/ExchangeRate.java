package com.solrero.finance.core.exchangerate.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * Exchange rate business object.
 */
public class ExchangeRate extends Bo {

	public enum ExchangeRateValidationFail implements ValidationFail {
		FIRST_CURRENCY_NOT_DEFINED,
		SECOND_CURRENCY_NOT_DEFINED,
		CURRENCIES_CANNOT_BE_SAME,
		EXCHANGE_RATE_NOT_DEFINED,
		DATE_NOT_DEFINED,
		EXCHANGE_RATE_ALREADY_CREATED
	}

	private Integer id = null;
	private Currency firstCurrency = null;
	private Currency secondCurrency = null;
	private BigDecimal exchangeRate = null;
	private java.util.Date date = null;

	private ValidationException validationErrors = null;

	/**
	 * Constructor.
	 */
	public ExchangeRate(final UserConfig userConfig) {
		super(userConfig);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.firstCurrency + " -> " + this.secondCurrency + " -> " + this.date;
	}

	@Override
	protected final void validate() throws ValidationException {
		this.validationErrors = new ValidationException();

		if (this.firstCurrency == null) {
			this.validationErrors.addValidationFail(ExchangeRateValidationFail.FIRST_CURRENCY_NOT_DEFINED);
		}
		if (this.secondCurrency == null) {
			this.validationErrors.addValidationFail(ExchangeRateValidationFail.SECOND_CURRENCY_NOT_DEFINED);
		}
		if ((this.firstCurrency != null) && (this.secondCurrency != null)) {
			if (this.firstCurrency.equals(this.secondCurrency)) {
				this.validationErrors.addValidationFail(ExchangeRateValidationFail.CURRENCIES_CANNOT_BE_SAME);
			}
		}
		if (this.exchangeRate == null) {
			this.validationErrors.addValidationFail(ExchangeRateValidationFail.EXCHANGE_RATE_NOT_DEFINED);
		}
		if (this.date == null) {
			this.validationErrors.addValidationFail(ExchangeRateValidationFail.DATE_NOT_DEFINED);
		}
		if (this.validationErrors.validationFailing()) {
			throw this.validationErrors;
		}
	}

	/**
	 * Save the entity.
	 *
	 * @param unitOfWork the unit of work, or null to commit at once
	 * @throws DataSourceException  if the lookup of existing rates fails
	 * @throws ValidationException  the validation exception
	 */
	public final void save(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {
		this.validate();

		// reject a rate that already exists for the same currencies and date
		final List<ExchangeRate> exchangeRates = DaoFactory.getExchangeRateDao(userConfig).getExchangeRates(this.firstCurrency, this.secondCurrency, this.date, null);
		if (!exchangeRates.isEmpty()) {
			throw new ValidationException(ExchangeRateValidationFail.EXCHANGE_RATE_ALREADY_CREATED);
		}
		final boolean unitOfWorkOwner = (unitOfWork == null);
		if (unitOfWorkOwner) {
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		unitOfWork.registerNew(this);
		if (unitOfWorkOwner) {
			unitOfWork.commit();
		}
	}

	/**
	 * Update the entity.
	 *
	 * @param unitOfWork the unit of work, or null to commit at once
	 * @throws DataSourceException  the data source exception
	 * @throws ValidationException  the validation exception
	 */
	public final void update(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {
		this.validate();

		final boolean unitOfWorkOwner = (unitOfWork == null);
		if (unitOfWorkOwner) {
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		unitOfWork.registerUpdated(this);
		if (unitOfWorkOwner) {
			unitOfWork.commit();
		}
	}

	/**
	 * Delete the entity.
	 *
	 * @param unitOfWork the unit of work, or null to commit at once
	 * @throws DataSourceException  the data source exception
	 */
	public final void delete(UnitOfWork unitOfWork) throws DataSourceException {
		final boolean unitOfWorkOwner = (unitOfWork == null);
		if (unitOfWorkOwner) {
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		unitOfWork.registerDeleted(this);
		if (unitOfWorkOwner) {
			unitOfWork.commit();
		}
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
		return new BigDecimal(1).setScale(BigDecimalFactory.EXCHANGE_RATE_SCALE, BigDecimalFactory.EXCHANGE_RATE_ROUNDING_MODE).divide(
				exchangeRate, BigDecimalFactory.EXCHANGE_RATE_SCALE, BigDecimalFactory.EXCHANGE_RATE_ROUNDING_MODE);
	}

	/**
	 * Get the exchange rate ID.
	 *
	 * @return exchange rate ID
	 */
	public final Integer getId() {
		return this.id;
	}

	/**
	 * Set the exchange rate ID.
	 *
	 * @param id exchange rate ID
	 */
	public final void setId(final Integer id) {
		if (this.id != null) {
			return;
		}
		this.id = id;
	}

	/**
	 * Get the from currency.
	 *
	 * @return from currency
	 */
	public final Currency getFirstCurrency() {
		return this.firstCurrency;
	}

	/**
	 * Set the from currency.
	 *
	 * @param firstCurrency  the from currency
	 */
	public final void setFirstCurrency(final Currency firstCurrency) {
		this.firstCurrency = firstCurrency;
	}

	/**
	 * Get the to currency.
	 *
	 * @return to currency
	 */
	public final Currency getSecondCurrency() {
		return this.secondCurrency;
	}

	/**
	 * Set the to currency.
	 *
	 * @param secondCurrency  the to currency
	 */
	public final void setSecondCurrency(final Currency secondCurrency) {
		this.secondCurrency = secondCurrency;
	}

	/**
	 * Get the rate of exchange.
	 *
	 * @return rate of exchange
	 */
	public final BigDecimal getExchangeRate() {
		return this.exchangeRate;
	}

	/**
	 * Set the rate of exchange.
	 *
	 * @param exchangeRate  the rate of exchange
	 */
	public final void setExchangeRate(final BigDecimal exchangeRate) {
		if (exchangeRate == null) {
			this.exchangeRate = exchangeRate;
		} else {
			this.exchangeRate = BigDecimalFactory.getExchangeRateBigDecimal(exchangeRate.toString());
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
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}
}
