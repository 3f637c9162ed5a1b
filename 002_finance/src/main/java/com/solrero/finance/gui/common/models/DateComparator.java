/*
 * Orders transaction rows by date, earliest first. BudgetModel sets that date to the execution
 * date for executed items and to the planned date for all others.
 */
package com.solrero.finance.gui.common.models;

import java.util.Comparator;
import java.util.Date;

final class DateComparator implements Comparator {
   DateComparator(BudgetModel model) {
      super();
   }

   @Override
   public final int compare(Object a, Object b) {
      TransactionRow aRow = (TransactionRow)a;
      TransactionRow bRow = (TransactionRow)b;
      Date aDate = aRow.date;
      Date bDate = bRow.date;
      if (aDate.compareTo(bDate) < 0) {
         return -1;
      } else if (aDate.compareTo(bDate) == 0) {
         return 0;
      }
      return 1;
   }
}
