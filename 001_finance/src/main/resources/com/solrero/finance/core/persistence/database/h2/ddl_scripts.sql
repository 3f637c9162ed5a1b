-- DDL of one user schema for H2 1.3.169: H2EmbeddedDatabase.recreateUser replaces ${SCHEMA} with the user id and runs it.
CREATE SCHEMA IF NOT EXISTS ${SCHEMA};

CREATE TABLE IF NOT EXISTS ${SCHEMA}.ACCOUNTS (
    account_id INT AUTO_INCREMENT PRIMARY KEY,
    active BOOLEAN NOT NULL DEFAULT TRUE,
    account_name VARCHAR(25) NOT NULL,
    account_type CHAR(1) NOT NULL CHECK (account_type IN ('B', 'C', 'D')),
    favorite BOOLEAN NOT NULL DEFAULT FALSE,
    account_number VARCHAR(25),
    bank_name VARCHAR(25),
    opening_balance DECIMAL(20, 2) NOT NULL,
    currency CHAR(3) NOT NULL,
    origin_date TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.CATEGORIES (
    category_id INT AUTO_INCREMENT PRIMARY KEY,
    category_name VARCHAR(25) NOT NULL
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.SUBCATEGORIES (
    subcategory_id INT AUTO_INCREMENT PRIMARY KEY,
    category_id INT NOT NULL,
    subcategory_name VARCHAR(25) NOT NULL,
    CONSTRAINT FK_SUBCATEGORIES_CATEGORY FOREIGN KEY (category_id) REFERENCES ${SCHEMA}.CATEGORIES (category_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.CATEGORY_BUDGETS (
    category_id INT NOT NULL,
    category_budget_type CHAR(1) NOT NULL CHECK (category_budget_type IN ('I', 'E')),
    month DATE NOT NULL,
    budget DECIMAL(20, 2) NOT NULL,
    CONSTRAINT PK_CATEGORY_BUDGETS PRIMARY KEY (category_id, category_budget_type, month),
    CONSTRAINT FK_CATEGORY_BUDGETS_CATEGORY FOREIGN KEY (category_id) REFERENCES ${SCHEMA}.CATEGORIES (category_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.SUBCATEGORY_BUDGETS (
    subcategory_id INT NOT NULL,
    subcategory_budget_type CHAR(1) NOT NULL CHECK (subcategory_budget_type IN ('I', 'E')),
    month DATE NOT NULL,
    budget DECIMAL(20, 2) NOT NULL,
    CONSTRAINT PK_SUBCATEGORY_BUDGETS PRIMARY KEY (subcategory_id, subcategory_budget_type, month),
    CONSTRAINT FK_SUBCATEGORY_BUDGETS_SUBCATEGORY FOREIGN KEY (subcategory_id) REFERENCES ${SCHEMA}.SUBCATEGORIES (subcategory_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.CONFIG (
    lock CHAR(1) NOT NULL DEFAULT 'x' CHECK (lock = 'x'),
    database_version INT NOT NULL,
    first_use_date DATE,
    language VARCHAR(10),
    base_currency CHAR(3),
    date_format VARCHAR(50),
    decimal_separator CHAR(1),
    grouping_separator CHAR(1),
    clearing_sync BOOLEAN,
    CONSTRAINT PK_CONFIG PRIMARY KEY (lock)
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.EXCHANGE_RATES (
    exchange_rate_id INT AUTO_INCREMENT PRIMARY KEY,
    first_currency CHAR(3) NOT NULL,
    second_currency CHAR(3) NOT NULL,
    exchange_rate DECIMAL(15, 6) NOT NULL,
    exchange_rate_date DATE NOT NULL
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.PAYEES (
    payee_id INT AUTO_INCREMENT PRIMARY KEY,
    payee_name VARCHAR(25) NOT NULL
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.RECURRENT_TRANSACTIONS (
    recurrent_transaction_id INT AUTO_INCREMENT PRIMARY KEY,
    account_id INT NOT NULL,
    to_account_id INT,
    transaction_type CHAR(1) NOT NULL CHECK (transaction_type IN ('W', 'D', 'T')),
    amount DECIMAL(20, 2) NOT NULL,
    exchange_rate DECIMAL(15, 6),
    category_id INT,
    subcategory_id INT,
    payee_id INT,
    comment VARCHAR(25),
    begin_date DATE NOT NULL,
    end_date DATE,
    frequency CHAR(1) NOT NULL CHECK (frequency IN ('D', 'W', 'M')),
    interval INT NOT NULL,
    days_of_month VARCHAR(100),
    weekdays VARCHAR(30),
    CONSTRAINT FK_RECURRENT_TRANSACTIONS_ACCOUNT FOREIGN KEY (account_id) REFERENCES ${SCHEMA}.ACCOUNTS (account_id) ON DELETE CASCADE,
    CONSTRAINT FK_RECURRENT_TRANSACTIONS_TO_ACCOUNT FOREIGN KEY (to_account_id) REFERENCES ${SCHEMA}.ACCOUNTS (account_id) ON DELETE CASCADE,
    CONSTRAINT FK_RECURRENT_TRANSACTIONS_CATEGORY FOREIGN KEY (category_id) REFERENCES ${SCHEMA}.CATEGORIES (category_id) ON DELETE SET NULL,
    CONSTRAINT FK_RECURRENT_TRANSACTIONS_SUBCATEGORY FOREIGN KEY (subcategory_id) REFERENCES ${SCHEMA}.SUBCATEGORIES (subcategory_id) ON DELETE SET NULL,
    CONSTRAINT FK_RECURRENT_TRANSACTIONS_PAYEE FOREIGN KEY (payee_id) REFERENCES ${SCHEMA}.PAYEES (payee_id) ON DELETE SET NULL
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.RECURRENT_TRANSACTIONS_EXCEPTIONS (
    recurrent_transaction_exception_id INT NOT NULL,
    planned_date DATE NOT NULL,
    CONSTRAINT PK_RECURRENT_TRANSACTIONS_EXCEPTIONS PRIMARY KEY (recurrent_transaction_exception_id, planned_date),
    CONSTRAINT FK_RECURRENT_TRANSACTIONS_EXCEPTIONS_RT FOREIGN KEY (recurrent_transaction_exception_id) REFERENCES ${SCHEMA}.RECURRENT_TRANSACTIONS (recurrent_transaction_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS ${SCHEMA}.TRANSACTIONS (
    transaction_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id INT NOT NULL,
    to_account_id INT,
    recurrent_transaction_id INT,
    transaction_type CHAR(1) NOT NULL CHECK (transaction_type IN ('W', 'D', 'T')),
    amount DECIMAL(20, 2) NOT NULL,
    exchange_rate DECIMAL(15, 6),
    category_id INT,
    subcategory_id INT,
    payee_id INT,
    planned_date DATE NOT NULL,
    execution_date DATE,
    cleared BOOLEAN NOT NULL DEFAULT FALSE,
    cleared_transfer BOOLEAN NOT NULL DEFAULT FALSE,
    comment VARCHAR(25),
    executed BOOLEAN NOT NULL DEFAULT FALSE,
    planned BOOLEAN NOT NULL DEFAULT FALSE,
    CONSTRAINT FK_TRANSACTIONS_ACCOUNT FOREIGN KEY (account_id) REFERENCES ${SCHEMA}.ACCOUNTS (account_id) ON DELETE CASCADE,
    CONSTRAINT FK_TRANSACTIONS_TO_ACCOUNT FOREIGN KEY (to_account_id) REFERENCES ${SCHEMA}.ACCOUNTS (account_id) ON DELETE CASCADE,
    CONSTRAINT FK_TRANSACTIONS_CATEGORY FOREIGN KEY (category_id) REFERENCES ${SCHEMA}.CATEGORIES (category_id) ON DELETE SET NULL,
    CONSTRAINT FK_TRANSACTIONS_SUBCATEGORY FOREIGN KEY (subcategory_id) REFERENCES ${SCHEMA}.SUBCATEGORIES (subcategory_id) ON DELETE SET NULL,
    CONSTRAINT FK_TRANSACTIONS_PAYEE FOREIGN KEY (payee_id) REFERENCES ${SCHEMA}.PAYEES (payee_id) ON DELETE SET NULL
);

INSERT INTO ${SCHEMA}.CONFIG (lock, database_version, first_use_date) SELECT 'x', 2, CURRENT_DATE FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM ${SCHEMA}.CONFIG);

CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.ACCOUNTS_DATA_CONSISTENCY_UPDATE_TRIGGER BEFORE UPDATE ON ${SCHEMA}.ACCOUNTS FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.AccountDataConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.CATEGORY_BUDGETS_DATA_CONSISTENCY_INSERT_TRIGGER BEFORE INSERT ON ${SCHEMA}.CATEGORY_BUDGETS FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.CategoryBudgetInsertDataConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.SUBCATEGORY_BUDGETS_DATA_CONSISTENCY_INSERT_TRIGGER BEFORE INSERT ON ${SCHEMA}.SUBCATEGORY_BUDGETS FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.SubcategoryBudgetInsertDataConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.CONFIG_DATA_CONSISTENCY_UPDATE_TRIGGER BEFORE UPDATE ON ${SCHEMA}.CONFIG FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.ConfigDataUpdateConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.EXCHANGE_RATES_DATA_CONSISTENCY_INSERT_TRIGGER BEFORE INSERT ON ${SCHEMA}.EXCHANGE_RATES FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.ExchangeRateInsertDataConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.EXCHANGE_RATES_DATA_CONSISTENCY_UPDATE_TRIGGER BEFORE UPDATE ON ${SCHEMA}.EXCHANGE_RATES FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.ExchangeRateUpdateDataConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.TRANSACTIONS_DATA_CONSISTENCY_TRIGGER BEFORE INSERT, UPDATE ON ${SCHEMA}.TRANSACTIONS FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.TransactionDataConsistencyCheck";
CREATE TRIGGER IF NOT EXISTS ${SCHEMA}.RECURRENT_TRANSACTIONS_DATA_CONSISTENCY_UPDATE_TRIGGER AFTER UPDATE ON ${SCHEMA}.RECURRENT_TRANSACTIONS FOR EACH ROW CALL "com.solrero.finance.core.persistence.database.h2.triggers.UpdateRecurrentTransactionDataConsistencyCheck";
