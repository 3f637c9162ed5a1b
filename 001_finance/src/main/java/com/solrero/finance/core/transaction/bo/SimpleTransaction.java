/*
 * Models a single transaction that is either planned or already executed. It persists the
 * transaction through a UnitOfWork and reports creation, deletion and execution to the user's
 * event aggregator. A method given no unit of work creates one and commits it; with a supplied one
 * the caller commits, though the events are still sent at once. Updating replaces the stored row
 * with a new one. equals and hashCode rest only on id, which can be set just once.
 */
package com.solrero.finance.core.transaction.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.rits.cloning.Cloner;

/**
 * Class representing Transaction
 *
 */
public class SimpleTransaction extends Transaction implements Cloneable {

	private Long							id = null;

    /**
     * Series link set by RecurrentTransaction.execute; both clone methods reset it to null.
     */
    private Integer                         recurrentTransactionId = null;
    
    /*
     * planned - true for planned transaction
     */
    private boolean planned = false;
    
    /*
     * clear - true when user says that he is sure that transaction exists on his bank account 
     */
    private boolean cleared = false;
    
	public SimpleTransaction(UserConfig userConfig) {
		super(userConfig);	
	}

	@Override
	public void validate() throws ValidationException {
		try {
			super.validate();
		} catch(ValidationException exception) {}
		// Adds the planned-date rule to the inherited checks; the superclass exception is
		// discarded, and the inherited validationException field decides whether to throw.
		if(this.plannedDate == null) {
		    this.validationException.addValidationFail(TransactionValidationFail.PLANNED_DATE_NOT_DEFINED);
		}
		if(this.validationException.validationFailing()) {
			throw validationException;
		}
	}
	
	@Override
    public void save(UnitOfWork unitOfWork) throws ValidationException, DataSourceException, ValidationException {
        this.validate();
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        // A transaction that is not planned and has no execution date counts as executed on its
        // planned date; e.g. an unplanned entry for 3 May is saved as executed on 3 May.
        if(!planned && executionDate == null) {
            executed = true;
            executionDate = this.plannedDate;
        }
        
        unitOfWork.registerNew(this);
        if(owner) {
            unitOfWork.commit();
        }
        // The event fires after registration, so with a caller's unit of work the listeners hear
        // of it before the commit.
        userConfig.getEventAggregator().notifyTransactionCreated(this);
    }
	
	
	@Override
	public void update(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
		this.validate();
		
		// The stored copy is loaded while id is still set; that copy is the row deleted and the
		// object sent in the deletion event.
		SimpleTransaction oldTransaction = DaoFactory.getSimpleTransactionDao(userConfig).getTransaction(this.id);
		
		boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        unitOfWork.registerDeleted(oldTransaction);
        // Clearing id lets the new row receive a fresh id, since setId assigns only while id is
        // null; the update becomes a delete plus an insert in one unit of work.
        this.id = null;
        unitOfWork.registerNew(this);
        if(owner) {
            unitOfWork.commit();
        }
        
        userConfig.getEventAggregator().notifyTransactionDeleted(oldTransaction);
        
        userConfig.getEventAggregator().notifyTransactionCreated(this);
	}
	
	public void clear(UnitOfWork unitOfWork, boolean clear) throws ValidationException, DataSourceException {
        // The inherited checks run before the flag changes, so a failing check leaves cleared as
        // it was.
        this.validataDataBeforeClearing();
        this.cleared = clear;
        
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        unitOfWork.registerUpdated(this);
        if(owner) {
            unitOfWork.commit();
        }
	}
	
	public void clearTransfer(UnitOfWork unitOfWork, boolean clearTransfer) throws ValidationException, DataSourceException {
        this.validataDataBeforeClearing();
        // Same steps as clear, applied to the inherited clearedTransfer flag.
        this.clearedTransfer = clearTransfer;
        
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        unitOfWork.registerUpdated(this);
        if(owner) {
            unitOfWork.commit();
        }
	}
	
	@Override
    public void delete(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        boolean owner = unitOfWork == null;
        if(owner) {
        	unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        unitOfWork.registerDeleted(this);
        if(owner) {
        	unitOfWork.commit();
        }
        userConfig.getEventAggregator().notifyTransactionDeleted(this);
    }
    
	@Override
    public void execute(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
	    
	    validateDataBeforeExecution();
        boolean owner = unitOfWork == null;
        if(owner) {
        	unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        
        // Only the executed flag changes here; executionDate keeps whatever value it already has.
        this.executed = true;
        unitOfWork.registerUpdated(this);

        if(owner) {
        	unitOfWork.commit();
        }
        userConfig.getEventAggregator().notifyTransactionExecuted(this);
    }
	

    public final boolean isCleared() {
        return cleared;
    }

    public final void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    /**
	 * copy executed transaction as a new planned one
	 * @return planned copy of this transaction without id, execution date and recurrent transaction id
	 */
	public SimpleTransaction cloneExecutedToPlanned() {
		// Unlike clone, the cleared flag keeps its source value, and fields that are not reset
		// share references with this object.
		Cloner cloner = new Cloner();
        SimpleTransaction clone = cloner.shallowClone(this);
        clone.id = null;
        clone.planned = true;
        clone.executed = false;
        clone.executionDate = null;
        clone.recurrentTransactionId = null;
		return clone;
	}
	
	/**
	 * shallow cloning gives clone without id, recurrent transaction id and cleared flag
	 */
	@Override
	public SimpleTransaction clone() {
		// planned, executed and executionDate carry over unchanged, so a clone of an executed
		// transaction is still executed.
		Cloner cloner = new Cloner();
        SimpleTransaction clone = cloner.shallowClone(this);
        clone.id = null;
        clone.recurrentTransactionId = null;
        clone.cleared = false;
		return clone;
	}

	/**
	 * Getters and setters
	 */
	public final Long getId() {
		return id;
	}

	public final void setId(Long id) {
		// After an id is set, later calls are ignored; only update clears it, by writing the field
		// directly.
		if(this.id != null) return;
		this.id = id;
	}

	public Integer getRecurrentTransactionId() {
        return recurrentTransactionId;
    }

    public void setRecurrentTransactionId(Integer recurrentTransactionId) {
        this.recurrentTransactionId = recurrentTransactionId;
    }

    public final boolean isPlanned() {
		return planned;
	}

	public final void setPlanned(boolean isPlanned) {
		this.planned = isPlanned;
	}

	/**
	 * hashCode depends only on id of transaction
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// E.g. id 7 gives 31 * 1 + 7 = 38, and a null id gives 31; changing id while the object is
		// in a hash set moves it to another bucket.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * equals depend only on id of transaction
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleTransaction other = (SimpleTransaction) obj;
		// Two transactions that both have a null id are equal, so unsaved ones collapse into a
		// single entry in a set.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
