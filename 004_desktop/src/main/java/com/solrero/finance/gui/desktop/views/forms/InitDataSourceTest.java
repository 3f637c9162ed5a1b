/*
 * Helpers that set up a local H2-backed data source for running forms and models outside the full
 * application. init() creates the Application on a new H2 database and loads a UserConfig with its
 * resource bundle. Both main and ExchangeRateForm.main call init() before they work with the data
 * source. main persists two sample cash accounts, and createDatabase runs a DDL script against the
 * application's database.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.factories.BigDecimalFactory;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.gui.common.resources.ResourceLoader;
import com.solrero.finance.gui.desktop.H2DatabaseUtil;
import com.solrero.finance.gui.desktop.Main;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for initializing data source.
 *
 * Used for testing purpose to initialize data source
 * for model test.
 * 
 */
public class InitDataSourceTest {

    /**
     * Set by init() and read through getUserConfig(); both fields stay null until init() runs.
     */
    private static UserConfig userConfig;
    private static Application application;

    public static void init() throws DataSourceConnectionException {

        application = new Application(H2DatabaseUtil.createH2Database());

        try {
            // If the config cannot be loaded the process exits, so callers never continue with a
            // null userConfig.
            userConfig = new UserConfig("schema");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
        // The bundle is chosen by the config's current locale, so form labels appear in that
        // language.
        userConfig.setResourceBundle(ResourceLoader.loadBundle(userConfig.getCurrentLocale()));
    }

    /**
     * Both accounts are active cash accounts with a zero opening balance, the default supported
     * currency and today as origin date. The data source is initialized only after they are built,
     * just before they are registered.
     */
    public static void main(String args[]) throws SQLException, DataSourceException, DataSourceConnectionException {

        // create testing accounts
        Account account = new Account(Main.getUserConfig());
        account.setActive(true);
        account.setName("esdefeefefef");
        account.setType(AccountTypes.CASH_ACCOUNT);            
        account.setOpeningBalance(BigDecimalFactory.getTransactionBigDecimal(0));
        account.setCurrency(CurrencyDomain.getDefaultSupportedCurrency());
        account.setOriginDate(new Date());
        
        Account account2 = new Account(Main.getUserConfig());
        account2.setActive(true);
        account2.setName("htjhtjthsfdd");
        account2.setType(AccountTypes.CASH_ACCOUNT);            
        account2.setOpeningBalance(BigDecimalFactory.getTransactionBigDecimal(0));
        account2.setCurrency(CurrencyDomain.getDefaultSupportedCurrency());
        account2.setOriginDate(new Date());
        
        init();
        UnitOfWork uow = BoFactory.getUnitOfWork(null);
        uow.registerNew(account);
        uow.registerNew(account2);
        // Both accounts are registered in one unit of work and written by a single commit.
        uow.commit();
    }

    public static void createDatabase() {
        // Reads the whole DDL script into one string and executes it as a single prepared
        // statement. IO and SQL errors are only printed.
        try {
            String content = Files.toString(new File("C:/workplace/projects/com.solrero.finance.core/database/h2/sql/ddl_scripts.sql"), Charsets.UTF_8);
            PreparedStatement stmt = Application.getDatabase().getConnection().prepareStatement(content);
            stmt.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static UserConfig getUserConfig() {
        return userConfig;
    }
}
