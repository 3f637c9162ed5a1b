package com.solrero.finance.gui.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

public class NumberParser {
    
    /**
     * Tries to parse the amount string to a BigDecimal using the provided DecimalFormat
     * @param source - the string to be parsed to big decimal
     * @param format - the number format used to parse the string
     * @return BigDecimal if the parsing was successful or null otherwise
     */
    public static BigDecimal validate(String source, DecimalFormat format) {
        String trimmedSource = source.trim();
        
        /* initializes the format to parse to BigDecimal */
        format.setParseBigDecimal(true);
        // The ParsePosition overload does not throw. On failure the index stays at 0 and null is
        // returned. For an empty string the index 0 equals the length 0, so the result is that
        // null.
        ParsePosition p = new ParsePosition(0);
       
        /* Actual parsing of the source to BigDecimal */
        BigDecimal parsedValue = (BigDecimal) format.parse(trimmedSource.trim(), p);
        // The caller's format is switched back to false here, so later parses with it return Long
        // or Double again.
        format.setParseBigDecimal(false);
        // Rejects partial matches, e.g. "12.5x" stops at index 4 against length 5.
        if ((p.getIndex() == trimmedSource.length())) { // only accept if the whole string was consumed
            return parsedValue;
        }
        
        return null;
    }
    
    /**
     * Tries to parse the integer string to an Integer
     * @param source - the string to be parsed to an Integer
     * @return Integer if the parsing was successful or null otherwise
     */
    public static Integer validate(String source) {
        String trimmedSource = source.trim();
        
        try {
            // A leading sign is accepted. Empty input or a value outside the int range ends in the
            // null branch.
            return Integer.parseInt(trimmedSource);
        } catch(NumberFormatException e) {
            return null;
        }
    }
}
