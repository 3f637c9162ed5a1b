package com.solrero.finance.core.persistence.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains database static definitions: e.g. table and column names, table names list etc.
 */
public class DatabaseDefinition {
    //H2 Database column size limitations

    /** The database version */
    public static final int DATABASE_VERSION = 2;

    /** Precision of decimal number */
    public static final int AMOUNT_PRECISION = 20;
    /** Scale of decimal number */
    public static final int AMOUNT_SCALE = 2;
    /** Precision of decimal number */
    public static final int EXCHANGE_RATE_PRECISION = 15;
    /** Amount of decimal places */
    public static final int EXCHANGE_RATE_SCALE = 6;

    /** Maximal length of name of the transaction */
    public static final int TRANSACTION_TITLE_LENGTH = 25;
    //Account
    /** Maximal length of name of the account */
    public static final int ACCOUNT_NAME_LENGTH = 25;
    /** Maximal length of number of the account */
    public static final int ACCOUNT_NUMBER_LENGTH = 25;
    /** Maximal length of bank name of the account */
    public static final int ACCOUNT_BANK_NAME_LENGTH = 25;
    //Category
    /** Maximal length of name of the category */
    public static final int CATEGORY_NAME_LENGTH = 25;
    /** Maximal length of name of the subcategory */
    public static final int SUBCATEGORY_NAME_LENGTH = 25;
    //Payee
    /** Maximal length of name of the payee */
    public static final int PAYEE_NAME_LENGTH = 25;

    //Table names
    /** Name of the ACCOUNTS table */
    public static final String ACCOUNTS_TABLE_NAME = "ACCOUNTS";
    /** Name of the CATEGORIES table */
    public static final String CATEGORIES_TABLE_NAME = "CATEGORIES";
    /** Name of the SUBCATEGORIES table */
    public static final String SUBCATEGORIES_TABLE_NAME = "SUBCATEGORIES";
    /** Name of the CATEGORY_BUDGETS table */
    public static final String CATEGORY_BUDGETS_TABLE_NAME = "CATEGORY_BUDGETS";
    /** Name of the SUBCATEGORY_BUDGETS table */
    public static final String SUBCATEGORY_BUDGETS_TABLE_NAME = "SUBCATEGORY_BUDGETS";
    /** Name of the CONFIG table */
    public static final String CONFIG_TABLE_NAME = "CONFIG";
    /** Name of the EXCHANGE_RATES table */
    public static final String EXCHANGE_RATES_TABLE_NAME = "EXCHANGE_RATES";
    /** Name of the PAYEES table */
    public static final String PAYEES_TABLE_NAME = "PAYEES";
    /** Name of the TRANSACTIONS table */
    public static final String TRANSACTIONS_TABLE_NAME = "TRANSACTIONS";
    /** Name of the RECURRENT_TRANSACTIONS table */
    public static final String RECURRENT_TRANSACTIONS_TABLE_NAME = "RECURRENT_TRANSACTIONS";
    /** Name of the RECURRENT_TRANSACTIONS_EXCEPTIONS table */
    public static final String RECURRENT_TRANSACTIONS_EXCEPTIONS_TABLE_NAME = "RECURRENT_TRANSACTIONS_EXCEPTIONS";

    /** List of all table names without system tables */
    private static final List<String> tables = new ArrayList<>();

    //Static initializer filling the table names list
    static {
        // Every table constant must be added here as well, or getTables will not list it. Callers
        // receive the names in this order.
        tables.add(ACCOUNTS_TABLE_NAME);
        tables.add(CATEGORIES_TABLE_NAME);
        tables.add(SUBCATEGORIES_TABLE_NAME);
        tables.add(CATEGORY_BUDGETS_TABLE_NAME);
        tables.add(SUBCATEGORY_BUDGETS_TABLE_NAME);
        tables.add(CONFIG_TABLE_NAME);
        tables.add(EXCHANGE_RATES_TABLE_NAME);
        tables.add(PAYEES_TABLE_NAME);
        tables.add(TRANSACTIONS_TABLE_NAME);
        tables.add(RECURRENT_TRANSACTIONS_TABLE_NAME);
        tables.add(RECURRENT_TRANSACTIONS_EXCEPTIONS_TABLE_NAME);
    }

    /**
     * Returns tables without system tables.
     * @return copy of the list of non-system tables
     */
    public static List<String> getTables() {
        // A fresh copy on each call, so callers may change the returned list without affecting the
        // shared one.
        return new ArrayList<>(tables);
    }
}
