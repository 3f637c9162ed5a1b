package com.solrero.finance.core.sorting;

public abstract class Comparators {

	public static int compareHashCode(Object object1, Object object2) {
		int result = 1;

		if (object1.hashCode() == object2.hashCode()) {
			result = 0;
		}

		return result;
	}
}
