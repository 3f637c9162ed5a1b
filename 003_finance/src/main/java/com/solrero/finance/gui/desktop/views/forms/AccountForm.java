/*
 * Dialog for creating or updating an account, built on BaseDialog and backed by an AccountModel
 * that holds the field values, the choice lists and the save logic. initComponents lays out a
 * two-column MigLayout grid, fills each control from the model, shows a warning label above a
 * field for each matching warning in the inherited warnings set, and then attaches a listener to
 * every editable control. onSave asks the model to save; on success it notifies the main view and
 * closes. On InUseException it either opens an exchange-rate form for a missing rate or stores the
 * warnings and calls refreshForm. A main method opens an empty new-account form against a test
 * data source.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.AppDates;
import com.solrero.finance.core.DatabaseService;
import com.solrero.finance.core.account.model.Account;
import com.solrero.finance.core.account.model.AccountType;
import com.solrero.finance.core.account.model.AccountWarning;
import com.solrero.finance.core.exceptions.DatabaseException;
import com.solrero.finance.core.exceptions.InUseException;
import com.solrero.finance.core.exchange.model.ExchangeRate;
import com.solrero.finance.core.util.MoneyUtil;
import com.solrero.finance.gui.common.transaction.AccountModel;
import com.solrero.finance.gui.common.transaction.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.ChoiceBox;
import com.solrero.finance.gui.desktop.components.CheckBox;
import com.solrero.finance.gui.desktop.components.AmountField;
import com.solrero.finance.gui.desktop.components.ComponentUtils;
import com.solrero.finance.gui.desktop.components.FormLabel;
import com.solrero.finance.gui.desktop.components.InfoIcon;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.theme.ThemeColors;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class AccountForm extends BaseDialog {

	/**
	 * Holds the form's values; created in the constructor before initComponents reads from it.
	 */
	AccountModel accountModel;

	private FormMode mode = null;
	private AppContext session;
	
	/**
	 * Label and icon whose content depends on whether the selected account type is a credit
	 * account.
	 */
	FormLabel amountLabel;
	InfoIcon amountInfoIcon;
	
	public AccountForm(
			Account account,
			AccountType accountType, boolean favorite,
			Window parent,
			FormMode mode,
			AppContext session) {
		
		super(parent, mode, session);
		
		this.accountModel = new AccountModel(account, accountType, favorite,
				mode, Resources, Main.getSettings());

		this.session = session;
		this.mode = mode;

		setTitle(Messages.getString("AccountForm.title"));
		
		// Runs last, after the model and mode are set, because initComponents reads both.
		initComponents();
		
	}
	
	@Override
	protected final void initComponents() {
	
		super.initComponents();
		
		// The large-icon setting picks style 2, otherwise style 1, for both info icons.
		int iconStyle = DatabaseService.useLargeIcons() ? 2 : 1;
		
		BufferedImage infoIconImage = null;
		
		// If the image cannot be read the error is printed and the icons get a null image.
		try {
			infoIconImage = ImageIO.read(
					ImageResourceLoader.class.getResource("info_icon.png"));
		}
		catch (final IOException e) {
			e.printStackTrace();
		}
		
		mainPanel.setBorder(new EmptyBorder(20, 15, 0, 15));
		
		// Column 0 holds labels; column 1, at least 200 px wide and growing, holds inputs.
		// Auto-height warning rows 0, 3, 5 and 8 sit above the 25 px field rows they refer to,
		// e.g. row 0 warns about the name field in row 1. Cells are placed by index, so the order
		// of the add calls below does not decide position.
		formPanel.setLayout(new MigLayout(
				"gapx 25, gapy 0",
				"[grow][200:n,grow]",
				"[][25]20[25]20[][25]20[][25]20[25]20[][25]"));

	// error label: name
		
		boolean nameNotDefined = false;
		boolean duplicateName = false;
		boolean longName = false;
		
		if (warnings.contains(AccountWarning.ACCOUNT_NAME_NOT_DEFINED))
			nameNotDefined = true;
		if (warnings.contains(AccountWarning.DUPLICATE_ACCOUNT_NAME))
			duplicateName = true;
		if (warnings.contains(AccountWarning.LONG_ACCOUNT_NAME))
			longName = true;

		FormLabel errorNameLabel = new FormLabel();
		errorNameLabel.setVisible(nameNotDefined || duplicateName || longName);

		// With several name warnings the label shows one, in this order: not defined, duplicate,
		// too long.
		if (nameNotDefined)
			errorNameLabel.setText(Messages.getString("Account.nameNotDefined"));
		else if (duplicateName)
			errorNameLabel.setText(Messages.getString("Account.duplicateAccountName"));
		else if (longName)
			errorNameLabel.setText(Messages.getString("Account.longName"));

		errorNameLabel.setForeground(ThemeColors.warningColor);

		// hidemode 3 lets a hidden warning take no space, so the form grows only when a warning
		// shows.
		formPanel.add(errorNameLabel, "hidemode 3,cell 1 0");
		
	// account name
		
		FormLabel accountNameLabel = new FormLabel();
		accountNameLabel.setText(Messages.getString("AccountForm.accountNameLabel.text")
				+ " *");
		formPanel.add(accountNameLabel, "cell 0 1");
		
		JTextField accountNameField = new JTextField(
				accountModel.getName());
		
		// flowx lets the favorite checkbox share this cell, aligned right.
		formPanel.add(accountNameField, "flowx,cell 1 1,grow");
		accountNameField.setColumns(10);
		
	// account type combo
		
		FormLabel accountTypeLabel = new FormLabel();
		accountTypeLabel.setText(Messages.getString("AccountForm.accountTypeLabel.text"));
		formPanel.add(accountTypeLabel, "cell 0 2");
		
		ChoiceBox accountTypeChoice = new ChoiceBox(
				accountModel.getAccountTypes()
				.toArray());
		
		accountTypeChoice.setSelectedItem(accountModel.getSelectedAccountType());
		formPanel.add(accountTypeChoice, "cell 1 2,grow");
		
		InfoIcon accountTypeInfoIcon = new InfoIcon(infoIconImage, 25, 25, iconStyle);
		ComponentUtils.addTooltip(
				accountTypeInfoIcon, Messages.getString("AccountForm.accountsDescriptions.text"));
		// The info icon shares cell 1 2 with the type choice.
		formPanel.add(accountTypeInfoIcon, "cell 1 2, alignx left");

	// error label: bank name 
		
		FormLabel errorBankLabel = new FormLabel();
		boolean longBankName = false;
		
		if (warnings.contains(AccountWarning.LONG_BANK_NAME))
			longBankName = true;

		errorBankLabel.setVisible(longBankName);

		// The bank-name warning reuses the long account name text.
		errorBankLabel.setText(Messages.getString("Account.longName"));
		
		errorBankLabel.setForeground(ThemeColors.warningColor);

		formPanel.add(errorBankLabel, "hidemode 3,cell 1 3");
		
	// error label: account number
		
		FormLabel errorAccountNumberLabel = new FormLabel();
		boolean longNumber = false;
		
		if (warnings.contains(AccountWarning.LONG_ACCOUNT_NUMBER))
			longNumber = true;

		errorAccountNumberLabel.setVisible(longNumber);

		errorAccountNumberLabel.setText(Messages.getString("Account.longNumber"));

		errorAccountNumberLabel.setForeground(ThemeColors.warningColor);

		formPanel.add(errorAccountNumberLabel, "hidemode 3,cell 1 5");
		
	// bank account number
		
		FormLabel accountNumberLabel = new FormLabel();
		accountNumberLabel.setText(Messages.getString("AccountForm.accountNumberLabel.text"));
		formPanel.add(accountNumberLabel, "cell 0 6");
		
		JTextField accountNumberField = new JTextField(
				accountModel.getAccountNumber());
		
		formPanel.add(accountNumberField, "cell 1 6,grow");
		accountNumberField.setColumns(10);

	// bank name
		
		FormLabel bankNameLabel = new FormLabel();
		bankNameLabel.setText(Messages.getString("AccountForm.bankNameLabel.text"));
		// Added after the account number but placed in row 4, above it, by its cell constraint.
		formPanel.add(bankNameLabel, "cell 0 4");
		
		JTextField bankNameField = new JTextField(
				accountModel.getBankName());
		
		formPanel.add(bankNameField, "cell 1 4,grow");
		bankNameField.setColumns(10);
		
	// currency
		
		FormLabel currencyLabel = new FormLabel();
		currencyLabel.setText(Messages.getString("AccountForm.currencyLabel.text"));
		formPanel.add(currencyLabel, "cell 0 7");

		ChoiceBox currencyChoice = new ChoiceBox(
				accountModel.getCurrencies()
				.toArray());
		
		currencyChoice.setSelectedItem(accountModel.getSelectedCurrency());
		// The prototype value sizes the combo from the default currency rather than by measuring
		// every entry.
		currencyChoice.setPrototypeDisplayValue(Resources.getDefaultCurrency());
		currencyChoice.setEnabled(accountModel.isCurrencyEditable());
		formPanel.add(currencyChoice, "cell 1 7,grow");

	// error label: opening balance
		
		FormLabel errorOpeningBalanceLabel = new FormLabel();
		boolean openingBalanceNotDefined = false;
		boolean longOpeningBalance = false;
		
		if (warnings.contains(AccountWarning.OPENING_BALANCE_NOT_DEFINED))
			openingBalanceNotDefined = true;
		if (warnings.contains(AccountWarning.LONG_OPENING_BALANCE))
			longOpeningBalance = true;

		errorOpeningBalanceLabel.setVisible(

				openingBalanceNotDefined
				|| longOpeningBalance);

		// Not defined takes precedence over too long and shows the valid-number text.
		if (openingBalanceNotDefined)
			errorOpeningBalanceLabel.setText(Messages.getString("Account.validNumber"));
		else if (longOpeningBalance)
			errorOpeningBalanceLabel.setText(Messages.getString("Account.longNumber"));
			
		errorOpeningBalanceLabel.setForeground(ThemeColors.warningColor);

		formPanel.add(errorOpeningBalanceLabel, "hidemode 3,cell 1 8");
		
	// opening balance label
		
		boolean forCreditAccount = ((AccountType)
				accountModel.getSelectedAccountType().getValue())
				.equals(AccountType.CREDIT_ACCOUNT) ? true : false;
		
		String text;
		
		if (forCreditAccount)
			text = Messages.getString("AccountForm.creditAmountLabel.text");
		else
			text = Messages.getString("AccountForm.openingBalanceLabel.text");

		// The asterisk marks a required field, as on the name label.
		amountLabel = new FormLabel(text + " *");
		formPanel.add(amountLabel, "cell 0 9");
		
		amountInfoIcon = new InfoIcon(infoIconImage, 25, 25, iconStyle);
		amountInfoIcon.setVisible(forCreditAccount);
		ComponentUtils.addTooltip(amountInfoIcon, Messages.getString("AccountForm.creditAmountInfoIcon.text"));
		// The icon shares the label's cell; hidemode 3 removes it from the layout when it is
		// hidden.
		formPanel.add(amountInfoIcon, "cell 0 9,alignx left, hidemode 3");
		
	// opening balance field

		AmountField amountField = new AmountField();
		amountField.setText(
				accountModel.getAmountText());
		formPanel.add(amountField, "cell 1 9,grow");

	// favorites checkbox
		
		CheckBox favoriteCheckBox = new CheckBox(
				Messages.getString("AccountForm.favoriteCheckBox.text"));
		favoriteCheckBox.setSelected(accountModel.isFavorite());
		favoriteCheckBox.addItemListener(new FavoriteCheckBoxListener(this));
		formPanel.add(favoriteCheckBox, "cell 1 1,alignx right,growy");
		
	// button control
		
		String btnUpdateText;
		
		// Only UPDATE_ACCOUNT gets the update text; every other mode gets the save text.
		if (mode.equals(FormMode.UPDATE_ACCOUNT))
			btnUpdateText = Messages.getString("AccountForm.btnUpdate.text");
		else
			btnUpdateText = Messages.getString("AccountForm.btnSave.text");
		
		saveButton.setText(btnUpdateText);
		cancelButton.setText(Messages.getString("AccountForm.btnCancel.text"));
		
		// Listeners are attached after every control has its initial value, so setting those
		// values above fires none of them.
		accountNameField.getDocument().addDocumentListener(
				new AccountNameListener(this, accountNameField));
		
		accountTypeChoice.addItemListener(
				new AccountTypeListener(this, accountTypeChoice));
		
		accountNumberField.getDocument().addDocumentListener(
				new AccountNumberListener(this, accountNumberField));
		
		bankNameField.getDocument().addDocumentListener(
				new BankNameListener(this, bankNameField));
		
		currencyChoice.addItemListener(
				new CurrencyListener(this, currencyChoice));
		
		amountField.getDocument().addDocumentListener(
				new AmountListener(this, amountField));
		
		// Sizes the dialog to the laid-out components, including any visible warning rows.
		pack();
		
	}

	@Override
	public final void onSave() {

		// The dialog closes only when the save succeeds.
		try {
			
			accountModel.save();

			Main.getMainView().accountsChanged();
			
			dispose();
			
		}
		
		catch (final DatabaseException e) {
			// Database errors are only printed; the dialog stays open with its values.
			e.printStackTrace();
		}
		
		catch (final InUseException e) {
			
			// A missing exchange rate opens a new-rate form owned by this dialog, prefilled with
			// today, the default currency as source, the account's currency as target and a rate
			// of 1. Nothing retries the account save here, so the user must save again after
			// entering the rate.
			if (e.hasWarning(AccountWarning.EXCHANGE_RATE_NOT_SET)) {
				ExchangeRate rate = new ExchangeRate(session);
				rate.setDate(AppDates.today());
				rate.setFromCurrency(Resources.getDefaultCurrency());
				rate.setToCurrency(accountModel.getAccount().getCurrency());
				rate.setRate(MoneyUtil.toAmount(1));
				
				ExchangeRateForm rateForm = new ExchangeRateForm(
						rate, this,
						FormMode.NEW_EXCHANGE_RATE, Resources);
				rateForm.showDialog();
				
			}
			else {
				// Other warnings replace the inherited warnings set that initComponents reads,
				// then refreshForm is called.
				warnings = e.getWarnings();
				refreshForm();
			}
			
		}

	}
	
	@Override
	protected final void onCancel() {
		dispose();
	}

	/**
	 * Manual launcher: sets the system look and feel, initializes a test data source and opens an
	 * empty new-account form with no parent window. Failures at either step are printed, and a
	 * failed look and feel keeps the default one.
	 */
	public static void main(String[] args) {
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (final InstantiationException e) {
			e.printStackTrace();
		}
		catch (final IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (final UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		
		try {
			InitDataSourceTest.initialize();
			
			AccountForm f = new AccountForm(null, null, false, null,
					FormMode.NEW_ACCOUNT,
					InitDataSourceTest.getContext());
			
			f.showDialog();
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		
	}

}
