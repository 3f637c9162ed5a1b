package com.solrero.finance.core.budget;

import com.solrero.finance.core.DataAccess;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.PersistenceFactory;
import com.solrero.finance.core.budget2.BudgetRepository;
import com.solrero.finance.core.entity.AbstractEntity;
import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.math.MoneyMath;
import com.solrero.finance.core.persistence.PersistenceHandler;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * <p>Base class for budgets.</p>
 */
public class Budget extends AbstractEntity {
	
	protected BudgetType type = null;
	protected Date month = null;
	private BigDecimal amount = null;
	
	/**
	 * This field is protected so subclasses can append their own errors after calling
	 * super.validate(). It is recreated on every validation.
	 */
	protected ValidationException errors = null;

	/**
	 * @param ledger parent ledger
	 */
	public Budget(final Ledger ledger) {
		super(ledger);
	}
	
	@Override
	protected void validate() {
		// Errors are gathered first and thrown together, so the caller sees every problem at once.
		// A null amount passes validation.
		errors = new ValidationException();
		
		if (type == null) {
			errors.addError(BudgetMessages.TYPE_NOT_DEFINED);
		}
		
		if (month == null) {
			errors.addError(BudgetMessages.MONTH_NOT_DEFINED);
		}
		
		if (amount != null) {
			if (amount.signum() < 0) {
				errors.addError(BudgetMessages.BUDGET_NEGATIVE_NUMBER_NOT_ALLOWED);
			}
		}
		
		if (errors.hasErrors()) throw errors;
	}
	
	/**
	 * Saves this budget. If the budget is zero,
	 * no action is performed.
	 * 
	 * @param persistenceHandler data access object
	 */
	public void save(PersistenceHandler persistenceHandler) {
		// A null or zero amount returns before validation, so such a budget is neither checked nor
		// stored.
		if (amount == null || amount.signum() == 0) return;
		
		validate();
		
		// Flag for closing the connection
		boolean closeHandler = false;
		
		// A handler created here is also closed here. A handler passed in stays open and belongs
		// to the caller.
		if (persistenceHandler == null) {
			persistenceHandler = PersistenceFactory.create(ledger);
			closeHandler = true;
		}
		
		persistenceHandler.save(this);
		
		if (closeHandler) {
			persistenceHandler.close();
		}
	}
	
	/**
	 * <p>Deletes this budget, or the budgets of its type,
	 * for the specified period.</p>
	 * 
	 * @param persistenceHandler not used; a transient handler is created
	 * @param period selected period
	 * @throws DataAccessException if the delete operation fails
	 */
	public void saveForPeriod(final PersistenceHandler persistenceHandler, final Period period) throws DataAccessException {
		// The handler passed in is ignored, and a new one is opened and closed for this call. A
		// period other than the three below deletes nothing.
		final PersistenceHandler transientHandler = PersistenceFactory.create(ledger);

		final BudgetRepository repository = DataAccess.budgets(ledger);
		
		// THIS_MONTH deletes only this instance. The other periods delete through the repository
		// by type, passing this budget's month only for FROM_THIS_MONTH_TO_FUTURE.
		if (period.equals(Period.THIS_MONTH)) {
			transientHandler.delete(this);
		} else if (period.equals(Period.FROM_THIS_MONTH_TO_FUTURE)) {
			repository.deleteBudgets(type, month, null);
		} else if (period.equals(Period.ALL)) {
			repository.deleteBudgets(type, null, null);
		}
		
		transientHandler.close();
	}

	//////////////
	// GET/SET  //
	//////////////

	public final BudgetType getType() {
		return type;
	}

	public final void setType(final BudgetType type) {
		this.type = type;
	}

	public final Date getMonth() {
		return month;
	}

	public final void setMonth(final Date month) {
		// The month is stored as the first day of the month at midnight, so the 17th at 14:30
		// becomes the 1st at 00:00. DateUtils.truncate rejects null with IllegalArgumentException,
		// so this setter cannot clear the month.
		this.month = DateUtils.truncate(month, Calendar.MONTH);
	}

	public final BigDecimal getAmount() {
		return amount;
	}

	public final void setAmount(final BigDecimal amount) {
		// A null amount clears the value, which later makes save a no-op.
		if (amount == null) {
			this.amount = null;
		} else {
			this.amount = MoneyMath.parse(amount.toString());
		}
	}
}
