package com.solrero.finance.core.domains;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class FormatDomains {

	/**
	 * SHORT date patterns of all supported locales plus fixed extras. The TreeSet drops duplicates
	 * and sorts by string.
	 */
	public static SortedSet<String> getDatePatterns() {
		SortedSet<String> domainPatterns = new TreeSet<String>();
		for (Locale lcl : LocaleDomain.getSupportedLocales()){
			// The JDK's getDateInstance returns a SimpleDateFormat; any other DateFormat would
			// fail this cast.
			SimpleDateFormat usdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, lcl);
			domainPatterns.add(usdf.toPattern());
		}
		domainPatterns.add("M/d/yy");
		domainPatterns.add("dd.MM.yy");
		domainPatterns.add("dd.MM.yyyy");
		domainPatterns.add("dd/MM/yyyy");
		domainPatterns.add("dd-MM-yyyy");
		return domainPatterns;
	}
	
	public static String getDatePattern(Locale locale) {
		if (locale == null){
			return null;
		}
		SimpleDateFormat usdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
		return usdf.toPattern();
	}
	
	/**
	 * A new instance is made on each call, since SimpleDateFormat is not thread-safe and must not
	 * be shared.
	 */
	public static SimpleDateFormat getDateFormat(String datePattern) {
		return new SimpleDateFormat(datePattern);
	}
	
	public static SimpleDateFormat getDateFormat(Locale locale) {
		return (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
	}

	public static Set<Character> getDecimalSeparators(){
		Set<Character> ret = new HashSet<Character>();
		ret.add(new Character(','));
		ret.add(new Character('.'));
		return ret;
	}

	public static Set<Character> getGroupingSeparators(){
		Set<Character> ret = new HashSet<Character>();
		// Space is a valid grouping separator; H2ConfigDao reads an empty stored value back as a
		// space.
		ret.add(new Character(' '));
		ret.add(new Character(','));
		ret.add(new Character('.'));
		return ret;
	}
	
}
