/*
 * Builds a grid of accounts with a header row, one row per account and a totals row, replacing
 * every child component from the summary model each time rebuild runs. The grid is filled column
 * by column. For each of seven columns it adds the header cell, then that column's cell for every
 * account, then the total cell, and it resets the row counter to zero for each column so the cells
 * line up. The accountType and showInactive fields decide which accounts and totals are shown, and
 * the header checkbox changes the model's executed-only flag and rebuilds at once. Popup menus,
 * per-account checkboxes and tooltip dialogs pass user actions to static methods on Main.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.account.bo.Account;
import com.solrero.finance.core.account.bo.AccountType;
import com.solrero.finance.gui.common.models.AccountSummary2;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.DialogUtils;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.StyledCheckBox;
import com.solrero.finance.gui.desktop.components.StyledMenuItem;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;

import java.awt.Color;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

import org.pushingpixels.trident.Timeline;

/**
 * Overview of all the accounts.
 *
 */
public final class AccountsListPanel extends BasePanel2 {

  /**
   * Source of every account list and total; rebuild reads it on each pass, and the header checkbox
   * writes its executed-only flag.
   */
  AccountSummary2 model = null;
  ResourceBundle messages = null;
  /**
   * Filter fixed at construction: null shows all accounts, while CASH_ACCOUNT, BANK_ACCOUNT or
   * CREDIT_ACCOUNT selects the model's matching list and totals and hides the type column.
   */
  AccountType accountType = null;
  /**
   * Only consulted when accountType is null: false selects the model's plain list, total and
   * projected total, true selects its cleared list and cleared totals.
   */
  boolean showInactive = false;

  /**
   * Totals for the current selection, overwritten during every column pass of rebuild;
   * totalBalance is shown under column 1 and totalLimit under column 3 of the totals row.
   */
  private BigDecimal totalBalance = null;
  private BigDecimal totalLimit   = null;

  // colors
  private static final Color maroonColor    = new Color(128, 0, 64);
  private static final Color navyColor      = new Color(0, 0, 80);
  private static final Color orangeColor    = new Color(200, 100, 0);
  private static final Color grayColor      = new Color(100, 100, 100);
  private static final Color greenColor     = new Color(0, 128, 0);
  private static final Color darkGreenColor = new Color(0, 100, 0);

  // fonts
  private static final Font titleFont 		  = Fonts.HEADER_FONT;
  private static final Font checkBoxFont 	  = Fonts.CHECKBOX_FONT;
  private static final Font valueFont 		  = Fonts.VALUE_FONT;

  /**
   * Number format taken from the app config, used for every amount label and tooltip value.
   */
  private DecimalFormat amountFormat = null;


  /**
   * Creates a new account panel.
   *
   * @param model       the account summary model populated with account summaries (NOT NULL)
   * @param accountType the type of the account to display; or NULL if all are displayed
   * @param showInactive indicates if inactive accounts should be displayed
   */
  public AccountsListPanel(final AccountSummary2 model, final AccountType accountType, final boolean showInactive) {
    // GridBagLayout is needed because rebuild places every cell through GridBagConstraints.
    super(new GridBagLayout());
    super.setBorder(BorderFactory.createEmptyBorder(30, 30, 20, 5));

    this.accountType = accountType;
    this.showInactive = showInactive;
    this.model = model;
    // The format and messages must be set before rebuild runs, since it reads both for nearly
    // every label.
    amountFormat = Main.getConfig().getAmountFormat();
    messages = Main.getConfig().getMessages();

    rebuild();
  }

  /**
   * Clears all children, re-adds the header, account rows, totals and bottom filler, then
   * revalidates and repaints; it is safe to call repeatedly because nothing is kept from the
   * previous grid.
   */
  private void rebuild() {
  	
  	// c is the grid column being filled and r the row within it; lastRow records the row after the
  	// totals. With 3 accounts every column uses row 0 for the header, rows 1–3 for the accounts
  	// and row 4 for the totals, so lastRow ends as 5.
  	int c = 0;	// current column
  	int r = 0; // current row
  	int lastRow = 0;

    removeAll();
    
    // Scale factor passed to every info icon: 2 on HiDPI screens, otherwise 1.
    int factor = AppContext.isHiDpi() ? 2 : 1;
    BufferedImage image = null;

  	// On a read error the stack trace is printed, image stays null, and the icons below are still
  	// built with it.
  	try {
			image = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

    // header
    for (c = 0; c < 7; c++) {
    	// Reset for every column so each column starts at the header row and shares its row
    	// indices with the other columns.
    	r = 0;
      GridBagConstraints c1 = new GridBagConstraints();
      c1.fill = GridBagConstraints.NONE;
      c1.gridx = c;

      switch (c) {
	      case 0:
	        c1.gridy = 0;
	        c1.weightx = 0.5;
	        c1.anchor = GridBagConstraints.WEST;
	        c1.insets = new Insets(0, 0, 35, 20);
	        add(createHeaderLabel(messages.getString("AccountsList.accounts.text")), c1);
	        break;
	      case 1:
	        c1.gridy = 0;
	        c1.weightx = 0.5;
	        // Spans columns 1 and 2, so this header also covers the currency column, which is why
	        // case 2 adds nothing.
	        c1.gridwidth = 2;
	        c1.anchor = GridBagConstraints.EAST;
	        c1.insets = new Insets(0, 0, 35, 20);

	        BasePanel2 headerPanel = new BasePanel2(new MigLayout("", "0[][]0", "0[]0"));

	        headerPanel.add(createHeaderLabel(messages.getString("AccountsList.currentBalance.text")),
	           "cell 0 0");

	        IconLabel icon = new IconLabel(image, 23, 23, factor);
	        DialogUtils.attachInfoTooltip(icon, messages.getString("AccountsList.currentBalanceInfoIcon.text"));
	        headerPanel.add(icon, "cell 1 0");
	        
	        add(headerPanel, c1);
	        break;
	      case 2:
	        break;
	      case 3:
	        c1.gridy = 0;
	        c1.weightx = 0.5;
	        // Same two-column span over the cleared balance and its currency column, which leaves
	        // case 4 empty.
	        c1.gridwidth = 2;
	        c1.anchor = GridBagConstraints.EAST;
	        c1.insets = new Insets(0, 0, 35, 20);

	        BasePanel2 headerPanel2 = new BasePanel2(new MigLayout("", "0[][]0", "0[]0"));
	        headerPanel2.add(createHeaderLabel(messages.getString("AccountsList.clearedBalance.text")),
	           "cell 0 0");

	        IconLabel icon2 = new IconLabel(image, 23, 23, factor);
	        DialogUtils.attachInfoTooltip(icon2, messages.getString("AccountsList.balanceLimitInfoIcon.text"));
	        headerPanel2.add(icon2, "cell 1 0");
	        
	        add(headerPanel2, c1);
	        break;
	      case 4:
	        break;
	      case 5:
	        c1.anchor = GridBagConstraints.EAST;
	        c1.weightx = 0.5;
	        c1.gridy = 0;
	        c1.insets = new Insets(0, 0, 35, 20);
	        TextLabel accountTypeLabel = createHeaderLabel(messages.getString("AccountsList.accountType.text"));
	        add(accountTypeLabel, c1);
	        
	        // The header is still added so column 5 keeps its place in the grid, but it is hidden
	        // when one type is filtered, because every row would then show the same type.
	        if (accountType != null) {
	            accountTypeLabel.setVisible(false);
	          }
	        
	        break;
	      case 6:
	        c1.anchor = GridBagConstraints.WEST;
	        c1.weightx = 0.5;
	        c1.gridy = 0;
	        c1.insets = new Insets(0, 0, 35, 0);

	        // add active accounts checkbox
	        BasePanel2 headerPanel3 = new BasePanel2(new MigLayout("", "0[][]0", "0[]0"));
	        
	        final StyledCheckBox activeAccountsCheckBox = new StyledCheckBox();
	        activeAccountsCheckBox.setText(messages.getString("AccountsList.activeAccountsCheckBox.text"));
	        activeAccountsCheckBox.setForeground(navyColor);
	        activeAccountsCheckBox.setFont(checkBoxFont);
	        activeAccountsCheckBox.setFocusable(false);
	        // Mirrors the model's executed-only flag; toggling it writes the flag back and
	        // rebuilds the whole panel, which recreates this checkbox in its new state.
	        activeAccountsCheckBox.setSelected(model.isExecutedOnly());
	        activeAccountsCheckBox.addItemListener(new ItemListener() {
	                                               public void itemStateChanged(ItemEvent event) {

	                                                 model.setExecutedOnly(event.getStateChange() == ItemEvent.SELECTED);
	                                                 rebuild();
	                                               }
	                                             });          
	        
	        headerPanel3.add(activeAccountsCheckBox, "cell 0 0");

	        IconLabel icon3 = new IconLabel(image, 23, 23, factor);
	        DialogUtils.attachInfoTooltip(icon3, messages.getString("AccountsList.activeCheckBoxInfoIcon.text"));
	        headerPanel3.add(icon3, "cell 1 0");

	        add(headerPanel3, c1);
	        break;
	      case 7:
	        c1.anchor = GridBagConstraints.WEST;
	        c1.weightx = 1.0;
	        c1.gridy = 0;
	        c1.insets = new Insets(0, 0, 35, 0);
	        add(new TextLabel(), c1);
	        break;
      }
    
      // account rows
      r++;
      List<Account> accounts = new ArrayList<Account>();

      // The list and totals are chosen again on every column pass, so each column iterates the
      // same selection.
      if (accountType == null) {
        if (showInactive == false) {
          accounts = model.getTransactions();
          totalBalance = model.getTotal();
          totalLimit = model.getProjectedTotal();
        } else if (showInactive == true) {
          accounts = model.getClearedTransactions();
          totalBalance = model.getClearedTotal();
          totalLimit = model.getClearedProjected();
        }
      } else if (accountType.equals(AccountType.CASH_ACCOUNT)) {
        accounts = model.getCashTransactions();
        totalBalance = model.getCashTotal();
        totalLimit = model.getCashProjected();
      } else if (accountType.equals(AccountType.BANK_ACCOUNT)) {
        accounts = model.getBankTransactions();
        totalBalance = model.getBankTotal();
        totalLimit = model.getBankProjected();
      } else if (accountType.equals(AccountType.CREDIT_ACCOUNT)) {
        accounts = model.getCreditTransactions();
        totalBalance = model.getCreditTotal();
        totalLimit = model.getCreditProjected();
      }

      // Adds only column c's cell for each account and advances r once per account, so a full row
      // is complete only after all seven passes.
      for (final Account acc : accounts) {
        GridBagConstraints rowConst = new GridBagConstraints();
        rowConst.fill = GridBagConstraints.NONE;

        // add account
        rowConst.gridx = c;
        switch (c) {
          case 0:
            rowConst.gridy = r;
            rowConst.weightx = 0.5;
            rowConst.anchor = GridBagConstraints.WEST;
            // Stretches the name label over its cell and adds 10 px of inner padding, so the hover
            // and right-click area covers the whole cell.
            rowConst.fill = GridBagConstraints.BOTH;
            rowConst.ipady = 10;
            rowConst.ipadx = 10;
            rowConst.insets = new Insets(0, 0, 20, 20);

            final TextLabel accountLabel = new TextLabel(acc.getName());
            accountLabel.setForeground(acc.isActive() ? maroonColor : grayColor);
            accountLabel.setFont(valueFont);

            // create popup menu
            final JPopupMenu popupMenu = new JPopupMenu();

            // Animates the label's foreground from its starting colour (maroon when active, gray
            // when not) to dark green over 200 ms; entering the label calls play and leaving it
            // calls replay.
            final Timeline timeLine = new Timeline(accountLabel);
            timeLine.addPropertyToInterpolate("foreground", accountLabel.getForeground(), darkGreenColor);
            timeLine.setDuration(200);

            accountLabel.addMouseListener(new MouseAdapter() {
              public void mouseEntered(MouseEvent event) {
                timeLine.play();
              }
              public void mouseExited(MouseEvent event) {
                timeLine.replay();
              }
              public void mouseClicked(MouseEvent event) {
                // Only the right button opens the menu, placed at the click point relative to the
                // label.
                if (SwingUtilities.isRightMouseButton(event) == true) {
                  popupMenu.show(accountLabel, event.getX(), event.getY());
                }
              }
            });

            // show transactions
            JMenuItem showTgItem = new StyledMenuItem();
            popupMenu.add(showTgItem);
            showTgItem.setText(messages.getString("AccountsList.showTransactionsMenuItem.text"));
            showTgItem.addActionListener(new ActionListener() {
                                         public void actionPerformed(ActionEvent e) {
                                           Main.showTransactions(acc);
                                         }
                                       });

            // edit
            JMenuItem editItem = new StyledMenuItem();
            popupMenu.add(editItem);
            editItem.setText(messages.getString("AccountsList.editMenuItem.text"));
            editItem.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent e) {
                                         Main.showEditAccountDialog(acc);
                                       }
                                     });

            // make or undo favorite
            JMenuItem undoneFavoriteItem = new StyledMenuItem();
            popupMenu.add(undoneFavoriteItem);
            // The text follows the favourite state at build time: non-favourites get the
            // make-favourite text and favourites the undo text, while Main.toggleFavoriteAccount
            // is called in both cases.
            undoneFavoriteItem.setText(acc.isFavorite() == false
                                    		 ? messages.getString("AccountsList.makeFavoriteMenuItem.text")
                                         : messages.getString("AccountsList.undoneFavoriteMenuItem.text"));
            undoneFavoriteItem.addActionListener(new ActionListener() {
                                                   public void actionPerformed(ActionEvent e) {
                                                     Main.toggleFavoriteAccount(acc);
                                                   }
                                                 });

            // delete
            JMenuItem deleteAccItem = new StyledMenuItem();
            popupMenu.add(deleteAccItem);
            deleteAccItem.setText(messages.getString("AccountsList.deleteMenuItem.text"));
            deleteAccItem.addActionListener(new ActionListener() {
                                            public void actionPerformed(ActionEvent e) {
                                              Main.deleteAccount(acc);
                                            }
                                          });

            add(accountLabel, rowConst);
            break;
          case 1:
            rowConst.gridy = r;
            rowConst.weightx = 0.5;
            rowConst.anchor = GridBagConstraints.EAST;
            rowConst.insets = new Insets(0, 0, 20, 20);

            TextLabel amountLabel = createAmountLabel(acc.getCurrentBalance(), acc.isActive());

            // Over-limit balances get a "!  " prefix, so a formatted value X is shown as "!  X".
            if (acc.isBalanceExceeded()) {
              amountLabel.setText("!  " + amountLabel.getText());
            }

            // Tooltip dialog attached to the amount label; its panel rows are current balance,
            // balance limit, a separator line, available amount and the exceeded note.
            JDialog dialog = DialogUtils.createTooltipDialog(amountLabel);

            JPanel panel = new JPanel(new MigLayout("", "[]15[]", "10[]5[]10[]3[]10[]10"));
            panel.setBackground(DialogUtils.TOOLTIP_BACKGROUND);
            panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            dialog.add(panel);
            
            JLabel balanceLabel = new JLabel(messages.getString("AccountsList.balanceLimitToolTip.currentBalance"));
            panel.add(balanceLabel, "cell 0 0");
            balanceLabel = new JLabel(amountFormat.format(acc.getCurrentBalance()));
            balanceLabel.setFont(DialogUtils.TOOLTIP_FONT);
            // Negative balances are red and zero or positive ones green; unlike createAmountLabel,
            // zero does not get maroon here.
            balanceLabel.setForeground(acc.getCurrentBalance().signum() < 0 ? Color.RED : greenColor);
            panel.add(balanceLabel, "cell 1 0, alignx right");

            balanceLabel = new JLabel(messages.getString("AccountsList.balanceLimitToolTip.balanceLimit"));
            panel.add(balanceLabel, "cell 0 1");
            balanceLabel = new JLabel(amountFormat.format(acc.getBalanceLimit()));
            balanceLabel.setFont(DialogUtils.TOOLTIP_FONT);
            panel.add(balanceLabel, "cell 1 1, alignx right");

            JLabel sepLabel = new JLabel();
            sepLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
            // A top border on an empty label that grows across column 0 draws the separator above
            // the available row.
            panel.add(sepLabel, "cell 0 2, growx");

            balanceLabel = new JLabel(messages.getString("AccountsList.available.text"));
            panel.add(balanceLabel, "cell 0 3");
            BigDecimal availableAmount = acc.getAvailableBalance();
            balanceLabel = new JLabel(amountFormat.format(availableAmount));
            balanceLabel.setForeground(availableAmount.signum() < 0 ? Color.RED : greenColor);
            balanceLabel.setFont(DialogUtils.TOOLTIP_FONT);
            panel.add(balanceLabel, "cell 1 3, alignx right");

            // An empty label is still added when the limit is not exceeded, so the dialog always
            // has the same rows.
            String balanceExceeded = acc.isBalanceExceeded() ? messages.getString("AccountsList.balanceLimitToolTip.balanceExceeded") : "";
            balanceLabel = new JLabel(balanceExceeded);
            balanceLabel.setFont(DialogUtils.TOOLTIP_FONT);
            // Spans both columns of row 4.
            panel.add(balanceLabel, "cell 0 4 2 1");

            add(amountLabel, rowConst);
            break;
          case 2:
            rowConst.gridy = r;
            rowConst.weightx = 0.0;
            rowConst.anchor = GridBagConstraints.WEST;
            rowConst.insets = new Insets(0, 0, 20, 20);
            // Account rows show each account's own currency code, while the totals row uses the
            // configured default currency.
            add(createLabel(acc.getCurrency().getCurrencyCode(), orangeColor, null, acc.isActive()), rowConst);
            break;
          case 3:
            rowConst.gridy = r;
            rowConst.weightx = 0.5;
            rowConst.anchor = GridBagConstraints.EAST;
            rowConst.insets = new Insets(0, 0, 20, 20);
            add(createAmountLabel(acc.getClearedBalance(), acc.isActive()), rowConst);
            break;
          case 4:
            rowConst.gridy = r;
            rowConst.weightx = 0.0;
            rowConst.anchor = GridBagConstraints.WEST;
            rowConst.insets = new Insets(0, 0, 20, 20);
            add(createLabel(acc.getCurrency().getCurrencyCode(), orangeColor, null, acc.isActive()), rowConst);
            break;
          case 5:
            rowConst.anchor = GridBagConstraints.EAST;
            rowConst.weightx = 0.5;
            rowConst.gridy = r;
            rowConst.insets = new Insets(0, 0, 20, 20);

            // The type text comes from the model; it is hidden like its header when one type is
            // filtered but still added to keep the column.
            TextLabel accountTypeLabel = createLabel(model.getTypeLabel(acc.getType()), null, valueFont, acc.isActive());
            add(accountTypeLabel, rowConst);
            if (accountType != null) {
              accountTypeLabel.setVisible(false);
            }
            break;
          case 6:
            rowConst.gridy = r;
            rowConst.weightx = 0.5;
            rowConst.anchor = GridBagConstraints.WEST;
            rowConst.fill = GridBagConstraints.NONE;
            rowConst.insets = new Insets(0, 0, 20, 20);

            final StyledCheckBox activeCheckBox = new StyledCheckBox();
            activeCheckBox.setText(messages.getString("AccountsList.activeCheckBox.text"));
            activeCheckBox.setForeground(acc.isActive() ? maroonColor : grayColor);
            activeCheckBox.setFont(Fonts.CHECKBOX_FONT);
            activeCheckBox.setFocusable(false);
            // Toggling passes the new state to Main.toggleAccountStatus without rebuilding, so
            // this checkbox's colour stays as built until the next rebuild.
            activeCheckBox.setSelected(acc.isActive());
            activeCheckBox.addItemListener(new ItemListener() {
                                           public void itemStateChanged(ItemEvent event) {
                                             Main.toggleAccountStatus(acc, event.getStateChange() == ItemEvent.SELECTED);
                                           }
                                         });
            add(activeCheckBox, rowConst);
            break;
          case 7:
            c1.anchor = GridBagConstraints.WEST;
            c1.weightx = 1.0;
            c1.gridy = r;
            c1.insets = new Insets(0, 0, 35, 0);
            add(new TextLabel(), c1);
            break;
        }
        r++;
      }

      // The totals row sits directly after the last account; columns 5 and 6 get no total cell.
      GridBagConstraints totalConst = new GridBagConstraints();
      totalConst.gridx = c;
      switch (c) {
        case 0:
          TextLabel totalLabel = createLabel(messages.getString("AccountsList.totalLabel.text"), null, titleFont, true);
          // A maroon top line separates the totals from the account rows.
          totalLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, maroonColor));
          totalConst.gridy = r;
          totalConst.weightx = 0.2;
          totalConst.ipady = 15;
          totalConst.anchor = GridBagConstraints.WEST;
          totalConst.fill = GridBagConstraints.BOTH;
          totalConst.insets = new Insets(20, 0, 20, 20);
          add(totalLabel, totalConst);
          break;
        case 1:
          // Totals are always drawn in their enabled colours; totalBalance must be non-null
          // because createAmountLabel reads its sign.
          TextLabel totalBalanceLabel = createAmountLabel(totalBalance, true);
          totalConst.gridy = r;
          totalConst.weightx = 0.2;
          totalConst.ipady = 15;
          totalConst.anchor = GridBagConstraints.EAST;
          totalConst.insets = new Insets(20, 0, 20, 20);
          add(totalBalanceLabel, totalConst);
          break;
        case 2:
          // The totals are labelled with the configured default currency, not with any account's
          // currency.
          TextLabel totalCurrencyLabel = createLabel(Main.getConfig().getDefaultCurrency().getCurrencyCode(),
                          orangeColor,
                          null, true);
          totalConst.gridy = r;
          totalConst.weightx = 0.0;
          totalConst.ipady = 15;
          totalConst.anchor = GridBagConstraints.WEST;
          totalConst.insets = new Insets(20, 0, 20, 20);
          add(totalCurrencyLabel, totalConst);
          break;
        case 3:
          TextLabel totalLimitLabel = createAmountLabel(totalLimit, true);
          totalConst.gridy = r;
          totalConst.weightx = 0.2;
          totalConst.ipady = 15;
          totalConst.anchor = GridBagConstraints.EAST;
          totalConst.insets = new Insets(20, 0, 20, 20);
          add(totalLimitLabel, totalConst);
          break;
        case 4:
          TextLabel totalCurrencyLabel2 = createLabel(Main.getConfig().getDefaultCurrency().getCurrencyCode(),
              orangeColor,
              null, true);
          totalConst.gridy = r;
          totalConst.weightx = 0.0;
          totalConst.ipady = 15;
          totalConst.anchor = GridBagConstraints.WEST;
          totalConst.insets = new Insets(20, 0, 20, 20);
          add(totalCurrencyLabel2, totalConst);
          break;
      }
      
      r++;    	
      lastRow = r;
    }

    // empty cell under the last cell to drive everything to the top
    GridBagConstraints pCon = new GridBagConstraints();
    pCon.gridx = 0;
    pCon.gridy = lastRow;
    pCon.weightx = 0.0;
    pCon.weighty = 1.0;
    pCon.fill = GridBagConstraints.BOTH;
    add(new BasePanel2(), pCon);    
    
    // Revalidate makes the layout recompute after removeAll and the re-adds; repaint redraws the
    // area the old grid covered.
    revalidate();
    repaint();
  }


  /**
   * Refresh accounts panel.
   */
  public final void refresh() {
    // Rebuilds the whole grid from the model's current data.
    rebuild();
  }


  /**
   * Creates the header label.
   */
  private static TextLabel createHeaderLabel(final String text) {
    TextLabel tl = new TextLabel(text);
    tl.setForeground(navyColor);
    tl.setFont(titleFont);
    return tl;
  }


  /**
   * Creates a new label.
   */
  private static TextLabel createLabel(final String text,
                                   final Color color,
                                   final Font font,
                                   final boolean enabled) {
    TextLabel label  = new TextLabel(text);
    // Disabled beats any colour: inactive entries are gray, and active ones use the given colour
    // or maroon when it is null. For example, orange with enabled false gives gray, and null with
    // enabled true gives maroon.
    label.setForeground(enabled ? color != null ? color : maroonColor
                                : grayColor);
    // A null font falls back to valueFont.
    label.setFont(font != null ? font : valueFont);
    label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    return label;
  }


  /**
   * Creates a balance label.
   */
  private TextLabel createAmountLabel(final BigDecimal amount, final boolean enabled) {
  	
    Color aColor;
    
    // The sign picks the colour: -5 gives red, 5 green and 0 maroon; amount must be non-null.
    if (amount.signum() < 0) {
      aColor = Color.RED;
    }
    else if (amount.signum() > 0) {
    	aColor = greenColor;
    } else {
    	aColor = maroonColor;
    }

    TextLabel aLabel = new TextLabel(amountFormat.format(amount));
    // Inactive entries override the sign colour with gray.
    aLabel.setForeground(enabled ? aColor : grayColor);
    aLabel.setFont(valueFont);
    aLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    return aLabel;
  }

}
