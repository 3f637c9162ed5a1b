/*
 * Backs the form for one exchange rate between two currencies. A null rate is replaced by a new
 * one dated today, with the base currency first, a rate of one, and the first entry of the
 * second-currency list. That second list is the supported currencies minus the current first
 * currency. Rates are entered as text parsed with the configured exchange-rate format, either
 * directly or as the inverse. save persists the rate according to the mode and notifies the event
 * aggregator.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.util.NumberParser;
import com.solrero.util.time.DateUtilsCustom;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

public class ExchangeRateFormModel extends Model {

	private FormMode mode=null;
	private UserConfig config=null;
	private ExchangeRate exchangeRate=null;
	private boolean emptyExchRate=false;
	
	/**
	 * firstCurrencies is replaced in the constructor, while secondCurrencies stays this same
	 * instance and is refilled on each getSecondCurrencies call.
	 */
	private SortedSet<DomainItem<Currency>> firstCurrencies=new TreeSet<DomainItem<Currency>>();
	private SortedSet<DomainItem<Currency>> secondCurrencies=new TreeSet<DomainItem<Currency>>();
	
	private DecimalFormat decimalFormat=null;
	
	public ExchangeRateFormModel(ExchangeRate exchangeRate, FormMode mode, UserConfig config, 
													ModelEventAggregator eventAggregator){

		super(eventAggregator);
		this.exchangeRate=exchangeRate;
		this.mode=mode;
		this.config=config;
		
		this.decimalFormat=this.config.getExchangeRateDecimalFormat();
		
		if(exchangeRate==null){
			this.exchangeRate=new ExchangeRate(config);
			this.exchangeRate.setDate(DateUtilsCustom.getToday());
			this.exchangeRate.setFirstCurrency(config.getBaseCurrency());
			this.exchangeRate.setExchangeRate(BigDecimalFactory.getExchangeRateBigDecimal(1));
		}
		
		firstCurrencies=CurrencyDomain.getSupportedDomainItems(config.getCurrentLocale());
		// Must run after the first currency is set above, so that this currency is left out of the
		// second list.
		secondCurrencies=getSecondCurrencies();
		
		// Tests the parameter, not the field. For a new rate the second currency becomes the first
		// entry of the second list, which throws if that list is empty; an existing rate keeps its
		// own second currency.
		this.exchangeRate.setSecondCurrency(exchangeRate==null ? 
				secondCurrencies.first().getObject() : this.exchangeRate.getSecondCurrency());
	}
	
	public void save() throws DataSourceException, ValidationException{

		if(mode.equals(FormMode.NEW_EXCHANGE_RATE)){
			exchangeRate.save(null);
			// The event is sent only when save returns without throwing.
			eventAggregator.notifyExchangeRateCreated(exchangeRate);
		}
		else if(mode.equals(FormMode.UPDATE_EXCHANGE_RATE)){
			exchangeRate.update(null);
			eventAggregator.notifyExchangeRateUpdated(exchangeRate);
		}
	}
	
	public void setFirstCurrency(DomainItem<Currency> currency){
		exchangeRate.setFirstCurrency(currency.getObject());
	}
	public DomainItem<Currency> getFirstCurrency(){
		return CurrencyDomain.getDomainItem(exchangeRate.getFirstCurrency(),config.getCurrentLocale());
	}
	
	public void setSecondCurrency(DomainItem<Currency> currency){
		exchangeRate.setSecondCurrency(currency.getObject());
	}
	public DomainItem<Currency> getSecondCurrency(){
		return CurrencyDomain.getDomainItem(exchangeRate.getSecondCurrency(),config.getCurrentLocale());
	}
	
	public void setDate(Date date){ exchangeRate.setDate(date);}
	public Date getDate(){return exchangeRate.getDate();}
	
	public void setExchangeRate(String exchangeRate){
		// The text is parsed by NumberParser with the configured exchange-rate format, and the
		// result is stored as the rate.
		this.exchangeRate.setExchangeRate(NumberParser.validate(exchangeRate,decimalFormat));
	}
	public String getExchangeRate(){
		return exchangeRate.getExchangeRate()!=null ?
				decimalFormat.format(exchangeRate.getExchangeRate()) : "";
	}
	
	/**
	 * Stores the inverse of the entered value, so both rate fields edit one stored rate and each
	 * getter derives its text from it.
	 */
	public void setInvertedExchangeRate(String invertedExchangeRate){
		exchangeRate.setExchangeRate(ExchangeRate.invert(
				NumberParser.validate(invertedExchangeRate,decimalFormat)));
	}
	public String getInvertedExchangeRate(){
		return exchangeRate.getExchangeRate()!=null ?
				decimalFormat.format(ExchangeRate.invert(exchangeRate.getExchangeRate())) : "";
	}
	
	public SortedSet<DomainItem<Currency>> getFirstCurrencies() {return this.firstCurrencies;}
	
	/**
	 * Rebuilt on each call from the first list minus the current first currency's entry, so call
	 * it again after setFirstCurrency. The set is empty when no first currency is set.
	 */
	public SortedSet<DomainItem<Currency>> getSecondCurrencies() {
		this.secondCurrencies.clear();
		if(exchangeRate.getFirstCurrency()!=null){
			this.secondCurrencies.addAll(this.firstCurrencies);
			this.secondCurrencies.remove(getFirstCurrency());
		}
		return this.secondCurrencies;
	}
		
	@Override public void refresh() {}
}
