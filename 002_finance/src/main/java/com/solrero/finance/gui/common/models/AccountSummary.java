/*
 * Base for summaries that keep one MonthValue per month of the owning YearSummary's year. Each
 * MonthValue is dated to the first day of its month and points back at this summary. YearSummary
 * reads and updates these slots by their Calendar.MONTH index.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateUtils;

public abstract class AccountSummary extends Summary
{
   public AccountSummary(YearSummary yearSummary, TransactionType poKind)
   {
      super(yearSummary, poKind);
      for(int lnCounter = 0; lnCounter < yearSummary.monthCount; lnCounter++)
      {
         MonthValue loValue = new MonthValue(yearSummary);
         loValue.account = this;
         // Setting the day to 1 stops a current day such as the 31st from rolling the month over,
         // and truncate then clears the time of day.
         Calendar loC = Calendar.getInstance();
         loC.set(Calendar.DAY_OF_MONTH, 1);
         loC.set(Calendar.YEAR, yearSummary.year);
         loC.set(Calendar.MONTH, lnCounter);
         loValue.date = DateUtils.truncate(loC.getTime(), Calendar.MONTH);
         months.add(loValue);
      }
   }
   public final TransactionType getKind()
   {
      return kind;
   }
}
