/*
 * Contract for collecting entity inserts, updates and deletes, then writing them together with
 * commit or discarding them with rollback.
 */
package com.solrero.finance.core.persistence;

import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.Bo;

public interface UnitOfWork {
    public void registerNew(final Bo entity);
    public void registerUpdated(final Bo entity);
    public void registerDeleted(final Bo entity);

    public void commit() throws DataSourceException;
    public void rollback();
}
