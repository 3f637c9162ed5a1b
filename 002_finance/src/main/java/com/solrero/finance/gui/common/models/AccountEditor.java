/*
 * Holds one Account while an edit form changes it, then validates and persists it through
 * TransactionPersister according to the EditAction mode. The setters turn form text into account
 * values and the getters turn them back, with balances formatted and parsed by the ledger's amount
 * format. Account type and currency choices are sorted sets of MonthOption, whose values the
 * setters cast back to AccountType or Currency.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.gui.common.BasePanel;

import java.text.DecimalFormat;

/**
 * Backs account edit form.
 */
public final class AccountEditor extends BasePanel {

	/**
	 * The account being edited. In update mode it is the caller's own instance, so every setter
	 * changes that object directly, before save is called.
	 */
	private com.solrero.finance.core.account.model.Account account;
	private java.util.SortedSet accountTypes;
	private java.util.SortedSet currencies;
	private EditAction mode = null;
	private com.solrero.finance.core.Ledger session = null;
	private DecimalFormat amountFormat = null;

	/**
	 * Creates new <code>AccountEditor</code>.
	 * 
	 * @param a an existing account to edit
	 * @param aT the account type
	 * @param isActive <code>true</code> for an active account
	 * @param m an <code>EditAction</code> specifying the type of operation to perform on account 
	 */
	public AccountEditor(final com.solrero.finance.core.account.model.Account a, 
			final com.solrero.finance.core.account.model.AccountType aT, 
			final boolean isActive, final EditAction m, final com.solrero.finance.core.Ledger db, 
			final com.solrero.finance.gui.common.event.ListenerHub listenerHub) {
		
		super(listenerHub);
		
		this.account = a;
		this.mode = m;
		this.session = db;

		this.amountFormat = db.getAmountFormat();
		
		/* Create account instance to apply modifications to */
		if (a == null || m.equals(EditAction.NEW_ACCOUNT)) {
			// Reached when no account is given or the mode is NEW_ACCOUNT. In the second case a
			// passed account is ignored, and the form starts from zero balances, an empty
			// description and the ledger's default currency.
			this.account = new com.solrero.finance.core.account.model.Account(db);
			this.account.setOpeningBalance(com.solrero.finance.core.money.MoneyMath.of(0));
			this.account.setCurrentBalance(com.solrero.finance.core.money.MoneyMath.of(0));
			this.account.setDescription("");
			this.account.setType(aT);
			this.account.setActive(isActive);
			this.account.setCurrency(db.getDefaultCurrency());
		}
		// Done for new and existing accounts alike, so the edited instance always refers to this
		// editor's ledger.
		this.account.setLedger(db);
		// Must come after session is assigned, since loadAccountTypes reads labels from the
		// ledger's bundle.
		this.accountTypes = this.loadAccountTypes();
		this.currencies = com.solrero.finance.core.option.CurrencyFormatter.currencyOptions(db.getLocale());
	}

	/**
	 * Validation runs before the persister call, so a ValidationException stops the save first. A
	 * mode other than NEW_ACCOUNT or UPDATE_ACCOUNT makes this do nothing.
	 */
	public final void save() throws com.solrero.finance.core.exception.DataAccessException, 
			com.solrero.finance.core.exception.ValidationException {

		if (this.mode.equals(EditAction.NEW_ACCOUNT)) {
			this.account.validateInsert((com.solrero.finance.core.persistence.PersistenceHandler) null);
			TransactionPersister.createAccount(this.account);
		}
		else if (this.mode.equals(EditAction.UPDATE_ACCOUNT)) {
			this.account.validateUpdate((com.solrero.finance.core.persistence.PersistenceHandler) null);
			TransactionPersister.updateAccount(this.account);
		}

	}

	/**
	 * A null field comes back as an empty string so the form never shows null; number and
	 * description behave the same way.
	 */
	public final String getName() {
		return (this.account.getName() != null ? this.account.getName() : "");
	}
	
	public final void setName(final String s) {
		this.account.setName(s);
	}
	
	public final void setEnabled(final boolean is) {
		this.account.setActive(is);
	}
	
	public final boolean isEnabled() {
		return this.account.isActive();
	}
	
	public final String getNumber() {
		return (this.account.getNumber() != null ? this.account.getNumber() : "");
	}
	
	public final void setNumber(final String s) {
		this.account.setNumber(s);
	}
	
	public final String getDescription() {
		return (this.account.getDescription() != null ? this.account.getDescription() : "");
	}
	
	public final void setDescription(final String s) {
		this.account.setDescription(s);
	}
	
	public final String getOpeningBalance() {
		return (this.account.getOpeningBalance() != null ? this.amountFormat.format(this.account.getOpeningBalance()) : "");
	}
	
	/**
	 * Parses with the same format the getter uses, so text shown by getOpeningBalance reads back
	 * as the same value.
	 */
	public final void setOpeningBalance(final String s) {
		this.account.setOpeningBalance(AccountRegistry.parseDecimal(s, this.amountFormat));
	}
	
	public final String getCurrentBalance() {
		return (this.account.getCurrentBalance() != null ? this.amountFormat.format(this.account.getCurrentBalance()) : "");
	}

	public final void setCurrentBalance(final String s) {
		this.account.setCurrentBalance(AccountRegistry.parseDecimal(s, this.amountFormat));
	}
	
	public final com.solrero.finance.core.option.MonthOption getCurrency() {
		return com.solrero.finance.core.option.CurrencyFormatter.currencyOption(this.account.getCurrency(), this.session.getLocale());
	}
	
	/**
	 * The option's value must be a java.util.Currency, as in the options from getCurrencies, or
	 * the cast throws ClassCastException.
	 */
	public final void setCurrency(final com.solrero.finance.core.option.MonthOption m) {
		this.account.setCurrency((java.util.Currency) m.getValue());
	}
	
	/**
	 * True for every mode except UPDATE_ACCOUNT, so payee modes also count as new here.
	 */
	public final boolean isNewAccount() {
		if (this.mode.equals(EditAction.UPDATE_ACCOUNT)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Scans the options in order and returns the first whose AccountType equals the account's
	 * type. Returns null when none matches, such as when the type is unset.
	 */
	public final com.solrero.finance.core.option.MonthOption getSelectedType() {
		for (final java.util.Iterator iter = this.accountTypes.iterator(); iter.hasNext(); ) {
			com.solrero.finance.core.option.MonthOption option = (com.solrero.finance.core.option.MonthOption) iter.next();
			com.solrero.finance.core.account.model.AccountType t = (com.solrero.finance.core.account.model.AccountType) option.getValue();
			if (t.equals(this.account.getType())) {
				return option;
			}
		}
		return null;
	}

	public final void setAccountType(final com.solrero.finance.core.option.MonthOption t) {
		this.account.setType((com.solrero.finance.core.account.model.AccountType) t.getValue());
	}
	
	/**
	 * Rebuilds the set on every call from AccountType.all(). Bank, cash and credit types get
	 * labels from the ledger's bundle, and any other type is added without a label. As a TreeSet
	 * it orders options by their natural ordering and drops an option that compares equal to one
	 * already present.
	 */
	public final java.util.SortedSet loadAccountTypes() {
		this.accountTypes = new java.util.TreeSet();
		for (final com.solrero.finance.core.account.model.AccountType t : com.solrero.finance.core.account.model.AccountType.all()) {
			com.solrero.finance.core.option.MonthOption option = new com.solrero.finance.core.option.MonthOption();
			option.setValue(t);
			if (t.equals(com.solrero.finance.core.account.model.AccountType.BANK_ACCOUNT)) {
				option.setLabel(this.session.getBundle().getString("AccountTypes.bankAccount"));
			}
			else if (t.equals(com.solrero.finance.core.account.model.AccountType.CASH_ACCOUNT)) {
				option.setLabel(this.session.getBundle().getString("AccountTypes.cashAccount"));
			}
			else if (t.equals(com.solrero.finance.core.account.model.AccountType.CREDIT_ACCOUNT)) {
				option.setLabel(this.session.getBundle().getString("AccountTypes.creditAccount"));
			}
			this.accountTypes.add(option);
		}
		return this.accountTypes;
	}
	
	public final java.util.SortedSet getCurrencies() {
		return this.currencies;
	}
	
	public final com.solrero.finance.core.account.model.Account getAccount() {
		return this.account;
	}
	
}
