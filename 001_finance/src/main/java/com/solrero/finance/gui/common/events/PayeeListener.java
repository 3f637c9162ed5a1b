/*
 * Callback for payee creation, update and deletion, dispatched by ModelEventAggregator.
 */
package com.solrero.finance.gui.common.events;

import com.solrero.finance.core.payee.bo.Payee;

public interface PayeeListener {

	void payeeCreated(Payee payee);

	void payeeUpdated(Payee payee);

	void payeeDeleted(Payee payee);

}
