/*
 * Pairs each transaction kind with a one-letter id; getTransactionType turns an id back into its
 * kind.
 */
package com.solrero.finance.core.transaction.bo;

public enum TransactionTypes
{
    WITHDRAWAL("W"),
    DEPOSIT("D"),
    TRANSFER("T");
    
    private String id = null;
    
    private TransactionTypes(String id) {
        this.id = id;
    }
    
    public String getId() { return this.id; }
    
    public static final TransactionTypes getTransactionType(String id) {
        for (TransactionTypes instance : TransactionTypes.values()) {
            if (instance.id.equals(id))
                return instance;
        }
        // Unknown or null ids fall through to null.
        return null;
    }
}
