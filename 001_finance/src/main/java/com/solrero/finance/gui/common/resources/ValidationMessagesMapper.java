package com.solrero.finance.gui.common.resources;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.types.ValidationFail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//TODO: Test This
public abstract  class ValidationMessagesMapper {
    /**
     * Every key here must exist in each messages properties file, which the check in
     * ResourceLoader.main keeps in sync. The map is filled only in the static block and only read
     * afterwards.
     */
    private static Map<ValidationFail, String> validationMessages = new HashMap<ValidationFail, String>();
    
    static {
        /* Add Account Validation Messages */
        validationMessages.put(Account.AccountValidationFail.TRANSACTIONS_WILL_BE_DELETED_WARN, "Account.transactionDeletedWarn");//$NON-NLS-1$
        
        /* Add Transaction Validation Messages */
        validationMessages.put(Transaction.TransactionValidationFail.ONLY_EXECUTED_TRANSACTIONS_CLEARABLE, "Transaction.onlyExecutedClearable");//$NON-NLS-1$
        validationMessages.put(Transaction.TransactionValidationFail.TRANSACTION_ALREADY_EXECUTED, "Transaction.alreadyExecuted");//$NON-NLS-1$
        
        /* Add Category Validation Messages */
        validationMessages.put(Category.CategoryValidationFail.CATEGORY_CONTAINS_SUBCATEGORIES_WARN, "Category.containsSubcategoriesWarn");//$NON-NLS-1$
        validationMessages.put(Category.CategoryValidationFail.CATEGORY_IN_USE_WARN, "Category.inUseWarn");//$NON-NLS-1$
        
        /* Add Subcategory Validation Messages  */
        validationMessages.put(Subcategory.SubcategoryValidationFail.SUBCATEGORY_IN_USE, "Subcategory.inUseWarn");//$NON-NLS-1$
        
        /* Add Payee Validation Messages  */
        validationMessages.put(Payee.PayeeValidationFail.PAYEE_IN_USE, "Payee.inUseWarn");//$NON-NLS-1$
        
        /* Add UserConfig Validation Messages  */
        validationMessages.put(UserConfig.UserConfigValidationFail.SEPARATORS_MUST_BE_DIFFERENT, "UserConfig.separatorsMustBeDifferent");//$NON-NLS-1$
    }
    
    /* .......................
     *  Get the validation messages from the list of ValidationFails
     *  wrapped in the {@link UserConfig} {@link ResourceBundle} 
     * .......................*/
    public static String getValidationMessages(UserConfig config, List<ValidationFail> validationFails) {
        StringBuilder messages = new StringBuilder();
            // Each message, the last included, is followed by the platform line separator. An
            // empty list yields an empty string.
            for (ValidationFail validationFail : validationFails) {
                String messagePropertyKey = validationMessages.get(validationFail);
                // The bundle comes from the user config, so the text follows the user's chosen
                // locale.
                messages.append(config.getResourceBundle().getString(messagePropertyKey));
                messages.append(System.getProperty("line.separator")); //$NON-NLS-1$
        }
        return messages.toString();
    }

    /* .......................
     *  Get the validation message for the ValidationFail
     *  wrapped in the {@link UserConfig} {@link ResourceBundle} 
     * .......................*/
    public static String getValidationMessage(UserConfig config, ValidationFail validationFail) {
            String messagePropertyKey = validationMessages.get(validationFail);
            return config.getResourceBundle().getString(messagePropertyKey);
    }
}
