/*
 * Opens a ChooseDialog when its control is activated; if a selection comes back, it is stored in
 * the owning form's model and the main view is told that the selection changed. A null result
 * leaves everything unchanged, and a DatabaseException anywhere in the sequence is printed and
 * ignored.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.selection.model.Selection;
import com.solrero.finance.core.exceptions.DatabaseException;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.dialogs.ChooseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionListener implements ActionListener {

    private SelectionControl owner;

    SelectionListener(SelectionControl owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    	
    	try {
            
    		ChooseDialog dialog = new ChooseDialog(Main.getMainWindow(),
    				Main.getContext());
    		
    		dialog.showDialog();
    		
    		Selection s = dialog.getSelection();

    		if (s == null) return;

    		// The model is updated before the main view is notified.
    		owner.form.model.setSelection(s);
			
			Main.getMainView().selectionChanged();
    		
    	}
    	catch (final DatabaseException e2) {
			e2.printStackTrace();
		}
        
    }
    
}
