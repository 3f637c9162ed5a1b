/*
 * Backs a form for creating or editing a subcategory. The constructor loads every category for a
 * picker and, in new mode or when no subcategory is given, builds a fresh one with a default
 * category. The name and category setters edit the held Subcategory directly, and save persists it
 * according to the mode and then notifies the event aggregator.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;

import java.util.SortedSet;
import java.util.TreeSet;

public class SubcategoryFormModel extends Model {

	private Subcategory subcategory;
	private FormMode mode;
	private UserConfig config;
	/**
	 * A TreeSet, so categories come back in Category's natural order; it stays empty if loading
	 * fails.
	 */
	private SortedSet<Category> categories = new TreeSet<Category>();
	
	public SubcategoryFormModel(Category category, Subcategory subcategory, FormMode mode, UserConfig config, 
			ModelEventAggregator eventAggregator) {
		super(eventAggregator);
		this.subcategory = subcategory;
		this.mode = mode;
		this.config = config;
		
		// load the list of available categories
		try {
			categories.addAll(DaoFactory.getCategoryDao(config).getCategories());
		} catch (DataSourceException e) {
			// The failure is only printed, and the form still opens with an empty category list.
			e.printStackTrace();
		}
		
		if (mode.equals(FormMode.NEW_SUBCATEGORY)  || subcategory == null) {
			this.subcategory = new Subcategory(config);
			// The default category is the given one, else the first sorted category, else null
			// when none were loaded.
			this.subcategory.setCategory((category != null) ? category : (categories.size() > 0) ? categories.first() : null);
		}
	}
	
	public void save() throws ValidationException, DataSourceException {
		// Any mode other than the two checked here makes save do nothing.
		if (mode.equals(FormMode.NEW_SUBCATEGORY)) {
			subcategory.save(null);
			eventAggregator.notifySubcategoryCreated(subcategory);
		} else if (mode.equals(FormMode.UPDATE_SUBCATEGORY)){
			subcategory.update(null);
			eventAggregator.notifySubcategoryUpdated(subcategory);
		}
	}

	public Category getCategory() {
		return subcategory.getCategory();
	}

	public void setCategory(Category category) {
		// Applies to the held object at once, before save, so in edit mode the passed-in
		// subcategory is changed even if save is never called.
		subcategory.setCategory(category);
	}
	
	public Subcategory getSubcategory() {
		return this.subcategory;
	}
	
	public String getName() {
		return subcategory.getName();
	}

	public void setName(String name) {
		subcategory.setName(name);
	}

	public SortedSet<Category> getCategories() {
		return this.categories;
	}
	
	@Override
	public void refresh() {}
}
