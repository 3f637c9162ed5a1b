/*
 * Computes day, month and year boundaries and day-level comparisons on Date and Calendar values
 * with commons-lang3 DateUtils in the default time zone. Truncation to the start of a day or month
 * underlies the results, and the comparison methods drop the time of day before comparing.
 */
package com.solrero.util.time;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Day, month and year calculations on dates. Days are returned at their beginning (00:00).
 */
public class DateUtilsCustom {

	public static Date getToday() {
		return getBeginOfDay(new Date());
	}

	public static Date getTomorrow() {
		return DateUtils.addDays(getToday(), 1);
	}

	public static Date getYesterday() {
		return DateUtils.addDays(getToday(), -1);
	}

	public static Date getBeginOfDay(Date date) {
		return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
	}

	public static Date getEndOfDay(Date date) {
		// Next midnight minus one millisecond, so the result is 23:59:59.999 of the same day.
		return DateUtils.addMilliseconds(DateUtils.addDays(getBeginOfDay(date), 1), -1);
	}

	public static Date getFirstDayOfTheMonth(Date date) {
		return DateUtils.truncate(date, Calendar.MONTH);
	}

	public static Date getLastDayOfTheMonth(Date date) {
		// First of the next month minus one day gives the last day at midnight: for a 30-day month
		// that lands on the 30th.
		return DateUtils.addDays(DateUtils.addMonths(getFirstDayOfTheMonth(date), 1), -1);
	}

	public static Date getFirstDayOfTheYear(int year) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, including time and milliseconds, so the result is exactly
		// midnight of January 1.
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		return calendar.getTime();
	}

	public static Date getLastDayOfTheYear(int year) {
		return DateUtils.addDays(getFirstDayOfTheYear(year + 1), -1);
	}

	/** @return the first day of January of the year */
	public static Date getFirstMonthOfTheYear(int year) {
		return getFirstDayOfTheYear(year);
	}

	/** @return the first day of December of the year */
	public static Date getLastMonthOfTheYear(int year) {
		return DateUtils.addMonths(getFirstDayOfTheYear(year), 11);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return DateUtils.isSameDay(date1, date2);
	}

	public static boolean isBeforeDay(Date date1, Date date2) {
		// Two times within one day truncate to the same instant, so both isBeforeDay and
		// isAfterDay return false for them.
		return getBeginOfDay(date1).before(getBeginOfDay(date2));
	}

	public static boolean isAfterDay(Date date1, Date date2) {
		return getBeginOfDay(date1).after(getBeginOfDay(date2));
	}

	public static boolean isSameDay(Calendar date1, Calendar date2) {
		return DateUtils.isSameDay(date1, date2);
	}

	public static boolean isBeforeDay(Calendar date1, Calendar date2) {
		return isBeforeDay(date1.getTime(), date2.getTime());
	}

	public static boolean isAfterDay(Calendar date1, Calendar date2) {
		return isAfterDay(date1.getTime(), date2.getTime());
	}
}
