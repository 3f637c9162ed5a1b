/*
 * Base for report rows holding a label, amount and percent. The report argument is ignored, the
 * amount starts at zero, and toString returns the label, which is null until set.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.money.MoneyMath;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class SummaryItem implements Serializable {
	
	protected int index;
	protected String label;
	protected BigDecimal amount = MoneyMath.of(0);
	protected double percent;

	public SummaryItem(final YearlyReport report) {
		
	}
	
	public final String getLabel() {
		return label;
	}

	public final BigDecimal getAmount() {
		return amount;
	}

	public final double getPercent() {
		return percent;
	}

	@Override
	public String toString() {
		return label;
	}
}
