/*
 * Sorts detail rows for YearSummary: OtherRow rows go last and the rest go by descending amount,
 * so the first element is the largest category row.
 */
package com.solrero.finance.gui.common.models;

import java.util.Comparator;

final class SummaryRowComparator implements Comparator
{
   private SummaryRowComparator(YearSummary yearSummary)
   {
   }

   
   
   @Override
   public final int compare(Object pdObject1, Object pdObject2)
   {
      SummaryRow loRow1 = (SummaryRow)pdObject1;
      SummaryRow loRow2 = (SummaryRow)pdObject2;
      
      // Always put the "Other" category last.
      
      if(loRow1.getClass().equals(OtherRow.class)) return 1;
      else if(loRow2.getClass().equals(OtherRow.class)) return -1;
      else if(loRow1.amount.compareTo(loRow2.amount) < 0) return 1;
      else if(loRow1.amount.compareTo(loRow2.amount) > 0) return -1;
      else return 0;
   }
   
   
   SummaryRowComparator(YearSummary yearsummary, byte byte0)
   {
      this(yearsummary);
   }
}
