/*
 * Builds a grid panel that lists accounts taken from an AccountViewModel: a header row, one row
 * per account and a total row, and it lets the user act on each account. The grid is filled column
 * by column. For each of six columns it adds the header cell, then that column's cell for every
 * account, then the total cell, so all columns must walk the same account list in the same order.
 * The account type and favorite flag given at construction decide which list and total are shown.
 * Checkbox and popup-menu actions change the view model, then rebuild the accounts view through
 * the main window or the GUI event aggregator, and clicking an active account's name opens its
 * transactions.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountTypes;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.AccountViewModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.resources.ValidationMessagesMapper;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.CheckBox;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.AccountForm;
import com.rits.cloning.Cloner;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.pushingpixels.trident.Timeline;

public class AccountsList extends Panel implements View {

    /**
     * Source of every account list and total, and target of every status, favorite and delete
     * change made from this panel.
     */
    private AccountViewModel accountViewModel = null;
    private ResourceBundle bundle = null;
    /**
     * Null shows either all accounts or the favorites; a cash, bank or credit type shows only that
     * type and hides the type column.
     */
    private AccountTypes accountType = null;
    /**
     * Only consulted when accountType is null, where it picks the favorite list and total over the
     * full ones; it is also passed to the edit form.
     */
    private boolean favorite = false;
    /**
     * Reassigned from the view model in each column pass and read when the column-1 total cell is
     * built.
     */
    private BigDecimal totalBalance = null;
    /**
     * Default colour for active text and zero amounts, and the colour of the rule above the total
     * row.
     */
    private static final Color ACTIVE_COLOR = new Color(128,0,64);
    private static final Color HEADERS_COLOR = new Color(0,0,80);
    private static final Color CURRENCY_COLOR = new Color(200,100,0);
    /**
     * Replaces every other colour for an inactive account's cells.
     */
    private static final Color INACTIVE_COLOR = new Color(100,100,100);
    private static final Color POSITIVE_NUMBER_COLOR = new Color(0, 128, 0);
    private static final Font HEADERS_FONT = Fonts.STANDARD_FONT_17_BOLD;
    private static final Font HEADERS_FONT_SMALL = Fonts.STANDARD_FONT_13_BOLD;
    private static final Font ACCOUNTS_FONT = Fonts.STANDARD_FONT_15_BOLD;
    /**
     * Taken from the user configuration and used to format every balance, including the total.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * accountType may be null, and favorite only matters in that case; the grid is built before
     * the constructor returns.
     */
    public AccountsList(AccountViewModel accountViewModel, AccountTypes accountType, boolean favorite) {
        super(new GridBagLayout());
        this.accountType = accountType;
        this.favorite = favorite;
        this.accountViewModel = accountViewModel;
        // The format and bundle must be set before initAccountElements runs, since every label it
        // builds reads them.
        decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();
        // Pads the grid by 30 pixels at the top and left, 20 at the bottom and 5 at the right.
        setBorder(BorderFactory.createEmptyBorder(30, 30, 20, 5));
        bundle = Main.getUserConfig().getResourceBundle();
        initAccountElements();
    }

    /**
     * Rebuilds the whole grid from the view model's current data; it can run again and again
     * because it first empties the panel.
     */
    private void initAccountElements() {
        // Without this, each refresh would stack a second set of cells over the old ones.
        this.removeAll();
        // The info icon is drawn at double resolution on Retina displays.
        int imageScale = Application.isRetina() ? 2 : 1;
        BufferedImage infoIconImage = null;
        try {
            infoIconImage = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        // Ends up as the row just below the total row, where the vertical filler goes.
        int lastRow = 0;
        int columnsSpace = 20;
        int rowsSpace = 20;
        int headersGap = 35;
        // Columns are 0 name, 1 balance, 2 currency, 3 account type, 4 active checkbox and 5 an
        // empty filler; row starts again at 0 for each column.
        for (int column = 0; column < 6; column++) {
            int row = 0;
            GridBagConstraints headerConstraint = new GridBagConstraints();
            headerConstraint.fill = GridBagConstraints.NONE;
            headerConstraint.gridx = column;
            switch (column) {
                case 0:
                    headerConstraint.gridy = row;
                    headerConstraint.weightx = 0.5;
                    headerConstraint.anchor = GridBagConstraints.WEST;
                    // Header cells get a 35-pixel gap below and 20 pixels to the right, setting
                    // them off from the first account row.
                    headerConstraint.insets = new Insets(0, 0, headersGap, columnsSpace);
                    Label accountsHeader = getHeaderLabel(bundle.getString("AccountsList.accounts.text"));
                    add(accountsHeader, headerConstraint);
                    break;
                case 1:
                    headerConstraint.gridy = row;
                    headerConstraint.weightx = 0.5;
                    // The balance header spans columns 1 and 2, so it stands over both the amount
                    // and its currency code; that is why column 2 adds no header.
                    headerConstraint.gridwidth = 2;
                    headerConstraint.anchor = GridBagConstraints.EAST;
                    headerConstraint.insets = new Insets(0, 0, headersGap, columnsSpace);
                    add(getHeaderLabel(bundle.getString("AccountsList.currentBalance.text")), headerConstraint);
                    break;
                case 2:
                    // the set-up is done in the case 1
                    break;
                case 3:
                    headerConstraint.anchor = GridBagConstraints.EAST;
                    headerConstraint.weightx = 0.5;
                    headerConstraint.gridy = row;
                    headerConstraint.insets = new Insets(0, 0, headersGap, columnsSpace);
                    Label label = getHeaderLabel(bundle.getString("AccountsList.accountType.text"));
                    add(label, headerConstraint);
                    if (accountType != null) { // hidden account type in case of list of types
                        label.setVisible(false);
                    }
                    break;
                case 4:
                    headerConstraint.anchor = GridBagConstraints.WEST;
                    headerConstraint.weightx = 0.5;
                    headerConstraint.gridy = row;
                    headerConstraint.insets = new Insets(0, 0, headersGap, 0);
                    // The filter checkbox and info icon share a MigLayout panel with zero outer
                    // gaps, so both fit side by side in one grid cell.
                    Panel panel = new Panel(new MigLayout("", "0[][]0", "0[]0"));
                    CheckBox checkBox = getStatusFilterCheckBox();
                    panel.add(checkBox, "cell 0 0");
                    ImageComponent infoIcon = new ImageComponent(infoIconImage, 25, 25, imageScale);
                    ToolTip.createToolTip(infoIcon, bundle.getString("AccountsList.activeCheckBoxInfoIcon.text"));
                    panel.add(infoIcon, "cell 1 0");
                    add(panel, headerConstraint);
                    break;
                case 5:
                    // width filler for resizing
                    headerConstraint.anchor = GridBagConstraints.WEST;
                    // Weight 1, against 0.5 for the other columns, gives this empty column the
                    // largest share of extra width.
                    headerConstraint.weightx = 1;
                    headerConstraint.gridy = row;
                    headerConstraint.insets = new Insets(0, 0, headersGap, 0);
                    Label gapLabel = new Label();
                    add(gapLabel, headerConstraint);
                    break;
            }
            row++; // the higher level of labels - headers labels
            // retrieving accounts list and total balances after settings based on opened view or business value
            List<Account> accounts = new ArrayList<>();
            // Null type chooses all or favorite accounts by the favorite flag; otherwise the cash,
            // bank or credit list is used, and any other type leaves the list empty.
            if (accountType == null) {
                if (!favorite) {
                    accounts = accountViewModel.getAccounts();
                    totalBalance = accountViewModel.getTotalBalance();
                } else if (favorite) {
                    accounts = accountViewModel.getFavoriteAccounts();
                    totalBalance = accountViewModel.getFavoriteTotalBalance();
                }
            } else if (accountType.equals(AccountTypes.CASH_ACCOUNT)) {
                accounts = accountViewModel.getCashAccounts();
                totalBalance = accountViewModel.getCashTotalBalance();
            } else if (accountType.equals(AccountTypes.BANK_ACCOUNT)) {
                accounts = accountViewModel.getBankAccounts();
                totalBalance = accountViewModel.getBankTotalBalance();
            } else if (accountType.equals(AccountTypes.CREDIT_ACCOUNT)) {
                accounts = accountViewModel.getCreditAccounts();
                totalBalance = accountViewModel.getCreditTotalBalance();
            }
            // Account rows run from 1 up to the account count; with three accounts they fill rows
            // 1, 2 and 3.
            for (Account account: accounts) {
                GridBagConstraints accountConstraint = new GridBagConstraints();
                accountConstraint.fill = GridBagConstraints.NONE;
                accountConstraint.gridx = column;
                switch (column) {
                    case 0:
                        accountConstraint.gridy = row;
                        accountConstraint.weightx = 0.5;
                        accountConstraint.anchor = GridBagConstraints.WEST;
                        // The name label fills its cell and gets 10 pixels of internal padding
                        // each way, so its mouse area covers the whole cell.
                        accountConstraint.fill = GridBagConstraints.BOTH;
                        accountConstraint.ipady = 10;
                        accountConstraint.ipadx = 10;
                        accountConstraint.insets = new Insets(0, 0, rowsSpace, columnsSpace);
                        add(getAccountNameLabel(account), accountConstraint);
                        break;
                    case 1:
                        accountConstraint.gridy = row;
                        accountConstraint.weightx = 0.5;
                        accountConstraint.anchor = GridBagConstraints.EAST;
                        accountConstraint.insets = new Insets(0, 0, rowsSpace, columnsSpace);
                        // The balance colour follows its sign unless the account is inactive.
                        add(getNumericLabel(account.getCurrentBalance(), account.isActive()), accountConstraint);
                        break;
                    case 2:
                        accountConstraint.gridy = row;
                        accountConstraint.weightx = 0;
                        accountConstraint.anchor = GridBagConstraints.WEST;
                        accountConstraint.insets = new Insets(0, 0, rowsSpace, columnsSpace);
                        // Each row shows the account's own currency code, unlike the total row,
                        // which shows the base currency.
                        add(getLabel(account.getCurrency().getCurrencyCode(), CURRENCY_COLOR, null, account.isActive()), accountConstraint);
                        break;
                    case 3:
                        accountConstraint.anchor = GridBagConstraints.EAST;
                        accountConstraint.weightx = 0.5;
                        accountConstraint.gridy = row;
                        accountConstraint.insets = new Insets(0, 0, rowsSpace, columnsSpace);
                        // Display name for the type comes from the view model, not from the enum
                        // itself.
                        Label label = getLabel(accountViewModel.getAccountTypeDisplayName(account.getType()), null, ACCOUNTS_FONT, account.isActive());
                        add(label, accountConstraint);
                        if (accountType != null) { // hidden account type in case of list of types
                            label.setVisible(false);
                        }
                        break;
                    case 4:
                        accountConstraint.gridy = row;
                        accountConstraint.weightx = 0.5;
                        accountConstraint.anchor = GridBagConstraints.WEST;
                        accountConstraint.fill = GridBagConstraints.NONE;
                        accountConstraint.insets = new Insets(0, 0, rowsSpace, columnsSpace);
                        // Each account gets its own checkbox that switches its active state
                        // directly.
                        CheckBox checkBox = getAccountStatusCheckBox(account);
                        add(checkBox, accountConstraint);
                        break;
                    case 5:
                        // width filler for resizing
                        headerConstraint.anchor = GridBagConstraints.WEST;
                        headerConstraint.weightx = 1;
                        headerConstraint.gridy = row;
                        headerConstraint.insets = new Insets(0, 0, headersGap, 0);
                        Label gapLabel = new Label();
                        add(gapLabel, headerConstraint);
                        break;
                }
                row++;
            }
            // adding total row
            GridBagConstraints constraint = new GridBagConstraints();
            constraint.gridx = column;
            int totalGap = 20;
            switch (column) {
                case 0:
                    Label totalLabel = getLabel(bundle.getString("AccountsList.totalLabel.text"), null, HEADERS_FONT, true);
                    // A one-pixel top line separates the total from the account rows.
                    totalLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ACTIVE_COLOR));
                    constraint.gridy = row;
                    constraint.weightx = 0.2;
                    constraint.ipady = 15;
                    constraint.anchor = GridBagConstraints.WEST;
                    constraint.fill = GridBagConstraints.BOTH;
                    // totalGap adds 20 pixels above the total row.
                    constraint.insets = new Insets(totalGap, 0, rowsSpace, columnsSpace);
                    add(totalLabel, constraint);
                    break;
                case 1:
                    // Always coloured as active by its sign; a total of -40 shows in red.
                    Label totalBalanceLabel = getNumericLabel(totalBalance, true);
                    constraint.gridy = row;
                    constraint.weightx = 0.2;
                    constraint.ipady = 15;
                    constraint.anchor = GridBagConstraints.EAST;
                    constraint.insets = new Insets(totalGap, 0, rowsSpace, columnsSpace);
                    add(totalBalanceLabel, constraint);
                    break;
                case 2:
                    // The total row shows the base currency from the user configuration instead of
                    // any account's currency.
                    Label currencyCodeLabel = getLabel(Main.getUserConfig().getBaseCurrency().getCurrencyCode(), CURRENCY_COLOR, null, true);
                    constraint.gridy = row;
                    constraint.weightx = 0;
                    constraint.ipady = 15;
                    constraint.anchor = GridBagConstraints.WEST;
                    constraint.insets = new Insets(totalGap, 0, rowsSpace, columnsSpace);
                    add(currencyCodeLabel, constraint);
                    break;
            }
            row++;
            // Each column ends at the same row because each walks the same list: three accounts
            // give header 0, accounts 1 to 3, total 4 and lastRow 5.
            lastRow = row;
        }
        // adding empty row for vertical resize
        GridBagConstraints constraintRestSpace = new GridBagConstraints();
        constraintRestSpace.gridx = 0;
        constraintRestSpace.gridy = lastRow;
        constraintRestSpace.weightx = 0;
        constraintRestSpace.weighty = 1;
        constraintRestSpace.fill = GridBagConstraints.BOTH;
        add(new Panel(), constraintRestSpace);
        // Components were swapped after the panel may already be shown, so layout and painting are
        // redone.
        revalidate();
        repaint();
    }

    /**
     * Rebuilds the grid so changes made in the view model show up; the checkbox and menu actions
     * call this through the accounts view.
     */
    public void refresh() {
        initAccountElements();
    }

    private Label getHeaderLabel(String text) {
        Label label = new Label(text);
        label.setForeground(HEADERS_COLOR);
        label.setFont(HEADERS_FONT);
        return label;
    }

    /**
     * A null color or font falls back to ACTIVE_COLOR and ACCOUNTS_FONT, and an inactive flag
     * overrides the colour: an inactive account's currency code is drawn in INACTIVE_COLOR, not
     * CURRENCY_COLOR.
     */
    private Label getLabel(String text, Color color, Font font, boolean active) {
        Label label = new Label(text);
        label.setForeground(active ? (color != null ? color : ACTIVE_COLOR) : INACTIVE_COLOR);
        label.setFont(font != null ? font : ACCOUNTS_FONT);
        label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        return label;
    }

    /**
     * The sign picks the colour: -3.50 is red, 12 is POSITIVE_NUMBER_COLOR and 0 is ACTIVE_COLOR,
     * while inactive amounts use INACTIVE_COLOR; the text comes from the user's transaction
     * DecimalFormat.
     */
    private Label getNumericLabel(BigDecimal amount, boolean active) {
        Color color = null;
        if (amount.signum() < 0) {
            color = Color.RED;
        } else if (amount.signum() > 0) {
            color = POSITIVE_NUMBER_COLOR;
        } else {
            color = ACTIVE_COLOR;
        }
        Label label = new Label(decimalFormat.format(amount));
        label.setForeground(active ? color : INACTIVE_COLOR);
        label.setFont(ACCOUNTS_FONT);
        label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        return label;
    }

    /**
     * Filter switch for the whole list, bound to the view model's show-only-active flag.
     */
    private CheckBox getStatusFilterCheckBox() {
        CheckBox activeAccountsCheckBox = new CheckBox();
        activeAccountsCheckBox.setText(bundle.getString("AccountsList.activeAccountsCheckBox.text"));
        activeAccountsCheckBox.setForeground(HEADERS_COLOR);
        activeAccountsCheckBox.setFont(HEADERS_FONT_SMALL);
        activeAccountsCheckBox.setFocusable(false);
        // The state is set before the listener is attached, so building the panel does not itself
        // set the flag or trigger a refresh.
        activeAccountsCheckBox.setSelected(accountViewModel.isShowOnlyActiveAccounts());
        activeAccountsCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // Each toggle writes the flag and refreshes the accounts view held by the main
                // window, so the lists are fetched again under the new filter.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    accountViewModel.setShowOnlyActiveAccounts(true);
                    Main.getMainWindow().getContentArea().getAccountsView().refresh();
                } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    accountViewModel.setShowOnlyActiveAccounts(false);
                    Main.getMainWindow().getContentArea().getAccountsView().refresh();
                }
            }
        });
        return activeAccountsCheckBox;
    }

    /**
     * Per-account switch that activates or deactivates that account through the view model.
     */
    private CheckBox getAccountStatusCheckBox(Account account) {
        CheckBox activeCheckBox = new CheckBox();
        activeCheckBox.setText(bundle.getString("AccountsList.activeCheckBox.text"));
        activeCheckBox.setForeground(account.isActive() ? ACTIVE_COLOR : INACTIVE_COLOR);
        activeCheckBox.setFont(Fonts.STANDARD_FONT_13_BOLD);
        activeCheckBox.setFocusable(false);
        activeCheckBox.setSelected(account.isActive());
        activeCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    try {
                        // On DataSourceException only the stack trace is printed and the view is
                        // not refreshed.
                        accountViewModel.setAccountActive(account);
                        Main.getMainWindow().getContentArea().getAccountsView().refresh();
                    } catch (DataSourceException e) {
                        e.printStackTrace();
                    }
                } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    try {
                        accountViewModel.setAccountInactive(account);
                        Main.getMainWindow().getContentArea().getAccountsView().refresh();
                    } catch (DataSourceException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return activeCheckBox;
    }

    /**
     * Builds the account name cell with a hover animation, a left-click shortcut to the account's
     * transactions and a popup menu to edit, favorite or delete it.
     */
    private Label getAccountNameLabel(Account account) {
        Label accountLabel = new Label(account.getName());
        accountLabel.setForeground(account.isActive() ? ACTIVE_COLOR : INACTIVE_COLOR);
        accountLabel.setFont(ACCOUNTS_FONT);
        Color accountSelectedColor = new Color(220, 170, 0);
        JPopupMenu popupMenu = new JPopupMenu();
        // Animates the foreground from the label's starting colour (active or inactive) to the
        // highlight colour in 200 ms; leaving plays it back to the start.
        Timeline rolloverTimeline = new Timeline(accountLabel);
        rolloverTimeline.addPropertyToInterpolate("foreground", accountLabel.getForeground(), accountSelectedColor);
        rolloverTimeline.setDuration(200);
        accountLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                // The cursor is set on the main window, so leaving the label must reset it there.
                Main.getMainWindow().setCursor(new Cursor(Cursor.HAND_CURSOR));
                rolloverTimeline.play();
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                Main.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                rolloverTimeline.playReverse();
            }
            @Override
            public void mouseClicked(MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event)) {
                    // Inactive accounts only get a message, and the transactions view is left
                    // unchanged.
                    if (!account.isActive()) {
                        JOptionPane.showMessageDialog(AccountsList.this, bundle.getString("AccountsList.onlyActiveAccountCanShowTransactions.text"));
                        return;
                    }
                    TransactionView transactionView = Main.getMainWindow().getContentArea().getTransactionView();
                    // The account is set and the transaction view refreshed before navigation, so
                    // the page already shows this account when it appears.
                    transactionView.getTransactionViewModel().setAccount(account);
                    transactionView.refresh();
                    Main.getMainWindow().getTopNavigation().setView("TRANSACTIONS_VIEW");
                }
            }
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // on which event carries it.
                if (e.isPopupTrigger()) {
                    popupMenu.show(accountLabel, e.getX(), e.getY());
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(accountLabel, e.getX(), e.getY());
                }
            }
        });
        // edit menu item
        JMenuItem editMenuItem= new MenuItem();
        popupMenu.add(editMenuItem);
        editMenuItem.setText(bundle.getString("AccountsList.editMenuItem.text"));
        editMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The form gets a shallow clone, a separate Account object whose fields share
                // references with the listed one.
                Cloner cloner = new Cloner();
                AccountForm accountForm = new AccountForm(cloner.shallowClone(account), accountType, favorite, Main.getMainWindow(), FormMode.UPDATE_ACCOUNT, Main.getUserConfig());
                accountForm.init();
            }
        });
        // favorite/undone favorite menu item
        JMenuItem favoriteMenuItem = new MenuItem();
        popupMenu.add(favoriteMenuItem);
        // The label is fixed when the menu is built; it stays current because every toggle
        // rebuilds the whole grid.
        String text = !account.isFavorite() ? bundle.getString("AccountsList.makeFavoriteMenuItem.text") :
                bundle.getString("AccountsList.undoneFavoriteMenuItem.text");
        favoriteMenuItem.setText(text);
        favoriteMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Toggles the stored favorite flag from the account's current value, then
                    // rebuilds the view; a DataSourceException only prints its trace.
                    if (account.isFavorite()) {
                        accountViewModel.setAccountNotFavorite(account);
                    } else if (!account.isFavorite()) {
                        accountViewModel.setAccountFavorite(account);
                    }
                    Main.getMainWindow().getContentArea().getAccountsView().refresh();
                } catch (DataSourceException e) {
                    e.printStackTrace();
                }
            }
        });
        // delete menu item
        JMenuItem deleteMenuItem = new MenuItem();
        popupMenu.add(deleteMenuItem);
        deleteMenuItem.setText(bundle.getString("AccountsList.deleteMenuItem.text"));
        deleteMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Deletion is first tried without forcing; a ValidationException lists what
                    // blocks it and asks whether to delete anyway.
                    accountViewModel.deleteAccount(account, false);
                    // Success is announced through the GUI event aggregator instead of refreshing
                    // the accounts view directly.
                    Main.getGuiEventAggregator().notifyAccountsStateChanged();
                } catch (DataSourceException dataException) {
                    dataException.printStackTrace();
                } catch (ValidationException validationException) {
                    int choice = JOptionPane.showConfirmDialog(null, ValidationMessagesMapper.getValidationMessages(Main.getUserConfig(), validationException.getValidationFails()), bundle.getString("AccountsList.deleteAccountOptionDialog.text"), JOptionPane.YES_NO_OPTION);
                    // 0 is JOptionPane.YES_OPTION; a yes repeats the delete with forcing on, and
                    // any exception from that try is only printed.
                    if (choice == 0) {
                        try {
                            accountViewModel.deleteAccount(account, true);
                            Main.getGuiEventAggregator().notifyAccountsStateChanged();
                        } catch (DataSourceException forcedDataException) {
                            forcedDataException.printStackTrace();
                        } catch (ValidationException forcedValidationException) {
                            forcedValidationException.printStackTrace();
                        }
                    }
                }
            }
        });
        return accountLabel;
    }
}
