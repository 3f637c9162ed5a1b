/*
 * Holds one currency's rate against the list model's base currency; CurrencyListModel fills the
 * package-visible fields directly during reload.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.currency.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

public final class ExchangeRateRow {
   /**
    * Id of the stored rate; placeholder rows leave it null.
    */
   Integer index = null;
   Currency currency = null;
   BigDecimal rate = null;
   /**
    * Reciprocal of rate, giving the other currency to base direction.
    */
   BigDecimal inverseRate = null;
   Date date = null;

   private CurrencyListModel owner = null;

   public ExchangeRateRow(CurrencyListModel owner){
      this.owner = owner;
   }

   public final Integer getIndex() {
      return index;
   }

   /**
    * The name is built in the owner account's locale on every call, and CurrencyComparator sorts
    * on it.
    */
   public final String getCurrencyName() {
      return CurrencyFormatter.getCurrencyOption(currency, owner.account.getLocale()).toString();
   }

   public final Currency getCurrency() {
      return currency;
   }

   public final BigDecimal getRate() {
      return rate;
   }

   public final BigDecimal getInverseRate() {
      return inverseRate;
   }

   public final Date getDate() {
      return date;
   }
}
