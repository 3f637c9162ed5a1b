package com.solrero.finance.core.factories;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Factory for creating BigDecimal instances. This facility centralizes below logic of creator in
 * a single place:</br>
 * - Create "Transaction BigDecimals":</br>
 * * - Default rounding mode: HALF EVEN</br>
 * * - Default precision: 20 digits</br>
 * * - Default scale: 2 digits</br>
 * - Create "Exchange Rate BigDecimal":</br>
 * * - Default rounding mode: UP</br>
 * * - Default precision: 15 digits</br>
 * * - Default scale: 6 digits
 */
public class BigDecimalFactory {

    /** Default rounding mode for transactions */
    public static final RoundingMode TRANSACTION_ROUNDING_MODE = RoundingMode.HALF_EVEN;
    /** Default precision for transactions */
    public static final int TRANSACTION_PRECISION = 20;
    public static final int TRANSACTION_SCALE = 2;
    public static final MathContext TRANSACTION_MATH_CONTEXT =
            new MathContext(TRANSACTION_PRECISION, TRANSACTION_ROUNDING_MODE);

    /** Default rounding mode for exchange rates */
    public static final RoundingMode EXCHANGE_RATE_ROUNDING_MODE = RoundingMode.UP;
    /** Default precision for exchange rates */
    public static final int EXCHANGE_RATE_PRECISION = 15;
    public static final int EXCHANGE_RATE_SCALE = 6;
    public static final MathContext EXCHANGE_RATE_MATH_CONTEXT =
            new MathContext(EXCHANGE_RATE_PRECISION, EXCHANGE_RATE_ROUNDING_MODE);

    /**
     * Rounds twice: first to 20 significant digits, then to 2 decimals with HALF_EVEN, so "1.005"
     * gives 1.00 and "1.015" gives 1.02.
     */
    public static BigDecimal getTransactionBigDecimal(String value) {
        return new BigDecimal(value, TRANSACTION_MATH_CONTEXT).setScale(TRANSACTION_SCALE, TRANSACTION_ROUNDING_MODE);
    }

    /**
     * An int has at most 10 digits, so the 20-digit context never rounds here and only the scale
     * applies: 7 becomes 7.00.
     */
    public static BigDecimal getTransactionBigDecimal(int value) {
        return new BigDecimal(value, TRANSACTION_MATH_CONTEXT).setScale(TRANSACTION_SCALE, TRANSACTION_ROUNDING_MODE);
    }

    /**
     * UP rounds away from zero, first at 15 significant digits and then at 6 decimals, so
     * "1.2345671" gives 1.234568.
     */
    public static BigDecimal getExchangeRateBigDecimal(String value) {
        return new BigDecimal(value, EXCHANGE_RATE_MATH_CONTEXT).setScale(EXCHANGE_RATE_SCALE, EXCHANGE_RATE_ROUNDING_MODE);
    }

    public static BigDecimal getExchangeRateBigDecimal(int value) {
        return new BigDecimal(value, EXCHANGE_RATE_MATH_CONTEXT).setScale(EXCHANGE_RATE_SCALE, EXCHANGE_RATE_ROUNDING_MODE);
    }

}
