package unnamed;

public final class ObjectUtils {
	private ObjectUtils () { }
	
	public static final Object[] EMPTY_ARRAY = new Object[0];
	
	public static boolean safeEquals(Object a, Object b) {
		if (a == null)
			return (b == null);
		else
			return a.equals(b);
	}
}
