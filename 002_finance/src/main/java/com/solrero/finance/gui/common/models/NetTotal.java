/*
 * Row holding income minus expense, set by YearSummary.computeTotals.
 */
package com.solrero.finance.gui.common.models;

public final class NetTotal extends SummaryRow
{
   public NetTotal(YearSummary yearSummary)
   {
      super(yearSummary);
   }   
}
