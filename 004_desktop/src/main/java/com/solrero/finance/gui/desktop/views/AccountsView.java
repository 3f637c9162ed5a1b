/*
 * Shows the user's accounts as five tabbed lists (all, favourites, cash, bank and credit), with a
 * button on the left that opens a new-account form. All five AccountsList panels share one
 * AccountViewModel, which is built once in the constructor. Transaction, exchange-rate and account
 * change callbacks from the GUI event aggregator each call refresh, which reloads all five lists.
 * rebuildGUI runs initComponents again, which discards and recreates every component while keeping
 * the same view model.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.AccountViewModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ScrollPane;
import com.solrero.finance.gui.desktop.events.GuiAccountsListener;
import com.solrero.finance.gui.desktop.events.GuiExchangeRateListener;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.events.GuiTransactionListener;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.AccountForm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class AccountsView extends Panel implements View, GuiRebuildListener, 
    GuiExchangeRateListener, GuiAccountsListener, GuiTransactionListener {

    /**
     * Created once in the constructor and handed to every list, so it outlives the rebuilds done
     * by initComponents.
     */
    private AccountViewModel accountViewModel = null;
    private ResourceBundle bundle = null;
    private AccountsList accountsPanel;
    private AccountsList favoriteAccountsPanel;
    private AccountsList cashAccountsPanel;
    private AccountsList bankAccountsPanel;
    private AccountsList creditAccountsPanel;
    private JTabbedPane accountListTabbedPane;
    private JScrollPane allAccountsTabScrollPane;
    private JScrollPane favoriteTabScrollPane;
    private JScrollPane cashTabScrollPane;
    private JScrollPane bankTabScrollPane;
    private JScrollPane creditTabScrollPane;
    
    private static final Color TAB_NAME_COLOR = new Color(0,0,80);
    
    public AccountsView(){
        super(new BorderLayout());
        // This is a global UIManager default, so it must be set before the JTabbedPane is created
        // in initComponents; it also affects tabbed panes created elsewhere afterwards.
        UIManager.put("TabbedPane.contentOpaque", false);
        accountViewModel = new AccountViewModel(Main.getUserConfig(), 
                Main.getModelEventAggregator(), GuiConfig.getInstance().SHOW_ONLY_ACTIVE_ACCOUNTS);
        // Registration happens before initComponents, but callbacks only touch the list fields,
        // which initComponents assigns later in the same constructor.
        Main.getGuiEventAggregator().addTransactionListener(this);
        Main.getGuiEventAggregator().addExchangeRateListener(this);
        Main.getGuiEventAggregator().addAccountListener(this);
        initComponents();
    }
    
    private void initComponents(){
        // removeAll lets a second call from rebuildGUI replace the old side panel and tabs instead
        // of stacking duplicates; the bundle is re-read so new labels pick up any changed resource
        // bundle.
        removeAll();
        this.bundle = Main.getUserConfig().getResourceBundle();

        Panel sideNavPanel = new Panel();
        sideNavPanel.setBorder(new EmptyBorder(25, 25, 25, 25));
        add(sideNavPanel, BorderLayout.WEST);
        // One column at least 180 wide that grows; the first row is 40 high for the button,
        // followed by a 15 gap.
        sideNavPanel.setLayout(new MigLayout("", "[180:n,grow]", "[40]15[]"));
        Button newAccountButton = new Button();
        newAccountButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The form gets no account, the type of the selected tab and whether the
                // favourites tab is active; refresh runs once init returns.
                AccountForm accountForm = new AccountForm(null, 
                        getSelectedAccountTypeTab(), isFavoriteTabSelected(), 
                        Main.getMainWindow(), FormMode.NEW_ACCOUNT, Main.getUserConfig());
                accountForm.init();
                refresh();
            }
        });
        newAccountButton.setText(bundle.getString("AccountView.newAccountButton.text"));
        newAccountButton.setFont(Fonts.STANDARD_FONT_15);
        newAccountButton.setForeground(Colors.FONT);
        sideNavPanel.add(newAccountButton, "cell 0 0,grow");

        accountListTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        accountListTabbedPane.setForeground(TAB_NAME_COLOR);
        accountListTabbedPane.setFont(Fonts.STANDARD_FONT_15);
        add(accountListTabbedPane, BorderLayout.CENTER);

        // Each tab wraps its list in its own scroll pane, and the tab checks below compare against
        // those scroll panes rather than against the lists.
        accountsPanel = new AccountsList(accountViewModel, null, false);
        allAccountsTabScrollPane = createScrollPane();
        allAccountsTabScrollPane.setViewportView(accountsPanel);
        accountListTabbedPane.addTab(bundle.getString("AccountView.accountsPanel.text"), null, allAccountsTabScrollPane);
        
        // Same construction as the all-accounts list except for the final true flag.
        favoriteAccountsPanel = new AccountsList(accountViewModel, null, true);
        favoriteTabScrollPane = createScrollPane();
        favoriteTabScrollPane.setViewportView(favoriteAccountsPanel);
        accountListTabbedPane.addTab(bundle.getString("AccountView.favoriteAccountsPanel.text"), null, favoriteTabScrollPane);

        cashAccountsPanel = new AccountsList(accountViewModel, AccountTypes.CASH_ACCOUNT, false);
        cashTabScrollPane = createScrollPane();
        cashTabScrollPane.setViewportView(cashAccountsPanel);
        accountListTabbedPane.addTab(bundle.getString("AccountView.cashAccountsPanel.text"), null, cashTabScrollPane);

        bankAccountsPanel = new AccountsList(accountViewModel, AccountTypes.BANK_ACCOUNT, false);
        bankTabScrollPane = createScrollPane();
        bankTabScrollPane.setViewportView(bankAccountsPanel);
        accountListTabbedPane.addTab(bundle.getString("AccountView.bankAccountsPanel.text"), null, bankTabScrollPane);

        creditAccountsPanel = new AccountsList(accountViewModel, AccountTypes.CREDIT_ACCOUNT, false);
        creditTabScrollPane = createScrollPane();
        creditTabScrollPane.setViewportView(creditAccountsPanel);
        accountListTabbedPane.addTab(bundle.getString("AccountView.creditAccountsPanel.text"), null, creditTabScrollPane);

    }
    
    private JScrollPane createScrollPane(){
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }
    
    /**
     * Only the cash and credit tabs map to their own types; every other tab, including all and
     * favourites, falls back to BANK_ACCOUNT. With the favourites tab selected, the form receives
     * BANK_ACCOUNT together with a favourite flag of true.
     */
    private AccountTypes getSelectedAccountTypeTab(){
        if (accountListTabbedPane.getSelectedComponent().equals(cashTabScrollPane)){
            return AccountTypes.CASH_ACCOUNT;
        } else if (accountListTabbedPane.getSelectedComponent().equals(creditTabScrollPane)){
            return AccountTypes.CREDIT_ACCOUNT;
        } else 
            return AccountTypes.BANK_ACCOUNT;
    }

    private boolean isFavoriteTabSelected(){
        return accountListTabbedPane.getSelectedComponent().equals(favoriteTabScrollPane);
    }
    
    /**
     * Every list is reloaded, not just the visible tab, so switching tabs never shows stale data.
     */
    public void refresh() {
        accountsPanel.refresh();
        favoriteAccountsPanel.refresh();
        cashAccountsPanel.refresh();
        bankAccountsPanel.refresh();
        creditAccountsPanel.refresh();
    }

    @Override
    public void rebuildGUI() {
        initComponents();
    }

    @Override
    public void exchangeRatesStateChanged() {
        refresh();
    }

    public AccountViewModel getAccountViewModel() {
        return accountViewModel;
    }

    @Override
    public void accountsStateChanged() {
        refresh();
    }

    @Override
    public void transactionsStateChanged() {
        refresh();        
    }
}
