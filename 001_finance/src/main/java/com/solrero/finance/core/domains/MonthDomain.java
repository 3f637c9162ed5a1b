package com.solrero.finance.core.domains;

import com.solrero.util.time.DateUtilsCustom;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class MonthDomain {

	/**
	 * One item per calendar month from dateFirst's month through dateLast's month, each holding
	 * the first of that month. For example, the 15th of one month to the 3rd two months later
	 * gives three items. An end before the first of the start month yields an empty list.
	 */
	public static List<DomainItem<Date>> getDomainItems(Date dateFirst, Date dateLast, Locale displayNameLocale){
		List<DomainItem<Date>> localeDomainItems = new ArrayList<DomainItem<Date>>();
		Calendar calTmp = Calendar.getInstance();
		calTmp.setTime(dateFirst);
		calTmp = DateUtils.truncate(calTmp, Calendar.MONTH);
		while (DateUtilsCustom.isBeforeDay(calTmp.getTime(), dateLast) || DateUtilsCustom.isSameDay(calTmp.getTime(), dateLast)){
			// Calendar.MONTH is zero-based, matching the getMonths() array. The label is the month
			// name, two spaces, then the year.
			String displayName = DateFormatSymbols.getInstance(displayNameLocale).getMonths()[calTmp.get(Calendar.MONTH)]
			                     + "  " + calTmp.get(Calendar.YEAR); 
			DomainItem<Date> localeDomainItem = new DomainItem<Date>();
			localeDomainItem.setObject(calTmp.getTime());
			localeDomainItem.setDisplayName(displayName);
			localeDomainItems.add(localeDomainItem);
			calTmp.add(Calendar.MONTH, 1);
		}
		return localeDomainItems;
	}
	
	public static DomainItem<Date> getDomainItem(Date month, Locale displayNameLocale){
		// Truncating to the month start makes this item's object equal to the ones built by
		// getDomainItems.
		month = DateUtils.truncate(month, Calendar.MONTH);
		Calendar calTmp = Calendar.getInstance();
		calTmp.setTime(month);
		String displayName = DateFormatSymbols.getInstance(displayNameLocale).getMonths()[calTmp.get(Calendar.MONTH)]
		                     + "  " + calTmp.get(Calendar.YEAR); 
		DomainItem<Date> domainItem = new DomainItem<Date>();
		domainItem.setObject(month);
		domainItem.setDisplayName(displayName);
		return domainItem;		
	}
}
