package com.solrero.finance.gui.common.models;

/**
 * Row holding the total deposits for the year or the selected month.
 */
public final class IncomeTotal extends SummaryRow
{
   public IncomeTotal(YearSummary yearSummary)
   {
      super(yearSummary);
   }   
}
