package com.solrero.finance.core.transaction.bo;

import com.solrero.util.time.DateUtilsCustom;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

public class RecurrencePatternGenerator {

	/**
	 * Does nothing.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
	}

	/**
	 * Computes 'TransactionPosting's dates from given {@link RecurrentTransaction}.<br>
	 * @param recurrentTransaction
	 * <br>
	 *            {@link RecurrentTransaction} which recurrence pattern will be used to compute
	 *            posting dates, including exception dates.<br>
	 *            </br>
	 * @param beginDate
	 *            begin date of result <br>
	 *            </br>
	 * @param endDate
	 *            returns result up until this date <br>
	 *            </br>
	 * @return Sorted set of the computed posting dates.
	 */
	public static final SortedSet<Date> generateDatesFromRecurrence(
			RecurrentTransaction recurrentTransaction, Date beginDate, Date endDate) {

		// default end date is 10 years from now if no end date is defined
		Calendar recEndDate = Calendar.getInstance();
		// Default limit, used when neither the transaction nor the caller gives an earlier end.
		recEndDate.add(Calendar.YEAR, 10);

		// NOTE the end date argument is used only if it is before the transaction end date
		// (or the default end date); otherwise the transaction end date is used if defined
		if (endDate != null
				&& DateUtilsCustom
						.isBeforeDay(endDate, recurrentTransaction.getEndDate() != null
								? recurrentTransaction.getEndDate()
								: recEndDate.getTime())) {
			recEndDate.setTime(endDate);
		}
		else if (recurrentTransaction.getEndDate() != null) {
			recEndDate.setTime(recurrentTransaction.getEndDate());
		}

		// Must not be null, because contains throws IllegalArgumentException for a null
		// collection. Exception dates match by day, ignoring time.
		SortedSet<Date> recurrenceExceptionDates = recurrentTransaction
				.getRecurrenceExceptionDates();
		SortedSet<Date> dates = new TreeSet<>();
		Calendar date;

		// Every loop steps by the interval and stops only past the end date, so the interval must
		// be at least 1; with zero or negative it never ends.
		switch (recurrentTransaction.getFrequency()) {

		case DAILY:

			date = Calendar.getInstance();
			date.setTime(recurrentTransaction.getBeginDate());

			while (true) {

				// NOTE do not filter begin date if equals begin date
				if (beginDate != null && DateUtilsCustom.isBeforeDay(date.getTime(), beginDate)) {
					date.add(Calendar.DATE, recurrentTransaction.getInterval());
					continue;
				}
				if (DateUtilsCustom.isAfterDay(date, recEndDate)) {
					break;
				}
				if (contains(recurrenceExceptionDates, date.getTime())) {
					date.add(Calendar.DATE, recurrentTransaction.getInterval());
					continue;
				}

				// Truncated to midnight so the set holds one entry per day.
				dates.add(DateUtils.truncate(date, Calendar.DATE).getTime());
				date.add(Calendar.DATE, recurrentTransaction.getInterval());
			}
			break;

		case WEEKLY:

			date = Calendar.getInstance();
			date.setTime(recurrentTransaction.getBeginDate());
			SortedSet<Weekdays> weekdays = recurrentTransaction.getWeekdays();

			while (true) {

				for (Weekdays weekday : weekdays) {

					// Moves within the current calendar week; days in the first week earlier than
					// either begin date are skipped.
					date.set(Calendar.DAY_OF_WEEK,
							Weekdays.getWeekdayIndex(weekday));

					if ((beginDate != null && DateUtilsCustom.isBeforeDay(date.getTime(), beginDate))
							|| DateUtilsCustom.isBeforeDay(date.getTime(), recurrentTransaction.getBeginDate())) {
						continue;
					}
					// The first date past the end date ends the whole generation.
					if (DateUtilsCustom.isAfterDay(date, recEndDate)) {
						return dates;
					}
					if (contains(recurrenceExceptionDates, date.getTime())) {
						continue;
					}

					dates.add(DateUtils.truncate(date, Calendar.DATE).getTime());
				}
				date.add(Calendar.WEEK_OF_YEAR, recurrentTransaction.getInterval());
			}

		case MONTHLY:

			date = Calendar.getInstance();
			date.setTime(recurrentTransaction.getBeginDate());
			SortedSet<Integer> daysOfMonth = recurrentTransaction.getDaysOfMonth();

			while (true) {

				for (Integer dayOfMonth : daysOfMonth) {

					// Days beyond the month's length are clamped to its last day, e.g. 31 becomes
					// 30 in a 30-day month; 30 and 31 then give the same date, stored once.
					int lastDate = date.getActualMaximum(Calendar.DATE);
					if (dayOfMonth > lastDate) {
						date.set(Calendar.DATE, lastDate);
					}
					else {
						date.set(Calendar.DATE, dayOfMonth);
					}

					if ((beginDate != null && DateUtilsCustom.isBeforeDay(date.getTime(), beginDate))
							|| DateUtilsCustom.isBeforeDay(date.getTime(), recurrentTransaction.getBeginDate())) {
						continue;
					}
					if (DateUtilsCustom.isAfterDay(date, recEndDate)) {
						return dates;
					}
					if (contains(recurrenceExceptionDates, date.getTime())) {
						continue;
					}

					dates.add(DateUtils.truncate(date, Calendar.DATE).getTime());
				}
				// Stepping months from a clamped day is harmless because each day is set again
				// from the set.
				date.add(Calendar.MONTH, recurrentTransaction.getInterval());
			}
		}

		return dates;
	}

	/**
	 * Computes number of occurrence until end date if end date defined.
	 *
	 * @param recurrencePattern
	 *            {@link RecurrencePattern} which to use for computing occurrences if end date
	 *            defined.
	 * @return Number of occurrences from start date until end date.
	 */
	public static int computeOccurrencesFromEndDate(RecurrencePattern recurrencePattern) {

		// Begin date, end date, frequency and interval must all be set; the end date counts
		// inclusively by day.
		int occurrences = 0;
		Calendar recBeginDate = Calendar.getInstance();
		recBeginDate.setTime(recurrencePattern.getBeginDate());
		Calendar recEndDate = Calendar.getInstance();
		recEndDate.setTime(recurrencePattern.getEndDate());

		switch (recurrencePattern.getFrequency()) {

		case DAILY:

			Calendar date = Calendar.getInstance();
			date.setTime(recBeginDate.getTime());

			while (true) {

				// Example: interval 3 with the end 7 days after the begin counts days 0, 3 and 6,
				// giving 3.
				if (DateUtilsCustom.isAfterDay(date, recEndDate)) {
					break;
				}
				occurrences++;
				date.add(Calendar.DATE, recurrencePattern.getInterval());
			}
			break;

		case WEEKLY:

			date = Calendar.getInstance();
			// Starts in the begin date's week with time cleared; days before the begin date are
			// skipped.
			date.clear();
			date.set(Calendar.YEAR, recBeginDate.get(Calendar.YEAR));
			date.set(Calendar.WEEK_OF_YEAR, recBeginDate.get(Calendar.WEEK_OF_YEAR));
			SortedSet<Weekdays> weekdays = recurrencePattern.getWeekdays();

			// Without this guard the loop would never return, since its body would never run.
			if (weekdays.isEmpty()) {
				return 0;
			}
			while (true) {

				for (Weekdays weekday : weekdays) {

					date.set(Calendar.DAY_OF_WEEK,
							Weekdays.getWeekdayIndex(weekday));

					if (DateUtilsCustom.isBeforeDay(date, recBeginDate)) {
						continue;
					}
					else if (DateUtilsCustom.isAfterDay(date, recEndDate)) {
						return occurrences;
					}

					occurrences++;
				}
				date.add(Calendar.WEEK_OF_YEAR, recurrencePattern.getInterval());
			}

		case MONTHLY:

			date = Calendar.getInstance();
			// Starts in the begin date's month, with the same clamping as
			// generateDatesFromRecurrence.
			date.clear();
			date.set(Calendar.YEAR, recBeginDate.get(Calendar.YEAR));
			date.set(Calendar.MONTH, recBeginDate.get(Calendar.MONTH));
			SortedSet<Integer> daysOfMonth = recurrencePattern.getDaysOfMonth();

			if (daysOfMonth.isEmpty()) {
				return 0;
			}
			while (true) {

				for (Integer dayOfMonth : daysOfMonth) {

					int lastDate = date.getActualMaximum(Calendar.DATE);
					if (dayOfMonth > lastDate) {
						date.set(Calendar.DATE, lastDate);
					}
					else {
						date.set(Calendar.DATE, dayOfMonth);
					}

					if (DateUtilsCustom.isBeforeDay(date, recBeginDate)) {
						continue;
					}
					else if (DateUtilsCustom.isAfterDay(date, recEndDate)) {
						return occurrences;
					}

					occurrences++;
				}
				date.add(Calendar.MONTH, recurrencePattern.getInterval());
			}
		}

		return occurrences;
	}

	/**
	 * Computes end date by given amount of occurrences.
	 *
	 * @param recurrencePattern
	 *            {@link RecurrencePattern} which to use for computing end date until number of
	 *            occurrences met.
	 * @param occurrences
	 *            Amount of occurrences
	 * @return Date of the last occurrence, or the begin date if there is none.
	 */
	public static Date computeEndDateFromOccurrences(RecurrencePattern recurrencePattern,
			int occurrences) {

		Calendar recBeginDate = Calendar.getInstance();
		recBeginDate.setTime(recurrencePattern.getBeginDate());
		Calendar date;
		// Starts at the begin date, which is returned when occurrences is zero or negative or no
		// days are chosen.
		Calendar endDate = Calendar.getInstance();
		// NOTE initialize.
		endDate.setTime(recBeginDate.getTime());

		switch (recurrencePattern.getFrequency()) {

		case DAILY:

			date = Calendar.getInstance();
			date.clear();
			date.setTime(recBeginDate.getTime());
			int count = 0;

			// Example: interval 2 and 3 occurrences give the begin date plus 4 days.
			while (count < occurrences) {

				count++;
				endDate.setTime(date.getTime());

				date.add(Calendar.DATE, recurrencePattern.getInterval());
			}
			break;

		case WEEKLY:

			date = Calendar.getInstance();
			date.clear();
			date.set(Calendar.YEAR, recBeginDate.get(Calendar.YEAR));
			date.set(Calendar.WEEK_OF_YEAR, recBeginDate.get(Calendar.WEEK_OF_YEAR));
			SortedSet<Weekdays> weekdays = recurrencePattern.getWeekdays();

			if (weekdays.isEmpty()) {
				return endDate.getTime();
			}

			count = 0;
			while (true) {

				for (Weekdays weekday : weekdays) {

					date.set(Calendar.DAY_OF_WEEK,
							Weekdays.getWeekdayIndex(weekday));

					if (DateUtilsCustom.isBeforeDay(date, recBeginDate)) {
						continue;
					}
					else if (count >= occurrences) {
						return endDate.getTime();
					}

					count++;
					endDate.setTime(date.getTime());
				}
				date.add(Calendar.WEEK_OF_YEAR, recurrencePattern.getInterval());
			}

		case MONTHLY:

			date = Calendar.getInstance();
			date.clear();
			date.set(Calendar.YEAR, recBeginDate.get(Calendar.YEAR));
			date.set(Calendar.MONTH, recBeginDate.get(Calendar.MONTH));
			SortedSet<Integer> daysOfMonth = recurrencePattern.getDaysOfMonth();

			if (daysOfMonth.isEmpty()) {
				return endDate.getTime();
			}

			count = 0;
			while (true) {

				for (Integer dayOfMonth : daysOfMonth) {

					int lastDayOfMonth = date.getActualMaximum(Calendar.DATE);

					if (dayOfMonth > lastDayOfMonth) {
						date.set(Calendar.DATE, lastDayOfMonth);
					}
					else {
						date.set(Calendar.DATE, dayOfMonth);
					}

					if (DateUtilsCustom.isBeforeDay(date, recBeginDate)) {
						continue;
					}
					else if (count >= occurrences) {
						return endDate.getTime();
					}

					count++;
					endDate.setTime(date.getTime());
				}
				date.add(Calendar.MONTH, recurrencePattern.getInterval());
			}
		}

		return endDate.getTime();
	}

	/**
	 * Matches by calendar day, ignoring time, scanning the collection linearly.
	 */
	private static boolean contains(Collection<Date> recurrenceExceptionDates,
			Date date) {

		if (recurrenceExceptionDates == null) {
			throw new IllegalArgumentException("Null argument passed to the method.");
		}

		for (Date dateItem : recurrenceExceptionDates) {
			if (DateUtilsCustom.isSameDay(dateItem, date)) {
				return true;
			}
		}

		return false;
	}
}
