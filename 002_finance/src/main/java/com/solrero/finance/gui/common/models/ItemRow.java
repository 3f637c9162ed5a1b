package com.solrero.finance.gui.common.models;

/**
 * Detail row for one category's amount, built by YearSummary.computeTotals.
 */
public class ItemRow extends SummaryRow
{
   public ItemRow(YearSummary yearSummary)
   {
      super(yearSummary);
   }
}
