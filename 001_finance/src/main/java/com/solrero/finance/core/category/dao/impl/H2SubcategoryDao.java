/*
 * Persists and loads subcategory rows of the SUBCATEGORIES table through JDBC on H2, prefixing
 * every table with the schema from userConfig. Writes take a whole list and send one prepared
 * statement as a batch. Reads either filter by category, name, id or id list, or load everything,
 * then rebuild Subcategory objects with their Category. Bulk reads run a second query on
 * CATEGORIES to fill in category names, and share one Category object per id through a map. Every
 * SQLException is rethrown as DataSourceException, and statements and result sets are handed to
 * the inherited release in finally.
 */
package com.solrero.finance.core.category.dao.impl;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.category.dao.SubcategoryDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.database.DatabaseDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets userConfig, getConnection and release from DatabaseDao; each method builds its SQL text
 * fresh on every call and binds values only through placeholders.
 */
public class H2SubcategoryDao extends DatabaseDao<Subcategory> implements SubcategoryDao {

	@Override
	public void save(List<Subcategory> subcategories) throws DataSourceException {
		// Declared outside the try so the finally block can release whatever was opened before a
		// failure; both stay null if preparing fails.
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			StringBuilder query = new StringBuilder();
			
			// INSERT INTO                  [SCHEMA_NAME].[table name]
			query.append(new StringBuilder("INSERT INTO ")
					.append(userConfig.getSchema()).append(".")
					.append("SUBCATEGORIES").toString());
			query.append("(");
			// field names
			query.append("category_id,");
			query.append("subcategory_name");
			// VALUES
			query.append(") VALUES (?,?)");
			// RETURN_GENERATED_KEYS is required for the getGeneratedKeys call after the batch;
			// without it the driver need not return the new subcategory_id values.
			preparedStatement = getConnection().prepareStatement(query.toString(), Statement.RETURN_GENERATED_KEYS);
			
			int numSubCategories = subcategories.size();
			// One batch entry per subcategory, bound in list order; each subcategory must carry a
			// Category, since its id fills the category_id column.
			for (int i = 0; i < numSubCategories; i++) {
				Subcategory value = subcategories.get(i);
				Category category = value.getCategory();
				preparedStatement.setInt(1, category.getId());
				preparedStatement.setString(2, value.getName());
				preparedStatement.addBatch();
			}
			
			// Execute the PreparedStatement
			preparedStatement.executeBatch();
			
			// Get the generated keys and set IDs
			resultSet = preparedStatement.getGeneratedKeys();
			// Only the first generated-key row is read, and its value is treated as the id of the
			// last list element.
			resultSet.next();
			int currentID = resultSet.getInt(1);
			// Walks the list backwards and assigns consecutive descending ids, so the list order
			// matches insert order. Example: three subcategories and a key of 12 give ids 10, 11
			// and 12 to elements 0, 1 and 2.
			for (int i = numSubCategories - 1; i >= 0; i--) {
				Subcategory value = subcategories.get(i);
				value.setId(currentID);
				currentID -= 1;
			}
			
		} catch (SQLException e) {
			// Wrapping keeps SQL types out of the SubcategoryDao contract; the finally block still
			// releases both objects.
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
	}

	@Override
	public void update(List<Subcategory> subcategories) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		try {
			StringBuilder statement = new StringBuilder();
			statement.append(new StringBuilder("UPDATE ")
					.append(userConfig.getSchema()).append(".")
					.append("SUBCATEGORIES").append(" SET ").toString());
			statement.append("category_id = ?,");
			statement.append("subcategory_name = ?");
			// Placeholder order is category_id, subcategory_name, then subcategory_id, and the
			// setInt/setString indexes below must follow it.
			statement.append(" WHERE subcategory_id=?");
			preparedStatement = getConnection().prepareStatement(statement.toString());
			
			int numSubCategories = subcategories.size();
			for (int i = 0; i < numSubCategories; i++) {
				Subcategory value = subcategories.get(i);
				Category category = value.getCategory();
				preparedStatement.setInt(1, category.getId());
				preparedStatement.setString(2, value.getName());
				// The row to change is found by the subcategory's own id, so the objects passed in
				// must already have been saved or loaded.
				preparedStatement.setInt(3, value.getId());
				preparedStatement.addBatch();
			}
			
			// Execute the PreparedStatement
			preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			// No result set is opened by an update, so null is passed for it.
			release(null, preparedStatement);
		}
	}

	@Override
	public void delete(List<Subcategory> subcategories) throws DataSourceException {
		PreparedStatement preparedStatement = null;
		try {
			StringBuilder query = new StringBuilder();
			
			query.append(new StringBuilder("DELETE FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("SUBCATEGORIES").toString());
			// Rows are matched by id alone; name and category of the passed objects play no part.
			query.append(" WHERE subcategory_id=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			
			int numSubCategories = subcategories.size();
			for (int i = 0; i < numSubCategories; i++) {
				Subcategory value = subcategories.get(i);
				// Placeholder 1 is rebound for each element before addBatch, giving one delete per
				// subcategory in a single round trip.
				preparedStatement.setInt(1, value.getId());
				preparedStatement.addBatch();
			}
			
			// Execute the PreparedStatement
			preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(null, preparedStatement);
		}
	}

	@Override
	public List<Subcategory> getSubCategories(Category category) throws DataSourceException {
		List<Subcategory> subcategories = new ArrayList<Subcategory>();
		
		// A null category yields an empty, non-null list without touching the database.
		if (category == null)
			return subcategories;
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			StringBuilder query = new StringBuilder();
			// SELECT
			query.append("SELECT ");
			// table columns
			query.append("subcategory_id,");
			query.append("subcategory_name");
			// FROM [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("SUBCATEGORIES").toString());
			
			// WHERE                              [FK_column_name]=?
			query.append(" WHERE category_id=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			// Only the category id is used to filter; the passed Category object itself is
			// attached to every result, so no second lookup is made.
			preparedStatement.setInt(1, category.getId());
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// now create the subcategory from the result set
			while(resultSet.next()) {
				Subcategory subcategory = new Subcategory(userConfig);
				subcategory.setId(resultSet.getInt("subcategory_id"));
				subcategory.setName(resultSet.getString("subcategory_name"));
				// All returned subcategories share the caller's Category instance.
				subcategory.setCategory(category);
				subcategories.add(subcategory);
			}
			
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		
		return subcategories;
	}

	@Override
	public Subcategory getSubcategory(Category category, String name) throws DataSourceException {
		Subcategory subcategory = null;
		
		// A null category returns null, the same value as when no row matches.
		if (category == null)
			return subcategory;
		
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			StringBuilder query = new StringBuilder();
			// SELECT
			query.append("SELECT ");
			// table columns
			query.append("subcategory_id,");
			query.append("subcategory_name");
			// FROM                         [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("SUBCATEGORIES").toString());
			
			// WHERE                        [FK_column_name]=?
			query.append(" WHERE category_id=?");
			// Filters on both the category and the exact name given.
			query.append(" AND subcategory_name=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			preparedStatement.setInt(1, category.getId());
			preparedStatement.setString(2, name);
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// now create the subcategory from the result set
			while(resultSet.next()) {
				subcategory = new Subcategory(userConfig);
				subcategory.setId(resultSet.getInt("subcategory_id"));
				// The name comes from the argument, not the column, since the WHERE clause already
				// made them equal.
				subcategory.setName(name);
				subcategory.setCategory(category);
			}
			
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		
		return subcategory;
	}

	@Override
	public List<Subcategory> getSubCategories() throws DataSourceException {
		List<Subcategory> subCategories = new ArrayList<Subcategory>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			// Maps category_id to a single Category object so subcategories of the same category
			// share it, and its keys later become the IN list of the second query.
			Map<Integer, Category> categoryIds = new HashMap<Integer, Category>();
			StringBuilder query = new StringBuilder();
			// SELECT
			query.append("SELECT ");
			// table columns
			query.append("subcategory_id,");
			query.append("category_id,");
			query.append("subcategory_name");
			// FROM                         [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
				    .append("SUBCATEGORIES").toString());
			preparedStatement = getConnection().prepareStatement(query.toString());
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// now create the subcategory from the result set
			while(resultSet.next()) {
				Subcategory subcategory = new Subcategory(userConfig);
				subcategory.setId(resultSet.getInt("subcategory_id"));
				subcategory.setName(resultSet.getString("subcategory_name"));
				
				int id = resultSet.getInt("category_id");
				// wasNull is checked after getInt because getInt returns 0 for SQL NULL; such a
				// subcategory keeps no category and its id stays out of the map.
				if (!resultSet.wasNull()) {
					// First sight of an id creates a Category holding only the id; later rows
					// reuse it. Example: rows with category_id 5, 5, 7 create two Category
					// objects, the first shared by two subcategories.
					if (categoryIds.keySet().contains(id)) {
						subcategory.setCategory(categoryIds.get(id));
					} else {
						Category category = new Category(userConfig);
						category.setId(id);
						categoryIds.put(id, category);
						subcategory.setCategory(category);
					}
				}
				subCategories.add(subcategory);
			}

			// populate the categories
			query = new StringBuilder();
			query.append("SELECT ");
			// table columns
			query.append("category_id,");
			query.append("category_name");
			// FROM [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("CATEGORIES").toString());
			
			// WHERE                        category_id IN (?)
			StringBuilder inClauseParams = new StringBuilder();
			int numItems = categoryIds.keySet().size();
			// Builds one placeholder per distinct category id, comma separated only between items.
			// Example: three ids give "?,?,?".
			for (int i = 0; i < numItems; i++) {
				inClauseParams.append('?');
				if (i != numItems - 1) {
					inClauseParams.append(',');
				}
			}
			query.append(new StringBuilder(" WHERE category_id IN (").append(inClauseParams.toString()).append(")").toString());
			preparedStatement = getConnection().prepareStatement(query.toString());
			// JDBC parameter indexes start at 1. The binding order follows the map's key
			// iteration, which is fine since IN does not depend on order.
			int i = 1;
			for (int id : categoryIds.keySet()) {
				preparedStatement.setInt(i, id);
				i++;
			}
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// retrieve the categories from the result set
			while(resultSet.next()) {
				// Looks up the shared Category by id and sets its name in place, so every
				// subcategory holding it sees the name without re-linking.
				Category category = categoryIds.get(resultSet.getInt("category_id"));
				category.setName(resultSet.getString("category_name"));
			}
			
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		
		return subCategories;
	}

	@Override
	public Subcategory getSubcategory(int id) throws DataSourceException {
		Subcategory subcategory = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			// The subcategory_id column is not selected because the id argument already gives it.
			StringBuilder query = new StringBuilder();
			// SELECT
			query.append("SELECT ");
			// table columns
			query.append("category_id,");
			query.append("subcategory_name");
			// FROM                         [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("SUBCATEGORIES").toString());
			
			// WHERE                        [PK_column_name]=?
			query.append(" WHERE subcategory_id=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			preparedStatement.setInt(1, id);
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// now create the subcategory from the result set
			while(resultSet.next()) {
				subcategory = new Subcategory(userConfig);
				subcategory.setId(id);
				subcategory.setName(resultSet.getString("subcategory_name"));
				
				// get the category for this subcategory
				Category category = DaoFactory.getCategoryDao(userConfig).
						    getCategory(resultSet.getInt("category_id"));
				subcategory.setCategory(category);
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		
		return subcategory;
	}
	
	@Override
	public boolean isSubCategoryInUse(Subcategory subcategory) throws DataSourceException {
		// Starts false so that, with no rows in either table, the method reports the subcategory
		// as unused.
		boolean result = false;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			StringBuilder query = new StringBuilder();
			// SELECT
			query.append("SELECT ");
			// table columns
			query.append("subcategory_id");
			// FROM                         [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("TRANSACTIONS").toString());
			
			// WHERE                        [FK_column_name]=?
			query.append(" WHERE subcategory_id=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			preparedStatement.setInt(1, subcategory.getId());
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			// first() moves to the first row and is true only if at least one transaction
			// references this subcategory id.
			result = resultSet.first();
			
			// SELECT
			query = new StringBuilder();
			query.append("SELECT ");
			// table columns
			query.append("subcategory_id");
			// FROM                         [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("RECURRENT_TRANSACTIONS").toString());
			
			// WHERE                        [FK_column_name]=?
			query.append(" WHERE subcategory_id=?");
			preparedStatement = getConnection().prepareStatement(query.toString());
			preparedStatement.setInt(1, subcategory.getId());
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// The result is true if a reference exists in either TRANSACTIONS or
			// RECURRENT_TRANSACTIONS; the second query still runs when the first already found
			// one.
			result = result || resultSet.first();
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		
		return result;
	}

	@Override
	public List<Subcategory> getSubCategories(List<Integer> ids) throws DataSourceException {
		// Works like the load-all method but limits the first query to the given subcategory ids;
		// ids with no row simply produce no object.
		List<Subcategory> subCategories = new ArrayList<Subcategory>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			Map<Integer, Category> categoryIds = new HashMap<Integer, Category>();
			StringBuilder query = new StringBuilder();
			// SELECT
			query.append("SELECT ");
			// table columns
			query.append("subcategory_id,");
			query.append("category_id,");
			query.append("subcategory_name");
			// FROM                         [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
				    .append("SUBCATEGORIES").toString());
			
			// WHERE                        subcategory_id IN (?)
			StringBuilder inClauseParams = new StringBuilder();
			int numItems = ids.size();
			// One placeholder per element of ids, so the count and order of setInt calls below
			// line up with the list. Example: ids [4, 9] give "IN (?,?)" with 4 at index 1 and 9
			// at index 2.
			for (int i = 0; i < numItems; i++) {
				inClauseParams.append('?');
				if (i != numItems - 1) {
					inClauseParams.append(',');
				}
			}
			query.append(new StringBuilder(" WHERE subcategory_id IN (").append(inClauseParams.toString()).append(")").toString());
			preparedStatement = getConnection().prepareStatement(query.toString());
			int i = 1;
			for (int id : ids) {
				preparedStatement.setInt(i, id);
				i++;
			}
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// now create the subcategory from the result set
			while(resultSet.next()) {
				Subcategory subcategory = new Subcategory(userConfig);
				subcategory.setId(resultSet.getInt("subcategory_id"));
				subcategory.setName(resultSet.getString("subcategory_name"));
				
				int id = resultSet.getInt("category_id");
				// A NULL category_id leaves the subcategory without a category, as in the load-all
				// method.
				if (!resultSet.wasNull()) {
					if (categoryIds.keySet().contains(id)) {
						subcategory.setCategory(categoryIds.get(id));
					} else {
						Category category = new Category(userConfig);
						category.setId(id);
						categoryIds.put(id, category);
						subcategory.setCategory(category);
					}
				}
				subCategories.add(subcategory);
			}
			
			// populate the categories
			query = new StringBuilder();
			query.append("SELECT ");
			// table columns
			query.append("category_id,");
			query.append("category_name");
			// FROM [SCHEMA_NAME].[Table_Name]
			query.append(new StringBuilder(" FROM ")
					.append(userConfig.getSchema()).append(".")
					.append("CATEGORIES").toString());
			
			// WHERE                        category_id IN (?)
			StringBuilder inCategoryClauseParams = new StringBuilder();
			// Only distinct category ids from the rows found take part, so repeated categories are
			// queried once.
			int numCategoryItems = categoryIds.keySet().size();
			for (int j = 0; j < numCategoryItems; j++) {
				inCategoryClauseParams.append('?');
				if (j != numCategoryItems - 1) {
					inCategoryClauseParams.append(',');
				}
			}
			query.append(new StringBuilder(" WHERE category_id IN (").append(inCategoryClauseParams.toString()).append(")").toString());
			preparedStatement = getConnection().prepareStatement(query.toString());
			int j = 1;
			for (int id : categoryIds.keySet()) {
				preparedStatement.setInt(j, id);
				j++;
			}
			
			// Execute the PreparedStatement
			resultSet = preparedStatement.executeQuery();
			
			// retrieve the categories from the result set
			while(resultSet.next()) {
				// Fills the name into the Category object already shared by the matching
				// subcategories; the list returned keeps the row order of the first query.
				Category category = categoryIds.get(resultSet.getInt("category_id"));
				category.setName(resultSet.getString("category_name"));
			}
			
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} finally {
			release(resultSet, preparedStatement);
		}
		
		return subCategories;
	}
	
}
