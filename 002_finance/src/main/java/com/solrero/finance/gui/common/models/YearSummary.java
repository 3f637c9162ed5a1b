/*
 * Loads one year of transactions, plus schedule entries unless only executed ones are wanted, and
 * converts them to the ledger's base currency. It sums them per month into category, uncategorised
 * and monthly summaries for deposits, withdrawals and their net. reload rebuilds these summaries
 * and the deposit, withdrawal and overall row lists, then calls computeTotals. computeTotals turns
 * them into sorted detail rows and into income, expense and net totals, either for the whole year
 * or for the month held by yearDate. The panel registers itself with the ListenerHub, and most
 * change events run reload again. Changing the year, the filter or the overall flag reloads, while
 * changing yearDate only recomputes totals.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.exchangerate.ExchangeRate;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.period.MonthOption;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listener.AccountListener;
import com.solrero.finance.gui.common.listener.CategoryListener;
import com.solrero.finance.gui.common.listener.DataListener;
import com.solrero.finance.gui.common.listener.ListenerHub;
import com.solrero.finance.gui.common.listener.RefreshListener;
import com.solrero.finance.gui.common.listener.ValueListener;
import com.solrero.util.math.Percentage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

public final class YearSummary extends BasePanel implements AccountListener, CategoryListener, ValueListener, DataListener, RefreshListener{
   /**
    * Source of the transactions, schedule entries, rates, base currency and locale.
    */
   private Ledger ledger = null;
   /**
    * Calendar year that is loaded; AccountSummary reads it to date its month slots.
    */
   int           year;
   /**
    * Selected period: an option with a date picks that month, and one without a date means the
    * whole year.
    */
   private MonthOption yearDate = null;
   /**
    * Number of month slots in each summary. It must cover every Calendar.MONTH index from 0 to 11,
    * because reload indexes the slots by that value.
    */
   int           monthCount;
   /**
    * Per-month BigDecimal sums for deposits, withdrawals and their net.
    */
   private MonthlyTotal          depositMonthly, withdrawalMonthly, overallMonthly;
   /**
    * Uncategorised amounts for deposits, withdrawals and their net.
    */
   private KindSummary             withdrawalKind, depositKind, overallKind;
   private ExecutionFilter       filter = null;
   /**
    * Rebuilt by reload in this order: category summaries, the kind summary, then the monthly
    * total.
    */
   private List 	       depositRows = new ArrayList();
   private List 	       withdrawalRows = new ArrayList();
   private List 	       overallRows = new ArrayList();
   /**
    * ItemRow and OtherRow details built by computeTotals from the row lists.
    */
   private List 	       depositDetails = new ArrayList();
   private List 	       withdrawalDetails = new ArrayList();
   private IncomeTotal           incomeTotal;
   private ExpenseTotal          expenseTotal;
   private NetTotal              netTotal;
   /**
    * Controls whether category and kind summaries are added to overallRows on the next reload.
    */
   private boolean                    showOverall = false;
   private String       yearFormat = "yyyy";

   /**
    * Registers this panel for five listener types, casting to select each add overload.
    */
   public YearSummary(Ledger poLedger, ListenerHub poListenerHub)
   {
      super(poListenerHub);
      
      ledger = poLedger;
      
      poListenerHub.add((AccountListener)this);
      poListenerHub.add((RefreshListener)this);
      poListenerHub.add((DataListener)this);
      poListenerHub.add((ValueListener)this);
      poListenerHub.add((CategoryListener)this);
      
      // Set default year.
      
      year = Calendar.getInstance().get(Calendar.YEAR);
      
      // Set default month count.
      
      monthCount = 12;
      
      // shiftYear and computeTotals test getDate on this option to tell a month from the whole
      // year. All defaults must be set before reload, which calls filter.equals and reads
      // yearDate.
      yearDate = new MonthOption();
      
      // Set default filter.
      
      filter = ExecutionFilter.ALL;

      // Load data.

      reload();
   }
   
   
   
   /**
    * year and yearDate move together, so a selected month stays inside the loaded year, and reload
    * then rebuilds everything.
    */
   public final void previousYear()
   {
      year--;
      
      shiftYear(-1);
      
      reload();     
   }



   public final void nextYear()
   {
      year++;
      
      shiftYear(1);
      
      reload();     
   }
   
   
   
   /**
    * A month option is moved by whole years and rebuilt with the ledger's locale. The whole-year
    * option keeps the same object and only gets the new year as text, formatted with yearFormat.
    */
   private void shiftYear(int pnIncrement)
   {
      if(yearDate.getDate() != null) 
      {
         Date ldYear = DateUtils.addYears((Date)yearDate.getDate(), pnIncrement);
         yearDate = AccountRegistry.createMonthOption(ldYear, ledger.getLocale());
      }
      else
      {
         Calendar loC = Calendar.getInstance();
         loC.set(Calendar.YEAR, year);
         Date ldYear = loC.getTime();
         SimpleDateFormat loSDF = new SimpleDateFormat(yearFormat);
         yearDate.setText(loSDF.format(ldYear));
      }
   }
   


   public final int getMonthCount()
   {
      return monthCount;
   }



   public final String getYearText()
   {
      return Integer.toString(year);
   }



   /**
    * Rebuilds every summary and row list for the current year, filter and showOverall, then
    * recomputes totals.
    */
   private void reload()
   {
      try
      {
         depositRows.clear();
         withdrawalRows.clear();
         overallRows.clear();
         
         List loTransactions = new ArrayList();
         
         Date ldFirstDay = AccountRegistry.startOfYear(year);
         Date ldLastDay  = AccountRegistry.endOfYear(year);
         
         // ALL passes null for the executed flag, EXECUTED passes TRUE and NOT_EXECUTED passes
         // FALSE; the date range spans the whole year.
         Boolean lbExecuted = null;
         
         if(filter.equals(ExecutionFilter.EXECUTED))
            lbExecuted = Boolean.TRUE;
         else if(filter.equals(ExecutionFilter.NOT_EXECUTED))
            lbExecuted = Boolean.FALSE;
         
         loTransactions.addAll(DataAccess.transactions(ledger).find(null, lbExecuted, null, null, null, null, ldFirstDay, ldLastDay));
   
         // Schedule entries are added for ALL and NOT_EXECUTED and skipped for EXECUTED.
         if(!filter.equals(ExecutionFilter.EXECUTED))
            loTransactions.addAll(DataAccess.scheduleEntries(ledger).find(null, null, null, null, ldFirstDay, ldLastDay));
       
         Currency loBaseCurrency = ledger.getBaseCurrency();
         
         List loRates = DataAccess.exchangeRates(ledger).find(loBaseCurrency, null, null, true);
         
         // Each rate is keyed by whichever of its currencies is not the base currency, so a lookup
         // by an account's currency finds the rate in either direction.
         Map loRateMap = new HashMap();
         
         for(Iterator loItemIter = loRates.iterator(); loItemIter.hasNext();)
         {
            ExchangeRate loRate = (ExchangeRate)loItemIter.next();
            Currency loCurrency = (loBaseCurrency.equals(loRate.getFromCurrency()))? loRate.getToCurrency(): loRate.getFromCurrency();
            loRateMap.put(loCurrency, loRate);
         }
         
         // Fresh summaries are built on every reload, so sums from an earlier year or filter are
         // not carried over; the null type makes the overall ones net summaries.
         depositKind = new KindSummary(this, TransactionType.DEPOSIT);
         depositMonthly = new MonthlyTotal(this, TransactionType.DEPOSIT);
         withdrawalKind = new KindSummary(this, TransactionType.WITHDRAWAL);
         withdrawalMonthly = new MonthlyTotal(this, TransactionType.WITHDRAWAL);
         overallKind = new KindSummary(this, null);
         overallMonthly = new MonthlyTotal(this, null);
      
         // Category summaries are kept in label order, so the row lists come out alphabetical.
         SortedSet loDepositCategories = new TreeSet(new SummaryNameComparator(this, (byte)0));
         SortedSet loWithdrawalCategories = new TreeSet(new SummaryNameComparator(this, (byte)0));
         SortedSet loOverallCategories = new TreeSet(new SummaryNameComparator(this, (byte)0));
         
         for(Iterator loItemIter = loTransactions.iterator(); loItemIter.hasNext();)
         {
            Transaction loTransaction = (Transaction)loItemIter.next();
            TransactionType loKind = loTransaction.getType();
            // Transfers and zero amounts are skipped.
            if(loKind.equals(TransactionType.TRANSFER) || loTransaction.getAmount().signum() == 0)
               continue;
            BigDecimal loAmount = loTransaction.getAmount();
            Currency loCurrency = loTransaction.getAccount().getCurrency();
            // An amount in another currency with no matching rate is summed unconverted.
            if(!loBaseCurrency.equals(loCurrency))
            {
               ExchangeRate loRate = (ExchangeRate)loRateMap.get(loCurrency);
               if(loRate != null)
                  loAmount = loTransaction.convertTo(loRate);
            }
            Calendar loCalendar = Calendar.getInstance();
            // Executed transactions are placed by execution date and the others by scheduled date.
            // Calendar.MONTH gives 0 to 11, which matches the month slots AccountSummary creates
            // from 0.
            loCalendar.setTime(loTransaction.isExecuted()? loTransaction.getExecutionDate(): loTransaction.getScheduledDate());
            int lnMonthIndex = loCalendar.get(Calendar.MONTH);
            if(loTransaction.getCategory() != null)
            {
               int lnCategory = loTransaction.getCategory().getId();
               SortedSet loCategories = null;
               if(loKind.equals(TransactionType.DEPOSIT))
                  loCategories = loDepositCategories;
               else if(loKind.equals(TransactionType.WITHDRAWAL))
                  loCategories = loWithdrawalCategories;
               // Each categorised transaction feeds two summaries: the one for its own type, and a
               // net one shared by both types.
               CategorySummary loCategorySummary = findCategory(lnCategory, loCategories);
               CategorySummary loOverallSummary = findCategory(lnCategory, loOverallCategories);
               // A summary is created on first use, with the category's name and id.
               if(loCategorySummary == null)
               {
                  loCategorySummary = new CategorySummary(this, loKind);
                  loCategorySummary.label = loTransaction.getCategory().getName();
                  loCategorySummary.categoryId = lnCategory;
                  loCategories.add(loCategorySummary);
               }
               ((MonthValue)loCategorySummary.getMonths().get(lnMonthIndex)).value = ((MonthValue)loCategorySummary.getMonths().get(lnMonthIndex)).value.add(loAmount);
               loCategorySummary.total = loCategorySummary.total.add(loAmount);
               // The overall summary adds deposits and subtracts withdrawals. A category with a
               // deposit of 100 and a withdrawal of 30 in one month shows 70 there, while the type
               // summaries show 100 and 30.
               if(loOverallSummary == null)
               {
                  loOverallSummary = new CategorySummary(this, null);
                  loOverallSummary.label = loTransaction.getCategory().getName();
                  loOverallSummary.categoryId = lnCategory;
                  loOverallCategories.add(loOverallSummary);
               }
                  
               ((MonthValue)loOverallSummary.getMonths().get(lnMonthIndex)).value = loKind.equals(TransactionType.DEPOSIT)? 
                     ((MonthValue)loOverallSummary.getMonths().get(lnMonthIndex)).value.add(loAmount): 
                        loKind.equals(TransactionType.WITHDRAWAL)? 
                              ((MonthValue)loOverallSummary.getMonths().get(lnMonthIndex)).value.subtract(loAmount): 
                                 ((MonthValue)loOverallSummary.getMonths().get(lnMonthIndex)).value;
               loOverallSummary.total = loKind.equals(TransactionType.DEPOSIT)? loOverallSummary.total.add(loAmount): loKind.equals(TransactionType.WITHDRAWAL)? loOverallSummary.total.subtract(loAmount): loOverallSummary.total;
            }
            else
            {
               // Uncategorised transactions go to the kind summary for their type and are netted
               // into overallKind.
               KindSummary loKindSummary = null;
               if(loKind.equals(TransactionType.DEPOSIT))
                  loKindSummary = depositKind;
               else if(loKind.equals(TransactionType.WITHDRAWAL))
                  loKindSummary = withdrawalKind;
               ((MonthValue)loKindSummary.getMonths().get(lnMonthIndex)).value = ((MonthValue)loKindSummary.getMonths().get(lnMonthIndex)).value.add(loAmount);
               loKindSummary.total = loKindSummary.total.add(loAmount);
               ((MonthValue)overallKind.getMonths().get(lnMonthIndex)).value = loKind.equals(TransactionType.DEPOSIT)? ((MonthValue)overallKind.getMonths().get(lnMonthIndex)).value.add(loAmount): loKind.equals(TransactionType.WITHDRAWAL)? ((MonthValue)overallKind.getMonths().get(lnMonthIndex)).value.subtract(loAmount):  ((MonthValue)overallKind.getMonths().get(lnMonthIndex)).value;
               overallKind.total = loKind.equals(TransactionType.DEPOSIT)? overallKind.total.add(loAmount): loKind.equals(TransactionType.WITHDRAWAL)? overallKind.total.subtract(loAmount): overallKind.total;
            }
            // Every counted transaction, categorised or not, also adds to its type's monthly total
            // and is netted into overallMonthly.
            MonthlyTotal loMonthlyTotal = null;
            if(loKind.equals(TransactionType.DEPOSIT))
               loMonthlyTotal = depositMonthly;
            else if(loKind.equals(TransactionType.WITHDRAWAL))
               loMonthlyTotal = withdrawalMonthly;
            loMonthlyTotal.total = loMonthlyTotal.total.add(loAmount);
            loMonthlyTotal.getMonths().set(lnMonthIndex, ((BigDecimal)loMonthlyTotal.getMonths().get(lnMonthIndex)).add(loAmount));
            overallMonthly.total = loKind.equals(TransactionType.DEPOSIT)? overallMonthly.total.add(loAmount): loKind.equals(TransactionType.WITHDRAWAL)? overallMonthly.total.subtract(loAmount): overallMonthly.total;
            BigDecimal loValue = loKind.equals(TransactionType.DEPOSIT)? ((BigDecimal)overallMonthly.getMonths().get(lnMonthIndex)).add(loAmount): loKind.equals(TransactionType.WITHDRAWAL)? ((BigDecimal)overallMonthly.getMonths().get(lnMonthIndex)).subtract(loAmount): (BigDecimal)overallMonthly.getMonths().get(lnMonthIndex);
            overallMonthly.getMonths().set(lnMonthIndex, loValue);
         }
         // computeTotals relies on this order and mix of types: category rows, then the kind
         // summary, then the monthly total.
         for(Iterator loDepositIterator = loDepositCategories.iterator(); loDepositIterator.hasNext();)
         {
            CategorySummary loSummary = (CategorySummary)loDepositIterator.next();
            depositRows.add(loSummary);
         }
         depositRows.add(depositKind);
         depositRows.add(depositMonthly);
         for(Iterator loWithdrawalIterator = loWithdrawalCategories.iterator(); loWithdrawalIterator.hasNext();) 
         {
            CategorySummary loSummary = (CategorySummary)loWithdrawalIterator.next();
            withdrawalRows.add(loSummary);
         }
         withdrawalRows.add(withdrawalKind);
         withdrawalRows.add(withdrawalMonthly);
         // Without showOverall, overallRows holds only overallMonthly.
         if(showOverall)
         {
            for(Iterator loOverallIterator = loOverallCategories.iterator(); loOverallIterator.hasNext();)
            {
               CategorySummary loSummary = (CategorySummary)loOverallIterator.next();
               overallRows.add(loSummary);
            }
            overallRows.add(overallKind);
         }
         overallRows.add(overallMonthly);  
         // Totals depend on the rows just built, so they are recomputed after every reload.
         computeTotals();
      }
      catch(DataAccessException e)
      {
         // A data access failure is printed and not rethrown, so callers such as the listener
         // methods never see it.
         e.printStackTrace();
         return;
      }
   }
   

   /**
    * Replaces all previous details and totals, using only what reload built without querying data
    * again.
    */
   private void computeTotals()
   {
      depositDetails.clear();
      withdrawalDetails.clear();
      incomeTotal = new IncomeTotal(this);
      expenseTotal = new ExpenseTotal(this);
      netTotal = new NetTotal(this);
      
      Integer lnMonthIndex = null;
      
      // When yearDate has a date, its month picks the slot to read; otherwise lnMonthIndex stays
      // null and whole-year totals are used.
      if(yearDate.getDate() != null)
      {
         Calendar loC = Calendar.getInstance();
         loC.setTime((Date)yearDate.getDate());
         lnMonthIndex = loC.get(Calendar.MONTH);
      }
   
      List loSources = new ArrayList();
      loSources.addAll(depositRows);
      loSources.addAll(withdrawalRows);
      for(Iterator loItemIter = loSources.iterator(); loItemIter.hasNext();)
      {
         Summary loSummary = (Summary)loItemIter.next();
         // overallRows is not read here; each source's type picks its detail list and its total
         // row.
         List loRows = (loSummary.kind.equals(TransactionType.DEPOSIT))? depositDetails: loSummary.kind.equals(TransactionType.WITHDRAWAL)? withdrawalDetails: null;
         SummaryRow loTotal = (loSummary.kind.equals(TransactionType.DEPOSIT))? incomeTotal: loSummary.kind.equals(TransactionType.WITHDRAWAL)? expenseTotal: null; 
         // Category rows are added even when the chosen month's amount is zero, while an OtherRow
         // is added only when its amount is not zero; monthly totals feed the income or expense
         // row.
         if(loSummary instanceof CategorySummary)
         {
            ItemRow loItem = new ItemRow(this);
            int lnPatent = ((CategorySummary)loSummary).categoryId.intValue();
            
            loItem.name = loSummary.label;
            loItem.amount = loItem.amount.add((lnMonthIndex == null)? loSummary.total: ((MonthValue)((CategorySummary)loSummary).getMonths().get(lnMonthIndex.intValue())).value);
            loRows.add(loItem);
         }
         else if(loSummary instanceof KindSummary)
         {
            OtherRow loItem = new OtherRow(this);
            loItem.amount = loItem.amount.add((lnMonthIndex == null)? loSummary.total: ((MonthValue)((KindSummary)loSummary).getMonths().get(lnMonthIndex.intValue())).value);
            if(loItem.amount.signum() != 0)
               loRows.add(loItem);
         }
         else if(loSummary instanceof MonthlyTotal)
         {
            loTotal.amount = loTotal.amount.add((lnMonthIndex == null)? loSummary.total: (BigDecimal)((MonthlyTotal)loSummary).getMonths().get(lnMonthIndex.intValue()));
         }
      }
   
      // Net is negative when expenses exceed income.
      netTotal.amount = incomeTotal.amount.subtract(expenseTotal.amount);
   
      // After sorting, the first element is the largest category row, or the OtherRow when it is
      // the only row.
      Collections.sort(depositDetails, new SummaryRowComparator(this, (byte)0));
      Collections.sort(withdrawalDetails, new SummaryRowComparator(this, (byte)0));
   
      // The max is null only for an empty list, and then the loop below does not run, so it is
      // never dereferenced.
      SummaryRow loDepositMax = (depositDetails.size() > 0)? ((ItemRow)depositDetails.get(0)): null;
      SummaryRow loWithdrawalMax = (withdrawalDetails.size() > 0)? ((ItemRow)withdrawalDetails.get(0)): null;
   
      for(Iterator loItemIter = depositDetails.iterator(); loItemIter.hasNext();)
      {
         ItemRow loItem = (ItemRow)loItemIter.next();
         // Each percentage comes from Percentage.of with the largest row's amount as its base.
         // OtherRow entries are included, which replaces their initial percentage.
         loItem.percentage = Percentage.of(loDepositMax.amount, loItem.amount);
      }
   
      for(Iterator loItemIter = withdrawalDetails.iterator(); loItemIter.hasNext();)
      {
         ItemRow loItem = (ItemRow)loItemIter.next();
         loItem.percentage = Percentage.of(loWithdrawalMax.amount, loItem.amount);
      }
   
      // The larger of income and expense is the base for all three percentages; when the two are
      // equal, income is kept.
      BigDecimal loMax = incomeTotal.amount;
   
      if(incomeTotal.amount.compareTo(expenseTotal.amount) > 0)
         loMax = incomeTotal.amount;
      else if(incomeTotal.amount.compareTo(expenseTotal.amount) < 0)
         loMax = expenseTotal.amount;
   
      // A zero base yields 0.0 without calling Percentage.of, and net uses its absolute value.
      incomeTotal.percentage = (loMax.signum() != 0)? Percentage.of(loMax, incomeTotal.amount): 0.0;
      expenseTotal.percentage = (loMax.signum() != 0)? Percentage.of(loMax, expenseTotal.amount): 0.0;
      netTotal.percentage = (loMax.signum() != 0)? Percentage.of(loMax, netTotal.amount.abs()): 0.0;
   }
   
   
   
   /**
    * Scans linearly by id, because the set is ordered by label; returns null when no summary has
    * that id.
    */
   private static CategorySummary findCategory(int pnCategoryId, SortedSet poCategories)
   {
      for(Iterator loItemIter = poCategories.iterator(); loItemIter.hasNext();)
      {
         CategorySummary loCategory = (CategorySummary)loItemIter.next();
         if(loCategory.categoryId.intValue() == pnCategoryId) 
            return loCategory;
      }
      return null;
   }
   


   /**
    * Returns the field itself, which the next reload clears and refills.
    */
   public final List getDepositRows()
   {
      return depositRows;
   }



   public final List getWithdrawalRows()
   {
      return withdrawalRows;
   }



   public final List getOverallRows()
   {
      return overallRows;
   }



   /**
    * Period choices: the year's months from AccountRegistry, preceded at index 0 by an option
    * built like the constructor's default and given only the year as text, which is the whole-year
    * choice.
    */
   public final List getYearDates()
   {
      Date      ldFirstMonth = AccountRegistry.firstMonthOfYear(year);
      Date      ldLastMonth = AccountRegistry.lastMonthOfYear(year);
      List      loDates = AccountRegistry.getMonthsBetween(ldFirstMonth, ldLastMonth, ledger.getLocale());
      MonthOption loMonth = new MonthOption();
      Calendar loC = Calendar.getInstance();
      loC.set(Calendar.YEAR, year);
      Date ldYear = loC.getTime();
      SimpleDateFormat loSDF = new SimpleDateFormat(yearFormat);
      loMonth.setText(loSDF.format(ldYear));
      loDates.add(0, loMonth);
      return loDates;
   }



   public final MonthOption getYearDate()
   {
      return yearDate;
   }



   /**
    * Only totals are recomputed, because the chosen period changes which slot is read, not which
    * transactions are loaded. Nothing happens when the old value was null or equals the new one.
    */
   public final void setYearDate(MonthOption pdYear)
   {
      MonthOption ldOldYear = yearDate;
      yearDate = pdYear;
      if(ldOldYear != null && !ldOldYear.equals(yearDate))
      {
         try
         {
            computeTotals();
         }
         catch(DataAccessException e)
         {
            e.printStackTrace();
            return;
         }
      }
   }



   public final ExecutionFilter getFilter()
   {
      return filter;
   }



   /**
    * Reloads only when a previous filter existed and the new one differs from it.
    */
   public final void setFilter(ExecutionFilter plExecuted)
   {
      ExecutionFilter loOldFilter = filter;
      filter = plExecuted;
      if(loOldFilter != null && !loOldFilter.equals(filter))
         reload();
   }



   public final List getDepositDetails()
   {
      return depositDetails;
   }



   public final List getWithdrawalDetails()
   {
      return withdrawalDetails;
   }



   public final SummaryRow getIncomeTotal()
   {
      return incomeTotal;
   }



   public final SummaryRow getExpenseTotal()
   {
      return expenseTotal;
   }



   public final SummaryRow getNetTotal()
   {
      return netTotal;
   }



   public final boolean isShowOverall()
   {
      return showOverall;
   }



   /**
    * Does not reload, so overallRows reflects the flag only after the next reload; toggleOverall
    * reloads at once.
    */
   public final void setShowOverall(boolean plShowOverall)
   {
      showOverall = plShowOverall;
   }
   
   
   
   public final void toggleOverall()
   {
      showOverall = !showOverall;
      reload();
   }
      
      
   
   /**
    * Account changes do not rebuild this summary.
    */
   @Override
   public final void onAccountChanged()
   {
   }



   /**
    * Category changes do not rebuild this summary either.
    */
   @Override
   public final void onCategoryChanged()
   {
   }



   /**
    * Edited transactions change the amounts summed, so the whole year is reloaded.
    */
   @Override
   public final void onTransactionChanged()
   {
      reload();
   }



   @Override
   public final void onBudgetChanged()
   {
      reload();
   }



   /**
    * The base currency is read again in reload, so amounts are converted to the new one.
    */
   @Override
   public final void onCurrencyChanged()
   {
      reload();
   }



   /**
    * Rates are fetched again and the rate map is rebuilt on reload.
    */
   @Override
   public final void onRateChanged()
   {
      reload();
   }



   @Override
   public final void onTagChanged()
   {
      reload();
   }



   @Override
   public final void onValueChanged()
   {
      reload();
   }



   @Override
   public final void onDataChanged()
   {
      reload();
   }



   @Override
   public final void onPayeeChanged()
   {
      reload();
   }
   
   
   
   @Override
   public final void onSortChanged()
   {
      reload();
   }
   
   
   
   @Override
   public final void onLayoutChanged()
   {
      reload();
   }



   /**
    * A refresh request rebuilds all summaries and totals.
    */
   @Override
   public final void onRefreshChanged()
   {
      reload();
   }



   @Override
   public final void onItemChanged()
   {
      reload();
   }
}
