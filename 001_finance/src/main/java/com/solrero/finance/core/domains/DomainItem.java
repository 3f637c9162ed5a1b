package com.solrero.finance.core.domains;

/**
 * An item of a domain (currency, locale, month ...) with its localized display name.
 * Items are ordered by display name and are equal when their objects are equal.
 *
 * @param <T> type of the domain object
 */
public class DomainItem<T> implements Comparable<DomainItem<T>> {

	private T object = null;
	private String displayName = null;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public int compareTo(DomainItem<T> other) {
		return String.valueOf(displayName).compareTo(String.valueOf(other.displayName));
	}

	@Override
	public int hashCode() {
		return object == null ? 0 : object.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Object otherObject = ((DomainItem<?>) obj).object;
		return object == null ? otherObject == null : object.equals(otherObject);
	}
}
