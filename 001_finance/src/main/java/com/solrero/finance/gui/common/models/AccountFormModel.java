/*
 * Backs a form for creating or editing one account: it holds an Account, exposes its fields as
 * null-free strings and display items for the widgets, and writes edits straight into that
 * account. The constructor either adopts the given account or builds a blank one, and save
 * persists it according to the form mode, then tells the event aggregator so other models can
 * reload.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.util.NumberParser;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountFormModel extends Model
{
	private Account										account					= null;
	private FormMode									mode					= null;
	private UserConfig									config					= null;
	private DecimalFormat								decimalFormat			= null;
	private SortedSet<DomainItem<Currency>>				currencies				= null;
	private SortedSet<DomainItem<AccountTypes>>			accountTypeDomainItems	= null;

	public AccountFormModel(Account account, AccountTypes accountType, boolean favorite, FormMode mode, UserConfig config,
			ModelEventAggregator eventAggregator)
	{
		super(eventAggregator);
		this.account = account;
		this.mode = mode;
		this.config = config;
		this.decimalFormat = config.getTransactionDecimalFormat();
		// A blank account is built when none is given or the mode is NEW_ACCOUNT, even if an
		// account was passed; it starts with a zero opening balance, an empty number, the caller's
		// type and favorite flag, and the base currency.
		if (account == null || mode.equals(FormMode.NEW_ACCOUNT))
		{
			this.account = new Account(config);
			this.account.setOpeningBalance(BigDecimalFactory.getTransactionBigDecimal(0));
			this.account.setNumber("");
			this.account.setType(accountType);
			this.account.setFavorite(favorite);
			this.account.setCurrency(config.getBaseCurrency());
		}
		// Runs for adopted accounts too, so every account this model holds uses the current user
		// config.
		this.account.setUserConfig(config);

		// getAccountTypes also stores its result in this same field, so the assignment only
		// repeats that; the set must exist before getAccountType is called.
		accountTypeDomainItems = this.getAccountTypes();
		currencies = CurrencyDomain.getSupportedDomainItems(config.getCurrentLocale());

	}

	@Override
	public void refresh()
	{
	}

	public void save() throws DataSourceException, ValidationException
	{
		// Modes other than NEW_ACCOUNT and UPDATE_ACCOUNT save nothing; the notification is only
		// sent when the save or update returns without throwing.
		if (mode.equals(FormMode.NEW_ACCOUNT))
		{
			this.account.save(null);
			eventAggregator.notifyAccountCreated(account);
		}
		else if (mode.equals(FormMode.UPDATE_ACCOUNT))
		{
			this.account.update(null);
			eventAggregator.notifyAccountUpdated(account);
		}
	}

	public String getAccountName()
	{
		// Null text fields come back as empty strings so text widgets never receive null;
		// getBankName and getAccountNumber do the same.
		return this.account.getName() != null ? this.account.getName() : "";
	}

	public void setAccountName(String accountName)
	{
		this.account.setName(accountName);
	}

	public void setFavorite(boolean favorite)
	{
		this.account.setFavorite(favorite);
	}

	public boolean isFavorite()
	{
		return this.account.isFavorite();
	}

	public String getBankName()
	{
		return this.account.getBankName() != null ? this.account.getBankName() : "";
	}

	public void setBankName(String bankName)
	{
		this.account.setBankName(bankName);
	}

	public String getAccountNumber()
	{
		return this.account.getNumber() != null ? this.account.getNumber() : "";
	}

	public void setAccountNumber(String accountNumber)
	{
		this.account.setNumber(accountNumber);
	}

	public DomainItem<Currency> getCurrency()
	{
		return CurrencyDomain.getDomainItem(this.account.getCurrency(), config.getCurrentLocale());
	}

	public void setCurrency(DomainItem<Currency> currency)
	{
		this.account.setCurrency(currency.getObject());
	}

	public boolean isCurrencyChooserEnabled()
	{
		// Only the update mode locks the currency chooser, so an existing account keeps its
		// currency.
		if (mode.equals(FormMode.UPDATE_ACCOUNT))
			return false;
		else
			return true;
	}

	public String getOpeningBalance()
	{
		return this.account.getOpeningBalance() != null ? decimalFormat.format(this.account.getOpeningBalance()) : "";
	}

	public void setOpeningBalance(String openingBalance)
	{
		// Stores whatever validate returns; BudgetFormModel treats a null result from it as a
		// number-format failure, and getOpeningBalance shows a null balance as an empty string.
		this.account.setOpeningBalance(NumberParser.validate(openingBalance, decimalFormat));
	}

	public DomainItem<AccountTypes> getAccountType()
	{
		// Linear search by equality; returns null when the account's type matches none of the
		// built items.
		for (DomainItem<AccountTypes> domainItem : accountTypeDomainItems)
		{
			if (domainItem.getObject().equals(this.account.getType()))
				return domainItem;
		}
		return null;
	}

	public void setAccountType(DomainItem<AccountTypes> accountType)
	{
		this.account.setType(accountType.getObject());
	}

	public SortedSet<DomainItem<AccountTypes>> getAccountTypes()
	{
		// Builds a fresh set on every call, one item per AccountTypes constant, ordered by
		// DomainItem's own ordering; constants other than the three named ones get no display
		// name.
		this.accountTypeDomainItems = new TreeSet<DomainItem<AccountTypes>>();
		for (AccountTypes accountType : AccountTypes.values())
		{
			DomainItem<AccountTypes> accountTypeDomainItem = new DomainItem<AccountTypes>();
			accountTypeDomainItem.setObject(accountType);
			if (accountType.equals(AccountTypes.BANK_ACCOUNT))
				accountTypeDomainItem.setDisplayName(config.getResourceBundle().getString("AccountTypes.bankAccount"));
			else if (accountType.equals(AccountTypes.CASH_ACCOUNT))
				accountTypeDomainItem.setDisplayName(config.getResourceBundle().getString("AccountTypes.cashAccount"));
			else if (accountType.equals(AccountTypes.CREDIT_ACCOUNT))
				accountTypeDomainItem.setDisplayName(config.getResourceBundle().getString("AccountTypes.creditAccount"));
			this.accountTypeDomainItems.add(accountTypeDomainItem);
		}
		return this.accountTypeDomainItems;
	}

	public SortedSet<DomainItem<Currency>> getCurrencies()
	{
		return this.currencies;
	}

	public Account getAccount()
	{
		return this.account;
	}
}
