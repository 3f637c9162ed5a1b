/*
 * Builds the transactions screen: a side panel of account choice, balance, new-transaction buttons
 * and status, month and date-range filters, next to a scrollable transactions table. One
 * TransactionViewModel holds the selected account and filter settings. Widget listeners write into
 * it and then call refreshTable, and the table is built on the same model, so the table reads
 * those settings when it refreshes. The view registers with the GUI event aggregator once, in the
 * constructor. Any account, payee, category or transaction change runs refresh. rebuildGUI
 * discards and recreates every widget while keeping the model and those registrations.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.TransactionViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.CalendarPopup;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.events.GuiAccountsListener;
import com.solrero.finance.gui.desktop.events.GuiCategoriesListener;
import com.solrero.finance.gui.desktop.events.GuiPayeesListener;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.events.GuiTransactionListener;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.TransactionForm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Finance GUI with transactions view
 */
public class
    TransactionView
   extends Panel implements View, 
                            GuiTransactionListener, GuiRebuildListener, GuiAccountsListener, GuiPayeesListener, GuiCategoriesListener 
{
    /**
     * This model is created once per view and survives rebuilds. It is the shared state between
     * the side-panel widgets and the transactions table.
     */
    private TransactionViewModel       transactionViewModel       = null;

    /**
     * Reloaded on each initComponents, so a rebuild picks up the user config's current resource
     * bundle for every label.
     */
    private              ResourceBundle bundle                           = null;
    private              TransactionsTable transactionsTable;
    private              ComboBox          accountsComboBox;
    private              Label             lblBeginDate;
    private              CalendarPopup     beginDateCalendar;
    private              Label             lblEndDate;
    private              CalendarPopup     endDateCalendarCombo;
    private              ComboBox          transactionStatusFilterComboBox;
    private              ComboBox          monthsFilterComboBox;
    /**
     * Holds the month and date-range radio buttons, so selecting one deselects the other.
     */
    private              ButtonGroup       buttonGroup                   = null;
    private              Label             currencyLabel;
    private              Label             currentBalanceAmountLabel;
    /**
     * Read only in the constructor. A rebuild keeps this format, while the bundle is reloaded.
     */
    private              DecimalFormat     decimalFormat          = null;
    
    /**
     * Used for a balance above zero. Negative balances use Colors.NEGATIVE_NUMBER_COLOR, and zero
     * or missing balances use Colors.FONT.
     */
    private static final Color             POSITIVE_NUMBER_COLOR = new Color( 0, 128, 0 );
    
    /**
     * Creates a new TransactionView object
     */
    public
        TransactionView()
    {
        // The side navigation panel goes in WEST and the transactions scroll pane in CENTER.
        super( new BorderLayout() );

        transactionViewModel = new TransactionViewModel( Main.getUserConfig(), Main.getModelEventAggregator() );
        decimalFormat        = Main.getUserConfig().getTransactionDecimalFormat();
        
        // Listeners are added only here, not in initComponents, so rebuilding does not register
        // this view a second time.
        Main.getGuiEventAggregator().addAccountListener( this );
        Main.getGuiEventAggregator().addTransactionListener( this );
        Main.getGuiEventAggregator().addPayeesListener( this );
        Main.getGuiEventAggregator().addCategoriesListener( this );
        
        initComponents();
    }

    /**
     * init components
     */
    private void
        initComponents()
    {
        // Clears the previous side panel and table so that a rebuild does not stack a second copy
        // onto the view.
        removeAll();
        bundle   = Main.getUserConfig().getResourceBundle();
       
        // Passed to ImageComponent with the 25-pixel icon size: 2 on a retina display, otherwise
        // 1.
        int    scale        = ( Application.isRetina() ) ? 2 : 1;
        int    infoIconSize = 25;
        BufferedImage infoIcon = null;
        try
        {
            // If reading fails, only the stack trace is printed and infoIcon stays null when the
            // info ImageComponent is built.
            infoIcon = ImageIO.read( ImageResourceLoader.class.getResource( "info_icon.png" ) );
        } 
        catch( IOException exc )
        {
            exc.printStackTrace();
        }
        
        // Side navigation panel
        Panel sideNavPanel = new Panel();
        sideNavPanel.setBorder( new EmptyBorder( 15, 25, 35, 24 ) );
        add( sideNavPanel, BorderLayout.WEST );
        // One column at least 180 pixels wide. Twelve rows (0 to 11) are separated by the 20, 30
        // and 17 pixel gaps, and each widget below names its row as "cell 0 n".
        sideNavPanel.setLayout(new MigLayout("", "[180:n,grow]", "[25][25:25]20[25]30[30:40]30[30:40]30[]17[25][25]17[][25]17[][]"));

        Label lblAccount = new Label();
        lblAccount.setFont(Fonts.STANDARD_FONT_13_BOLD);
        lblAccount.setForeground(Colors.FONT);
        lblAccount.setText(bundle.getString("TransactionView.lblAccount.text"));
        sideNavPanel.add(lblAccount, "cell 0 0,alignx left");

            // Accounts ComboBox
        accountsComboBox = new ComboBox( new DefaultComboBoxModel( transactionViewModel.getAccounts().toArray() ) );
        // The selection is set before the item listener is attached, so building the combo does
        // not write back to the model or refresh the table.
        accountsComboBox.setSelectedItem( transactionViewModel.getAccount() );
        accountsComboBox.addItemListener( new ItemListener(){

            @Override
            public void
                itemStateChanged( ItemEvent e )
            {
                // Changing the selection fires DESELECTED for the old item and SELECTED for the
                // new one. Acting only on SELECTED handles each change once.
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    // The model is updated first, because refreshAccount and refreshTable both
                    // read the account from it.
                    transactionViewModel.setAccount( (Account) accountsComboBox.getSelectedItem() );
                    refreshAccount();
                    refreshTable();
                }
            }
        });
        accountsComboBox.setForeground( Colors.FONT );
        sideNavPanel.add(accountsComboBox, "flowx,cell 0 1,grow");

        Button newTransactionButton = new Button();
        newTransactionButton.setFont(Fonts.STANDARD_FONT_15);
        newTransactionButton.setForeground(Colors.FONT);
        newTransactionButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) 
            {
                // Opens a form for a new plain transaction on the current account. The table is
                // refreshed after init returns.
                TransactionForm transactionForm = new TransactionForm( 
                    null, 
                    transactionViewModel.getAccount(), 
                    Main.getMainWindow(), 
                    FormMode.NEW_SIMPLE_TRANSACTION, 
                    null,
                    Main.getUserConfig()
                );
                transactionForm.init();
                refreshTable();
            }
        });
        
        Label lblCurrentBalance = new Label();
        // The localized text gets " :" appended. The balance amount label later shares this cell.
        lblCurrentBalance.setText( bundle.getString("TransactionView.lblCurrentBalance.text") + " :" );
        lblCurrentBalance.setFont(Fonts.STANDARD_FONT_13_BOLD);
        lblCurrentBalance.setForeground(Colors.FONT);
        sideNavPanel.add(lblCurrentBalance, "flowx,cell 0 2,grow");
        newTransactionButton.setText(bundle.getString("TransactionView.newTransactionButton.text"));
        sideNavPanel.add( newTransactionButton, "cell 0 3,grow" );

        Button plannedTransactionButton = new Button();
        plannedTransactionButton.setForeground(Colors.FONT);
        plannedTransactionButton.setFont(Fonts.STANDARD_FONT_15);
        plannedTransactionButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Same flow as the new-transaction button, but the form runs in
                // NEW_SIMPLE_PLANNED_TRANSACTION mode.
                TransactionForm transactionForm = new TransactionForm( 
                    null, 
                    transactionViewModel.getAccount(), 
                    Main.getMainWindow(), 
                    FormMode.NEW_SIMPLE_PLANNED_TRANSACTION, 
                    null,
                    Main.getUserConfig()
                );
                transactionForm.init();
                refreshTable();
            }
        });
        plannedTransactionButton.setText(bundle.getString("TransactionView.plannedTransactionButton.text"));
        sideNavPanel.add( plannedTransactionButton, "cell 0 4,grow" );

        Label lblFilters = new Label();
        lblFilters.setFont(Fonts.STANDARD_FONT_13_BOLD);
        lblFilters.setForeground(Colors.FONT);
        lblFilters.setText(bundle.getString("TransactionView.lblFilters.text"));
        sideNavPanel.add(lblFilters, "cell 0 5");

        Label lblStatus = new Label();
        lblStatus.setForeground(Colors.FONT);
        lblStatus.setFont(Fonts.STANDARD_FONT_13_BOLD);
        lblStatus.setText(bundle.getString("TransactionView.lblStatus.text"));
        sideNavPanel.add(lblStatus, "cell 0 6");

            // Transaction status filter comboBox
        transactionStatusFilterComboBox = new ComboBox( new DefaultComboBoxModel( transactionViewModel.getTransactionStatusFilter() ) );
        // Selected before the listener is added, for the same reason as the accounts combo.
        transactionStatusFilterComboBox.setSelectedItem(transactionViewModel.getStatusFilter());
        transactionStatusFilterComboBox.setForeground(Colors.FONT);
        transactionStatusFilterComboBox.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e ) 
            {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    // The status filter only affects the table, so unlike the account change there
                    // is no refreshAccount here.
                    transactionViewModel.setStatusFilter( (Transaction.Status) transactionStatusFilterComboBox.getSelectedItem() );
                    refreshTable();
                }
            }
        });
        sideNavPanel.add(transactionStatusFilterComboBox, "cell 0 7,grow");

        // Shares row 7 with the status combo and shows the localized hint as a tooltip on the info
        // icon.
        ImageComponent statusFilterInfoIcon = new ImageComponent( infoIcon, infoIconSize, infoIconSize, scale );
        ToolTip.createToolTip( statusFilterInfoIcon, bundle.getString( "TransactionView.statusFilterInfoIcon.text" ) );
        sideNavPanel.add(statusFilterInfoIcon, "cell 0 7, alignx left, aligny bottom" );

        Label lblMonths = new Label();
        lblMonths.setForeground(Colors.FONT);
        lblMonths.setFont(Fonts.STANDARD_FONT_13_BOLD);
        lblMonths.setText(bundle.getString("TransactionView.lblMonths.text"));
        sideNavPanel.add(lblMonths, "cell 0 8");

        // Filter buttons group
        buttonGroup = new ButtonGroup();
            // filter by month button
        RadioButton monthFilterEnabledRadioButton = new RadioButton("");
        // The initial radio states come from the model. Because the listener is attached after
        // this, they do not trigger a refresh.
        monthFilterEnabledRadioButton.setSelected(transactionViewModel.isMonthFilterEnabled());
        buttonGroup.add( monthFilterEnabledRadioButton );
        monthFilterEnabledRadioButton.setBorder(null);
        monthFilterEnabledRadioButton.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    // Only the SELECTED event sets a flag. The radio that the button group
                    // deselects sends no update of its own, so the model alone decides the other
                    // flag.
                    transactionViewModel.setMonthFilterEnabled( true );
                    refreshFilters();
                    refreshTable();
                }
            }
        });
        sideNavPanel.add(monthFilterEnabledRadioButton, "flowx,cell 0 9,grow");

            // months filter combo box
        monthsFilterComboBox = new ComboBox( new DefaultComboBoxModel( transactionViewModel.getMonths().toArray() ) );
        // Populated from the model's month list. It sits in row 9 beside the month radio button.
        monthsFilterComboBox.setSelectedItem(transactionViewModel.getMonth());
        monthsFilterComboBox.addItemListener( new ItemListener()
        {

            @Override
            public void
                itemStateChanged( ItemEvent e )
            {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    // Items are DomainItem values from the model's month list.
                    transactionViewModel.setMonth( (DomainItem) monthsFilterComboBox.getSelectedItem() );
                    refreshFilters();
                    refreshTable();
                }
            }
        });
        monthsFilterComboBox.setForeground(Colors.FONT);
        sideNavPanel.add(monthsFilterComboBox, "cell 0 9,grow");
        
        Label lblDateRange = new Label();
        lblDateRange.setForeground(Colors.FONT);
        lblDateRange.setFont(Fonts.STANDARD_FONT_13_BOLD);
        lblDateRange.setText(bundle.getString("TransactionView.lblDateRange.text"));
        sideNavPanel.add(lblDateRange, "cell 0 10");

        Panel dateFiltersPanel = new Panel();
        sideNavPanel.add(dateFiltersPanel, "cell 0 11,grow");
        // Three columns: radio button, label and a growing calendar, with two 25-pixel rows 20
        // pixels apart. Only the first row holds the radio button.
        dateFiltersPanel.setLayout(new MigLayout("", "0[]5[]15[grow]0", "[25]20[25]"));

            // filter by date button
        RadioButton dateFilterEnabledRadioButton = new RadioButton("");
        dateFilterEnabledRadioButton.setSelected(transactionViewModel.isDateFilterEnabled());
        buttonGroup.add( dateFilterEnabledRadioButton );
        dateFilterEnabledRadioButton.setBorder(null);
        dateFilterEnabledRadioButton.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    transactionViewModel.setDateFilterEnabled( true );
                    refreshFilters();
                    refreshTable();
                }
            }
        });
        dateFiltersPanel.add(dateFilterEnabledRadioButton, "cell 0 0,alignx left,growy");

            // begin date label
        lblBeginDate = new Label();
        lblBeginDate.setEnabled(transactionViewModel.isDateFilterEnabled());
        lblBeginDate.setForeground(Colors.FONT);
        lblBeginDate.setText(bundle.getString("TransactionView.lblBegin.text"));
        dateFiltersPanel.add(lblBeginDate, "cell 1 0,alignx left,growy");

            // begin date calendar combo
        beginDateCalendar = new CalendarPopup( 
            transactionViewModel.getBeginDateFilter(), 
            Main.getUserConfig().getCurrentLocale(), 
            Main.getUserConfig().getDateFormat()
        );
        beginDateCalendar.setEnabled(transactionViewModel.isDateFilterEnabled());
        beginDateCalendar.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Only the "datePickerCommit" action stores the date. Any other action command
                // from the calendar leaves the model and the table untouched.
                if( "datePickerCommit".equals( e.getActionCommand() ) )
                {
                    transactionViewModel.setBeginDateFilter( beginDateCalendar.getDate() );
                    refreshFilters();
                    refreshTable();
                }
            }
        });
        dateFiltersPanel.add(beginDateCalendar, "cell 2 0,grow");
        
            // end date label
        lblEndDate = new Label();
        lblEndDate.setEnabled(transactionViewModel.isDateFilterEnabled());
        lblEndDate.setForeground(Colors.FONT);
        lblEndDate.setText(bundle.getString("TransactionView.lblEnd.text"));
        dateFiltersPanel.add(lblEndDate, "cell 1 1,alignx left,growy");
    
        // end date calendar combo
        endDateCalendarCombo =  new CalendarPopup( 
            transactionViewModel.getEndDateFilter(), 
            Main.getUserConfig().getCurrentLocale(), 
            Main.getUserConfig().getDateFormat()
        );
        endDateCalendarCombo.setEnabled(transactionViewModel.isDateFilterEnabled());
        endDateCalendarCombo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if( "datePickerCommit".equals( e.getActionCommand() ) )
                {
                    // Mirrors the begin-date handler, writing the end date.
                    transactionViewModel.setEndDateFilter( endDateCalendarCombo.getDate() );
                    refreshFilters();
                    refreshTable();
                }
            }
        });
        dateFiltersPanel.add(endDateCalendarCombo, "cell 2 1,grow");
        
        // Shares row 1 with the accounts combo, with a 10-pixel left inset as its only border
        // spacing.
        currencyLabel = new Label();
        currencyLabel.setBorder( new EmptyBorder( 0, 10, 0, 0 ) );
        currencyLabel.setText( transactionViewModel.getCurrency() );
        currencyLabel.setForeground( Colors.FONT );
        sideNavPanel.add(currencyLabel, "cell 0 1,growy");

        currentBalanceAmountLabel = new Label();
        currentBalanceAmountLabel.setFont( Fonts.STANDARD_FONT_13_BOLD );
        currentBalanceAmountLabel.setBorder( new EmptyBorder( 0, 10, 0, 0 ) );
        
        // With no selected account, or a null balance, the label is empty and uses Colors.FONT.
        // For example, -12.50 has signum -1 and gets the negative color, while 0.00 has signum 0
        // and gets Colors.FONT.
        BigDecimal currentBalance =  ( transactionViewModel.getAccount() != null ) ? transactionViewModel.getAccount().getCurrentBalance() : null;
        currentBalanceAmountLabel.setText( ( currentBalance != null ) ? decimalFormat.format( currentBalance ) :  ""  );
        currentBalanceAmountLabel.setForeground( 
            ( currentBalance != null && currentBalance.signum() > 0 ) ? POSITIVE_NUMBER_COLOR 
                :  ( currentBalance != null && currentBalance.signum() < 0 )  ? Colors.NEGATIVE_NUMBER_COLOR : Colors.FONT
        );
        sideNavPanel.add(currentBalanceAmountLabel, "cell 0 2,growy");

        // transactions table
        JScrollPane transactionsScrollPane = new JScrollPane();
        transactionsScrollPane.getViewport().setBackground( new Color( 245, 245, 255 ) );
        transactionsScrollPane.setBorder( new SoftBevelBorder( BevelBorder.LOWERED, null, null, null, null ) );
        add( transactionsScrollPane, BorderLayout.CENTER );
    
        // The table gets the same model instance, which is how the filter settings reach it.
        transactionsTable = new TransactionsTable( transactionViewModel );
        transactionsScrollPane.setViewportView( transactionsTable );
    }
 
    /**
     * Refresh view
     */
    public void
        refresh()
    {
        // Runs in this order so the account list and the current selection are restored before the
        // labels and the table read the model.
        refreshAccounts();
        refreshAccount();
        refreshTable();
    }

    public void 
        refreshAccount()
    {
        // Repeats the balance text and color rules from initComponents for the model's current
        // account.
        currencyLabel.setText( transactionViewModel.getCurrency() );
        BigDecimal currentBalance =  ( transactionViewModel.getAccount() != null ) ? transactionViewModel.getAccount().getCurrentBalance() : null;
        currentBalanceAmountLabel.setText( ( currentBalance != null ) ? decimalFormat.format( currentBalance ) :  ""  );
        currentBalanceAmountLabel.setForeground( 
            ( currentBalance != null && currentBalance.signum() > 0 ) ? POSITIVE_NUMBER_COLOR 
                :  ( currentBalance != null && currentBalance.signum() < 0 )  ? Colors.NEGATIVE_NUMBER_COLOR : Colors.FONT
        );        
    }

    public void
        refreshAccounts()
    {
        // A new model is built from the current account list. Its default selection is replaced by
        // the model's account on the next line.
        accountsComboBox.setModel( new DefaultComboBoxModel<>( transactionViewModel.getAccounts().toArray() ) );
        accountsComboBox.setSelectedItem( transactionViewModel.getAccount() );
    }

    /**
     * refresh filters
     */
    public void
        refreshFilters()
    {
        // Only the enabled states change here. The month combo is enabled when the month filter is
        // on, and the date labels and calendars when the date filter is on.
        monthsFilterComboBox.setEnabled( transactionViewModel.isMonthFilterEnabled() );
        lblBeginDate.setEnabled( transactionViewModel.isDateFilterEnabled() );
        lblEndDate.setEnabled( transactionViewModel.isDateFilterEnabled() );
        beginDateCalendar.setEnabled( transactionViewModel.isDateFilterEnabled() );
        endDateCalendarCombo.setEnabled( transactionViewModel.isDateFilterEnabled() );
    }

    /**
     * refresh transactions table
     */
    public void
        refreshTable()
    {
        // Delegates to the table, which re-reads the shared model.
        transactionsTable.refresh();
    }

    /**
     * Gets the transactionViewModel attribute of the TransactionView object
     * @return The transactionViewModel value
     */
    public TransactionViewModel
        getTransactionViewModel()
    {
        return transactionViewModel;
    }        

    @Override
    public void
        rebuildGUI()
    {
        // Rebuilds every widget from the current model and bundle. The fields are replaced by new
        // instances, and the model and event registrations stay.
        initComponents();
    }

    /**
     * Gets the transactionsTable attribute of the TransactionView object
     * @return The transactionsTable value
     */
    public TransactionsTable
        getTransactionsTable()
    {
        return transactionsTable;
    }

    @Override
    public void
        accountsStateChanged()
    {
        // Account changes may alter the account list and balance, so the full refresh runs, not
        // just the table.
        refresh();
    }

    @Override
    public void
        payeesStateChanged()
    {
        // Payee changes run the same full refresh.
        refresh();
    }

    @Override
    public void
        categoriesStateChanged()
    {
        // Category changes run the same full refresh.
        refresh();
    }

    @Override
    public void
        transactionsStateChanged()
    {
        // Transaction changes also run the full refresh, which updates the balance label as well
        // as the table.
        refresh();
    }
}
