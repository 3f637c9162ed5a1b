/*
 * Edits or creates one payee's name in a dialog backed by a PayeeFormModel built from the given
 * payee and mode. Each edit of the name field pushes the full text into the model. On success,
 * save sets a flag, announces that payees changed and closes the dialog. On a validation failure
 * it stores the failures, which initComponents reads to pick the message, and calls refresh.
 * Callers read isNewPayeeyCreated once the dialog returns.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.PayeeFormModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.style.Colors;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class PayeeForm extends Form {
	
	private PayeeFormModel payeeFormModel = null;
	private boolean newPayeeyCreated = false;
	
	public PayeeForm(Payee payee, Window owner, FormMode mode, UserConfig config) {
		super(owner, mode, config);
		setTitle(bundle.getString("PayeeForm.title.text"));
		
		payeeFormModel = new PayeeFormModel(payee, mode, Main.getModelEventAggregator(), config);
		
		initComponents();
	}
	
	protected void initComponents() {
		super.initComponents();
		
		mainPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
		
		// Labels sit in the first column and the field in a second column at least 160 pixels
		// wide; the validation message row sits above the 25-pixel name row.
		fieldsPanel.setLayout(new MigLayout("", "[grow]15[160,grow]", "[][25]"));
		boolean payeeNameNotDefined = validationFails.contains(Payee.PayeeValidationFail.PAYEE_NAME_NOT_DEFINED);
		boolean duplicatePayeeName = validationFails.contains(Payee.PayeeValidationFail.DUPLICATE_PAYEE_NAME);
		boolean longPayeeName = validationFails.contains(Payee.PayeeValidationFail.LONG_PAYEE_NAME);
		Label payeeNameValidationLabel = new Label();
		// Only one message shows even when several failures are present, chosen in this order:
		// missing name, duplicate name, too long. For example, failures holding both
		// DUPLICATE_PAYEE_NAME and LONG_PAYEE_NAME show the duplicate-name text.
		payeeNameValidationLabel.setVisible(payeeNameNotDefined || duplicatePayeeName || longPayeeName);
		if (payeeNameNotDefined) {
			payeeNameValidationLabel.setText(bundle.getString("Payee.nameNotDefined"));
		} else if (duplicatePayeeName) {
			payeeNameValidationLabel.setText(bundle.getString("Payee.duplicateName"));
		} else if (longPayeeName) {
			payeeNameValidationLabel.setText(bundle.getString("Payee.longName"));
		}
		payeeNameValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		// hidemode 3 makes the hidden label take no space, so with no failure the name row moves
		// up to the top.
		fieldsPanel.add(payeeNameValidationLabel, "hidemode 3,cell 1 0");
		
		Label payeeNameLabel = new Label();
		payeeNameLabel.setText(bundle.getString("PayeeForm.payeeNameLabel.text") + " *");
		fieldsPanel.add(payeeNameLabel, "cell 0 1");
		
		final TextField nameTextField = new TextField();
		// The text is set before the listener is attached, so loading the current name is not
		// written back into the model.
		nameTextField.setText(payeeFormModel.getName());
		// Every insertion or removal sends the whole current text to the model, keeping it in step
		// with each keystroke. changedUpdate reports only attribute changes, which carry no new
		// text here.
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent event) {
				payeeFormModel.setName(nameTextField.getText());	
			}
			
			@Override
			public void insertUpdate(DocumentEvent event) {
				payeeFormModel.setName(nameTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		fieldsPanel.add(nameTextField, "cell 1 1,grow");
		nameTextField.setColumns(10);
		
		btnOk.setText(bundle.getString("PayeeForm.btnSave.text"));
		btnCancel.setText(bundle.getString("PayeeForm.btnCancel.text"));
		
		this.pack();
	}

	public boolean isNewPayeeyCreated() {
		return newPayeeyCreated;
	}

	@Override
	public void save() {
		try {
			payeeFormModel.save();
			// This is reached only when the model's save returns without throwing, so the flag
			// means a payee was actually stored.
			newPayeeyCreated = true;
			
			Main.getGuiEventAggregator().notifyPayeesStateChanged();
			
			dispose();
		} catch (ValidationException e) {
			validationFails = e.getValidationFails();
			refresh();
		} catch (DataSourceException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void cancel() {
		dispose();
	}

	public PayeeFormModel getPayeeFormModel() {
		return payeeFormModel;
	}
}
