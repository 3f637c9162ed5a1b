package com.solrero.finance.core.exchangerate.dao;

import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.types.IDao;
import com.solrero.util.structures.UnorderedPair;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * {@link IDao} for {@link ExchangeRate}
 */
public interface ExchangeRateDao extends IDao<ExchangeRate> {

	/**
	 * Get an exchange rate by ID
	 */
	ExchangeRate getExchangeRate(Integer id) throws DataSourceException;

	/**
	 * Get the exchange rates of the given currencies (null for any) on the given date (null for any),
	 * only the last one of each currency pair if <code>last</code> is true.
	 */
	List<ExchangeRate> getExchangeRates(Currency currency1, Currency currency2, Date date, Boolean last) throws DataSourceException;

	/**
	 * Get the last exchange rate of each given currency pair
	 */
	Table<Currency, Currency, BigDecimal> getLastExchangeRates(Collection<UnorderedPair<Currency>> currencyPairs) throws DataSourceException;

	/**
	 * Check whether the exchange rate is the last one of its currency pair that accounts rely on
	 */
	boolean isLastExchangeRate(ExchangeRate exchangeRate) throws DataSourceException;
}
