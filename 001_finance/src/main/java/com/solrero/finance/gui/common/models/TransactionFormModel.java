/*
 * Backs a transaction entry form by holding the Transaction being created, edited, cloned or
 * executed, together with the selections and choice lists the form's spinners show. The
 * constructor prepares the transaction according to FormMode, fills the account, category,
 * subcategory and payee lists from config and the DAOs, and loads the last known exchange rates
 * for the currency pairs among the accounts. Most setters write straight into the transaction.
 * Payee, category and subcategory stay as trimmed names until save() looks them up or creates
 * them, then saves, updates or executes the transaction according to mode and unregisters the
 * model's listeners. Category and payee creation events from the aggregator reload the lists while
 * the form is open.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.transaction.bo.RecurrencePattern;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction.TransactionsSelection;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.CategoryListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.PayeeListener;
import com.solrero.finance.gui.common.util.NumberParser;
import com.solrero.util.structures.UnorderedPair;
import com.solrero.util.time.DateUtilsCustom;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.rits.cloning.Cloner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class TransactionFormModel extends Model implements CategoryListener, PayeeListener {
  /**
   * The object the form edits. setRecurrent and setSimple replace it with a new instance, so
   * callers must re-read getTransaction() after either call.
   */
  private Transaction transaction = null;
  /**
   * Decides the constructor's set-up, which date setDate writes, which controls are enabled, and
   * which persistence call save() makes.
   */
  private FormMode mode = null;
  /**
   * Read only in UPDATE_RECURRENT_TRANSACTION mode, by the constructor and by save().
   */
  private TransactionsSelection selection = null;
  private UserConfig config = null;

  private SortedSet<Account> accounts = new TreeSet<Account>();
  private SortedSet<Account> toAccounts = new TreeSet<Account>();
  /**
   * Selected names are kept as trimmed strings, with "" meaning none. They become Payee, Category
   * and Subcategory objects only in save().
   */
  private String selectedPayee = "";
  private List<String> payees = new ArrayList<String>();
  private String selectedCategory = "";
  private List<String> categories = new ArrayList<String>();
  private String selectedSubcategory = "";
  private List<String> subcategories = new ArrayList<String>();
  /**
   * Cache keyed by (from currency, to currency) that holds each rate in both directions, so a rate
   * stored for A to B has its inverse stored for B to A.
   */
  private Table<Currency, Currency, BigDecimal> lastExchangeRates = HashBasedTable.create();

  /**
   * Each format is used both to show a value and, through NumberParser, to parse what the user
   * typed.
   */
  private DecimalFormat transactionDecimalFormat = null;
  private DecimalFormat exchRateDecimalFormat = null;



  /**
   * Sole constructor.
   * 
   * @param transaction
   *          Transaction to display. Can be set to null if mode is NEW_SIMPLE_TRANSACTION or NEW_SIMPLE_PLANNED_TRANSACTION.
   * @param account
   *          Account to set by default in transaction. Only used if mode is NEW_SIMPLE_TRANSACTION or
   *          NEW_SIMPLE_PLANNED_TRANSACTION.
   * @param mode
   *          See the {@link FormMode} class.
   * @param selection
   *          Used when editing recurrent transactions (see {@link RecurrentTransaction.TransactionsSelection}).
   * @param config
   *          See the {@link UserConfig} class.
   * @param eventAggregator
   *          See the {@link ModelEventAggregator} class.
   */
  public TransactionFormModel(Transaction transaction, Account account, FormMode mode, TransactionsSelection selection,
      UserConfig config, ModelEventAggregator eventAggregator) {
    super(eventAggregator);

    this.transaction = transaction;
    this.mode = mode;
    this.selection = selection;
    this.config = config;

    transactionDecimalFormat = this.config.getTransactionDecimalFormat();
    exchRateDecimalFormat = this.config.getExchangeRateDecimalFormat();

    // Registered so that categories and payees created elsewhere reload this form's lists. save()
    // removes both listeners.
    eventAggregator.addCategoryListener(this);
    eventAggregator.addPayeeListener(this);

    // Some initialization is needed depending on mode
    if (mode.equals(FormMode.NEW_SIMPLE_TRANSACTION) || mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)) {
      // In the two NEW modes any transaction passed in is replaced by a withdrawal planned for
      // today with a zero amount. The account set here may still be swapped by refreshAccounts if
      // config's list does not contain it.
      this.transaction = new SimpleTransaction(config);
      this.transaction.setAccount(account);
      if (this.mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)) {
        ((SimpleTransaction) this.transaction).setPlanned(true);
      }
      this.transaction.setType(TransactionTypes.WITHDRAWAL);
      this.transaction.setPlannedDate(DateUtilsCustom.getToday());
      this.transaction.setAmount(BigDecimalFactory.getTransactionBigDecimal(0));
    }

    // For FROM_THIS_TO_FUTURE the pattern's begin date moves to this occurrence's planned date, so
    // the edit applies from it onward. The cast requires a RecurrentTransaction in this mode.
    if (mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)
        && this.selection.equals(TransactionsSelection.FROM_THIS_TO_FUTURE)) {
      ((RecurrentTransaction) this.transaction).getRecurrencePattern()
          .setBeginDate(this.transaction.getPlannedDate());
    }

    // An execution starts with the execution date set to the planned date, and the user can change
    // it through setDate.
    if (mode.equals(FormMode.EXECUTE_TRANSACTION)) {
      this.transaction.setExecutionDate(this.transaction.getPlannedDate());
    }

    // Spinners initialization
    refreshAccounts();
    // Order matters: the destination list excludes the source account chosen just above, and
    // subcategories depend on the selectedCategory set by refreshCategories.
    refreshToAccounts();
    refreshCategories();
    refreshSubcategories();
    refreshPayees();

    // Exchange rates initialization
    Set<UnorderedPair<Currency>> currencyPairs = new TreeSet<UnorderedPair<Currency>>();
    // The nested loop visits every ordered pair of accounts and keeps only those whose currencies
    // differ, since equal currencies need no rate.
    for (Account accountItem : accounts) {
      for (Account accountItem2 : accounts) {
        if (!accountItem.getCurrency().equals(accountItem2.getCurrency())) {
          UnorderedPair<Currency> pair = new UnorderedPair<Currency>(accountItem.getCurrency(), accountItem2.getCurrency());
          currencyPairs.add(pair);
        }
      }
    }

    try {
      // The DAO is queried only when at least one pair exists. Otherwise the empty HashBasedTable
      // stays in place.
      if (currencyPairs.size() > 0) {
        lastExchangeRates = ArrayTable.create(DaoFactory
            .getExchangeRateDao(config).getLastExchangeRates(currencyPairs));
      }
      // Tests the constructor parameter, not the field, so this is skipped in the NEW modes, where
      // null is passed. A rate stored on an existing transaction overrides the loaded one for its
      // pair, in both directions.
      if (transaction != null && transaction.getExchangeRate() != null) {
        lastExchangeRates.put(transaction.getAccount().getCurrency(), transaction
            .getToAccount().getCurrency(), transaction.getExchangeRate());
        lastExchangeRates.put(transaction.getToAccount().getCurrency(), transaction
            .getAccount().getCurrency(), ExchangeRate.invert(transaction.getExchangeRate()));
      }
    } catch (DataSourceException e) {
      // TODO: handle exception
      e.printStackTrace();
    }

  }

  /**
   * Returns the transaction's source account, which refreshAccounts may already have replaced
   * during construction.
   */
  public Account getAccount() {
    return transaction.getAccount();
  }

  /**
   * Used when changing account, refresh authorized destination accounts regarding excluded account (transfers), and exchange
   * rate regarding new account's currency
   */
  public void setAccount(Account account) {
    // The previous account is captured so that a real change can be told apart from setting the
    // same value again.
    Account oldAccount = transaction.getAccount();

    transaction.setAccount(account);

    // Nothing is refreshed on the first assignment from null or when the same account is set
    // again. refreshToAccounts removes the new source from the destinations and moves the
    // destination if it was that account. The rate then comes from the cache and is null when no
    // rate is known for the new pair.
    if ((oldAccount != null) && !oldAccount.equals(account)) {
      // Refresh excluded account in toAccount spinner
      refreshToAccounts();

      if (isTransferBetweenDifferentCurrencies()) {
        // Refresh exchange rate with last exchange rate for new currency pair
        transaction
            .setExchangeRate(lastExchangeRates.get(transaction.getAccount().getCurrency(), transaction.getToAccount()
                .getCurrency()));
      }
    }
  }

  public Account getToAccount() {
    return transaction.getToAccount();
  }

  /**
   * Used when changing destination account, refresh exchange rate regarding new destination account's currency
   */
  public void setToAccount(Account toAccount) {
    // Same change detection as setAccount, but the destination list is left alone because it
    // depends only on the source.
    Account oldToAccount = transaction.getToAccount();

    transaction.setToAccount(toAccount);

    if ((oldToAccount != null) && !oldToAccount.equals(toAccount)) {
      if (isTransferBetweenDifferentCurrencies()) {
        // Refresh exchange rate with last exchange rate for new currency pair
        transaction
            .setExchangeRate(lastExchangeRates.get(transaction.getAccount().getCurrency(), transaction.getToAccount()
                .getCurrency()));
      }
    }
  }

  /**
   * The argument to getAccounts is passed as is. refreshToAccounts calls the same method with the
   * same argument.
   */
  private void refreshAccounts() {
    // Sets values contained in list. If list is empty we don't do anything
    List<Account> accounts = config.getAccounts(true);
    // An empty list leaves both the previous set and the transaction's account unchanged.
    if (accounts.size() < 1) {
      return;
    }
    this.accounts.clear();

    this.accounts.addAll(accounts);

    // And we select an account: try to keep selected account, otherwise take the first one
    Account account = transaction.getAccount();
    // Keeps the current account if it is still listed, otherwise takes the first one in the set's
    // sort order. After the early return the set is never empty, so null is not chosen here.
    transaction.setAccount(((account != null) && this.accounts.contains(account)) ? account : (this.accounts
        .size() > 0) ? this.accounts.first() : null);
  }

  private void refreshToAccounts() {
    // Sets values contained in list. If list has less than two accounts we don't do anything
    List<Account> accounts = config.getAccounts(true);
    // With fewer than two accounts no transfer destination exists, so the set and the destination
    // are left as they were.
    if (accounts.size() < 2) {
      return;
    }
    toAccounts.clear();

    toAccounts.addAll(accounts);
    // Example: accounts A, B and C with source B give destinations {A, C}. If the destination was
    // B it becomes A, the first in sort order.
    toAccounts.remove(transaction.getAccount());

    // And we select an account: try to keep selected account, otherwise take the first one
    Account toAccount = transaction.getToAccount();
    transaction.setToAccount(((toAccount != null) && toAccounts.contains(toAccount)) ? toAccount : (toAccounts.size() > 0) ? toAccounts
        .first() : null);
  }

  private void refreshCategories() {
    try {
      categories.clear();
      // Empty value for no category
      categories.add("");
      for (Category category : DaoFactory.getCategoryDao(config).getCategories()) {
        categories.add(category.getName());
      }
      // The selection is reset from the transaction, so a reload triggered by a creation event
      // replaces any name typed but not yet saved.
      selectedCategory = transaction.getCategory() != null ? transaction.getCategory().getName() : "";
      Collections.sort(categories);
    } catch (DataSourceException e) {
      // TODO Deal with exceptions
      e.printStackTrace();
    }
  }

  private void refreshSubcategories() {
    // With no category the list holds a single null element rather than "", and the selection is
    // cleared.
    if ((selectedCategory == null) || selectedCategory.isEmpty()) {
      subcategories.clear();
      subcategories.add(null);
      selectedSubcategory = "";
    } else {
      try {
        subcategories.clear();
        // Empty value for no subcategory
        subcategories.add("");
        // Loads the subcategories of the category named by selectedCategory, looked up by name
        // through the category DAO.
        for (Subcategory subcategory : DaoFactory.getSubcategoryDao(config).getSubCategories(
            DaoFactory.getCategoryDao(config).getCategory(selectedCategory))) {
          subcategories.add(subcategory.getName());
        }
        String previousSubcategory = transaction.getSubcategory() != null ? transaction.getSubcategory().getName() : "";
        // The transaction's own subcategory is kept only if the new category has one with that
        // name. For example, switching to a category without it resets the selection to "".
        selectedSubcategory = subcategories.contains(previousSubcategory) ? previousSubcategory : "";
        Collections.sort(subcategories);
      } catch (DataSourceException e) {
        // TODO Deal with exceptions
        e.printStackTrace();
      }
    }
  }

  private void refreshPayees() {
    try {
      payees.clear();
      // Empty value for no payee
      payees.add("");
      for (Payee payee : DaoFactory.getPayeeDao(config).getPayees()) {
        payees.add(payee.getName());
      }
      // As with categories, the selection is reset from the transaction's payee each time the list
      // is reloaded.
      selectedPayee = transaction.getPayee() != null ? transaction.getPayee().getName() : "";
      Collections.sort(payees);
    } catch (DataSourceException e) {
      // TODO Deal with exceptions
      e.printStackTrace();
    }
  }

  /**
   * @return currency code of selected source account
   */
  public String getAccountCurrencyCode() {
    // Returns "" when no source account is set, so labels can be filled before a selection exists.
    return (transaction.getAccount() != null) ? transaction.getAccount().getCurrency().getCurrencyCode() : "";
  }

  /**
   * @return currency code of selected destination account
   */
  public String getToAccountCurrencyCode() {
    return (transaction.getToAccount() != null) ? transaction.getToAccount().getCurrency().getCurrencyCode() : "";
  }

  public String getPayee() {
    return selectedPayee;
  }

  public void setPayee(String payeeName) {
    // The name is trimmed, so "  Shop " and "Shop" later resolve to the same payee in save().
    selectedPayee = payeeName.trim();
  }

  public String getCategory() {
    return selectedCategory;
  }

  public void setCategory(String categoryName) {
    String oldCategory = selectedCategory;

    selectedCategory = categoryName.trim();

    // Subcategories reload only when the trimmed name actually changes, so typing the same
    // category again keeps the chosen subcategory.
    if (!oldCategory.equals(selectedCategory)) {
      refreshSubcategories();
    }
  }

  public String getSubcategory() {
    return selectedSubcategory;
  }

  public void setSubcategory(String categoryName) {
    selectedSubcategory = categoryName.trim();
  }

  public Date getDate() {
    // An executed transaction shows its execution date, any other its planned date.
    if (transaction.isExecuted()) {
      return transaction.getExecutionDate();
    } else {
      return transaction.getPlannedDate();
    }
  }

  public void setDate(Date date) {
    // The two execution modes write the execution date. All other modes write the planned date,
    // and a cloned executed transaction gets both dates so the copy stays consistent.
    if (mode.equals(FormMode.UPDATE_EXECUTED_TRANSACTION) || mode.equals(FormMode.EXECUTE_TRANSACTION)) {
      transaction.setExecutionDate(date);
    } else {
      transaction.setPlannedDate(date);
      if (mode.equals(FormMode.CLONE_SIMPLE_TRANSACTION) && transaction.isExecuted()) {
        transaction.setExecutionDate(date);
      }
    }
  }

  public String getAmount() {
    // Shows "" when there is no amount, otherwise the amount formatted with the transaction format
    // from config.
    return transaction.getAmount() != null ? transactionDecimalFormat.format(transaction.getAmount()) : "";
  }

  public void setAmount(String amount) {
    // The text is parsed with the same format getAmount uses to display it.
    transaction.setAmount(NumberParser.validate(amount, transactionDecimalFormat));
  }

  public String getComment() {
    return transaction.getComment() != null ? transaction.getComment() : "";
  }

  public void setComment(String comment) {
    transaction.setComment(comment);
  }

  public SortedSet<Account> getAccounts() {
    return accounts;
  }

  public SortedSet<Account> getToAccounts() {
    return toAccounts;
  }

  public List<String> getPayees() {
    return payees;
  }

  public List<String> getCategories() {
    return categories;
  }

  public List<String> getSubcategories() {
    return subcategories;
  }

  public boolean isDeposit() {
    return transaction.getType().equals(TransactionTypes.DEPOSIT);
  }

  public void setDeposit() {
    transaction.setType(TransactionTypes.DEPOSIT);
  }

  public boolean isWithdrawal() {
    return transaction.getType().equals(TransactionTypes.WITHDRAWAL);
  }

  public void setWithdrawal() {
    transaction.setType(TransactionTypes.WITHDRAWAL);
  }

  public boolean isTransfer() {
    return transaction.getType().equals(TransactionTypes.TRANSFER);
  }

  public boolean isTransferBetweenDifferentCurrencies() {
    // Both accounts must be set, the type must be transfer and the currencies must differ. Every
    // exchange-rate lookup is guarded by this check, so getCurrency is never called on a missing
    // account there.
    if (transaction.getAccount() != null && transaction.getToAccount() != null) {
      if (isTransfer()
          && !transaction.getAccount().getCurrency()
              .equals(transaction.getToAccount().getCurrency())) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public void setTransfer() {
    transaction.setType(TransactionTypes.TRANSFER);

    // Switching to transfer preloads the cached rate for the pair. The deposit and withdrawal
    // setters leave the stored rate as it is.
    if (isTransferBetweenDifferentCurrencies()) {
      // Refresh exchange rate to last known one for this currency pair
      transaction.setExchangeRate(lastExchangeRates.get(transaction.getAccount().getCurrency(), transaction
          .getToAccount().getCurrency()));
    }
  }

  /**
   * @param exchangeRateParam
   *          Set the exchange rate between the current source account and the current destination account. Changing exchange
   *          rate will also modify the inverted exchange rate between the current destination account and the current source
   *          account
   */
  public void setExchangeRate(String exchangeRateParam) {
    // Typed rates are ignored unless the transfer crosses currencies.
    if (isTransferBetweenDifferentCurrencies()) {
      BigDecimal exchangeRate = NumberParser.validate(exchangeRateParam, exchRateDecimalFormat);

      // The exchange rate is kept in cache
      lastExchangeRates.put(transaction.getAccount().getCurrency(), transaction.getToAccount().getCurrency(),
          exchangeRate);
      // The inverse is cached too, so if the user later swaps source and destination the
      // reciprocal rate is shown without being typed again.
      lastExchangeRates.put(transaction.getToAccount().getCurrency(), transaction.getAccount()
          .getCurrency(), ExchangeRate.invert(exchangeRate));

      transaction.setExchangeRate(exchangeRate);
    }
  }

  public String getExchangeRate() {
    if (isTransferBetweenDifferentCurrencies()) {
      // Reads the cache, not the transaction, so the value shown is the one loaded from the data
      // source, taken from the transaction being edited, or last typed in this form for the pair.
      BigDecimal exchangeRate = lastExchangeRates.get(transaction.getAccount().getCurrency(), transaction
          .getToAccount().getCurrency());

      // Either retrieved from database or previously entered in this form
      return exchangeRate != null ? exchRateDecimalFormat.format(exchangeRate) : "";
    } else {
      return "";
    }
  }

  /**
   * Transforms current simple transaction into a new recurrent transaction
   */
  public void setRecurrent(RecurrencePattern pattern) {
    // The current transaction's inherited properties are copied into a new RecurrentTransaction,
    // and then the pattern is attached.
    RecurrentTransaction recurrentTransaction = new RecurrentTransaction(config);

    Cloner cloner = new Cloner();
    // Here we only need a shallow clone
    cloner.copyPropertiesOfInheritedClass(transaction, recurrentTransaction);
    recurrentTransaction.setRecurrencePattern(pattern);

    // From here on the form edits the new object, and the previous instance is no longer
    // referenced by the model.
    transaction = recurrentTransaction;
  }

  /**
   * Transforms current recurrent transaction into a new simple transaction
   */
  public void setSimple() {
    SimpleTransaction simpleTransaction = new SimpleTransaction(config);
    // The new simple transaction is marked planned before the shared properties are copied onto
    // it.
    simpleTransaction.setPlanned(true);

    Cloner cloner = new Cloner();
    // Here we only need a shallow clone
    cloner.copyPropertiesOfInheritedClass(transaction, simpleTransaction);

    transaction = simpleTransaction;
  }

  /*
   * UI parameters
   */

  public boolean isCalendarEnabled() {
    // The date picker is disabled only in the two recurrent update and clone modes.
    if (mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION) || mode.equals(FormMode.CLONE_RECURRENT_TRANSACTION)) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isRecurrenceButtonVisible() {
    // The recurrence button appears only in these four modes.
    if (mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION) || mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)
        || mode.equals(FormMode.CLONE_RECURRENT_TRANSACTION) || mode.equals(FormMode.PLAN_TRANSACTION)) {
      return true;
    } else {
      return false;
    }
  }

  public Transaction getTransaction() {
    return transaction;
  }

  /**
   * Category must be resolved before subcategory, because the subcategory lookup and creation use
   * transaction.getCategory(). Every missing category, subcategory or payee is created with
   * save(null) and announced through the aggregator.
   */
  public void save() throws ValidationException, DataSourceException {
    // Creation of category, subcategory and payee if they don't exist
    if (selectedCategory.isEmpty()) {
      transaction.setCategory(null);
    } else {
      Category category = DaoFactory.getCategoryDao(config).getCategory(selectedCategory);
      if (category == null) {
        category = new Category(config);
        category.setName(selectedCategory);
        category.save(null);
        eventAggregator.notifyCategoryCreated(category);
      }
      transaction.setCategory(category);
    }

    // An empty subcategory name clears the subcategory whatever category was chosen.
    if (selectedSubcategory.isEmpty()) {
      transaction.setSubcategory(null);
    } else {
      Subcategory subcategory = DaoFactory.getSubcategoryDao(config).getSubcategory(
          transaction.getCategory(), selectedSubcategory);
      if (subcategory == null) {
        subcategory = new Subcategory(config);

        subcategory.setCategory(transaction.getCategory());
        subcategory.setName(selectedSubcategory);

        subcategory.save(null);
        eventAggregator.notifySubcategoryCreated(subcategory);
      }
      transaction.setSubcategory(subcategory);
    }

    // Payee is resolved the same way, looked up by name and created and announced when missing.
    if (selectedPayee.isEmpty()) {
      transaction.setPayee(null);
    } else {
      Payee payee = DaoFactory.getPayeeDao(config).getPayee(selectedPayee);
      if (payee == null) {
        payee = new Payee(config);

        payee.setName(selectedPayee);

        payee.save(null);
        eventAggregator.notifyPayeeCreated(payee);
      }
      transaction.setPayee(payee);
    }

    // Now saving transaction itself
    if (mode.equals(FormMode.NEW_SIMPLE_TRANSACTION) || mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)
        || mode.equals(FormMode.CLONE_SIMPLE_TRANSACTION) || mode.equals(FormMode.CLONE_RECURRENT_TRANSACTION)
        || mode.equals(FormMode.PLAN_TRANSACTION)) {
      // Creation modes insert a new record. The clone and plan modes are included because they
      // work on a copy.
      transaction.save(null);
      eventAggregator.notifyTransactionCreated(transaction);
    } else if (mode.equals(FormMode.UPDATE_SIMPLE_TRANSACTION) || mode.equals(FormMode.UPDATE_EXECUTED_TRANSACTION)) {
      transaction.update(null);
      eventAggregator.notifyTransactionUpdated(transaction);
    } else if (mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)) {
      ((RecurrentTransaction) transaction).update(null, selection);
      eventAggregator.notifyTransactionUpdated(transaction);
    } else if (mode.equals(FormMode.EXECUTE_TRANSACTION)) {
      // Execution persists the transaction with the execution date prepared in the constructor or
      // set through setDate.
      transaction.execute(null);
      eventAggregator.notifyTransactionExecuted(transaction);
    }

    // The model stops listening to other model events
    eventAggregator.removeCategoryListener(this);
    eventAggregator.removePayeeListener(this);
  }

  /*
   * ModelEventListener Interface
   * 
   * @see com.solrero.finance.gui.common.events.PayeeListener#payeeCreated(com.solrero.finance.core.payee. bo.Payee)
   */
  @Override
  public void payeeCreated(Payee payee) {
    // Reloads the payee list so a payee created elsewhere can be chosen, which also resets
    // selectedPayee from the transaction.
    refreshPayees();
  }

  /**
   * Payee updates and deletions do not change this form's lists.
   */
  @Override
  public void payeeUpdated(Payee payee) {
  }

  @Override
  public void payeeDeleted(Payee payee) {
  }

  /*
   * ModelEventListener Interface
   * 
   * @see com.solrero.finance.gui.common.events.CategoryListener#categoryCreated
   * (com.solrero.finance.core.category.bo.Category )
   */
  @Override
  public void categoryCreated(Category category) {
    // Reloads the category list, which also resets selectedCategory from the transaction.
    refreshCategories();
  }

  @Override
  public void subcategoryCreated(Subcategory subcategory) {
    // Reloads subcategories for the category currently selected in the form.
    refreshSubcategories();
  }

  @Override
  public void categoryUpdated(Category category) {
  }

  @Override
  public void subcategoryUpdated(Subcategory subcategory) {
  }

  @Override
  public void categoryDeleted(Category category) {
  }

  @Override
  public void subcategoryDeleted(Subcategory subcategory) {
  }

  /**
   * Nothing is reloaded here. The lists change only through the creation callbacks and the
   * setters.
   */
  @Override
  public void refresh() {
  }

}
