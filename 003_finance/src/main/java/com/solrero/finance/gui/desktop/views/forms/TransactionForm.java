/*
 * Builds a Swing dialog for entering, editing or executing a transaction, with every widget seeded
 * from a TransactionEditModel that is created from the constructor arguments. buildForm places the
 * widgets on a 17-row MigLayout grid. Visibility follows the transaction type: transfer, deposit,
 * withdrawal, cross-account transfer or planned. Red-style error labels appear only for the
 * TransactionError values held in the inherited errors set. Each input gets a listener built with
 * this form, and the static refreshSubcategories lets other code reload the subcategory combo.
 * save delegates to the model and either closes the dialog or shows errors.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.DatabaseService;
import com.solrero.finance.core.exception.DatabaseException;
import com.solrero.finance.core.exception.InUseException;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.transaction.bo.Transaction3;
import com.solrero.finance.core.transaction.bo.TransactionError;
import com.solrero.finance.core.transaction.bo.TransactionRecurrence;
import com.solrero.finance.gui.common.resources.ErrorMessages;
import com.solrero.finance.gui.common.transaction.FormMode;
import com.solrero.finance.gui.common.transaction.TransactionEditModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.AmountField;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.ChoiceBox;
import com.solrero.finance.gui.desktop.components.ComboBoxDocument;
import com.solrero.finance.gui.desktop.components.ComponentUtils;
import com.solrero.finance.gui.desktop.components.DateButton;
import com.solrero.finance.gui.desktop.components.FormLabel;
import com.solrero.finance.gui.desktop.components.FormPanel;
import com.solrero.finance.gui.desktop.components.FormRadioButton;
import com.solrero.finance.gui.desktop.components.InfoIcon;
import com.solrero.finance.gui.desktop.components.RecurrenceButton;
import com.solrero.finance.gui.desktop.theme.ThemeColors;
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
 * Form for creating, updating and executing transactions
 * 
 */
public class TransactionForm extends BaseDialog {

    /**
     * Created in buildForm; its row constraints fix the grid rows that every "cell col row"
     * constraint below refers to.
     */
    private MigLayout layout;
    /**
     * Package-private, like model and subcategoryCombo, so code in this package such as
     * refreshSubcategories can reach it through a form reference.
     */
    DateButton dateButton;
    /**
     * Single source of the form's data: every widget's initial text, selection and visibility in
     * buildForm is read from its getters.
     */
    TransactionEditModel model;
    /**
     * Controls whether the remove-recurrence icon is visible when buildForm runs. As a boolean
     * field it starts false, so the icon stays hidden unless this is set first.
     */
    boolean showRemoveRecurrence;
    
    /**
     * Read at the end of buildForm to choose the OK button text.
     */
    private FormMode mode = null;
    /**
     * Kept as a field because refreshSubcategories replaces its model after the form is built.
     */
    ChoiceBox subcategoryCombo;

    /**
     * The TransactionRecurrence argument, named recurrenceButton, is only handed to the edit
     * model, together with both the given context and Main's context.
     */
    public TransactionForm(Transaction3 transaction, Account selectedAccount,
            Window window, FormMode mode,
            TransactionRecurrence recurrenceButton, AppContext context) {

        // The base dialog receives the mode and context before the model exists.
        super(window, mode, context);

        // initialize the edit model
        this.model = new TransactionEditModel(transaction, selectedAccount,
                mode, recurrenceButton, context, Main.getContext());

        // model and mode must be assigned before buildForm, because buildForm reads both. Calling
        // it earlier would dereference null fields.
        this.mode = mode;
        setTitle(Messages.getString("TransactionForm.title"));
        
        // build the form
        this.buildForm();
    }

    /**
     * Rebuilds every widget from the current model and errors set. Listeners are added only after
     * the initial values are set, so building the form does not report those values back as user
     * edits.
     */
    @Override
    protected final void buildForm() {
        // Runs first; contentPanel, fieldsPanel, okButton and cancelButton used below are
        // inherited from BaseDialog.
        super.buildForm();
        // High-density displays get a resolution factor of 2 for the info icons instead of 1.
        boolean highRes = DatabaseService.isHighDensity();

        DefaultComboBoxModel categoryModel;

        // account information label
        FormLabel lblAccount;

        // from account combo
        final ChoiceBox fromAccountCombo;

        // to account combo label
        FormLabel lblToAccount;

        // from currency selected label
        FormLabel lblFromAccountCurrency;

        // to account combo
        final ChoiceBox toAccountCombo;

        // to currency code label
        FormLabel lblToAccountCurrencyCode;

        // type label
        JLabel lblType;

        // type button group
        final ButtonGroup typeGroup;

        // withdrawal button
        final FormRadioButton rdbtnWithdrawal;

        // deposit button
        final FormRadioButton rdbtnDeposit;

        // transfer button
        final FormRadioButton rdbtnTransfer;

        // category label
        FormLabel lblCategory;

        // category combo
        final ChoiceBox categoryCombo;

        // subcategory label
        FormLabel lblSubcategory;

        // date label
        FormLabel lblDate;

        // placeholder panel
        FormPanel dateFieldPanel;

        // recurrence button
        RecurrenceButton recurrenceButton;

        // amount label
        FormLabel lblAmount;

        // amount field
        final AmountField amountField;

        // amount currency code
        FormLabel amountCurrencyCodeLabel;

        // description label
        FormLabel lblDescription;

        // comment field
        final AmountField descriptionField;

        // ok button
        final String okText;

        // Stays null if the icon cannot be read; the category and subcategory InfoIcons still
        // receive it as is.
        BufferedImage image = null;

        // The image is resolved relative to ImageResourceLoader's package, so the PNG must sit
        // beside that class.
        try {
            // A read failure is only printed; form building continues.
            image = ImageIO.read(ImageResourceLoader.class
                    .getResource("info_icon.png"));
        } catch (IOException e) {
            // Printing the stack trace lets form building carry on.
            e.printStackTrace();
        }
        // conditionally show the high res images
        int imageResolution = (highRes) ? 2 : 1;
        // 20px padding on top, left and right, none at the bottom.
        contentPanel.setBorder(new EmptyBorder(20, 20, 0, 20));

        // initialize the layout
        layout = new MigLayout("gapy 0", "[]20[50%,grow]",
                "[25]20[][25:25]20[][][][][][]20[25:25]20[25:25]20[][25:25]20[][25:25]20[][25:25]");
        // Rows map as follows: 0 type, 1 account error, 2 account, 3 to-account error, 4
        // to-account, 5 exchange panel, 6 exchange error, 7 exchange rate, 8 payee, 9 category, 10
        // subcategory, 11 date error, 12 date, 13 amount error, 14 amount, 15 comment error, 16
        // comment. With gapy 0 an error row sits flush above its field, and field rows are fixed
        // at 25px.
        fieldsPanel.setLayout(layout);

        // define the header label based on whether it is a transfer transaction
        String headerText = (model.isTransfer()) ? Messages
                .getString("TransactionForm.fromAccountLabel.text") : Messages
                .getString("TransactionForm.accountLabel.text");
        // create and add the account label
        lblAccount = new FormLabel(headerText + " *");
        // The header reads "from account" for transfers and "account" otherwise; the asterisk
        // marks a required field.
        fieldsPanel.add(lblAccount, "cell 0 2");

        // label indicating that an account combo has not been defined
        FormLabel accountNotDefinedLabel = new FormLabel();
        // Shown only after save reported ACCOUNT_NOT_DEFINED. With hidemode 3 a hidden label takes
        // no space, so row 1 collapses.
        accountNotDefinedLabel.setVisible(errors
                .contains(TransactionError.ACCOUNT_NOT_DEFINED));

        accountNotDefinedLabel.setText(Messages
                .getString("Transaction.accountNotDefined"));
        // Every error label in this form uses the same theme colour.
        accountNotDefinedLabel.setForeground(ThemeColors.Palette);

        // Sits in the row above the account combo so the message appears directly over the field
        // it concerns.
        fieldsPanel.add(accountNotDefinedLabel,
                "hidemode 3,cell 1 1,alignx left");

        // combo which holds the list of accounts
        fromAccountCombo = new ChoiceBox(new DefaultComboBoxModel(model
                .getFromAccounts().toArray()));

        // Preselects the model's from-account before the listener is attached.
        fromAccountCombo.setSelectedItem(model.getFromAccount());
        // Attached after the initial selection, so only user changes reach the listener.
        fromAccountCombo.addItemListener(new FromAccountListener(this,
                fromAccountCombo));

        // flowx lets the from-currency label added later share cell 1 2, right-aligned after the
        // combo.
        fieldsPanel.add(fromAccountCombo, "flowx,cell 1 2,grow");

        // to account label
        lblToAccount = new FormLabel(
                Messages.getString("TransactionForm.toAccountLabel.text")
                        + " *");
        // The to-account label, its combo and its currency label are shown only for transfers.
        lblToAccount.setVisible(model.isTransfer());

        fieldsPanel.add(lblToAccount, "hidemode 3,cell 0 4");

        // label indicating that an account combo has not been defined
        FormLabel toAccountNotDefinedLabel = new FormLabel();
        toAccountNotDefinedLabel.setVisible(errors
                .contains(TransactionError.TO_ACCOUNT_NOT_DEFINED));

        toAccountNotDefinedLabel.setText(Messages
                .getString("Transaction.toAccountNotDefined"));
        toAccountNotDefinedLabel.setForeground(ThemeColors.Palette);

        fieldsPanel.add(toAccountNotDefinedLabel,
                "hidemode 3,cell 1 3,alignx left");

        // combo which holds the list of accounts
        toAccountCombo = new ChoiceBox(new DefaultComboBoxModel(model
                .getToAccounts().toArray()));
        // A zero preferred width leaves the width to the grow constraint, so long account names do
        // not widen the dialog.
        toAccountCombo.setPreferredSize(new Dimension(0, 25));
        // Preselected before its listener is attached, as with the from-account combo.
        toAccountCombo.setSelectedItem(model.getToAccount());
        toAccountCombo.setVisible(model.isTransfer());
        // Receives this form and the combo so changes can be applied to the model.
        toAccountCombo.addItemListener(new ToAccountListener(this,
                toAccountCombo));

        // Shares cell 1 4 with the to-currency label through flowx; hidemode 3 removes it from the
        // layout for non-transfers.
        fieldsPanel.add(toAccountCombo, "flowx,hidemode 3,cell 1 4,grow");

        /** payee/payer **/
        // description label
        String payeeText = (model.isDeposit()) ? Messages
                .getString("TransactionForm.payerLabel.text") : Messages
                .getString("TransactionForm.payeeLabel.text");
        // Deposits label this row "payer" and other types "payee"; transfers hide it.
        lblDescription = new FormLabel(payeeText);
        // A zero preferred size keeps this label from setting the label column's width.
        lblDescription.setPreferredSize(new Dimension(0, 0));
        // Hidden for transfers, which have no payee or payer.
        lblDescription.setVisible(!model.isTransfer());

        // Row 8 is the payee row.
        fieldsPanel.add(lblDescription, "hidemode 3,cell 0 8");

        /***** exchange text ****/
        // exchange panel
        FormPanel exchangeLabel = new FormPanel();
        exchangeLabel.setPreferredSize(new Dimension(0, 25));
        // Shown only when model.isCrossAccountTransfer(), like the other exchange widgets.
        exchangeLabel.setVisible(model.isCrossAccountTransfer());

        fieldsPanel.add(exchangeLabel, "hidemode 3,cell 0 5 2 1,grow");

        // label indicating that an exchange rate has not been defined
        FormLabel exchangeNotDefinedLabel = new FormLabel();
        // Shown only when save reported EXCHANGE_RATE_NOT_DEFINED.
        exchangeNotDefinedLabel.setVisible(errors
                .contains(TransactionError.EXCHANGE_RATE_NOT_DEFINED));

        exchangeNotDefinedLabel.setText(Messages
                .getString("Transaction.exchangeRateNotDefined"));
        exchangeNotDefinedLabel.setForeground(ThemeColors.Palette);

        // Row 6 sits directly above the exchange rate row.
        fieldsPanel.add(exchangeNotDefinedLabel,
                "hidemode 3,cell 1 6");

        // Editable combo holding the payee/payer labels known to the model.
        final ChoiceBox labelCombo = new ChoiceBox(new DefaultComboBoxModel(model.getLabels()
                .toArray()));
        // Editable, so a label not in the list can be typed.
        labelCombo.setEditable(true);

        // The editor's text component receives a ComboBoxDocument bound to this combo; the same
        // setup is used for the category and subcategory combos.
        JTextComponent textEditor = (JTextComponent) labelCombo.getEditor()
                .getEditorComponent();
        textEditor.setDocument(new ComboBoxDocument(labelCombo));

        // Zero preferred width, so the grow constraint decides the width.
        labelCombo.setPreferredSize(new Dimension(0, 25));

        // The model's current label is selected before the listener below is attached.
        labelCombo.setSelectedItem(model.getLabel());
        // Hidden for transfers, matching its row label.
        labelCombo.setVisible(!model.isTransfer());

        // The listener's class name is not tied to this combo's role; it receives the form and the
        // combo.
        labelCombo.addItemListener(new AmountCurrencyListener(this,
                labelCombo));

        // Placed in row 8 next to the payee label.
        fieldsPanel.add(labelCombo, "hidemode 3,cell 1 8,grow");

        // exchange rate description label
        lblAmount = new FormLabel(
                (Messages.getString("TransactionForm.exchRateDescCurrencyLabel.text") + " *"));
        // Shown only for cross-account transfers.
        lblAmount.setVisible(model.isCrossAccountTransfer());
        fieldsPanel.add(lblAmount, "hidemode 3,cell 0 7");

        // exchange rate panel
        FormPanel exchRateFieldPanel = new FormPanel();
        // Laid out left to right as slash label, from-currency code, rate field and to-currency
        // code.
        exchRateFieldPanel.setPreferredSize(new Dimension(0, 25));
        // The 2px border insets the contents from the cell edges.
        exchRateFieldPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        // The panel and its children are hidden together unless this is a cross-account transfer.
        exchRateFieldPanel.setVisible(model.isCrossAccountTransfer());
        fieldsPanel.add(exchRateFieldPanel,
                "flowx,hidemode 3,cell 1 7,grow");
        // BoxLayout X_AXIS keeps the four parts on one line in the order they are added.
        exchRateFieldPanel.setLayout(new BoxLayout(exchRateFieldPanel,
                BoxLayout.X_AXIS));

        // slash label
        JLabel slashLabel = new JLabel(Messages.getString("TransactionForm.slashLabel.text")); //$NON-NLS-1$
        // 10px right padding separates the slash from the currency code.
        slashLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
        // Fixed font for the slash character.
        slashLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        // First item in the rate row.
        exchRateFieldPanel.add(slashLabel);

        // from currency label
        FormLabel exchangeLabelFrom = new FormLabel(
                model.getFromCurrencyCode());
        // 15px right padding before the rate field.
        exchangeLabelFrom.setBorder(new EmptyBorder(0, 0, 0, 15));
        // Second item in the rate row.
        exchRateFieldPanel.add(exchangeLabelFrom);

        // exchange rate field
        final AmountField exchangeRateField = new AmountField();
        // Starts with the model's text form of the exchange rate.
        exchangeRateField.setText(model.getExchangeAmountText());
        // A document listener reacts to every edit of the text, not only on commit.
        exchangeRateField.getDocument().addDocumentListener(
                new ExchangeRateListener(this, exchangeRateField));
        // 5px left padding inside the rate field.
        exchangeRateField.setBorder(new EmptyBorder(0, 5, 0, 0));
        // Third item in the rate row.
        exchRateFieldPanel.add(exchangeRateField);

        // to currency label
        FormLabel exchangeLabelTo = new FormLabel(model.getToCurrencyCode());
        // 15px left padding after the rate field.
        exchangeLabelTo.setBorder(new EmptyBorder(0, 15, 0, 0));
        // Last item in the rate row.
        exchRateFieldPanel.add(exchangeLabelTo);

        /** transaction type **/
        // type label
        headerText = Messages.getString("TransactionForm.typeLabel.text");
        // Marked required with an asterisk.
        lblType = new JLabel(headerText + " *");
        // Row 0 holds the type choice.
        fieldsPanel.add(lblType, "cell 0 0");

        // type button group
        typeGroup = new ButtonGroup();

        // withdrawal button
        rdbtnWithdrawal = new FormRadioButton(Resources.getBundle()
                .getString("TransactionTypes.withdrawal"));
        // Exactly one of the three radio buttons should match the model's type. The ButtonGroup
        // deselects the others when one is chosen, so each change fires item events on two
        // buttons.
        rdbtnWithdrawal.setSelected(model.isWithdrawal());
        // Added after setSelected, so the initial state does not reach the listener.
        rdbtnWithdrawal.addItemListener(new WithdrawalTypeListener(this));
        // Joins the group that makes the three type buttons mutually exclusive.
        typeGroup.add(rdbtnWithdrawal);

        // flowx makes the three radio buttons flow side by side in cell 1 0.
        fieldsPanel.add(rdbtnWithdrawal, "flowx,cell 1 0");

        // deposit button
        rdbtnDeposit = new FormRadioButton(Resources.getBundle().getString(
                "TransactionTypes.deposit"));
        // Selected when the model is a deposit.
        rdbtnDeposit.setSelected(model.isDeposit());
        // Added after setSelected, like the withdrawal listener.
        rdbtnDeposit.addItemListener(new DepositTypeListener(this));
        // Second member of the type group.
        typeGroup.add(rdbtnDeposit);

        // Flows after the withdrawal button in the same cell.
        fieldsPanel.add(rdbtnDeposit, "cell 1 0,growx");

        // transfer button
        rdbtnTransfer = new FormRadioButton(Resources.getBundle().getString(
                "TransactionTypes.transfer"));
        // Selected when the model is a transfer.
        rdbtnTransfer.setSelected(model.isTransfer());
        // Added after setSelected, like the other type listeners.
        rdbtnTransfer.addItemListener(new TransferTypeListener(this));
        // Third member of the type group.
        typeGroup.add(rdbtnTransfer);

        // Last of the three buttons in cell 1 0.
        fieldsPanel.add(rdbtnTransfer, "cell 1 0,grow");

        /** category **/
        // category label
        lblCategory = new FormLabel();
        // The category is optional and carries no asterisk.
        lblCategory.setText(Messages
                .getString("TransactionForm.categoryLabel.text"));
        // Row 9 is the category row.
        fieldsPanel.add(lblCategory, "cell 0 9");

        // category combo
        categoryModel = new DefaultComboBoxModel(model.getCategories().toArray());
        // Editable, so a category name that is not in the list can be typed.
        categoryCombo = new ChoiceBox(categoryModel);
        // The text typed here goes through the ComboBoxDocument installed below.
        categoryCombo.setEditable(true);
        // The editor's text component gets a document bound to this combo.
        JTextComponent categoryComboEditor = (JTextComponent) categoryCombo
                .getEditor().getEditorComponent();
        // Installed before the selection is set.
        categoryComboEditor.setDocument(new ComboBoxDocument(categoryCombo));
        // Preselected before the CategoryListener is attached.
        categoryCombo.setSelectedItem(model.getCategory());
        // Receives the combo so the chosen category can be read.
        categoryCombo.addItemListener(new CategoryListener(this,
                categoryCombo));
        // flowx lets the info icon share this cell, aligned right.
        fieldsPanel.add(categoryCombo, "flowx,cell 1 9,grow");

        // A 25x25 icon scaled by imageResolution: 1 normally, 2 on high-density screens.
        InfoIcon newCategoryInfoIcon = new InfoIcon(image, 25, 25, imageResolution);
        // The tooltip explains the new-category behaviour.
        ComponentUtils.attachTooltip(newCategoryInfoIcon, Messages.getString("TransactionForm.newCategoryInfoIcon.text")); //$NON-NLS-1$
        // Right-aligned beside the category combo.
        fieldsPanel.add(newCategoryInfoIcon, "cell 1 9,alignx right,growy");

        /**** subcategory ****/
        // label
        lblSubcategory = new FormLabel();
        // The subcategory is optional and carries no asterisk.
        lblSubcategory.setText(Messages
                .getString("TransactionForm.subcategoryLabel.text"));
        // Row 10 is the subcategory row.
        fieldsPanel.add(lblSubcategory, "cell 0 10");

        // combo
        subcategoryCombo = new ChoiceBox(new DefaultComboBoxModel(model
                .getSubcategories().toArray()));
        // Enabled only when the category combo has a selection; this is checked once here, and
        // refreshSubcategories does not change it.
        subcategoryCombo.setEnabled((categoryCombo.getSelectedItem() == null) ? false
                : true);
        // Editable, so new subcategory names can be typed.
        subcategoryCombo.setEditable(true);

        // The editor's text component gets a document bound to this combo.
        JTextComponent subcateogryComboEditor = (JTextComponent) subcategoryCombo
                .getEditor().getEditorComponent();
        // Installed before the selection is set, the reverse of the order in refreshSubcategories.
        subcateogryComboEditor.setDocument(new ComboBoxDocument(
                subcategoryCombo));
        // Preselected before the SubcategoryListener is attached.
        subcategoryCombo.setSelectedItem(model.getSubcategory());

        // Receives only the form; it can reach the combo through the subcategoryCombo field.
        subcategoryCombo.addItemListener(new SubcategoryListener(this));

        // Placed in row 10 next to its label.
        fieldsPanel.add(subcategoryCombo, "cell 1 10,grow");

        // Uses the same image and scale as the category info icon.
        final InfoIcon newSubcategoryInfoIcon = new InfoIcon(image, 25, 25,
                imageResolution);
        // The tooltip explains the new-subcategory behaviour.
        ComponentUtils.attachTooltip(newSubcategoryInfoIcon, Messages.getString("TransactionForm.newSubcategoryInfoIcon.text")); //$NON-NLS-1$
        // Right-aligned beside the subcategory combo.
        fieldsPanel.add(newSubcategoryInfoIcon,
                "cell 1 10,alignx right,growy");

        /*** date label ***/
        FormLabel plannedDateNotDefinedLabel = new FormLabel();
        // One message covers both a missing planned date and a missing execution date, since the
        // form has a single date field.
        plannedDateNotDefinedLabel
                .setVisible(errors
                        .contains(TransactionError.PLANNED_DATE_NOT_DEFINED)
                        || errors
                                .contains(TransactionError.EXECUTION_DATE_NOT_DEFINED));

        // Text for the date error.
        plannedDateNotDefinedLabel.setText(Messages
                .getString("Transaction.dateNotDefined"));
        // Same error colour as the other error labels.
        plannedDateNotDefinedLabel.setForeground(ThemeColors.Palette);

        // Row 11 sits directly above the date row.
        fieldsPanel.add(plannedDateNotDefinedLabel,
                "hidemode 3,cell 1 11,alignx left");

        // label
        lblDate = new FormLabel();
        // Marked required with an asterisk.
        lblDate.setText(Messages.getString("TransactionForm.dateLabel.text")
                + " *");
        // Row 12 is the date row.
        fieldsPanel.add(lblDate, "cell 0 12");

        // date field
        dateFieldPanel = new FormPanel();
        // Holds the date button and recurrence button in one grid cell.
        fieldsPanel.add(dateFieldPanel, "cell 1 12,grow");

        // Shows the model's date in the resource locale and display format.
        dateButton = new DateButton(model.getDate(), Resources.getLocale(),
                Resources.getDisplayFormat());
		// Disabled unless model.isNotRecurrentEdit() is true, so the date cannot be changed from
		// here when that check fails.
		dateButton.setEnabled(model.isNotRecurrentEdit());
		
        // Receives this form when the date button is used.
        dateButton.addActionListener(new DateListener(this));

        // GridLayout(0, 2, 20, 0) gives two equal columns with a 20px gap, so the date and
        // recurrence buttons each take half the width.
        dateFieldPanel.setLayout(new GridLayout(0, 2, 20, 0));
        // Left column of the date panel.
        dateFieldPanel.add(dateButton);

        // recurrent button
        recurrenceButton = new RecurrenceButton();
        // Receives this form when the recurrence button is used.
        recurrenceButton.addActionListener(new RecurrenceListener(this));
        // The recurrence button is shown only for planned transactions.
        recurrenceButton.setVisible(model.isPlanned());
        // Text for the recurrence button.
        recurrenceButton.setText(Messages.getString("TransactionForm.recurrenceButton.text")); //$NON-NLS-1$

        // Right column of the date panel.
        dateFieldPanel.add(recurrenceButton);

		// The whole remove-recurrence icon depends on loading close_button.png; if the read fails,
		// the icon is never added.
		try {
			// Loaded from the same resource package as the info icon.
			BufferedImage removeIconImage = ImageIO.read(ImageResourceLoader.class
			        .getResource("close_button.png"));
	        // 20px icon, smaller than the 25px info icons.
	        int infoIconSize = 20;
	        // Recomputes the same 1-or-2 scale as imageResolution.
	        int resolution = (DatabaseService.isHighDensity()) ? 2 : 1;
	
	        // Built like the info icons but from close_button.png.
	        InfoIcon removeRecurrenceIcon =  new InfoIcon(removeIconImage, 
	                infoIconSize, infoIconSize, resolution);
	        // attachTooltip returns the tooltip's JDialog here, which is passed on so the mouse
	        // listener can work with it.
	        JDialog removeRecurrenceDialog = ComponentUtils.attachTooltip(removeRecurrenceIcon, Messages.getString("TransactionForm.removeRecurrence"), 12);
	
	        // Hidden unless showRemoveRecurrence is already true when the form is built.
	        removeRecurrenceIcon.setVisible(showRemoveRecurrence);
	        // Clicks are handled with the tooltip dialog passed along.
	        removeRecurrenceIcon.addMouseListener(new RemoveRecurrenceListener(this, removeRecurrenceDialog));
	        
	        // Shares cell 1 12 with the date panel, aligned left and vertically centred; hidemode
	        // 3 frees the space while it is hidden.
	        fieldsPanel.add(removeRecurrenceIcon, "cell 1 12,alignx left,aligny center, hidemode 3");
		} catch (IOException e1) {
			// Only printed; the form is built without the icon.
			e1.printStackTrace();
		}
        
        /*** amount label ***/
        // describes any problems with the amount
        boolean amountNotDefined = errors
                .contains(TransactionError.AMOUNT_NOT_DEFINED);
        // Set when save reported an amount that is not negative.
        boolean amountNotCorrect = errors
                .contains(TransactionError.AMOUNT_NOT_NEGATIVE_VALUE);
        // Set when save reported an overlong amount.
        boolean amountLongNumberError = errors
                .contains(TransactionError.LONG_AMOUNT);

        // One label serves all three amount errors.
        FormLabel amountNotDefinedLabel = new FormLabel();
        // Visible if any of the three amount errors is present.
        amountNotDefinedLabel.setVisible(amountNotDefined || amountNotCorrect
                || amountLongNumberError);
        // Only one message is shown, by priority: not defined, then not negative, then too long.
        // For example, with both AMOUNT_NOT_DEFINED and LONG_AMOUNT only the not-defined text
        // appears.
        if (amountNotDefined) {
            // First priority: the amount is missing.
            amountNotDefinedLabel.setText(Messages
                    .getString("Transaction.amountNotDefined"));
        } else if (amountNotCorrect) {
            // Second priority: the amount is not negative.
            amountNotDefinedLabel.setText(Messages
                    .getString("Transaction.amountNotNegative"));
        } else if (amountLongNumberError) {
            // Third priority: the amount is too long.
            amountNotDefinedLabel.setText(Messages
                    .getString("Transaction.amountLongNumber"));
        }
        // Same error colour as the other error labels.
        amountNotDefinedLabel.setForeground(ThemeColors.Palette);

        // Row 13 sits directly above the amount row.
        fieldsPanel.add(amountNotDefinedLabel,
                "hidemode 3,cell 1 13");

        /*** amount label ***/
        // label
        lblAmount = new FormLabel();
        // Marked required with an asterisk.
        lblAmount.setText(Messages.getString("TransactionForm.amountLabel.text")
                + " *");
        // Row 14 is the amount row.
        fieldsPanel.add(lblAmount, "cell 0 14");

        // amount field
        amountField = new AmountField(model.getAmountText());
        // The listener sees every text edit of the amount.
        amountField.getDocument().addDocumentListener(
                new AmountListener(this, amountField));
        // Takes the growing width of cell 1 14.
        fieldsPanel.add(amountField, "cell 1 14,grow");

        // currency combo label
        amountCurrencyCodeLabel = new FormLabel(model.getFromCurrencyCode());
        // Shares cell 1 14 after the amount field and shows the from-account currency.
        fieldsPanel.add(amountCurrencyCodeLabel, "cell 1 14");

        // True when save reported LONG_COMMENT.
        boolean commentTooLong = errors
                .contains(TransactionError.LONG_COMMENT);

        // comment error label
        FormLabel commentErrorLabel = new FormLabel();
        // Hidden unless the comment was too long.
        commentErrorLabel.setVisible(commentTooLong);
        // Text is set only when the error is present.
        if (commentTooLong) {
            // Text for the long-comment error.
            commentErrorLabel.setText(Messages
                    .getString("Transaction.longComment"));
        }
        // Same error colour as the other error labels.
        commentErrorLabel.setForeground(ThemeColors.Palette);

        // Row 15 sits directly above the comment row.
        fieldsPanel.add(commentErrorLabel,
                "hidemode 3,cell 1 15");

        /*** comment ***/
        // description label
        lblDescription = new FormLabel();
        // The comment is optional and carries no asterisk.
        lblDescription.setText(Messages
                .getString("TransactionForm.commentLabel.text"));
        // Row 16, the last grid row.
        fieldsPanel.add(lblDescription, "cell 0 16");

        // comment field
        descriptionField = new AmountField();
        // Starts with the model's description text.
        descriptionField.setText(model.getDescription());
        // The listener sees every text edit of the comment.
        descriptionField.getDocument().addDocumentListener(
                new CommentListener(this, descriptionField));
        // Placed in row 16 and grows with the column.
        fieldsPanel.add(descriptionField, "cell 1 16,grow");
        // Ten columns set the field's preferred width; the grow constraint can still widen it.
        descriptionField.setColumns(10);

        // from currency selected label
        lblFromAccountCurrency = new FormLabel(model.getFromCurrencyCode());
        // Right-aligned in the from-account cell, showing the from currency as it was when the
        // form was built.
        fieldsPanel.add(lblFromAccountCurrency, "cell 1 2,alignx right");

        // to currency label
        lblToAccountCurrencyCode = new FormLabel(model.getToCurrencyCode());
        // Visible only for transfers, like the to-account combo.
        lblToAccountCurrencyCode.setVisible(model.isTransfer());
        // Right-aligned in the to-account cell.
        fieldsPanel.add(lblToAccountCurrencyCode,
                "hidemode 3,cell 1 4,alignx right");

        /*** buttons ***/
        // ok button
        okText = (mode.equals(FormMode.EXECUTE_TRANSACTION)) ? Messages
                .getString("TransactionForm.btnExecute.text") : (mode
                .equals(FormMode.UPDATE_EXECUTED_TRANSACTION)
                || mode.equals(FormMode.UPDATE_SIMPLE_TRANSACTION) || mode
                    .equals(FormMode.UPDATE_RECURRENT_TRANSACTION)) ? Messages
                .getString("TransactionForm.btnUpdate.text") : Messages
                .getString("TransactionForm.btnSave.text");
        // EXECUTE_TRANSACTION shows "execute"; the three UPDATE modes show "update"; any other
        // mode, for example NEW_SIMPLE_TRANSACTION, shows "save".
        okButton.setText(okText);
        // Text for the cancel button.
        cancelButton.setText(Messages
                .getString("TransactionForm.btnCancel.text"));

        // resize the dialog
        pack();
    }

    /**
     * Closes the dialog only when model.save succeeds. On failure the dialog stays open.
     */
    @Override
    public final void save() {
        // Any exception leaves the dialog open.
        try {
            // The main window is refreshed and the dialog disposed only if this call does not
            // throw.
            model.save();

            // refresh the main window
            Main.getMainWindow().refresh();

            // close the dialog
            this.dispose();
        } catch (InUseException e) {
            // An already-executed transaction gets a message box; other errors are shown inside
            // the form instead.
            if (e.hasError(TransactionError.TRANSACTION_ALREADY_EXECUTED)) {
                // notify user that the transaction has already been executed
                JOptionPane.showMessageDialog(this,
                        ErrorMessages.get(Main.getLocale(),
                                TransactionError.TRANSACTION_ALREADY_EXECUTED));
            } else {
                // Replaces the whole errors set, which buildForm reads to decide error-label
                // visibility.
                errors = e.getErrors();
                // Inherited refresh, called after the new errors are stored.
                refresh();
            }
        } catch (DatabaseException e) {
            // Database failures are only printed; the user sees no message and the dialog stays
            // open.
            e.printStackTrace();
        }

    }

    /**
     * Closes the dialog without touching the model.
     */
    @Override
    protected final void cancel() {
        // close the dialog
        this.dispose();
    }

    /**
     * Standalone launcher: opens an empty new simple-transaction form on a test data source with
     * no transaction, account, owner window or recurrence.
     */
    public static void main(String[] args) {
        try {
            // The look and feel is set before any component is created so the dialog uses it; each
            // failure is only printed.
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

        // Any failure while starting is printed and ends main.
        try {
            // initialize the data source
            InitDataSourceTest.initDataSource();

            // Null transaction, account, window and recurrence are passed straight to the edit
            // model.
            TransactionForm dialog = new TransactionForm(null, null, null,
                    FormMode.NEW_SIMPLE_TRANSACTION, null,
                    InitDataSourceTest.createAppContext());
            // Shows the dialog built above.
            dialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reloads the subcategory combo from the model, e.g. after the category changed
    static void refreshSubcategories(TransactionForm form) {
        // The old combo model is replaced with the model's current subcategory list.
        form.subcategoryCombo.setModel(new DefaultComboBoxModel(form.model
                .getSubcategories().toArray()));
        // The selection is set on the new model before the editor document is replaced.
        form.subcategoryCombo.setSelectedItem(form.model.getSubcategory());
        // The editor's text component is fetched again to get a fresh document.
        JTextComponent subcategoryComboEditor = (JTextComponent) form.subcategoryCombo
                .getEditor().getEditorComponent();
        // A new ComboBoxDocument bound to the combo is installed after the new list and selection.
        subcategoryComboEditor.setDocument(new ComboBoxDocument(
                form.subcategoryCombo));
    }
}
