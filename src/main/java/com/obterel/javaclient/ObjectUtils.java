/*
 * Static helpers: a shared empty argument array and an equality test that accepts null and treats
 * two nulls as equal.
 */
package com.obterel.javaclient;

public final class ObjectUtils {
	
	public static final Object[] EMPTY_ARGS = new Object[0];

	public static boolean objectsEqual(Object o1, Object o2) {
		return (o1 == null) ? (o2 == null) : o1.equals(o2);
	}

	private ObjectUtils() {
	}
}
