/*
 * An IllegalArgumentException subtype for null arguments, with static checks that throw it, with
 * or without a message, when the given object is null.
 */
package com.obterel.javaclient;

public final class ArgumentNullException extends IllegalArgumentException {

	public static void checkNotNull(Object obj) {
		if (obj == null)
			throw new ArgumentNullException();
	}

	public static void checkNotNull(Object obj, String msg) {
		if (obj == null)
			throw new ArgumentNullException(msg);
	}

	public ArgumentNullException() {
		super();
	}

	public ArgumentNullException(String s) {
		super(s);
	}
}
