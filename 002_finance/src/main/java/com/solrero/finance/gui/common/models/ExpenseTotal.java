package com.solrero.finance.gui.common.models;

/**
 * Row holding the total withdrawals for the year or the selected month.
 */
public final class ExpenseTotal extends SummaryRow
{
   public ExpenseTotal(YearSummary yearSummary)
   {
      super(yearSummary);
   }
}
