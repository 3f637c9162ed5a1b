package com.solrero.finance.core.budget.bo;

/**
 * Internal identifiers for the budget types
 */
public enum BudgetTypes {

    /**
     * For the budget of incomes
     */
    INCOME("I"),

    /**
     * For the budget of expenses
     */
    EXPENSE("E");

    private String id = null;

    /**
     * Sole constructor.
     */
    private BudgetTypes(String id) {
        this.id = id;
    }

    /**
     * Returns the identifier for the budget type
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the <code>BudgetType</code> representation for the identifier received.
     */
    public final static BudgetTypes getBudgetType(String id) {
        // Linear match on the stored id. An unknown or null id returns null rather than throwing,
        // so callers get null for any id not listed.
        for (BudgetTypes instance : BudgetTypes.values()) {
            if (instance.id.equals(id)) {
                return instance;
            }
        }
        return null;
    }

}
