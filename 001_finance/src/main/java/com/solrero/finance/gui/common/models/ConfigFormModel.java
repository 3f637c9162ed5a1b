/*
 * Edits the application Config without sending events. It offers the currencies supported for the
 * OS locale and reads and sets the base currency through those entries. On save it stores a new
 * config or updates the existing one according to the mode.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.domains.LocaleDomain;
import com.solrero.finance.core.exceptions.DataSourceException;

import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;

public class ConfigFormModel{
	
	private Config config=null;
	private FormMode mode=null;
	private SortedSet<DomainItem<Currency>> currencies;
	
	public ConfigFormModel(Config config, FormMode mode, UserConfig userConfig){

		this.config=config;
		this.mode=mode;
		
		Locale osLocale=LocaleDomain.getOSLocaleIfSupportedByApp();
		currencies = CurrencyDomain.getSupportedDomainItems(osLocale);
		
		// When no config is given, a new one uses the OS locale and the default locale's currency,
		// falling back to USD when that lookup throws.
		if(config==null){
			this.config=new Config(userConfig);
			this.config.setLocale(osLocale);
			String curISOCode="USD";
			try{curISOCode=Currency.getInstance(Locale.getDefault()).getCurrencyCode();}
			catch(Exception e){}
			this.config.setBaseCurrency(Currency.getInstance(curISOCode));
		}
	}
	
	public void setCurrency(DomainItem<Currency> currency){
		config.setBaseCurrency(currency.getObject());
	}
	
	/**
	 * Returns the list entry whose currency equals the base currency, or null when that currency
	 * is not in the supported set.
	 */
	public DomainItem<Currency> getCurrency(){
		for(DomainItem<Currency> cur:currencies)
			if(cur.getObject().equals(config.getBaseCurrency())) return cur;			
		return null;
	}
	
	public SortedSet<DomainItem<Currency>> getCurrencies(){
		return currencies;
	}
	
	public void save() throws DataSourceException{
		// Modes other than NEW_CONFIG and UPDATE_CONFIG save nothing.
		if(mode.equals(FormMode.NEW_CONFIG)) config.save(null);
		else if(mode.equals(FormMode.UPDATE_CONFIG)) config.update(null);
	}
}
