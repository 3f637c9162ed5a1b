/*
 * Dialog for entering or editing a category name, backed by a CategoryFormModel that receives
 * every change to the text. The constructor builds the model from the given category, mode and
 * config, plus the model event aggregator from Main, and then builds the fields. The inherited
 * validationFails set decides which error message appears above the name field. On save the model
 * persists the category. Success sets the created flag, notifies the GUI event aggregator and
 * closes the dialog, while a ValidationException stores the failures and calls refresh.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.models.CategoryFormModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.style.Colors;

import java.awt.Window;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class CategoryForm extends Form {
	private CategoryFormModel categoryFormModel;
	/**
	 * Set only by a save that throws nothing. Callers read it through isNewCategoryCreated after
	 * init returns to decide whether to reload their lists.
	 */
	private boolean newCategoryCreated = false;
	
	/**
	 * Create the form.
	 */
	public CategoryForm(Category category, Window owner, FormMode mode, UserConfig config) {
		super(owner, mode, config);
		setTitle(bundle.getString("CategoryForm.title.text"));
		// The model must exist before initComponents runs, because the text field is filled from
		// categoryFormModel.getCategory().
		categoryFormModel = new CategoryFormModel(category, mode, config, Main.getModelEventAggregator());
		initComponents();
	}
	/**
	 * Initialize the contents of the form.
	 */
	protected void initComponents() {
		super.initComponents();
		mainPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
		
		// Two columns, labels then inputs, with a 15 px gap. Row 0 holds the validation message
		// above the input column, and row 1 holds the name label and field.
		fieldsPanel.setLayout(new MigLayout("", "[grow]15[160,grow]", "[][25]"));
		
		boolean catNameNotDefined 		= validationFails.contains(Category.CategoryValidationFail.CATEGORY_NAME_NOT_DEFINED);
		boolean duplicateCatName			= validationFails.contains(Category.CategoryValidationFail.DUPLICATE_CATEGORY_NAME);
		boolean longCatName		= validationFails.contains(Category.CategoryValidationFail.LONG_CATEGORY_NAME);

		Label categoryNameValidationLabel = new Label();
		// Only one message is shown even when several failures are present, chosen in this order:
		// with both CATEGORY_NAME_NOT_DEFINED and DUPLICATE_CATEGORY_NAME present, the not-defined
		// text wins. With none present the label stays hidden and, through hidemode 3, takes no
		// space in row 0.
		categoryNameValidationLabel.setVisible(catNameNotDefined || duplicateCatName || longCatName);					
		if (catNameNotDefined)
			categoryNameValidationLabel.setText(bundle.getString("Category.categoryNameNotDefined"));
		else if (duplicateCatName)
			categoryNameValidationLabel.setText(bundle.getString("Category.duplicateCategoryName"));
		else if (longCatName)
			categoryNameValidationLabel.setText(bundle.getString("Category.longName"));
		categoryNameValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		fieldsPanel.add(categoryNameValidationLabel, "hidemode 3,cell 1 0");

		Label categoryNameLabel = new Label();
		categoryNameLabel.setText(bundle.getString("CategoryForm.categoryNameLabel.text") + " *");
		fieldsPanel.add(categoryNameLabel, "cell 0 1");

		final TextField categoryNameTextField = new TextField();			
		// The text is set before the listener is added, so loading the existing name does not push
		// it back into the model.
		categoryNameTextField.setText(categoryFormModel.getCategory().getName());			
		// Insertions and removals both copy the whole current text into the model, so the model
		// holds what the field shows. changedUpdate does nothing, since plain-text documents fire
		// it only for attribute changes.
		categoryNameTextField.getDocument().addDocumentListener(new DocumentListener() {					
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
			@Override
			public void insertUpdate(DocumentEvent event) {
				categoryFormModel.setCategoryName(categoryNameTextField.getText());
			}
			@Override
			public void removeUpdate(DocumentEvent event) {
				categoryFormModel.setCategoryName(categoryNameTextField.getText());
			}
		});			
		fieldsPanel.add(categoryNameTextField, "cell 1 1,grow");
		categoryNameTextField.setColumns(10);			
		
		btnOk.setText(bundle.getString("CategoryForm.btnSave.text"));
		btnCancel.setText(bundle.getString("CategoryForm.btnCancel.text"));
		
		pack();
	}
	public boolean isNewCategoryCreated() {
		return newCategoryCreated;
	}
	/**
	 * Button Save clicked. Saving data.
	 */
	public void save() {	
		try {
			categoryFormModel.save();
			// The flag is set before the GUI event is sent and before dispose, so a caller
			// checking isNewCategoryCreated after the dialog closes sees true.
			newCategoryCreated = true;
			Main.getGuiEventAggregator().notifyCategoriesStateChanged();
			this.dispose();
		} catch (ValidationException e) {
			// The failures replace the inherited validationFails that initComponents reads, and
			// refresh is then called so the form can show the matching message. The dialog stays
			// open.
			this.validationFails = e.getValidationFails();
			refresh();
		} catch (DataSourceException e) {				
			// A data source failure is only printed; the dialog stays open and the flag stays
			// false.
			e.printStackTrace();
		}			
	}	
	protected void cancel() {
		dispose();
	}
	public CategoryFormModel getCategoryFormModel() {
		return categoryFormModel;
	}		
	public static void main(String args[]) {		
		// If the system look and feel cannot be set, the error is printed and the current look and
		// feel remains.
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
			InitDataSourceTest.init();
			// After InitDataSourceTest.init prepares the data source, this opens a NEW_CATEGORY
			// dialog with a null category and no owner.
			CategoryForm dialog = new CategoryForm(null, null, FormMode.NEW_CATEGORY, InitDataSourceTest.getUserConfig());			
			dialog.init();
        } catch (Exception e) {
			e.printStackTrace();
        }		
	}
}
