/*
 * Builds the list of exchange rates from the account's base currency to every other known
 * currency. reload starts from all known currencies except the base one and narrows them by a name
 * prefix filter. It then turns stored rates in either direction into ExchangeRateRow objects and
 * keeps the latest-dated one per currency. With includeMissing set, currencies that have no rate
 * get a placeholder row with rate 1. Changing the currency, the filter or includeMissing, and
 * every value event from the hub, reruns reload, which ends by sorting the rows by name.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.currency.CurrencyFormatter;
import com.solrero.finance.core.currency.MonthOption;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exchangerate.ExchangeRate;
import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.events.ListenerHub;
import com.solrero.finance.gui.common.events.ValueListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public final class CurrencyListModel extends BasePanel implements ValueListener {
   Ledger account = null; //Package-visible for ExchangeRateRow
   private Currency currency = null;
   private boolean includeMissing = false;
   private String filter = "";
   private List rows = new ArrayList();
   private final CurrencyComparator comparator = new CurrencyComparator(this);

   public CurrencyListModel(Ledger account, ListenerHub listenerHub, boolean includeMissing) {
      super(listenerHub);
      this.account = account;
      this.currency = account.getCurrency();
      this.includeMissing = includeMissing;

      listenerHub.addValueListener(this);

      this.reload();
   }

   /**
    * Rebuilds rows from scratch on every call; the old rows are cleared first.
    */
   private void reload() {
      rows.clear();
      CurrencyListModel pMe = this;

      try {
         Set currencySet = CurrencyFormatter.getCurrencies();
         // The base currency is removed so it never gets a row of its own.
         currencySet.remove(currency);
         List workingCurrencies = new ArrayList(currencySet);

         //Filter as needed
         if (!filter.isEmpty()) {
            for (Currency c : (Set<Currency>)currencySet) {
               if (!c.getDisplayName().toLowerCase().startsWith(filter.toLowerCase())) {
                  workingCurrencies.remove(c);
               }
            }
         }

         //Add exchange rate data
         List rateArray = DataAccess.exchangeRates(account)
            .find(currency, null, null, true);

         for (ExchangeRate rate : (List<ExchangeRate>)rateArray) {
            ExchangeRateRow row = new ExchangeRateRow(pMe);

            // A rate stored from the base currency is used as it is; one stored toward the base is
            // inverted, so rate always means base to other. Rates involving filtered-out
            // currencies are skipped.
            if (rate.getFromCurrency().equals(currency) && workingCurrencies.contains(rate.getToCurrency())) {
               row.currency = rate.getToCurrency();
               row.rate = rate.getRate();
               row.inverseRate = ExchangeRate.invert(rate.getRate());
            } else if (rate.getToCurrency().equals(currency) && workingCurrencies.contains(rate.getFromCurrency())) {
               row.currency = rate.getFromCurrency();
               row.rate = ExchangeRate.invert(rate.getRate());
               row.inverseRate = rate.getRate();
            } else {
               continue;
            }

            row.index = rate.getId();
            row.date = rate.getDate();

            //Take the latest entry for this currency
            ExchangeRateRow old = null;
            boolean hasNewer = false;
            // Scans earlier rows for the same currency: an older one is marked for replacement,
            // and a newer one makes this rate be dropped. A rate on the same day as an existing
            // row is neither, so both rows stay.
            for (ExchangeRateRow r : (List<ExchangeRateRow>)pMe.rows) {
               if (r.currency.equals(row.currency) && AccountRegistry.isBeforeDay(r.getDate(), row.getDate())) {
                  old = r;
               } else if (r.currency.equals(row.currency) && AccountRegistry.isBeforeDay(row.getDate(), r.getDate())) {
                  hasNewer = true;
               }
            }
            if (hasNewer) {
               continue;
            }
            // When no older row was found, old is null and the remove changes nothing.
            pMe.rows.remove(old);
            pMe.rows.add(row);
         }

         //Add missing currency data
         if (includeMissing) {
            // Currencies that already have a row are removed from workingCurrencies, so only those
            // without any rate get a placeholder.
            for (ExchangeRateRow r : (List<ExchangeRateRow>)pMe.rows) {
               if (workingCurrencies.contains(r.currency)) {
                  workingCurrencies.remove(r.currency);
               }
            }

            for (Currency curr : (List<Currency>)workingCurrencies) {
               ExchangeRateRow row = new ExchangeRateRow(pMe);
               // Placeholders get today's date, a rate of 1 in both directions and a null index.
               row.date = new Date();
               row.currency = curr;
               row.rate = MoneyMath.toRate(1);
               row.inverseRate = MoneyMath.toRate(1);
               pMe.rows.add(row);
            }
         }

         // Sorting sits inside the try, so a failed rate query leaves whatever rows were added
         // unsorted.
         this.sortRows();
      } catch (DataAccessException err) {
         err.printStackTrace();
      }
   }

   /**
    * Direction comes from the comparator's ascending flag; after changing that flag, callers must
    * call sortRows themselves.
    */
   public final void sortRows() {
      if (comparator.getAscending()) {
         Collections.sort(rows, comparator);
      } else {
         Collections.sort(rows, Collections.reverseOrder(comparator));
      }
   }

   public final SortedSet getCurrencyNames() {
      return CurrencyFormatter.getCurrencyOptions(account.getLocale());
   }

   public final MonthOption getCurrencyEntry() {
      return CurrencyFormatter.getCurrencyOption(currency, account.getLocale());
   }

   /**
    * Switches the base currency to the option's value and rebuilds every row against it.
    */
   public final void setCurrency(MonthOption opt) {
      currency = (Currency)opt.getValue();
      this.reload();
   }

   @Override
   public final void onRatesChanged() {
      this.reload();
   }

   @Override
   public final void onCurrenciesChanged() {
      this.reload();
   }

   @Override
   public final void onAccountChanged() {
      this.reload();
   }

   public final List getRows() {
      return rows;
   }

   public final CurrencyComparator getComparator() {
      return comparator;
   }

   public final void setFilter(String filter) {
      // The check ignores case and is made before trimming: 'EU' after 'eu' does nothing, while '
      // eu' triggers a reload with the trimmed text.
      if (this.filter.equalsIgnoreCase(filter)) {
         return;
      }

      this.filter = filter.trim();
      this.reload();
   }

   public final boolean isIncludeMissing() {
      return includeMissing;
   }

   public final void setIncludeMissing(boolean includeMissing) {
      this.includeMissing = includeMissing;
      this.reload();
   }

   public final Ledger getAccount() {
      return account;
   }
}
