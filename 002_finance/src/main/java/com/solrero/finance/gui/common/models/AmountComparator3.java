package com.solrero.finance.gui.common.models;

import java.util.Comparator;

final class AmountComparator3
    implements Comparator
{
    
    /**
     * Compares two <code>TransactionItem</code> objects by amount, then by date.
     *
     * @param obj1 First <code>TransactionItem</code> object.
     * @param obj2 Second <code>TransactionItem</code> object.
     * @return Less than 0 if the first item precedes the second one, greater than 0 if it follows, 0 if both are equal.
     */
    @Override
    public final int compare(Object obj1, Object obj2)
    {
        // Both arguments must be TransactionItem objects; anything else throws ClassCastException.
        TransactionItem item1 = (TransactionItem)obj1;
        TransactionItem item2 = (TransactionItem)obj2;
        
        // Equal amounts fall back to the model's date order, so items with the same amount still
        // get a fixed order. BigDecimal compareTo ignores scale, so 1.0 and 1.00 count as equal
        // here.
        if (item1.amount.compareTo(item2.amount) < 0)
            return -1;
        else
        if (item1.amount.compareTo(item2.amount) > 0)
            return 1;
        else
            return this.model.compareByDate(item1, item2);
    }
    
    private AmountComparator3(TransactionViewModel model)
    {
        this.model = model;
    }
    
    /**
     * The byte argument is not used; this constructor only gives package code access to the
     * private one.
     */
    AmountComparator3(TransactionViewModel model, byte marker)
    {
        this(model);
    }
    
    private TransactionViewModel model;
    
    
    }
