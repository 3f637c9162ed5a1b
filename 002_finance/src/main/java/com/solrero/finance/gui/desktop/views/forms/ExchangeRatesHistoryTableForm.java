/*
 * Shows a scrollable table of exchange rates from one currency to another, in a resizable 350 by
 * 400 dialog owned by the main window. The ExchangeRateHistory model is built in the constructor
 * from the inherited config, before initComponents wraps it in an ExchangeRateHistoryTable.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.common.models.ExchangeRateHistory;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel;
import com.solrero.finance.gui.desktop.components.FormScrollPane;
import com.solrero.finance.gui.desktop.views.ExchangeRateHistoryTable;

import java.awt.BorderLayout;
import java.util.Currency;

/**
 * Shows the exchange rate history for a specific currency pair.
 * 
 */
public final class ExchangeRatesHistoryTableForm extends BaseDialog {
    
    private ExchangeRateHistory history;
    
    /**
     * Creates new form.
     */
    public ExchangeRatesHistoryTableForm(
            Currency sourceCurrency,
            Currency destinationCurrency) {
        
        // The owner window and the config come from Main instead of from constructor parameters.
        super(Main.getMainWindow(), null, Main.getConfig());
        // Must exist before initComponents runs, because the table is built from it there.
        this.history = new ExchangeRateHistory(
                this.config, sourceCurrency, destinationCurrency, 
                Main.getCommonManager());
        
        this.setTitle(
                bundle.getString("ExchangeRatesHistoryTableForm.title"));
        this.setSize(350, 400);
        this.setResizable(true);
        
        this.initComponents();
        
    }
    
    @Override
    final protected void initComponents() {
        
        // overrides super method
        this.rootPanel = new BasePanel();
        // super.initComponents is not called here. A new root panel is added to the dialog, and
        // the scroll pane fills it through BorderLayout's center.
        add(this.rootPanel);
        this.rootPanel.setLayout(new BorderLayout());
        
        FormScrollPane formScrollPane = new FormScrollPane(
                new ExchangeRateHistoryTable(this.history));
        this.rootPanel.add(formScrollPane);
        
    }

    /** 
     * Overrides super method. */
    @Override
    protected final void onConfirm() {
        // no operation
    }
    
    /** 
     * Overrides super method. */
    @Override 
    protected final void onCancel() {
        // no operation
    }
    
}
