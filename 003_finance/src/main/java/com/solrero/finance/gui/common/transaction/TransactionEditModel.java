/*
 * Backs a transaction edit form by holding one BaseTransaction that is being created, cloned,
 * updated, executed or planned, and exposing its fields as display strings and option lists. The
 * constructor picks or builds the transaction according to the FormMode. It then fills the source
 * and target account sets and the category, subcategory and payee name lists, and loads a table of
 * exchange rates keyed by currency pair. Most setters write straight into the transaction.
 * Category, subcategory and payee are kept as names until save, which looks each one up, inserts
 * it if missing, and then inserts, updates or executes the transaction according to the mode.
 */
package com.solrero.finance.gui.common.transaction;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.AppDates;
import com.solrero.finance.core.ServiceLocator;
import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.category.model.Category;
import com.solrero.finance.core.category.model.Subcategory;
import com.solrero.finance.core.exception.DatabaseException;
import com.solrero.finance.core.exception.InUseException;
import com.solrero.finance.core.exchange.model.ExchangeRate;
import com.solrero.finance.core.money.MoneyUtil;
import com.solrero.finance.core.payee.model.Payee;
import com.solrero.finance.core.persistence.EntityWriter;
import com.solrero.finance.core.transaction.bo.BaseTransaction;
import com.solrero.finance.core.transaction.bo.RecurrenceRule;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionRecurrence;
import com.solrero.finance.core.transaction.bo.TransactionType;
import com.solrero.finance.gui.common.BaseModel;
import com.solrero.finance.gui.common.event.ListenerRegistry;
import com.solrero.finance.gui.common.event.ReferenceDataListener;
import com.solrero.finance.gui.common.event.TransactionListener;
import com.solrero.util.tuple.Pair;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.Table;
import com.rits.cloning.Cloner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class TransactionEditModel extends BaseModel
		implements ReferenceDataListener, TransactionListener {

	/**
	 * The transaction being edited. It is replaced by a new object in the new modes and by
	 * makeRecurrent and makePlanned, so callers must re-read getTransaction after those calls
	 * rather than keep an old reference.
	 */
	private BaseTransaction transaction = null;
	/**
	 * Decides the constructor's setup, which date setDate writes, what isPlanned reports, and
	 * which persistence call save makes.
	 */
	private FormMode mode = null;
	/**
	 * Read only in UPDATE_RECURRENT_TRANSACTION, both in the constructor and in save.
	 */
	private TransactionRecurrence updateScope = null;
	private AppContext context = null;

	/**
	 * Accounts offered as the source, in the set's sort order; the first element is the default
	 * when the current source is not offered.
	 */
	private SortedSet fromAccounts = new TreeSet();
	private SortedSet toAccounts = new TreeSet();
	private String labelName = "";
	/**
	 * Holds payee names. An "" entry is always added before sorting, and since the empty string
	 * sorts before any other string it ends up first as the "none" choice.
	 */
	private List labelNames = new ArrayList();
	private String categoryName = "";
	private List categoryNames = new ArrayList();
	private String subcategoryName = "";
	private List subcategoryNames = new ArrayList();

	/**
	 * Maps (from currency, to currency) to a rate. It is built only when the offered accounts span
	 * at least two currencies.
	 */
	private Table exchangeRates = null;

	/**
	 * Formats and parses transaction amounts, so getAmountText and setAmount round-trip through
	 * the same pattern.
	 */
	private DecimalFormat displayFormat = null;
	/**
	 * Formats and parses exchange rates, not amounts.
	 */
	private DecimalFormat parseFormat = null;

	/**
	 * transactionIn is replaced in the two new modes, and fromAccount is used only there. The
	 * setup order matters: the source account must be settled before refreshToAccounts removes it
	 * from the targets, and categoryName must be set by reloadCategories before
	 * reloadSubcategories reads it.
	 */
	public TransactionEditModel(final BaseTransaction transactionIn,
								final Account fromAccount,
								final FormMode modeIn,
								final TransactionRecurrence updateScopeIn,
								final AppContext contextIn,
								final ListenerRegistry listeners) {
		super(listeners);

		this.transaction = transactionIn;
		this.mode = modeIn;
		this.updateScope = updateScopeIn;
		this.context = contextIn;
		this.displayFormat = this.context.getAmountFormat();
		this.parseFormat = this.context.getExchangeRateFormat();

		// Registering for both listener kinds lets the category, subcategory and payee callbacks
		// reload the lists while the form is open. save detaches these registrations again.
		listeners.addListener((ReferenceDataListener)this);
		listeners.addListener((TransactionListener)this);

		if (modeIn.equals(FormMode.NEW_SIMPLE_TRANSACTION)
				|| modeIn.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)) {
			// A new entry starts as a withdrawal dated today with a zero amount. It is flagged
			// planned only in the planned variant.
			this.transaction = new SimpleTransaction(contextIn);
			this.transaction.setFromAccount(fromAccount);
			if (this.mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)) {
				((SimpleTransaction)this.transaction).setPlanned(true);
			}
			this.transaction.setType(TransactionType.WITHDRAWAL);
			this.transaction.setDate(AppDates.today());
			this.transaction.setAmount(MoneyUtil.toAmount(0));
		}
		// When the update scope is from this occurrence onward, the recurrence rule's start date
		// is moved to the date of the occurrence being edited.
		if (modeIn.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)
				&& this.updateScope.equals(TransactionRecurrence.FROM_THIS_TO_FUTURE)) {
			((Transaction)this.transaction).getRecurrenceRule().setStartDate(this.transaction.getDate());
		}
		// Executing seeds the execution date with the planned date. From then on setDate edits the
		// execution date instead.
		if (modeIn.equals(FormMode.EXECUTE_TRANSACTION)) {
			this.transaction.setExecutionDate(this.transaction.getDate());
		}

		// prepare from accounts
		List tempAccounts = null;
		// If the context returns no accounts, the set stays empty and the transaction's source
		// account is left as it was.
		if ((tempAccounts = this.context.getAccounts(true)).size() > 0) {
			this.fromAccounts.clear();
			this.fromAccounts.addAll(tempAccounts);

			// Keeps the current source account if it is still offered. Otherwise the first account
			// in sort order is used, or null when the set is empty.
			final Account previousFromAccount = this.transaction.getFromAccount();
			if (previousFromAccount != null && this.fromAccounts.contains(previousFromAccount)) {
				this.transaction.setFromAccount(previousFromAccount);
			} else 	{
				this.transaction.setFromAccount(
						this.fromAccounts.size() > 0 ? (Account)this.fromAccounts.first() : null);
			}
		}

		// prepare to accounts
		this.refreshToAccounts();

		// prepare categories
		this.reloadCategories();

		// prepare subcategories
		this.reloadSubcategories();

		// prepare labels
		this.reloadLabels();

		// create exchange rates
		final Set currencyPairs = new TreeSet();
		// Collects every ordered pair of distinct currencies among the offered accounts. For
		// example, accounts in EUR, EUR and USD yield (EUR,USD) and (USD,EUR); same-currency pairs
		// are skipped and the set drops duplicates.
		for (final Iterator involvedAccountsIt = this.fromAccounts.iterator(); involvedAccountsIt.hasNext();) {
			final Account tempInvolvedAccount = (Account)involvedAccountsIt.next();
			for (final Iterator allAccountsIt = this.fromAccounts.iterator(); allAccountsIt.hasNext();) {
				final Account tempExchangeAccount = (Account)allAccountsIt.next();
				if (!tempInvolvedAccount.getCurrency().equals(tempExchangeAccount.getCurrency())) {
					currencyPairs.add(new Pair(
							tempInvolvedAccount.getCurrency(), tempExchangeAccount.getCurrency()));
				}
			}
		}

		try {
			if (currencyPairs.size() > 0) {
				// Guava's ArrayTable fixes its row and column keys at creation from the found
				// rates. Later puts must therefore use currencies that are already keys.
				this.exchangeRates = ArrayTable.create(
						ServiceLocator.getExchangeRateService(this.context).findRates(currencyPairs));
			}
			// A rate already stored on the incoming transaction overrides the looked-up rate. It
			// is stored in both directions, with the inverse for the reverse pair.
			if (transactionIn != null && transactionIn.getExchangeRate() != null) {
				// store the rate in both directions
				this.exchangeRates.put(
						transactionIn.getFromAccount().getCurrency(),
						transactionIn.getToAccount().getCurrency(),
						transactionIn.getExchangeRate());
				this.exchangeRates.put(
						transactionIn.getToAccount().getCurrency(),
						transactionIn.getFromAccount().getCurrency(),
						ExchangeRate.invert(transactionIn.getExchangeRate()));
			}
		} catch (final DatabaseException e) {
			// A database failure is only printed. The constructor still finishes, with the table
			// left as it was before the lookup.
			e.printStackTrace();
		}
	}

	public final Account getFromAccount() {
		return this.transaction.getFromAccount();
	}

	/**
	 * The target list is rebuilt and the rate re-read only when a non-null previous source changes
	 * to a different account. On a first assignment nothing else is refreshed. For a
	 * cross-currency transfer, the rate comes from the table, so any rate typed for the old pair
	 * stays stored under that pair.
	 */
	public final void setFromAccount(final Account account) {
		final Account oldAccount = this.transaction.getFromAccount();
		this.transaction.setFromAccount(account);
		if (oldAccount != null && !oldAccount.equals(account)) {
			this.refreshToAccounts();
			if (this.isCrossAccountTransfer()) {
				this.transaction.setExchangeRate(
					(BigDecimal)this.exchangeRates.get(
						this.transaction.getFromAccount().getCurrency(),
						this.transaction.getToAccount().getCurrency()));
			}
		}
	}

	public final Account getToAccount() {
		return this.transaction.getToAccount();
	}

	/**
	 * Mirrors setFromAccount. A change of target account on a cross-currency transfer reloads the
	 * rate for the new currency pair from the table.
	 */
	public final void setToAccount(final Account account) {
		final Account oldAccount = this.transaction.getToAccount();
		this.transaction.setToAccount(account);
		if (oldAccount != null && !oldAccount.equals(account) && this.isCrossAccountTransfer()) {
			this.transaction.setExchangeRate(
				(BigDecimal)this.exchangeRates.get(
					this.transaction.getFromAccount().getCurrency(),
					this.transaction.getToAccount().getCurrency()));
		}
	}

	/**
	 * Fewer than two accounts leaves both the target set and the target account untouched.
	 * Otherwise the target set becomes every account except the current source, keeps the selected
	 * target if it is still offered, and falls back to the first remaining account.
	 */
	private void refreshToAccounts() {
		// get new list
		final List tempAccounts = this.context.getAccounts(true);
		if (tempAccounts.size() < 2) {
			return;
		}
		this.toAccounts.clear();
		this.toAccounts.addAll(tempAccounts);

		// remove from account and select next account if required
		this.toAccounts.remove(this.transaction.getFromAccount());
		final Account selectedToAccount = this.transaction.getToAccount();
		if (selectedToAccount != null && this.toAccounts.contains(selectedToAccount)) {
			this.transaction.setToAccount(selectedToAccount);
		} else {
			this.transaction.setToAccount(
					this.toAccounts.size() > 0 ? (Account)this.toAccounts.first() : null);
		}
	}

	/**
	 * Rebuilds the list as "" plus every category name, sorted. categoryName is reset from the
	 * transaction's stored category, so on a categories-changed event a name typed but not yet
	 * saved is replaced.
	 */
	private void reloadCategories() {
		try {
			this.categoryNames.clear();
			this.categoryNames.add("");
			for (final Iterator allCategoriesIt =
				ServiceLocator.getCategoryService(this.context).findAll().iterator();
					allCategoriesIt.hasNext();) {

				final Category tempCategory = (Category)allCategoriesIt.next();
				this.categoryNames.add(tempCategory.getName());
			}
			this.categoryName = this.transaction.getCategory() != null ? this.transaction.getCategory().getName() : "";
			Collections.sort(this.categoryNames);
		} catch (final DatabaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no category chosen, the list holds a single null entry and the subcategory name is
	 * cleared. Otherwise the category is looked up by name and its subcategories are listed after
	 * an "" entry.
	 */
	private void reloadSubcategories() {
		if (this.categoryName == null || this.categoryName.isEmpty()) {
			this.subcategoryNames.clear();
			this.subcategoryNames.add(null);
			this.subcategoryName = "";
		} else {
			try {
				this.subcategoryNames.clear();
				this.subcategoryNames.add("");
				for (final Iterator subcategoriesIt =
						ServiceLocator.getSubcategoryService(this.context).findByCategory(
								ServiceLocator.getCategoryService(this.context).findByName(
										this.categoryName)).iterator();
						subcategoriesIt.hasNext();) {
					final Subcategory tempSubcategory = (Subcategory)subcategoriesIt.next();
					this.subcategoryNames.add(tempSubcategory.getName());
				}
				final String previousSubcategoryName = this.transaction.getSubcategory() != null ? this.transaction.getSubcategory().getName() : "";
				// The stored subcategory survives only if its name exists under the current
				// category. Switching from a category that has "Groceries" to one without it
				// therefore clears the choice.
				this.subcategoryName = this.subcategoryNames.contains(previousSubcategoryName) ? previousSubcategoryName : "";
				Collections.sort(this.subcategoryNames);
			} catch (final DatabaseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as reloadCategories, applied to payee names, with labelName reset from the
	 * transaction's stored payee.
	 */
	private void reloadLabels() {
		try {
			this.labelNames.clear();
			this.labelNames.add("");
			for (final Iterator allLabelsIt =
					ServiceLocator.getPayeeService(this.context).findAll()
					.iterator(); allLabelsIt.hasNext();) {
				final Payee tempPayee = (Payee)allLabelsIt.next();
				this.labelNames.add(tempPayee.getName());
			}
			this.labelName = this.transaction.getPayee() != null
								? this.transaction.getPayee().getName() : "";
			Collections.sort(this.labelNames);
		} catch (final DatabaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" rather than failing when no source account is set; the same holds for
	 * getToCurrencyCode.
	 */
	public final String getFromCurrencyCode() {
		String currencyCode = "";
		if (this.transaction.getFromAccount() != null) {
			currencyCode = this.transaction.getFromAccount().getCurrency().getCurrencyCode();
		}
		return currencyCode;
	}

	public final String getToCurrencyCode() {
		String currencyCode = "";
		if (this.transaction.getToAccount() != null) {
			currencyCode = this.transaction.getToAccount().getCurrency().getCurrencyCode();
		}
		return currencyCode;
	}

	public final String getLabel() {
		return this.labelName;
	}

	/**
	 * The value is trimmed, so the argument must be non-null, because trim on null throws.
	 */
	public final void setLabel(final String label) {
		this.labelName = label.trim();
	}

	public final String getCategory() {
		return this.categoryName;
	}

	/**
	 * Subcategories are reloaded only when the trimmed name actually differs. Setting " Food "
	 * after "Food" causes no reload.
	 */
	public final void setCategory(final String category) {
		final String oldCategoryName = this.categoryName;
		this.categoryName = category.trim();
		if (!oldCategoryName.equals(this.categoryName)) {
			this.reloadSubcategories();
		}
	}

	public final String getSubcategory() {
		return this.subcategoryName;
	}

	public final void setSubcategory(final String subcategory) {
		this.subcategoryName = subcategory.trim();
	}

	/**
	 * Once executed, the form shows the execution date instead of the planned date.
	 */
	public final Date getDate() {
		Date displayDate = this.transaction.getDate();
		if (this.transaction.isExecuted()) {
			displayDate = this.transaction.getExecutionDate();
		}
		return displayDate;
	}

	/**
	 * In the two execution modes only the execution date changes and the planned date is kept.
	 */
	public final void setDate(final Date date) {
		if (this.mode.equals(FormMode.UPDATE_EXECUTED_TRANSACTION)
				|| this.mode.equals(FormMode.EXECUTE_TRANSACTION)) {
			this.transaction.setExecutionDate(date);
		} else {
			this.transaction.setDate(date);
		}
	}

	public final String getAmountText() {
		return this.transaction.getAmount() != null
					? this.displayFormat.format(this.transaction.getAmount()) : "";
	}

	/**
	 * Parsing uses the same displayFormat that getAmountText formats with.
	 */
	public final void setAmount(final String amountText) {
		this.transaction.setAmount(AppDates.parseDecimal(amountText, this.displayFormat));
	}


	public final String getDescription() {
		return this.transaction.getDescription() != null ? this.transaction.getDescription() : "";
	}

	public final void setDescription(final String description) {
		this.transaction.setDescription(description);
	}

	public final SortedSet getFromAccounts() {
		return this.fromAccounts;
	}

	public final SortedSet getToAccounts() {
		return this.toAccounts;
	}

	public final List getLabels() {
		return this.labelNames;
	}

	public final List getCategories() {
		return this.categoryNames;
	}

	public final List getSubcategories() {
		return this.subcategoryNames;
	}

	public final boolean isDeposit() {
		return this.transaction.getType().equals(TransactionType.DEPOSIT);
	}

	public final void setDeposit() {
		this.transaction.setType(TransactionType.DEPOSIT);
	}

	public final boolean isWithdrawal() {
		return this.transaction.getType().equals(TransactionType.WITHDRAWAL);
	}

	public final void setWithdrawal() {
		this.transaction.setType(TransactionType.WITHDRAWAL);
	}

	public final boolean isTransfer() {
		return this.transaction.getType().equals(TransactionType.TRANSFER);
	}

	/**
	 * True only for a transfer whose source and target are both set and hold different currencies.
	 * A missing account gives false rather than an exception.
	 */
	public final boolean isCrossAccountTransfer() {
		if (this.transaction.getFromAccount() == null || this.transaction.getToAccount() == null) {
			return false;
		}
		return this.isTransfer() && !this.transaction.getFromAccount().getCurrency().equals(
				this.transaction.getToAccount().getCurrency());
	}

	/**
	 * Switching to a cross-currency transfer copies the table's rate for the current pair onto the
	 * transaction; the copied rate is null if the table lacks that pair.
	 */
	public final void setTransfer() {
		this.transaction.setType(TransactionType.TRANSFER);
		if (this.isCrossAccountTransfer()) {
			this.transaction.setExchangeRate(
					(BigDecimal)this.exchangeRates.get(
						this.transaction.getFromAccount().getCurrency(), this.transaction.getToAccount().getCurrency()));
		}
	}

	/**
	 * Ignored unless this is a cross-currency transfer. The typed rate is stored for the pair and
	 * its inverse for the reverse pair, so moving back and forth between accounts restores it.
	 * Typing 1.10 for EUR to USD, for example, also stores invert(1.10) for USD to EUR.
	 */
	public final void setExchangeAmount(final String exchangeAmount) {
		if (this.isCrossAccountTransfer()) {
			final BigDecimal convertedAmount =
				AppDates.parseDecimal(exchangeAmount, this.parseFormat);

			this.exchangeRates.put(
					this.transaction.getFromAccount().getCurrency(),
					this.transaction.getToAccount().getCurrency(),
					convertedAmount);
			this.exchangeRates.put(
					this.transaction.getToAccount().getCurrency(),
					this.transaction.getFromAccount().getCurrency(),
					ExchangeRate.invert(convertedAmount));

			this.transaction.setExchangeRate(convertedAmount);
		}
	}

	/**
	 * Returns "" when this is not a cross-currency transfer or no rate is stored for the pair.
	 */
	public final String getExchangeAmountText() {
		String amountText = "";
		if (this.isCrossAccountTransfer()) {
			BigDecimal amount = null;
			if ((amount = (BigDecimal)this.exchangeRates.get(
					this.transaction.getFromAccount().getCurrency(), this.transaction.getToAccount().getCurrency())) != null) {
				amountText = this.parseFormat.format(amount);
			}
		}
		return amountText;
	}

	/**
	 * Copies the current fields into a new recurring Transaction and attaches the rule. The mode
	 * is unchanged, so save still chooses its persistence call by the original mode.
	 */
	public final void makeRecurrent(final RecurrenceRule recurrence) {
		final Transaction newTransaction = new Transaction(this.context);
		final Cloner cloner = new Cloner();
		cloner.copyPropertiesOfInheritedClass(this.transaction, newTransaction);
		newTransaction.setRecurrenceRule(recurrence);
		this.transaction = newTransaction;
	}

	/**
	 * Builds a planned SimpleTransaction, setting the flag before the current fields are copied
	 * in.
	 */
	public final void makePlanned() {
		final SimpleTransaction newTransaction = new SimpleTransaction(this.context);
		newTransaction.setPlanned(true);
		final Cloner cloner = new Cloner();
		cloner.copyPropertiesOfInheritedClass(this.transaction, newTransaction);
		this.transaction = newTransaction;
	}

	/**
	 * True unless the form updates or clones a recurring transaction.
	 */
	public final boolean isNotRecurrentEdit() {
		return (!this.mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)
				&& !this.mode.equals(FormMode.CLONE_RECURRENT_TRANSACTION));
	}

	/**
	 * Derived from the mode alone, so makePlanned does not change the result.
	 */
	public final boolean isPlanned() {
		return (this.mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)
				|| this.mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)
				|| this.mode.equals(FormMode.CLONE_RECURRENT_TRANSACTION)
				|| this.mode.equals(FormMode.PLAN_TRANSACTION));
	}

	public final BaseTransaction getTransaction() {
		return this.transaction;
	}

	/**
	 * Names are resolved into entities before the transaction is persisted, and a missing entity
	 * is inserted first so the transaction can reference it. Category must be resolved before
	 * subcategory, because the subcategory lookup and any new subcategory use the category just
	 * set on the transaction.
	 */
	public final void save() throws DatabaseException, InUseException {
		Category category = null;
		if (this.categoryName.isEmpty()) {
			this.transaction.setCategory((Category)null);
		} else {
			if ((category = ServiceLocator.getCategoryService(this.context).findByName(
					this.categoryName)) == null) {
				category = new Category(this.context);
				category.setName(this.categoryName);
				category.prepareInsert((EntityWriter)null);
				this.repository.insertCategory(category);
			}
			this.transaction.setCategory(category);
		}

		Subcategory subcategory = null;
		if (this.subcategoryName.isEmpty()) {
			this.transaction.setSubcategory((Subcategory)null);
		} else {
			if ((subcategory = ServiceLocator.getSubcategoryService(this.context).findByName(
					this.transaction.getCategory(), this.subcategoryName)) == null) {
				subcategory = new Subcategory(this.context);
				subcategory.setCategory(this.transaction.getCategory());
				subcategory.setName(this.subcategoryName);
				subcategory.prepareInsert((EntityWriter)null);
				this.repository.insertSubcategory(subcategory);
			}
			this.transaction.setSubcategory(subcategory);
		}

		Payee payee = null;
		if (this.labelName.isEmpty()) {
			this.transaction.setPayee((Payee)null);
		} else {
			if ((payee = ServiceLocator.getPayeeService(this.context).findByName(
					this.labelName)) == null) {
				payee = new Payee(this.context);
				payee.setName(this.labelName);
				payee.prepareInsert((EntityWriter)null);
				this.repository.insertPayee(payee);
			}
			this.transaction.setPayee(payee);
		}

		// persist according to the form mode
		if (this.mode.equals(FormMode.NEW_SIMPLE_TRANSACTION)
				|| this.mode.equals(FormMode.NEW_SIMPLE_PLANNED_TRANSACTION)
				|| this.mode.equals(FormMode.CLONE_SIMPLE_TRANSACTION)
				|| this.mode.equals(FormMode.CLONE_RECURRENT_TRANSACTION)
				|| this.mode.equals(FormMode.PLAN_TRANSACTION)) {
			// New, cloned and planned entries are inserted as new rows; the update and execute
			// modes below act on the existing one.
			this.transaction.prepareInsert((EntityWriter)null);
			this.repository.insertTransaction(this.transaction);
		} else if (this.mode.equals(FormMode.UPDATE_SIMPLE_TRANSACTION)
				|| this.mode.equals(FormMode.UPDATE_EXECUTED_TRANSACTION)) {
			this.transaction.prepareUpdate((EntityWriter)null);
			this.repository.updateTransaction(this.transaction);
		} else if (this.mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)) {
			((Transaction)this.transaction).prepareUpdate(null, this.updateScope);
			this.repository.updateTransaction(this.transaction);
		} else if (this.mode.equals(FormMode.EXECUTE_TRANSACTION)) {
			this.transaction.prepareExecute((EntityWriter)null);
			this.repository.executeTransaction(this.transaction);
		}
		// Listeners are detached only after persistence succeeds. If an exception is thrown
		// earlier, the form keeps receiving events.
		this.repository.removeListener((ReferenceDataListener)this);
		this.repository.removeListener((TransactionListener)this);
	}

	/**
	 * Account, exchange-rate and transaction field events are ignored. Only category, subcategory
	 * and payee changes reload lists here.
	 */
	@Override
	public final void onAccountsChanged() {
	}

	@Override
	public final void onExchangeRatesChanged() {
	}

	@Override
	public final void onCategoriesChanged() {
		this.reloadCategories();
	}

	@Override
	public final void onSubcategoriesChanged() {
		this.reloadSubcategories();
	}

	@Override
	public final void onPayeesChanged() {
		this.reloadLabels();
	}

	@Override
	public final void onTypeChanged() {
	}

	@Override
	public final void onTransferChanged() {
	}

	@Override
	public final void onDateChanged() {
	}

	@Override
	public final void onAmountChanged() {
	}

}
