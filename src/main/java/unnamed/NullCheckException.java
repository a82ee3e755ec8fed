package unnamed;

/**
 * Argument check that throws this type, an IllegalArgumentException, for null values.
 */
public final class NullCheckException extends IllegalArgumentException {
	public static void requireNonNull(Object obj) {
		if (obj == null)
			throw new NullCheckException();
	}

	public static void requireNonNull(Object obj, String message) {
		if (obj == null)
			throw new NullCheckException(message);
	}

	public NullCheckException() {
		super();
	}

	public NullCheckException(String s) {
		super(s);
	}
}
