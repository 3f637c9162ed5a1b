package com.solrero.finance.core.events;

import com.solrero.finance.core.account.bo.Account;

/**
 * Event handler for messaging about account changes.
 */
public interface AccountListener {

    /**
     * Called when an account is created.
     *
     * @param account the account
     */
    void accountCreated(final Account account);

    /**
     * Called when an account is updated.
     *
     * @param account the account
     */
    void accountUpdated(final Account account);

    /**
     * Called when an account is deleted.
     *
     * @param account the account
     */
    void accountDeleted(final Account account);
}
