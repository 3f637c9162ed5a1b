/*
 * Builds and runs a Swing dialog for adding, editing or executing a single financial transaction:
 * withdrawal, deposit or transfer. The constructor creates a TransactionPresenter, which supplies
 * every initial value and list of choices. It then calls buildLayout, which places the controls on
 * a fixed MigLayout grid and attaches a listener to each editable control. Field errors are read
 * from the inherited transaction field through contains(...), so each error label is shown only
 * when its error is present. save hands the work to the presenter; on a validation failure it
 * stores the returned errors and calls reload so they can be shown, and refreshSubcategories lets
 * other code rebuild the subcategory list after the category changes.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.payee.bo.PayeeError;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionError;
import com.solrero.finance.core.transaction.bo.TransactionSettings;
import com.solrero.finance.gui.common.models.EditAction;
import com.solrero.finance.gui.common.models.TransactionPresenter;
import com.solrero.finance.gui.common.resources.MessageCatalog;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.ComboBoxDocument;
import com.solrero.finance.gui.desktop.components.DatePicker;
import com.solrero.finance.gui.desktop.components.DialogUtils;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.FormTextField;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.theme.Colors;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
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
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Transaction management form: contains fields for transaction editing / adding. Builds itself and populated automatically
 */
public class TransactionForm extends BaseDialog {

    /**
     * Source of all displayed values and choices; it must exist before buildLayout runs, which is
     * why the constructor creates it first.
     */
    TransactionPresenter presenter;
    /**
     * Decides whether the remove-recurrence icon is visible when buildLayout runs.
     */
    boolean removeVisible;
    private MigLayout layout;
    DatePicker datePicker;
    /**
     * Must be set before buildLayout, which picks the OK button text from it; if it were still
     * null there, the mode.equals call would throw.
     */
    private EditAction mode = null;
    /**
     * Kept as a field, unlike most controls, because refreshSubcategories replaces its model after
     * the layout is built.
     */
    ComboBox subcategoryCombo;

    /**
     * @param aTransaction Transaction bo a form is created for
     * @param anAccount    The account transaction is created for
     * @param parent       Parent window
     * @param mode         Form edit mode
     * @param settings     Common transaction settings
     * @param ledger       Financial data manager
     */
    public TransactionForm(final Transaction aTransaction, final Account anAccount, final Window parent, final EditAction mode, final TransactionSettings settings, final Ledger ledger) {
        super(parent, mode, ledger);
        // Main.getCommonManager() is passed along with the constructor arguments, so the presenter
        // also has access to the application-wide manager.
        presenter = new TransactionPresenter(aTransaction, anAccount, mode, settings, ledger, Main.getCommonManager());
        this.mode = mode;
        // The title is set, and the presenter and mode fields are assigned, before buildLayout so
        // that every control can read them.
        setTitle(bundle.getString("TransactionForm.title"));
        buildLayout();
    }

    /**
     * ***********************************  FORM ELEMENTS BUILDER  ************************************
     */
    @Override
    protected final void buildLayout() {
        super.buildLayout();

        // Icon scale factor passed to each IconLabel: 2 on HiDPI screens, 1 otherwise.
        int scale = (AppContext.isHiDpi()) ? 2 : 1;
        BufferedImage infoImage = null;
        // If the info icon cannot be read, the stack trace is printed and infoImage stays null;
        // both category info labels below receive that null image.
        try {
            infoImage = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        rootPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
        // Grid of two columns, a label column and a field column taking at least 50% width and
        // growing, with 20px between them. With "gapy 0" there are 18 rows and only the explicit
        // 20px gaps between groups, so an error row sits directly above its field row (1 above 2,
        // 3 above 4, 12 above 13, 14 above 15, 16 above 17). Rows 0 and the "25:25" rows have a
        // fixed 25px height.
        layout = new MigLayout("gapy 0", "[]20[50%,grow]", "[25]20[][25:25]20[][][][][][][]20[25:25]20[25:25]20[][25:25]20[][25:25]20[][25:25]");
        contentPanel.setLayout(layout);

        // A transfer has two accounts, so the first account is labelled as the source; other types
        // use the plain account label.
        String accountLabel = (presenter.isTransfer()) ? bundle.getString("TransactionForm.fromAccountLabel.text") : bundle.getString("TransactionForm.accountLabel.text");

        // ************************  CONTROLS CREATION ***************************************

        // From account label
        TextLabel fromAccountLabel = new TextLabel(accountLabel + " *");
        // Cells are written "cell column row", so this label goes in column 0, row 2; the account
        // error in row 1 appears just above it.
        contentPanel.add(fromAccountLabel, "cell 0 2");

        // Error "Account not defined"
        TextLabel accountNotDefinedErrorLabel = new TextLabel();
        // Visible only when the inherited error set reports this error; with "hidemode 3" a hidden
        // label takes no space, so row 1 collapses.
        accountNotDefinedErrorLabel.setVisible(transaction.contains(TransactionError.ACCOUNT_NOT_DEFINED));
        accountNotDefinedErrorLabel.setText(bundle.getString("Transaction.accountNotDefined"));
        accountNotDefinedErrorLabel.setForeground(Colors.error);
        contentPanel.add(accountNotDefinedErrorLabel, "hidemode 3,cell 1 1,alignx left");

        // From account name
        ComboBox fromAccountCombo = new ComboBox(new DefaultComboBoxModel(presenter.getAccountItems().toArray()));
        // The selection is set before the listener is attached, so the initial value does not
        // reach TransactionAccountListener as a user change.
        fromAccountCombo.setSelectedItem(presenter.getSelectedAccount());
        fromAccountCombo.addItemListener(new TransactionAccountListener(this, fromAccountCombo));
        // "flowx" lets fromAccountCurrencyLabel, added later to the same cell 1 2, sit beside the
        // combo.
        contentPanel.add(fromAccountCombo, "flowx,cell 1 2,grow"); //grow - some elements are invisible

        // "To account" label
        TextLabel toAccountLabel = new TextLabel(bundle.getString("TransactionForm.toAccountLabel.text") + " *");
        // The to-account row is shown only for transfers; for other types, hidemode 3 removes it
        // from the layout.
        toAccountLabel.setVisible(presenter.isTransfer());
        contentPanel.add(toAccountLabel, "hidemode 3,cell 0 4");

        // "To account" error "Account not defined"
        TextLabel toAccountNotDefinedErrorLabel = new TextLabel();
        toAccountNotDefinedErrorLabel.setVisible(transaction.contains(TransactionError.TO_ACCOUNT_NOT_DEFINED));
        toAccountNotDefinedErrorLabel.setText(bundle.getString("Transaction.toAccountNotDefined"));
        toAccountNotDefinedErrorLabel.setForeground(Colors.error);
        contentPanel.add(toAccountNotDefinedErrorLabel, "hidemode 3,cell 1 3,alignx left");

        // "To account" account name
        ComboBox toAccountCombo = new ComboBox(new DefaultComboBoxModel(presenter.getToAccountItems().toArray()));
        // A preferred width of 0 keeps long account names from widening the column; "grow" then
        // gives the combo the cell width.
        toAccountCombo.setPreferredSize(new Dimension(0, 25));
        toAccountCombo.setSelectedItem(presenter.getSelectedToAccount());
        toAccountCombo.setVisible(presenter.isTransfer());
        toAccountCombo.addItemListener(new TransactionToAccountListener(this, toAccountCombo));
        contentPanel.add(toAccountCombo, "flowx,hidemode 3,cell 1 4,grow");

        // "Payee" or "Payer" label
        TextLabel payeeLabel = new TextLabel((presenter.isDeposit()) ? bundle.getString("TransactionForm.payerLabel.text") : bundle.getString("TransactionForm.payeeLabel.text"));
        // Zero preferred size means this label adds nothing to the size of column 0.
        payeeLabel.setPreferredSize(new Dimension(0, 0));
        payeeLabel.setVisible(!presenter.isTransfer());
        contentPanel.add(payeeLabel, "hidemode 3,cell 0 9");

        // Spacer - groups exchange rate controls
        BasePanel2 spacerPanel = new BasePanel2();
        spacerPanel.setPreferredSize(new Dimension(0, 25));
        spacerPanel.setVisible(presenter.isExchangeRateRequired());
        // Spans both columns of row 5 ("cell 0 5 2 1") and adds a 25px space above the exchange
        // rate group, only when the presenter says a rate is required.
        contentPanel.add(spacerPanel, "hidemode 3,cell 0 5 2 1,grow");

        // Error "Exchange rate not defined"
        TextLabel exchangeRateNotDefinedErrorLabel = new TextLabel();
        exchangeRateNotDefinedErrorLabel.setVisible(transaction.contains(TransactionError.EXCHANGE_RATE_NOT_DEFINED));
        exchangeRateNotDefinedErrorLabel.setText(bundle.getString("Transaction.exchangeRateNotDefined"));
        exchangeRateNotDefinedErrorLabel.setForeground(Colors.error);
        contentPanel.add(exchangeRateNotDefinedErrorLabel, "hidemode 3,cell 1 6");

        // Error "Payee name is too long"
        TextLabel longPayeeNameErrorLabel = new TextLabel();
        // Checked together with the transaction type, so a stale payee error stays hidden while a
        // transfer, which has no payee, is selected.
        longPayeeNameErrorLabel.setVisible(!presenter.isTransfer() && transaction.contains(PayeeError.LONG_PAYEE_NAME));
        longPayeeNameErrorLabel.setText(bundle.getString("Payee.longName"));
        longPayeeNameErrorLabel.setForeground(Colors.error);
        contentPanel.add(longPayeeNameErrorLabel, "hidemode 3,cell 1 8");

        // Payee name
        ComboBox payeeCombo = new ComboBox(new DefaultComboBoxModel(presenter.getPayeeItems().toArray()));
        // An editable combo lets the user type a new payee as well as pick an existing one; its
        // editor document is replaced by a ComboBoxDocument bound to this combo.
        payeeCombo.setEditable(true);
        JTextComponent payeeNameEditor = (JTextComponent) payeeCombo.getEditor().getEditorComponent();
        payeeNameEditor.setDocument(new ComboBoxDocument(payeeCombo));
        payeeCombo.setPreferredSize(new Dimension(0, 25));
        payeeCombo.setSelectedItem(presenter.getSelectedPayee());
        // Transfers have no payee, so the payee row is hidden and, through hidemode 3, collapsed.
        payeeCombo.setVisible(!presenter.isTransfer());
        payeeCombo.addItemListener(new TransactionPayeeListener(this, payeeCombo));
        contentPanel.add(payeeCombo, "hidemode 3,cell 1 9,grow");

        // Exchange rate label
        TextLabel exchangeRateLabel = new TextLabel(bundle.getString("TransactionForm.exchRateDescCurrencyLabel.text") + " *");
        exchangeRateLabel.setVisible(presenter.isExchangeRateRequired());
        contentPanel.add(exchangeRateLabel, "hidemode 3,cell 0 7");

        // Exchange rate currency info panel
        BasePanel2 exchangeRateCurrencyPanel = new BasePanel2();
        exchangeRateCurrencyPanel.setPreferredSize(new Dimension(0, 25));
        exchangeRateCurrencyPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        exchangeRateCurrencyPanel.setVisible(presenter.isExchangeRateRequired());
        contentPanel.add(exchangeRateCurrencyPanel, "flowx,hidemode 3,cell 1 7,grow");
        // BoxLayout on the X axis places the slash, the currency, the rate field and the other
        // currency left to right, in the order they are added below.
        exchangeRateCurrencyPanel.setLayout(new BoxLayout(exchangeRateCurrencyPanel, BoxLayout.X_AXIS));

        JLabel slashLabel = new JLabel(bundle.getString("TransactionForm.slashLabel.text"));
        slashLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
        slashLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        exchangeRateCurrencyPanel.add(slashLabel);

        TextLabel accountCurrencyLabel = new TextLabel(presenter.getCurrency());
        accountCurrencyLabel.setBorder(new EmptyBorder(0, 0, 0, 15));
        exchangeRateCurrencyPanel.add(accountCurrencyLabel);

        FormTextField exchangeRateField = new FormTextField();
        // The text is set before the DocumentListener is attached, so filling in the initial rate
        // does not trigger TransactionExchangeRateListener.
        exchangeRateField.setText(presenter.getExchangeRate());
        exchangeRateField.getDocument().addDocumentListener(new TransactionExchangeRateListener(this, exchangeRateField));
        exchangeRateField.setBorder(new EmptyBorder(0, 5, 0, 0));
        exchangeRateCurrencyPanel.add(exchangeRateField);

        // This label stays inside the exchange rate panel; the same local variable is later reused
        // for a separate label in the to-account row.
        TextLabel toAccountCurrencyLabel = new TextLabel(presenter.getOtherCurrency());
        toAccountCurrencyLabel.setBorder(new EmptyBorder(0, 15, 0, 0));
        exchangeRateCurrencyPanel.add(toAccountCurrencyLabel);

        //Transaction type label
        JLabel transactionTypeLabel = new JLabel(bundle.getString("TransactionForm.typeLabel.text") + " *");
        contentPanel.add(transactionTypeLabel, "cell 0 0");

        // Transaction type selection radio buttons
        ButtonGroup typeSelectionGroup = new ButtonGroup();

        RadioButton rbWithdrawal = new RadioButton(context.getResources().getString("TransactionTypes.withdrawal"));
        // Each button's selected state comes from the presenter and is set before its listener is
        // attached, so building the form does not count as a type change.
        rbWithdrawal.setSelected(presenter.isWithdrawal());
        rbWithdrawal.addItemListener(new TransactionFirstToggleListener(this));
        typeSelectionGroup.add(rbWithdrawal);
        contentPanel.add(rbWithdrawal, "flowx,cell 1 0");

        RadioButton rbDeposit = new RadioButton(context.getResources().getString("TransactionTypes.deposit"));
        rbDeposit.setSelected(presenter.isDeposit());
        rbDeposit.addItemListener(new TransactionSecondToggleListener(this));
        typeSelectionGroup.add(rbDeposit);
        // All three buttons share cell 1 0; the first button's "flowx" lines them up horizontally.
        contentPanel.add(rbDeposit, "cell 1 0,growx");

        RadioButton rbTransfer = new RadioButton(context.getResources().getString("TransactionTypes.transfer"));
        rbTransfer.setSelected(presenter.isTransfer());
        rbTransfer.addItemListener(new TransactionThirdToggleListener(this));
        typeSelectionGroup.add(rbTransfer);
        contentPanel.add(rbTransfer, "cell 1 0,grow");

        //Category label
        TextLabel categoryLabel = new TextLabel();
        categoryLabel.setText(bundle.getString("TransactionForm.categoryLabel.text"));
        contentPanel.add(categoryLabel, "cell 0 10");

        // Category name
        ComboBox categoryCombo = new ComboBox(new DefaultComboBoxModel(presenter.getCategoryItems().toArray()));
        categoryCombo.setEditable(true);
        JTextComponent categoryEditor = (JTextComponent) categoryCombo.getEditor().getEditorComponent();
        categoryEditor.setDocument(new ComboBoxDocument(categoryCombo));
        categoryCombo.setSelectedItem(presenter.getSelectedCategory());
        categoryCombo.addItemListener(new TransactionComboRefreshListener(this, categoryCombo));
        contentPanel.add(categoryCombo, "flowx,cell 1 10,grow");
        // Info icon placed in the same cell as the category combo, aligned right;
        // DialogUtils.createDialog ties the explanatory text to it.
        IconLabel newCategoryLabel = new IconLabel(infoImage, 25, 25, scale);
        DialogUtils.createDialog(newCategoryLabel, bundle.getString("TransactionForm.newCategoryInfoIcon.text"));
        contentPanel.add(newCategoryLabel, "cell 1 10,alignx right,growy");

        // Subcategory label
        TextLabel subcategoryLabel = new TextLabel();
        subcategoryLabel.setText(bundle.getString("TransactionForm.subcategoryLabel.text"));
        contentPanel.add(subcategoryLabel, "cell 0 11");

        //Subcategory name
        subcategoryCombo = new ComboBox(new DefaultComboBoxModel(presenter.getSubcategoryItems().toArray()));
        // With no category selected, the subcategory combo is disabled, since a subcategory only
        // has meaning under a category.
        subcategoryCombo.setEnabled(categoryCombo.getSelectedItem() != null); // Subcategory combo is disabled if category is not selected
        subcategoryCombo.setEditable(true);
        JTextComponent subcategoryEditor = (JTextComponent) subcategoryCombo.getEditor().getEditorComponent();
        subcategoryEditor.setDocument(new ComboBoxDocument(subcategoryCombo));
        subcategoryCombo.setSelectedItem(presenter.getSelectedSubcategory());
        // Attached after setSelectedItem, so the initial subcategory does not trigger
        // TransactionSelectionListener.
        subcategoryCombo.addItemListener(new TransactionSelectionListener(this));
        contentPanel.add(subcategoryCombo, "cell 1 11,grow");
        IconLabel newSubcategoryLabel = new IconLabel(infoImage, 25, 25, scale);
        DialogUtils.createDialog(newSubcategoryLabel, bundle.getString("TransactionForm.newSubcategoryInfoIcon.text"));
        contentPanel.add(newSubcategoryLabel, "cell 1 11,alignx right,growy");

        // Error "Date not defined"
        TextLabel dateNotDefinedErrorLabel = new TextLabel();
        // One message serves both missing planned date and missing execution date.
        dateNotDefinedErrorLabel.setVisible(transaction.contains(TransactionError.PLANNED_DATE_NOT_DEFINED) || transaction.contains(TransactionError.EXECUTION_DATE_NOT_DEFINED));
        dateNotDefinedErrorLabel.setText(bundle.getString("Transaction.dateNotDefined"));
        dateNotDefinedErrorLabel.setForeground(Colors.error);
        contentPanel.add(dateNotDefinedErrorLabel, "hidemode 3,cell 1 12,alignx left");

        // Date label
        TextLabel dateLabel = new TextLabel();
        dateLabel.setText(bundle.getString("TransactionForm.dateLabel.text") + " *");
        contentPanel.add(dateLabel, "cell 0 13");

        // Date picker control
        BasePanel2 dateControlPanel = new BasePanel2();
        contentPanel.add(dateControlPanel, "cell 1 13,grow");
        // The picker is built with the context's locale and time zone, so dates are shown and
        // interpreted in the user's settings.
        datePicker = new DatePicker(presenter.getDate(), context.getLocale(), context.getTimeZone());
        // The presenter decides whether the date can be changed in the current mode.
        datePicker.setEnabled(presenter.isDateEditable());
        datePicker.addActionListener(new DatePickerActionListener(this));
        // Two columns of equal width with a 20px gap: the date picker on the left and the
        // recurrence button on the right.
        dateControlPanel.setLayout(new GridLayout(0, 2, 20, 0));
        dateControlPanel.add(datePicker);

        // Recurrence mode button
        FormButton recurrenceButton = new FormButton();
        recurrenceButton.addActionListener(new RecurrenceActionListener(this));
        // The recurrence button is shown only when the presenter allows recurrence; when hidden it
        // still takes its grid column.
        recurrenceButton.setVisible(presenter.isRecurrenceVisible());
        recurrenceButton.setText(bundle.getString("TransactionForm.recurrenceButton.text"));
        dateControlPanel.add(recurrenceButton);

        // Reset recurrence icon
        try {
            // The close icon uses the same HiDPI scale rule as the info icons, at 20x20.
            IconLabel removeRecurrenceLabel = new IconLabel(ImageIO.read(ImageResourceLoader.class.getResource("close_button.png")), 20, 20, (AppContext.isHiDpi()) ? 2 : 1);
            // The returned dialog is passed to RemoveRecurrenceListener, so the listener can work
            // with the confirmation text tied to this icon.
            JDialog removeDialog = DialogUtils.createDialog(removeRecurrenceLabel, bundle.getString("TransactionForm.removeRecurrence"), 12);
            removeRecurrenceLabel.setVisible(removeVisible);
            removeRecurrenceLabel.addMouseListener(new RemoveRecurrenceListener(this, removeDialog));
            contentPanel.add(removeRecurrenceLabel, "hidemode 3,cell 1 13,alignx left,aligny center");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        //Amount error label
        boolean amountNotDefined = transaction.contains(TransactionError.AMOUNT_NOT_DEFINED);
        boolean amountNotNegative = transaction.contains(TransactionError.AMOUNT_NOT_NEGATIVE_VALUE);
        boolean amountTooLong = transaction.contains(TransactionError.LONG_AMOUNT);
        TextLabel amountErrorLabel = new TextLabel();
        amountErrorLabel.setVisible(amountNotDefined || amountNotNegative || amountTooLong);
        // Only one amount message is shown, in this order of priority: missing, then not negative,
        // then too long. For example, if both AMOUNT_NOT_DEFINED and LONG_AMOUNT are present, the
        // missing-amount text is shown.
        if (amountNotDefined) {
            amountErrorLabel.setText(bundle.getString("Transaction.amountNotDefined"));
        } else if (amountNotNegative) {
            amountErrorLabel.setText(bundle.getString("Transaction.amountNotNegative"));
        } else if (amountTooLong) {
            amountErrorLabel.setText(bundle.getString("Transaction.amountLongNumber"));
        }
        amountErrorLabel.setForeground(Colors.error);
        contentPanel.add(amountErrorLabel, "hidemode 3,cell 1 14");

        // Amount label
        TextLabel amountLabel = new TextLabel();
        amountLabel.setText(bundle.getString("TransactionForm.amountLabel.text") + " *");
        contentPanel.add(amountLabel, "cell 0 15");

        // Amount field
        FormTextField amountText = new FormTextField(presenter.getAmount());
        // The initial text comes from the constructor argument, before the listener is attached,
        // so TransactionAmountListener only sees edits made by the user.
        amountText.getDocument().addDocumentListener(new TransactionAmountListener(this, amountText));
        contentPanel.add(amountText, "cell 1 15,grow");

        // Amount currency label
        TextLabel amountCurrencyLabel = new TextLabel(presenter.getCurrency());
        // Shares cell 1 15 with the amount field, so the currency is shown next to the amount.
        contentPanel.add(amountCurrencyLabel, "cell 1 15");

        // Error "Comment is too long"
        boolean longComment = transaction.contains(TransactionError.LONG_COMMENT);
        TextLabel longCommentErrorLabel = new TextLabel();
        longCommentErrorLabel.setVisible(longComment);
        // The text is set only when the error is present; otherwise the label stays empty and
        // hidden.
        if (longComment) {
            longCommentErrorLabel.setText(bundle.getString("Transaction.longComment"));
        }
        longCommentErrorLabel.setForeground(Colors.error);
        contentPanel.add(longCommentErrorLabel, "hidemode 3,cell 1 16");

        // Comment label
        TextLabel commentLabel = new TextLabel();
        commentLabel.setText(bundle.getString("TransactionForm.commentLabel.text"));
        contentPanel.add(commentLabel, "cell 0 17");

        // Comment field
        FormTextField commentText = new FormTextField();
        commentText.setText(presenter.getComment());
        // Added after setText, so the initial comment does not fire TransactionCommentListener.
        commentText.getDocument().addDocumentListener(new TransactionCommentListener(this, commentText));
        contentPanel.add(commentText, "cell 1 17,grow");
        commentText.setColumns(10);

        // ************************  FROM/TO ACCOUNT CURRENCY LABELS CREATION ***************************************

        // "From" account currency
        TextLabel fromAccountCurrencyLabel = new TextLabel(presenter.getCurrency());
        // Goes into the flowed cell 1 2 with the from-account combo, aligned right.
        contentPanel.add(fromAccountCurrencyLabel, "cell 1 2,alignx right");

        // "To" account currency
        toAccountCurrencyLabel = new TextLabel(presenter.getOtherCurrency());
        toAccountCurrencyLabel.setVisible(presenter.isTransfer());
        contentPanel.add(toAccountCurrencyLabel, "hidemode 3,cell 1 4,alignx right");
        String okButtonText;

        // ************************  TRANSACTION FORM MODE DEPENDENT INFORMATION ***************************************
        if (mode.equals(EditAction.EXECUTE_TRANSACTION)) {
            okButtonText = bundle.getString("TransactionForm.btnExecute.text");
        } else if (mode.equals(EditAction.UPDATE_EXECUTED_TRANSACTION) || mode.equals(EditAction.UPDATE_SIMPLE_TRANSACTION) || mode.equals(EditAction.UPDATE_RECURRENT_TRANSACTION)) {
            okButtonText = bundle.getString("TransactionForm.btnUpdate.text");
        } else {
            okButtonText = bundle.getString("TransactionForm.btnSave.text");
        }

        // okButton and cancelButton are not created in this class; only their captions are set
        // here.
        okButton.setText(okButtonText);
        cancelButton.setText(bundle.getString("TransactionForm.btnCancel.text"));
        // pack runs after every control is added, so the dialog is sized to the preferred size of
        // the full layout, with hidden rows collapsed.
        pack();
    }

    /**
     * Saves transaction
     */
    @Override
    public final void save() {
        // The presenter validates and stores the transaction. On success, every desktop view is
        // refreshed before the dialog closes, so lists show the new data.
        try {
            presenter.save();
            Main.getDesktopManager().refreshAll();
            dispose();
        } catch (ValidationException e) {
            // Transaction has already been executed
            if (e.containsError(TransactionError.TRANSACTION_ALREADY_EXECUTED)) {
                JOptionPane.showMessageDialog(this, MessageCatalog.getMessage(Main.getConfig(), TransactionError.TRANSACTION_ALREADY_EXECUTED));
            } else {
                // The validation errors replace the inherited error set that the error labels
                // check through contains, and reload is then called with the dialog still open.
                transaction = e.getErrors();
                reload();
            }
        } catch (DataAccessException e) {
            // On a data access failure the stack trace is printed and the dialog stays open;
            // nothing is shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    protected final void cancel() {
        // Closes without calling the presenter, so unsaved edits are discarded.
        dispose();
    }

    /**
     * Reloads the subcategory combo items and restores its selection and editor document
     */
    void refreshSubcategories() {
        // Package-private so code in this package, outside buildLayout, can call it. It replaces
        // the whole list with the presenter's current subcategories, then restores the presenter's
        // selected subcategory.
        subcategoryCombo.setModel(new DefaultComboBoxModel<>(presenter.getSubcategoryItems().toArray()));
        subcategoryCombo.setSelectedItem(presenter.getSelectedSubcategory());
        // A new ComboBoxDocument bound to this combo is attached after the model swap, just as
        // buildLayout sets it up for the first time.
        JTextComponent subcategoryEditor = (JTextComponent) subcategoryCombo.getEditor().getEditorComponent();
        subcategoryEditor.setDocument(new ComboBoxDocument(subcategoryCombo));
    }

    /**
     * For testing
     */
    public static void main(String[] args) {
        try {
            // Uses the system look and feel; each failure type is printed, and the dialog still
            // opens with the default look and feel.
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
            // Opens a new simple transaction with no transaction, account, parent window or
            // settings, using the ledger prepared by InitDataSourceTest.init().
            TransactionForm dialog = new TransactionForm(null, null, null, EditAction.NEW_SIMPLE_TRANSACTION, null, InitDataSourceTest.getLedger());
            dialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
