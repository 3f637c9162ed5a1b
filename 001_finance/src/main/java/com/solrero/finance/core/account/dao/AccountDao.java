package com.solrero.finance.core.account.dao;

import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.IDao;

import java.util.List;

/**
 * This class manages the persistent data access for the bo <code>Account</code>
 */

public interface AccountDao extends IDao<Account> {

    /**
     * Column names here are used both to build the SQL and to read result columns by label, so
     * renaming one changes the statements and the reads together.
     */
    public final String TABLE = "ACCOUNTS";
    public final String ACCOUNT_ID = "account_id";
    public final String ACTIVE = "active";
    public final String ACCOUNT_NAME = "account_name";
    public final String ACCOUNT_TYPE = "account_type";
    public final String FAVORITE = "favorite";
    public final String ACCOUNT_NUMBER = "account_number";
    public final String BANK_NAME = "bank_name";
    public final String OPENING_BALANCE = "opening_balance";
    public final String CURRENCY = "currency";
    public final String ORIGIN_DATE = "origin_date";
    public final String DESCRIPTION = "description";

    /**
     * Returns all accounts data.
     */
    public List<Account> getAccounts() throws DataSourceException;

    /**
     * Returns the <code>true</code> when the account has any transaction.
     */
    public boolean hasTransaction(Account account) throws DataSourceException;

}
