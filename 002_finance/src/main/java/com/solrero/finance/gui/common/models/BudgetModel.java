/*
 * Builds the data behind one monthly budget view: the month's transactions for one category,
 * subcategory or whole kind, their total, the matching budget amount and a status comparing the
 * two. The constructor reads the schedule item's class and transaction type, resolves the id and
 * name, registers itself on the listener hub and calls reload. reload queries transactions and
 * recurrent transactions for the month and keeps only those that match the item class. It turns
 * them into sorted TransactionRow objects and recomputes actual, budgeted, difference and status.
 * Every transaction or refresh callback runs reload again, so the getters read the state of the
 * last reload.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.budget.Budget;
import com.solrero.finance.core.budget.model.BudgetCopyRange;
import com.solrero.finance.core.budget.BudgetType;
import com.solrero.finance.core.budget.CategoryBudget;
import com.solrero.finance.core.budget.SubcategoryBudget;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.core.persistence.PersistenceHandler;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionDetail;
import com.solrero.finance.core.transaction.bo.TransactionFilter;
import com.solrero.finance.core.transaction.bo.TransactionLine;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.events.ListenerHub;
import com.solrero.finance.gui.common.events.RefreshListener;
import com.solrero.finance.gui.common.events.TransactionListener;
import com.solrero.util.math.Percentage;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class BudgetModel extends BasePanel implements TransactionListener, RefreshListener {
  /**
   * Class of the schedule item; the id lookup, the transaction filter, the budget query and
   * getEntryClass all branch by comparing against it.
   */
  private Class itemClass = null;
  private BudgetType type = null; //Income or expense
  private Date date = null;
  private Integer budgetId = null; //refers to a category or subcategory
  private String categoryName = "";
  private Ledger account = null;
  private DecimalFormat format;
  private TransactionType kind; //Deposit or withdrawal
  /**
   * Chooses executed only, not executed only, or any other value; reload turns it into the
   * executed argument of the transaction query.
   */
  private ExecutionFilter2 statusFilter;
  private boolean linked;
  /**
   * Sum of the amounts of the kept transactions, rebuilt from zero on each reload.
   */
  private BigDecimal actual = null;
  /**
   * First budget found for the month, or null; save writes through it.
   */
  private Budget budgetEntry = null;
  /**
   * Null when no budget was found; hasBudget and the text and percent getters test this.
   */
  private BigDecimal budgeted = null;
  /**
   * Size of the gap between budgeted and actual, or null without a budget; its sign is kept only
   * in status.
   */
  private BigDecimal difference = null;
  private BudgetStatus status = null;
  private List rows = new ArrayList();

  /**
   * Both comparators are created once and reused by sortRows on every reload.
   */
  private final DateComparator dateComparator = new DateComparator(this);
  private final AmountComparator amountComparator = new AmountComparator(this);
  private SortField sortField = SortField.DATE;
  private boolean sortAscending = true;

  public BudgetModel(MonthEntry schedule, ExecutionFilter2 statusFilter, Ledger account, ListenerHub listenerHub) {
    super(listenerHub);
    itemClass = schedule.getSchedule().getClass();
    kind = schedule.getSchedule().getTransactionType();
    // Deposits map to income budgets and withdrawals to expense budgets; any other transaction
    // type leaves type null.
    type = kind.equals(TransactionType.DEPOSIT) ? BudgetType.INCOME
        : kind.equals(TransactionType.WITHDRAWAL) ? BudgetType.EXPENSE : null;

    // budgetId takes getYear, getId or getSortOrder depending on the item class and is later
    // matched against category or subcategory ids; other classes leave it null.
    if (itemClass.equals(YearSchedule.class)) {
      budgetId = ((YearSchedule)schedule.getSchedule()).getYear();
    } else if (itemClass.equals(RateBucket.class)) {
      budgetId = ((RateBucket)schedule.getSchedule()).getId();
    } else if (itemClass.equals(TransactionSortPanel.class)) {
      budgetId = ((TransactionSortPanel)schedule.getSchedule()).getSortOrder();
    }

    //Figure out category name
    try {
      // Only YearSchedule and RateBucket items get a name, looked up as a category or subcategory;
      // a failed lookup is printed and categoryName stays empty.
      if (itemClass.equals(YearSchedule.class)) {
        categoryName = DataAccess.categories(account).findById(budgetId).getName();
      } else if (itemClass.equals(RateBucket.class)) {
        categoryName = DataAccess.subcategories(account).findById(budgetId).getName();
      }
    } catch (DataAccessException err) {
      err.printStackTrace();
    }

    this.account = account;
    format = account.getDecimalFormat();
    date = schedule.getDate();
    this.statusFilter = statusFilter;

    // linked needs both a non-null transaction type and one of the four listed item classes.
    linked = (schedule.getSchedule().getTransactionType() != null
        && (itemClass.equals(YearSchedule.class) || itemClass.equals(RateBucket.class)
        || itemClass.equals(DepositPanel.class) || itemClass.equals(WithdrawalSchedule.class)));

    // Registers for refresh and transaction events, and each of those callbacks reloads this
    // model.
    listenerHub.addRefreshListener((RefreshListener)this);
    listenerHub.addTransactionListener((TransactionListener)this);

    // Fills rows and amounts now so the getters have data as soon as construction ends.
    this.reload();
  }

  /**
   * Recomputes everything from the data store; rows is cleared first so repeated reloads do not
   * pile up duplicates.
   */
  private void reload() {
    rows.clear();
    BudgetModel pMe = this;
    List allTrans = new ArrayList();

    //Determine the period of the budget
    Date start = AccountRegistry.startOfMonth(date);
    // The period is the whole month that contains date, whatever day of the month date falls on.
    Date end = AccountRegistry.endOfMonth(date);

    try {
      // executed stays null for any filter other than EXECUTED or NOT_EXECUTED and is passed to
      // the query as is.
      Boolean executed = null;
      if (statusFilter.equals(ExecutionFilter2.EXECUTED)) {
        executed = true;
      } else if (statusFilter.equals(ExecutionFilter2.NOT_EXECUTED)) {
        executed = false;
      }

      allTrans.addAll(DataAccess.transactions(account)
          .find(null, executed, null, kind, null, null, start, end));
      // Recurrent transactions are added unless only executed ones are wanted; their query takes
      // no executed argument.
      if (!statusFilter.equals(ExecutionFilter2.EXECUTED)) {
        allTrans.addAll(DataAccess.recurrentTransactions(account)
            .find(null, null, kind, null, start, end));
      }
    } catch (DataAccessException err) {
      // On a query failure the error is printed and reload goes on with whatever was collected,
      // possibly nothing.
      err.printStackTrace();
    }

    //Filter the transactions that show up in this budget
    List reduced = new ArrayList();
    // Each item is kept by the first rule that matches the item class: same category id, same
    // subcategory id, no category at all, same category with no subcategory, or every item for
    // deposit and withdrawal panels.
    for (Transaction item : (List<Transaction>)allTrans) {
      if (itemClass.equals(YearSchedule.class)
          && (item.getCategory() != null) && budgetId.equals(item.getCategory().getId())) {
        reduced.add(item);
      } else if (itemClass.equals(RateBucket.class) && (item.getSubcategory() != null)
          && budgetId.equals(item.getSubcategory().getId())) {
        reduced.add(item);
      } else if (itemClass.equals(TransactionTypePanel.class) && (item.getCategory() == null)) {
        reduced.add(item);
      } else if (itemClass.equals(TransactionSortPanel.class) && (item.getCategory() != null)
          && (item.getSubcategory() == null) && budgetId.equals(item.getCategory().getId())) {
        reduced.add(item);
      } else if (itemClass.equals(DepositPanel.class)
          || itemClass.equals(WithdrawalSchedule.class)) {
        reduced.add(item);
      }
    }
    allTrans = reduced;

    //Calculate actuals and build rows
    actual = MoneyMath.toAmount(0);
    for (Transaction item : (List<Transaction>)allTrans) {
      TransactionRow row = new TransactionRow(pMe);

      // TransactionLine ids are used as they are, and TransactionFilter ids are widened with
      // longValue; any other type leaves the row id null.
      if (item instanceof TransactionLine) {
        row.id = ((TransactionLine)item).getId();
      } else if (item instanceof TransactionFilter) {
        row.id = ((TransactionFilter)item).getId().longValue();
      }

      row.type = item.getClass();
      row.kind = item.getKind();
      row.amount = item.getAmount();
      row.executed = item.isExecuted();
      // Executed items show their execution date and others their planned date; this is the date
      // DateComparator sorts on.
      row.date = (item.isExecuted() ? item.getExecutionDate() : item.getPlannedDate());
      row.label = item.getDescription();
      actual = actual.add(item.getAmount());

      rows.add(row);
    }
    // Sorts with the current sort field and direction, so a reload keeps the order the user chose.
    this.sortRows();

    //Retrieve budgeted and calculate amounts
    try {
      // The budget is queried with date as both bounds: category budgets, subcategory budgets or
      // overall budgets by item class; other classes find nothing.
      final List budgetArray = new ArrayList();
      if (itemClass.equals(YearSchedule.class)) {
        budgetArray.addAll(DataAccess.categoryBudgets(account)
            .find(budgetId, type, date, date));
      } else if (itemClass.equals(RateBucket.class)) {
        budgetArray.addAll(DataAccess.subcategoryBudgets(account)
            .find(budgetId, type, date, date));
      } else if (itemClass.equals(DepositPanel.class)
          || itemClass.equals(WithdrawalSchedule.class)) {
        budgetArray.addAll(DataAccess.budgets(account).find(type, date, date));
      }

      // Only the first budget returned is used; with none, budgetEntry and budgeted become null.
      budgetEntry = !budgetArray.isEmpty() ? (Budget)budgetArray.get(0) : null;
      budgeted = (budgetEntry != null ? budgetEntry.getAmount() : null);
    } catch (DataAccessException err2) {
      err2.printStackTrace();
    }

    // Example for an expense: budgeted 500 and actual 620 give a difference of -120, status
    // EXPENSE_OVER_BUDGETED and a shown difference of 120.
    if (budgeted != null) {
      difference = budgeted.subtract(actual);
      if (type.equals(BudgetType.EXPENSE)) {
        status = (difference.signum() < 0 ? BudgetStatus.EXPENSE_OVER_BUDGETED
            : difference.signum() == 0 ? BudgetStatus.FITS_BUDGET
                : difference.signum() > 0 ? BudgetStatus.EXPENSE_UNDER_BUDGETED : null);
      } else if (type.equals(BudgetType.INCOME)) {
        // For income a negative difference means actual went past the budget: budgeted 1000 and
        // actual 1200 give INCOME_REACHED.
        status = (difference.signum() < 0 ? BudgetStatus.INCOME_REACHED
            : difference.signum() == 0 ? BudgetStatus.FITS_BUDGET
                : difference.signum() > 0 ? BudgetStatus.INCOME_NOT_REACHED : null);
      }
      // The sign is dropped only after status is chosen, so the text shows just the size of the
      // gap.
      difference = difference.abs();
    } else {
      difference = null;
    }
  }

  /**
   * Writes the loaded budget entry over the period given by copyRange and then announces a budget
   * change on the hub; without a budget it does nothing.
   */
  public final void save(BudgetCopyRange copyRange) throws DataAccessException {
    if (this.hasBudget()) {
      budgetEntry.saveForPeriod(null, copyRange);

      listenerHub.fireBudgetChanged((Budget)null);
    }
  }

  public final List getRows() {
    return rows;
  }

  public final Date getDate() {
    return date;
  }

  /**
   * Uses the account's decimal format; actual is set on every reload even when no row matches.
   */
  public final String getActualText() {
    return format.format(actual);
  }

  /**
   * Empty string when there is no budget.
   */
  public final String getBudgetedText() {
    return (budgeted != null ? format.format(budgeted) : "");
  }

  public final String getDifferenceText() {
    return (difference != null ? format.format(difference) : "");
  }

  public final BudgetStatus getStatus() {
    return status;
  }

  /**
   * Returns 100 when there is no budget or when actual is equal to or above budgeted; only an
   * actual below budgeted delegates to Percentage.of with budgeted first and actual second.
   */
  public final double getProgressPercent() {
    if (this.hasBudget()) {
      if (actual.compareTo(budgeted) > 0) {
        return 100.0;
      } else if (actual.compareTo(budgeted) < 0) {
        return Percentage.of(budgeted, actual);
      }
    }

    return 100.0;
  }

  /**
   * Mirror of getProgressPercent: only an actual above budgeted gives Percentage.of(actual,
   * budgeted), and every other case returns 100.
   */
  public final double getRemainingPercent() {
    if (this.hasBudget()) {
      if (actual.compareTo(budgeted) > 0) {
        return Percentage.of(actual, budgeted);
      } else if (actual.compareTo(budgeted) < 0) {
        return 100.0;
      }
    }

    return 100.0;
  }

  public final TransactionType getKind() {
    return kind;
  }

  public final BudgetType getType() {
    return type;
  }

  /**
   * Maps the item class to the budget class edited for it; TransactionTypePanel,
   * TransactionSortPanel and any other class get null.
   */
  public final Class getEntryClass() {
    if (itemClass.equals(YearSchedule.class)) {
      return CategoryBudget.class;
    } else if (itemClass.equals(RateBucket.class)) {
      return SubcategoryBudget.class;
    } else if (itemClass.equals(DepositPanel.class)
        || itemClass.equals(WithdrawalSchedule.class)) {
      return Budget.class;
    }

    return null;
  }

  public final Integer getBudgetId() {
    return budgetId;
  }

  public final String getCategoryName() {
    return categoryName;
  }

  /**
   * Label of the month containing date, built in the account's locale.
   */
  public final String getPeriodLabel() {
    return AccountRegistry.createMonthOption(date, account.getLocale()).getLabel();
  }

  public final String getAccountName() {
    return account.getName();
  }

  public final boolean isLinked() {
    return linked;
  }

  public final boolean hasBudget() {
    return (budgeted != null);
  }

  /**
   * Changing the sort field or direction does not reorder rows until sortRows is called.
   */
  public final void setSortField(SortField s) {
    sortField = s;
  }

  public final SortField getSortField() {
    return sortField;
  }

  public final boolean isSortAscending() {
    return sortAscending;
  }

  public final void setSortAscending(boolean ascending) {
    sortAscending = ascending;
  }

  /**
   * Sorts rows in place, and descending order uses the reversed comparator; rows keep their order
   * for a sort field other than DATE or AMOUNT.
   */
  public final void sortRows() {
    if (sortField.equals(SortField.DATE)) {
      if (sortAscending) {
        Collections.sort(rows, dateComparator);
      } else {
        Collections.sort(rows, Collections
            .reverseOrder(dateComparator));
      }
    } else if (sortField.equals(SortField.AMOUNT)) {
      if (sortAscending) {
        Collections.sort(rows, amountComparator);
      } else {
        Collections.sort(rows, Collections
            .reverseOrder(amountComparator));
      }
    }
  }

  /**
   * TransactionFilter items are saved together with detail and any other transaction with a plain
   * save; then the update is announced on the hub.
   */
  public final void updateTransaction(Transaction transaction, TransactionDetail detail) {
    if (transaction instanceof TransactionFilter) {
      ((TransactionFilter)transaction).saveWithDetail(null, detail);
    } else { transaction.save((PersistenceHandler)null); }

    //Notify listeners of the change
    listenerHub.fireTransactionUpdated(transaction);
  }

  /**
   * Every transaction and refresh callback runs a full reload and does not look at which item
   * changed.
   */
  @Override
  public final void onTransactionCreated() {
    this.reload();
  }

  @Override
  public final void onTransactionUpdated() {
    this.reload();
  }

  @Override
  public final void onTransactionDeleted() {
    this.reload();
  }

  @Override
  public final void onTransactionCleared() {
    this.reload();
  }

  @Override
  public final void onBudgetChanged() {
    this.reload();
  }

  @Override
  public final void onAccountChanged() {
    this.reload();
  }
}
