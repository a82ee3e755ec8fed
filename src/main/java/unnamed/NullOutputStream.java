package unnamed;

import java.io.OutputStream;

/**
 * Output stream that discards every byte written.
 */
public class NullOutputStream extends OutputStream {

	/**
	 * Discards the given byte.
	 *
	 * @param b the <code>byte</code>.
	 */
	public void write(int b) {
	}
}
