/*
 * Serializable tagged payload; reset zeroes size and offset only, keeping tag and payload.
 */
package unnamed;

import java.io.Serializable;

public class PacketEntry implements Serializable {

	public int tag = 0;
	public int offset = 0;
	public int size = 0;
	public byte payload[];

	public void reset() {
		this.size = 0;
		this.offset = 0;
	}

}
