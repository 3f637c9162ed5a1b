/*
 * Detail row for uncategorised amounts; SummaryRowComparator sorts it last.
 */
package com.solrero.finance.gui.common.models;

public class OtherRow extends ItemRow
{
   OtherRow(YearSummary yearSummary)
   {
      super(yearSummary);
      percentage = 25.00;      
   }
}
