/*
 * Carries a BigDecimal value whose toString renders through a supplied DecimalFormat; the copying
 * constructor also pins the format's fraction digits to the source value's scale.
 */
package com.solrero.finance.gui.common.formats;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.FieldPosition;

public class LocalizedBigDecimal extends BigDecimal
{
	protected DecimalFormat		decimalFormat		= null;

	public LocalizedBigDecimal(BigDecimal bigDecimal, DecimalFormat decimalFormat)
	{
		super(bigDecimal.toString());
		this.decimalFormat = decimalFormat;
		// These setters change the passed DecimalFormat object itself, so other holders of it see
		// the new limits; scale 2 gives exactly two fraction digits, as in 5.10.
		this.decimalFormat.setMinimumFractionDigits(bigDecimal.scale());
		this.decimalFormat.setMaximumFractionDigits(bigDecimal.scale());
	}

	public LocalizedBigDecimal(int val, MathContext mc, DecimalFormat decimalFormat)
	{
		super(val, mc);
		this.decimalFormat = decimalFormat;
	}

	@Override
	public String toString()
	{
		return this.decimalFormat.format(new BigDecimal(super.toString()), new StringBuffer(), new FieldPosition(0)).toString();
	}
}
