package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.common.models.EditAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Launches the category form to create a new category.
 *
 */
final class NewCategoryListener implements ActionListener {
    
    private CategoryListForm categoryList;
    
    NewCategoryListener(CategoryListForm categoryList) {
        this.categoryList = categoryList;
    }
            
    /**
     * isConfirmed is read right after showDialog returns, so this relies on showDialog returning
     * only once the form has closed. A cancelled form leaves the list as it is.
     */
    @Override
    public void actionPerformed( ActionEvent evt ) {
        
        // showing category form for new category creation
        CategoryForm newCategoryForm = new CategoryForm(
                null, this.categoryList, EditAction.NEW_CATEGORY, 
                categoryList.config);
        newCategoryForm.showDialog();
        // category may be created
        if (newCategoryForm.isConfirmed()) {
            // refreshing list panel
            categoryList.refresh();
        }
        
    }
    
}
