package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.account.model.AccountType;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.money.MoneyMath;
import com.solrero.finance.core.comparator.AccountComparator;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listener.AccountListener;
import com.solrero.finance.gui.common.listener.CategoryListener;
import com.solrero.finance.gui.common.listener.ListenerHub;
import com.solrero.finance.gui.common.listener.RefreshListener;
import com.solrero.finance.gui.common.listener.ValueListener;
import com.solrero.util.collection.CellKey;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.rits.cloning.Cloner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Model behind the account summary panel. It holds the accounts sorted by AccountComparator, their
 * balances in the base currency, and ten totals: actual and projected, each overall, per account
 * type and for enabled accounts. Every listener event rebuilds all of it.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public final class AccountSummary2 extends BasePanel 
implements AccountListener, CategoryListener, ValueListener, RefreshListener {

	private Ledger context;
	// Holds Account instances. The list is refilled and re-sorted on every refresh.
	private List transactions = new ArrayList();
	// Rows are account ids and columns are the base currency. This is null when the totals query
	// fails.
	private Table balances = null;
	private BigDecimal total = null;
	private BigDecimal cashTotal = null;
	private BigDecimal clearedTotal = null;
	private BigDecimal bankTotal = null;
	private BigDecimal creditTotal = null;
	private BigDecimal projectedTotal = null;
	private BigDecimal cashProjected = null;
	private BigDecimal clearedProjected = null;
	private BigDecimal bankProjected = null;
	private BigDecimal creditProjected = null;
	// Unboxed in refresh and isExecutedOnly, so it must not be null.
	private Boolean executedOnly = null;	
	
	public AccountSummary2(final Ledger context, final ListenerHub listenerHub,
			final Boolean executedOnly)
	{
		super(listenerHub);
		this.context = context;
		// The casts pick the addListener overload for each interface. All four registrations end
		// up calling refresh.
		this.listenerHub.addListener((AccountListener) this);
		this.listenerHub.addListener((RefreshListener) this);
		this.listenerHub.addListener((ValueListener) this);
		this.listenerHub.addListener((CategoryListener) this);
		
		this.executedOnly = executedOnly;
		// Computed at construction so the getters return zeros or real totals, never null.
		refresh();
	}
	
	// Reloads the accounts, fetches their balances and recomputes every total. On a balance
	// failure the account list is still filled, but all totals stay at zero.
	private void refresh()
	{
		transactions.clear();
		// Passes true when executedOnly is set, otherwise null rather than false.
		Boolean cleared = (executedOnly) ? true : null;
		transactions.addAll(context.getAccounts(cleared));
		
		Collections.sort(transactions, new AccountComparator());
		
		// One key per account, always in the base currency. The TreeSet drops duplicate keys and
		// needs CellKey to be comparable.
		final Set idSet = new TreeSet();
		for (Account transaction : (List<Account>) transactions) {
			idSet.add(new CellKey(context.getBaseCurrency(), 
					transaction.getId()));
		}
		
		try {
			final Table idMap = DataAccess.getTotals(context).getBalances(idSet);
			// Guava's create(Table) copies the returned mappings into a new mutable table.
			balances = HashBasedTable.create(idMap);
		} catch (DataAccessException e) {
			e.printStackTrace();
			// The totals are still reset below and the loop is skipped, so no stale values
			// survive.
			balances = null;
		}

		// The reset comes before the early return, so a failed query yields zeros, not the
		// previous totals.
		total = MoneyMath.of(0);
		clearedTotal = MoneyMath.of(0);
		cashTotal = MoneyMath.of(0);
		bankTotal = MoneyMath.of(0);
		creditTotal = MoneyMath.of(0);
		projectedTotal = MoneyMath.of(0);
		clearedProjected = MoneyMath.of(0);
		cashProjected = MoneyMath.of(0);
		bankProjected = MoneyMath.of(0);
		creditProjected = MoneyMath.of(0);
		
		if (balances == null) {
			return;
		}
		
		for (Account account : (List<Account>) transactions) {
			// The actual amount starts from the opening balance and the projected one from the
			// current balance. Both use the same looked-up table value.
			BigDecimal amount = Transaction.calculateBalance(
					account.getOpeningBalance(),
					(BigDecimal) balances.get(account.getId(), 
							context.getBaseCurrency()));
			BigDecimal projectedAmount = Transaction.calculateBalance(
					account.getCurrentBalance(),
					(BigDecimal) balances.get(account.getId(), 
							context.getBaseCurrency()));

			// Accounts of any other type count only toward the overall and enabled totals.
			if (account.getType().equals(AccountType.CASH_ACCOUNT)) {
				cashTotal = cashTotal.add(amount);
				cashProjected = cashProjected.add(projectedAmount);
			} 
			else if (account.getType().equals(AccountType.BANK_ACCOUNT)) {
				bankTotal = bankTotal.add(amount);
				bankProjected = bankProjected.add(projectedAmount);
			} 
			else if (account.getType().equals(AccountType.CREDIT_ACCOUNT)) {
				creditTotal = creditTotal.add(amount);
				creditProjected = creditProjected.add(projectedAmount);
			}
			
			// The "cleared" totals follow isEnabled, not a cleared flag.
			if (account.isEnabled()) {
				clearedTotal = clearedTotal.add(amount);
				clearedProjected = clearedProjected.add(projectedAmount);
			}
			
			// The overall totals include every account regardless of type or enabled state.
			total = total.add(amount);
			projectedTotal = projectedTotal.add(projectedAmount);
		}
	}

	/**
	 * <pre>
	 * void setCleared(Account account, boolean cleared)
	 * 
	 * Sets the account specified to the 'cleared' value specified.
	 * </pre>
	 * 
	 * @param account
	 * @param cleared
	 * @throws DataAccessException
	 * @throws ValidationException
	 */
	public final void setCleared(final Account account, final boolean cleared)
			throws DataAccessException, ValidationException 
	{
		// A null account does nothing and fires no event.
		if (account != null) {
			account.saveCleared(null, cleared);
			listenerHub.fireAccountChanged(account);
		}
	}

	/**
	 * <pre>
	 * void markCleared(Account account)
	 * 
	 * Assigns an 'cleared' value of true to the specified account. 
	 * </pre>
	 * 
	 * @param account
	 */
	public final void markCleared(final Account account)
	{
		// Has no null check, unlike setCleared. It fires an updated event rather than a changed
		// one.
		account.setCleared(null, true);
		listenerHub.fireAccountUpdated(account);
	}

	/**
	 * <pre>
	 * void markUncleared(Account account)
	 * 
	 * Assigns an 'cleared' value of false to the specified account. 
	 * </pre>
	 * 
	 * @param account
	 */
	public final void markUncleared(final Account account)
	{
		account.setCleared(null, false);
		listenerHub.fireAccountUpdated(account);
	}

	/**
	 * <pre>
	 * void markFlagged(Account account)
	 * 
	 * Assigns an 'flagged' value of true to the specified account. 
	 * </pre>
	 * 
	 * @param account
	 */
	public final void markFlagged(final Account account)
	{
		account.setFlagged(null, true);
		listenerHub.fireAccountUpdated(account);
	}

	/**
	 * <pre>
	 * void markUnflagged(Account account)
	 * 
	 * Assigns an 'flagged' value of false to the specified account. 
	 * </pre>
	 * 
	 * @param account
	 */
	public final void markUnflagged(final Account account)
	{
		account.setFlagged(null, false);
		listenerHub.fireAccountUpdated(account);
	}
	
	/**
	 * <pre>
	 * BigDecimal getTotal()
	 * 
	 * Returns the total value of this panel.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getTotal()
	{
		return total;
	}

	/**
	 * <pre>
	 * BigDecimal getClearedTotal()
	 * 
	 * Returns the total value of this panel for all accounts marked 'cleared'.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getClearedTotal()
	{
		return clearedTotal;
	}

	/**
	 * <pre>
	 * BigDecimal getCashTotal()
	 * 
	 * Returns the total amount of this panel, less banks and credit, but including
	 * both uncleared and cleared transactions.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getCashTotal()
	{
		return cashTotal;
	}

	/**
	 * <pre>
	 * BigDecimal getBankTotal()
	 * 
	 * Returns the total amount of this panel, less cash and credit, but including
	 * both uncleared and cleared transactions.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getBankTotal()
	{
		return bankTotal;
	}

	/**
	 * <pre>
	 * BigDecimal getCreditTotal()
	 * 
	 * Returns the total amount of this panel, less cash and banks, but including
	 * both uncleared and cleared transactions.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getCreditTotal()
	{
		return creditTotal;
	}
	
	/**
	 * <pre>
	 * List getTransactions()
	 * 
	 * Returns all transactions in this panel.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getTransactions()
	{
		// Shallow clones let callers change the returned list and its entries' top-level fields
		// without touching this model. Nested objects stay shared.
		final List newList = new ArrayList();
		final Cloner cloner = new Cloner();
		for (Account obj : (List<Account>) transactions) {
			final Account transaction = (Account) cloner.shallowClone(obj);
			newList.add(transaction);
		}
		return newList;
	}
	
	/**
	 * <pre>
	 * List getClearedTransactions()
	 * 
	 * Returns all transactions in this panel which are marked 'cleared'.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getClearedTransactions()
	{
		final List newList = new ArrayList();
		final Cloner cloner = new Cloner();
		for (Account obj : (List<Account>) transactions) {
			final Account transaction = (Account) obj;
			// Uses the same isEnabled filter as clearedTotal, so this list matches that total.
			if (transaction.isEnabled()) {
				newList.add((Account) cloner.shallowClone(transaction));
			}
		}
		Collections.sort(newList, new AccountComparator());
		return newList;
	}
	
	/**
	 * <pre>
	 * List getCashTransactions()
	 * 
	 * Returns all cash transactions in this panel, whether cleared or not.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getCashTransactions()
	{
		final List newList = new ArrayList();
		final Cloner cloner = new Cloner();
		for (Account obj : (List<Account>) transactions) {
			final Account transaction = (Account) obj;
			if (transaction.getType().equals(AccountType.CASH_ACCOUNT)) {
				newList.add((Account) 
						cloner.shallowClone(transaction));
			}
		}
		Collections.sort(newList, new AccountComparator());
		return newList;
	}
	
	/**
	 * <pre>
	 * List getBankTransactions()
	 * 
	 * Returns all bank transactions in this panel, whether cleared or not.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getBankTransactions()
	{
		final List newList = new ArrayList();
		final Cloner cloner = new Cloner();
		for (Account obj : (List<Account>) transactions) {
			final Account transaction = (Account) obj;
			if (transaction.getType().equals(AccountType.BANK_ACCOUNT)) {
				newList.add((Account) 
						cloner.shallowClone(transaction));
			}
		}
		Collections.sort(newList, new AccountComparator());
		return newList;
	}
	
	/**
	 * <pre>
	 * List getCreditTransactions()
	 * 
	 * Returns all credit transactions in this panel, whether cleared or not.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getCreditTransactions()
	{
		final List newList = new ArrayList();
		final Cloner cloner = new Cloner();
		for (Account obj : (List<Account>) transactions) {
			final Account transaction = (Account) obj;
			if (transaction.getType().equals(AccountType.CREDIT_ACCOUNT)) {
				newList.add((Account) 
						cloner.shallowClone(transaction));
			}
		}
		Collections.sort(newList, new AccountComparator());
		return newList;
	}
	
	/**
	 * <pre>
	 * BigDecimal getProjectedTotal()
	 * 
	 * Returns the projected total value of this panel for all accounts.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getProjectedTotal()
	{
		return projectedTotal;
	}

	/**
	 * <pre>
	 * BigDecimal getCashProjected()
	 * 
	 * Returns the projected total amount of this panel for cash transactions.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getCashProjected()
	{
		return cashProjected;
	}

	/**
	 * <pre>
	 * BigDecimal getClearedProjected()
	 * 
	 * Returns the projected total amount of this panel for all 
	 * transactions marked 'cleared'.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getClearedProjected()
	{
		return clearedProjected;
	}

	/**
	 * <pre>
	 * BigDecimal getBankProjected()
	 * 
	 * Returns the projected total amount of this panel for bank transactions.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getBankProjected()
	{
		return bankProjected;
	}

	/**
	 * <pre>
	 * BigDecimal getCreditProjected()
	 * 
	 * Returns the projected total amount of this panel for credit transactions.
	 * </pre>
	 * 
	 * @return
	 */
	public final BigDecimal getCreditProjected()
	{
		return creditProjected;
	}
	
	/**
	 * <pre>
	 * String getTypeLabel(AccountType type)
	 * 
	 * Returns the label for the account type specified.
	 * </pre>
	 * 
	 * @param type
	 * @return
	 */
	public final String getTypeLabel(final AccountType type)
	{
		if (type.equals(AccountType.BANK_ACCOUNT)) {
			return context.getMessages().getString("AccountTypes.bankAccount");
		}
		else if (type.equals(AccountType.CASH_ACCOUNT)) {
			return context.getMessages().getString("AccountTypes.cashAccount");
		}
		else if (type.equals(AccountType.CREDIT_ACCOUNT)) {
			return context.getMessages().getString("AccountTypes.creditAccount");
		}
		else {
			// Unlisted types get null; a null type throws NullPointerException.
			return null;
		}
	}

	/**
	 * <pre>
	 * boolean isExecutedOnly()
	 * 
	 * Whether to limit results to executed transactions only.
	 * </pre>
	 * 
	 * @return
	 */
	public final boolean isExecutedOnly()
	{
		return executedOnly;
	}

	/**
	 * Sets 'executedOnly' to the value specified.
	 * 
	 * @param executedOnly
	 */
	public final void setExecutedOnly(final boolean executedOnly)
	{
		this.executedOnly = executedOnly;
		// Refreshes at once so the totals match the new filter.
		refresh();
	}

	// Every event below triggers a full reload, including a balance query.
	@Override
	public final void onAccountChanged() {
		refresh();
	}

	@Override
	public final void onCategoriesChanged() {
		refresh();
	}

	@Override
	public final void onTransactionChanged() {
		refresh();
	}

	@Override
	public final void onBudgetChanged() {
		refresh();
	}

	@Override
	public final void onCurrencyChanged() {
		refresh();
	}

	@Override
	public final void onTagChanged() {
		refresh();
	}

	@Override
	public final void onRateChanged() {
		refresh();
	}

	@Override
	public final void onEntryChanged() {
		refresh();
	}

	@Override
	public final void onSortChanged() {
		refresh();
	}

	@Override
	public final void onLayoutChanged() {
		refresh();
	}

	@Override
	public final void onRefreshChanged() {
		refresh();
	}

}
