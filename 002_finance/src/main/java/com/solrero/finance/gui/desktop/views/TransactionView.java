/*
 * Shows a filter column and a transaction table, both driven by one TransactionViewModel that
 * holds the selected account and the active filter mode. Each control takes its initial state from
 * the model. The listener classes write user choices back into the model and then call
 * updateEnabledState, updateBalances or refreshTable so the widgets and the table follow it. The
 * view registers itself with the desktop manager for four kinds of events. The four callbacks
 * reloadRequested, dataChanged, filterChanged and contentChanged all lead to reload, while
 * refreshView rebuilds every component from scratch. Fields are package-private so those listeners
 * can read the widgets and the model directly.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.gui.common.models.TransactionViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.DatePicker;
import com.solrero.finance.gui.desktop.components.DialogUtils;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.listeners.ChangeListener2;
import com.solrero.finance.gui.desktop.listeners.DataListener;
import com.solrero.finance.gui.desktop.listeners.FilterListener;
import com.solrero.finance.gui.desktop.listeners.ReloadListener;
import com.solrero.finance.gui.desktop.listeners.Refreshable;
import com.solrero.finance.gui.desktop.theme.Colors;
import com.solrero.finance.gui.desktop.theme.Fonts;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import net.miginfocom.swing.MigLayout;

/**
 * This view displays a list of transactions.
 * User has possibility to specify from which account transactions should
 * be selected or to specify from which time periods. User can add new
 * transaction.
 */
public final class TransactionView extends BasePanel2 
        implements ReloadListener, DataListener,
           ChangeListener2 , Refreshable, FilterListener {

    /**
     * Replaced by a new instance on every buildLayout run; it reads its rows through the same
     * presenter.
     */
    TransactionTable2 table;
    /**
     * Read by AccountSelectionListener, which pushes the selected item into the presenter.
     */
    ComboBox accountCombo;
    /**
     * Read by StartDateListener and EndDateListener on commit; enabled only in custom-range mode.
     */
    DatePicker beginDatePicker, endDatePicker;
    /**
     * Holds the presenter's period options and is enabled only in latest-period mode.
     */
    ComboBox categoryCombo;
    /**
     * Holds the presenter's year options and is enabled only in year mode.
     */
    ComboBox typeCombo;
    /**
     * Groups the four mode radio buttons (latest period, year, uncleared, custom range), so
     * selecting one deselects the others.
     */
    private ButtonGroup filterGroup;
    /**
     * Created once in the constructor and kept across buildLayout runs, so the account and filter
     * choices survive refreshView.
     */
    TransactionViewModel presenter = null;
    /**
     * Re-read from the configuration each time buildLayout runs; PrintTableListener also uses it
     * for its strings.
     */
    ResourceBundle bundle = null;
    /**
     * Re-read in buildLayout; it formats the date pickers and the custom range in the print
     * header.
     */
    SimpleDateFormat dateFormat = null;
    /**
     * The value labels are rewritten by updateBalances; the mode labels are enabled or disabled by
     * updateEnabledState.
     */
    private TextLabel summaryLabel, currentBalanceValue, clearedBalanceValue,
    beginLabel, endLabel, showUnclearedLabel;
    
    /**
     * Read once in the constructor, unlike bundle and dateFormat, so buildLayout does not refresh
     * it.
     */
    private DecimalFormat amountFormat = null;
    /**
     * Used for balances above zero; zero and missing balances use Colors.TEXT.
     */
    private static final Color positiveColor = new Color(0, 128, 0);
    
    /**
     * Default constructor. Instantiate a presenter and build the layout inside panel.
     */
    public TransactionView() {
        // The presenter must exist before buildLayout, because every control reads its initial
        // state from it.
        super(new BorderLayout());
        presenter = new TransactionViewModel (Main.getConfig(), Main.getCommonManager());
        amountFormat = Main.getConfig().getAmountFormat();
        Main.getDesktopManager().addReloadListener((ReloadListener)this);
        Main.getDesktopManager().addFilterListener((FilterListener)this);
        Main.getDesktopManager().addChangeListener((ChangeListener2)this);
        Main.getDesktopManager().addDataListener((DataListener)this);
        buildLayout();
    }
    

    /**
     * Build the layout within panel: the filter panel on the left and
     * the transaction table in the center.
     */
    private void buildLayout() {
        // Clears the panel so that refreshView can rebuild it without stacking duplicate
        // components; every widget and listener is then created anew.
        removeAll();
        
        bundle = Main.getConfig().getResourceBundle();
        dateFormat = Main.getConfig().getDateFormat();
        
        // The scale of 2 on high-resolution displays is passed to each IconLabel.
        final int scale = AppContext.isHighResolution() ? 2 : 1;
        BufferedImage ii = null;
        BufferedImage print = null;
        
        // If either image fails to load, the stack trace is printed and the image variable stays
        // null.
        try {
            ii = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
            print = ImageIO.read(ImageResourceLoader.class.getResource("print.png"));
        } catch (IOException err) {
            err.printStackTrace();
        }
        
        BasePanel2 topPanel = new BasePanel2();
        topPanel.setBorder(new EmptyBorder(10, 25, 10, 25));
        add(topPanel, BorderLayout.WEST);
        // The single column is at least 180 px wide and grows. The twelve row slots map to cells 0
        // to 11: account label, account combo, the two balance rows, the two 40 px action buttons,
        // the filters heading, the four filter rows (the last being the date panel) and the print
        // button.
        topPanel.setLayout(new MigLayout("", "[180:n,grow]", "[25][25:25]20[25]10[]30[40:40]25[40:40]30[]20[25:25]20[25:25]20[25]20[]20[]"));
        
        
        JLabel label = new TextLabel();
        label.setFont(Fonts.LABEL);
        label.setForeground (Colors.TEXT);
        label.setText(bundle.getString("TransactionView.lblAccount.text"));
        topPanel.add(label, "cell 0 0,alignx left");

        // The model is built from an array of the presenter's accounts, and the presenter's
        // account is selected before the listener is attached, so this initial selection does not
        // trigger AccountSelectionListener.
        accountCombo = new ComboBox(new DefaultComboBoxModel(presenter.getAccounts().toArray()));
        accountCombo.setSelectedItem(presenter.getAccount());
        accountCombo.addItemListener(new AccountSelectionListener(this));
        accountCombo.setForeground(Colors.TEXT);
        // With flowx, summaryLabel is later added to the same cell and placed to the right of the
        // combo.
        topPanel.add(accountCombo, "flowx,cell 0 1,grow");
        
        // The button is configured here, but its text is set and it is added to row 4 only after
        // the balance labels.
        FormButton newTransaction = new FormButton();
        newTransaction.setFont(Fonts.ACTION_BUTTON);
        newTransaction.setForeground(Colors.TEXT);
        newTransaction.addActionListener(new NewTransactionListener(this));
        
        label = new TextLabel(bundle.getString("TransactionView.lblCurrentBalance.text") + " :");
        label.setFont(Fonts.LABEL);
        label.setForeground(Colors.TEXT);
        // The balance value labels added further down flow into this cell after the caption.
        topPanel.add(label, "flowx,cell 0 2,grow");
        
        label = new TextLabel(bundle.getString("TransactionView.lblClearedBalance.text") + " :");
        label.setFont(Fonts.LABEL);
        label.setForeground(Colors.TEXT);
        topPanel.add(label, "flowx,cell 0 3,grow");
        
        newTransaction.setText(bundle.getString("TransactionView.newTransactionButton.text"));
        topPanel.add(newTransaction, "cell 0 4,grow");
        
        FormButton newScheduled = new FormButton();
        newScheduled.setForeground(Colors.TEXT);
        newScheduled.setFont(Fonts.ACTION_BUTTON);
        newScheduled.addActionListener(new NewPlannedTransactionListener(this));
        newScheduled.setText(bundle.getString("TransactionView.plannedTransactionButton.text"));
        topPanel.add(newScheduled, "cell 0 5,grow");
        
        TextLabel filtersLabel = new TextLabel();
        filtersLabel.setFont(Fonts.LABEL);
        filtersLabel.setForeground(Colors.TEXT);
        filtersLabel.setText(bundle.getString("TransactionView.lblFilters.text"));
        topPanel.add(filtersLabel, "cell 0 6");
        
        // The same info image is reused for a second IconLabel in the uncleared row.
        IconLabel filtersInfo = new IconLabel(ii, 23, 23, scale);
        IconLabel im = filtersInfo;
        TransactionView combo = this;
        
        // The tooltip dialog is tied to this icon; the legend panel built below becomes its
        // content.
        JDialog dia = DialogUtils.createTooltipDialog(im);
        
        // The legend has a title spanning both columns, then three rows, each pairing a color
        // swatch with its text.
        JPanel toolTipPanel = new JPanel(new MigLayout("", "[]15[]", "5[]8[]5[]5[]10"));
        toolTipPanel.setBackground(DialogUtils.BACKGROUND);
        toolTipPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        dia.add(toolTipPanel);
        
        label = new JLabel(combo.bundle.getString("TransactionView.filtersToolTip.text"));
        label.setFont(DialogUtils.TITLE_FONT);
        label.setBorder(BorderFactory.createEmptyBorder (2, 5, 2, 5));
        toolTipPanel.add(label, "cell 0 0 2 1");
        
        // Opaque is required for a JLabel to paint its background, which is the swatch color taken
        // from TransactionTable2.
        JLabel col = new JLabel();
        col.setPreferredSize (new Dimension (40, 20));
        col.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        col.setOpaque(true);
        col.setBackground(TransactionTable2.EXECUTED_COLOR);
        toolTipPanel.add (col, "cell 0 1");
        
        label = new JLabel(combo.bundle.getString("TransactionView.executedTransactionsToolTip.text"));
        label.setFont(DialogUtils.TEXT_FONT);
        toolTipPanel.add(label, "cell 1 1");
        
        col = new JLabel();
        col.setOpaque(true);
        col.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        col.setPreferredSize (new Dimension (40, 20));
        col.setBackground(TransactionTable2.EXPIRED_COLOR);
        toolTipPanel.add(col, "cell 0 2");
        
        label = new JLabel(combo.bundle.getString("TransactionView.expiredTransactionsToolTip.text"));
        label.setFont(DialogUtils.TEXT_FONT);
        toolTipPanel.add(label, "cell 1 2");
        
        col = new JLabel();
        col.setOpaque(true);
        col.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        col.setPreferredSize (new Dimension (40, 20));
        col.setBackground(TransactionTable2.SCHEDULED_COLOR);
        toolTipPanel.add(col, "cell 0 3");
        
        label = new JLabel(combo.bundle.getString("TransactionView.scheduledTransactionsToolTip.text"));
        label.setFont(DialogUtils.TEXT_FONT);
        toolTipPanel.add(label, "cell 1 3");
        
        // Shares cell 0 6 with the filters heading, aligned to its bottom.
        topPanel.add(filtersInfo, "cell 0 6,alignx left,aligny bottom");
        
        filterGroup = new ButtonGroup();
        
        // Latest-period radio button. As with the other three, its selection is set before its
        // listener is attached, so building the layout does not fire mode changes.
        RadioButton rb = new RadioButton("");
        rb.setSelected(presenter.isLatestPeriodMode());
        filterGroup.add(rb);
        rb.setBorder(null);
        rb.addItemListener(new AccountFilterListener(this));
        topPanel.add(rb, "cell 0 7");
        
        // Selection is set before the listener is attached; it stays disabled unless the presenter
        // is in latest-period mode.
        categoryCombo = new ComboBox(new DefaultComboBoxModel(presenter.getPeriodOptions().toArray()));
        categoryCombo.setSelectedItem(presenter.getPeriod());
        categoryCombo.setEnabled(presenter.isLatestPeriodMode());
        categoryCombo.setForeground(Colors.TEXT);
        categoryCombo.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        categoryCombo.addItemListener(new ComboSelectionListener(this));
        topPanel.add(categoryCombo, "cell 0 7,grow");
        
        // Year-mode radio button, paired in row 8 with the year combo.
        rb = new RadioButton("");
        rb.setSelected(presenter.isYearMode());
        filterGroup.add(rb);
        rb.setBorder(null);
        rb.addItemListener(new ToggleRefreshListener(this));
        topPanel.add(rb, "cell 0 8");
        
        typeCombo = new ComboBox(presenter.getYearOptions().toArray());
        typeCombo.setSelectedItem(presenter.getYear());
        typeCombo.setEnabled(presenter.isYearMode());
        typeCombo.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        typeCombo.addItemListener(new TypeSelectionListener(this));
        typeCombo.setForeground(Colors.TEXT);
        topPanel.add(typeCombo, "cell 0 8,grow");
        
        // Uncleared radio button; this mode has a label instead of a combo, and the label is
        // enabled only while the mode is active.
        rb = new RadioButton("");
        filterGroup.add(rb);
        rb.setSelected(presenter.isUnfilteredMode());
        rb.setBorder(null);
        rb.addItemListener(new ShowUnclearedToggleListener(this));
        topPanel.add(rb, "cell 0 9");
        
        showUnclearedLabel = new TextLabel(bundle.getString("TransactionView.showUnclearedTransactions.text"));
        showUnclearedLabel.setEnabled(presenter.isUnfilteredMode());
        showUnclearedLabel.setForeground(Colors.TEXT);
        showUnclearedLabel.setFont(Fonts.LABEL);
        showUnclearedLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        topPanel.add(showUnclearedLabel, "cell 0 9,grow");
        
        // Unlike the filters icon, this one carries a plain text tooltip.
        IconLabel infoIcon = new IconLabel(ii, 23, 23, scale);
        DialogUtils.attachTooltip(infoIcon, bundle.getString("TransactionView.unclearedTransactionsInfoIcon.text"));
        topPanel.add(infoIcon, "cell 0 9,alignx left,aligny bottom");
        
        BasePanel2 datePanel = new BasePanel2();
        topPanel.add(datePanel, "cell 0 10,grow");
        // Three columns hold the radio button, the label and the picker, which grows; the two rows
        // hold the begin and end dates.
        datePanel.setLayout(new MigLayout("", "0[]5[]15[grow]0", "[25]15[25]"));
        
        // The custom-range radio button sits only in the first row, but it controls both date
        // rows.
        RadioButton rb2 = new RadioButton("");
        rb2.setSelected(presenter.isCustomRangeMode());
        filterGroup.add(rb2);
        rb2.setBorder(null);
        rb2.addItemListener(new DateRangeToggleListener(this));
        datePanel.add(rb2, "cell 0 0,alignx left,growy");
        
        beginLabel = new TextLabel();
        beginLabel.setEnabled(presenter.isCustomRangeMode());
        beginLabel.setForeground(Colors.TEXT);
        beginLabel.setText(bundle.getString("TransactionView.lblBegin.text"));
        datePanel.add(beginLabel, "cell 1 0,alignx left,growy");
        
        // Starts at the presenter's range start; the picker is enabled only in custom-range mode.
        beginDatePicker = new DatePicker (presenter.getRangeStart(), Main.getConfig().getLocale(), dateFormat);
        beginDatePicker.setEnabled(presenter.isCustomRangeMode());
        beginDatePicker.addActionListener(new StartDateListener(this));
        datePanel.add(beginDatePicker, "cell 2 0,grow");
        
        endLabel = new TextLabel();
        endLabel.setEnabled(presenter.isCustomRangeMode());
        endLabel.setForeground(Colors.TEXT);
        endLabel.setText(bundle.getString("TransactionView.lblEnd.text"));
        datePanel.add(endLabel, "cell 1 1,alignx left,growy");
        
        endDatePicker = new DatePicker (presenter.getRangeEnd(), Main.getConfig().getLocale(), dateFormat);
        endDatePicker.setEnabled(presenter.isCustomRangeMode());
        endDatePicker.addActionListener(new EndDateListener(this));
        datePanel.add(endDatePicker, "cell 2 1,grow");
        
        // Scales the print image to 15 x 15 px for the button icon.
        ResampleOp res = new ResampleOp(15, 15);
        
        print = res.filter(print, null);
        FormButton printButton = new FormButton(bundle.getString("TransactionView.printTableButton"), new ImageIcon(print));
        printButton.setFont(Fonts.BUTTON);
        printButton.setForeground(Colors.TEXT);
        printButton.addActionListener(new PrintTableListener(this));
        topPanel.add(printButton, "cell 0 11, alignx right");
        
        // Shows the presenter's currency code next to the account combo in row 1.
        summaryLabel = new TextLabel();
        summaryLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
        summaryLabel.setText(presenter.getCurrencyCode2());
        summaryLabel.setForeground(Colors.TEXT);
        topPanel.add(summaryLabel, "cell 0 1,growy");
        
        currentBalanceValue = new TextLabel();
        currentBalanceValue.setFont(Fonts.LABEL);
        currentBalanceValue.setBorder(new EmptyBorder(0, 10, 0, 0));
        // With no account the text is empty. Otherwise the sign picks the color: for example a
        // balance of -12.50 has signum -1 and is drawn in Colors.NEGATIVE, while 0 keeps
        // Colors.TEXT. updateBalances repeats this rule, so the two must be changed together.
        BigDecimal currentBalance = presenter.getAccount() != null ? presenter.getAccount().getCurrentBalance() : null;
        currentBalanceValue.setText(currentBalance != null ? amountFormat.format (currentBalance) : "");
        currentBalanceValue.setForeground(currentBalance != null && currentBalance.signum() > 0 ? positiveColor :
            currentBalance != null && currentBalance.signum() < 0 ? Colors.NEGATIVE : Colors.TEXT);
        topPanel.add(currentBalanceValue, "cell 0 2,growy");
        
        clearedBalanceValue = new TextLabel();
        clearedBalanceValue.setFont(Fonts.LABEL);
        clearedBalanceValue.setBorder(new EmptyBorder(0, 10, 0, 0));
        BigDecimal clearedBalance = presenter.getAccount() != null ? presenter.getAccount().getClearedBalance() : null;
        clearedBalanceValue.setText(clearedBalance != null ? amountFormat.format (clearedBalance) : "");
        clearedBalanceValue.setForeground(clearedBalance != null && clearedBalance.signum() > 0 ? positiveColor :
            clearedBalance != null && clearedBalance.signum() < 0 ? Colors.NEGATIVE : Colors.TEXT);
        topPanel.add(clearedBalanceValue, "cell 0 3,growy");

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().setBackground(new Color(245, 245, 255));
        scrollPane.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        add(scrollPane, BorderLayout.CENTER);
        
        // The table gets the presenter so that it reads the current account and filter from it
        // whenever it reloads.
        table = new TransactionTable2 (presenter);
        scrollPane.setViewportView(table);
    }

    /**
     * Reload the account list, the balances and the table.
     */
    public final void reload() {
        TransactionView pe = this;
        // A new DefaultComboBoxModel selects its first element, so when the presenter's account is
        // not first, the following setSelectedItem changes the selection and can fire
        // AccountSelectionListener. That listener refreshes the balances and the table too.
        pe.accountCombo.setModel(new DefaultComboBoxModel(pe.presenter.getAccounts().toArray()));
        pe.accountCombo.setSelectedItem(pe.presenter.getAccount());
        // Called again explicitly because the selection may not have changed, in which case no
        // listener fires.
        updateBalances();
        TransactionView re = this;
        re.table.reloadData();
    }
    
    /**
     * Called after the account changes and on every reload; it uses the same empty-text and
     * sign-to-color rule as buildLayout.
     */
    public final void updateBalances() {
        summaryLabel.setText(presenter.getCurrencyCode2());
        BigDecimal currentBalance = presenter.getAccount() != null ? presenter.getAccount().getCurrentBalance() : null;
        currentBalanceValue.setText(currentBalance != null ? amountFormat.format (currentBalance) : "");
        currentBalanceValue.setForeground(currentBalance != null && currentBalance.signum() > 0 ? positiveColor :
            currentBalance != null && currentBalance.signum() < 0 ? Colors.NEGATIVE : Colors.TEXT);
        BigDecimal clearedBalance = presenter.getAccount() != null ? presenter.getAccount().getClearedBalance() : null;
        clearedBalanceValue.setText(clearedBalance != null ? amountFormat.format (clearedBalance) : "");
        clearedBalanceValue.setForeground(clearedBalance != null && clearedBalance.signum() > 0 ? positiveColor :
            clearedBalance != null && clearedBalance.signum() < 0 ? Colors.NEGATIVE : Colors.TEXT);
    }
    
    /**
     * Enables the controls of each filter mode only while the presenter reports that mode; the
     * radio and date listeners call this after changing the mode or the range.
     */
    public final void updateEnabledState() {
    	 categoryCombo.setEnabled(presenter.isLatestPeriodMode()); 
         typeCombo.setEnabled(presenter.isYearMode()); 
         showUnclearedLabel.setEnabled(presenter.isUnfilteredMode()); 
         beginLabel.setEnabled(presenter.isCustomRangeMode()); 
         endLabel.setEnabled(presenter.isCustomRangeMode()); 
         beginDatePicker.setEnabled(presenter.isCustomRangeMode()); 
         endDatePicker.setEnabled(presenter.isCustomRangeMode());
    }
    
    /**
     * Reloads only the table rows; the account list and balance labels are left as they are.
     */
    public final void refreshTable() {
        table.reloadData();
    }
    
    /**
     * Give access to the current presenter.
     * 
     * @return Instance of current presenter for transaction view
     */
    public final TransactionViewModel getPresenter() {
        return presenter;
    }

    @Override
    public final void refreshView() {
        // Full rebuild that replaces every component, while the presenter and its filter state
        // stay the same.
        buildLayout();
    }

    /**
     * Provide access to table.
     * @return the transaction table
     */
    public final TransactionTable2 getTable() {
        return table;
    }

    @Override
    public final void reloadRequested() {
        // Like the other three event callbacks below, this does a full reload of the account list,
        // balances and table.
        reload();
    }

    @Override
    public final void dataChanged() {
        reload();
    }

    @Override
    public final void filterChanged() {
        reload();
    }

    @Override
    public final void contentChanged() {
        reload();
    }
}
