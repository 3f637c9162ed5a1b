/*
 * Opens a new-payee form over the payee list when its action fires, and refreshes that list only
 * if the form reports it was confirmed.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.common.models.EditAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewPayeeListener implements ActionListener {

	private PayeeListForm owner;

    NewPayeeListener(PayeeListForm form) {
        this.owner = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // open payee dialog and check if payee has been confirmed
        PayeeForm payeeForm = new PayeeForm(null, this.owner, EditAction.NEW_PAYEE, this.owner.config);
        payeeForm.display();
        // This check runs right after display() returns, so a cancelled form leaves the list
        // untouched.
        if (payeeForm.isConfirmed()) {
            this.owner.refresh();
        }
    }
}
