/*
 * A monthly schedule panel for a caller-chosen transaction type that also exposes a sort order,
 * which starts out null.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class TransactionSortPanel extends MonthlySchedule {
    

    
    /**
     * Package-private, so same-package code can assign it; until then it is null, and the getter
     * hands that null back.
     */
    Integer sortOrder = null;


    
    public TransactionSortPanel(YearlyReport y, TransactionType type) {
        super(y, type);
    }

    
    /**
     * @return the sortOrder
     */
    public final Integer getSortOrder() {
        return sortOrder;
    }

}
