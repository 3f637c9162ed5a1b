/*
 * Orders payee entries by name with case-sensitive String.compareTo; every entry needs a non-null
 * name, since compareTo throws on null.
 */
package com.solrero.finance.gui.common.models;

final class PayeeNameComparator implements java.util.Comparator {

	PayeeNameComparator() { }

	@Override
	public final int compare(final Object arg0, final Object arg1) {
		PayeeEntry a = (PayeeEntry) arg0, b = (PayeeEntry) arg1;
		if (a.name.compareTo(b.name) > 0) {
			return 1;
		}
		else if (a.name.compareTo(b.name) < 0) {
			return -1;
		}
		return 0;
	}

}
