/*
 * Shared state for the summaries that YearSummary builds: the transaction type, a display label, a
 * total that starts at zero, and a months list.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.core.transaction.bo.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class Summary
{
   protected TransactionType kind = null;
   protected String          label;
   protected BigDecimal      total = MoneyMath.of(0);
   /**
    * Raw list whose element type depends on the subclass: MonthValue for account summaries,
    * BigDecimal for monthly totals.
    */
   protected List            months = new ArrayList();
   
   Summary(YearSummary yearSummary, TransactionType poKind)
   {
      kind = poKind;
   }
   
   public final List getMonths()
   {
      return months;
   }
   
   public final String getLabel()
   {
      return label;
   }
   
   public final BigDecimal getTotal()
   {
      return total;
   }
}
