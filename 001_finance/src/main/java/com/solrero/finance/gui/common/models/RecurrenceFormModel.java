/*
 * Holds the state of a recurrence editor over a RecurrencePattern: frequency, interval, weekdays
 * or day of month, begin date, and one of three end modes, which are no end, an occurrence count
 * or an end date. updateDates keeps the end date and the count consistent and is called by the
 * frequency, interval, weekday, begin-date, occurrence and end-date setters. With no end or
 * occurrences selected, the end date is derived from the count; with end date selected, the count
 * is derived from the end date. The interval lists offer 1–14 for daily, 1–10 for weekly and 1–12
 * for monthly.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.transaction.bo.RecurrencePattern;
import com.solrero.finance.core.transaction.bo.RecurrencePatternGenerator;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction.Frequency;
import com.solrero.finance.core.transaction.bo.Weekdays;
import com.solrero.finance.gui.common.util.NumberParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class RecurrenceFormModel {
	
	/**
	 * Either a fresh pattern or the caller's own object; all setters change it in place.
	 */
	private RecurrencePattern recurrencePattern;
	/**
	 * The three select methods set these flags together, each turning one on and the other two
	 * off.
	 */
	private boolean noEndDateSelected;
	private boolean occurrencesSelected;
	private boolean endDateSelected;
	private Integer occurrences=null;
	private Date endDate=null;
	private List<Integer> dailyIntervals=new ArrayList<Integer>();
	private List<Integer> weeklyIntervals=new ArrayList<Integer>();
	private List<Integer> monthlyIntervals=new ArrayList<Integer>();

	public RecurrenceFormModel(RecurrencePattern recurrencePattern,Date beginDate,FormMode formMode,UserConfig config) {
		// A new pattern starts weekly on today's weekday, with interval 1, the given begin date
		// and no end. A default count of 10 pre-computes an end date, so switching to another end
		// mode has a value ready.
		if(recurrencePattern==null || formMode.equals(FormMode.NEW_RECURRENCE)){
			this.recurrencePattern=new RecurrencePattern();
			this.recurrencePattern.setFrequency(Frequency.WEEKLY);
			SortedSet<Weekdays> weekdays=new TreeSet<Weekdays>();
			weekdays.add(Weekdays.getTodayWeekday());
			this.recurrencePattern.setWeekdays(weekdays);
			this.recurrencePattern.setInterval(1);
			this.recurrencePattern.setBeginDate(beginDate);
			this.noEndDateSelected=true;
			this.occurrences=10;
			this.endDate=RecurrencePatternGenerator.computeEndDateFromOccurrences(this.recurrencePattern, occurrences);
		}else if(formMode.equals(FormMode.UPDATE_RECURRENCE)){
			this.recurrencePattern=recurrencePattern;
			// An existing pattern without an end date opens in no-end mode with the default count
			// of 10; one with an end date opens in end-date mode, with the count computed from
			// that date.
			if(this.recurrencePattern.getEndDate()==null){
				this.noEndDateSelected=true;
				this.occurrences=10;
				this.endDate=RecurrencePatternGenerator.computeEndDateFromOccurrences(this.recurrencePattern, occurrences);
			}else if(this.recurrencePattern.getEndDate()!=null){
				this.endDateSelected=true;
				this.occurrences=RecurrencePatternGenerator.computeOccurrencesFromEndDate(this.recurrencePattern);
				this.endDate=this.recurrencePattern.getEndDate();
			}
		}
		for(int i=1;i<=14;i++)
			this.dailyIntervals.add(i);
		for(int i=1;i<=10;i++)
			weeklyIntervals.add(i);
		for(int i=1;i<=12;i++)
			monthlyIntervals.add(i);
	}
	
	public void validate() throws ValidationException{
		recurrencePattern.validateRecurrencePattern();
	}
	
	/**
	 * Does nothing while there is no begin date; a null count is treated as 0.
	 */
	private void updateDates(){
		if(recurrencePattern.getBeginDate()==null)
			return;
		if(noEndDateSelected || occurrencesSelected){
			this.endDate=RecurrencePatternGenerator.computeEndDateFromOccurrences(this.recurrencePattern, occurrences!=null?occurrences.intValue():0);
			// Only occurrences mode copies the derived date into the pattern, so in no-end mode
			// the date lives only in the form.
			if(occurrencesSelected)
				this.recurrencePattern.setEndDate(this.endDate);
		}else if(endDateSelected){
			this.occurrences=RecurrencePatternGenerator.computeOccurrencesFromEndDate(this.recurrencePattern);
		}
	}
	
	public boolean isDaily(){
		return recurrencePattern.getFrequency().equals(Frequency.DAILY);
	}
	
	/**
	 * Clears the weekday and day-of-month choices and resets the interval to 1 before the dates
	 * are recomputed.
	 */
	public void setDaily(){
		recurrencePattern.setFrequency(Frequency.DAILY);
		recurrencePattern.getWeekdays().clear();
		recurrencePattern.getDaysOfMonth().clear();
		recurrencePattern.setInterval(1);
		updateDates();
	}

	
	public boolean isWeekly(){
		return recurrencePattern.getFrequency().equals(Frequency.WEEKLY);
	}
	
	/**
	 * The weekday set is replaced by one holding today's weekday, not the begin date's weekday.
	 */
	public void setWeekly(){
		recurrencePattern.setFrequency(Frequency.WEEKLY);
		recurrencePattern.getDaysOfMonth().clear();
		SortedSet<Weekdays> weekdays=new TreeSet<Weekdays>();
		weekdays.add(Weekdays.getTodayWeekday());
		recurrencePattern.setWeekdays(weekdays);
		recurrencePattern.setInterval(1);
		updateDates();
	}
	
	public boolean isMonthly(){
		return recurrencePattern.getFrequency().equals(Frequency.MONTHLY);
	}
	
	/**
	 * The day of month comes from the begin date, which must be set: a begin date on the 31st
	 * gives {31}.
	 */
	public void setMonthly(){
		recurrencePattern.setFrequency(Frequency.MONTHLY);
		recurrencePattern.getWeekdays().clear();
		SortedSet<Integer> dayOfMonth=new TreeSet<Integer>();
		Calendar day=Calendar.getInstance();
		day.setTime(recurrencePattern.getBeginDate());
		dayOfMonth.add(day.get(Calendar.DAY_OF_MONTH));
		recurrencePattern.setDaysOfMonth(dayOfMonth);
		recurrencePattern.setInterval(1);
		updateDates();	
	}

	public List<Integer> getDailyIntervals() {
		return dailyIntervals;
	}

	public List<Integer> getWeeklyIntervals() {
		return weeklyIntervals;
	}

	public List<Integer> getMonthlyIntervals() {
		return monthlyIntervals;
	}
	
	public Integer getInterval(){
		return recurrencePattern.getInterval();
	}
	
	public void setInterval(Integer interval){
		recurrencePattern.setInterval(interval);
		updateDates();
	}
	
	/**
	 * Each weekday setter adds or removes its day in the pattern's set and then recomputes the
	 * dates.
	 */
	public void setSunday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.SUNDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.SUNDAY);
		updateDates();
	}
	
	public boolean isSunday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.SUNDAY);
	}
	
	public void setMonday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.MONDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.MONDAY);
		updateDates();
	}
	
	public boolean isMonday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.MONDAY);
	}
	
	public void setTuesday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.TUESDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.TUESDAY);
		updateDates();
	}
	
	public boolean isTuesday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.TUESDAY);
	}
	
	public void setWendesday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.WENDESDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.WENDESDAY);
		updateDates();
	}
	
	public boolean isWendesday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.WENDESDAY);
	}
	
	public void setThursday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.THURSDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.THURSDAY);
		updateDates();
	}
	
	public boolean isThursday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.THURSDAY);
	}
	
	public void setFriday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.FRIDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.FRIDAY);
		updateDates();
	}
	
	public boolean isFriday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.FRIDAY);
	}
	
	public void setSaturday(boolean weekday){
		if(weekday)
			recurrencePattern.getWeekdays().add(Weekdays.SATURDAY);
		else
			recurrencePattern.getWeekdays().remove(Weekdays.SATURDAY);
		updateDates();
	}
	
	public boolean isSaturday(){
		return recurrencePattern.getWeekdays().contains(Weekdays.SATURDAY);
	}
	
	public void setBeginDate(Date date){
		// For monthly patterns, the day of month follows the new begin date, for example the 15th
		// gives {15}; it is set before updateDates runs.
		if(recurrencePattern.getFrequency().equals(Frequency.MONTHLY)){
			Calendar day=Calendar.getInstance();
			day.setTime(date);
			recurrencePattern.getDaysOfMonth().clear();
			recurrencePattern.getDaysOfMonth().add(day.get(Calendar.DAY_OF_MONTH));
		}
		recurrencePattern.setBeginDate(date);
		updateDates();
	}
	
	public Date getBeginDate(){
		return recurrencePattern.getBeginDate();
	}
	
	/**
	 * Clears the pattern's end date but keeps endDate in the form, so switching back restores it.
	 */
	public void setNoEndDateSelected(){
		this.endDateSelected=false;
		this.noEndDateSelected=true;
		this.occurrencesSelected=false;
		this.recurrencePattern.setEndDate(null);
	}
	
	public boolean isNoEndDateSelected(){
		return this.noEndDateSelected;
	}
	
	public void setOccurrencesSelected(){
		this.endDateSelected=false;
		this.noEndDateSelected=false;
		this.occurrencesSelected=true;
		// Copies the current form end date into the pattern without recomputing it.
		this.recurrencePattern.setEndDate(this.endDate);
	}
	
	public boolean isOccurrencesSelected(){
		return this.occurrencesSelected;
	}
	
	public void setOccurrences(String occurrences){
		// Whatever NumberParser.validate returns becomes the count; the recomputed form end date
		// is then written into the pattern.
		this.occurrences=NumberParser.validate(occurrences);
		updateDates();
		recurrencePattern.setEndDate(this.endDate);
	}
	
	public String getOccurrences(){
		// A null count is shown as an empty string.
		return occurrences!=null?Integer.toString(occurrences):"";
	}
	
	public void setEndDateSelected(){
		this.endDateSelected=true;
		this.noEndDateSelected=false;
		this.occurrencesSelected=false;
		this.recurrencePattern.setEndDate(this.endDate);
	}
	
	public boolean isEndDateSelected(){
		return this.endDateSelected;
	}
	
	/**
	 * The pattern takes the date only in end-date mode, and updateDates then derives the count
	 * from it. In the other modes, updateDates replaces this date with one computed from the
	 * count.
	 */
	public void setEndDate(Date date){
		this.endDate=date;
		if(endDateSelected)
			this.recurrencePattern.setEndDate(date);
		updateDates();
	}
	
	public Date getEndDate(){
		return this.endDate;
	}
	
	public RecurrencePattern getRecurrencePattern(){
		return this.recurrencePattern;
	}
}
