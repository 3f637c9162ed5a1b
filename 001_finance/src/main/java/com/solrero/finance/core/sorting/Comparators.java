/*
 * Orders two objects by hash code, as a last tie-breaker.
 */
package com.solrero.finance.core.sorting;

public abstract class Comparators {

	public static int compareHashCode(Object object1, Object object2) {
		return Integer.compare(object1.hashCode(), object2.hashCode());
	}
}
