/*
 * Checks that RecurrencePatternGenerator turns a recurring transaction's frequency, interval,
 * chosen days, begin and end dates and exception dates into its dates in order, optionally cut to
 * a window passed as two extra arguments. It also checks that the recurrence form derives an end
 * date from an occurrence count.
 */
package com.solrero.finance.core.transaction.bo;

import static org.junit.Assert.assertEquals;

import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.RecurrenceFormModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The dates on which a recurring transaction falls.
 */
public class RecurrencePatternGeneratorTest {

	/**
	 * Month is zero-based, as in the Calendar constants, and the time is midnight in the default
	 * time zone, so generated dates must fall at midnight to compare equal.
	 */
	private static Date day(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}

	@Test
	public void monthlyDatesKeepToTheMonthEndAndSkipExceptions() {
		RecurrentTransaction transaction = new RecurrentTransaction(null);
		transaction.setFrequency(RecurrentTransaction.Frequency.MONTHLY);
		transaction.setInterval(1);
		transaction.setDaysOfMonth(new TreeSet<Integer>(Arrays.asList(15, 31)));
		transaction.setBeginDate(day(2026, Calendar.JANUARY, 1));
		transaction.setEndDate(day(2026, Calendar.MARCH, 31));
		transaction.setRecurrenceExceptionDates(new TreeSet<Date>(Arrays.asList(day(2026, Calendar.FEBRUARY, 15))));

		// Day 31 falls back to 28 in February 2026, the excepted February 15 is left out, and both
		// bounds are inclusive.
		assertEquals(Arrays.asList(day(2026, Calendar.JANUARY, 15), day(2026, Calendar.JANUARY, 31),
				day(2026, Calendar.FEBRUARY, 28), day(2026, Calendar.MARCH, 15), day(2026, Calendar.MARCH, 31)),
				Arrays.asList(RecurrencePatternGenerator.generateDatesFromRecurrence(transaction, null, null).toArray()));
	}

	@Test
	public void dailyDatesStopAtTheEarlierEndDate() {
		RecurrentTransaction transaction = new RecurrentTransaction(null);
		transaction.setFrequency(RecurrentTransaction.Frequency.DAILY);
		transaction.setInterval(3);
		transaction.setBeginDate(day(2026, Calendar.MAY, 1));
		transaction.setEndDate(day(2026, Calendar.JUNE, 30));

		// Steps of 3 from May 1 give May 1, 4, 7, 10, 13 and so on. The window from May 2 to May
		// 10 drops the first date and everything after the 10th, even though the end date is June
		// 30.
		assertEquals(Arrays.asList(day(2026, Calendar.MAY, 4), day(2026, Calendar.MAY, 7), day(2026, Calendar.MAY, 10)),
				Arrays.asList(RecurrencePatternGenerator.generateDatesFromRecurrence(transaction,
						day(2026, Calendar.MAY, 2), day(2026, Calendar.MAY, 10)).toArray()));
	}

	@Test
	public void weeklyDatesStartOnTheBeginDate() {
		RecurrentTransaction transaction = new RecurrentTransaction(null);
		transaction.setFrequency(RecurrentTransaction.Frequency.WEEKLY);
		transaction.setInterval(1);
		transaction.setWeekdays(new TreeSet<Weekdays>(Arrays.asList(Weekdays.MONDAY, Weekdays.THURSDAY)));
		transaction.setBeginDate(day(2026, Calendar.DECEMBER, 10));
		transaction.setEndDate(day(2026, Calendar.DECEMBER, 21));

		// December 10, 2026 is a Thursday, so the begin date itself is the first match, followed
		// by Monday 14, Thursday 17 and Monday 21 at the inclusive end.
		assertEquals(Arrays.asList(day(2026, Calendar.DECEMBER, 10), day(2026, Calendar.DECEMBER, 14),
				day(2026, Calendar.DECEMBER, 17), day(2026, Calendar.DECEMBER, 21)),
				Arrays.asList(RecurrencePatternGenerator.generateDatesFromRecurrence(transaction, null, null).toArray()));
	}

	@Test
	public void endDateOfTheOccurrencesFollowsTheFrequencyIntoThePattern() {
		RecurrenceFormModel form = new RecurrenceFormModel(null, day(2026, Calendar.DECEMBER, 10), FormMode.NEW_RECURRENCE, null);
		form.setOccurrencesSelected();
		form.setOccurrences("3");
		// Daily is chosen after the count is set, and three daily occurrences from December 10 are
		// the 10th, 11th and 12th.
		form.setDaily();

		assertEquals(day(2026, Calendar.DECEMBER, 12), form.getEndDate());
		assertEquals(day(2026, Calendar.DECEMBER, 12), form.getRecurrencePattern().getEndDate());
	}
}
