/*
 * Decodes variable-width tokens from a BitReader: a prefix read bit by bit chooses how many
 * literal bits follow, and those bits are the token. start must run before readSymbol, since it
 * resets the reader and points it at the input.
 */
package com.obterel.javaclient.product.knproduct;

public class HuffmanDecoder
{
	static short[] codeValues = { 0, 2, 3, 4, 5, 6, 14, 30, 62, 126, 254 };

	static short[] codeBitLengths = { 2, 3, 3, 3, 3, 3, 4, 5, 6, 7, 8 };

	static short[] codeMasks = { 0, 6, 14, 30, 62, 126, 254 };
	protected BitReader bitReader;
	protected byte[] input;

	public HuffmanDecoder()
	{
		this.bitReader = new BitReader();
		this.input = null;
	}

	public void start(byte[] buffer, int pos, int length, boolean flag) {
		this.bitReader.reset();
		this.bitReader.setInput(buffer, pos, length);
		this.input = buffer;

		if (true == flag)
			this.bitReader.setBitCount(32);
		else {
			this.bitReader.setBitCount(0);
			// Preloads four bytes so the first readBits sees the first input bits.
			this.bitReader.fillBits((short)24);
		}
	}

	public short readSymbol()
	{
		int ci = 0;
		int bitLength = 0;
		int codeBits = 0;
		int code;

		// Extend the prefix code one bit at a time until it falls within the current mask.
		for (code = this.bitReader.readBits((byte)2); ci < codeMasks.length && code > codeMasks[ci]; code = code << 1 | this.bitReader.readBits((byte)1), ci++) {
		}

		// Example: bits 1110 stop at prefix 14, giving index 6, so six more bits form the token;
		// prefix 00 gives token 0 and reads nothing more.
		short bitIndex = (short)toIndex((byte)(code & 0xFF));
		short token;
		if (0 < bitIndex)
			token = this.bitReader.readBits((byte)bitIndex);
		else
			token = 0;
		return token;
	}

	public byte toIndex(byte bits)
	{
		int index = 0;
		short i = (short)(bits & 0xFF);

		// Each value listed in codeValues maps to its position there; any other value, such as
		// 255, gives 0.
		switch (0xFF & i) {
		default:
			break;
		case 0:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 3:
			index = 2;
			break;
		case 4:
			index = 3;
			break;
		case 5:
			index = 4;
			break;
		case 6:
			index = 5;
			break;
		case 14:
			index = 6;
			break;
		case 30:
			index = 7;
			break;
		case 62:
			index = 8;
			break;
		case 126:
			index = 9;
			break;
		case 254:
			index = 10;
		}

		return (byte)index;
	}
}
