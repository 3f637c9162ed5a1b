/*
 * Read-only window that lists the stored values of the exchange rate between one pair of
 * currencies. The constructor builds an ExchangeRatesHistoryViewModel for the pair, and
 * initComponents puts a scrollable ExchangeRatesHistoryTable on that model. Save and cancel do
 * nothing, because the table offers nothing to commit.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.common.models.ExchangeRatesHistoryViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.ScrollPane;
import com.solrero.finance.gui.desktop.views.ExchangeRatesHistoryTable;

import java.awt.BorderLayout;
import java.util.Currency;

/**
 * This class represents exchange rates history form that contains
 * history of exchange rate values by two currencies.
 * 
 */
public class ExchangeRatesHistoryTableForm extends Form {

    private ExchangeRatesHistoryViewModel exchangeRatesHistoryViewModel;

    public ExchangeRatesHistoryTableForm(Currency firstCurrency, Currency secondCurrency) {
        // No form mode is passed, since the window has no create or update behaviour.
        super(Main.getMainWindow(), null, Main.getUserConfig());
        exchangeRatesHistoryViewModel = new ExchangeRatesHistoryViewModel(config, firstCurrency, secondCurrency,
                                                                          Main.getModelEventAggregator());
        setTitle(bundle.getString("ExchangeRatesHistoryTableForm.title"));
        // Fixed initial size and resizable, because there is no pack() call to size it from its
        // content.
        setSize(350, 400);
        setResizable(true);
        initComponents();
    }

    @Override
    protected void initComponents() {
        // Replaces the base form's layout instead of calling super.initComponents(), so only the
        // table fills the window.
        mainPanel = new GradientPanel();
        this.add(mainPanel);
        mainPanel.setLayout(new BorderLayout());
        ScrollPane scrollPane = new ScrollPane(new ExchangeRatesHistoryTable(exchangeRatesHistoryViewModel));
        mainPanel.add(scrollPane);
    }

    @Override
    protected void save() {
    }

    @Override
    protected void cancel() {
    }
}
