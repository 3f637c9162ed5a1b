/*
 * Builds a dialog for creating or editing an account on top of the shared Form base, with an
 * AccountFormModel holding the values. initComponents lays out label and field pairs in a
 * two-column MigLayout grid and shows a validation label above a field when its fail is in
 * validationFails. Each field gets a listener that writes every edit straight into the model. save
 * calls the model's save: on success it notifies the GUI aggregator and closes, a missing exchange
 * rate opens a prefilled ExchangeRateForm, and other fails are stored and the form refreshed.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.gui.common.models.AccountFormModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.CheckBox;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.util.time.DateUtilsCustom;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class AccountForm extends Form {

	/**
	 * Receives every edit from the listeners below, so when save runs it already holds the current
	 * content of all fields.
	 */
	private AccountFormModel accountFormModel;
	/**
	 * Read by initComponents to choose the OK button text, which is why the constructor assigns it
	 * before calling initComponents.
	 */
	private FormMode mode = null;

	/**
	 * Kept so that save can build an ExchangeRate for this user's configuration.
	 */
	private UserConfig userConfig;

	/**
	 * Kept as a field, together with creditAmountInfoIcon, because the account type listener must
	 * retitle this label after initComponents has returned.
	 */
	private Label openingBalanceLabel;

	/**
	 * Shown only for credit accounts; the account type listener toggles it when the selection
	 * changes.
	 */
	private ImageComponent creditAmountInfoIcon;

	public AccountForm(Account account, AccountTypes accountType, boolean favorite, Window owner, FormMode mode, UserConfig userConfig) {
		super(owner, mode, userConfig);

		// config is the base class field set by the super call, and the model reports through the
		// application-wide model event aggregator.
		accountFormModel = new AccountFormModel(account, accountType, favorite, mode, config, Main.getModelEventAggregator());

		this.userConfig = userConfig;
		// Must come before initComponents, because its button text check calls mode.equals and
		// would throw a NullPointerException on a null mode.
		this.mode = mode;

		setTitle(bundle.getString("AccountForm.title"));

		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// Passed to each ImageComponent: 2 on a Retina display, otherwise 1.
		int imageScale = Application.isRetina() ? 2 : 1;

		BufferedImage infoIcon = null;

		// The image is read once and both info icons share it; on an IOException the trace is
		// printed and infoIcon stays null.
		try {
			infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mainPanel.setBorder(new EmptyBorder(20, 15, 0, 15));

		// The ten rows hold validation label, field, field, validation label, field, validation
		// label, field, field, validation label, field. The unsized rows (0, 3, 5, 8) hold
		// validation labels. The field column is at least 200 pixels wide.
		fieldsPanel.setLayout(new MigLayout("gapx 25, gapy 0", "[grow][200:n,grow]", "[][25]20[25]20[][25]20[][25]20[25]20[][25]"));

		// When several name fails are present, one message wins: an undefined name beats a
		// duplicate, and a duplicate beats a name that is too long.
		boolean accNameNotDefined = validationFails.contains(Account.AccountValidationFail.ACCOUNT_NAME_NOT_DEFINED);
		boolean duplicateAccName = validationFails.contains(Account.AccountValidationFail.DUPLICATE_ACCOUNT_NAME);
		boolean longAccName = validationFails.contains(Account.AccountValidationFail.LONG_ACCOUNT_NAME);

		Label accountNameValidationLabel = new Label();
		accountNameValidationLabel.setVisible(accNameNotDefined || duplicateAccName || longAccName);
		if (accNameNotDefined)
			accountNameValidationLabel.setText(bundle.getString("Account.nameNotDefined"));
		else if (duplicateAccName)
			accountNameValidationLabel.setText(bundle.getString("Account.duplicateAccountName"));
		else if (longAccName)
			accountNameValidationLabel.setText(bundle.getString("Account.longName"));
		accountNameValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		// With hidemode 3 a hidden label takes no space, so its unsized row collapses when the
		// name has no fault.
		fieldsPanel.add(accountNameValidationLabel, "hidemode 3,cell 1 0");

		Label accountNameLabel = new Label();
		accountNameLabel.setText(new StringBuilder(bundle.getString("AccountForm.accountNameLabel.text")).append(" *").toString());
		fieldsPanel.add(accountNameLabel, "cell 0 1");

		final JTextField accountNameTextField = new JTextField(accountFormModel.getAccountName());
		// flowx lets this cell also hold the favorite checkbox, which sits to the right of the
		// name field.
		fieldsPanel.add(accountNameTextField, "flowx,cell 1 1,grow");
		accountNameTextField.setColumns(10);

		Label accountTypeLabel = new Label();
		accountTypeLabel.setText(bundle.getString("AccountForm.accountTypeLabel.text"));
		fieldsPanel.add(accountTypeLabel, "cell 0 2");

		final ComboBox accountTypeComboBox = new ComboBox(accountFormModel.getAccountTypes().toArray());
		accountTypeComboBox.setSelectedItem(accountFormModel.getAccountType());
		fieldsPanel.add(accountTypeComboBox, "cell 1 2,grow");

		// Shares cell 1 2 with the account type combo box, aligned left after it.
		ImageComponent accountsInfoIcon = new ImageComponent(infoIcon, 25, 25, imageScale);
		ToolTip.createToolTip(accountsInfoIcon, bundle.getString("AccountForm.accountsDescriptions.text"));
		fieldsPanel.add(accountsInfoIcon, "cell 1 2, alignx left");

		Label bankNameValidationLabel = new Label();
		// Bank name has only one fail, so the text is set unconditionally and only visibility
		// depends on validationFails.
		bankNameValidationLabel.setVisible(validationFails.contains(Account.AccountValidationFail.LONG_BANK_NAME));
		bankNameValidationLabel.setText(bundle.getString("Account.longName"));
		bankNameValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(bankNameValidationLabel, "hidemode 3,cell 1 3");

		Label accountNumberValidationLabel = new Label();
		accountNumberValidationLabel.setVisible(validationFails.contains(Account.AccountValidationFail.LONG_ACCOUNT_NUMBER));
		accountNumberValidationLabel.setText(bundle.getString("Account.longNumber"));
		accountNumberValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		// Placed in row 5, directly above the account number field in row 6, even though the bank
		// name rows are added later in the code.
		fieldsPanel.add(accountNumberValidationLabel, "hidemode 3,cell 1 5");

		Label accountNumberLabel = new Label();
		accountNumberLabel.setText(bundle.getString("AccountForm.accountNumberLabel.text"));
		fieldsPanel.add(accountNumberLabel, "cell 0 6");

		final JTextField accountNumberTextField = new JTextField(accountFormModel.getAccountNumber());
		fieldsPanel.add(accountNumberTextField, "cell 1 6,grow");
		accountNumberTextField.setColumns(10);

		Label bankNameLabel = new Label();
		bankNameLabel.setText(bundle.getString("AccountForm.bankNameLabel.text"));
		fieldsPanel.add(bankNameLabel, "cell 0 4");

		final JTextField bankNameTextField = new JTextField(accountFormModel.getBankName());
		fieldsPanel.add(bankNameTextField, "cell 1 4,grow");
		bankNameTextField.setColumns(10);

		Label currencyLabel = new Label();
		currencyLabel.setText(bundle.getString("AccountForm.currencyLabel.text"));
		fieldsPanel.add(currencyLabel, "cell 0 7");

		final ComboBox currencyComboBox = new ComboBox(accountFormModel.getCurrencies().toArray());
		currencyComboBox.setSelectedItem(accountFormModel.getCurrency());
		// The base currency serves as the prototype value that sizes the combo box's display
		// width.
		currencyComboBox.setPrototypeDisplayValue(config.getBaseCurrency());
		// Whether the currency can be changed is left entirely to the model.
		currencyComboBox.setEnabled(accountFormModel.isCurrencyChooserEnabled());
		fieldsPanel.add(currencyComboBox, "cell 1 7,grow");

		boolean openingBalanceNotDefined = validationFails.contains(Account.AccountValidationFail.OPENING_BALANCE_NOT_DEFINED);
		boolean longOpeningBalance = validationFails.contains(Account.AccountValidationFail.LONG_OPENING_BALANCE);

		Label openingBalanceValidationLabel = new Label();
		openingBalanceValidationLabel.setVisible(openingBalanceNotDefined || longOpeningBalance);
		// An undefined opening balance takes precedence and shows the valid-number message; a
		// balance that is too long shows the long-number message.
		if (openingBalanceNotDefined)
			openingBalanceValidationLabel.setText(bundle.getString("Account.validNumber"));
		else if (longOpeningBalance)
			openingBalanceValidationLabel.setText(bundle.getString("Account.longNumber"));
		openingBalanceValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(openingBalanceValidationLabel, "hidemode 3,cell 1 8");

		// The account type's DomainItem wraps an AccountTypes value. For CREDIT_ACCOUNT the row
		// reads as a credit amount and the info icon is shown; any other type reads as an opening
		// balance.
		final boolean isCredit = ((AccountTypes) accountFormModel.getAccountType().getObject()).equals(AccountTypes.CREDIT_ACCOUNT);
		final String balanceText = isCredit ? bundle.getString("AccountForm.creditAmountLabel.text") : bundle
				.getString("AccountForm.openingBalanceLabel.text");
		openingBalanceLabel = new Label(new StringBuilder(balanceText).append(" *").toString());
		fieldsPanel.add(openingBalanceLabel, "cell 0 9");

		// Shares cell 0 9 with the balance label; hidemode 3 frees its space when it is hidden.
		creditAmountInfoIcon = new ImageComponent(infoIcon, 25, 25, imageScale);
		creditAmountInfoIcon.setVisible(isCredit);
		ToolTip.createToolTip(creditAmountInfoIcon, bundle.getString("AccountForm.creditAmountInfoIcon.text"));
		fieldsPanel.add(creditAmountInfoIcon, "cell 0 9,alignx left, hidemode 3");

		final TextField openingBalanceBigDecimalTextField = new TextField();
		openingBalanceBigDecimalTextField.setText(accountFormModel.getOpeningBalance());
		fieldsPanel.add(openingBalanceBigDecimalTextField, "cell 1 9,grow");

		final CheckBox favoriteCheckBox = new CheckBox(bundle.getString("AccountForm.favoriteCheckBox.text"));
		favoriteCheckBox.setSelected(accountFormModel.isFavorite());
		// Maps the checkbox's SELECTED and DESELECTED events onto the model's favorite flag.
		favoriteCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					accountFormModel.setFavorite(true);
				} else if (event.getStateChange() == ItemEvent.DESELECTED) {
					accountFormModel.setFavorite(false);
				}
			}
		});
		// Shares the flowx cell of the name field, right aligned.
		fieldsPanel.add(favoriteCheckBox, "cell 1 1,alignx right,growy");

		String text = "";
		// UPDATE_ACCOUNT mode gets the update caption; every other mode gets the save caption.
		if (mode.equals(FormMode.UPDATE_ACCOUNT)) {
			text = bundle.getString("AccountForm.btnUpdate.text");
		} else {
			text = bundle.getString("AccountForm.btnSave.text");
		}
		btnOk.setText(text);

		btnCancel.setText(bundle.getString("AccountForm.btnCancel.text"));

		// Each insertion or removal sends the whole current text to the model, so the model stays
		// in step with every keystroke.
		accountNameTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent event) {
				accountFormModel.setAccountName(accountNameTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				accountFormModel.setAccountName(accountNameTextField.getText());
			}

			// changedUpdate reports only attribute changes, which carry no text change, so there
			// is nothing to copy.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		accountTypeComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; acting only on SELECTED updates the model once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					accountFormModel.setAccountType((DomainItem) accountTypeComboBox.getSelectedItem());

					// Repeats the credit check from initComponents against the newly stored type,
					// so the label and icon follow the selection.
					final boolean isCredit = ((AccountTypes) accountFormModel.getAccountType().getObject())
							.equals(AccountTypes.CREDIT_ACCOUNT);
					final String balanceText = isCredit ? bundle.getString("AccountForm.creditAmountLabel.text") : bundle
							.getString("AccountForm.openingBalanceLabel.text");

					openingBalanceLabel.setText(new StringBuilder(balanceText).append(" *").toString());
					creditAmountInfoIcon.setVisible(isCredit);
					// Re-packs because the label width and the icon's visibility can change the
					// preferred size of the dialog.
					pack();
				}
			}
		});

		accountNumberTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				accountFormModel.setAccountNumber(accountNumberTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				accountFormModel.setAccountNumber(accountNumberTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		bankNameTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				accountFormModel.setBankName(bankNameTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				accountFormModel.setBankName(bankNameTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		currencyComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					accountFormModel.setCurrency((DomainItem) currencyComboBox.getSelectedItem());
				}
			}
		});

		// The opening balance is passed on as raw text; nothing is parsed or checked in this
		// listener.
		openingBalanceBigDecimalTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				accountFormModel.setOpeningBalance(openingBalanceBigDecimalTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				accountFormModel.setOpeningBalance(openingBalanceBigDecimalTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		// Sizes the dialog to the preferred size of the finished layout.
		pack();
	}

	@Override
	public void save() {
		try {
			// If the model's save throws, neither the notification nor dispose runs, so the dialog
			// stays open.
			accountFormModel.save();

			Main.getGuiEventAggregator().notifyAccountsStateChanged();

			dispose();
		} catch (DataSourceException e) {
			// A data source failure only prints the trace; the form stays open with its current
			// values.
			e.printStackTrace();
		} catch (ValidationException exception) {
			// Show exchange Rate Form
			if (exception.containsValidationFail(Account.AccountValidationFail.EXCHANGE_RATE_NOT_SET)) {
				// Prefills a new rate for today, from the base currency to the account's currency,
				// at a starting value of 1.
				ExchangeRate exchangeRate = new ExchangeRate(userConfig);

				exchangeRate.setDate(DateUtilsCustom.getToday());
				exchangeRate.setFirstCurrency(config.getBaseCurrency());
				exchangeRate.setSecondCurrency(accountFormModel.getAccount().getCurrency());
				exchangeRate.setExchangeRate(BigDecimalFactory.getExchangeRateBigDecimal(1));

				// This form is the owner. validationFails is not updated in this branch, so the
				// account form keeps its current labels.
				ExchangeRateForm exchangeRateForm = new ExchangeRateForm(exchangeRate, this, FormMode.NEW_EXCHANGE_RATE, config);
				exchangeRateForm.init();
			} else {
				// Stores the new fails for initComponents to read when it decides which validation
				// labels to show, then calls refresh.
				validationFails = exception.getValidationFails();
				refresh();
			}
		}
	}

	@Override
	protected void cancel() {
		dispose();
	}

	/**
	 * Opens a new-account form against a test data source, with no account, type or owner.
	 */
	public static void main(String[] args) {

		try {
			// If the look and feel cannot be set, the trace is printed and startup goes on.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		try {

			InitDataSourceTest.init();

			// NEW_ACCOUNT mode with a null account, type and owner; the model is left to supply
			// the defaults.
			AccountForm dialog = new AccountForm(null, null, false, null, FormMode.NEW_ACCOUNT, InitDataSourceTest.getUserConfig());

			dialog.init();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
