/*
 * Shows a resizable payee-list dialog for a ledger: a button on the left opens a new-payee form
 * through NewPayeeListener, and the right side shows either a payee table or a message saying no
 * payees exist. The constructor creates a PayeeList model from the ledger and the common manager
 * before building the layout, because buildLayout reads that model. The choice between table and
 * message is made each time buildLayout runs, from the payee count at that moment.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.gui.common.models.PayeeList;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.theme.Colors;
import com.solrero.finance.gui.desktop.theme.Fonts;
import com.solrero.finance.gui.desktop.views.PayeeTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public final class PayeeListForm extends BaseDialog {

    private PayeeList payeeModel;

    private PayeeTable payeeTable;

    private Font font = Fonts.button;

    /**
     * Create the dialog.
     */
    public PayeeListForm(Window parent, Ledger ledger) {
        super(parent, null, ledger);
        // The model must exist before buildLayout is called, since the layout reads its payee
        // count and the table is built on it.
        payeeModel = new PayeeList(ledger, Main.getCommonManager());
        
        setTitle(this.bundle.getString("PayeeListForm.title.text"));
        setSize(450, 500);
        setResizable(true);
        buildLayout();
    }
    
    @Override
	protected final void buildLayout() {
        
		// Two columns with a 10 px gap and no outer insets, left for the button and right for the
		// table or message; the single row grows to fill the height.
		this.contentPanel = new BasePanel(new MigLayout("", "0[]10[]0", "0[grow]0"));
		this.contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 15, 15));
		this.add(contentPanel, BorderLayout.CENTER);
        {
            // The left panel's one row is fixed at 35 px, which sets the button height.
            BasePanel2 leftPanel = new BasePanel2(new MigLayout("", "0[]", "0[35]0"));
            contentPanel.add(leftPanel, "cell 0 0,grow, alignx left");
            {
                FormButton newPayeeButton = new FormButton(this.bundle.getString("PayeeListForm.newPayee.text"));
                newPayeeButton.setForeground(Colors.accent);
                newPayeeButton.setFont(this.font);
                // The listener keeps this dialog so it can refresh the list after a payee is
                // confirmed.
                newPayeeButton.addActionListener(new NewPayeeListener(this));
                leftPanel.add(newPayeeButton, "cell 0 0, grow");
            }
        }
        
        // display table if there are payees defined
        if (payeeModel.getPayees().size() > 0) {
	        {
	            // Only reached when the model holds at least one payee.
	            BasePanel2 rightPanel = new BasePanel2(new BorderLayout());
	            // The table takes the same model whose payee count chose this branch.
	            payeeTable = new PayeeTable(payeeModel);
	            JScrollPane scrollPane = new JScrollPane(payeeTable);
	            scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	            scrollPane.getViewport().setBackground(new Color(245,245,255));
	            rightPanel.add(scrollPane);
	            contentPanel.add(rightPanel, "cell 1 0,grow, alignx right");
	        }
        } else { // no payees defined
        {
            // With no payees, the message takes the right cell, aligned to the top, in place of
            // the table.
            TextLabel leftMsgLabel = new TextLabel(this.bundle.getString("PayeeListForm.noPayeesDefined.text"));
            leftMsgLabel.setFont(Fonts.message);
            leftMsgLabel.setForeground(new Color(0, 0, 80));
            contentPanel.add(leftMsgLabel, "cell 1 0, growx, alignx center, aligny top");
        }
        }
    }

    /**
     * Confirm and cancel do nothing here; this dialog has no input to check or save.
     */
    @Override
    protected final void onConfirm() {
    }
    
    @Override
    protected final void onCancel() {
    }

}
