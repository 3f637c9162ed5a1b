/*
 * Callback for account creation, update and deletion, which ModelEventAggregator invokes on every
 * registered listener.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.account.bo.Account;

public interface AccountListener {
	
	void accountCreated(Account account);
	void accountUpdated(Account account);
	void accountDeleted(Account account);

}
