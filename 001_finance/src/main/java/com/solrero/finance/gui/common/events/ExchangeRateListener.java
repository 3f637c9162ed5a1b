/*
 * Callback for exchange rate creation, update and deletion, each called by the matching
 * ModelEventAggregator notify method.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.exchangerate.bo.ExchangeRate;

public interface ExchangeRateListener {

	void exchangeRateCreated(ExchangeRate exchangeRate);

	void exchangeRateUpdated(ExchangeRate exchangeRate);

	void exchangeRateDeleted(ExchangeRate exchangeRate);

}
