/*
 * A GUI view contract with a single refresh method.
 */
package com.solrero.finance.gui.common;

public interface View {

	void refresh();

}
