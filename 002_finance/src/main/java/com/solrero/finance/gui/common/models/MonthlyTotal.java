/*
 * Summary whose months list holds plain BigDecimal sums rather than MonthValue objects, one zero
 * per month. YearSummary reads each slot as a BigDecimal and sets it back by index.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.core.transaction.bo.TransactionType;

public class MonthlyTotal extends Summary
{
   public MonthlyTotal(YearSummary yearSummary, TransactionType poKind)
   {
      super(yearSummary, poKind);
      for(int lnCounter = 0; lnCounter < yearSummary.monthCount; lnCounter++)
         months.add(MoneyMath.of(0));
   }

}
