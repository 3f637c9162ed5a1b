/*
 * Orders exchange rate rows by currency name in the account's locale using String.compareTo, so
 * the order is case sensitive. The ascending flag is not used here; CurrencyListModel reads it to
 * decide whether to reverse the order.
 */
package com.solrero.finance.gui.common.models;

import java.util.Comparator;

public final class CurrencyComparator implements Comparator {
   boolean ascending = true;

   public CurrencyComparator(CurrencyListModel model) {}

   public final boolean getAscending() {
      return ascending;
   }

   public final void setAscending(boolean a) {
      ascending = a;
   }

   @Override
   public final int compare(Object a, Object b) {
      ExchangeRateRow aRow = (ExchangeRateRow)a;
      ExchangeRateRow bRow = (ExchangeRateRow)b;
      String aName = aRow.getCurrencyName();
      String bName = bRow.getCurrencyName();
      if (aName.compareTo(bName) > 0) {
         return 1;
      } else if (aName.compareTo(bName) < 0) {
         return -1;
      }
      return 0;
   }
}
