/*
 * A monthly schedule panel whose transaction type is always fixed to deposits.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

public class DepositPanel extends MonthlySchedule {

    public DepositPanel(YearlyReport y) {
        super(y, TransactionType.DEPOSIT);
    }
    
}
