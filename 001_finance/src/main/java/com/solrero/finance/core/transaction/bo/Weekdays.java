/*
 * Pairs each weekday with a two-letter id and links the constants to java.util.Calendar day
 * numbers; lookup by id returns null when nothing matches.
 */
package com.solrero.finance.core.transaction.bo;

import java.util.Calendar;

public enum Weekdays
{
    SUNDAY("SU"),
    MONDAY("MO"),
    TUESDAY("TU"),
    WENDESDAY("WE"),
    THURSDAY("TH"),
    FRIDAY("FR"),
    SATURDAY("SA");
    
    private Weekdays(String id) {
        this.id = id;
    }
    
    private String id = "";
    
    public static final Weekdays getWeekday(String id) {
        for(Weekdays weekday : Weekdays.values()) {
            if (weekday.id.equals(id)) return weekday;
        }
        
        return null;
    }
    
    public static final Weekdays getTodayWeekday() {
        Calendar cal = Calendar.getInstance();
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, and the constants are
        // declared in that same order, so subtracting one gives the index; Friday (6) gives index
        // 5.
        return Weekdays.values()[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
    
    public static int getWeekdayIndex(Weekdays weekday) {
        switch (weekday) {
        case SUNDAY: return Calendar.SUNDAY;
        case MONDAY: return Calendar.MONDAY;
        case TUESDAY: return Calendar.TUESDAY;
        case WENDESDAY: return Calendar.WEDNESDAY;
        case THURSDAY: return Calendar.THURSDAY;
        case FRIDAY: return Calendar.FRIDAY;
        case SATURDAY: return Calendar.SATURDAY;
        
        // Never reached, since every constant has a case above.
        default: return 0;
        }
    }
    
    public final String getId() { return id; } 
}
