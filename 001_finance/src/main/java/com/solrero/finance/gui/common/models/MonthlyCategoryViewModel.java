/*
 * Lists one month's transactions for a single row of CategoryViewModel, totals them and compares
 * the total with the matching monthly budget. The row can be a category, a subcategory,
 * transactions without a category, or a category's transactions without a subcategory. The
 * constructor derives the row class, transaction type, budget type, id and name from the selected
 * cell, registers the model for transaction and budget events, and calls refresh(). refresh()
 * rebuilds the grid first and the budget figures second, because refreshGraph() uses the
 * monthlyAmount total that refreshGrid() computes. Sorting, percentages and formatted strings are
 * then served to the view from these fields.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.core.budget.bo.Budget.BudgetDeleteOptions;
import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.budget.bo.CategoryBudget;
import com.solrero.finance.core.budget.bo.SubcategoryBudget;
import com.solrero.finance.core.domains.MonthDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction.TransactionsSelection;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.BudgetListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.TransactionListener;
import com.solrero.finance.gui.common.models.CategoryViewModel.CategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.CategorySubcategoryCell;
import com.solrero.finance.gui.common.models.CategoryViewModel.Filter;
import com.solrero.finance.gui.common.models.CategoryViewModel.NoCategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.NoSubcategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.SubcategoryRow;
import com.solrero.util.math.Percentage;
import com.solrero.util.time.DateUtilsCustom;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MonthlyCategoryViewModel extends Model implements
                                                    TransactionListener,
                                                    BudgetListener {

    /**
     * Comparator for amount values.
     *
     *
     */
    private class AmountComparator implements Comparator<Row> {

        @Override
        public int compare(Row row1, Row row2) {
            // Compares with BigDecimal.compareTo, so amounts such as 2.0 and 2.00 count as equal.
            if (row1.amount.compareTo(row2.amount) < 0) {
                return -1;
            } else if (row1.amount.compareTo(row2.amount) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Status of the monthly budget.
     *
     *
     */
    public enum BudgetStatus {
        /**
         * refreshGraph() picks a status from the sign of budget minus total. Expense budgets map
         * to the EXPENSE values or FITS_BUDGET, and income budgets map to the INCOME values or
         * FITS_BUDGET.
         */
        INCOME_NOT_REACHED, INCOME_REACHED, EXPENSE_OVER_BUDGETED,
        EXPENSE_UNDER_BUDGETED, FITS_BUDGET
    }

    /**
     * Comparator for date values.
     *
     *
     */
    private class DateComparator implements Comparator<Row> {

        @Override
        public int compare(Row row1, Row row2) {
            // Rows carry the execution date when executed and the planned date otherwise, so
            // executed and pending transactions sort on one timeline.
            if (row1.date.compareTo(row2.date) < 0) {
                return -1;
            } else if (row1.date.compareTo(row2.date) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sortable attributes.
     *
     *
     */
    public enum SortableAttributes {
        DATE, AMOUNT
    }

    /**
     * Concrete class of the selected row. It picks the filter rule in refreshGrid(), the DAO used
     * for the name and the budget, and the budget class.
     */
    private Class<?> rowType = null;
    /**
     * INCOME for deposit rows, EXPENSE for withdrawal rows, and null for rows with any other type
     * or none.
     */
    private BudgetTypes budgetType = null;
    private Date month = null;
    /**
     * Category id for a category row, subcategory id for a subcategory row, and null for every
     * other row type.
     */
    private Integer categorySubcategoryId = null;
    private String categorySubcategoryName = "";
    private UserConfig config = null;
    private DecimalFormat decimalFormat;
    private TransactionTypes type;
    private Filter filter;
    /**
     * True only for category and subcategory rows that have a transaction type.
     */
    private boolean includedBudget;

    /**
     * Sum of the listed amounts, recomputed by every refreshGrid().
     */
    private BigDecimal monthlyAmount = null;
    private Budget monthlyBudget = null;
    /**
     * Absolute gap between budget and total, or null when no budget exists; its direction is
     * carried by budgetStatus.
     */
    private BigDecimal budgetDifference = null;
    private BudgetStatus budgetStatus = null;

    private List<Row> grid = new ArrayList<Row>();

    private final DateComparator dateComparator = new DateComparator();
    private final AmountComparator amountComparator = new AmountComparator();

    /**
     * With these defaults the grid starts in ascending date order.
     */
    private SortableAttributes sortedAttribute = SortableAttributes.DATE;
    private boolean isSortedAsc = true;

    public MonthlyCategoryViewModel(CategorySubcategoryCell cell,
                                    Filter filter,
                                    UserConfig config,
                                    ModelEventAggregator eventAggregator) {
        super(eventAggregator);

        this.rowType = cell.getRow().getClass();

        type = cell.getRow().getType();

        // Example: a withdrawal row gets BudgetTypes.EXPENSE, so refreshGraph() queries expense
        // budgets and reads a negative difference as overspending.
        this.budgetType = TransactionTypes.DEPOSIT.equals(type) ? BudgetTypes.INCOME
                        : (TransactionTypes.WITHDRAWAL.equals(type) ? BudgetTypes.EXPENSE
                        : null);

        this.categorySubcategoryId = rowType
                .equals(CategoryRow.class) ? ((CategoryRow) cell
                        .getRow())
                    .getCategoryId()
          : rowType
                .equals(SubcategoryRow.class) ? ((SubcategoryRow) cell
                        .getRow()).getSubcategoryId() : null;

        // The name is read only for category and subcategory rows, using the config parameter
        // because the field is assigned later. A data-source failure is printed and leaves the
        // name empty.
        try {
            if (rowType.equals(CategoryRow.class)) {
                this.categorySubcategoryName =
                    DaoFactory.getCategoryDao(config)
                        .getCategory(this.categorySubcategoryId).getName();

            } else if (rowType.equals(SubcategoryRow.class)) {
                this.categorySubcategoryName =
                    DaoFactory.getSubcategoryDao(config)
                        .getSubcategory(this.categorySubcategoryId).getName();
            }

        } catch (DataSourceException e) {
            e.printStackTrace();
        }

        this.config = config;

        decimalFormat = config.getTransactionDecimalFormat();

        // The cell's month; refreshGrid() widens it to that month's first and last day.
        this.month = cell.getMonth();

        this.filter = filter;

        //For category and subcategory rows only
        includedBudget =
            cell.getRow().getType() != null
                && (rowType.equals(CategoryRow.class) || rowType
                    .equals(SubcategoryRow.class));

        // Both listeners are registered before the first refresh, so later transaction or budget
        // changes rebuild this model.
        eventAggregator.addTransactionListener(this);
        eventAggregator.addBudgetListener(this);

        refresh();
    }

    /**
     *
     * @see Model#refresh()
     */
    public void refresh() {
        // The order matters: refreshGraph() compares the budget with the total that refreshGrid()
        // has just computed.
        grid.clear();
        refreshGrid();
        refreshGraph();
    }

    private void refreshGrid() {
        List<Transaction> transactions = new ArrayList<Transaction>();

        Date beginDate = DateUtilsCustom.getFirstDayOfTheMonth(month);
        Date endDate = DateUtilsCustom.getLastDayOfTheMonth(month);

        try {
            // EXECUTED sets executed to true and NOT_EXECUTED sets it to false. For any other
            // filter value it stays null and is passed to the simple-transaction query as null.
            Boolean executed = null;
            if (filter.equals(Filter.EXECUTED)) {
                executed = true;
            } else if (filter.equals(Filter.NOT_EXECUTED)) {
                executed = false;
            }

            //Simple transactions
            transactions
                .addAll(DaoFactory.getSimpleTransactionDao(config)
                    .getTransactions(null, executed,
                            null, type,
                            null, beginDate, endDate)
            );

            //Recurrent transactions
            if (!filter.equals(Filter.EXECUTED)) {
                // Recurrent transactions are left out entirely under the EXECUTED filter;
                // otherwise they are read without an executed argument.
                transactions
                    .addAll(DaoFactory.getRecurrentTransactionDao(config)
                        .getRecurrentTransactions(null, null, type,
                                null, beginDate, endDate)
                );
            }

        } catch (DataSourceException e) {
            // A failure from either DAO is printed and swallowed, and transactions read before it
            // still appear.
            e.printStackTrace();
        }

        //Keep only the transactions belonging to the row's category or subcategory
        List<Transaction> filteredTransactions = new ArrayList<Transaction>();

        // rowType equals exactly one class, so at most one of the four checks below can match and
        // each transaction is added once at most. Category and subcategory rows match by id, and
        // the no-category row takes transactions without a category. The no-subcategory row takes
        // transactions that lack a subcategory and whose category id equals categorySubcategoryId.
        for (Transaction transaction : transactions) {
            //Category row
            if (rowType.equals(CategoryRow.class)
                && transaction.getCategory() != null
                && categorySubcategoryId.equals(transaction
                .getCategory().getId())) {

                filteredTransactions.add(transaction);
            }

            //Subcategory row
            if (rowType.equals(SubcategoryRow.class)
                && transaction.getSubcategory() != null
                && categorySubcategoryId.equals(transaction.getSubcategory()
                    .getId())) {

                filteredTransactions.add(transaction);
            }

            //No category
            if (rowType.equals(NoCategoryRow.class)
                && transaction.getCategory() == null) {
                filteredTransactions.add(transaction);
            }

            //No subcategory row
            if (rowType.equals(NoSubcategoryRow.class)
                && transaction.getCategory() != null
                && transaction.getSubcategory() == null
                && categorySubcategoryId.equals(transaction.getCategory()
                    .getId())) {
                filteredTransactions.add(transaction);
            }
        }

        // The total is reset before summing so that repeated refreshes do not accumulate. Example:
        // amounts 30.00 and 12.50 give a monthly total of 42.50.
        monthlyAmount = BigDecimalFactory.getTransactionBigDecimal(0);

        Row row = null;
        for (Transaction transaction : filteredTransactions) {
            row = new Row();

            // Simple ids are used as they are and recurrent ids are widened with longValue(), so
            // Row.id holds both kinds as a Long; classType lets callers tell the two apart.
            if (transaction instanceof SimpleTransaction) {
                row.id = ((SimpleTransaction) transaction).getId();

            } else if (transaction instanceof RecurrentTransaction) {
                row.id =
                    ((RecurrentTransaction) transaction).getId().longValue();
            }
            row.classType = transaction.getClass();
            row.type = transaction.getType();
            row.amount = transaction.getAmount();
            row.executed = transaction.isExecuted();

            row.date =
                transaction.isExecuted() ? transaction.getExecutionDate()
                                         : transaction.getPlannedDate();

            row.comment = transaction.getComment();

            monthlyAmount = monthlyAmount.add(transaction.getAmount());

            grid.add(row);
        }

        // Rows are re-sorted with the current attribute and direction after every rebuild.
        sort();
    }

    /**
     * Calculate the actual monthly budget.
     */
    private void refreshGraph() {
        try {
            // Budgets are looked up with the month as both bounds, and the first one returned is
            // used. For row types other than category and subcategory no query runs.
            if (rowType.equals(CategoryRow.class)) {
                List<CategoryBudget> budgets =
                    DaoFactory.getCategoryBudgetDao(config)
                        .getCategoryBudgets(categorySubcategoryId, budgetType,
                                month, month);

                this.monthlyBudget = !budgets.isEmpty() ? budgets.get(0)
                                                        : null;

            } else if (rowType.equals(SubcategoryRow.class)) {
                List<SubcategoryBudget> budgets =
                    DaoFactory.getSubcategoryBudgetDao(config)
                        .getSubcategoryBudgets(categorySubcategoryId, budgetType,
                                month, month);

                this.monthlyBudget = !budgets.isEmpty() ? budgets.get(0)
                                                        : null;
            }

        } catch (DataSourceException e) {
            e.printStackTrace();
        }

        if (monthlyBudget != null) {
            // The difference is budget minus total. Example: an expense budget of 100 with a total
            // of 120 gives -20, hence EXPENSE_OVER_BUDGETED, and 20 is stored. An income budget of
            // 100 with 120 received gives INCOME_REACHED.
            budgetDifference = monthlyBudget.getBudget().subtract(monthlyAmount);

            //Budget status
            if (budgetType.equals(BudgetTypes.EXPENSE)) {
                budgetStatus =
                    (budgetDifference.signum() < 0) ? BudgetStatus
                                                          .EXPENSE_OVER_BUDGETED
                  : (budgetDifference.signum() == 0) ? BudgetStatus.FITS_BUDGET
                  : (budgetDifference.signum() > 0) ? BudgetStatus.EXPENSE_UNDER_BUDGETED : null;
            } else if (budgetType.equals(BudgetTypes.INCOME)) {
                budgetStatus =
                    (budgetDifference.signum() < 0) ? BudgetStatus.INCOME_REACHED
                  : (budgetDifference.signum() == 0) ? BudgetStatus.FITS_BUDGET
                  : (budgetDifference.signum() > 0) ? BudgetStatus.INCOME_NOT_REACHED : null;
            }

            // The value is made absolute only after the status is set, because the status depends
            // on its sign.
            budgetDifference = budgetDifference.abs();

        } else {
            budgetDifference = null;
        }
    }

    /**
     * Deletes the loaded budget with the given options and then notifies the aggregator with null
     * rather than the deleted budget object. When no budget is loaded, nothing happens.
     */
    public void deleteBudget(BudgetDeleteOptions budgetDeleteOptions)
                                                            throws DataSourceException {
        if (isBudgetExists()) {
            monthlyBudget.delete(null, budgetDeleteOptions);
            eventAggregator.notifyBudgetDeleted(null);
        }
    }

    /**
     * One transaction as shown in the grid; only refreshGrid() fills it.
     */
    public class Row {
        private Long id = null;
        private Class<?> classType = null;
        private TransactionTypes type = null;
        private Date date = null;
        private BigDecimal amount = null;
        private boolean executed = false;
        private String comment = "";

        public Long getId() {
            return id;
        }

        public Class<?> getClassType() {
            return classType;
        }

        public TransactionTypes getType() {
            return type;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public Date getDate() {
            return date;
        }

        public boolean isExecuted() {
            return executed;
        }

        public String getComment() {
            return comment;
        }
    }

    /**
     * @return the grid
     */
    public List<Row> getGrid() {
        return grid;
    }

    /**
     * @return the month
     */
    public Date getMonth() {
        return month;
    }

    /**
     * @return the monthlyAmount
     */
    public String getMonthlyAmount() {
        return decimalFormat.format(monthlyAmount);
    }

    /**
     * @return the monthlyBudget
     */
    public Budget getMonthlyBudget() {
        return monthlyBudget;
    }

    /**
     * Returns an empty string when no budget exists; otherwise returns the budget in the
     * transaction decimal format.
     */
    public String getActualBudgetLimit() {
        return (monthlyBudget != null) ? decimalFormat
                        .format(monthlyBudget.getBudget())
                      : "";
    }

    public String getBudgetDifference() {
        return decimalFormat.format(budgetDifference);
    }

    /**
     * @return the budgetStatus
     */
    public BudgetStatus getBudgetStatus() {
        return budgetStatus;
    }

    /**
     * Gives the bar percentages for total and budget. The larger of the two values gets 100, and
     * the smaller is scaled with Percentage.percAmount, with the budget passed first here. With no
     * budget, or with equal values, 100 is returned.
     */
    public double getMonthlyAmountPercentage() {
        if (isBudgetExists()) {
            if (monthlyAmount.compareTo(monthlyBudget.getBudget()) > 0) {
                return 100;
            } else if (monthlyAmount.compareTo(monthlyBudget.getBudget()) < 0) {
                return Percentage.percAmount(monthlyBudget.getBudget(),
                                             monthlyAmount);
            }
        }

        return 100;
    }

    /**
     * Mirror of getMonthlyAmountPercentage(). When the total exceeds the budget, the budget side
     * is scaled with Percentage.percAmount(total, budget); otherwise it is 100.
     */
    public double getBudgetAmountPercentage() {
        if (isBudgetExists()) {
            if (monthlyAmount.compareTo(monthlyBudget.getBudget()) > 0) {
                return Percentage.percAmount(monthlyAmount,
                                             monthlyBudget.getBudget());
            } else if (monthlyAmount.compareTo(monthlyBudget.getBudget()) < 0) {
                return 100;
            }
        }

        return 100;
    }

    /**
     * @return the type
     */
    public TransactionTypes getType() {
        return type;
    }

    /**
     * @return the budgetType
     */
    public BudgetTypes getBudgetType() {
        return budgetType;
    }

    /**
     * CategoryBudget for category rows, SubcategoryBudget for subcategory rows, and null for the
     * other row types.
     */
    public Class<?> getBudgetClassType() {
        return rowType
                .equals(CategoryRow.class) ? CategoryBudget.class
            : rowType.equals(SubcategoryRow.class) ? SubcategoryBudget.class : null;
    }

    /**
     * @return the categorySubcategoryId
     */
    public Integer getCategorySubcategoryId() {
        return categorySubcategoryId;
    }

    public String getCategoryOrSubcategoryName() {
        return categorySubcategoryName;
    }

    public String getMonthAndYear() {
        return MonthDomain.getDomainItem(month,
                config.getCurrentLocale()).getDisplayName();
    }

    /**
     * @return the baseCurrencySymbol
     */
    public String getBaseCurrencySymbol() {
        return config.getBaseCurrencySymbol();
    }

    /**
     * @return the includedBudget
     */
    public boolean isIncludedBudget() {
        return includedBudget;
    }

    public boolean isBudgetExists() {
        if (monthlyBudget != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param sortedAttribute the sortedAttribute to set
     */
    public void setSortedAttribute(SortableAttributes sortedAttribute) {
        // Changing the attribute or the direction does not reorder the grid; sort() must be called
        // afterwards.
        this.sortedAttribute = sortedAttribute;
    }

    /**
     * @return the sortedAttribute
     */
    public SortableAttributes getSortedAttribute() {
        return sortedAttribute;
    }

    /**
     * @return the isSortedAsc
     */
    public boolean isSortedAsc() {
        return isSortedAsc;
    }

    /**
     * @param isSortedAsc the isSortedAsc to set
     */
    public void setSortedAsc(boolean isSortedAsc) {
        this.isSortedAsc = isSortedAsc;
    }

    /**
     * Sort the grid rows by the selected attribute.
     */
    public void sort() {
        // Descending order wraps the same comparator in Collections.reverseOrder instead of using
        // a second comparator.
        if (sortedAttribute.equals(SortableAttributes.DATE)) {
            if (isSortedAsc) {
                Collections.sort(grid, dateComparator);
            } else {
                Collections.sort(grid,
                        Collections.reverseOrder(dateComparator));
            }

        } else if (sortedAttribute.equals(SortableAttributes.AMOUNT)) {
            if (isSortedAsc) {
                Collections.sort(grid, amountComparator);

            } else {
                Collections.sort(grid,
                        Collections.reverseOrder(amountComparator));
            }
        }
    }

    public void deleteTransaction(Transaction transaction,
            TransactionsSelection selection)
                    throws ValidationException, DataSourceException {
        // Recurrent transactions are deleted with the given TransactionsSelection, and every other
        // transaction uses its plain delete. The aggregator is notified only after the delete
        // returns, so a thrown exception sends no event.
        if (transaction instanceof RecurrentTransaction) {
            ((RecurrentTransaction) transaction).delete(null, selection);
        } else {
            transaction.delete(null);
        }

        eventAggregator.notifyTransactionDeleted(transaction);
    }

    @Override
    public void transactionCreated(Transaction transaction) {
        // Every transaction event rebuilds the grid and the budget figures, whatever transaction
        // it concerns, because it may change the total.
        refresh();
    }

    @Override
    public void transactionUpdated(Transaction updatedTransaction) {
        refresh();
    }

    @Override
    public void transactionDeleted(Transaction transaction) {
        refresh();
    }

    @Override
    public void transactionExecuted(Transaction transaction) {
        refresh();
    }

    @Override
    public void budgetCreated(Budget budget) {
        // Budget events also trigger a full refresh, which reloads the budget and recomputes the
        // difference and status.
        refresh();
    }

    @Override
    public void budgetUpdated(Budget budget) {
        refresh();
    }

    @Override
    public void budgetDeleted(Budget budget) {
        refresh();
    }

}
