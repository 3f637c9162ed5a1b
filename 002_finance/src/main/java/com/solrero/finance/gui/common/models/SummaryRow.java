/*
 * Base for the rows in the detail and total lists. It holds a name, an amount that starts at zero,
 * and a percentage that YearSummary.computeTotals fills in.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.money.MoneyMath;

import java.math.BigDecimal;

public abstract class SummaryRow
{
   protected String     name;
   protected BigDecimal amount = MoneyMath.of(0);
   protected double     percentage;
   
   public SummaryRow(YearSummary yearSummary)
   {
   }
   
   public final String getName()
   {
      return name;
   }
   public final BigDecimal getAmount()
   {
      return amount;
   }
   public final double getPercentage()
   {
      return percentage;
   }
   @Override
   public String toString()
   {
      return name;
   }
}
