/*
 * Models a repeating transaction whose occurrence dates come from a RecurrencePattern, and holds
 * the rules for changing, deleting and executing one occurrence, the rest of a series or a whole
 * series through a UnitOfWork. The begin, end, interval, weekday and day-of-month accessors all
 * delegate to the held pattern. RecurrencePatternGenerator turns that pattern into a sorted set of
 * dates, which the selection methods inspect. Splitting a series ends the old one the day before
 * the chosen occurrence and saves this object as a new series. Skipping a single occurrence stores
 * a RecurrentTransactionException instead. Each persisting method commits only a unit of work it
 * created itself, so nested calls share one commit.
 */
package com.solrero.finance.core.transaction.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.ValidationFail;
import com.rits.cloning.Cloner;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Class representing RecurrentTransaction
 *
 */
public class RecurrentTransaction extends Transaction {
    
    /**
     * Key of the stored series; update and clone clear it so that the object is saved as a new
     * series.
     */
    private Integer id;
    
    private RecurrencePattern recurrencePattern = new RecurrencePattern();

    /**
     * Dates on which single occurrences are skipped; it starts as an empty set and the setter
     * refuses null, so it is never null.
     */
    private SortedSet<Date> recurrenceExceptionDates = new TreeSet<Date>();
    
    /**
     * Separator for the day-of-month and weekday strings; String.split reads it as a regular
     * expression, in which '-' has no special meaning.
     */
    private static String delimiter = "-";
	
	public RecurrentTransaction(UserConfig userConfig) {
		super(userConfig);	
	}
	
	@Override
	public void validate() throws ValidationException {
		// The superclass exception is discarded; whether to throw is decided below only from the
		// inherited validationException field, to which the pattern's fails are added.
		try {
			super.validate();
		} catch(ValidationException exception) {}
        
        try {
            recurrencePattern.validateRecurrencePattern();
        } catch (ValidationException exception) {
            validationException.addValidationFails(exception.getValidationFails());
        }
		if(validationException.validationFailing()) {
			throw validationException;
		}
	}
	
    @Override
    public void save(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        validate();
        // owner is true when no unit of work was passed in; only then does this method create one
        // and commit it, otherwise the caller commits.
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        unitOfWork.registerNew(this);
        if(owner) {
            unitOfWork.commit();
        }
    }
    
    /**
     * updating recurrent transaction for the selected occurrences.
     * For occurrences from this one to the future the original transaction ends
     * the day before plannedDate and this transaction is saved as a new one.
     * @param unitOfWork unitOfwork for data manipulation
     * @param selection which occurrences are updated
     * @throws ValidationException 
     * @throws DataSourceException 
     */
    public void update(UnitOfWork unitOfWork,TransactionsSelection selection) throws ValidationException, DataSourceException {
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        // Stored state of the series, read by id, so a split shortens the persisted series rather
        // than this edited object.
        RecurrentTransaction originalTransaction = DaoFactory.getRecurrentTransactionDao(userConfig).getRecurrentTransaction(id);
        
        switch(selection) {
        // A single occurrence needs no change to the series here; an owned unit of work is still
        // committed below.
        case ONLY_ONE:
            break;
        case FROM_THIS_TO_FUTURE:
            // recurrence pattern is changed
            SortedSet<Date> dates = RecurrencePatternGenerator.generateDatesFromRecurrence(originalTransaction, originalTransaction.getBeginDate(), plannedDate);
            // Dates from the stored begin date up to plannedDate, minus plannedDate itself, are
            // the occurrences that stay in the old series; e.g. if the generator yields 1 Jan, 1
            // Feb and 1 Mar for plannedDate 1 Mar, two remain and the old series is cut to end on
            // 28 Feb.
            dates.remove(plannedDate);
            // None left means plannedDate is the first occurrence, and cutting would leave the old
            // series with no dates.
            if(dates.size() == 0) {
                // no dates from original recurrent transaction. we will update whole recurrent transaction
                update(unitOfWork);
            } else {
                // original transaction will end day before plannedDate, then will be created new transaction beginning with plannedDate
                Date endDate = DateUtils.addDays(plannedDate, -1);
                originalTransaction.setEndDate(endDate);
                unitOfWork.registerUpdated(originalTransaction);
                // Clearing id makes save register this object as a new series with its own
                // pattern, and the shortened original is updated in the same unit of work.
                this.id = null;
                this.save(unitOfWork);
            }
            break;
        case ALL:
            this.update(unitOfWork);
            break;
        }
        
        if(owner) {
            unitOfWork.commit();
        }        
    }
        
    @Override
    public void update(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        // The stored copy is read before validation and before any unit of work exists; it
        // supplies the pattern to compare with and the row to delete.
        RecurrentTransaction originalTransaction = DaoFactory.getRecurrentTransactionDao(userConfig).getRecurrentTransaction(this.id);
        
        this.validate();
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        // An unchanged pattern keeps the existing series and its id; a changed pattern, whose
        // dates would differ, replaces the stored series with a new one saved from this object.
        if(this.recurrencePattern.isRecurrencePatternSame(originalTransaction.getRecurrencePattern())) {
            unitOfWork.registerUpdated(this);
        } else {
            originalTransaction.delete(unitOfWork);
            this.id = null;
            this.save(unitOfWork);
        }
        if(owner) {
            unitOfWork.commit();
        }
    }

    public void delete(UnitOfWork unitOfWork, TransactionsSelection selection) throws ValidationException, DataSourceException {
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        switch(selection) {
        case ONLY_ONE:
            // calculate all dates for this transaction
            SortedSet<Date> dates = RecurrencePatternGenerator.generateDatesFromRecurrence(this, this.getBeginDate(), this.getEndDate());
            // Unlike update, dates here come from this object's own pattern; with one occurrence,
            // skipping it leaves nothing, so the series is deleted, otherwise an exception row
            // with this id and plannedDate marks only that date as skipped.
            if(dates.size() == 1) {
                this.delete(unitOfWork);
            } else {
                RecurrentTransactionException recurrentTransactionException = new RecurrentTransactionException(userConfig);
                recurrentTransactionException.setId(id);
                recurrentTransactionException.setPlannedDate(plannedDate);
                recurrentTransactionException.save(unitOfWork);
            }
            break;
        case FROM_THIS_TO_FUTURE:
            // calculate all dates for this transaction
            SortedSet<Date> dates1 = RecurrencePatternGenerator.generateDatesFromRecurrence(this, this.getBeginDate(), plannedDate);
            // we don't want to remove this transaction
            dates1.remove(plannedDate);
            // Here this object itself, not a freshly loaded copy, gets the new end date and is
            // registered as updated.
            if(dates1.size() == 0) {
                // no dates from original recurrent transaction. we will delete whole recurrent transaction
                this.delete(unitOfWork);
            } else {
                // original transaction will end day before plannedDate
                Date endDate = DateUtils.addDays(plannedDate, -1);
                this.setEndDate(endDate);
                unitOfWork.registerUpdated(this);
            }
            break;
        case ALL:
            delete(unitOfWork);
            break;
        }
        
        if(owner) {
            unitOfWork.commit();
        }
    }
    
    @Override
    public void delete(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        unitOfWork.registerDeleted(this);
        if(owner) {
            unitOfWork.commit();
        }
    }

    
    /**
     * executing RecurrentTransaction. The planned occurrence is executed as a new
     * Simple Transaction. If it is only one transaction to execute
     * from this recurrent transaction, recurrent transaction will be deleted.
     * If not, the begin date is moved or an exception for the occurrence is added.
     * @param unitOfWork unitOfWork for data manipulation
     * @throws DataSourceException 
     * @throws ValidationException 
     */
    @Override
    public void execute(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        
        // Checks run before any unit of work is created, so a failing check leaves nothing
        // registered.
        validateDataBeforeExecution();
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        SortedSet<Date> dates = RecurrencePatternGenerator.generateDatesFromRecurrence(this, this.getBeginDate(), this.getEndDate());
        
        // Exactly one occurrence: executing it uses up the series, so the series is deleted.
        if(dates.size() == 1) {
            // delete transaction
            delete(unitOfWork);
        } else if(dates.size() > 1){
            // isSameDay compares only the calendar day, so a plannedDate with another time of day
            // still counts as the first occurrence.
            if(DateUtils.isSameDay(plannedDate, dates.first())) {
                // planned transaction is first day from available dates
                // so we will remove plannedDate, which will raise beginning date
                dates.remove(plannedDate);
                // The new begin date goes on a freshly loaded copy and leaves this object's
                // pattern as it is; e.g. for dates 5, 12 and 19 Jan with plannedDate 5 Jan, 5 Jan
                // is removed and the stored series then begins on 12 Jan.
                RecurrentTransaction storedTransaction = DaoFactory.getRecurrentTransactionDao(userConfig).getRecurrentTransaction(id);
                storedTransaction.setBeginDate(dates.first());
                unitOfWork.registerUpdated(storedTransaction);
            } else {
                // planned day is not first day from available dates -> exception is added
                RecurrentTransactionException recurrentTransactionException = new RecurrentTransactionException(userConfig);
                recurrentTransactionException.setId(id);
                recurrentTransactionException.setPlannedDate(plannedDate);
                recurrentTransactionException.save(unitOfWork);
            }
        }
        // executing this transaction
        SimpleTransaction newTransaction = new SimpleTransaction(userConfig);
        // When dates is empty neither branch above runs and the series stays unchanged, but the
        // executed copy below is still saved.
        newTransaction.setAccount(this.account);
        newTransaction.setToAccount(this.toAccount);
        newTransaction.setExchangeRate(this.exchangeRate);
        newTransaction.setRecurrentTransactionId(this.id);
        newTransaction.setPayee(this.payee);
        newTransaction.setType(this.type);
        newTransaction.setCategory(this.category);
        newTransaction.setSubcategory(this.subcategory);
        newTransaction.setAmount(this.amount);
        newTransaction.setComment(this.comment);
        // Because planned is true, SimpleTransaction.save keeps the executionDate given here
        // instead of deriving one; recurrentTransactionId links the copy back to this series.
        newTransaction.setPlanned(true);
        newTransaction.setPlannedDate(this.plannedDate);
        newTransaction.setExecutionDate(executionDate);
        newTransaction.setExecuted(true);
        newTransaction.save(unitOfWork);
		if(owner) {
		    unitOfWork.commit();
		}
    }

	@Override
	public RecurrentTransaction clone() {
		// Both the transaction and its pattern are shallow-cloned, so date and frequency edits on
		// the clone, which go through its own pattern, leave the original untouched, while other
		// reference fields such as the exception-date set stay shared; the null id makes the clone
		// save as a new series.
		Cloner cloner = new Cloner();
        RecurrentTransaction clone = cloner.shallowClone(this);
        RecurrencePattern pattern = cloner.shallowClone(recurrencePattern);
        clone.id = null;
        clone.recurrencePattern = pattern;
		return clone;
	}

    /**
     * Getters and setters
     */
	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}

    /**
     * These pattern accessors read and write the pattern object held at call time, so after
     * setRecurrencePattern they act on the new one.
     */
    public final Date getBeginDate() {
        return recurrencePattern.getBeginDate();
    }


    public final void setBeginDate(Date beginDate) {
        recurrencePattern.setBeginDate(beginDate);
    }


    public final Date getEndDate() {
        return recurrencePattern.getEndDate();
    }


    public final void setEndDate(Date endDate) {
        recurrencePattern.setEndDate(endDate);
    }


    public final Integer getInterval() {
        return recurrencePattern.getInterval();
    }


    public final void setInterval(Integer interval) {
        recurrencePattern.setInterval(interval);
    }


    public final SortedSet<Integer> getDaysOfMonth() {
        return recurrencePattern.getDaysOfMonth();
    }


    public final void setDaysOfMonth(SortedSet<Integer> daysOfMonth) {
        recurrencePattern.setDaysOfMonth(daysOfMonth);
    }


    public final SortedSet<Weekdays> getWeekdays() {
        return recurrencePattern.getWeekdays();
    }


    public final void setWeekdays(SortedSet<Weekdays> weekdays) {
        recurrencePattern.setWeekdays(weekdays);
    }


    public final Frequency getFrequency() {
        return recurrencePattern.getFrequency();
    }


    public final void setFrequency(Frequency frequency) {
        recurrencePattern.setFrequency(frequency);
    }
    
    public final String convertDaysOfMonthToString() {
        SortedSet<Integer> daysOfMonth = recurrencePattern.getDaysOfMonth();
        // Null or empty gives null rather than an empty string; each value is followed by the
        // delimiter, so {1, 15} becomes "1-15-".
        if(daysOfMonth == null || daysOfMonth.isEmpty()) {
            return null;
        } else {
            StringBuilder daysOfMonthStr = new StringBuilder();
            for(Integer day : daysOfMonth) {
                daysOfMonthStr.append(day.toString());
                daysOfMonthStr.append(delimiter);
            }
            return daysOfMonthStr.toString();
        }
    }
    
    public final SortedSet<Integer> convertDaysOfMonthToIntegers(String daysOfMonthStr) {
        SortedSet<Integer> daysOfMonth = new TreeSet<Integer>();
        if(daysOfMonthStr == null) return daysOfMonth;
        
        // String.split drops the trailing empty token, so "1-15-" parses back to {1, 15}; null
        // gives an empty set, while an empty string yields one empty token that Integer.parseInt
        // rejects with NumberFormatException.
        for(String day : daysOfMonthStr.split(delimiter)) {
            daysOfMonth.add(Integer.parseInt(day));
        }
        
        return daysOfMonth;
    }
    
    public final String convertWeekdaysToString() {
        SortedSet<Weekdays> weekdays = recurrencePattern.getWeekdays();
        if(weekdays == null || weekdays.isEmpty()) {
            return null;
        } else {
            StringBuilder weekdaysStr = new StringBuilder();
            for(Weekdays weekday : weekdays) {
                // Weekdays are written by their getId value and read back through
                // Weekdays.getWeekday, so both conversions depend on the same ids.
                weekdaysStr.append(weekday.getId());
                weekdaysStr.append(delimiter);
            }
            return weekdaysStr.toString();
        }
    }
    
    public final SortedSet<Weekdays> convertWeekdaysToIntegers(String weekdaysStr) {
        SortedSet<Weekdays> weekdays = new TreeSet<Weekdays>();
        if(weekdaysStr == null) return weekdays;
        
        for(String day : weekdaysStr.split(delimiter)) {
            weekdays.add(Weekdays.getWeekday(day));
        }
        
        return weekdays;
    }

    public final SortedSet<Date> getRecurrenceExceptionDates() {
        return recurrenceExceptionDates;
    }


    public final void setRecurrenceExceptionDates(SortedSet<Date> recurrenceExceptionDates) {
        // A null argument keeps the current set; a non-null set is stored as passed, so later
        // changes to it show here.
        if (recurrenceExceptionDates == null) return;
        this.recurrenceExceptionDates = recurrenceExceptionDates;
    }

    public RecurrencePattern getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(RecurrencePattern recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public enum RecurrentTransactionValidationFail implements ValidationFail {
        BEGIN_DATE_NOT_DEFINED, END_DATE_FAR_IN_FUTURE, BEGIN_DATE_AFTER_END_DATE,
        FREQUENCY_NOT_DEFINED, INTERVAL_NOT_DEFINED, WEEKDAY_NOT_DEFINED, MONTHDAY_NOT_DEFINED
    }
    
    public enum Frequency {
        /**
         * Each frequency has a one-letter code that toString returns; getFrequency maps a code
         * back, gives null for an unknown or null code, and so getFrequency(f.toString()) returns
         * f.
         */
        DAILY("D"), WEEKLY("W"), MONTHLY("M");
        private String id;

        private Frequency(String id){
            this.id = id;
        }

        @Override
        public final String toString() {
            return id;
        }
        
        public final static Frequency getFrequency(String id) {
            for(Frequency instance : values()) {
                if(instance.id.equals(id)) {
                    return instance;
                }
            }
            return null;
        }
        
    }
    
    /**
     * Chooses the occurrences that update and delete act on: the one at plannedDate, that one and
     * all later ones, or the whole series.
     */
    public enum TransactionsSelection {
        ONLY_ONE, FROM_THIS_TO_FUTURE, ALL
    }

}
