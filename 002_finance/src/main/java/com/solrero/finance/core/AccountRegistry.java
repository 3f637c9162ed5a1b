package com.solrero.finance.core;

import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.observer.AccountListener;
import com.solrero.finance.core.observer.EventBroadcaster;
import com.solrero.finance.core.observer.TransactionListener;
import com.solrero.finance.core.persistence.database.h2.PooledH2Database;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionLine;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.core.util.LocaleSupport;
import com.solrero.finance.core.util.MonthOption;
import com.solrero.finance.gui.desktop.DesktopSettings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.rits.cloning.Cloner;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Caches every account by id and keeps balances current by listening to its own broadcaster. The
 * listener methods change cached instances in place, which is why the getters hand out shallow
 * clones.
 */
public class AccountRegistry implements AccountListener, TransactionListener {

    private BiMap<Integer, Account> accountsById = HashBiMap.create();
    private EventBroadcaster listeners = null;

    private Ledger context = null;

    AccountRegistry(Ledger context) {
        this.context = context;

        // Initialize list of existing accounts.
        List<Account> accounts = DataAccess.getAccountDao(context).findAll();

        // BiMap values must be unique as well as keys. Two accounts that are equal under
        // Account.equals but have different ids make put throw IllegalArgumentException.
        for (Account account : accounts) {
            accountsById.put(account.getId(), account);
        }

        // Initialize list of event listeners.
        listeners = new EventBroadcaster();
        // The registry subscribes to its own broadcaster, so account and transaction events sent
        // through getListeners() update this cache.
        listeners.addAccountListener(this);
        listeners.addTransactionListener(this);
    }

    /**
     * Null returns every account; true or false returns only accounts with that active flag.
     * Clones are shallow, so nested objects are still shared with the cache.
     */
    public final List<Account> getAccounts(Boolean active) {
        Cloner cloner = new Cloner();

        List<Account> accounts = new ArrayList<>();
        for (Account account : accountsById.values()) {
            if (active == null) {
                accounts.add(cloner.shallowClone(account));
            } else if (active == account.isActive()) {
                accounts.add(cloner.shallowClone(account));
            }
        }

        return accounts;
    }

    public final Account getAccountById(Integer id) {
        Cloner cloner = new Cloner();

        return cloner.shallowClone(accountsById.get(id));
    }

    public final Account getAccountByName(String name) {
        Cloner cloner = new Cloner();

        Account account = null;
        for (Iterator<Account> i = accountsById.values().iterator(); i.hasNext();) {
            // Returns the first match in map iteration order, which is not ordered by id. Names
            // are compared case-sensitively.
            if ((account = i.next()).getName().equals(name)) {
                return cloner.shallowClone(account);
            }

        }

        return null;
    }

    // |
    // --- Account listener implementation begin
    // |

    @Override
    public final void onAccountAdded(final Account account) {
        accountsById.put(account.getId(), account);
    }

    @Override
    public final void onAccountUpdated(final Account account) {
        // The remove matters because HashBiMap.put keeps the existing instance when the new value
        // equals it. Without the remove, the cache could keep the old fields.
        accountsById.remove(account.getId());
        accountsById.put(account.getId(), account);
    }

    @Override
    public final void onAccountRemoved(final Account account) {
        // Both balances of every remaining account are recomputed from stored lines. If the lookup
        // fails for one account, that account keeps its previous values and the loop continues.
        accountsById.remove(account.getId());

        for (final Account acc : accountsById.values()) {
            try {
                acc.setBalance(DataAccess.getTransactionLineDao(context).calculateBalance(acc, null, true, null));
                acc.setClearedBalance(DataAccess.getTransactionLineDao(context).calculateBalance(acc, null, true, true));
            } catch (DataAccessException ex) {
                ex.printStackTrace();
            }

        }

    }

    // |
    // --- Account listener implementation end
    // |
    // |
    // --- Transaction listener implementation begin
    // |

    /**
     * Recalculates the cleared balances of the line's account and of its transfer account.
     * 
     * @param transaction The transaction line whose accounts are recalculated.
     */
    private void updateTransferBalances(final TransactionLine transaction) {
        try {
            // Recalculate source account cleared balance.
            Account account = accountsById.get(transaction.getAccount().getId());
            // Only cleared balances are reloaded here; running balances are adjusted incrementally
            // by the transaction callbacks. The line's account and its transfer account must both
            // be in the cache.
            account.setClearedBalance(DataAccess.getTransactionLineDao(context).calculateBalance(account, null, true, true));

            // Non-transfer lines stop after the source account.
            if (transaction.getTransferAccount() == null) {
                return;
            }

            // Recalculate destination account cleared balance.
            account = accountsById.get(transaction.getTransferAccount().getId());
            account.setClearedBalance(DataAccess.getTransactionLineDao(context).calculateBalance(account, null, true, true));
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A single added line refreshes cleared balances only.
     */
    @Override
    public final void itemAdded(final TransactionLine transaction) {
        updateTransferBalances(transaction);
    }

    /**
     * Only transfers with a nonzero amount change running balances here. A DEPOSIT adds to the
     * source account and any other type subtracts. The destination gets getTransferAmount() when
     * its currency differs from the source account's, otherwise getAmount(). Example: 100 moved
     * from a EUR account with transfer amount 110 raises a USD destination by 110.
     */
    @Override
    public final void transactionAdded(final Transaction transaction) {
        for (final Account account : accountsById.values()) {
            final BigDecimal balance = account.getBalance();

            if (transaction.isTransfer() && transaction.getAmount().signum() != 0) {
                // Take into account source transfer account.
                if (account.equals(transaction.getAccount())) {
                    if (transaction.getType().equals(TransactionType.DEPOSIT)) {
                        account.setBalance(balance.add(transaction.getAmount()));
                    } else {
                        account.setBalance(balance.subtract(transaction.getAmount()));
                    }

                } else if (account.equals(transaction.getTransferAccount())) {
                    // Take into account destination transfer account.
                    if (!account.getCurrency().equals(transaction.getAccount().getCurrency())) {
                        account.setBalance(balance.add(transaction.getTransferAmount()));
                    } else {
                        account.setBalance(balance.add(transaction.getAmount()));
                    }

                }

            }

        }

        // Cleared balances are reloaded from storage only when the event carries a
        // TransactionLine. A plain Transaction updates running balances alone.
        if (transaction instanceof TransactionLine) {
            // Update only transfer accounts.
            updateTransferBalances((TransactionLine) transaction);
        }

    }

    /**
     * Applies the opposite signs of transactionAdded, still only for nonzero transfers.
     */
    @Override
    public final void transactionChanged(final Transaction transaction) {
        for (final Account account : accountsById.values()) {
            final BigDecimal balance = account.getBalance();

            if (transaction.isTransfer() && transaction.getAmount().signum() != 0) {
                // Take into account source transfer account.
                if (account.equals(transaction.getAccount())) {
                    if (transaction.getType().equals(TransactionType.DEPOSIT)) {
                        account.setBalance(balance.subtract(transaction.getAmount()));
                    } else {
                        account.setBalance(balance.add(transaction.getAmount()));
                    }

                } else if (account.equals(transaction.getTransferAccount())) {
                    // Take into account destination transfer account.
                    if (!account.getCurrency().equals(transaction.getAccount().getCurrency())) {
                        account.setBalance(balance.subtract(transaction.getTransferAmount()));
                    } else {
                        account.setBalance(balance.subtract(transaction.getAmount()));
                    }

                }

            }

        }

        if (transaction instanceof TransactionLine) {
            // Update only transfer accounts.
            updateTransferBalances((TransactionLine) transaction);
        }

    }

    /**
     * Any nonzero amount is applied here, not only transfers, with the same signs as
     * transactionAdded. Zero amounts leave running balances unchanged.
     */
    @Override
    public final void transactionRemoved(final Transaction transaction) {
        for (final Account account : accountsById.values()) {
            final BigDecimal balance = account.getBalance();

            if (transaction.getAmount().signum() != 0) {
                // Take into account source transfer account.
                if (account.equals(transaction.getAccount())) {
                    if (transaction.getType().equals(TransactionType.DEPOSIT)) {
                        account.setBalance(balance.add(transaction.getAmount()));
                    } else {
                        account.setBalance(balance.subtract(transaction.getAmount()));
                    }

                } else if (account.equals(transaction.getTransferAccount())) {
                    // Take into account destination transfer account.
                    if (!account.getCurrency().equals(transaction.getAccount().getCurrency())) {
                        account.setBalance(balance.add(transaction.getTransferAmount()));
                    } else {
                        account.setBalance(balance.add(transaction.getAmount()));
                    }

                }

            }

        }

        if (transaction instanceof TransactionLine) {
            // Update only transfer accounts.
            updateTransferBalances((TransactionLine) transaction);
        }

    }

    // |
    // --- Transaction listener implementation end
    // |

    public final EventBroadcaster getListeners() {
        return listeners;
    }

    /**
     * The sorted set drops duplicates, so a pattern shared by several locales appears once. The
     * fixed patterns are added even when no locale yields them. The cast assumes the JDK's default
     * date format class.
     */
    public static SortedSet getDatePatterns() {
        SortedSet allFormats = new TreeSet();

        for (Locale locale : (Set<Locale>) LocaleSupport.getAvailableLocales()) {
            SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);

            allFormats.add(formatter.toPattern());
        }

        allFormats.add("M/d/yy");
        allFormats.add("dd.MM.yy");
        allFormats.add("dd.MM.yyyy");
        allFormats.add("dd/MM/yyyy");
        allFormats.add("dd-MM-yyyy");

        return allFormats;
    }

    /**
     * Returns list of months between given dates.
     * 
     * @param startDate First date of the range.
     * @param endDate Last date of the range.
     * @param locale Locale used for the month names.
     * @return Month options from the month of the start date up to the end date.
     */
    public static List<MonthOption> getMonthsBetween(Date startDate, Date endDate, Locale locale) {
        List<MonthOption> listOfMonths = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        // Truncate time information.
        calendar.setTime(startDate);

        // The start is truncated to the first of its month at midnight. Every first-of-month up to
        // and including the day of endDate is listed. Example: 15 March to 2 May gives March,
        // April and May. An end before the start month gives an empty list. Labels put two spaces
        // between month name and year.
        calendar = DateUtils.truncate(calendar, Calendar.MONTH);

        while (isBeforeDay(calendar.getTime(), endDate) || isSameDay(calendar.getTime(), endDate)) {
            String[] months = DateFormatSymbols.getInstance(locale).getMonths();
            int monthIndex = calendar.get(Calendar.MONTH);
            String label = months[monthIndex] + "  " + calendar.get(Calendar.YEAR);

            MonthOption monthOption = new MonthOption();
            monthOption.setDate(calendar.getTime());
            monthOption.setLabel(label);

            listOfMonths.add(monthOption);

            // Increment by one month.
            calendar.add(Calendar.MONTH, 1);
        }

        return listOfMonths;
    }

    /**
     * The date is truncated to the first of its month at midnight, so every day of a month yields
     * the same option.
     */
    public static MonthOption createMonthOption(Date date, Locale locale) {
        // Truncate unused date information.
        date = DateUtils.truncate(date, Calendar.MONTH);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String[] months = DateFormatSymbols.getInstance(locale).getMonths();
        int monthIndex = calendar.get(Calendar.MONTH);
        String label = months[monthIndex] + "  " + calendar.get(Calendar.YEAR);

        MonthOption monthOption = new MonthOption();
        monthOption.setDate(date);
        monthOption.setLabel(label);

        return monthOption;
    }

    /**
     * Returns null when any character after trimming is left unparsed; for example, "12abc" stops
     * at index 2. The BigDecimal flag is left false afterwards, whatever it was before. The passed
     * format is mutated, so it cannot be shared across threads without locking. Null input throws
     * NullPointerException.
     */
    public static BigDecimal parseDecimal(String string, DecimalFormat format) {
        string = string.trim();

        format.setParseBigDecimal(true);

        // Allow case for parsing string partially.
        ParsePosition position = new ParsePosition(0);
        // Parsing returns a BigDecimal while setParseBigDecimal(true) is in effect.
        BigDecimal amount = (BigDecimal) format.parse(string.trim(), position);

        format.setParseBigDecimal(false);

        if (position.getIndex() == string.length()) {
            return amount;
        } else {
            return null;
        }

    }

    /**
     * Returns null for non-numeric text and for values outside the int range, such as
     * "2147483648". Null input throws NullPointerException from trim.
     */
    public static Integer parseInteger(String string) {
        string = string.trim();
        Integer integer = null;

        try {
            integer = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            // Intentionally left blank.
        }

        return integer;
    }

    public static PooledH2Database createDatabaseConfig() {
        PooledH2Database dbc = new PooledH2Database();
        dbc.setDatabaseDirectory(DesktopSettings.getDatabaseDirectory());
        dbc.setDatabaseName(DesktopSettings.getDatabaseName());

        dbc.setUserName(DesktopSettings.getUserName());
        dbc.setPassword(DesktopSettings.getPassword());

        dbc.setInitialPoolSize(DesktopSettings.getPoolSize());
        dbc.setMaxPoolSize(DesktopSettings.getMaxPoolSize());
        // The minimum pool size reuses the initial pool size setting.
        dbc.setMinPoolSize(DesktopSettings.getPoolSize());
        dbc.setMaxIdleTime(DesktopSettings.getMaxIdleTime());

        dbc.setCipher(DesktopSettings.getCipher());
        dbc.setFilePassword(DesktopSettings.getFilePassword());
        dbc.setCacheSize(DesktopSettings.getCacheSize());
        dbc.setUrlOptions(DesktopSettings.getUrlOptions());

        dbc.setTraceLevel(DesktopSettings.getTraceLevel());
        dbc.setAutoServer(DesktopSettings.getAutoServer());

        return dbc;
    }

    /**
     * True only on Windows XP when the desktop property is Boolean false. An absent property
     * counts as not disabled.
     */
    public static boolean isXpThemeDisabled() {
        Object property = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");

        if (SystemUtils.IS_OS_WINDOWS_XP && property instanceof Boolean) {
            if (!(Boolean) property) {
                return true;
            }

        }

        return false;
    }

    /**
     * Returns true if child directory is parent directory itself or one of its subdirectories.
     * 
     * @param parentDir Parent directory
     * @param childDir Child directory
     * @return True if childDir is parentDir or a subdirectory of parentDir
     * @throws IOException If a canonical path cannot be resolved.
     */
    public static boolean isParentDirectory(File parentDir, File childDir) throws IOException {
        // Canonical paths resolve ".", ".." and symbolic links, so differently spelled paths to
        // the same directory compare equal.
        parentDir = parentDir.getCanonicalFile();
        childDir = childDir.getCanonicalFile();

        File parent = childDir;

        // Walks up from the child to the filesystem root, where getParentFile returns null.
        while (parent != null) {
            if (parentDir.equals(parent)) {
                return true;
            }

            parent = parent.getParentFile();
        }

        return false;
    }

    /**
     * Lists all the files with given suffix in the specified directory.
     * 
     * @param directory The directory whose files we would like to list.
     * @param suffix The suffix that files need to have in order to be listed.
     * @return List of file names.
     */
    public static List listFilesWithSuffix(File directory, String suffix) {
        List fileNames = new ArrayList<>();
        File[] files = directory.listFiles();

        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return fileNames;
        }

        for (File file : files) {
            // Matching is case-sensitive, and bare file names are returned, not paths.
            if (file.isFile() && file.getName().endsWith(suffix)) {
                fileNames.add(file.getName());
            }

        }

        return fileNames;
    }

    public static void closeQuietly(Connection connection) {
        try {
            if (connection == null) {
                return;
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Determines whether the radio button is selected in its button group.
     * 
     * @param aRadioButton The radio button to test.
     * @return Is the radio button selected or not.
     */
    public static boolean isRadioSelected(JRadioButton aRadioButton) {
        // Requires a DefaultButtonModel that belongs to a ButtonGroup; outside a group, getGroup
        // returns null.
        DefaultButtonModel dModel = (DefaultButtonModel) aRadioButton.getModel();
        return dModel.getGroup().isSelected(dModel);
    }

    /**
     * Determines whether dates are equal.
     * 
     * @param date1 First date.
     * @param date2 Second date.
     * @return Are dates equal.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (DateUtils.truncate(date1, Calendar.DATE).compareTo(DateUtils.truncate(date2, Calendar.DATE)) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether first date is before second date.
     * 
     * @param date1 First date.
     * @param date2 Second date.
     * @return Is first date before second date.
     */
    public static boolean isBefore(Calendar date1, Calendar date2) {
        // Compares era, year and day of year only, so time of day is ignored and equal days return
        // false. Each calendar is read in its own time zone.
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (date1.get(Calendar.ERA) < date2.get(Calendar.ERA)) {
            return true;
        }
        if (date1.get(Calendar.ERA) > date2.get(Calendar.ERA)) {
            return false;
        }
        if (date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR)) {
            return true;
        }
        if (date1.get(Calendar.YEAR) > date2.get(Calendar.YEAR)) {
            return false;
        }
        if (date1.get(Calendar.DAY_OF_YEAR) < date2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether first day is before second day.
     * 
     * @param date1 First date.
     * @param date2 Second date.
     * @return Is first day before second day.
     */
    public static boolean isBeforeDay(Date date1, Date date2) {
        if (DateUtils.truncate(date1, Calendar.DATE).compareTo(DateUtils.truncate(date2, Calendar.DATE)) < 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether first date is after second date.
     * 
     * @param date1 First date.
     * @param date2 Second date.
     * @return Is first date after second date.
     */
    public static boolean isAfter(Calendar date1, Calendar date2) {
        // Same day-level comparison as isBefore; equal days return false.
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (date1.get(Calendar.ERA) < date2.get(Calendar.ERA)) {
            return false;
        }
        if (date1.get(Calendar.ERA) > date2.get(Calendar.ERA)) {
            return true;
        }
        if (date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR)) {
            return false;
        }
        if (date1.get(Calendar.YEAR) > date2.get(Calendar.YEAR)) {
            return true;
        }
        if (date1.get(Calendar.DAY_OF_YEAR) > date2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether first day is after second day.
     * 
     * @param date1 First date.
     * @param date2 Second date.
     * @return Is first day after second day.
     */
    public static boolean isAfterDay(Date date1, Date date2) {
        if (DateUtils.truncate(date1, Calendar.DATE).compareTo(DateUtils.truncate(date2, Calendar.DATE)) > 0) {
            return true;
        }

        return false;
    }

    public static Date startOfYear(int year) {
        Calendar c = Calendar.getInstance();

        // clear() resets every field, including the time, so the result is midnight on 1 January
        // in the default time zone.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_YEAR, 1);

        return c.getTime();
    }

    public static Date endOfYear(int year) {
        Calendar c = Calendar.getInstance();

        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_YEAR, 1);
        // One millisecond before the next year starts, which is 23:59:59.999 on 31 December.
        c.add(Calendar.YEAR, 1);
        c.add(Calendar.MILLISECOND, -1);

        return c.getTime();
    }

    public static Date firstMonthOfYear(int year) {
        // Truncating to the month sets the day to 1 first, so changing year and month cannot roll
        // over from a day such as 31. The result is midnight on 1 January.
        Calendar currentDate = DateUtils.truncate(Calendar.getInstance(), Calendar.MONTH);

        currentDate.set(Calendar.YEAR, year);
        currentDate.set(Calendar.MONTH, currentDate.getActualMinimum(Calendar.MONTH));

        return currentDate.getTime();
    }

    public static Date lastMonthOfYear(int year) {
        Calendar currentDate = DateUtils.truncate(Calendar.getInstance(), Calendar.MONTH);

        currentDate.set(Calendar.YEAR, year);
        // The result is midnight on 1 December, not the end of December.
        currentDate.set(Calendar.MONTH, currentDate.getActualMaximum(Calendar.MONTH));

        return currentDate.getTime();
    }

    /**
     * Returns the first day of the month of specified date.
     * 
     * @param date Date whose month is used.
     * @return First day of the month.
     */
    public static Date startOfMonth(Date date) {
        date = DateUtils.truncate(date, Calendar.DATE);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));

        return c.getTime();
    }

    /**
     * Returns the last day of the month of specified date.
     * 
     * @param date Date whose month is used.
     * @return Last day of the month.
     */
    public static Date endOfMonth(Date date) {
        date = DateUtils.truncate(date, Calendar.DATE);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Returns midnight at the start of the last day, such as the 29th for February of a leap
        // year. Later times that day compare after it.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));

        return c.getTime();
    }

    public static Date today() {
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

}
