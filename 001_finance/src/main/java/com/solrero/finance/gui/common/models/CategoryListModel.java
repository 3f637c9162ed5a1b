/*
 * Builds a flat grid for a category list, in which each category row is followed by its
 * subcategory rows, all read from the DAOs. The constructor registers the model as a category
 * listener and loads once, and every category or subcategory event reloads everything. refresh
 * fills rowsMap, which is keyed and ordered by name, and sort turns it into grid in ascending or
 * descending category order.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.CategoryListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class CategoryListModel extends Model implements CategoryListener{

	private UserConfig config;
	
	/**
	 * Orders rows by name with String.compareTo. Equal names compare as zero, so the TreeMap and
	 * TreeSets that use this comparator keep only one row per name.
	 */
	private class NameComparator implements Comparator<Row>{
		@Override
		public int compare(Row r1, Row r2) {
			if(r1.name.compareTo(r2.name)>0)
				return 1;
			else if(r1.name.compareTo(r2.name)<0)
				return -1;
			else return 0;
		}
	}
	
	private TreeMap<CategoryRow, SortedSet<SubcategoryRow>> rowsMap=new TreeMap<CategoryRow, SortedSet<SubcategoryRow>>(new NameComparator());
	private List<Row> grid=new ArrayList<Row>();
	
	private boolean isSortedAsc=true;
	private final NameComparator nameComparator=new NameComparator();

	public CategoryListModel(UserConfig config, ModelEventAggregator eventAggregator){
		
		super(eventAggregator);
		this.config=config;
		this.eventAggregator.addCategoryListener(this);
		refresh();
	}

	public void refresh(){
		
		try{
			
			grid.clear();
			rowsMap.clear();
			
			List<Category> categories=DaoFactory.getCategoryDao(config).getCategories();
			List<Subcategory> subCategories=DaoFactory.getSubcategoryDao(config).getSubCategories();
			
			for(Category category:categories){
				CategoryRow categoryRow=new CategoryRow();
				categoryRow.id=category.getId();
				categoryRow.name = category.getName();
				// Each category gets its own name-ordered set. Subcategory names carry the
				// category prefix, so within one category they sort by their own name, e.g. "Food
				// : Bread" comes before "Food : Milk".
				rowsMap.put(categoryRow,new TreeSet<SubcategoryRow>(new NameComparator()));
				
				for(Subcategory subCategory:subCategories){
					// Every subcategory is checked against every category, and a match is decided
					// by Category.equals.
					if(subCategory.getCategory().equals(category)){
						SubcategoryRow subCategoryRow=new SubcategoryRow();
						subCategoryRow.id=subCategory.getId();
						subCategoryRow.name=category.getName()+" : "+subCategory.getName();
						rowsMap.get(categoryRow).add(subCategoryRow);
					}
				}
			}
			// If either DAO call throws, sort is skipped and the grid stays empty after the clear
			// above.
			sort();
		}
		catch(DataSourceException e){e.printStackTrace();}
	}
	
	public boolean isSortedAsc() {return isSortedAsc;}
	/**
	 * Only stores the flag; call sort afterwards to apply it.
	 */
	public void setSortedAsc(boolean isSortedAsc) {this.isSortedAsc = isSortedAsc;}
	
	/**
	 * Rebuilds grid from rowsMap in place. Only the category order follows isSortedAsc, and
	 * subcategories stay ascending. For example, descending with Car and Food gives Food and its
	 * subcategories, then Car and its subcategories.
	 */
	public void sort(){

		grid.clear();
		
		List<CategoryRow> categoryRows=new ArrayList<CategoryRow>(rowsMap.keySet());
		
		if(isSortedAsc)
			Collections.sort(categoryRows,nameComparator);
		else Collections.sort(categoryRows, Collections.reverseOrder(nameComparator));		
		
		for(CategoryRow categoryRow:categoryRows){
			grid.add(categoryRow);
			grid.addAll(rowsMap.get(categoryRow));
		}
	}
	
	public abstract class Row{
		protected int id;
		protected String name;

		public int getId(){return id;}
		public String getName(){return name;}
	}
	
	public class CategoryRow extends Row{
		//empty class
	}
	
	public class SubcategoryRow extends Row{
		//empty class
	}
	
	/**
	 * The same list object is cleared and refilled on every refresh and sort, so a held reference
	 * sees the new rows.
	 */
	public List<Row> getGrid() {return grid;}

	public void deleteCategory(Category category, boolean ignoreWarning) 
			throws DataSourceException, ValidationException{
		
		// The event fires only if delete succeeds. It also reaches this model, which then reloads.
		category.delete(null, ignoreWarning);
		eventAggregator.notifyCategoryDeleted(category);
	}
	
	public void deleteSubcategory(Subcategory subcategory, boolean ignoreWarning) 
			throws DataSourceException, ValidationException{
		
		subcategory.delete(null, ignoreWarning);
		eventAggregator.notifySubcategoryDeleted(subcategory);
	}
	
	@Override public void categoryCreated(Category category) {refresh();}
	@Override public void subcategoryCreated(Subcategory subcategory) {refresh();}
	@Override public void categoryUpdated(Category category) {refresh();}
	@Override public void subcategoryUpdated(Subcategory subcategory) {refresh();}
	@Override public void categoryDeleted(Category category) {refresh();}
	@Override public void subcategoryDeleted(Subcategory subcategory) {refresh();}
}
