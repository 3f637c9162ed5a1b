/*
 * Provides two orderings of accounts. DateComparator puts later origin dates first and breaks ties
 * by hash code through Comparators.compareHashCode. IdComparator orders by the int value of the
 * ID, ascending.
 */
package com.solrero.finance.core.sorting;

import com.solrero.finance.core.account.bo.Account;

import java.util.Comparator;

public class AccountComparators {

	/**
	 * Sorts accounts based on date and then on hashcode.
	 */
	public static class DateComparator<E> implements Comparator<Account> {
		@Override
		public int compare(Account object1, Account object2) {

			// Returning 1 when the first account is older puts newer accounts first.
			if (object1.getOriginDate().compareTo(object2.getOriginDate()) < 0) {
				return 1;
			}
			if (object1.getOriginDate().compareTo(object2.getOriginDate()) > 0) {
				return -1;
			}
			// Accounts with the same origin date compare as equal only if their hash codes match,
			// so a sorted set keeps them apart.
			return Comparators.compareHashCode(object1, object2);
		}
	}

	/**
	 * Sorts accounts based on ID.
	 */
	public static class IdComparator<E> implements Comparator<Account> {
		@Override
		public int compare(Account object1, Account object2) {

			if (object1.getId().intValue() < object2.getId().intValue()) {
				return -1;
			}
			if (object1.getId().intValue() > object2.getId().intValue()) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}

}
