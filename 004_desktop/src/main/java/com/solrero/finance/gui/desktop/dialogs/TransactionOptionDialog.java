/*
 * Form that asks which occurrences of a recurring transaction an update or delete should apply to,
 * and reports the answer as a RecurrentTransaction.TransactionsSelection. The FormMode given to
 * the constructor decides the layout. In DELETE mode a single-transaction option is shown and
 * preselected; otherwise that option is hidden and the this-onwards option is preselected. Option
 * texts come from mode-specific bundle keys, and save maps the chosen radio to a selection before
 * closing. getSelection stays null unless save ran, and main opens the dialog in DELETE mode on
 * its own.
 */
package com.solrero.finance.gui.desktop.dialogs;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.util.swing.SwingUtil;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class TransactionOptionDialog extends Form {

    private RecurrentTransaction.TransactionsSelection selection = null;
    private RadioButton thisTransactionRadio;
    private RadioButton fromThisToFutureTransactionRadio;
    private RadioButton allTransactionsRadio;

    private final static Font QUESTION_FONT = Fonts.STANDARD_FONT_14_BOLD;
    private final static Font OPTIONS_FONT = Fonts.STANDARD_FONT_12;

    public TransactionOptionDialog(Frame owner, FormMode formMode, UserConfig userConfig) {
        super(owner, formMode, userConfig);
        initComponents();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
        fieldsPanel.setLayout(new MigLayout("", "[]", "[]10[][]"));

        Label questionLabel = new Label();
        questionLabel.setText(bundle.getString("TransactionOptionDialog.questionLabel.text"));
        questionLabel.setFont(QUESTION_FONT);
        fieldsPanel.add(questionLabel, "cell 0 0");

        ButtonGroup buttonGroup = new ButtonGroup();

        // Created with empty text; the labels are filled in below, once the mode has been checked.
        thisTransactionRadio = new RadioButton("");
        // Outside DELETE mode this option is invisible and, with hidemode 3, takes no row space,
        // which leaves only the two range options.
        thisTransactionRadio.setVisible(mode.equals(FormMode.DELETE));
        fieldsPanel.add(thisTransactionRadio, "hidemode 3, cell 0 1");
        thisTransactionRadio.setFocusable(false);
        thisTransactionRadio.setFont(OPTIONS_FONT);
        buttonGroup.add(thisTransactionRadio);

        fromThisToFutureTransactionRadio = new RadioButton("");
        fieldsPanel.add(fromThisToFutureTransactionRadio, "cell 0 2");
        fromThisToFutureTransactionRadio.setFocusable(false);
        fromThisToFutureTransactionRadio.setFont(OPTIONS_FONT);
        buttonGroup.add(fromThisToFutureTransactionRadio);

        allTransactionsRadio = new RadioButton("");
        fieldsPanel.add(allTransactionsRadio, "cell 0 3");
        allTransactionsRadio.setFocusable(false);
        allTransactionsRadio.setFont(OPTIONS_FONT);
        buttonGroup.add(allTransactionsRadio);

        // Preselection follows the mode: DELETE starts on the single transaction and any other
        // mode on this-onwards, so the preselected option is one the user can see.
        buttonGroup.setSelected(this.mode.equals(FormMode.DELETE) ? thisTransactionRadio.getModel() : fromThisToFutureTransactionRadio.getModel(), true);


        // Only these two modes get texts; in any other mode the radios stay without labels.
        if (mode.equals(FormMode.UPDATE_RECURRENT_TRANSACTION)) {
            fromThisToFutureTransactionRadio.setText(bundle.getString("TransactionOptionDialog.updateTransactionsFromThisToFuture.text"));
            allTransactionsRadio.setText(bundle.getString("TransactionOptionDialog.updateAllTransactions.text"));
        } else if (mode.equals(FormMode.DELETE)) {
            thisTransactionRadio.setText(bundle.getString("TransactionOptionDialog.deleteOneTransaction.text"));
            fromThisToFutureTransactionRadio.setText(bundle.getString("TransactionOptionDialog.deleteTransactionsFromThisToFuture.text"));
            allTransactionsRadio.setText(bundle.getString("TransactionOptionDialog.deleteAllTransactions.text"));
        }

        btnOk.setText(bundle.getString("TransactionOptionDialog.okButton.text"));
        btnCancel.setText(bundle.getString("TransactionOptionDialog.cancelButton.text"));

        pack();

    }


    public final RecurrentTransaction.TransactionsSelection getSelection() {
        return selection;
    }

    /**
     * Standalone launcher that applies the platform look and feel, then builds a DELETE-mode
     * dialog with no owner and no user config and calls the inherited init. Look-and-feel failures
     * are only printed, so construction goes ahead with the default look.
     */
    public static void main(String[] args) {

        try {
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
            TransactionOptionDialog form = new TransactionOptionDialog(null, FormMode.DELETE, null);
            form.init();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void save() {
        // Outside DELETE mode the single option is hidden and not preselected, so there the result
        // is FROM_THIS_TO_FUTURE or ALL.
        if (SwingUtil.isRadioButtonSelected(thisTransactionRadio)) {
            selection = RecurrentTransaction.TransactionsSelection.ONLY_ONE;
        } else if (SwingUtil.isRadioButtonSelected(fromThisToFutureTransactionRadio)) {
            selection = RecurrentTransaction.TransactionsSelection.FROM_THIS_TO_FUTURE;
        } else if (SwingUtil.isRadioButtonSelected(allTransactionsRadio)) {
            selection = RecurrentTransaction.TransactionsSelection.ALL;
        }
        dispose();
    }

    @Override
    protected void cancel() {
        dispose();
    }
}
