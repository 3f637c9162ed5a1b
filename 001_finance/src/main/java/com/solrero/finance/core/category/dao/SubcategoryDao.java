package com.solrero.finance.core.category.dao;

import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.IDao;

import java.util.List;

/**
 * {@link IDao} for {@link Subcategory}
 * 
 */
public interface SubcategoryDao extends IDao<Subcategory> {
	
	// database layout
	public static final String TABLE = "SUBCATEGORIES";
	/**
	 * Column names in the SUBCATEGORIES table. They are joined into SQL text as they stand, with
	 * TABLE prefixed by the user's schema.
	 */
	public static final String SUBCATEGORY_ID = "subcategory_id";
	/**
	 * Holds the ID of the category a subcategory belongs to. getSubCategories(Category) selects by
	 * it. It has the same column name as CategoryDao.CATEGORY_ID, so the two tables share the key
	 * name.
	 */
	public static final String CATEGORY_ID = "category_id";
	public static final String SUBCATEGORY_NAME = "subcategory_name";
	
	/**
	 * Get a list of all subcategories
	 * 
	 * @return a list of subcategories
	 */
	public List<Subcategory> getSubCategories() throws DataSourceException;
	
	/**
	 * Get a list of subcategories by category
	 * 
	 * @param category
	 * @return a list of subcategories
	 */
	public List<Subcategory> getSubCategories(Category category) throws DataSourceException;
	
	/**
	 * Get a subcategory by ID
	 * 
	 * @param id subcategory ID
	 * @return the subcategory
	 */
	public Subcategory getSubcategory(int id) throws DataSourceException;

	/**
	 * Get a subcategory by category and name
	 * 
	 * @param category Category of the subcategory
	 * @param name The name of the subcategory
	 * @return the subcategory if it is found, null if not
	 */
	public Subcategory getSubcategory(Category category, String name) throws DataSourceException;

	/**
	 * Get a list of subcategories by a list of IDs
	 * 
	 * @param categoryId list of IDs
	 * @return a list of subcategories
	 */
	public List<Subcategory> getSubCategories(List<Integer> categoryId) throws DataSourceException;
	
	/**
	 * Check whether a subcategory is in use
	 * 
	 * @param subcategory a subcategory
	 * @return true if a subcategory is in use, false otherwise
	 */
	public boolean isSubCategoryInUse(Subcategory subcategory) throws DataSourceException;
}
