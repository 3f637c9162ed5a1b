/*
 * A monthly schedule panel that forwards the given report and transaction type to its parent.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class TransactionTypePanel extends MonthlySchedule {
    
    public TransactionTypePanel(YearlyReport y, TransactionType type) {
    	super(y, type);
    }
    
}
