package com.solrero.finance.core.domains;

import com.solrero.util.structures.UnorderedPair;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CurrencyDomain {
	/**
	 * All JVM currencies minus the codes listed below, built once at class load.
	 */
	private static Set<Currency> supportedCurrencies = null;
	private static Set<String> obsoleteCurrencyCodes = new HashSet<String>();

	static {
		supportedCurrencies = new HashSet<Currency>(Currency.getAvailableCurrencies());
		// Some obsolete currencies available from JVM.  Don't deal with these.  
		obsoleteCurrencyCodes.add("RUR");
		obsoleteCurrencyCodes.add("CSD");
		obsoleteCurrencyCodes.add("SDD");
		obsoleteCurrencyCodes.add("USS");
		obsoleteCurrencyCodes.add("ROL");
		obsoleteCurrencyCodes.add("GHC");
		obsoleteCurrencyCodes.add("AFA");
		obsoleteCurrencyCodes.add("TRL");
		obsoleteCurrencyCodes.add("YUM");
		obsoleteCurrencyCodes.add("TMM");
		obsoleteCurrencyCodes.add("VEB");
		obsoleteCurrencyCodes.add("ZWR");
		obsoleteCurrencyCodes.add("BYB");
		obsoleteCurrencyCodes.add("USN");
		obsoleteCurrencyCodes.add("ZWD");
		obsoleteCurrencyCodes.add("MZM");
		obsoleteCurrencyCodes.add("AZM");
		obsoleteCurrencyCodes.add("XBC"); // Bond markets units
		obsoleteCurrencyCodes.add("XBD"); // Bond markets units
		obsoleteCurrencyCodes.add("AYM");
		obsoleteCurrencyCodes.add("XSU"); // SUCRE
		obsoleteCurrencyCodes.add("XUA"); // ADB Unit of Account
		obsoleteCurrencyCodes.add("ZWN"); 
		
		// Currencies with unusual decimal digits are excluded as well.
		obsoleteCurrencyCodes.add("XAF");  // Some French currency - 0 decimal point
		obsoleteCurrencyCodes.add("XOF");  // Some French currency - 0 decimal point
		obsoleteCurrencyCodes.add("CLF");  // Some currency - 4 decimal point
		obsoleteCurrencyCodes.add("XBA");  // European Composite Unit
		obsoleteCurrencyCodes.add("XBB");  // European Monetary Unit
		obsoleteCurrencyCodes.add("XPF");  // CFP
		
		// Matches are collected first and removed afterwards, because removing from the set while
		// iterating it would throw ConcurrentModificationException.
		Set<Currency> currenciesToRemove = new HashSet<Currency>();
		for (Currency currency : supportedCurrencies){
			if (obsoleteCurrencyCodes.contains(currency.getCurrencyCode())){
				currenciesToRemove.add(currency);
			}
		}
		supportedCurrencies.removeAll(currenciesToRemove);
	}
	
	/**
	 * Linear search. An unknown, excluded or null code returns null.
	 */
	public static Currency getCurrency(String currencyCode){
		Currency ret = null;
		for (Currency curTmp : supportedCurrencies){
			if (curTmp.getCurrencyCode().equals(currencyCode)){
				ret = curTmp;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Currency of the OS locale's country when that locale is supported, otherwise of Locale.US,
	 * i.e. USD. The result is not looked up in supportedCurrencies.
	 */
	public static Currency getDefaultSupportedCurrency(){
		return Currency.getInstance(LocaleDomain.getOSLocaleIfSupportedByApp());
	}
	
	public static SortedSet<DomainItem<Currency>> getSupportedDomainItems(Locale displayNameLocale){
		SortedSet<DomainItem<Currency>> currencyDomainItems = new TreeSet<DomainItem<Currency>>();
		for (Currency currency : supportedCurrencies){
			DomainItem<Currency> currencyDomainItem = new DomainItem<Currency>();
			currencyDomainItem.setObject(currency);
			currencyDomainItem.setDisplayName(currency.getDisplayName(displayNameLocale));
			currencyDomainItems.add(currencyDomainItem);
		}
		return currencyDomainItems;
	}
	
	/**
	 * A null currency yields null rather than an item.
	 */
	public static DomainItem<Currency> getDomainItem(Currency curr, Locale displayNameLocale){
		DomainItem<Currency> currencyDomainItem = null;
		if (curr != null){
			currencyDomainItem = new DomainItem<Currency>();
			currencyDomainItem.setObject(curr);
			currencyDomainItem.setDisplayName(curr.getDisplayName(displayNameLocale));
		}
		return currencyDomainItem;
	}

	/**
	 * Pairs the currency with every other supported currency. With N supported, a supported
	 * currency gets N-1 pairs and an unsupported one gets N.
	 */
	public static List<UnorderedPair<Currency>> getCurrencyPairs(Currency currency){
		List<UnorderedPair<Currency>> currencyPairs = new ArrayList<UnorderedPair<Currency>>();
		for (Currency currencyTmp : supportedCurrencies){
			if (!currencyTmp.equals(currency)){
				currencyPairs.add(new UnorderedPair<Currency>(currency, currencyTmp));
			}
		}
		return currencyPairs;
	}

	/**
	 * Returns a copy, so callers cannot change the supported set.
	 */
	public static Set<Currency> getSupportedCurrencies(){
		return new HashSet<Currency>(supportedCurrencies);
	}
}
