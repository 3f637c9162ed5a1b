package com.solrero.util.structures;

/**
 * A pair of objects in which the order does not count: (a, b) equals (b, a).
 * Pairs are ordered by the text of their objects, the smaller one first.
 *
 * @param <T> type of the objects
 */
public class UnorderedPair<T> implements Comparable<UnorderedPair<T>> {

	private final T leftObject;
	private final T rightObject;

	public UnorderedPair(T leftObject, T rightObject) {
		this.leftObject = leftObject;
		this.rightObject = rightObject;
	}

	public T getLeftObject() {
		return leftObject;
	}

	public T getRightObject() {
		return rightObject;
	}

	private String[] sortedKeys() {
		String left = String.valueOf(leftObject);
		String right = String.valueOf(rightObject);
		return left.compareTo(right) <= 0 ? new String[] { left, right } : new String[] { right, left };
	}

	@Override
	public int compareTo(UnorderedPair<T> other) {
		String[] keys = sortedKeys();
		String[] otherKeys = other.sortedKeys();
		int result = keys[0].compareTo(otherKeys[0]);
		return result != 0 ? result : keys[1].compareTo(otherKeys[1]);
	}

	@Override
	public int hashCode() {
		return (leftObject == null ? 0 : leftObject.hashCode()) + (rightObject == null ? 0 : rightObject.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		UnorderedPair<?> other = (UnorderedPair<?>) obj;
		return (equal(leftObject, other.leftObject) && equal(rightObject, other.rightObject))
				|| (equal(leftObject, other.rightObject) && equal(rightObject, other.leftObject));
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "(" + leftObject + ", " + rightObject + ")";
	}
}
