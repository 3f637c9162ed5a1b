package com.solrero.util.math;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Percentage calculations.
 */
public class Percentage {

	private static final BigDecimal HUNDRED = new BigDecimal(100);

	/**
	 * @return how many percent <code>amount</code> is of <code>base</code> (0 for a zero base)
	 */
	public static double percAmount(BigDecimal base, BigDecimal amount) {
		if (base.signum() == 0)
			return 0;
		return amount.multiply(HUNDRED).divide(base, MathContext.DECIMAL64).doubleValue();
	}

	/**
	 * @return <code>percent</code> percent of <code>value</code>
	 */
	public static double percQuotient(BigDecimal value, BigDecimal percent) {
		return value.multiply(percent).divide(HUNDRED, MathContext.DECIMAL64).doubleValue();
	}

	/**
	 * @return <code>percent</code> percent of <code>value</code>, rounded down
	 */
	public static int percQuotient(int value, int percent) {
		return value * percent / 100;
	}
}
