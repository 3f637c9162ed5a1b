/*
 * Builds a dialog for creating, updating or executing a transaction, and keeps a
 * TransactionFormModel in step with every edit. initComponents lays out the type, account,
 * exchange-rate, payee, category, date, amount and comment fields on a 17-row MigLayout grid. Each
 * field's listener writes straight into the model, and the type and account choices also call the
 * inherited refresh(). The recurrence button opens a RecurrenceForm and stores the confirmed
 * pattern. save() hands the model to persistence and closes the dialog on success; on a validation
 * failure it keeps the dialog open with the reported fails.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.TransactionFormModel;
import com.solrero.finance.gui.common.resources.ValidationMessagesMapper;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.CalendarPopup;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Colors;
import com.rits.cloning.Cloner;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Form dialog whose widgets read their initial values and visibility from transactionFormModel and
 * from the inherited validationFails set. Edits travel back only through the listeners installed
 * in initComponents.
 */
public class TransactionForm extends Form {
	/**
	 * Receives every field edit as it happens; save() and getTransactionFormModel expose it.
	 */
	private TransactionFormModel transactionFormModel;

	/**
	 * Set true only when a new recurrence is confirmed in this dialog, and cleared when the remove
	 * icon is clicked. initComponents uses it to decide whether that icon is shown.
	 */
	private boolean recurrenceCreated;

	private MigLayout layout;
	private CalendarPopup calendarComboBox;

	/**
	 * Kept here because initComponents picks the OK button caption from it, so it must be assigned
	 * before initComponents runs.
	 */
	private FormMode mode = null;

	/**
	 * Held as a field, unlike the other combo boxes, because refreshSubcategoryComboBox replaces
	 * its model when the category changes.
	 */
	private ComboBox subcategoryComboBox;

	public TransactionForm(Transaction transaction, Account account, Window owner, FormMode mode, RecurrentTransaction.TransactionsSelection selection, UserConfig config) {
		super(owner, mode, config);

		// The model is created before initComponents is called, because every widget reads its
		// starting value from it.
		this.transactionFormModel = new TransactionFormModel(transaction, account, mode, selection, config, Main.getModelEventAggregator());
		this.mode = mode;

		setTitle(bundle.getString("TransactionForm.title"));
		initComponents();
	}

	/**
	 * Builds every widget from the current model and validationFails state, then sizes the window
	 * with pack(). Visibility choices such as transfer-only fields and validation labels are fixed
	 * here from the state at the time of the call.
	 */
	protected void initComponents() {
		super.initComponents();

		// Passed to each ImageComponent: 2 on a retina display, otherwise 1.
		int imageScale = Application.isRetina() ? 2 : 1;

		BufferedImage infoIcon = null;
		// If reading fails, the stack trace is printed and infoIcon stays null; it is still passed
		// to both info-icon components below.
		try {
			infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		mainPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
		// Two columns separated by 20px, the second taking at least 50% and growing. The 17 rows
		// run from 0 to 16. The field rows 0, 2, 9, 10, 12, 14 and 16 have fixed heights, and
		// validation labels sit in the unsized rows 1, 3, 6, 11, 13 and 15, just above their
		// fields. Rows 4, 5, 7 and 8 are also unsized. With "hidemode 3", a hidden label takes no
		// space.
		layout = new MigLayout("gapy 0", "[]20[50%,grow]", "[25]20[][25:25]20[][][][][][]20[25:25]20[25:25]20[][25:25]20[][25:25]20[][25:25]");
		fieldsPanel.setLayout(layout);

		// Account
		String accountLabelText = transactionFormModel.isTransfer() ? bundle.getString("TransactionForm.fromAccountLabel.text") : bundle.getString("TransactionForm.accountLabel.text");
		Label accountLabel = new Label(accountLabelText + " *");
		fieldsPanel.add(accountLabel, "cell 0 2");

		// Account validation fail
		Label accountValidationLabel = new Label();
		// Shown only if the last validation reported ACCOUNT_NOT_DEFINED; the text is set
		// regardless so a later rebuild only needs visibility.
		accountValidationLabel.setVisible(validationFails.contains(Transaction.TransactionValidationFail.ACCOUNT_NOT_DEFINED));
		accountValidationLabel.setText(bundle.getString("Transaction.accountNotDefined"));
		accountValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(accountValidationLabel, "hidemode 3,cell 1 1,alignx left");

		ComboBox accountsComboBox = new ComboBox(new DefaultComboBoxModel(transactionFormModel.getAccounts().toArray()));
		accountsComboBox.setSelectedItem(transactionFormModel.getAccount());
		// Reacts only to SELECTED, ignoring the DESELECTED event fired for the previously chosen
		// account. This way the model is updated and refresh() runs once per change.
		accountsComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					transactionFormModel.setAccount((Account) accountsComboBox.getSelectedItem());
					refresh();
				}
			}
		});

		fieldsPanel.add(accountsComboBox, "flowx,cell 1 2,grow");

		// To Account
		Label toAccountLabel = new Label(bundle.getString("TransactionForm.toAccountLabel.text") + " *");
		// The target account row appears only for transfers; with hidemode 3 it collapses
		// otherwise.
		toAccountLabel.setVisible(transactionFormModel.isTransfer());
		fieldsPanel.add(toAccountLabel, "hidemode 3,cell 0 4");

		// To account validation fail
		Label toAccountValidationLabel = new Label();
		toAccountValidationLabel.setVisible(validationFails.contains(Transaction.TransactionValidationFail.TO_ACCOUNT_NOT_DEFINED));
		toAccountValidationLabel.setText(bundle.getString("Transaction.toAccountNotDefined"));
		toAccountValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(toAccountValidationLabel, "hidemode 3,cell 1 3,alignx left");

		ComboBox toAccountsComboBox = new ComboBox(new DefaultComboBoxModel(transactionFormModel.getToAccounts().toArray()));
		toAccountsComboBox.setPreferredSize(new Dimension(0, 25));
		toAccountsComboBox.setSelectedItem(transactionFormModel.getToAccount());
		toAccountsComboBox.setVisible(transactionFormModel.isTransfer());
		toAccountsComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					transactionFormModel.setToAccount((Account) toAccountsComboBox.getSelectedItem());
					refresh();
				}
			}
		});

		fieldsPanel.add(toAccountsComboBox, "flowx,hidemode 3,cell 1 4,grow");

		// Payee
		Label payeeLabel = new Label(transactionFormModel.isDeposit() ? bundle.getString("TransactionForm.payerLabel.text") : bundle.getString("TransactionForm.payeeLabel.text"));
		payeeLabel.setPreferredSize(new Dimension(0, 0));
		payeeLabel.setVisible(! transactionFormModel.isTransfer());
		fieldsPanel.add(payeeLabel, "hidemode 3,cell 0 8");

		// An empty 25px-high panel spanning both columns of row 5. It is visible only for
		// transfers between accounts of different currencies, and adds vertical space above the
		// exchange-rate rows.
		Panel exchangeRateGap = new Panel();
		exchangeRateGap.setPreferredSize(new Dimension(0, 25));
		exchangeRateGap.setVisible(transactionFormModel.isTransferBetweenDifferentCurrencies());
		fieldsPanel.add(exchangeRateGap, "hidemode 3,cell 0 5 2 1,grow");

		// Exchange rate validation fail
		Label exchangeRateValidationFail = new Label();
		exchangeRateValidationFail.setVisible(validationFails.contains(Transaction.TransactionValidationFail.EXCHANGE_RATE_NOT_DEFINED));
		exchangeRateValidationFail.setText(bundle.getString("Transaction.exchangeRateNotDefined"));
		exchangeRateValidationFail.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(exchangeRateValidationFail, "hidemode 3,cell 1 6");

		ComboBox payeeComboBox = new ComboBox(new DefaultComboBoxModel(transactionFormModel.getPayees().toArray()));
		payeeComboBox.setEditable(true);
		// Payee accepts free text: the editor gets an AutoSelection document bound to this combo
		// box, installed before the stored payee is selected.
		JTextComponent payeeEditor = (JTextComponent) payeeComboBox.getEditor().getEditorComponent();
		payeeEditor.setDocument(new ComboBox.AutoSelection(payeeComboBox));
		payeeComboBox.setPreferredSize(new Dimension(0, 25));
		payeeComboBox.setSelectedItem(transactionFormModel.getPayee());
		payeeComboBox.setVisible(! transactionFormModel.isTransfer());

		// Unlike the account listener, this does not filter on SELECTED. It writes the current
		// selection on both the deselect and select events, so the last write holds the new value.
		payeeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
			transactionFormModel.setPayee((String) payeeComboBox.getSelectedItem());
			}
		});
		fieldsPanel.add(payeeComboBox, "hidemode 3,cell 1 8,grow");

		// Exchange rate
		Label exchRateLabel = new Label(bundle.getString("TransactionForm.exchRateDescCurrencyLabel.text") + " *");
		exchRateLabel.setVisible(transactionFormModel.isTransferBetweenDifferentCurrencies());
		fieldsPanel.add(exchRateLabel, "hidemode 3,cell 0 7");

		// One horizontal row: slash text, source currency code, rate field, target currency code.
		// It is shown only when the two transfer accounts use different currencies.
		Panel exchangeRatePanel = new Panel();
		exchangeRatePanel.setPreferredSize(new Dimension(0, 25));
		exchangeRatePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		exchangeRatePanel.setVisible(transactionFormModel.isTransferBetweenDifferentCurrencies());
		fieldsPanel.add(exchangeRatePanel, "flowx,hidemode 3,cell 1 7,grow");
		exchangeRatePanel.setLayout(new BoxLayout(exchangeRatePanel, BoxLayout.X_AXIS));

		JLabel slashLabel = new JLabel(bundle.getString("TransactionForm.slashLabel.text"));
		slashLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
		slashLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		exchangeRatePanel.add(slashLabel);

		Label exchRateFirstCurrencyLabel = new Label(transactionFormModel.getAccountCurrencyCode());
		exchRateFirstCurrencyLabel.setBorder(new EmptyBorder(0, 0, 0, 15));
		exchangeRatePanel.add(exchRateFirstCurrencyLabel);

		final TextField exchRateTextField = new TextField();
		exchRateTextField.setText(transactionFormModel.getExchangeRate());
		// Each insert or delete pushes the whole raw text to the model, so it always holds the
		// current string. Nothing is parsed here; problems surface as validation fails when
		// saving.
		exchRateTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
			transactionFormModel.setExchangeRate(exchRateTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
			transactionFormModel.setExchangeRate(exchRateTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {

			}
		});
		exchRateTextField.setBorder(new EmptyBorder(0, 5, 0, 0));
		exchangeRatePanel.add(exchRateTextField);

		Label exchRateSecondCurrencyLabel = new Label(transactionFormModel.getToAccountCurrencyCode());
		exchRateSecondCurrencyLabel.setBorder(new EmptyBorder(0, 15, 0, 0));
		exchangeRatePanel.add(exchRateSecondCurrencyLabel);

		// Transaction type
		JLabel typeLabel = new JLabel(bundle.getString("TransactionForm.typeLabel.text") + " *");
		fieldsPanel.add(typeLabel, "cell 0 0");
		// Grouping makes the three type buttons mutually exclusive. Selecting one fires DESELECTED
		// on the old button, which each listener ignores.
		ButtonGroup buttonGroup = new ButtonGroup();

		RadioButton withdrawalRadioButton = new RadioButton(config.getResourceBundle().getString("TransactionTypes.withdrawal"));
		withdrawalRadioButton.setSelected(transactionFormModel.isWithdrawal());
		withdrawalRadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
			// Switching to withdrawal updates the model's type, then refresh() is called. Fields
			// whose visibility depends on the type were set in initComponents from the model.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				transactionFormModel.setWithdrawal();
				refresh();
			}
			}
		});

		buttonGroup.add(withdrawalRadioButton);
		fieldsPanel.add(withdrawalRadioButton, "flowx,cell 1 0");

		RadioButton depositRadioButton = new RadioButton(config.getResourceBundle().getString("TransactionTypes.deposit"));
		depositRadioButton.setSelected(transactionFormModel.isDeposit());
		depositRadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				transactionFormModel.setDeposit();
				refresh();
			}
			}
		});

		buttonGroup.add(depositRadioButton);
		fieldsPanel.add(depositRadioButton, "cell 1 0,growx");

		RadioButton transferRadioButton = new RadioButton(config.getResourceBundle().getString("TransactionTypes.transfer"));
		transferRadioButton.setSelected(transactionFormModel.isTransfer());
		transferRadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				transactionFormModel.setTransfer();
				refresh();
			}
			}
		});

		buttonGroup.add(transferRadioButton);
		fieldsPanel.add(transferRadioButton, "cell 1 0,grow");

		// Category
		Label categoryLabel = new Label();
		categoryLabel.setText(bundle.getString("TransactionForm.categoryLabel.text"));
		fieldsPanel.add(categoryLabel, "cell 0 9");

		final ComboBox categoryComboBox = new ComboBox(new DefaultComboBoxModel(transactionFormModel.getCategories().toArray()));
		categoryComboBox.setEditable(true);

		JTextComponent categoryEditor = (JTextComponent)categoryComboBox.getEditor().getEditorComponent();
		categoryEditor.setDocument(new ComboBox.AutoSelection(categoryComboBox));
		categoryComboBox.setSelectedItem(transactionFormModel.getCategory());

		// Fires on every item event, including deselection and free typing. Each call stores the
		// category and rebuilds the subcategory list for it.
		categoryComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
			transactionFormModel.setCategory((String)categoryComboBox.getSelectedItem());
			refreshSubcategoryComboBox();
			}
		});

		fieldsPanel.add(categoryComboBox, "flowx,cell 1 9,grow");

		// Shows a hint tooltip next to the editable category box.
		ImageComponent categoryInfoIcon = new ImageComponent(infoIcon, 25, 25, imageScale);
		ToolTip.createToolTip(categoryInfoIcon, bundle.getString("TransactionForm.newCategoryInfoIcon.text"));
		fieldsPanel.add(categoryInfoIcon, "cell 1 9,alignx right,growy");

		// Subcategory
		Label subcategoryLabel = new Label();
		subcategoryLabel.setText(bundle.getString("TransactionForm.subcategoryLabel.text"));
		fieldsPanel.add(subcategoryLabel, "cell 0 10");

		subcategoryComboBox = new ComboBox(new DefaultComboBoxModel(transactionFormModel.getSubcategories().toArray()));
		// Enabled only if a category was selected when the form was built.
		// refreshSubcategoryComboBox changes the items but not this enabled state.
		subcategoryComboBox.setEnabled(categoryComboBox.getSelectedItem() != null);
		subcategoryComboBox.setEditable(true);

		JTextComponent subcategoryComboBoxEditor = (JTextComponent)subcategoryComboBox.getEditor().getEditorComponent();
		subcategoryComboBoxEditor.setDocument(new ComboBox.AutoSelection(subcategoryComboBox));
		subcategoryComboBox.setSelectedItem(transactionFormModel.getSubcategory());
		subcategoryComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
			transactionFormModel.setSubcategory((String)subcategoryComboBox.getSelectedItem());
			}
		});
		fieldsPanel.add(subcategoryComboBox, "cell 1 10,grow");

		ImageComponent subcategoryInfoIcon = new ImageComponent(infoIcon, 25, 25, imageScale);
		ToolTip.createToolTip(subcategoryInfoIcon, bundle.getString("TransactionForm.newSubcategoryInfoIcon.text"));
		fieldsPanel.add(subcategoryInfoIcon, "cell 1 10,alignx right,growy");

		// Transaction date validation fail.
		Label dateValidationFail = new Label();
		// One message covers both a missing planned date and a missing execution date.
		dateValidationFail.setVisible(validationFails.contains(Transaction.TransactionValidationFail.PLANNED_DATE_NOT_DEFINED) ||
				validationFails.contains(Transaction.TransactionValidationFail.EXECUTION_DATE_NOT_DEFINED));
		dateValidationFail.setText(bundle.getString("Transaction.dateNotDefined"));
		dateValidationFail.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(dateValidationFail, "hidemode 3,cell 1 11,alignx left");

		// Transaction date
		Label dateLabel = new Label();
		dateLabel.setText(bundle.getString("TransactionForm.dateLabel.text") + " *");
		fieldsPanel.add(dateLabel, "cell 0 12");

		Panel datePanel = new Panel();
		fieldsPanel.add(datePanel, "cell 1 12,grow");

		calendarComboBox = new CalendarPopup(transactionFormModel.getDate(), config.getCurrentLocale(), config.getDateFormat());
		calendarComboBox.setEnabled(transactionFormModel.isCalendarEnabled());
		// The date is written to the model only on the "datePickerCommit" command; other action
		// events from the popup leave the model unchanged.
		calendarComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			if ("datePickerCommit".equals(e.getActionCommand())) {
				transactionFormModel.setDate(calendarComboBox.getDate());
			}
			}
		});
		// Two equal-width columns with a 20px gap: the date picker on the left, the recurrence
		// button on the right.
		datePanel.setLayout(new GridLayout(0, 2, 20, 0));
		datePanel.add(calendarComboBox);

		Button recurrenceButton = new Button();
		recurrenceButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			RecurrenceForm form = null;
			// Editing an existing recurrence: the dialog gets a deep clone of the pattern, made
			// with the Cloner library. If the user cancels, the transaction's own pattern is never
			// touched. Only when isRecurrenceConfirmed is true after init returns is the edited
			// copy assigned back.
			if (transactionFormModel.getTransaction() instanceof RecurrentTransaction) {
				RecurrentTransaction transaction = (RecurrentTransaction) transactionFormModel.getTransaction();

				Cloner cloner = new Cloner();
				form = new RecurrenceForm(cloner.deepClone(transaction.getRecurrencePattern()),
						null, TransactionForm.this, FormMode.UPDATE_RECURRENCE, config);

				form.init();
				if (form.isRecurrenceConfirmed()) {
					transaction.setRecurrencePattern(form.getRecurrencePattern());
				}
			} else {
				// Creating a recurrence: the dialog starts from the form's current date. On
				// confirmation, the transaction date is moved to the pattern's begin date and the
				// model becomes recurrent. recurrenceCreated is then set so the remove icon can be
				// offered.
				form = new RecurrenceForm(null,
					transactionFormModel.getDate(), TransactionForm.this, FormMode.NEW_RECURRENCE, config);

				form.init();
				if (form.isRecurrenceConfirmed()) {
					transactionFormModel.setDate(form.getRecurrencePattern().getBeginDate());
					transactionFormModel.setRecurrent(form.getRecurrencePattern());
					recurrenceCreated = true;
					refresh();
				}
			}
			}
		});
		recurrenceButton.setVisible(transactionFormModel.isRecurrenceButtonVisible());
		recurrenceButton.setText(bundle.getString("TransactionForm.recurrenceButton.text"));
		datePanel.add(recurrenceButton);

		// The remove-recurrence icon shares cell 1 12 with the date panel. If its image cannot be
		// read, the icon is skipped and the stack trace is printed.
		try {
			final ImageComponent imageComponent = new ImageComponent(ImageIO.read(ImageResourceLoader.class.getResource("close_button.png")), 20, 20, Application.isRetina() ? 2 : 1);
			final JDialog toolTip = ToolTip.createToolTip(imageComponent, bundle.getString("TransactionForm.removeRecurrence"), 12);

			// Visible only when a recurrence was created in this dialog, not for transactions that
			// were already recurrent.
			imageComponent.setVisible(recurrenceCreated);
			imageComponent.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
				// Reverts the model to a simple transaction and clears the flag. The tooltip
				// dialog is disposed, since the icon it belongs to is about to go away, and then
				// refresh() is called.
				transactionFormModel.setSimple();
				recurrenceCreated = false;
				toolTip.dispose();
				refresh();
				}
			});
			fieldsPanel.add(imageComponent, "cell 1 12,alignx left,aligny center, hidemode 3");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// All three amount fails share one label, so only one message is shown. Precedence is: not
		// defined, then not negative, then too long. For example, if both AMOUNT_NOT_DEFINED and
		// LONG_AMOUNT are reported, the "amountNotDefined" text appears.
		boolean amountNotDefined = validationFails.contains(Transaction.TransactionValidationFail.AMOUNT_NOT_DEFINED);
		boolean amountNotNegative = validationFails.contains(Transaction.TransactionValidationFail.AMOUNT_NOT_NEGATIVE_VALUE);
		boolean amountLongNumber = validationFails.contains(Transaction.TransactionValidationFail.LONG_AMOUNT);

		Label amountValidationLabel = new Label();
		amountValidationLabel.setVisible(amountNotDefined || amountNotNegative || amountLongNumber);
		if (amountNotDefined) {
			amountValidationLabel.setText(bundle.getString("Transaction.amountNotDefined"));
		} else if (amountNotNegative) {
			amountValidationLabel.setText(bundle.getString("Transaction.amountNotNegative"));
		} else if (amountLongNumber) {
			amountValidationLabel.setText(bundle.getString("Transaction.amountLongNumber"));
		}
		amountValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(amountValidationLabel, "hidemode 3,cell 1 13");

		// Transaction amount
		Label amountLabel = new Label();
		amountLabel.setText(bundle.getString("TransactionForm.amountLabel.text") + " *");
		fieldsPanel.add(amountLabel, "cell 0 14");

		// Starts with the model's amount string; every keystroke or deletion sends the raw text
		// back to the model unchecked.
		final TextField amountBigDecimalTextField = new TextField(transactionFormModel.getAmount());
		amountBigDecimalTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
			transactionFormModel.setAmount(amountBigDecimalTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
			transactionFormModel.setAmount(amountBigDecimalTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		fieldsPanel.add(amountBigDecimalTextField, "cell 1 14,grow");

		// Shares cell 1 14 with the amount field and shows the source account's currency.
		Label currencyLabel = new Label(transactionFormModel.getAccountCurrencyCode());
		fieldsPanel.add(currencyLabel, "cell 1 14");

		// Comment
		boolean longComment = validationFails.contains(Transaction.TransactionValidationFail.LONG_COMMENT);

		Label commentValidationLabel = new Label();
		// The text is loaded only when LONG_COMMENT was reported; otherwise the label stays hidden
		// and empty.
		commentValidationLabel.setVisible(longComment);
		if (longComment) {
			commentValidationLabel.setText(bundle.getString("Transaction.longComment"));
		}
		commentValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(commentValidationLabel, "hidemode 3,cell 1 15");

		Label titleLabel = new Label();
		titleLabel.setText(bundle.getString("TransactionForm.commentLabel.text"));
		fieldsPanel.add(titleLabel, "cell 0 16");

		final TextField commentTextField = new TextField();
		commentTextField.setText(transactionFormModel.getComment());

		commentTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
			transactionFormModel.setComment(commentTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
			transactionFormModel.setComment(commentTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {

			}
		});
		fieldsPanel.add(commentTextField, "cell 1 16,grow");
		commentTextField.setColumns(10);

		// Added to the account cell (flowx) so the source currency code sits right of the account
		// combo box.
		Label firstCurrencyLabel = new Label(transactionFormModel.getAccountCurrencyCode());
		fieldsPanel.add(firstCurrencyLabel, "cell 1 2,alignx right");

		// Target currency code beside the to-account box, shown for transfers only.
		Label secondCurrencyLabel = new Label(transactionFormModel.getToAccountCurrencyCode());
		secondCurrencyLabel.setVisible(transactionFormModel.isTransfer());
		fieldsPanel.add(secondCurrencyLabel, "hidemode 3,cell 1 4,alignx right");

		String text = "";

		// Caption rules: "Execute" for EXECUTE_TRANSACTION; "Update" for the three update modes;
		// "Save" for every other mode, such as NEW_SIMPLE_TRANSACTION.
		if (mode.equals(FormMode.EXECUTE_TRANSACTION)) {
			text = bundle.getString("TransactionForm.btnExecute.text");
		} else if (mode.equals(FormMode.UPDATE_EXECUTED_TRANSACTION) || mode.equals(FormMode.UPDATE_SIMPLE_TRANSACTION) || mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)) {
			text = bundle.getString("TransactionForm.btnUpdate.text");
		} else {
			text =  bundle.getString("TransactionForm.btnSave.text");
		}
		btnOk.setText(text);
		btnCancel.setText(bundle.getString("TransactionForm.btnCancel.text"));

		// Runs after every component is added, so the dialog is sized to the full layout.
		pack();
	}

	/**
	 * Replaces the subcategory list with the model's list for the current category and selects the
	 * model's subcategory. It then installs a new AutoSelection editor document, in the same order
	 * initComponents uses.
	 */
	private void refreshSubcategoryComboBox() {
		subcategoryComboBox.setModel(new DefaultComboBoxModel<>(transactionFormModel.getSubcategories().toArray()));
		subcategoryComboBox.setSelectedItem(transactionFormModel.getSubcategory());

		JTextComponent subcategoryComboBoxEditor = (JTextComponent)subcategoryComboBox.getEditor().getEditorComponent();
		subcategoryComboBoxEditor.setDocument(new ComboBox.AutoSelection(subcategoryComboBox));
	}

	public TransactionFormModel getTransactionFormModel() {
		return transactionFormModel;
	}

	/**
	 * On success, persists through the model, announces the change on the GUI event aggregator and
	 * closes the dialog. If the transaction was already executed, a message dialog is shown and
	 * validationFails is left unchanged. Any other ValidationException replaces validationFails
	 * and calls refresh(); initComponents takes every validation label's visibility from that set.
	 * A DataSourceException prints the trace and shows its localized message in an error dialog
	 * with no title. In every failure case the dialog stays open.
	 */
	public void save() {
		try {
			transactionFormModel.save();
			Main.getGuiEventAggregator().notifyTransactionsStateChanged();
			this.dispose();
		} catch (ValidationException exc) {
			if (exc.containsValidationFail(Transaction.TransactionValidationFail.TRANSACTION_ALREADY_EXECUTED)) {
			JOptionPane.showMessageDialog(this, ValidationMessagesMapper.getValidationMessage(Main.getUserConfig(),Transaction.TransactionValidationFail.TRANSACTION_ALREADY_EXECUTED));
			} else {
			validationFails = exc.getValidationFails();
			refresh();
			}
		} catch (DataSourceException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Closes the dialog without calling save on the model and without sending any event.
	 */
	protected void cancel() {
		this.dispose();
	}

	/**
	 * Standalone launcher: applies the system look and feel, prepares data through
	 * InitDataSourceTest, then opens an empty new simple-transaction form. Transaction, account,
	 * owner and selection are all null.
	 */
	public static void main(String[] args) {
		try {
			// Each look-and-feel exception only prints its trace, so the form still opens with the
			// default look and feel.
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
			TransactionForm dialog = new TransactionForm(null, null, null, FormMode.NEW_SIMPLE_TRANSACTION, null, InitDataSourceTest.getUserConfig());
			dialog.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
