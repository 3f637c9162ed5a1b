/*
 * Holds the settings of a recurrence: begin and end date, interval, frequency, and the weekdays or
 * days of the month that the frequency needs. validateRecurrencePattern checks every rule, gathers
 * all failures into one ValidationException, and throws it only at the end. The set getters return
 * an empty set when nothing is set, so callers and isRecurrencePatternSame need no null checks on
 * them. isRecurrencePatternSame compares interval, frequency, both sets and the begin day, but not
 * the end date.
 */
package com.solrero.finance.core.transaction.bo;

import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.util.time.DateUtilsCustom;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.time.DateUtils;

public class RecurrencePattern {

	private Date beginDate = null;
	private Date endDate = null;
	private Integer interval = null;
	private SortedSet<Integer> daysOfMonth = null;
	private SortedSet<Weekdays> weekdays = null;
	private RecurrentTransaction.Frequency frequency = null;

	/**
	 * Validates the recurrence pattern.
	 *
	 * @throws ValidationException
	 *             If recurrence pattern cannot be considered to be valid.
	 */
	public void validateRecurrencePattern() throws ValidationException {

		// Failures are added here and thrown together at the end, so a caller sees every broken
		// rule from one call.
		ValidationException validationException = new ValidationException();

		if (this.beginDate == null) {
			validationException
					.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.BEGIN_DATE_NOT_DEFINED);
		}
		// Dates are compared by day. If the end falls on the same calendar day two years after the
		// begin it passes; one day later it fails.
		if (this.beginDate != null && this.endDate != null
				&& DateUtilsCustom.isAfterDay(this.endDate, DateUtils.addYears(this.beginDate, 2))) {
			validationException
					.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.END_DATE_FAR_IN_FUTURE);
		}
		// An end on the same day as the begin is allowed, because only a later day fails.
		if (this.beginDate != null && this.endDate != null
				&& DateUtilsCustom.isAfterDay(this.beginDate, this.endDate)) {
			validationException
					.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.BEGIN_DATE_AFTER_END_DATE);
		}
		if (this.frequency == null) {
			validationException
					.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.FREQUENCY_NOT_DEFINED);
		}
		if (this.interval == null) {
			validationException
					.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.INTERVAL_NOT_DEFINED);
		}
		// Only WEEKLY needs weekdays and only MONTHLY needs days of the month. Other frequencies
		// need neither.
		if (this.frequency == RecurrentTransaction.Frequency.WEEKLY) {
			if (this.weekdays == null || this.weekdays.isEmpty()) {
				validationException
						.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.WEEKDAY_NOT_DEFINED);
			}
		}
		else if (this.frequency == RecurrentTransaction.Frequency.MONTHLY) {
			if (this.daysOfMonth == null || this.daysOfMonth.isEmpty()) {
				validationException
						.addValidationFail(RecurrentTransaction.RecurrentTransactionValidationFail.MONTHDAY_NOT_DEFINED);
			}
		}

		if (validationException.validationFailing()) {
			throw validationException;
		}
	}

	public Date getBeginDate() {
		return this.beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getInterval() {
		return this.interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public SortedSet<Integer> getDaysOfMonth() {
		// The empty set is new and is not stored, so adding to it leaves the pattern unchanged.
		// Use setDaysOfMonth to change it.
		if (this.daysOfMonth == null) {
			return new TreeSet<>();
		}
		else {
			return this.daysOfMonth;
		}
	}

	public void setDaysOfMonth(SortedSet<Integer> daysOfMonth) {
		this.daysOfMonth = daysOfMonth;
	}

	public SortedSet<Weekdays> getWeekdays() {
		if (this.weekdays == null) {
			return new TreeSet<>();
		}
		else {
			return this.weekdays;
		}
	}

	public void setWeekdays(SortedSet<Weekdays> weekdays) {
		this.weekdays = weekdays;
	}

	public RecurrentTransaction.Frequency getFrequency() {
		return this.frequency;
	}

	public void setFrequency(RecurrentTransaction.Frequency frequency) {
		this.frequency = frequency;
	}

	public boolean isRecurrencePatternSame(RecurrencePattern pattern) {
		boolean equals = true;
		// EqualsBuilder accepts null on either side, so two unset intervals or frequencies count
		// as equal.
		equals = new EqualsBuilder().append(this.getInterval(), pattern.getInterval())
				.append(this.getFrequency(),
						pattern.getFrequency())
				.isEquals();
		// The sets are compared in iteration order. Sorted sets with the same elements iterate the
		// same way, so equal contents match.
		equals = equals && ListUtils.isEqualList(this.getWeekdays(), pattern.getWeekdays());
		equals = equals
				&& ListUtils.isEqualList(this.getDaysOfMonth(), pattern.getDaysOfMonth());
		// Only the calendar day is compared, and the time of day is ignored. DateUtils.isSameDay
		// throws IllegalArgumentException if either begin date is null.
		equals = equals && DateUtils.isSameDay(this.getBeginDate(), pattern.getBeginDate());
		return equals;
	}

}
