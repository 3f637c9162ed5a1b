/*
 * Turns validation error constants into localized text. A static table, filled once when the class
 * loads, maps each known error to a resource key. Both lookups resolve that key through the bundle
 * of the given Ledger, so the ledger must already hold a bundle. The table has eight entries, and
 * an error outside it yields a null key, which is passed on to the bundle lookup unchanged. The
 * class is abstract and only has static members, so callers use it without creating an instance.
 */
package com.solrero.finance.gui.common.resources;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.UserConfigValidationError;
import com.solrero.finance.core.account.validation.AccountValidationError;
import com.solrero.finance.core.category.validation.CategoryValidationError;
import com.solrero.finance.core.category.validation.SubcategoryValidationError;
import com.solrero.finance.core.payee.validation.PayeeValidationError;
import com.solrero.finance.core.transaction.bo.TransactionValidationError;
import com.solrero.finance.core.validation.ValidationError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MessageCatalog {
    
    /**
     * Keys are the error constants themselves, matched by their equals and hashCode; values are
     * resource bundle keys.
     */
    private static Map keyMap = new HashMap();
    
    static {
        keyMap.put(AccountValidationError.TRANSACTIONS_WILL_BE_DELETED_WARN, "Account.transactionDeletedWarn");
        keyMap.put(TransactionValidationError.ONLY_EXECUTED_TRANSACTIONS_CLEARABLE, "Transaction.onlyExecutedClearable");
        keyMap.put(TransactionValidationError.TRANSACTION_ALREADY_EXECUTED, "Transaction.alreadyExecuted");
        keyMap.put(CategoryValidationError.CATEGORY_CONTAINS_SUBCATEGORIES_WARN, "Category.containsSubcategoriesWarn");
        keyMap.put(CategoryValidationError.CATEGORY_IN_USE_WARN, "Category.inUseWarn");
        keyMap.put(SubcategoryValidationError.SUBCATEGORY_IN_USE, "Subcategory.inUseWarn");
        keyMap.put(PayeeValidationError.PAYEE_IN_USE, "Payee.inUseWarn");
        keyMap.put(UserConfigValidationError.SEPARATORS_MUST_BE_DIFFERENT, "UserConfig.separatorsMustBeDifferent");
    }
    
    /**
     * Each message is followed by the platform line separator, so two errors give two lines, each
     * ending in a separator. An empty list gives an empty string. Every element must be a
     * ValidationError, or the cast throws.
     */
    public static String getMessages(Ledger config, List errors) {
        
        StringBuilder builder = new StringBuilder();
        
        Iterator it = errors.iterator();
        while (it.hasNext()) {
            ValidationError err = (ValidationError)it.next();
            // A null key here means the error has no entry in the static table.
            String key = (String)keyMap.get(err);
            builder.append(config.getBundle().getString(key));
            builder.append(System.getProperty("line.separator"));
        }

        return builder.toString();
    }
    
    /**
     * Same lookup as getMessages for a single error, with no trailing separator.
     */
    public static String getMessage(Ledger config, ValidationError err) {
        String key = (String)keyMap.get(err);
        return config.getBundle().getString(key);
    }
}
