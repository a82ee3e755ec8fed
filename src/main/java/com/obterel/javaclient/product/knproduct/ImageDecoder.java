/*
 * Decodes palette-coded blocks of 15-bit colors into a 32-bit ARGB pixel array. setTarget places
 * the block in the array and must come before decoding. decodeCompressed reads indices through the
 * Huffman decoder and decodeRleVariant reads them straight from the bytes. Both end in writePixel,
 * which lays pixel n at column n % 16, row n / 16 and applies the color deltas. buildColorTable
 * and buildGammaTable each fill colorTable, the second overwriting the first.
 */
package com.obterel.javaclient.product.knproduct;

import java.util.HashMap;

public class ImageDecoder {
	byte[]         colorTable;
	HashMap                                cache = new HashMap();
	protected int             offset = 0;
	protected int           stride = 0;
	protected int[] pixels = null;
	protected int pixelOffset = 0;
	HuffmanDecoder huffman;
	/**
	 * Palette of 15-bit colors read from each block header; the header allows at most 127 entries.
	 */
	short[] codeTable;
	/**
	 * Offsets added to the 5-bit channels on output, clamped to 0..31; zero leaves a channel
	 * untouched.
	 */
	public int redDelta = 0;
	public int greenDelta = 0;
	public int blueDelta = 0;

	ImageDecoder() {
		this.codeTable = new short[256];

		this.huffman = new HuffmanDecoder();
	}

	public void reset() {

	}

	public void buildGammaTable() {
		int length = this.colorTable.length;
		for (int i = 0; i < length; i++) {
			// Each entry becomes round(255 * sqrt(i / (length - 1))); in the 32768-entry table the
			// middle gives 180 and the last 255. colorTable must already exist, so buildColorTable
			// runs first.
			double d = i * (1.0D / (length - 1.0D));
			d = Math.pow(d, 0.5D);
			this.colorTable[i] = (byte)(int)(d * 255.0D + 0.5D);
		}
	}

	public void buildColorTable() {
		this.colorTable = new byte[32768];

		int length = this.colorTable.length;
		int red_shift = 10;
		int green_shift = 5;
		int blue_shift = 0;
		int red_mask = 31;
		int green_mask = 31;
		int blue_mask = 31;
		int outshift0 = 0;
		int outshift1 = 3;
		int outshift2 = 6;
		int outmask0 = 7;
		int outmask1 = 7;
		int outmask2 = 3;
		for (int i = 0; i < length; i++) {
			// Index i splits as 5:5:5 red, green, blue, scaled to 3, 3 and 2 bits with red lowest;
			// e.g. 0x7FFF gives 7 | 7<<3 | 3<<6 = 255.
			int red_value = i >> red_shift & red_mask;
			int green_value = i >> green_shift & green_mask;
			int blue_value = i >> blue_shift & blue_mask;

			int red_out = (red_value * outmask0 + red_mask / 2) / red_mask;
			int green_out = (green_value * outmask1 + green_mask / 2) / green_mask;
			int blue_out = (blue_value * outmask2 + blue_mask / 2) / blue_mask;

			this.colorTable[i] = (byte)(red_out << outshift0 | green_out << outshift1 | blue_out << outshift2);
			if (i == 31744) {
				int firstGap = 0;
			}
		}
	}

	public void decodeCompressed(byte[] buffer, short inputLength, short pixelCount, boolean matchPresent, short matchColor)
	{
		int inputPos = 0;
		int outputPos = 0;

		int b2 = 0;

		short sign = (short)(buffer[(inputPos++)] & 0xFF);

		boolean add = true;
		int linearFlag = add ? 1 : 0;

		// The low seven bits of the header byte give the palette size; the palette follows as
		// little-endian 16-bit colors.
		short count = (short)(sign & 0x7F);

		short expectedColor = matchColor;
		int removedColorIndex = -1;

		for (int i = 0; i < count; i++) {
			if (inputPos + 1 >= buffer.length) return;
			this.codeTable[i] = (short)((short)(buffer[inputPos] & 0xFF) + (short)(buffer[(inputPos + 1)] << 8 & 0xFF00));

			inputPos += 2;

			// A palette entry equal to matchColor is remembered so its runs are skipped, leaving
			// those pixels as they were.
			if ((true == matchPresent) && (expectedColor == this.codeTable[i])) {
				removedColorIndex = i;
			}
		}

		// A one-color palette needs no index data: every pixel takes that color.
		if (count == 1) {
			for (int i = 0; i < pixelCount; i++) {
				writePixel(i, this.codeTable[0]);
			}
			return;
		}

		this.huffman.start(buffer, inputPos, inputLength, false);

		int i = 0;
		while (i < pixelCount) {
			short token = this.huffman.readSymbol();

			short runLength = 1;

			// An even token is followed by run symbols added to a base of 1 while a symbol is 255;
			// an odd token is one pixel. E.g. token 6 then symbol 4 paints 5 pixels with entry 3.
			if (0 == (token & 0x1))
				while (true) {
					short str = this.huffman.readSymbol();
					runLength = (short)(runLength + str);
					if (str != 255) break;
				}
			short paletteIndex = (short)(token >> 1);
			// An index outside the palette or a negative run length stops decoding.
			if (paletteIndex >= count || runLength < 0) return;
			if (paletteIndex != removedColorIndex) {
				short value = this.codeTable[paletteIndex];
				while (true) { short j = runLength; runLength = (short) (runLength - 1); if (j <= 0 || i >= pixelCount) break;
					writePixel(i++, value);
				}
			}
			else i += runLength;
		}
	}

	public void decodeRleVariant(byte[] buffer, short inputLength, short pixelCount, boolean matchPresent, short matchColor)
	{
		int inputPos = 0;
		int outputPos = 0;

		int b2 = 0;

		short sign = (short)(buffer[(inputPos++)] & 0xFF);

		boolean needs = false;
		// Header bit 7 selects run-length data; clear means packed indices.
		if (0 != (sign & 0x80)) needs = true;
		int linearFlag = needs ? 1 : 0;

		short count = (short)(sign & 0x7F);

		short expectedColor = matchColor;
		int removedColorIndex = -1;

		for (int i = 0; i < count; i++)
		{
			if (inputPos + 1 >= buffer.length) return;
			this.codeTable[i] = (short)((short)(buffer[inputPos] & 0xFF) + (short)(buffer[(inputPos + 1)] << 8 & 0xFF00));

			inputPos += 2;

			if ((matchPresent) && (expectedColor == this.codeTable[i]))
				removedColorIndex = i;
		}
		if (count == 1) {
			for (int i = 0; i < pixelCount; i++) {
				writePixel(i, this.codeTable[0]);
			}
			return;
		}

		int i = 0;
		short additional;
		if (0 == linearFlag) {
			if (count == 0) {
				// With no palette, raw little-endian colors fill at most the first 256 pixels.
				for (int p = 0; p < 256 && p < pixelCount; p++) {
					if (inputPos + 1 >= buffer.length) return;
					short value = (short)((short)(buffer[inputPos] & 0xFF) + (short)(buffer[(inputPos + 1)] << 8 & 0xFF00));

					inputPos += 2;

					writePixel(p, value);
				}
				return;
			}

			int bits = 0;

			// Index width follows palette size: e.g. 5 entries take 4 bits, so each byte holds two
			// indices, high nibble first.
			if (count > 16)
				bits = 8;
			else if (count > 4)
				bits = 4;
			else if (count > 2) {
				bits = 2;
			} else {
				bits = 1;
			}

			short scratch = 0;
			int 	  available = 0;

			// Palette indices are packed several to a byte, most significant bits first.
			while ((i < pixelCount) || (0 != available)) {
				// After pixelCount is reached the loop still drains the bits left in the current
				// byte, without writing them.
				if (available == 0) {
					if (inputPos >= buffer.length) return;
					scratch = (short)(buffer[(inputPos++)] & 0xFF);

					available = 8;
				}

				available -= bits;

				short paletteIndex = (short)(scratch >>> available & (1 << bits) - 1 & 0x7F);

				if (paletteIndex < count && paletteIndex != removedColorIndex && i < pixelCount)
					writePixel(i, this.codeTable[paletteIndex]);
				i++;
			}
		} else {
			if (count == 0) {
				// Without a palette each run is a little-endian color plus length bytes added to 1
				// while they read 255; e.g. a color then 0x04 paints 5 pixels.
				while (i < pixelCount) {
					if (inputPos + 1 >= buffer.length) return;
					short value = (short)((short)(buffer[inputPos] & 0xFF) + (short)(buffer[(inputPos + 1)] << 8 & 0xFF00));

					inputPos += 2;

					int len = 1;
					int extra = 0;
					do {
						if (inputPos >= buffer.length) return;
						additional = (short)(buffer[(inputPos++)] & 0xFF);
						len += additional;
					}

					while (additional == 255);

					while (0 < len-- && i < pixelCount)
						writePixel(i++, value);
				}
			} else
				while (i < pixelCount) {
					if (inputPos >= buffer.length) return;
					short paletteIndex = (short)(buffer[(inputPos++)] & 0xFF);
					short runLength = 1;

					// Bit 7 of the index byte marks that run-length bytes follow; e.g. 0x83 0x02
					// paints 3 pixels with entry 3.
					if (0 != (paletteIndex & 0x80)) {
						int extra = 0;
						while (true) {
							if (inputPos >= buffer.length) return;
							additional = (short)(buffer[(inputPos++)] & 0xFF);
							runLength = (short)(runLength + additional);
							if (additional != 255) break;
						}
					}

					paletteIndex = (short)(paletteIndex & 0x7F);

					if (paletteIndex >= count || runLength < 0) return;

					if (paletteIndex != removedColorIndex) {
						short value = this.codeTable[paletteIndex];
						while (true) { short j = runLength; runLength = (short) (runLength - 1); if (j <= 0 || i >= pixelCount) break;
							writePixel(i++, value);
						}
					}
					else
						i += runLength;
				}
		}
	}

	public void setTarget(int left, int top, int width, int[] buffer) {
		// Block start in the row-major array; e.g. left 32, top 16, width 640 gives 16 * 640 + 32
		// = 10272.
		this.offset = (top * width + left);
		this.pixels = buffer;
		this.pixelOffset = this.offset;
		this.stride = width;
	}

	public void setColorDelta(int rdelta, int gdelta, int bdelta) {
		this.redDelta   = rdelta;
		this.greenDelta = gdelta;
		this.blueDelta  = bdelta;
	}

	public void setPixel(int count, short i) {
		// Unlike writePixel, n runs down a 16-row column first, and the raw 15-bit value is stored
		// with no range check or color conversion.
		int x = count / 16;
		int y = count % 16;

		int offset = y + x * this.stride;

		this.pixels[(offset + this.pixelOffset)] = i;
	}

	short quantize(short i)
	{
		int red = i >> 10 & 0x1F;
		int green = i >> 5 & 0x1F;
		// Rounds the 0.3, 0.59, 0.11 weighted channel sum, then solves blue back from it while
		// keeping red and green.
		int rounded = (int)(red * 0.3F + green * 0.59F + (i & 0x1F) * 0.11F + 0.5);
		int testBlue = (int)((rounded - red * 0.3F - green * 0.59F) / 0.11F);
		return (short)((red << 10) + (green << 5) + testBlue);
	}

	public void writePixel(int count, short i) {
		int x = count % 16;
		int y = count / 16;
		int offset = x + y * this.stride;
		int index = offset + this.pixelOffset;
		// Indices outside the pixel array drop the write instead of throwing.
		if (index < 0 || index >= this.pixels.length) return;
		writeAdjustedPixel(count, i);
	}

	public void writeAdjustedPixel(int count, short i) {
		int x = count % 16;
		int y = count / 16;

		int offset = x + y * this.stride;

		int red = 0;
		int green = 0;
		int blue = 0;

		red = i >>> 10 & 0x1F;
		green = i >>> 5 & 0x1F;

		blue = i & 0x1F;

		// E.g. redDelta 4 on red 30 gives 34, clamped to 31.
		if (0 != this.redDelta) {
			red += this.redDelta;
			if (red < 0) red = 0;
			if (red > 31) red = 31;
		}
		if (0 != this.greenDelta) {
			green += this.greenDelta;
			if (green < 0) green = 0;
			if (green > 31) green = 31;

		}
		if (0 != this.blueDelta) {
			blue += this.blueDelta;
			if (blue < 0) blue = 0;
			if (blue > 31) { blue = 31;
			}
		}

		// Opaque ARGB with each 5-bit channel widened to 8 bits.
		this.pixels[(offset + this.pixelOffset)] = (-16777216 + (red << 19) + (green << 11) + (blue << 3));
	}
}
