/*
 * Builds the exchange-rate grid for one selected base currency. Each row pairs another supported
 * currency with its rate against the base and the inverted rate. The constructor takes the user's
 * base currency, registers the model for exchange-rate events and fills the grid. refresh() clears
 * and rebuilds the grid, and runs again after every change of base currency, quick-search text or
 * show-all flag, and after any exchange-rate event. refreshGrid() reads stored rates through the
 * exchange-rate DAO, orients each pair toward the base currency, keeps rows per currency and
 * finally sorts them by localized currency name.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ExchangeRateListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class ExchangeRatesViewModel extends Model implements ExchangeRateListener {
    private UserConfig userConfig;

    @SuppressWarnings("hiding")
    public class CurrencyComparator<T> implements Comparator<Row> {

        private boolean isSortedAsc = true;

        @Override
        public int compare(Row row1, Row row2) {
            String currency1 = row1.getDisplayCurrencyName();
            String currency2 = row2.getDisplayCurrencyName();

            if (currency1.compareTo(currency2) > 0) {
                return 1;
            } else if (currency1.compareTo(currency2) < 0) {
                return -1;
            }

            return 0;
        }

        public boolean isSortedAsc() {
            return isSortedAsc;
        }

        /**
         * Changing the direction does not reorder the grid by itself; sort() has to be called
         * afterwards.
         */
        public void setSortedAsc(boolean isSortedAsc) {
            this.isSortedAsc = isSortedAsc;
        }
    }

    /**
     * The base currency that the grid is expressed against; refreshGrid() gives it no row of its
     * own.
     */
    private Currency currency = null;
    /**
     * When true, supported currencies without a stored rate also get placeholder rows with a rate
     * of 1.
     */
    private boolean displayAllCurrencies = false;
    /**
     * Trimmed search text. When it is non-empty, only currencies whose display name starts with
     * it, ignoring case, get rows.
     */
    private String quickSearchValue = "";
    private List<Row> grid = new ArrayList<Row>();

    private final CurrencyComparator<Row> currencyComparator =
        new CurrencyComparator<Row>();

    public ExchangeRatesViewModel(UserConfig config,
                                  ModelEventAggregator eventAggregator,
                                  boolean dislplayAllCurrencies) {
        super(eventAggregator);

        this.userConfig = config;
        this.currency = config.getBaseCurrency();
        this.displayAllCurrencies = dislplayAllCurrencies;

        // Registering before the first refresh means later rate changes rebuild this grid through
        // the listener methods below.
        eventAggregator.addExchangeRateListener(this);

        // Every field that refreshGrid() reads is set above, so the grid is complete once
        // construction returns.
        refresh();
    }

    /**
     *
     * @see Model#refresh()
     */
    public void refresh() {
        // refreshGrid() only adds and replaces rows, so clearing first keeps rows of a previous
        // base currency or filter from surviving.
        grid.clear();
        refreshGrid();
    }

    private void refreshGrid() {
        try {
            Set<Currency> allCurrencies = CurrencyDomain.getSupportedCurrencies();
            // The base currency never gets a row against itself.
            allCurrencies.remove(currency);

            // The copy is filtered so that the loop below can iterate allCurrencies while removing
            // from currencies. Example: with search text "po", a currency displayed as "Pound
            // Sterling" stays and one displayed as "Euro" is removed.
            List<Currency> currencies = new ArrayList<Currency>(allCurrencies);

            if (!quickSearchValue.isEmpty()) {
                for (Currency currency : allCurrencies) {
                    if (!currency.getDisplayName().toLowerCase()
                        .startsWith(quickSearchValue.toLowerCase())) {
                        currencies.remove(currency);
                    }
                }
            }

            List<ExchangeRate> exchangeRates =
                DaoFactory.getExchangeRateDao(userConfig)
                    .getExchangeRates(currency, null, null, true);

            //Introduce into the grid the actual exchange-rate data.
            for (ExchangeRate exchangeRate : exchangeRates) {
                Row row = new Row();

                // A stored pair may hold the base currency on either side. Example: a stored pair
                // (base, X) with rate 2 yields rate 2 and inverted rate ExchangeRate.invert(2). A
                // pair (X, base) with rate 2 yields ExchangeRate.invert(2) and 2. Pairs that do
                // not involve the base, or whose other currency was filtered out, are skipped.
                if (exchangeRate.getFirstCurrency().equals(currency)
                    && currencies.contains(exchangeRate.getSecondCurrency())) {
                    row.currency = exchangeRate.getSecondCurrency();
                    row.exchangeRate = exchangeRate.getExchangeRate();
                    row.invertedExchangeRate =
                        ExchangeRate.invert(exchangeRate.getExchangeRate());

                } else if (exchangeRate.getSecondCurrency().equals(currency)
                    && currencies.contains(exchangeRate.getFirstCurrency())) {
                    row.currency = exchangeRate.getFirstCurrency();
                    row.exchangeRate =
                        ExchangeRate.invert(exchangeRate.getExchangeRate());
                    row.invertedExchangeRate = exchangeRate.getExchangeRate();

                } else {
                    continue;
                }

                row.id = exchangeRate.getId();
                row.date = exchangeRate.getDate();

                //Remove the old one
                Row rowToRemove = null;
                for (Row rowItem : grid) {
                    if (rowItem.currency.equals(row.currency)
                        && DateUtilsCustom.isBeforeDay(rowItem.getDate(),
                                                       row.getDate())) {
                        rowToRemove = rowItem;
                    }
                }

                grid.remove(rowToRemove);
                grid.add(row);
            }

            if (displayAllCurrencies) {
                //Display all other currencies
                for (Row row : grid) {
                    if (currencies.contains(row.currency)) {
                        currencies.remove(row.currency);
                    }
                }

                for (Currency currency : currencies) {
                    // Placeholder rows have no id, today's date and 1 as both the rate and its
                    // inversion.
                    Row row = new Row();

                    row.date = new Date();
                    row.currency = currency;
                    row.exchangeRate =
                            BigDecimalFactory.getExchangeRateBigDecimal(1);
                    row.invertedExchangeRate =
                            BigDecimalFactory.getExchangeRateBigDecimal(1);

                    grid.add(row);
                }
            }

            // Sorting runs after both real and placeholder rows are in place, using the
            // comparator's current direction.
            sort();

        } catch (DataSourceException e) {
            // A data-source failure is printed and swallowed, and the grid keeps whatever rows
            // were added before it.
            e.printStackTrace();
        }
    }

    /**
     * The class is non-static so that getDisplayCurrencyName() can reach the outer userConfig for
     * the current locale. Its fields are written only by refreshGrid().
     */
    public class Row {
        private Integer id = null;
        private Currency currency = null;
        private BigDecimal exchangeRate = null;
        private BigDecimal invertedExchangeRate = null;
        private Date date = null;

        public Integer getId() {
            return id;
        }

        public String getDisplayCurrencyName() {
            return CurrencyDomain.getDomainItem(currency,
                                                userConfig.getCurrentLocale())
                .toString();
        }

        public Currency getCurrency() {
            return currency;
        }

        public BigDecimal getExchangeRate() {
            return exchangeRate;
        }

        public BigDecimal getInvertedExchangeRate() {
            return invertedExchangeRate;
        }

        public Date getDate() {
            return date;
        }
    }

    /**
     * Sort the grid rows by currency name.
     */
    public void sort() {
        if (currencyComparator.isSortedAsc) {
            Collections.sort(grid, currencyComparator);
        } else {
            Collections.sort(grid,
                    Collections.reverseOrder(currencyComparator));
        }
    }

    public SortedSet<DomainItem<Currency>> getCurrencies() {
        return CurrencyDomain
            .getSupportedDomainItems(userConfig.getCurrentLocale());
    }

    public DomainItem<Currency> getCurrency() {
        return CurrencyDomain.getDomainItem(currency,
                                            userConfig.getCurrentLocale());
    }

    public void setCurrency(DomainItem<Currency> currency) {
        // Switching the base currency re-orients every row, so the grid is rebuilt.
        this.currency = currency.getObject();
        refresh();
    }

    @Override
    public void exchangeRateCreated(ExchangeRate exchangeRate) {
        // Every rate event rebuilds the whole grid, whatever rate it concerns.
        refresh();
    }

    @Override
    public void exchangeRateUpdated(ExchangeRate exchangeRate) {
        refresh();
    }

    @Override
    public void exchangeRateDeleted(ExchangeRate exchangeRate) {
        refresh();
    }

    public List<Row> getGrid() {
        return grid;
    }

    public CurrencyComparator<Row> getCurrencyComparator() {
        return currencyComparator;
    }

    public void setQuickSearch(String quickSearchValue) {
        // Input equal to the stored text, ignoring case, causes no rebuild. Otherwise the trimmed
        // text is stored and the grid is rebuilt.
        if (this.quickSearchValue.equalsIgnoreCase(quickSearchValue)) {
            return;
        }

        this.quickSearchValue = quickSearchValue.trim();

        refresh();
    }

    public boolean isDisplayAllCurrencies() {
        return displayAllCurrencies;
    }

    public void setDisplayAllCurrencies(boolean displayAllCurrencies) {
        this.displayAllCurrencies = displayAllCurrencies;
        // The grid is rebuilt so that placeholder rows appear or disappear at once.
        refresh();
    }

    /**
     * @return the userConfig
     */
    public UserConfig getUserConfig() {
        return userConfig;
    }
}
