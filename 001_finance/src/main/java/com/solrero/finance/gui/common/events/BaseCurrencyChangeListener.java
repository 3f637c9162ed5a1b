/*
 * Callback that ModelEventAggregator invokes with the new base currency.
 */
package com.solrero.finance.gui.common.events;

import java.util.Currency;

public interface BaseCurrencyChangeListener {

	void baseCurrencyChanged(Currency currency);

}
