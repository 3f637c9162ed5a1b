/*
 * AccountSummary that collects uncategorised transactions of one type. With a null type it becomes
 * the deposits-minus-withdrawals summary.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class KindSummary extends AccountSummary
{

  public KindSummary(YearSummary yearSummary, TransactionType poKind)
  {
     super(yearSummary, poKind);
  }

}
