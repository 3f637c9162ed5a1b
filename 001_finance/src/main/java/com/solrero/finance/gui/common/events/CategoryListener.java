/*
 * Callback for the creation, update and deletion of categories and of subcategories, six events in
 * all; ModelEventAggregator has one notify method for each.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;

public interface CategoryListener {

	void categoryCreated(Category category);

	void subcategoryCreated(Subcategory subcategory);

	void categoryUpdated(Category category);

	void subcategoryUpdated(Subcategory subcategory);

	void categoryDeleted(Category category);

	void subcategoryDeleted(Subcategory subcategory);

}
