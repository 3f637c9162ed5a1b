/*
 * Backs a category form. It holds one Category and lets the form read and write its name. On save
 * it stores the category with save or update, depending on the mode, and then announces the change
 * through the shared event aggregator.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;

public class CategoryFormModel extends Model{

	private FormMode mode;
	private Category category;
	private UserConfig config;
	
	public CategoryFormModel(Category category,FormMode mode,
			UserConfig config,ModelEventAggregator eventAggregator) {
		
		super(eventAggregator);
		this.category=category;
		this.mode=mode;
		this.config=config;
		
		// A fresh Category replaces the argument in NEW_CATEGORY mode or when no category is
		// given. The mode must not be null.
		if(mode.equals(FormMode.NEW_CATEGORY) || category==null)
			this.category=new Category(this.config);	
	}

	public void save() throws DataSourceException, ValidationException{
		
		if(mode.equals(FormMode.NEW_CATEGORY)){
			category.save(null);
			// Listeners are notified only after a successful save; if save throws, no event is
			// sent.
			eventAggregator.notifyCategoryCreated(category);
		}
		else if(mode.equals(FormMode.UPDATE_CATEGORY)){
			category.update(null);
			eventAggregator.notifyCategoryUpdated(category);
		}
	}
	
	public Category getCategory() {
		return category;
	}
	
	public String getCategoryName(){
		return this.category.getName();
	}
	
	public void setCategoryName(String categoryName){
		this.category.setName(categoryName);
	}

	@Override
	public void refresh() {}	
}
