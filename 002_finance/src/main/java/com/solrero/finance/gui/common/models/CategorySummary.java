/*
 * AccountSummary for a single category. YearSummary sets its label and categoryId, and
 * findCategory matches summaries on that id.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class CategorySummary extends AccountSummary
{
  Integer categoryId = null;

  public CategorySummary(YearSummary yearSummary1, TransactionType poKind)
  {
     super(yearSummary1, poKind);

  }   
   
  public final Integer getCategoryId()
  {
     return categoryId;
  }
}
