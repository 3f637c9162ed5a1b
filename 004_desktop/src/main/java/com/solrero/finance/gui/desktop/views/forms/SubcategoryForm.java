/*
 * Creates or edits a subcategory, choosing its parent category and its name, in a dialog backed by
 * a SubcategoryFormModel. The constructor builds the model from the category, subcategory and
 * mode, keeps the mode for the layout, then builds the fields. The combo box and text field write
 * each change straight into the model. On success, save sets a flag, announces that categories
 * changed and closes the dialog. On a validation failure it stores the failures, which
 * initComponents reads to pick the message, and calls refresh.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.SubcategoryFormModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.style.Colors;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class SubcategoryForm extends Form {

	private SubcategoryFormModel subcategoryFormModel;
	private boolean newSubcategoryCreated = false;
	private FormMode mode;
	
	public SubcategoryForm(Category category, Subcategory subcategory, Window owner, FormMode mode, UserConfig config) {
		super(owner, mode, config);
		
		subcategoryFormModel = new SubcategoryFormModel(category, subcategory, mode, config, 
				Main.getModelEventAggregator());
		// The mode is assigned before initComponents runs, because that method reads it to decide
		// whether the category can be changed.
		this.mode = mode;
		setTitle(bundle.getString("SubcategoryForm.title.text"));
		
		initComponents();
	}
	
	protected void initComponents() {
		super.initComponents();
		
		mainPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
		
		// The rows are the 25-pixel category row, a 20-pixel gap, the validation message, and the
		// 25-pixel name row.
		fieldsPanel.setLayout(new MigLayout("", "[grow]15[160,grow]", "[25]20[][25]"));
		
		Label categoryLabel = new Label();
		categoryLabel.setText(bundle.getString("SubcategoryForm.categoryLabel.text"));
		fieldsPanel.add(categoryLabel, "cell 0 0");
		
		ComboBox categoryComboBox = new ComboBox(new DefaultComboBoxModel(subcategoryFormModel.getCategories().toArray()));
		// The model's category is selected before the listener is attached, so this initial
		// selection is not written back to the model.
		categoryComboBox.setSelectedItem(subcategoryFormModel.getCategory());
		// Only NEW_SUBCATEGORY mode lets the user choose the parent category; in any other mode it
		// is shown but locked.
		categoryComboBox.setEnabled(mode.equals(FormMode.NEW_SUBCATEGORY));
		categoryComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A change of selection fires DESELECTED for the old item and SELECTED for the new
				// one. Only the latter updates the model, so each change is written once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					subcategoryFormModel.setCategory((Category)categoryComboBox.getSelectedItem());
				}
			}
		});
		fieldsPanel.add(categoryComboBox, "cell 1 0,grow");
		
		boolean subCatNameNotDefined = validationFails.contains(Subcategory.SubcategoryValidationFail.SUBCATEGORY_NAME_NOT_DEFINED);
		boolean duplicateSubcatName = validationFails.contains(Subcategory.SubcategoryValidationFail.DUPLICATE_SUBCATEGORY_NAME);
		boolean longSubcatName= validationFails.contains(Subcategory.SubcategoryValidationFail.LONG_SUBCATEGORY_NAME);
		Label subcategoryNameValidationLabel = new Label();
		// At most one message shows, by precedence: missing name, then duplicate name, then too
		// long. hidemode 3 below lets the hidden label take no space.
		subcategoryNameValidationLabel.setVisible(subCatNameNotDefined || duplicateSubcatName || longSubcatName);
		if (subCatNameNotDefined) {
			subcategoryNameValidationLabel.setText(bundle.getString("Subcategory.nameNotDefined"));
		} else if (duplicateSubcatName) {
			subcategoryNameValidationLabel.setText(bundle.getString("Subcategory.duplicateSubcategoryName"));
		} else if (longSubcatName) {
			subcategoryNameValidationLabel.setText(bundle.getString("Subcategory.longName"));
		}
		subcategoryNameValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(subcategoryNameValidationLabel, "hidemode 3,cell 1 1");
				
		Label subcategoryLabel = new Label();
		subcategoryLabel.setText(bundle.getString("SubcategoryForm.subcategoryLabel.text") + " *");
		fieldsPanel.add(subcategoryLabel, "cell 0 2");
		
		final TextField subcategoryTextField = new TextField();
		// The name comes from the model's subcategory object and is set before the listener is
		// attached, so loading it is not echoed back into the model.
		subcategoryTextField.setText(subcategoryFormModel.getSubcategory().getName());
		// Each insertion or removal sends the full current text to the model; changedUpdate
		// carries no text change here.
		subcategoryTextField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent event) {
				subcategoryFormModel.setName(subcategoryTextField.getText());	
			}
			
			@Override
			public void insertUpdate(DocumentEvent event) {
				subcategoryFormModel.setName(subcategoryTextField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		
		fieldsPanel.add(subcategoryTextField, "cell 1 2,grow");
		subcategoryTextField.setColumns(10);
		
		btnOk.setText(bundle.getString("SubcategoryForm.btnSave.text"));
		btnCancel.setText(bundle.getString("SubcategoryForm.btnCancel.text"));
		
		this.pack();
	}
	
	public boolean isNewSubcategoryCreated() {
		return newSubcategoryCreated;
	}

	@Override
	public void save() {
		try {
			subcategoryFormModel.save();
			// This is reached only when the model's save returns without throwing, so the flag
			// means a subcategory was actually stored.
			newSubcategoryCreated = true;

			Main.getGuiEventAggregator().notifyCategoriesStateChanged();

			dispose();
		} catch (ValidationException e) {
			validationFails = e.getValidationFails();
			refresh();
		} catch (DataSourceException e) {
			e.printStackTrace();
			// Unlike in PayeeForm, a data source failure here shows a fixed localized message with
			// no parent window, and the dialog stays open for another try.
			JOptionPane.showMessageDialog(null, bundle.getString("SubcategoryForm.savingFailed"));
		}
	}

	@Override
	protected void cancel() {
		dispose();
	}

	public SubcategoryFormModel getSubcategoryFormModel() {
		return subcategoryFormModel;
	}
}
