package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.category.model.BudgetDao;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.persistence.PersistenceHandler;
import com.solrero.finance.gui.common.BasePanel;
import com.solrero.finance.gui.common.listener.ListenerHub;

/**
 * Editor model for a single budget category. The mode decides whether save inserts or updates.
 */
public final class CategoryEditor extends BasePanel {

	private EditAction mode;
	private BudgetDao category;
	
	public CategoryEditor(final BudgetDao category, final EditAction mode,
			final Ledger context, final ListenerHub listenerHub)
	{
		super(listenerHub);
		this.category = category;
		this.mode = mode;
		// NEW_CATEGORY or a null category always starts from a fresh BudgetDao, so save and
		// setName never see null.
		if (mode.equals(EditAction.NEW_CATEGORY) || category == null) {
			this.category = new BudgetDao(context);
		}
	}
	
	/**
	 * <pre>
	 * void save()
	 * 
	 * Saves the category specified. 
	 * </pre>
	 * 
	 * @throws ValidationException
	 */
	public final void save() throws ValidationException
	{
		// Any other mode saves nothing and fires no event.
		if (mode.equals(EditAction.NEW_CATEGORY)) {
			category.save((PersistenceHandler) null);
			listenerHub.fireCategoryAdded(category);
		}
		else if (mode.equals(EditAction.UPDATE_CATEGORY)) {
			category.update((PersistenceHandler) null);
			listenerHub.fireCategoryUpdated(category);
		}
	}

	/**
	 * <pre>
	 * BudgetDao getCategory()
	 * 
	 * Returns the current budget category. 
	 * </pre>
	 * 
	 * @return BudgetDao
	 */
	public final BudgetDao getCategory()
	{
		return category;
	}

	/**
	 * <pre>
	 * void setName(String name)
	 * 
	 * Sets 'name' to the text specified.
	 * </pre>
	 * 
	 * @param name
	 */
	public final void setName(final String name)
	{
		category.setName(name);
	}
	
}
