/*
 * Orders transaction rows by amount using BigDecimal.compareTo, so 5.0 and 5.00 compare equal;
 * BudgetModel sorts with it either directly or through a reversed comparator.
 */
package com.solrero.finance.gui.common.models;

import java.math.BigDecimal;
import java.util.Comparator;

final class AmountComparator implements Comparator {
   AmountComparator(BudgetModel model) {
      super();
   }

   @Override
   public final int compare(Object a, Object b) {
      TransactionRow aRow = (TransactionRow)a;
      TransactionRow bRow = (TransactionRow)b;
      BigDecimal aAmt = aRow.amount;
      BigDecimal bAmt = bRow.amount;
      if (aAmt.compareTo(bAmt) < 0) {
         return -1;
      } else if (aAmt.compareTo(bAmt) == 0) {
         return 0;
      }
      return 1;
   }
}
