/*
 * Decodes one compressed 16-by-16 pixel block into an int array indexed row*16+column, each pixel
 * an opaque colour built by packPixel. init stores the data, output buffer and length in static
 * fields, and decode runs decodeBlock on them, so every decode shares that state. The first byte
 * selects either a list of positioned pixels or a bit stream of row masks and colour symbols,
 * which readBits reads MSB-first from byte 4.
 */
package com.obterel.javaclient.product.knproduct;

public class BlockDecoder {
	protected final static int TABLE_SIZE = 16;
	protected final static int PAGE_SIZE = 8;
	protected final static int ZERO_OFFSET = 0;
	
	
	static int dataLength;
	static int[] pixels;

	static byte inputData[];
	static int outPos;


	static int startOffset;
	static int endOffset;
	static int pixelCount;


	
	static int blueDelta = 0, greenDelta = 0, redDelta = 0;

	
	static boolean hasBlock = false; 

	static int counter = 0;

	
	static byte[] source;
	static int bitsLeft;
	static int sourcePos;
	static byte currentByte;
	final static int LEN_BITS = 7;
	final static int MODE_BITS = 4;
	static short masks[];
	static byte symbols[];
	
	/**
	 * decodeBlock's bit-coded path needs these static tables, so an instance must exist before
	 * decode reaches it; each new instance replaces the tables for every caller.
	 */
	public BlockDecoder() {
		masks = new short[16];
		symbols = new byte[1024];
	}
	

	public static void init (int[] buf,int pixelCount,int length,byte[] data, int startOffset,int endOffset)
	{
		
			pixels = buf;
		
		inputData=data;
		outPos = 0;
		BlockDecoder.pixelCount = pixelCount;
		
		
		dataLength = length;

		BlockDecoder.startOffset = startOffset;
		BlockDecoder.endOffset = endOffset;


	}
	

	
	public static int decode() {
		
		return decodeBlock(inputData,pixels, dataLength, 0, 0,  0,0,0);
	}
	
	public void setDeltas (int b, int g, int r) {
		blueDelta  = b;
		greenDelta = g;
		redDelta   = r;
	}
	 


	/**
	 * Returns the next bits bits (at least 1) MSB-first, crossing byte boundaries; with
	 * currentByte 0xA5 and 8 bits left, readBits(4) gives binary 1010, which is 10.
	 */
	static int readBits(int bits) {

		int bitsInWord = 8;
		int result = 0;

		do
			{
			if (bitsLeft == 0)
				{
				// past the end of the data, feed zero bits
				if (4+sourcePos >= dataLength)
				{currentByte = 0;}
				else 
				{currentByte = source[4 + sourcePos++];}
				bitsLeft = bitsInWord;
				}

			if ((currentByte & 0x80) != 0)
				result |= 1;

			bitsLeft--;
			bits--;
			currentByte <<= 1;
			if (bits == 0)
				break;
			result <<= 1;
			}
		while (true);

		return result;
		}


	/**
	 * Each channel is shifted by offset, clamped to 0..31 and packed at bits 3, 11 and 19 with
	 * alpha 0xff, so (31,0,0,0) gives 0xff0000f8.
	 */
	static int packPixel(int r, int g, int b, int offset) {
		
		
		redDelta = 0;
		greenDelta = 0;
		blueDelta = 0;
		int sr = (r << offset);
		
		if (sr > 4) sr += redDelta;
		if (sr > 31) sr = 31;
		if (sr < 0) sr = 0;
	
		int sg = (g << offset);
		if (sg > 4) sg += greenDelta;
		if (sg > 31) sg = 31;
		if (sg < 0) sg = 0;
	
		int sb = (b << offset);
		if (sb > 4) sb += blueDelta;
		if (sb > 31) sb = 31;
		if (sb < 0) sb = 0;
		
		return (sr << 3) | (sg << 11) | (sb << 19) | 0xff000000;
	
	}

	
	


	static int decodeBlock(byte src[],int[] out, int length, int offset, int outStride, int outMask, int predictor, int left)
	{
		
		int count;
		int tempData;
		int data;
		int red, green, blue;
		int symbol, runLength, delta;
		int pixels;
		int dst = 0;
		int symCount;
		int symIx = 0;
		int wr= 1;

		
		// high bit set: the block is a list of single pixels, each with its position and color
		if (((tempData = src[0] & 0xff) & 0x80) != 0)
		{
			// Entries are 3 bytes: a position byte equal to row*16+column, then a little-endian
			// colour with red in bits 0-4, green in 5-9 and blue in 10-14. The bytes 81 23 1F 00
			// paint packPixel(31,0,0,0) at out[35].
			count = (tempData & ~(0x80));
			short ix = 0;
			while ((0 != count)){
				if (1 + ix >= dataLength-2) return wr;
				tempData = src[1 + ix++] & 0xff;
				int pos = (tempData >>> 4) * 16 + (tempData & 15);
				data = (src[1 + ix + 0] & 0xff) | ((src[1 + ix + 1] & 0xff) << 8);
				ix += 2;
				int clr = packPixel(data & 31, (data >>> 5) & 31, (data >>> 10) & 31 ,0);
				if (pos > 256) {
					return 1;
				}
				out[pos]=clr;
				count--;
			}
			return 1;
		}
		

			bitsLeft = 0;
			sourcePos = 0;
			source = src;

			int i,vb, bi;

			
			// Byte 0 is the pixel count M, byte 1 the number of mask steps, and bytes 2-3 a
			// little-endian row word whose bit 15 stands for row 0.
			int M  = (src[0] & 0xff);
			int rw = (src[3] << 8) | (src[2] & 0xff);
			int cl = (src[1] & 0xff);

			
			for (int q = 0; q < 16; q++)
				masks[q] = 0;

			i = 0;
			// For each flagged row, nibbles fill from bit 12 downward: a 1 followed by 4 bits sets
			// a nibble, 00 skips one and 01 ends the row; vb reaching -4 sets bit 7 and stops the
			// row. cl is checked only at the start of a row.
			while (cl != 0 && i < masks.length) {
				if ((rw & 0x8000) != 0)
				{
					bi = 0;
					vb = 0xc;
					do {
						if (readBits(1) == 0)
						{
							if (0 != readBits(1))
							{
								cl--;
								break;
							}
							else
							{
								cl--;
								vb -= 4;
							}
						}
						else
						{
							cl--;
							bi |= readBits(4) << vb;
							vb -= 4;
						}
					} while ((vb & 0x80) == 0);
					
					masks[i] = (short) bi;
				}
				rw <<= 1;
				if (rw == 0)
					break;
				i++;
			}


				// There are three symbols per pixel, stored as M reds, then M greens, then M
				// blues.
				symCount = ((M << 1) + M);
				int idx = 0;
				
				while (0 != symCount)
				{
					symbol = readBits(5);
					// Short run: 1 plus a 2-bit count copies are written, so count 2 writes three.
					if (readBits(1) != 0)
					{
						runLength = readBits(2);

						do
						{
							
							symbols[idx] = (byte)symbol ; 
							++idx;
							symCount--;
						}
						while (symCount != 0 && runLength-- != 0);
						continue;
					}

					if (readBits(1) != 0)
					{
						delta = readBits(3); 
						// Delta 4 is an escape: a following 5-bit value equal to symbol gives a
						// run of 129 to 384 copies, while any other value alternates with symbol
						// for up to 1 plus a 7-bit count pairs.
						if (delta == (TABLE_SIZE/4)) 
						{
												
							delta = readBits(MODE_BITS + 1);
							if (delta == symbol)
							{
								runLength = PAGE_SIZE*16 + (readBits(MODE_BITS+4) & 0xff);

								while (symCount != 0)
								{
									
									symbols[idx] = (byte)symbol ; ++idx;
									symCount--;
									if (runLength == 0) {
										break;
									}
									runLength--;
								}
							}
							else
							{
								runLength = readBits(LEN_BITS);
								while (true)
								{
									symbols[idx] = (byte)symbol ; ++idx;
									if (symCount == 0) break;
									symCount--;
									symbols[idx] = (byte)delta ; ++idx;
									if (symCount ==0) break;
									symCount--;
									if (runLength == 0) {
										break;
									}
									runLength--;
								}
							}
						}
						else
						{
							// Chain: each further 3-bit delta is added until a 4 appears. Values
							// 5-7 are widened with 0xf8 and act as -3..-1 once stored as a byte,
							// so symbol 10 plus delta 7 gives 265, which is stored as 9.
							symbols[idx] = (byte)symbol ; ++idx;
							if (symCount != 0) symCount--;

							while(symCount != 0) {
								if ((delta&0x04)!=0) delta |= 0xf8;
								symbol+=delta;
								symbols[idx] = (byte)symbol ; ++idx;
								symCount--;
								delta = readBits(3);
								if (delta == PAGE_SIZE/2) break;
							}
						}
					}
					else
					{
						runLength = readBits(LEN_BITS);
						do
						{
							symbols[idx] = (byte)symbol ; ++idx;
							symCount--;
						} while (symCount != 0 && runLength-- != 0);
					}
					
					
				}
			
		
		// symbols decoded, now paint the block.
 		pixels = (src[0] & 0xff);
		int vbits;

		// Mask bit 15 is column 0; each set bit takes the next red symbol and the symbols M and 2M
		// further on.
		for (i = 0; (i < 16); i++)
		{
			vbits = masks[i] & 0xffff;
			bi = 0;
			do
				{

				if ((vbits & 0x8000) != 0)
					{
					red = symbols[symIx] & 0xff;
					green = symbols[symIx+pixels] & 0xff;
					blue = symbols[symIx+(pixels<<1)] & 0xff;
					symIx++;
					out[dst + bi] = packPixel(red, green, blue, outStride);
					}
				vbits <<= 1;
				bi++;
				}
			while (vbits != 0);
			
			dst += TABLE_SIZE;
		
		}
	
	return wr;
	}


	
}
