/*
 * One month's amount inside an AccountSummary. It holds its owning summary, the first day of its
 * month, and a value that starts at zero and to which YearSummary adds transaction amounts.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.money.MoneyMath;

import java.math.BigDecimal;
import java.util.Date;

public final class MonthValue
{
   AccountSummary account;
   Date           date;
   BigDecimal     value = MoneyMath.of(0);
   
   public MonthValue(YearSummary yearSummary)
   {
   }

   public final AccountSummary getAccount()
   {
      return account;
   }
  
   public final Date getDate()
   {
      return date;
   }

   public final BigDecimal getValue()
   {
      return value;
   }   
}
