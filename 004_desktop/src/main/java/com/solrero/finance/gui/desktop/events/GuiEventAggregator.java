package com.solrero.finance.gui.desktop.events;

import java.util.HashMap;
import java.util.Map;

/**
 * implements event aggregator pattern in simplified form
 * 
 * every GUI component can add itself as listener to some event
 *
 */
public class GuiEventAggregator {

    /**
     * Every map is keyed by the listener's concrete class, so each event keeps at most one
     * listener per class. A HashMap gives no defined notification order, and none of these maps is
     * synchronized.
     */
    private Map<Class<?>, GuiAccountsListener> guiAccountsListeners = new HashMap<Class<?>, GuiAccountsListener>();
    private Map<Class<?>, GuiTransactionListener> guiTransactionListeners = new HashMap<Class<?>, GuiTransactionListener>();
    private Map<Class<?>, GuiCategoriesListener> guiCategoriesListeners = new HashMap<Class<?>, GuiCategoriesListener>();
    private Map<Class<?>, GuiPayeesListener> guiPayeesListeners = new HashMap<Class<?>, GuiPayeesListener>();
    private Map<Class<?>, GuiExchangeRateListener> guiExchangeRateListeners = new HashMap<Class<?>, GuiExchangeRateListener>();
    private Map<Class<?>, GuiBudgetListener> guiBudgetListeners = new HashMap<Class<?>, GuiBudgetListener>();

    // Accounts listeners
    /**
     * add new listener
     * 
     * @param guiAccountsListener - listener, which need to be notify when accounts state changed
     */
    public void addAccountListener(GuiAccountsListener guiAccountsListener) {
        // A second listener of the same class replaces the first one. A null listener throws
        // NullPointerException at getClass().
        guiAccountsListeners.put(guiAccountsListener.getClass(), guiAccountsListener);
    }

    /**
     * remove listener
     * 
     * @param guiAccountsListener - listener, which will be remove from list of listeners on accounts state
     */
    public void removeAccountListener(GuiAccountsListener guiAccountsListener) {
        // Removal goes by class. It drops whichever instance of that class is registered, even if
        // that is not the instance passed in.
        guiAccountsListeners.remove(guiAccountsListener.getClass());
    }

    /**
     * call this function when accounts state is changed
     */
    public void notifyAccountsStateChanged() {
        // This iterates the live map. If a callback registers a listener of a new class, or
        // removes one, the fail-fast HashMap iterator can throw ConcurrentModificationException. A
        // listener that throws stops the remaining ones from being notified.
        for (GuiAccountsListener guiAccountsListener : guiAccountsListeners.values()) {
            guiAccountsListener.accountsStateChanged();
        }
    }

    // Transactions listeners
    /**
     * add new listener
     * 
     * @param guiTransactionListener - listener, which need to be notify when transactions state changed
     */
    public void addTransactionListener(GuiTransactionListener guiTransactionListener) {
        guiTransactionListeners.put(guiTransactionListener.getClass(), guiTransactionListener);
    }

    /**
     * remove listener
     * 
     * @param guiTransactionListener - listener, which will be remove from list of listeners on transactions state
     */
    public void removeTransactionListener(GuiTransactionListener guiTransactionListener) {
        guiTransactionListeners.remove(guiTransactionListener.getClass());
    }

    /**
     * call this function when transactions state is changed
     */
    public void notifyTransactionsStateChanged() {
        // Same iteration rules as notifyAccountsStateChanged.
        for (GuiTransactionListener guiTransactionListener : guiTransactionListeners.values()) {
            guiTransactionListener.transactionsStateChanged();
        }
    }

    // Categories listeners
    /**
     * add new listener
     * 
     * @param guiCategoriesListener - listener, which need to be notify when categories state changed
     */
    public void addCategoriesListener(GuiCategoriesListener guiCategoriesListener) {
        guiCategoriesListeners.put(guiCategoriesListener.getClass(), guiCategoriesListener);
    }

    /**
     * remove listener
     * 
     * @param guiCategoriesListener - listener, which will be remove from list of listeners on categories state
     */
    public void removeCategoriesListener(GuiCategoriesListener guiCategoriesListener) {
        guiCategoriesListeners.remove(guiCategoriesListener.getClass());
    }

    /**
     * call this function when categories state is changed
     */
    public void notifyCategoriesStateChanged() {
        // Same iteration rules as notifyAccountsStateChanged.
        for (GuiCategoriesListener guiCategoriesListener : guiCategoriesListeners.values()) {
            guiCategoriesListener.categoriesStateChanged();
        }
    }

    // Payees listeners
    /**
     * add new listener
     * 
     * @param guiPayeesListener - listener, which need to be notify when payees state changed
     */
    public void addPayeesListener(GuiPayeesListener guiPayeesListener) {
        guiPayeesListeners.put(guiPayeesListener.getClass(), guiPayeesListener);
    }

    /**
     * remove listener
     * 
     * @param guiPayeesListener - listener, which will be remove from list of listeners on payees state
     */
    public void removePayeesListener(GuiPayeesListener guiPayeesListener) {
        guiPayeesListeners.remove(guiPayeesListener.getClass());
    }

    /**
     * call this function when payees state is changed
     */
    public void notifyPayeesStateChanged() {
        // Same iteration rules as notifyAccountsStateChanged.
        for (GuiPayeesListener guiPayeesListener : guiPayeesListeners.values()) {
            guiPayeesListener.payeesStateChanged();
        }
    }

    // Exchange Rates listeners
    /**
     * add new listener
     * 
     * @param guiExchangeRateListener - listener, which need to be notify when exchange rates state changed
     */
    public void addExchangeRateListener(GuiExchangeRateListener guiExchangeRateListener) {
        guiExchangeRateListeners.put(guiExchangeRateListener.getClass(), guiExchangeRateListener);
    }

    /**
     * remove listener
     * 
     * @param guiExchangeRateListener - listener, which will be remove from list of listeners on exchange rates state
     */
    public void removeExchangeRateListener(GuiExchangeRateListener guiExchangeRateListener) {
        guiExchangeRateListeners.remove(guiExchangeRateListener.getClass());
    }

    /**
     * call this function when exchange rates state is changed
     */
    public void notifyExchangeRatesStateChanged() {
        // Same iteration rules as notifyAccountsStateChanged.
        for (GuiExchangeRateListener guiExchangeRateListener : guiExchangeRateListeners.values()) {
            guiExchangeRateListener.exchangeRatesStateChanged();
        }
    }

    // Budgets listeners
    /**
     * add new listener
     * 
     * @param guiBudgetListener - listener, which need to be notify when budgets state changed
     */
    public void addBudgetListener(GuiBudgetListener guiBudgetListener) {
        guiBudgetListeners.put(guiBudgetListener.getClass(), guiBudgetListener);
    }

    /**
     * remove listener
     * 
     * @param guiBudgetListener - listener, which will be remove from list of listeners on budgets state changed
     */
    public void removeBudgetListener(GuiBudgetListener guiBudgetListener) {
        guiBudgetListeners.remove(guiBudgetListener.getClass());
    }

    /**
     * call this function when budgets state changed
     */
    public void notifyBudgetsStateChanged() {
        // Same iteration rules as notifyAccountsStateChanged.
        for (GuiBudgetListener guiBudgetListener : guiBudgetListeners.values()) {
            guiBudgetListener.budgetsStateChanged();
        }
    }
}
