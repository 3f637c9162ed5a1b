/*
 * Budget tied to a subcategory id, mirroring the category variant. Base and subcategory validation
 * errors are thrown together, and saveForPeriod deletes either this budget or the subcategory's
 * budgets of its type through the subcategory budget repository.
 */
package com.solrero.finance.core.budget;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.PersistenceFactory;
import com.solrero.finance.core.budget2.SubcategoryBudgetRepository;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.persistence.PersistenceHandler;

/**
 * <p>Persisted instance of a budget for a subcategory.</p>
 */
public class SubcategoryBudget extends Budget {

	private Integer subcategory = null;
	
	/**
	 * @param ledger parent ledger
	 */
	public SubcategoryBudget(final Ledger ledger) {
		super(ledger);
	}
	
	@Override
	protected final void validate() {
		
		try {
			// The base check runs first because it creates a fresh errors object; swallowing its
			// exception lets the subcategory check add to the same collection before a single
			// throw.
			super.validate();
		} catch (ValidationException e) {
			// Errors are collected in the field and thrown below
		}
		
		if (subcategory == null) {
			errors.addError(SubcategoryBudgetMessages.SUBCATEGORY_NOT_DEFINED);
		}
		
		if (errors.hasErrors()) {
			throw errors;
		}
		
	}
	
	@Override
	public final void save(final PersistenceHandler persistenceHandler) {
		// This check runs even when the amount is null or zero and the base save would return
		// without storing. With a nonzero amount the base save calls this override again.
		validate();
		super.save(persistenceHandler);
	}

	@Override
	public final void saveForPeriod(final PersistenceHandler persistenceHandler, final Period period) throws DataAccessException {
		// A fresh handler is always created and closed, whatever is passed in.
		// FROM_THIS_MONTH_TO_FUTURE passes this month and null as the date range, and ALL passes
		// null for both.
		final PersistenceHandler transientHandler = PersistenceFactory.create(ledger);

		final SubcategoryBudgetRepository repository = DataAccess.subcategoryBudgets(ledger);
		
		if (period.equals(Period.THIS_MONTH)) {
			transientHandler.delete(this);
		} else if (period.equals(Period.FROM_THIS_MONTH_TO_FUTURE)) {
			repository.deleteSubcategoryBudgets(subcategory, type, month, null);
		} else if (period.equals(Period.ALL)) {
			repository.deleteSubcategoryBudgets(subcategory, type, null, null);
		}
		
		transientHandler.close();
	}

	///////////
	// GET/SET
	///////////

	public final Integer getSubcategory() {
		return subcategory;
	}

	public final void setSubcategory(final Integer subcategory) {
		this.subcategory = subcategory;
	}
}
