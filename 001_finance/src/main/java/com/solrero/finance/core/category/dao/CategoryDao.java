package com.solrero.finance.core.category.dao;

import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.IDao;

import java.util.List;

/**
 * {@link IDao} for {@link Category}
 * 
 */
public interface CategoryDao extends IDao<Category> {
	
	// database layout
	public static final String TABLE = "CATEGORIES";
	/**
	 * Column names in the CATEGORIES table. H2CategoryDao joins them into its SQL as they stand,
	 * with TABLE prefixed by the user's schema. CATEGORY_ID is also the column name it queries in
	 * TRANSACTIONS and RECURRENT_TRANSACTIONS.
	 */
	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_NAME = "category_name";
	
	/**
	 * Get a category by ID
	 * 
	 * @param ID database ID
	 * @return a category
	 */
	public Category getCategory(int ID) throws DataSourceException;

	/**
	 * Get a category by name
	 * 
	 * @param name category name
	 * @return a category
	 */
	public Category getCategory(String name) throws DataSourceException;
	
	/**
	 * Get all categories 
	 * 
	 * @return a list of categories
	 */
	public List<Category> getCategories() throws DataSourceException;
	
	/**
	 * Check whether a category is in use
	 * 
	 * @param category a category
	 * @return true if a category is in use, false otherwise
	 */
	public boolean isCategoryInUse(Category category) throws DataSourceException;
}
