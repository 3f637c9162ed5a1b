/*
 * Sets up the data source, builds a CategoryDao from its config and shows the configuration form
 * in its update-config mode.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.persistence.dao.CategoryDao;
import com.solrero.finance.core.exception.ConnectionException;
import com.solrero.finance.gui.common.models.EditAction;

/**
 * This class runs the configuration form.
 * 
 */
final class ConfigFormLauncher implements Runnable {
    
    @Override
    public void run() {
        
        // The order matters here. The config is read only after initialize, and the DAO receives
        // the data source and then the settings before the form gets it. A ConnectionException
        // skips all remaining steps, so no form is shown.
        try {

            // data source initialization
            InitDataSourceTest.initialize();
            // core services
            CategoryDao categoryDao = 
                    new CategoryDao(
                            InitDataSourceTest.getConfig());
            categoryDao.configure(
                    InitDataSourceTest.getConfig().getDataSource());
            categoryDao.configure(
                    InitDataSourceTest.getConfig().getSettings());
            // configuration form
            ConfigForm configForm = new ConfigForm(
                    categoryDao, null, EditAction.UPDATE_CONFIG,
                    InitDataSourceTest.getConfig());
            configForm.showDialog();
            
        }
        catch (ConnectionException connectionException) {
            
            // printing stack trace
            connectionException.printStackTrace();
        }
        
    }
    
}
