/*
 * Budget tied to a category id. Validation reports base and category errors in one
 * ValidationException, and saveForPeriod deletes this budget, or the category's budgets of its
 * type, through the category budget repository.
 */
package com.solrero.finance.core.budget;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.PersistenceFactory;
import com.solrero.finance.core.budget2.CategoryBudgetRepository;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.persistence.PersistenceHandler;

/**
 * <p>Persisted instance of a budget for a category.</p>
 */
public class CategoryBudget extends Budget {

	private Integer category = null;
	
	/**
	 * @param ledger parent ledger
	 */
	public CategoryBudget(final Ledger ledger) {
		super(ledger);
	}
	
	@Override
	protected final void validate() {
		
		// super.validate must run first because it replaces the shared errors field; its throw is
		// swallowed so that a missing category is reported together with the base errors.
		try {
			super.validate();
		} catch (ValidationException e) {
			// Errors are collected in the field and thrown below
		}
		
		if (category == null) {
			errors.addError(CategoryBudgetMessages.CATEGORY_NOT_DEFINED);
		}
		
		if (errors.hasErrors()) {
			throw errors;
		}
		
	}
	
	@Override
	public final void save(final PersistenceHandler persistenceHandler) {
		// Validating first means a null or zero amount still fails on missing fields, even though
		// the base save then stores nothing; for a nonzero amount, validate runs twice.
		validate();
		super.save(persistenceHandler);
	}

	@Override
	public final void saveForPeriod(final PersistenceHandler persistenceHandler, final Period period) throws DataAccessException {
		// The handler argument is not used; a new handler is created and closed here, and a period
		// other than the three listed deletes nothing.
		final PersistenceHandler transientHandler = PersistenceFactory.create(ledger);

		final CategoryBudgetRepository repository = DataAccess.categoryBudgets(ledger);
		
		if (period.equals(Period.THIS_MONTH)) {
			transientHandler.delete(this);
		} else if (period.equals(Period.FROM_THIS_MONTH_TO_FUTURE)) {
			repository.deleteCategoryBudgets(category, type, month, null);
		} else if (period.equals(Period.ALL)) {
			repository.deleteCategoryBudgets(category, type, null, null);
		}
		
		transientHandler.close();
	}

	///////////
	// GET/SET
	///////////

	public final Integer getCategory() {
		return category;
	}

	public final void setCategory(final Integer category) {
		this.category = category;
	}
}
