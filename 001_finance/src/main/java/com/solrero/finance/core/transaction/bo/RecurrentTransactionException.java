/*
 * Records one skipped occurrence of a recurring series: id holds the series id and plannedDate the
 * skipped day, both set by RecurrentTransaction when it deletes or executes a single occurrence.
 */
package com.solrero.finance.core.transaction.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.Bo;

import java.util.Date;

/**
 * Class representing RecurrentTransactionException
 *
 */
public class RecurrentTransactionException extends Bo {

    /**
     * This holds the series id, not a key of its own; the Integer that RecurrentTransaction passes
     * is unboxed into it, so it must not be null.
     */
    private int id;
    private Date plannedDate = null;
    
    public RecurrentTransactionException(UserConfig userConfig) {
    	super(userConfig);
    }

    @Override
    protected void validate() throws ValidationException, DataSourceException {
        // no fields for validation
    }

    public void save(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        // Nothing is checked; the row is registered as new and committed only when this method
        // created the unit of work.
        validate();
        boolean owner = unitOfWork == null;
        if(owner) {
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        unitOfWork.registerNew(this);
        if(owner) {
            unitOfWork.commit();
        }
    }

    /**
     * Getters and setters
     */
    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final Date getPlannedDate() {
        return plannedDate;
    }

    public final void setPlannedDate(Date plannedDate) {
        this.plannedDate = plannedDate;
    }

}
