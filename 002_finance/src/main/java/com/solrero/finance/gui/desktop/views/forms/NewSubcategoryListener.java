package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.common.models.EditAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Launches the subcategory form to create a new subcategory.
 *
 */
final class NewSubcategoryListener implements ActionListener {
    
    private CategoryListForm categoryList;
    
    NewSubcategoryListener(CategoryListForm categoryList) {
        this.categoryList = categoryList;
    }
            
    /**
     * isConfirmed is read right after showDialog returns, so this relies on showDialog returning
     * only once the form has closed. The list is refreshed only when a subcategory may have been
     * created.
     */
    @Override
    public void actionPerformed( ActionEvent evt ) {
        
        // showing subcategory form for new subcategory creation
        SubcategoryForm newSubcategoryForm = new SubcategoryForm(
                null, null, this.categoryList, EditAction.NEW_SUBCATEGORY, 
                categoryList.config);
        newSubcategoryForm.showDialog();
        // subcategory may be created
        if (newSubcategoryForm.isConfirmed()) {
            // refreshing list panel
            categoryList.refresh();
        }
        
    }
    
}
