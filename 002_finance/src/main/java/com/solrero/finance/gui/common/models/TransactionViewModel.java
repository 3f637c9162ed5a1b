package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.accounts.model.Account;
import com.solrero.finance.core.options.MonthOption;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.persistence.PersistenceHandler;
import com.solrero.finance.core.transaction.bo.Category;
import com.solrero.finance.core.transaction.bo.ExecutionStatus;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionFilter;
import com.solrero.finance.core.transaction.bo.TransactionLine;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listeners.AccountListener;
import com.solrero.finance.gui.common.listeners.CategoryListener;
import com.solrero.finance.gui.common.listeners.ListenerHub;
import com.solrero.finance.gui.common.listeners.RefreshListener;
import com.solrero.finance.core.observer.TransactionListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

public final class TransactionViewModel
    extends BasePanel
    implements AccountListener, TransactionListener, CategoryListener, RefreshListener, Serializable
{
    
    /**
     * Service providing the accounts, locale and resources.
     *
     */
    private Ledger service;
    
    /**
     * Account selected as the current one.
     *
     */
    private Account account = null;
    
    /**
     * List of <code>Account</code> objects.
     *
     */
    private SortedSet accounts = new TreeSet();
    
    /**
     * Current period option.
     *
     */
    private MonthOption period = null;
    
    /**
     * List of <code>MonthOption</code> objects.
     *
     */
    private List periodOptions = new ArrayList();
    
    /**
     * Year current at construction time.
     *
     */
    private int currentYear;
    
    /**
     * Current year option.
     *
     */
    private Integer year;
    
    /**
     * List of <code>Integer</code> objects.
     *
     */
    private List yearOptions = new ArrayList();
    
    /**
     * Start date of the range of transactions to be displayed.
     *
     */
    private Date startDate = null;
    
    /**
     * End date of the range of transactions to be displayed.
     *
     */
    private Date endDate = null;
    
    /**
     * Start date of the period specified in 'custom range' mode.
     *
     */
    private Date rangeStart = null;
    
    /**
     * End date of the period specified in 'custom range' mode.
     *
     */
    private Date rangeEnd = null;
    
    /**
     * If set to true, transactions corresponding to the selected period option will be displayed.
     *
     */
    private boolean latestPeriodMode = true;
    
    /**
     * If set to true, transactions corresponding to the selected year option will be displayed.
     *
     */
    private boolean yearMode = false;
    
    /**
     * If set to true, 'unfiltered transactions view' mode is selected.
     *
     */
    private boolean unfilteredMode = false;
    
    /**
     * If set to true, 'custom range' mode is selected.
     *
     */
    private boolean customRangeMode = false;
    
    /**
     * List of <code>TransactionItem</code> objects pertaining to executed transactions.
     *
     */
    private List executedItems = new ArrayList();
    
    /**
     * List of <code>TransactionItem</code> objects pertaining to transactions should be already executed.
     *
     */
    private List expiredItems = new ArrayList();
    
    /**
     * List of <code>TransactionItem</code> objects pertaining to transactions that haven't been executed and are not yet due to.
     *
     */
    private List upcomingItems = new ArrayList();
    
    /**
     * The comparators are given this model; the amount comparator uses it for its date tie-break.
     */
    private final DefaultComparator dateComparator = new DefaultComparator(this, (byte) 0);
    private final PayeeComparator payeeComparator = new PayeeComparator(this, (byte) 0);
    private final NameComparator categoryComparator = new NameComparator(this, (byte) 0);
    private final AmountComparator3 amountComparator = new AmountComparator3(this, (byte) 0);
    private final MemoComparator commentComparator = new MemoComparator(this, (byte) 0);
    
    /**
     * Field to sort transaction items by (i.e. 'date', 'payee', 'category', etc.).
     *
     */
    private Column sortField = Column.DATE;
    
    /**
     * If set to true, transaction items will be sorted in the ascending order.
     *
     */
    private boolean sortAscending = true;
    
    /**
     * Constructor.
     *
     * @param service <code>Ledger</code> object.
     * @param hub <code>ListenerHub</code> object.
     */
    public TransactionViewModel(Ledger service, ListenerHub hub)
    {
        super(hub);
        
        this.service = service;
        
        final ResourceBundle    defaultBundle = this.service.getResourceBundle();
        
        // The model is registered once for each listener interface it implements, before the first
        // load.
        hub.addListener((AccountListener)this);
        hub.addListener((RefreshListener)this);
        hub.addListener((TransactionListener)this);
        hub.addListener((CategoryListener)this);
        loadAccounts();
        
        MonthOption     option1 = null;
        
        option1 = new MonthOption();
        option1.setValue(DatePeriod.LATEST_3_MONTHS);
        option1.setLabel(defaultBundle.getString("TransactionView.latest3Months.text"));
        this.periodOptions.add(option1);
        
        MonthOption     option2 = null;
        
        option2 = new MonthOption();
        option2.setValue(DatePeriod.LATEST_6_MONTHS);
        option2.setLabel(defaultBundle.getString("TransactionView.latest6Months.text"));
        this.periodOptions.add(option2);
        
        MonthOption     option3 = null;
        
        option3 = new MonthOption();
        option3.setValue(DatePeriod.LATEST_9_MONTHS);
        option3.setLabel(defaultBundle.getString("TransactionView.latest9Months.text"));
        this.periodOptions.add(option3);
        
        MonthOption     option4 = null;
        
        option4 = new MonthOption();
        option4.setValue(DatePeriod.LATEST_12_MONTHS);
        option4.setLabel(defaultBundle.getString("TransactionView.latest12Months.text"));
        this.periodOptions.add(option4);
        
        MonthOption     option5 = null;
        
        option5 = new MonthOption();
        option5.setValue(DatePeriod.THIS_MONTH);
        option5.setLabel(defaultBundle.getString("TransactionView.thisMonth.text"));
        this.periodOptions.add(option5);
        
        MonthOption     option6 = null;
        
        option6 = new MonthOption();
        option6.setValue(DatePeriod.THIS_WEEK);
        option6.setLabel(defaultBundle.getString("TransactionView.thisWeek.text"));
        this.periodOptions.add(option6);
        
        MonthOption     option7 = null;
        
        option7 = new MonthOption();
        option7.setValue(DatePeriod.TODAY);
        option7.setLabel(defaultBundle.getString("TransactionView.today.text"));
        this.periodOptions.add(option7);
        // The first option, latest three months, is the default selection.
        this.period = option1;
        
        int     _currentYear = 0;
        
        _currentYear = Calendar.getInstance().get(Calendar.YEAR);
        this.currentYear = _currentYear;
        this.year = this.currentYear;
        // Seven year options, from three years before to three years after the year at
        // construction.
        this.yearOptions.add(Integer.valueOf((this.currentYear - 3)));
        this.yearOptions.add(Integer.valueOf((this.currentYear - 2)));
        this.yearOptions.add(Integer.valueOf((this.currentYear - 1)));
        this.yearOptions.add(Integer.valueOf(this.currentYear));
        this.yearOptions.add(Integer.valueOf(this.currentYear + 1));
        this.yearOptions.add(Integer.valueOf(this.currentYear + 2));
        this.yearOptions.add(Integer.valueOf(this.currentYear + 3));
        
        Calendar    _rangeStart = null;
        
        _rangeStart = Calendar.getInstance();
        // Field 5 is DAY_OF_MONTH. The default custom range runs from the first to the last day of
        // the current month, for example 1 to 30 in a 30-day month, keeping the construction time
        // of day.
        _rangeStart.set(5, 1);
        this.rangeStart = _rangeStart.getTime();
        
        Calendar    _rangeEnd = null;
        
        _rangeEnd = Calendar.getInstance();
        _rangeEnd.set(5, _rangeStart.getActualMaximum(5));
        this.rangeEnd = _rangeEnd.getTime();
        // Loads the initial view in latest-period mode with the default option.
        reloadTransactions();
    }
    
    /**
     * Reloads the accounts and reselects the current one.
     *
     */
    private void loadAccounts()
    {
        this.accounts.clear();
        this.accounts.addAll(service.getAccounts(Boolean.valueOf(true)));
        
        // An existing selection is looked up again by id so it points at the freshly loaded
        // instance. If that account is gone, the selection becomes null rather than falling back
        // to the first account.
        if (this.account != null)
            this.account = findAccount(this.account.getId().intValue());
        else
        if (this.accounts.size() > 0)
            this.account = (Account)this.accounts.first();
        else
            this.account = null;
    }
    
    /**
     * Returns an <code>Account</code> object with the <code>id</code> specified.
     *
     * @param id Account id.
     * @return <code>Account</code> object with the <code>id</code> specified.
     */
    private Account findAccount(int id)
    {
        // Linear scan over the loaded set; returns null when no account has the id.
        Iterator    iter = this.accounts.iterator();
        Account     account = null;
        
        while (iter.hasNext())
        {
            account = (Account)iter.next();
            if (id == account.getId().intValue())
                return account;
        }
        
        return null;
    }
    
    /**
     * Extracts, converts and populates <code>TransactionItem</code> objects for the entire range of transactions specified (for the selected account).
     *
     */
    private void reloadTransactions()
    {
        this.executedItems.clear();
        this.expiredItems.clear();
        this.upcomingItems.clear();
        
        // With no account selected, the three lists stay empty.
        if (this.account == null)
            return;
        
        try
        {
            // The modes are checked in this order. Unfiltered mode sets no dates here, so its
            // queries get the null start and end left by resetFilters.
            if (this.latestPeriodMode)
            {
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.LATEST_3_MONTHS))
                {
                    // An offset of -2 plus the current month covers three calendar months. In
                    // mid-May this runs from the first of March to the end of May. The -5, -8 and
                    // -11 offsets follow the same pattern.
                    this.startDate = AccountRegistry.startOfMonth(DateUtils.addMonths(new Date(), -2));
                    this.endDate = AccountRegistry.endOfMonth(new Date());
                }
                else
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.LATEST_6_MONTHS))
                {
                    this.startDate = AccountRegistry.startOfMonth(DateUtils.addMonths(new Date(), -5));
                    this.endDate = AccountRegistry.endOfMonth(new Date());
                }
                else
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.LATEST_9_MONTHS))
                {
                    this.startDate = AccountRegistry.startOfMonth(DateUtils.addMonths(new Date(), -8));
                    this.endDate = AccountRegistry.endOfMonth(new Date());
                }
                else
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.LATEST_12_MONTHS))
                {
                    this.startDate = AccountRegistry.startOfMonth(DateUtils.addMonths(new Date(), -11));
                    this.endDate = AccountRegistry.endOfMonth(new Date());
                }
                else
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.THIS_MONTH))
                {
                    this.startDate = AccountRegistry.startOfMonth(new Date());
                    this.endDate = AccountRegistry.endOfMonth(new Date());
                }
                else
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.THIS_WEEK))
                {
                    Date        now = new Date();
                    Locale      locale = service.getLocale();
                    Date        date = now;
                    // The start is midnight on the locale's first day of the current week, on or
                    // before today. Calendar field 7 is DAY_OF_WEEK.
                    Date        week = DateUtils.truncate(date, Calendar.DATE);
                    Calendar    startCal = Calendar.getInstance(locale);
                    
                    startCal.setTime(week);
                    startCal.set(7, startCal.getFirstDayOfWeek());
                    this.startDate = startCal.getTime();
                    
                    now = new Date();
                    locale = service.getLocale();
                    date = now;
                    
                    Calendar    endCal = Calendar.getInstance(locale);
                    
                    week = DateUtils.truncate(date, Calendar.DATE);
                    endCal.setTime(week);
                    endCal.set(7, endCal.getFirstDayOfWeek());
                    // Field 3 is WEEK_OF_YEAR and field 5 is DAY_OF_MONTH. Going one week forward
                    // and then one day back gives the last day of the same week, so with Monday
                    // first the range runs Monday to Sunday.
                    endCal.add(3, 1);
                    endCal.add(5, -1);
                    this.endDate = endCal.getTime();
                }
                else
                if (((DatePeriod)this.period.getValue()).equals(DatePeriod.TODAY))
                {
                    // Both bounds are the same Date object, taken at reload time.
                    this.startDate = new Date();
                    this.endDate = this.startDate;
                }
            }
            else
            if (this.yearMode)
            {
                this.startDate = AccountRegistry.startOfYear(this.year.intValue());
                this.endDate = AccountRegistry.endOfYear(this.year.intValue());
            }
            else
            if (this.customRangeMode)
            {
                // A custom range is clamped to the start of currentYear - 5 and the end of
                // currentYear + 5. Only the effective bounds change; rangeStart and rangeEnd keep
                // the values that were set.
                Date    minDate = AccountRegistry.startOfYear(this.currentYear - 5);
                Date    maxDate = AccountRegistry.endOfYear(this.currentYear + 5);
                
                if (AccountRegistry.isBefore(this.rangeStart, minDate))
                    this.startDate = minDate;
                else
                    this.startDate = this.rangeStart;
                
                if (AccountRegistry.isAfter(this.rangeEnd, maxDate))
                    this.endDate = maxDate;
                else
                    this.endDate = this.rangeEnd;
            }
            
            List    transactions = new ArrayList();
            
            // In unfiltered mode the line query gets true and false for two of its criteria, and
            // filter entries are not added. In every other mode those criteria are null, and
            // filter entries for the same range are appended.
            transactions.addAll(DataAccess.getLineDao(service).find(this.account, (this.unfilteredMode ? Boolean.valueOf(true) : null), null, null, null, (this.unfilteredMode ? Boolean.valueOf(!this.unfilteredMode) : null), this.startDate, this.endDate));
            if (!this.unfilteredMode)
                transactions.addAll(DataAccess.getFilterDao(service).find(null, this.account, null, null, this.startDate, this.endDate));
            
            // When nothing is fetched, the lists stay empty and no sort is done.
            if (transactions.size() <= 0)
                return;
            
            Date            now = null;
            TransactionItem item = null;
            
            for (Iterator iter = transactions.iterator(); iter.hasNext(); )
            {
                Transaction t = (Transaction)iter.next();
                
                item = new TransactionItem(this);
                now = new Date();
                
                if (t.isExecuted())
                {
                    item.payee = ExecutionStatus.EXECUTED;
                    this.executedItems.add(item);
                }
                else
                    if (AccountRegistry.isBefore(t.getDueDate(), now) || AccountRegistry.isSameDay(t.getDueDate(), now))
                    {
                        item.payee = ExecutionStatus.EXPIRED;
                        this.expiredItems.add(item);
                    }
                    else
                        if (AccountRegistry.isAfter(t.getDueDate(), now))
                        {
                            item.payee = ExecutionStatus.TO_BE_EXECUTED_IN_FUTURE;
                            this.upcomingItems.add(item);
                        }
                
                populateTransactionItem(item, t);
            }            
            // Running totals are computed only outside unfiltered mode. In that mode each item's
            // total keeps the value it had when the item was created.
            if (!this.unfilteredMode)
            {
                Boolean executed;
                
                // The opening balance query gets true for this criterion only when the first
                // fetched transaction is executed; otherwise it gets null.
                if (!transactions.isEmpty() && ((Transaction)transactions.get(0)).isExecuted())
                    executed = Boolean.valueOf(true);
                else
                    executed = null;
                
                BigDecimal initialBalance = DataAccess.getLineDao(service).getBalance(this.account, this.startDate, executed, null);
                
                // The groups are chained: each call starts from the balance the previous group
                // ended with. Expired totals therefore include all executed items, and upcoming
                // totals include both.
                initialBalance = computeRunningBalance(this.executedItems, initialBalance);
                initialBalance = computeRunningBalance(this.expiredItems, initialBalance);
                computeRunningBalance(this.upcomingItems, initialBalance);
            }        
            sortTransactions();        
        }
        catch (DataAccessException error)
        {
            // Only the stack trace is printed. The lists keep whatever was added before the
            // failure, and they are not sorted.
            error.printStackTrace();
        }
    }
    
    /**
     * Computes running balance for the <code>TransactionItem</code> objects specified.
     *
     */
    private BigDecimal computeRunningBalance(List items, BigDecimal initialBalance)
    {
        // Sorting by date here makes the running totals chronological whatever display order the
        // user picked. sortTransactions runs afterwards to restore that order.
        Collections.sort(items, dateComparator);
        
        BigDecimal          balance = initialBalance;
        TransactionItem     item = null;
        BigDecimal          amount = null;
        
        // The loop update stores the balance after each item into that item's total, so each row's
        // total includes its own amount. Starting from 100, a withdrawal of 30 and then a deposit
        // of 50 give totals 70 and 120.
        for (Iterator iterator2 = items.iterator(); iterator2.hasNext(); item.total = balance)
        {
            item = (TransactionItem)iterator2.next();
            amount = item.getAmount();
            
            if (item.transaction.equals(TransactionType.WITHDRAWAL))
                balance = balance.subtract(amount);
            else
            if (item.transaction.equals(TransactionType.DEPOSIT))
                balance = balance.add(amount);
            else
            if (item.transaction.equals(TransactionType.TRANSFER))
            {
                // A transfer is subtracted when this account is the source and added when it is
                // the destination. If it is neither, the balance is unchanged but the item still
                // receives a total.
                if (this.account.equals(item.fromAccount))
                    balance = balance.subtract(amount);
                else
                if (this.account.equals(item.toAccount))
                {
                    // For a transfer into this account between accounts of different currencies,
                    // the converted amount is added and written back into the item's amount. The
                    // row then shows the value in this account's currency.
                    if (!item.fromAccount.getCurrency().equals(item.toAccount.getCurrency()))
                    {
                        amount = item.balance;
                        balance = balance.add(amount);
                        item.amount = amount;
                    }
                    else
                        balance = balance.add(amount);
                }
            }
        }
        
        return balance;
    }
    
    /**
     * Transfers the miscellaneous attributes from the <code>Transaction</code> object specified into the <code>TransactionItem</code> object specified.
     *
     * @param target <code>TransactionItem</code> object that will be populated.
     * @param source <code>Transaction</code> object that will be used as the source.
     */
    private void populateTransactionItem(TransactionItem target, Transaction source)
    {
        // Filter entries set only id and type here; reconciled and executed are set only for
        // lines.
        if (source instanceof TransactionFilter)
        {
            target.id = ((TransactionFilter)source).getId().intValue();
            target.type = TransactionFilter.class;
        }
        else
            if (source instanceof TransactionLine)
            {
                TransactionLine line = (TransactionLine)source;
                
                target.id = line.getLineId();
                target.type = TransactionLine.class;
                target.reconciled = line.getFromReconciled();
                
                // The reconciled flag comes from the source side, unless the current account is
                // the destination; then the destination side's flag is used.
                if (this.account.equals(line.getToAccount()))
                    target.reconciled = source.getToReconciled();
                
                target.executed = line.getExecution() != null;
            }
        
        target.fromAccount = source.getFromAccount();
        target.toAccount = source.getToAccount();
        target.amount = source.getAmount();
        target.balance = source.getConvertedAmount();
        target.transaction = source.getType();
        // Executed transactions are dated by execution and all others by due date. This date
        // drives the date sorting, while classification above uses the due date.
        target.date = source.isExecuted() ? source.getExecutionDate() : source.getDueDate();
        target.category = source.getCategory();
        target.payeeRef = source.getPayee();
        target.memo = source.getComment();
    }
    
    /**
     * Updates transaction category in the <code>Transaction</code> object specified.
     *
     * @param transaction <code>Transaction</code> object that is being updated.
     * @param category Category specified for the transaction.
     */
    public final void updateCategory(Transaction transaction, Category category)
    {
        // A filter receives the category through its own update. Any other transaction goes
        // through the general update with a null handler.
        if (transaction instanceof TransactionFilter)
            ((TransactionFilter)transaction).update(null, category);
        else
            transaction.update((PersistenceHandler)null);
        
        TransactionPersister.persist(transaction);
    }
    
    /**
     * Sets reconciled status of the <code>TransactionItem</code> object specified.
     *
     * @param item <code>TransactionItem</code> object the reconciled status being set to.
     * @param reconciled Reconciled status.
     */
    public final void setReconciled(TransactionItem item, boolean reconciled)
        throws DataAccessException, ValidationException
    {
        TransactionLine     transaction = null;
        
        // An id with no matching line returns without persisting anything.
        transaction = DataAccess.getLineDao(service).findById(item.id);
        if (transaction == null)
            return;
        
        // Only the side belonging to the current account is changed, plus the opposite side when
        // the service reconciles both sides. If the current account is neither side, no flag
        // changes but the line is still persisted.
        if (this.account.equals(transaction.getFromAccount()))
        {
            transaction.setFromReconciled((PersistenceHandler)null, reconciled);
            if (service.reconcilesBothSides())
                transaction.setToReconciled((PersistenceHandler)null, reconciled);
        }
        else
            if (this.account.equals(transaction.getToAccount()))
            {
                transaction.setToReconciled((PersistenceHandler)null, reconciled);
                if (service.reconcilesBothSides())
                    transaction.setFromReconciled((PersistenceHandler)null, reconciled);
            }
        
        TransactionPersister.persistReconciliation(transaction);
    }
    
    /**
     * Returns the current <code>Account</code> object.
     *
     * @return The current <code>Account</code> object.
     */
    public final Account getAccount()
    {
        return this.account;
    }
    
    /**
     * Returns the currency code of the current <code>Account</code> object.
     *
     * @return Currency code of the current <code>Account</code> object.
     */
    public final String getCurrencyCode2()
    {
        // Returns an empty string when no account is selected.
        if (this.account != null)
            return this.account.getCurrency().getCurrencyCode();
        else
            return "";
    }
    
    /**
     * Sets the current <code>Account</code> object.
     *
     * @param account <code>Account</code> object.
     */
    public final void setAccount(Account account)
    {
        Account     oldAccount = this.account;
        
        // The account is looked up by id so the held instance is the one in the loaded set. An id
        // that is not in the set leaves no account selected. A reload happens only when the given
        // account differs from the previous selection.
        this.account = findAccount(account.getId().intValue());
        if (oldAccount == null || !oldAccount.equals(account))
            reloadTransactions();
    }
    
    /**
     * Return a list of <code>Account</code> objects.
     *
     * @return List of <code>Account</code> objects.
     */
    public final SortedSet getAccounts()
    {
        // Returns the live set, which loadAccounts clears and refills.
        return this.accounts;
    }
    
    /**
     * Collects all <code>TransactionItem</code> objects and returns them as a single list.
     *
     * @return List of <code>TransactionItem</code> objects.
     */
    public final List getAllTransactions()
    {
        // Returns a new list with executed, then expired, then upcoming items, each group in its
        // own sort order.
        List    collection = new ArrayList();
        
        collection.addAll(this.executedItems);
        collection.addAll(this.expiredItems);
        collection.addAll(this.upcomingItems);
        
        return collection;
    }
    
    /**
     * Returns <code>true</code>, if transactions corresponding to the selected period option need to be displayed.
     *
     * @return <code>true</code>, if transactions corresponding to the selected period option need to be displayed.
     */
    public final boolean isLatestPeriodMode()
    {
        return this.latestPeriodMode;
    }
    
    /**
     * Switches to 'latest period' mode.
     *
     * @param enabled Not used; the mode is always switched on.
     */
    public final void useLatestPeriod(boolean enabled)
    {
        // resetFilters clears every mode first, so exactly one mode is on afterwards. The same
        // pattern applies to useYear, useUnfilteredView and useCustomRange.
        resetFilters();
        this.latestPeriodMode = true;
        reloadTransactions();
    }
    
    /**
     * Returns the current <code>MonthOption</code> object.
     *
     * @return The current <code>MonthOption</code> object.
     */
    public final MonthOption getPeriod()
    {
        return this.period;
    }
    
    /**
     * Sets the current <code>MonthOption</code> object.
     *
     * @param option <code>MonthOption</code> object.
     */
    public final void setPeriod(MonthOption option)
    {
        MonthOption     oldOption = this.period;
        
        this.period = option;
        // No reload happens when the previous option was null or is equal to the new one.
        if (oldOption != null)
            if (!oldOption.equals(this.period))
                reloadTransactions();
    }
    
    /**
     * Returns list of <code>MonthOption</code> objects.
     *
     * @return List of <code>MonthOption</code> objects.
     */
    public final List getPeriodOptions()
    {
        return this.periodOptions;
    }
    
    /**
     * Returns <code>true</code>, if transactions corresponding to the selected year option need to be displayed.
     *
     * @return <code>true</code>, if transactions corresponding to the selected year option have to be displayed.
     */
    public final boolean isYearMode()
    {
        return this.yearMode;
    }
    
    /**
     * Switches to 'year' mode.
     *
     * @param enabled Not used; the mode is always switched on.
     */
    public final void useYear(boolean enabled)
    {
        resetFilters();
        this.yearMode = true;
        reloadTransactions();
    }
    
    /**
     * Returns the current <code>Integer</code> object.
     *
     * @return The current <code>Integer</code> object.
     */
    public final Integer getYear()
    {
        return this.year;
    }
    
    /**
     * Sets the current <code>Integer</code> object.
     *
     * @param year <code>Integer</code> object.
     */
    public final void setYear(Integer year)
    {
        Integer     oldYear = this.year;
        
        this.year = year;
        // No reload happens when the previous year was null or is equal to the new one. A reload
        // also happens outside year mode.
        if (oldYear != null)
            if (!oldYear.equals(this.year))
                reloadTransactions();
    }
    
    /**
     * Returns list of <code>Integer</code> objects.
     *
     * @return List of <code>Integer</code> objects.
     */
    public final List getYearOptions()
    {
        return this.yearOptions;
    }
    
    /**
     * Returns <code>true</code>, if 'unfiltered transactions view' mode is selected.
     *
     * @return <code>true</code>, if 'unfiltered transactions view' mode is selected.
     */
    public final boolean isUnfilteredMode()
    {
        return this.unfilteredMode;
    }
    
    /**
     * Switches to 'unfiltered view' mode.
     *
     * @param enabled Not used; the mode is always switched on.
     */
    public final void useUnfilteredView(boolean enabled)
    {
        resetFilters();
        this.unfilteredMode = true;
        reloadTransactions();
    }
    
    /**
     * Returns <code>true</code>, if 'custom range' mode is selected.
     *
     * @return <code>true</code>, if 'custom range' mode is selected, <code>false</code> otherwise.
     */
    public final boolean isCustomRangeMode()
    {
        return this.customRangeMode;
    }
    
    /**
     * Switches to 'custom range' mode.
     *
     * @param enabled Not used; the mode is always switched on.
     */
    public final void useCustomRange(boolean enabled)
    {
        resetFilters();
        this.customRangeMode = true;
        reloadTransactions();
    }
    
    /**
     * Returns the <code>Date</code> object for the start of the period that was originally specified in 'custom range' mode.
     *
     * @return The <code>Date</code> object for the start of the period that was originally specified in 'custom range' mode.
     */
    public final Date getRangeStart()
    {
        return this.rangeStart;
    }
    
    /**
     * Sets the <code>Date</code> object for the start of the period in 'custom range' mode.
     *
     * @param start The <code>Date</code> object for the start of the period in 'custom range' mode.
     */
    public final void setRangeStart(Date start)
    {
        Date    oldStart = this.rangeStart;
        
        this.rangeStart = start;
        // No reload happens when the previous start was null or is equal to the new one. A reload
        // also happens outside custom range mode.
        if (oldStart != null)
            if (!oldStart.equals(this.rangeStart))
                reloadTransactions();
    }
    
    /**
     * Returns the <code>Date</code> object for the end of the period that was originally specified in 'custom range' mode.
     *
     * @return The <code>Date</code> object for the end of the period that was originally specified in 'custom range' mode.
     */
    public final Date getRangeEnd()
    {
        return this.rangeEnd;
    }
    
    /**
     * Sets the <code>Date</code> object for the end of the period in 'custom range' mode.
     *
     * @param end The <code>Date</code> object for the end of the period in 'custom range' mode.
     */
    public final void setRangeEnd(Date end)
    {
        Date    oldEnd = this.rangeEnd;
        
        this.rangeEnd = end;
        // Same rule as setRangeStart: a reload happens only when the previous end was non-null and
        // differs.
        if (oldEnd != null)
            if (!oldEnd.equals(this.rangeEnd))
                reloadTransactions();
    }
    
    /**
     * Clears the date range and switches off all modes.
     *
     */
    private void resetFilters()
    {
        this.startDate = null;
        this.endDate = null;
        this.latestPeriodMode = false;
        this.yearMode = false;
        this.unfilteredMode = false;
        this.customRangeMode = false;
    }
    
    @Override
    public final void dataLoaded()
    {
        loadAccounts();
        reloadTransactions();
    }
    
    @Override
    public final void dataImported()
    {        
        loadAccounts();
        reloadTransactions();
    }
    
    @Override
    public final void dataRestored()
    {
        loadAccounts();
        reloadTransactions();
    }
    
    @Override
    public final void dataReset()
    {
        loadAccounts();
        reloadTransactions();
    }
    
    @Override
    public final void accountAdded()
    {
        // Adding an account only refreshes the account set; the transaction lists stay as they
        // are.
        loadAccounts();
    }
    
    @Override
    public final void accountUpdated()
    {
        loadAccounts();
        reloadTransactions();
    }
    
    @Override
    public final void accountRemoved()
    {
        loadAccounts();
        reloadTransactions();
    }
    
    @Override
    public final void payeeAdded()
    {        
    }
    
    @Override
    public final void payeeRemoved()
    {
    }
    
    @Override
    public final void transactionAdded()
    {
        reloadTransactions();
    }
    
    @Override
    public final void transactionUpdated()
    {
        reloadTransactions();
    }
    
    @Override
    public final void transactionRemoved()
    {
        reloadTransactions();
    }
    
    @Override
    public final void transactionsChanged()
    {
        reloadTransactions();
    }
    
    @Override
    public final void categoryAdded()
    {
    }
    
    @Override
    public final void categoryUpdated()
    {
        reloadTransactions();
    }
    
    @Override
    public final void settingsChanged()
    {
        reloadTransactions();
    }    
    
    public final Column getSortField()
    {
        return sortField;
    }
    
    public final void setSortField(Column sortField)
    {
        // Setting the field does not re-sort; sortTransactions or the next reload applies it.
        this.sortField = sortField;
    }
    
    public final boolean isSortAscending()
    {
        return sortAscending;
    }
    
    public final void setSortAscending(boolean sortAscending)
    {
        this.sortAscending = sortAscending;
    }    
    
    /**
     * Each group is sorted on its own, so items never move between groups. Descending order
     * reverses the whole comparator, including its tie-breaks. A sortField matching none of these
     * leaves the lists unchanged.
     */
    public final void sortTransactions()
    {
        if (sortField.equals(Column.DATE))
            if (sortAscending)
            {
                Collections.sort(executedItems, dateComparator);
                Collections.sort(expiredItems, dateComparator);
                Collections.sort(upcomingItems, dateComparator);
            }
            else
            {
                Collections.sort(executedItems, Collections.reverseOrder(dateComparator));
                Collections.sort(expiredItems, Collections.reverseOrder(dateComparator));
                Collections.sort(upcomingItems, Collections.reverseOrder(dateComparator));
            }
        else
        if (sortField.equals(Column.PAYEE))
            if (sortAscending)
            {
                Collections.sort(executedItems, payeeComparator);
                Collections.sort(expiredItems, payeeComparator);
                Collections.sort(upcomingItems, payeeComparator);
            }
            else
            {
                Collections.sort(executedItems, Collections.reverseOrder(payeeComparator));
                Collections.sort(expiredItems, Collections.reverseOrder(payeeComparator));
                Collections.sort(upcomingItems, Collections.reverseOrder(payeeComparator));
            }
        else
        if (sortField.equals(Column.CATEGORY))
            if (sortAscending)
            {
                Collections.sort(executedItems, categoryComparator);
                Collections.sort(expiredItems, categoryComparator);
                Collections.sort(upcomingItems, categoryComparator);
            }
            else
            {
                Collections.sort(executedItems, Collections.reverseOrder(categoryComparator));
                Collections.sort(expiredItems, Collections.reverseOrder(categoryComparator));
                Collections.sort(upcomingItems, Collections.reverseOrder(categoryComparator));
            }
        else
        if (sortField.equals(Column.AMOUNT))
            if (sortAscending)
            {
                Collections.sort(executedItems, amountComparator);
                Collections.sort(expiredItems, amountComparator);
                Collections.sort(upcomingItems, amountComparator);
            }
            else
            {
                Collections.sort(executedItems, Collections.reverseOrder(amountComparator));
                Collections.sort(expiredItems, Collections.reverseOrder(amountComparator));
                Collections.sort(upcomingItems, Collections.reverseOrder(amountComparator));
            }
        else
        if (sortField.equals(Column.COMMENT))
            if (sortAscending)
            {
                Collections.sort(executedItems, commentComparator);
                Collections.sort(expiredItems, commentComparator);
                Collections.sort(upcomingItems, commentComparator);
            }
            else
            {
                Collections.sort(executedItems, Collections.reverseOrder(commentComparator));
                Collections.sort(expiredItems, Collections.reverseOrder(commentComparator));
                Collections.sort(upcomingItems, Collections.reverseOrder(commentComparator));
            }
    }
    
    /**
     * Compares two <code>TransactionItem</code> objects by date, then by kind and id.
     *
     * @param first First <code>TransactionItem</code> object.
     * @param second Second <code>TransactionItem</code> object.
     * @return Less than 0 if the first item precedes the second one, greater than 0 if it follows, 0 if both are equal.
     */
    int compareByDate(TransactionItem first, TransactionItem second)
    {
        // When neither date is before the other, items of the same type are ordered by id, and a
        // line always comes before a filter. Any other pair of differing types returns 1.
        if (AccountRegistry.isBefore(first.date, second.date))
            return -1;
        else
        if (AccountRegistry.isAfter(first.date, second.date))
            return 1;
        else
        if (first.getType().equals(second.getType()))
        {
            if (first.id < second.id)
                return -1;
            else
            if (first.id > second.id)
                return 1;
            else
                return 0;
        }
        else
        if (first.getType().equals(TransactionLine.class) && second.getType().equals(TransactionFilter.class))
            return -1;
        else
            return 1;
    }
    
}
