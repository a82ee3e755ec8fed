/*
 * Decodes variable-length symbols from a BitReader: a prefix code of two to eight bits picks a bit
 * count, and that many following bits form the returned value. setInput must run before readSymbol
 * so the reader has data.
 */
package unnamed;

public class BitDecoder {
	protected BitReader bitReader;
	static short[] codeLimits;
	static short[] codeLengths;
	static short[] codeMasks;

	protected byte[] input;

	static {
		BitDecoder.codeLimits = new short[] { 0, 2, 3, 4, 5, 6, 14, 30, 62, 126, 254,
		};
		BitDecoder.codeLengths = new short[] { 2, 3, 3, 3, 3, 3, 4, 5, 6, 7, 8,
		};
		BitDecoder.codeMasks = new short[] { 0, 6, 14, 30, 62, 126, 254,
		};
	}

	public BitDecoder() {
		this.bitReader = new BitReader();
		this.input = null;
	}

	/**
	 * With full set, the reader is told 32 bits are already buffered; otherwise it starts empty
	 * and refills 24 bits.
	 */
	public void setInput(final byte[] input, final int pos, final int size, final boolean full) {
		this.bitReader.reset();
		this.bitReader.setInput(input, pos, size);
		this.input = input;
		if (true == full) {
			this.bitReader.setBitsBuffered(32);
		} else {
			this.bitReader.setBitsBuffered(0);
			this.bitReader.refill((short) 24);
		}
	}

	public short readSymbol() {
		int code = 0;
		int index = 0;
		int value = 0;
		// extend the prefix bit by bit until it no longer exceeds the mask for its length
		for (code = this.bitReader.readBits((byte) 2); code > BitDecoder.codeMasks[index]; ++index) {
			code = code << 1 | this.bitReader.readBits((byte) 1);
		}
		// Example: prefix 11 grows to 110, which is 6 and not above mask 6, so it maps to 5 and
		// five more bits are read. The byte cast turns 254 into -2, and mapToIndex masks it back
		// to 254.
		short bitCount = mapToIndex((byte) (code & 0xFF));
		if (0 < bitCount) {
			value = this.bitReader.readBits((byte) bitCount);
		}
		return (short) value;
	}

	/**
	 * Unlisted codes map to 0, the same as prefix 00, so no extra bits are read for them.
	 */
	public byte mapToIndex(final byte code) {
		short index = 0;
		switch ((short) ((short) (code & 0xFF) & 0xFF)) {
			case 0: {
				index = 0;
				break;
			}
			case 2: {
				index = 1;
				break;
			}
			case 3: {
				index = 2;
				break;
			}
			case 4: {
				index = 3;
				break;
			}
			case 5: {
				index = 4;
				break;
			}
			case 6: {
				index = 5;
				break;
			}
			case 14: {
				index = 6;
				break;
			}
			case 30: {
				index = 7;
				break;
			}
			case 62: {
				index = 8;
				break;
			}
			case 126: {
				index = 9;
				break;
			}
			case 254: {
				index = 10;
				break;
			}
			default: {
				index = 0;
				break;
			}
		}
		return (byte) index;
	}
}
