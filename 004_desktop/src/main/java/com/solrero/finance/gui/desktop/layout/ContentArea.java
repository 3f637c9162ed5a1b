/*
 * Holds the main views as cards of a CardLayout and shows one at a time, keyed by the string
 * constants below. Each view is built on first request, either by setView or by its getter. Both
 * use the same field, so every view is created and added at most once. Callers such as the top
 * navigation pass one of the constants to setView to switch the visible card.
 */
package com.solrero.finance.gui.desktop.layout;

import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.views.AccountsView;
import com.solrero.finance.gui.desktop.views.CategoryView;
import com.solrero.finance.gui.desktop.views.ExchangeRateView;
import com.solrero.finance.gui.desktop.views.PayeeView;
import com.solrero.finance.gui.desktop.views.SetupView;
import com.solrero.finance.gui.desktop.views.TransactionView;

import java.awt.CardLayout;

import javax.swing.border.SoftBevelBorder;

@SuppressWarnings("serial")
public class ContentArea extends Panel {

    /**
     * Each field stays null until its view is first requested. The null check in setView and in
     * the matching getter keeps a second instance from being added as a duplicate card.
     */
    private AccountsView accountsView; // Accounts view - created on first call
    private TransactionView transactionView; // Transaction view - created on first call
    private PayeeView payeeView; // Payee view - created on first call
    private ExchangeRateView exchangeRateView; // Exchange rate view - created on first call
    private CategoryView categoryView; // Category view - created on first call
    private SetupView setupView; // Internalization view - created on first call

    // VIEW key's
    public final static String ACCOUNTS_VIEW = "ACCOUNTS_VIEW";
    public final static String PAYEES_VIEW = "PAYEES_VIEW";
    public final static String TRANSACTIONS_VIEW = "TRANSACTIONS_VIEW";
    public final static String CATEGORY_VIEW = "CATEGORY_VIEW";
    public final static String EXCHANGE_RATE_VIEW = "EXCHANGE_RATE_VIEW";
    /**
     * The card key string differs from the constant's name. setView, getSetupView and the add
     * calls all use the constant, so the name the card is added under and the name it is shown by
     * stay the same.
     */
    public final static String SETUP_VIEW = "INTERNALIZATION_VIEW";

    public ContentArea() {
        // Must be a CardLayout, because setView casts getLayout() to it.
        super(new CardLayout());
        setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null));
    }

    /**
     * Creates and adds the requested view if it does not exist yet, then shows it. A key that
     * matches no branch adds nothing, and CardLayout.show then finds no card by that name and
     * leaves the display as it is. A null key throws at the first equals call.
     */
    public void setView(String view) {
        if (view.equals(ACCOUNTS_VIEW)) {
            if (accountsView == null) {
                accountsView = new AccountsView();
                add(accountsView, ACCOUNTS_VIEW);
            }
        } else if (view.equals(TRANSACTIONS_VIEW)) {
            if (transactionView == null) {
                transactionView = new TransactionView();
                add(transactionView, TRANSACTIONS_VIEW);
            }
        } else if (view.equals(CATEGORY_VIEW)) {
            if (categoryView == null) {
                categoryView = new CategoryView();
                add(categoryView, CATEGORY_VIEW);
            }
        } else if (view.equals(PAYEES_VIEW)) {
            if (payeeView == null) {
                payeeView = new PayeeView();
                add(payeeView, PAYEES_VIEW);
            }
        } else if (view.equals(EXCHANGE_RATE_VIEW)) {
            if (exchangeRateView == null) {
                exchangeRateView = new ExchangeRateView();
                add(exchangeRateView, EXCHANGE_RATE_VIEW);
            }
        } else if (view.equals(SETUP_VIEW)) {
            if (setupView == null) {
                setupView = new SetupView();
                add(setupView, SETUP_VIEW);
            }
        }
        CardLayout cl = (CardLayout) getLayout();
        cl.show(this, view);
    }

    /**
     * Each getter builds its view on demand in the same way setView does, so a view can be fetched
     * and filled with data before it is ever shown.
     */
    public AccountsView getAccountsView() {
        if (accountsView == null) {
            accountsView = new AccountsView();
            add(accountsView, ACCOUNTS_VIEW);
        }
        return accountsView;
    }

    public TransactionView getTransactionView() {
        if (transactionView == null) {
            transactionView = new TransactionView();
            add(transactionView, TRANSACTIONS_VIEW);
        }
        return transactionView;
    }
    
    public PayeeView getPayeeView() {
        if (payeeView == null) {
            payeeView = new PayeeView();
            add(payeeView, PAYEES_VIEW);
        }
        return payeeView;
    }
    
    public ExchangeRateView getExchangeRateView() {
        if (exchangeRateView == null) {
            exchangeRateView = new ExchangeRateView();
            add(exchangeRateView, EXCHANGE_RATE_VIEW);
        }
        return exchangeRateView;
    }
    
    public CategoryView getCategoryView() {
        if (categoryView == null) {
            categoryView = new CategoryView();
            add(categoryView, CATEGORY_VIEW);
        }
        return categoryView;
    }
    
    public SetupView getSetupView() {
        if (setupView == null) {
            setupView = new SetupView();
            add(setupView, SETUP_VIEW);
        }
        return setupView;
    }
}
