package unnamed;

/**
 * Out-of-range buffer index error, catchable as ArrayIndexOutOfBoundsException.
 */
public class BufferIndexException extends ArrayIndexOutOfBoundsException {
	public BufferIndexException () {

	}
}
