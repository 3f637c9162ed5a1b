package com.solrero.finance.core.transaction.bo;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.category.bo.Category;
import com.solrero.finance.core.category.bo.Subcategory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Abstract class of transactions.
 */
public abstract class Transaction 
    extends Bo
{
    /**
     * Statuses used to pick transactions; toString() returns the display label (NOT_SPECIFIED
     * shows "All"), not the constant name, so valueOf(toString()) does not round-trip.
     */
    public static enum Status {NOT_SPECIFIED("All"), EXPIRED("Expired"), EXECUTED("Executed"), TO_BE_EXECUTED_TODAY("Today"),
        TO_BE_EXECUTED_IN_FUTURE("Future");
        
        private String name = "";
        
        private Status(String statusName) {this.name = statusName;};
        
        @Override
        public final String toString () {
            return this.name;
        }
    };
    
    /**
     * Reasons collected by validate() and the pre-execution and pre-clearing checks, carried
     * inside one ValidationException.
     */
    public static enum TransactionValidationFail implements ValidationFail
    {
        ACCOUNT_NOT_DEFINED,
        TO_ACCOUNT_NOT_DEFINED,
        SAME_ACCOUNTS,
        TRANSACTION_TYPE_NOT_DEFINED,
        EXCHANGE_RATE_NOT_DEFINED,
        AMOUNT_NOT_DEFINED,
        AMOUNT_NOT_NEGATIVE_VALUE,
        LONG_AMOUNT,
        LONG_COMMENT,
        TRANSACTION_ALREADY_EXECUTED,
        PLANNED_DATE_NOT_DEFINED,
        EXECUTION_DATE_NOT_DEFINED,
        ONLY_EXECUTED_TRANSACTIONS_CLEARABLE;
    }

    public Transaction(UserConfig userConfig)
    {
        super(userConfig);
    }

    protected Account account = null;

    protected Account toAccount = null;
    
    protected TransactionTypes type = null;

    protected BigDecimal amount = null;
   
    /**
     * Meaningful only for a transfer between accounts of different currencies; validate() sets it
     * to null in every other case.
     */
    protected BigDecimal exchangeRate = null;
    
    protected Date plannedDate = null;

    protected Date executionDate = null;

    protected boolean executed = false;
    
    protected Payee payee = null;
    
    protected Category category = null;
    
    protected Subcategory subcategory = null;
    
    protected boolean clearedTransfer = false;
    
    protected String comment = null;
    
    
    /**
     * Replaced with a fresh instance by validate() and validataDataBeforeClearing(), so it only
     * ever holds failures from the latest check.
     */
    protected ValidationException validationException = null;
    
    @Override
    protected void validate() throws ValidationException {
        // A new collector on each call keeps failures from an earlier run from being reported
        // again.
        this.validationException = new ValidationException();
        
        if (this.account == null) this.validationException.addValidationFail(TransactionValidationFail.ACCOUNT_NOT_DEFINED);
        if (this.type == null) this.validationException.addValidationFail(TransactionValidationFail.TRANSACTION_TYPE_NOT_DEFINED);
        // Checked only after type is known to be non-null, so a missing type is reported once and
        // does not throw here.
        if (this.type != null && this.type.equals(TransactionTypes.TRANSFER)) {
            if (this.toAccount == null) this.validationException.addValidationFail(TransactionValidationFail.TO_ACCOUNT_NOT_DEFINED);
            if (this.account != null && this.account.equals(this.toAccount)) this.validationException.addValidationFail(TransactionValidationFail.SAME_ACCOUNTS);
            
            if (this.account != null && this.toAccount != null) {
                // Different currencies need a rate; when one is given it is kept as set.
                if (!this.account.getCurrency().equals(this.toAccount.getCurrency()) && this.exchangeRate == null) {
                    this.validationException.addValidationFail(TransactionValidationFail.EXCHANGE_RATE_NOT_DEFINED);
                } else if (this.account.getCurrency().equals(this.toAccount.getCurrency())) {
                    // Same-currency transfers never keep a rate, even one set by the caller.
                    this.exchangeRate = null;
                }
            }
        } else {
            // Not a transfer, so any target account and rate left over are dropped; validate()
            // changes the bean as well as checking it.
            this.toAccount = null;
            this.exchangeRate = null;
        }
        // The else-if chain reports at most one amount failure. Precision counts all digits, so
        // 12345.67 has precision 7; more than 20 digits is too long.
        if (this.amount == null) {
            this.validationException.addValidationFail(TransactionValidationFail.AMOUNT_NOT_DEFINED);
        } else if (this.amount.precision() > 20) {
            this.validationException.addValidationFail(TransactionValidationFail.LONG_AMOUNT);
        } else if (this.amount.compareTo(BigDecimal.ZERO) < 0) {
            this.validationException.addValidationFail(TransactionValidationFail.AMOUNT_NOT_NEGATIVE_VALUE);
        }

        // Length counts any surrounding spaces, because setComment() stores non-blank text
        // untrimmed.
        if (this.comment != null && this.comment.length() > 25) this.validationException.addValidationFail(TransactionValidationFail.LONG_COMMENT);
        
        if (this.validationException.validationFailing()) throw this.validationException;
    }

    /**
     * Validates bean data before execution.
     * 
     * @throws ValidationException
     *             contains ValidationFail reasons
     */
    protected void validateDataBeforeExecution() 
        throws ValidationException
    {
        // validate() refills validationException first, so the checks below add to its failures
        // instead of starting over.
        try {
            validate();
        } catch (ValidationException e) {}
        // failures from validate() stay collected in validationException
        
        if (this.executed) {
            // An already executed transaction stops here, without the execution-date check;
            // earlier failures are still included.
            this.validationException.addValidationFail(TransactionValidationFail.TRANSACTION_ALREADY_EXECUTED);
            throw this.validationException;
        }
        if (this.executionDate == null) this.validationException.addValidationFail(TransactionValidationFail.EXECUTION_DATE_NOT_DEFINED);
        if (this.validationException.validationFailing()) throw this.validationException;
    }
    
    /**
     * Validates bean data before clearing.
     * 
     * @throws ValidationException
     *             contains ValidationFail reasons
     */
    protected void validataDataBeforeClearing()
        throws ValidationException
    {
        // Drops failures left by earlier checks; clearing only looks at the executed flag.
        this.validationException = new ValidationException();
        
        if (this.executed == false) {
            this.validationException.addValidationFail(TransactionValidationFail.ONLY_EXECUTED_TRANSACTIONS_CLEARABLE);
            throw this.validationException;
        }
    }
    
    /**
     * Saves transaction data into a persistent storage.
     * 
     * @param unitOfWork
     *            UnitOfWork object
     * @throws ValidationException
     *             if validation fails
     * @throws DataSourceException
     *             if any error occurs during data save
     * @throws ValidationException
     *             if validation fails
     */
    public abstract void save(UnitOfWork unitOfWork) 
            throws DataSourceException, ValidationException, ValidationException;

    /**
     * Updates transaction data in the persistent storage.
     * 
     * @param unitOfWork
     *            UnitOfWork object
     * @throws ValidationException
     *             if validation fails
     * @throws DataSourceException
     *             if any error occurs during data save
     * @throws ValidationException
     *             if validation fails
     */
    public abstract void update(UnitOfWork unitOfWork) 
            throws DataSourceException, ValidationException, ValidationException;
    
    /**
     * Executes a transaction.
     * @param unitOfWork
     *         UnitOfWork object
     * @throws ValidationException
     *         if validation fails
     * @throws DataSourceException
     *         if any error occurs during data save
     * @throws ValidationException
     *         if validation fails
     */
    public abstract void execute(UnitOfWork unitOfWork) 
            throws DataSourceException, ValidationException, ValidationException;
    
    /**
     * Deletes a transaction.
     *  
     * @param unitOfWork
     *          UnitOfWork object
     * @throws DataSourceException
     *          if any error occurs during data delete
     */
    public abstract void delete(UnitOfWork unitOfWork) throws DataSourceException, ValidationException;
    
    /**
     * Clones the transaction.
     * 
     * @return
     *      cloned transaction
     */
    @Override
    public abstract Transaction clone();
    
    /**
     * Gets account.
     * 
     * @return value.
     */
    public final Account getAccount() { return account; }
    /**
     * Sets account
     * 
     * @param account
     *          value.
     */
    public final void setAccount(Account account) { this.account = account; }

    /**
     * Gets to account.
     * 
     * @return value.
     */
    public final Account getToAccount() { return toAccount; }
    /**
     * Sets to account
     * 
     * @param toAccount
     *          value.
     */
    public final void setToAccount(Account toAccount) { this.toAccount = toAccount; }

    /**
     * Gets transaction type.
     * 
     * @return value.
     */
    public final TransactionTypes getType() { return type; }
    /**
     * Sets transaction type
     * 
     * @param type
     *          value.
     */
    public final void setType(TransactionTypes type) { this.type = type; }
    
    /**
     * Gets transaction amount.
     * 
     * @return value. 
     */
    public final BigDecimal getAmount() { return amount; }

    /**
     * Gets amount according to exchange rate value.
     * 
     * @param amount is the value of original amount
     * @param exchangeRate
     * @return The transaction amount in the currency of to-account
     */
    public static final BigDecimal getAmountInExchangeRate(BigDecimal amount, BigDecimal exchangeRate) {
        // Result is always scaled to 2 decimals, e.g. 100.00 × 0.25 = 25.0000 gives 25.00. Both
        // arguments must be non-null.
        return amount.multiply(exchangeRate).setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE);
    }

    /**
     * Gets amount according to exchange rate value. 
     * 
     * @param exchangeRate
     * @return
     */
    public BigDecimal getAmountInExchangeRate(ExchangeRate exchangeRate) {
        // Account and amount must be set. A rate is read as first currency to second; from the
        // second currency the inverted rate is used.
        final BigDecimal exch = exchangeRate.getExchangeRate();
        
        if (this.account.getCurrency().equals(exchangeRate.getFirstCurrency())) {
            return this.amount.multiply(exch).setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE);
        } else if (this.account.getCurrency().equals(exchangeRate.getSecondCurrency())) {
            return this.amount.multiply(ExchangeRate.invert(exch)).setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE);
        } else {
            // The account currency is neither side of the rate, so the amount comes back
            // unconverted and not rescaled.
            return this.amount;
        }
    }
    
    /**
     * Gets transaction amount in to account currency (only for transfer). 
     * 
     * @return value. 
     */
    public final BigDecimal getAmountToAccountCurrency() { 
        // Type must be set before this call. Only a transfer that kept a rate is converted;
        // otherwise the stored amount is returned as is.
        if (this.type.equals(TransactionTypes.TRANSFER) && this.exchangeRate != null) {
            return this.amount.multiply(this.exchangeRate).setScale(2, BigDecimalFactory.TRANSACTION_ROUNDING_MODE);
        } 
        else return amount; 
    }
    
    /**
     * Sets transaction amount.
     * 
     * @param amount
     *          value.
     */
    public final void setAmount(BigDecimal amount) { 
        // Non-null amounts are rebuilt from their string form through BigDecimalFactory, so the
        // stored value follows its transaction format rather than the caller's scale.
        if (amount == null) this.amount = null; else
        this.amount = BigDecimalFactory.getTransactionBigDecimal(amount.toString()); 
    }

    /**
     * Gets transaction exchange rate.
     * 
     * @return value. 
     */
    public final BigDecimal getExchangeRate() {  return exchangeRate; }
    
    /**
     * Sets transaction exchange rate.
     * 
     * @param exchangeRate
     *          value.
     */
    public final void setExchangeRate(BigDecimal exchangeRate) { 
        // Rebuilt from the string form through BigDecimalFactory's exchange-rate format; null
        // clears the rate.
        if (exchangeRate == null) this.exchangeRate = null; else 
        this.exchangeRate = BigDecimalFactory.getExchangeRateBigDecimal(exchangeRate.toString()); 
    }

    /**
     * Gets transaction planned date.
     * 
     * @return value.
     */
    public final Date getPlannedDate() { return plannedDate; }
    
    /**
     * Sets transaction planned date.
     * 
     * @param plannedDate
     *          value.
     */
    public final void setPlannedDate(Date plannedDate) { this.plannedDate = plannedDate; }
    
    /**
     * Gets transaction execution date.
     * 
     * @return value.
     */
    public final Date getExecutionDate() { return executionDate; }
    
    /**
     * Sets transaction execution date.
     * 
     * @param executionDate
     *          value.
     */
    public final void setExecutionDate(Date executionDate) { this.executionDate = executionDate; }

    public final boolean isExecuted() { return executed; }
    /**
     * Not checked here; validateDataBeforeExecution() refuses a transaction already flagged
     * executed, and clearing needs it set.
     */
    public final void setExecuted(boolean executed) { this.executed = executed; }
    
    /**
     * Gets payee.
     * 
     * @return payee
     */
    public final Payee getPayee() { return payee; }
    /**
     * Sets payee
     * 
     * @param payee
     */
    public final void setPayee(Payee payee) { this.payee = payee; }
    
    /**
     * Gets category.
     * 
     * @return category
     */
    public final Category getCategory() { return category; }
    /**
     * Sets category.
     * 
     * @param category
     */
    public final void setCategory(Category category) { this.category = category; }
    
    /**
     * Gets subcategory.
     * 
     * @return subcategory
     */
    public final Subcategory getSubcategory() { return subcategory; }
    /**
     * Sets subcategory.
     * 
     * @param subcategory
     */
    public final void setSubcategory(Subcategory subcategory) { this.subcategory = subcategory; }
    
    /**
     * Is cleared transfer?
     * @return status
     */
    public boolean isClearedTransfer() { return this.clearedTransfer; }
    /**
     * Sets transfer cleared or non cleared.
     * @param clearedTransfer is flag
     */
    public void setClearedTransfer(boolean clearedTransfer) { this.clearedTransfer = clearedTransfer; }
    
    /**
     * Gets transaction comment.
     *
     * @return value.
     */
   
    public final String getComment() { return comment; }

    /**
     * Sets transaction comment.
     * 
     * @param comment
     *          value.
     */
    public final void setComment(String comment) { 
        // Empty or whitespace-only text is stored as null; any other text is kept with its spaces.
        if (comment != null && comment.trim().isEmpty())
            this.comment = null;
        else
            this.comment = comment; 
    }    
}
