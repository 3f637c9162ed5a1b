package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.category.model.BudgetDao;
import com.solrero.finance.core.category.model.BudgetItemDao;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listener.ItemListener2;
import com.solrero.finance.gui.common.listener.ListenerHub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class CategoryTree extends BasePanel implements ItemListener2 {

	private Ledger context;
	/**
	 * Maps each category row to the sorted set of its subcategory rows; reload() rebuilds it from
	 * scratch each time.
	 */
	private TreeMap groups = new TreeMap(new NameComparator(this, (byte) 0));
	private List rows = new ArrayList();
	/**
	 * Only sort() reads this. Changing it through setAscending() leaves rows as they are until
	 * sort() runs again.
	 */
	private boolean ascending = true;
	private final NameComparator comparator = new NameComparator(this, (byte) 0);
	
	public CategoryTree(final Ledger context, final ListenerHub listenerHub) {
		super(listenerHub);
		this.context = context;
		// The listener is registered before the first reload(), so any later item or category
		// event rebuilds the rows.
		listenerHub.addListener((ItemListener2) this);
		reload();
	}

	private void reload()
	{
		try {
			// Both structures are cleared before the fetch. If getAll() throws, the tree is left
			// empty and sort() is skipped.
			rows.clear();
			groups.clear();
			
			final List categories = DataAccess.getCategories(context).getAll();
			final List subcategories = DataAccess.getSubcategories(context).getAll();
			for (Iterator it = categories.iterator(); it.hasNext();) {
				final BudgetDao category = (BudgetDao) it.next();
				final CategoryItem group = new CategoryItem(this);
				group.id = category.getId();
				group.name = category.getName();
				groups.put(group, new TreeSet(new NameComparator(this, (byte) 0)));

				// Every subcategory is scanned once for each category and matched by equality of
				// its category. A subcategory whose category matches none of the fetched
				// categories is never added.
				for (Iterator it2 = subcategories.iterator(); it2.hasNext();) {
					final BudgetItemDao subcategory = (BudgetItemDao) it2.next();
					if (subcategory.getCategory().equals(category)) {
						final SubcategoryItem subcat = new SubcategoryItem(this);
						subcat.id = subcategory.getId();
						// The label joins both names. For example, category "Home" with
						// subcategory "Rent" gives "Home : Rent".
						subcat.label = category.getName() + " : " + subcategory.getName();
						((SortedSet) groups.get(group)).add(subcat);
					}
				}
			}
			sort();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	public final boolean isAscending()
	{
		return ascending;
	}

	public final void setAscending(final boolean ascending)
	{
		this.ascending = ascending;
	}
	
	public final void sort()
	{
		rows.clear();
		
		final List list = new ArrayList(groups.keySet());
		if (ascending) {
			Collections.sort(list, comparator);
		} else {
			// Reversal applies only to the order of the categories. Each group's subcategories
			// keep their set's own order.
			Collections.sort(list, 
					Collections.reverseOrder(comparator));			
		}

		for (Iterator it = list.iterator(); it.hasNext();) {
			final CategoryItem item = (CategoryItem) it.next();
			rows.add(item);
			// Each category row is followed directly by all of its subcategory rows.
			rows.addAll((Collection) groups.get(item));
		}
	}
	
	/**
	 * <pre>
	 * List getRows()
	 * 
	 * Returns the ordered list of nested categories and subcategories.
	 * </pre>
	 * 
	 * @return
	 */
	public final List getRows()
	{
		// Returns the internal list itself, so a later reload() or sort() changes what callers
		// already hold.
		return rows;
	}
	
	/**
	 * <pre>
	 * void setCategoryEnabled(BudgetDao category, boolean enabled)
	 * 
	 * Sets the enabled state of the category and notifies listeners.
	 * </pre>
	 * 
	 * @param category
	 * @param enabled
	 * @throws DataAccessException 
	 */
	public final void setCategoryEnabled(final BudgetDao category,
			final boolean enabled) throws DataAccessException, ValidationException
	{
		category.setEnabled(null, enabled);
		// The event fires only after setEnabled returns. If that call throws, no listener is
		// notified.
		listenerHub.fireCategoryChanged(category);
	}

	/**
	 * <pre>
	 * void setSubcategoryEnabled(BudgetItemDao subcategory, boolean enabled)
	 * 
	 * Sets the enabled state of the subcategory and notifies listeners.
	 * </pre>
	 * 
	 * @param subcategory
	 * @param enabled
	 * @throws DataAccessException 
	 */
	public final void setSubcategoryEnabled(final BudgetItemDao subcategory,
			final boolean enabled) throws DataAccessException, ValidationException
	{
		subcategory.setEnabled(null, enabled);
		// As above, listeners hear of the change only after the subcategory call succeeds.
		listenerHub.fireSubcategoryChanged(subcategory);
	}

	/**
	 * Every callback does a full reload() from data access, whatever kind of change it reports.
	 */
	@Override
	public final void onItemAdded() {
		reload();
	}

	@Override
	public final void onItemChanged() {
		reload();
	}

	@Override
	public final void onItemRemoved() {
		reload();
	}

	@Override
	public final void onCategoryAdded() {
		reload();
	}

	@Override
	public final void onCategoryChanged() {
		reload();
	}

	@Override
	public final void onCategoryRemoved() {
		reload();
	}

}
