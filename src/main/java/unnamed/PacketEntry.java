package unnamed;

import java.io.Serializable;

public class PacketEntry implements Serializable {

	int tag = 0;
	int offset = 0;
	int size = 0;
	byte payload[];

	/**
	 * The payload and tag are kept; only the offset and size counters are cleared.
	 */
	void reset() {
		this.size = 0;
		this.offset = 0;
	}

}
