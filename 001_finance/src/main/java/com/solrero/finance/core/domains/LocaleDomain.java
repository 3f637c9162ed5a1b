package com.solrero.finance.core.domains;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class LocaleDomain {
	/**
	 * Seeded with Locale.US at class load.
	 */
	private static Set<Locale> supportedLocales = new HashSet<Locale>();

	static{
		supportedLocales.add(LocaleDomain.getDefaultAppLocale());
	}
	
	/**
	 * Matches on language only, e.g. "en" finds en_US, and null or unknown ids return null. If
	 * several locales share a language, HashSet order decides which one is returned.
	 */
	public static Locale getSupportedLocale(String langId){
		Locale lclTmp1 = null;
		for (Locale lclTmp : supportedLocales){
			if (lclTmp.getLanguage().equals(langId)){
				lclTmp1 = lclTmp;
				break;
			}
		}
		return lclTmp1;
	}
	
	/**
	 * Requires an exact match including country. For example, an OS locale of en_GB is not in the
	 * set and falls back to Locale.US.
	 */
	public static Locale getOSLocaleIfSupportedByApp(){
		Locale localeOS = null;
		return ((localeOS = Locale.getDefault()) != null && supportedLocales.contains(localeOS) ? localeOS : getDefaultAppLocale()); // Return OS locale if supported or default application locale otherwise 		
	}
	
	public static Locale getDefaultAppLocale(){
		return Locale.US;
	}
	
	public static DomainItem<Locale> getDomainItem(Locale locale, Locale displayNameLocale){
		DomainItem<Locale> localeDomainItem = new DomainItem<Locale>();
		localeDomainItem.setObject(locale);
		localeDomainItem.setDisplayName(locale.getDisplayLanguage(displayNameLocale));
		return localeDomainItem;
		
	}
	
	public static SortedSet<DomainItem<Locale>> getSupportedDomainItems(Locale displayNameLocale){
		SortedSet<DomainItem<Locale>> localeDomainItems = new TreeSet<DomainItem<Locale>>();
		for (Locale locale : supportedLocales){
			DomainItem<Locale> localeDomainItem = new DomainItem<Locale>();
			localeDomainItem.setObject(locale);
			localeDomainItem.setDisplayName(locale.getDisplayLanguage(displayNameLocale));
			localeDomainItems.add(localeDomainItem);
		}
		return localeDomainItems;
	}
	
	/**
	 * Returns the shared set itself, not a copy; Config.validate checks against it.
	 */
	public static Set<Locale> getSupportedLocales(){
		return supportedLocales;
	}
}
