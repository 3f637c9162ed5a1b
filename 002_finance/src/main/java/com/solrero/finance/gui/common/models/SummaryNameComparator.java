/*
 * Orders Summary objects by label for the TreeSets in which YearSummary keeps category summaries.
 */
package com.solrero.finance.gui.common.models;

import java.util.Comparator;

final class SummaryNameComparator implements Comparator
{
   private SummaryNameComparator(YearSummary yearSummary)
   {
   }


   @Override
   public final int compare(Object pdObject1, Object pdObject2)
   {
      Summary loSummary1 = (Summary)pdObject1;
      Summary loSummary2 = (Summary)pdObject2;
      String lsName1 = loSummary1.label;
      String lsName2 = loSummary2.label;
      // Labels must not be null. Equal labels compare as 0, so a TreeSet using this comparator
      // keeps only the first summary with a given label.
      if(lsName1.compareTo(lsName2) > 0) return 1;
      else if(lsName1.compareTo(lsName2) < 0) return -1;      
      else return 0;
   }

   SummaryNameComparator(YearSummary yearSummary, byte byte0)
   {
      this(yearSummary);
   }
}
