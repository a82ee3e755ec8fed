/*
 * Decodes palette-compressed blocks of 16-bit 5-5-5 colors into a 16-pixel-wide tile of an int
 * pixel buffer. setTarget must come first, because it fixes the tile origin and row stride that
 * every setPixel* method uses to turn a linear pixel number into a buffer position. Each decode
 * method reads a palette header, then fills pixels from runs or packed indices, sending each color
 * through setPixelConverted. Pixels whose palette index matches the transparent color are left
 * untouched. The two table builders share lookupTable, and the gamma builder needs it already
 * allocated.
 */
package unnamed;

import java.util.HashMap;

public class FrameDecoder {

	/**
	 * Both table builders use this array: buildColorTable allocates it with 32768 entries, and
	 * buildGammaTable rewrites those entries in place, so buildGammaTable needs an allocation
	 * first.
	 */
	byte lookupTable[];
	HashMap entries = new HashMap();
	/**
	 * Turns a 16-bit palette color into the int that setPixelConverted writes.
	 */
	ColorModelMapper converter = ColorModelMapper.getInstance();
	protected int offset = 0;
	protected int stride = 0;
	protected int[] pixels = null;
	/**
	 * Buffer index of the tile's top-left pixel, set by setTarget; every setPixel* call adds its
	 * in-tile offset to this.
	 */
	protected int origin = 0;
	BitDecoder bits;
	/**
	 * Holds up to 256 colors, though the header's 7-bit count limits a decoded palette to 127
	 * entries.
	 */
	short palette[];
	/**
	 * Per-channel offsets in 5-bit units, applied only by setPixelAdjusted.
	 */
	public int redDelta = 0;
	public int greenDelta = 0;
	public int blueDelta = 0;

	FrameDecoder() {
		palette = new short[256];
		bits = new BitDecoder();
	}

	public void reset() {
	}

	public void buildGammaTable() {
		for (int i = 0; i < this.lookupTable.length; i++) {
			double k = 1.0 / (this.lookupTable.length - 1.0);
			double v = Math.pow((double) i * k, 0.5);
			// Square-root curve scaled to 0..255 with rounding. For 32768 entries, i = 16383 gives
			// sqrt(0.49998), about 0.707, so 0.5 + 180.3 stores 180; the last entry stores 255,
			// which reads back as -1 as a signed byte.
			this.lookupTable[i] = (byte) (0.5 + (v * 255.0));
		}
	}

	// Maps every 15-bit RGB value (5-5-5) to a packed 3-3-2 byte.
	public void buildColorTable() {
		this.lookupTable = new byte[256 * 128];
		int m = this.lookupTable.length;
		int shift_R = 10;
		int shift_G = 5;
		int shift_B = 0;
		int bitmask_R = 31;
		int bitmask_G = 31;
		int bitmask_B = 31;
		int pack_R = 0;
		int pack_G = 3;
		int pack_B = 6;
		int color_num_R = 7;
		int color_num_G = 7;
		int color_num_B = 3;
		// Index k is itself a 5-5-5 color. Each channel is rescaled with rounding, red and green
		// to 0..7 and blue to 0..3; for example, from_R 16 gives (112 + 15) / 31 = 4, and from_R
		// 31 gives 232 / 31 = 7.
		for (int k = 0; k < m; k++) {
			int from_R = k >> shift_R & bitmask_R;
			int from_G = k >> shift_G & bitmask_G;
			int from_B = k >> shift_B & bitmask_B;
			int to_R = (from_R * color_num_R + (bitmask_R / 2)) / bitmask_R;
			int to_G = (from_G * color_num_G + (bitmask_G / 2)) / bitmask_G;
			int to_B = (from_B * color_num_B + (bitmask_B / 2)) / bitmask_B;
			// Red lands in bits 0-2, green in bits 3-5 and blue in bits 6-7, so white (all
			// channels 31) packs to 7 | 56 | 192 = 255.
			this.lookupTable[k] = (byte) (to_R << pack_R | to_G << pack_G | to_B << pack_B);
			if (k == 31 << shift_R) {
				int i = 0;
			}
		}
	}

	/**
	 * Input layout is one header byte whose low 7 bits give the palette size, then that many
	 * little-endian 16-bit colors, then a bit stream read through bits. With exactly one color the
	 * whole tile is filled with it and no stream is read.
	 */
	public void decodeRle(byte inbuffer[], short inlength, short numpixels, boolean transparent_mode, short transparent_index) {
		int src_idx = 0;
		short color_num = (short) (inbuffer[src_idx++] & 255);
		color_num = (short) (color_num & 127);
		short transparent_idx = transparent_index;
		int transparent_color_map_index = -1;
		for (int j = 0; j < color_num; j = (short) (j + 1)) {
			// Low byte first, with the second byte supplying bits 8-15. If several entries equal
			// the transparent color, the last one wins.
			this.palette[j] = (short) ((short) (inbuffer[src_idx] & 255) + (short) (inbuffer[(src_idx + 1)] << 8 & 0xFF00));
			src_idx += 2;
			if ((true == transparent_mode) && (transparent_idx == this.palette[j])) {
				transparent_color_map_index = j;
			}
		}
		if (color_num == 1) {
			for (int pixel_idx = 0; pixel_idx < numpixels; pixel_idx++) {
				setPixelConverted(pixel_idx, this.palette[0]);
			}
			return;
		}
		this.bits.setInput(inbuffer, src_idx, inlength, false);
		int d = 0;
		while (d < numpixels) {
			short symbol = this.bits.readSymbol();
			short run = 1;
			// an even symbol is followed by run-length extension bytes
			if (0 == (symbol & 1)) {
				short ext;
				do {
					ext = this.bits.readSymbol();
					// Each extension byte adds to the run, and a byte of 255 means another one
					// follows: symbol 6 followed by 255 and 10 gives a run of 1 + 255 + 10 = 266
					// pixels of palette index 3.
					run = (short) (run + ext);
				} while (ext == 255);
			}
			short index = (short) (symbol >> 1);
			// Clamps runs that overflowed the short and turned negative, or that would pass the
			// tile's end, so the loop always stops at numpixels.
			if ((run < 0) || (run > numpixels - d)) {
				run = (short) (numpixels - d);
			}
			// Transparent or out-of-range indices skip their run and leave those target pixels as
			// they were.
			if ((index == transparent_color_map_index) || (index < 0) || (index >= color_num)) {
				d += run;
			} else {
				short c = this.palette[index];
				short j = run;
				while (j > 0) {
					setPixelConverted(d++, c);
					j = (short) (j - 1);
				}
			}
		}
	}

	/**
	 * Uses the same header as decodeRle, but the header's high bit picks the body format and
	 * bodies are read byte by byte. With the flag clear the body is packed indices, or 256 literal
	 * colors when there is no palette. With the flag set it is runs of literal colors when there
	 * is no palette, or runs of palette indices otherwise.
	 */
	public void decodeRleFlagged(byte inbuffer[], short inlength, short numpixels, boolean transparent_mode, short transparent_index) {
		int flagbit = 0;
		int src_idx = 0;
		short color_num = (short) (inbuffer[src_idx++] & 255);
		flagbit = 0;
		if (0 != (color_num & 0x80)) {
			flagbit = 1;
		}
		color_num = (short) (color_num & 127);
		short transparent_idx = transparent_index;
		int transparent_color_map_index = -1;
		for (int j = 0; j < color_num; j = (short) (j + 1)) {
			this.palette[j] = (short) ((short) (inbuffer[src_idx] & 255) + (short) (inbuffer[(src_idx + 1)] << 8 & 0xFF00));
			src_idx += 2;
			if ((transparent_mode) && (transparent_idx == this.palette[j])) {
				transparent_color_map_index = j;
			}
		}
		if (color_num == 1) {
			for (int pixel_idx = 0; pixel_idx < numpixels; pixel_idx++) {
				setPixelConverted(pixel_idx, this.palette[0]);
			}
			return;
		}
		int d = 0;
		if (0 == flagbit) {
			if (color_num == 0) {
				d = 0;
				// Literal mode writes exactly 256 colors, a full 16x16 tile, whatever numpixels
				// says.
				while (d < 256) {
					short c = (short) ((short) (inbuffer[src_idx] & 255) + (short) (inbuffer[(src_idx + 1)] << 8 & 0xFF00));
					src_idx += 2;
					setPixelConverted(d, c);
					d = (short) (d + 1);
				}
				return;
			}
			// bits per packed palette index
			int mini = 8;
			// Example: 5 colors need 4 bits, so each byte holds two indices, high nibble first; 2
			// colors pack eight 1-bit indices per byte.
			mini = color_num > 16 ? 8 : color_num > 4 ? 4 : color_num > 2 ? 2 : 1;
			int rbuf = 0;
			short rbuflen = 0;
			// Keeps going after the last pixel until the current byte's bits are used up, so
			// padding bits are consumed but never written, because of the d < numpixels test.
			while ((d < numpixels) || (0 != rbuflen)) {
				if (rbuflen == 0) {
					rbuf = inbuffer[(src_idx++)] & 255;
					rbuflen = 8;
				}
				rbuflen = (short) (rbuflen - mini);
				int idx = (rbuf >>> rbuflen) & ((1 << mini) - 1) & 0x7F;
				if ((d < numpixels) && (idx != transparent_color_map_index)) {
					setPixelConverted(d, this.palette[idx]);
				}
				d++;
			}
			return;
		}
		if (color_num == 0) {
			while (d < numpixels) {
				short c = (short) ((short) (inbuffer[src_idx] & 255) + (short) (inbuffer[(src_idx + 1)] << 8 & 0xFF00));
				src_idx += 2;
				int run = 1;
				short ext;
				// A literal run always carries at least one count byte: a color followed by 0
				// gives one pixel, and a color followed by 255 and 2 gives 258.
				do {
					ext = (short) (inbuffer[(src_idx++)] & 255);
					run += ext;
				} while (ext == 255);
				if ((run < 0) || (run > numpixels - d)) {
					run = numpixels - d;
				}
				while (run-- > 0) {
					setPixelConverted(d++, c);
				}
			}
		} else {
			while (d < numpixels) {
				short symbol = (short) (inbuffer[(src_idx++)] & 255);
				short run = 1;
				// the high bit announces run-length extension bytes
				if (0 != (symbol & 0x80)) {
					short ext;
					do {
						ext = (short) (inbuffer[(src_idx++)] & 255);
						run = (short) (run + ext);
					} while (ext == 255);
				}
				short index = (short) (symbol & 127);
				if ((run < 0) || (run > numpixels - d)) {
					run = (short) (numpixels - d);
				}
				// index is masked to 7 bits, so only the transparent and too-large cases need
				// skipping here.
				if ((index == transparent_color_map_index) || (index >= color_num)) {
					d += run;
				} else {
					short c = this.palette[index];
					short j = run;
					while (j-- > 0) {
						setPixelConverted(d++, c);
					}
				}
			}
		}
	}

	public void setTarget(int x0, int y0, int fulllinelen, int refpixels[]) {
		// Tile origin as a linear index: x0 32 and y0 16 in a 640-wide buffer give 16 * 640 + 32 =
		// 10272.
		this.offset = (y0 * fulllinelen + x0);
		this.pixels = refpixels;
		this.origin = this.offset;
		this.stride = fulllinelen;
	}

	public void setAdjust(int r, int g, int b) {
		this.redDelta = r;
		this.greenDelta = g;
		this.blueDelta = b;
	}

	public void setPixelRaw(int n, short c) {
		// Pixel numbers run row by row through a 16-wide tile: n 37 is column 5, row 2, so its
		// buffer index is origin + 5 + 2 * stride.
		int offset2 = n % 16 + n / 16 * this.stride;
		// The short is widened with sign extension, so colors with bit 15 set become negative
		// ints.
		this.pixels[(offset2 + this.origin)] = c;
	}

	short quantize(short color) {
		int old_R = color >> 10 & 0x1F;
		int old_G = color >> 5 & 0x1F;
		int old_B = color & 0x1F;
		// Rounds the weighted luminance 0.3R + 0.59G + 0.11B to an integer, then solves for the
		// blue value that gives exactly that luminance, truncating; red and green pass through
		// unchanged.
		int inRef_B = (int) (old_R * 0.3F + old_G * 0.59F + old_B * 0.11F + 0.5D);
		float outRef_B = inRef_B - old_R * 0.3F - old_G * 0.59F;
		int new_B = (int) (outRef_B / 0.11F);

		return (short) ((old_R << 10) + (old_G << 5) + new_B);
	}

	public void setPixelConverted(int n, short c) {
		int offset2 = n % 16 + n / 16 * this.stride;
		this.pixels[(offset2 + this.origin)] = this.converter.pixelToRgb(c);
	}

	public void setPixelAdjusted(int n, short c) {
		int offset2 = n % 16 + n / 16 * this.stride;
		int old_R = 0;
		int old_G = 0;
		int old_B = 0;
		old_R = c >>> 10 & 0x1F;
		old_G = c >>> 5 & 0x1F;
		old_B = c & 0x1F;
		// A zero delta leaves its channel as it is; any other delta is added and the result
		// clamped to 0..31, so R 30 with delta +5 becomes 31.
		if (0 != this.redDelta) {
			old_R += this.redDelta;
			if (old_R < 0) {
				old_R = 0;
			}
			if (old_R > 31) {
				old_R = 31;
			}
		}
		if (0 != this.greenDelta) {
			old_G += this.greenDelta;
			if (old_G < 0) {
				old_G = 0;
			}
			if (old_G > 31) {
				old_G = 31;
			}
		}
		if (0 != this.blueDelta) {
			old_B += this.blueDelta;
			if (old_B < 0) {
				old_B = 0;
			}
			if (old_B > 31) {
				old_B = 31;
			}
		}
		// Builds opaque ARGB with each 5-bit channel at the top of its byte: R 31 becomes 0xF8 in
		// bits 16-23, and the low three bits of each byte stay zero.
		int color = 255 << 24 | old_R << 19 | old_G << 11 | old_B << 3;
		this.pixels[(offset2 + this.origin)] = color;
	}
}
