/*
 * Decodes a JPEG-style stream of 16x16 macroblocks and writes the pixels to a WritableRaster. The
 * constructor builds the static Huffman lookups and the clamp and colour tables. setQuality, or
 * the header word read by decodeFrame or startDecode, chooses and builds four dequantization
 * tables. Each block passes from the bit reader (bitBuffer, bitBufferLow and bitCount, refilled by
 * readInt32LE) through decodeBlockCoefficients and idctBlock into the shared coefficients array,
 * and drawBlock turns those six 8x8 sample blocks into packed RGB. All decoding state lives in
 * fields, so startDecode must run before continueDecode, and continueDecode can be called again to
 * resume at the next block.
 */
package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.DecodedBlockListener;
import com.obterel.javaclient.SystemUtils;

import java.awt.TextField;
import java.awt.image.WritableRaster;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.swing.JFrame;

/**
 * Keeps mutable per-stream decoding state, so one instance decodes one stream at a time; the
 * Huffman lookups, the colour tables and the decoder reference are static and shared by all
 * instances.
 */
public final class JpegDecoder {

	/**
	 * Chooses the word byte order and several decoding paths: 1 makes readInt32LE little-endian, 2
	 * makes decodeBlock call parseHeader, 1 or 2 make setQuality use the preset tables, and 3
	 * makes decodeBlock start the Cr predictor from Cb.
	 */
	public int byteOrder = 1;

	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;
	public static final int KIND_FIVE = 5;

	public static final int COMPONENT_COUNT = 3;
	public static final int SCAN_TWO = 2;
	public static final int SCAN_ONE = 1;
	/**
	 * drawBlock treats mode 0 as greyscale built from the four luma blocks; any other mode, such
	 * as SCAN_TWO, also uses the Cb and Cr blocks.
	 */
	public static final int SCAN_ZERO = 0;
	public static final int SCAN_TWO_ALT = 2;
	public static final int SCAN_THREE = 3;

	public static final boolean FLAG_A = true;
	public static final boolean FLAG_B = true;

	/**
	 * Each 65536-entry table is indexed by the next 16 stream bits. An entry holds the matched
	 * code length in its high 16 bits and the decoded symbol in its low 16 bits, and patterns that
	 * match no code stay 0. The tables are static, so every constructor rebuilds them for all
	 * instances.
	 */
	static public int dcLumaLookup[];
	static public int acLumaLookup[];
	static public int dcChromaLookup[];
	static public int acChromaLookup[];

	/**
	 * For each code length k from 1 to 16 and each canonical code of that length, fills every
	 * 16-bit index whose top k bits equal the code, so one lookup decodes one symbol. Example: the
	 * 3-bit code 010 fills indices 0x4000 to 0x5FFF with (3 << 16) | symbol. j walks the values
	 * array in the same order the codes are assigned. The method reads the four HuffmanTable
	 * objects, so it must run before initTables sets them to null.
	 */
	public void buildHuffmanLookup() {
		dcLumaLookup    = new int[65536];
		acLumaLookup    = new int[65536];
		dcChromaLookup  = new int[65536];
		acChromaLookup  = new int[65536];
		
		int i, j, m, k;
		
		j = 0;
		for (k = 1; k < 17; k++) {
			for (i = 0; i < lumaHuffman[0].codeCounts[k]; i++) {
				// mask keeps the top k of 16 bits, e.g. 0xE000 for k = 3, and theCode left-aligns
				// the code to the same bits so the two compare directly.
				int mask = 0xFFFF >> (16 - k);
				mask = (mask << (16 - k));

				int theCode = (lumaHuffman[0].firstCodes[k] + i) << (16 - k);
				// Scans all 65536 indices for every code, which is costly, but initTables calls
				// this only once per construction.
				for (m = 0; m < 65536; m++) {
					if ((m & mask) == theCode) {
							dcLumaLookup[m] = (k << 16) | HuffmanTable.DC_LUMA_VALUES[j];
					}
				}

				j++;
			}
		}

		j = 0;
		for (k = 1; k < 17; k++) {
			for (i = 0; i < lumaHuffman[1].codeCounts[k]; i++) {
				int mask = 0xFFFF >> (16 - k);
				mask = (mask << (16 - k));

				int theCode = (lumaHuffman[1].firstCodes[k] + i) << (16 - k);
				for (m = 0; m < 65536; m++) {
					if ((m & mask) == theCode) {
							acLumaLookup[m] = (k << 16) | HuffmanTable.DC_CHROMA_VALUES[j];
					}
				}

				j++;
			}
		}

		j = 0;
		for (k = 1; k < 17; k++) {
			for (i = 0; i < chromaHuffman[0].codeCounts[k]; i++) {
				int mask = 0xFFFF >> (16 - k);
				mask = (mask << (16 - k));

				int theCode = (chromaHuffman[0].firstCodes[k] + i) << (16 - k);
				for (m = 0; m < 65536; m++) {
					if ((m & mask) == theCode) {
							dcChromaLookup[m] = (k << 16) | HuffmanTable.AC_LUMA_VALUES[j];
					}
				}

				j++;
			}
		}

		j = 0;
		for (k = 1; k < 17; k++) {
			for (i = 0; i < chromaHuffman[1].codeCounts[k]; i++) {
				int mask = 0xFFFF >> (16 - k);
				mask = (mask << (16 - k));

				int theCode = (chromaHuffman[1].firstCodes[k] + i) << (16 - k);
				for (m = 0; m < 65536; m++) {
					if ((m & mask) == theCode) {
							acChromaLookup[m] = (k << 16) | HuffmanTable.AC_CHROMA_VALUES[j];
					}
				}

				j++;
			}
		}
	}

	/**
	 * These code tables exist only while the lookups are built; after initTables both arrays are
	 * null.
	 */
	HuffmanTable lumaHuffman[];

	HuffmanTable chromaHuffman[];

	/**
	 * Four float tables in natural row-major order with the AAN scale already folded in; idctBlock
	 * picks one by index, with 0 and 1 used by block types 1 and 3 and 2 and 3 used by block types
	 * 0 and 2.
	 */
	float quantTables[][];

	/**
	 * Allocating quantTables before initTables is required, because allocateComponentBuffers fills
	 * that array. Setting the static decoder makes readInt32LE read from this instance.
	 */
	public JpegDecoder(DecodedBlockListener L) {
		JpegDecoder.decoder = this;
		frameListener = L;
		
		inputPos = 0;

		// Table selector 0 is for luma and 1 is for both chroma components;
		// decodeBlockCoefficients maps these selectors to lookup tables.
		dcTableY = 0;
		dcTableCb = 1;
		dcTableCr = 1;
		acTableY = 0;
		acTableCb = 1;
		acTableCr = 1;
		dcPredY = 0;
		dcPredCb = 0;
		dcPredCr = 0;

		lumaHuffman = new HuffmanTable[2];
		lumaHuffman[0] = new HuffmanTable();
		lumaHuffman[1] = new HuffmanTable();

		chromaHuffman = new HuffmanTable[2];
		chromaHuffman[0] = new HuffmanTable();
		chromaHuffman[1] = new HuffmanTable();

		// Holds one 8x8 block of coefficients in natural row-major order; decodeBlockCoefficients
		// writes it and idctBlock reads it.
		coeffBlock = new int[64];
		
		// Holds six 64-entry blocks: four luma blocks at offsets 0 to 192, Cb at 256 and Cr at
		// 320. idctBlock writes 0..255 samples here, and parseHeader puts DC-only coefficients
		// here.
		coefficients = new int[768];

		// extendOffsets[n] ends up as 1 - 2^n. For example, k = 0 adds 1 - 2 to give -1, and k = 1
		// adds 2 - 4 to give -3. readBits adds it to turn a raw n-bit value with a leading 0 into
		// a negative number.
		extendOffsets = new int[17];
		int offset;
		offset = 0;
		extendOffsets[0] = 0;
		for (short k = 0; k <= 15; k++) {
			int j = 1 << k;
			int extend = (1 << (k + 1));
			offset += (j - extend);
			extendOffsets[k + 1] = offset;
		}

		quantTables = new float[4][];
		
		initTables();
		
		initColorTables();
	}
	
	/**
	 * Puts a table selector above an 8-bit index; for example, (1, 5) gives 256 + 5 = 261.
	 */
	int packTableKey(int tableSel, int idx) {
		if (idx > 255 || idx < 0) {
			int outOfRange = 0;
		}
		return (tableSel << 8) | idx;
	}
	
	/**
	 * Runs in this order: allocate the quant tables, build the clamp table, build four canonical
	 * code tables from the paired bit-count and value arrays, then derive the flat lookups from
	 * those code tables.
	 */
	void initTables() {
		allocateComponentBuffers();
		
		initClampTable();

		// The array slots decide which lookup each code table feeds: lumaHuffman[0] feeds
		// dcLumaLookup, lumaHuffman[1] feeds acLumaLookup, chromaHuffman[0] feeds dcChromaLookup
		// and chromaHuffman[1] feeds acChromaLookup.
		lumaHuffman[0].build(HuffmanTable.DC_LUMA_BITS, HuffmanTable.DC_LUMA_VALUES);
		chromaHuffman[0].build(HuffmanTable.AC_LUMA_BITS, HuffmanTable.AC_LUMA_VALUES);
		lumaHuffman[1].build(HuffmanTable.DC_CHROMA_BITS, HuffmanTable.DC_CHROMA_VALUES);
		chromaHuffman[1].build(HuffmanTable.AC_CHROMA_BITS, HuffmanTable.AC_CHROMA_VALUES);

		buildHuffmanLookup();
		
		// the tables are no longer needed once the lookups are built
		lumaHuffman[0] = lumaHuffman[1] = chromaHuffman[0] = chromaHuffman[1] = null;
		lumaHuffman = null; chromaHuffman = null;
	}

	/**
	 * Resetting lastQuality makes the next setQuality rebuild the tables even if the quality is
	 * unchanged, because byteOrder decides which builder runs.
	 */
	public void setByteOrder(int _b) {
		if (byteOrder == _b)
			return;

		byteOrder = _b;
		lastQuality = -1;
	}

	int lastQuality = -1;

	/**
	 * Returns early when the quality is the same as before. The four divisors are cleared and then
	 * set to 16, so buildQuantFromZigzag leaves preset entries unscaled (entry * 16 / 16).
	 * progressiveFlag 0 makes the Y and Cr builders pick the chroma presets.
	 */
	public void setQuality(int q) {
		if (q == lastQuality)	return;

		this.lastQuality = q;

		this.lumaHSampling = 0;
		this.lumaVSampling = 0;
		this.chromaHSampling = 0;
		this.chromaVSampling = 0;
		this.progressiveFlag = 0;

		if (this.chromaHSampling == 0) {
			this.chromaHSampling = 16;
			this.chromaVSampling = 16;
		}

		if (this.lumaHSampling == 0) {
			this.lumaHSampling = 16;
			this.lumaVSampling = 16;
		}

		// Byte orders 1 and 2 use the preset tables chosen by quality. Any other byte order uses
		// percentage scaling of the base tables, which fills only quantTables 0 and 1.
		if (byteOrder == 2 || byteOrder == 1) {
			applyQuality(q);
		} else {
			buildQuantTables(q);
		}
	}

	/**
	 * Example: q = 72 gives (72 - 25) / 10 = 4, and q = 93 becomes 95 and gives 7. Integer
	 * division truncates toward zero, so 16..34 give 0, while 15 and below go negative and are
	 * clamped to 0. Both preset indices get the same value, and cachedQualityIndex records it
	 * before all four tables are rebuilt.
	 */
	private void applyQuality(int q) {
		if (q >= 90)
			q = 95;

		// below 35: 0
		// 35-44: 1
		// 45-54: 2
		// 55-64: 3
		// 65-74: 4
		// 75-84: 5
		// 85-89: 6
		// >= 90: 7
		int val = (q - 25) / 10;

		if (val < 0)		    val = 0;
		else if (val > 7)	    val = 7;

		this.lumaQuantIndex = val;
		this.chromaQuantIndex = val;
		cachedQualityIndex = this.lumaQuantIndex;
		buildAllQuantTables();
	}

	/**
	 * Rounds to the nearest whole percentage; for example, entry 16 at scale 50 gives (800 + 50) /
	 * 100 = 8. A result of 0 becomes 1, so no step is ever zero.
	 */
	public void scaleQuantTable(int scale, int[] src, int[] dst) {
		// scale src into dst, clamped to 1..255
		for (int j = 0; j < 64; j++) {
			int temp = (src[j] * scale + 50) / 100;

			if (temp <= 0)
				temp = 1;

			if (temp > 255)
				temp = 255;

			dst[j] = temp;
		}
	}

	/**
	 * scalefactor is a percentage: q = 25 gives 5000 / 25 = 200 (steps doubled) and q = 75 gives
	 * 200 - 150 = 50 (steps halved). A quality of 0 throws ArithmeticException from 5000 / q. The
	 * base tables are read through zigzagOrder while the destination is indexed naturally. Each
	 * entry is then multiplied by the AAN factors of its row and column, so idctBlock dequantizes
	 * and prescales with one multiply.
	 */
	private void buildQuantTables(int theQuality) {
		int q = theQuality;
		int scalefactor;

		if (q < 50)
			scalefactor = 5000 / q;
		else
			scalefactor = 200 - (q * 2);

		int[] zigQuant = new int[64];
		int[] zigQuant2 = new int[64];

		scaleQuantTable(scalefactor, LUMA_BASE_QUANT, zigQuant);
		scaleQuantTable(scalefactor, CHROMA_BASE_QUANT, zigQuant2);

		for (int i = 0; i < 64; i++) {
			int zz = zigzagOrder[i];
			quantTables[0][i] = (float) zigQuant[zz];
			quantTables[1][i] = (float) zigQuant2[zz];
		}

		int ctr = 0;
		// Entry k is sqrt(2) * cos(k * pi / 16), except entry 0, which is 1. For example, entry 4
		// is sqrt(2) * cos(pi / 4) = 1.
		float aanScaleFactor[] = { 1.0f, 1.387039845f, 1.306562965f, 1.175875602f, 1.0f, 0.785694958f, 0.541196100f, 0.275899379f };

		for (int j = 0; j <= 7; j++) {
			for (int k = 0; k <= 7; k++) {
				quantTables[0][ctr] *= aanScaleFactor[j] * aanScaleFactor[k];
				quantTables[1][ctr] *= aanScaleFactor[j] * aanScaleFactor[k];
				ctr++;
			}
		}
	}

	/**
	 * Drops the top n bits of bitBuffer. bitBuffer always holds the next 32 stream bits, and
	 * bitBufferLow holds bitCount further bits left-aligned; when those run out, a new word is
	 * read and spliced in. Example: with bitCount 5 and n 8, the new low 8 bits of bitBuffer are
	 * the 5 remaining bits plus the top 3 of the new word, bitBufferLow becomes word << 3, and
	 * bitCount becomes 29.
	 */
	private final void consumeBits(int n) {
		if ((bitCount - n) <= 0) {
			int q = readInt32LE();
			bitBuffer = (bitBuffer << n) | ((bitBufferLow | (q >>> bitCount)) >>> (32 - n));
			bitBufferLow = (q << (n - bitCount));
			bitCount = 32 + bitCount - n;
		} else {
			bitBuffer = (bitBuffer << n) | (bitBufferLow >>> (32 - n));
			bitBufferLow = (bitBufferLow << n);
			bitCount = bitCount - n;
		}
	}

	/**
	 * Both bytes are masked, so the result is 0..65535. For example, bytes 0x12 0x34 give 0x3412
	 * when byteOrder is 1 and 0x1234 otherwise.
	 */
	int readUnsignedShort() {
		int retShort;

		if (byteOrder != 1) {
			retShort = (((inputBuffer[inputPos + 0] << 8) & 0xff00) | ((inputBuffer[inputPos + 1]) & 0x00ff));
		} else {
			retShort = (((inputBuffer[inputPos + 1] << 8) & 0xff00) | ((inputBuffer[inputPos + 0]) & 0x00ff));
		}

		inputPos += 2;
		return retShort;
	}

	/**
	 * Returns the top n bits as a signed value using JPEG's extend rule: a leading 0 bit marks a
	 * negative value, which is shifted by extendOffsets[n]. Example for n = 3: bits 010 give 2 - 7
	 * = -5, and bits 110 give 6. It then consumes the n bits the same way consumeBits does.
	 */
	private final int readBits(int n) {
		int q = 0;
		q = (bitBuffer >>> (32 - n)); // top n bits.

		int value = q;
		if ((value & (1 << (n - 1))) == 0)
			value += extendOffsets[n];
		
		if ((bitCount - n) <= 0) {
			q = readInt32LE();
			bitBuffer = (bitBuffer << n) | ((bitBufferLow | (q >>> bitCount)) >>> (32 - n));
			bitBufferLow = (q << (n - bitCount));
			bitCount = 32 + bitCount - n;
		} else {
			bitBuffer = (bitBuffer << n) | (bitBufferLow >>> (32 - n));
			bitBufferLow = (bitBufferLow << n);
			bitCount = bitCount - n;
		}

		return value;
	}

	/**
	 * Decodes one 8x8 block into coeffBlock and returns the updated DC predictor, which the caller
	 * stores back. DC is coded as a size category followed by a difference added to prevDC. Each
	 * AC symbol packs a zero run in its high nibble and a bit size in its low nibble. decodedBlock
	 * is cleared first because only nonzero coefficients are written.
	 */
	int decodeBlockCoefficients(int dcTable, int acTable, int prevDC) {
		int t;

		int k = 0;

		int[] ac2 = JpegDecoder.acLumaLookup;
		
		System.arraycopy(zeroBlock, 0, this.decodedBlock, 0, 64);

		// decodeMcu and decodeBlock pass table 0 for luma and 1 for chroma, so luma DC codes use
		// dcLumaLookup and chroma DC codes use acLumaLookup.
		if (dcTable == 0)	ac2 = dcLumaLookup;

		// The top 16 buffered bits index the lookup, and the high half of the entry says how many
		// of those bits the code used.
		int tmp = ac2[bitBuffer >>> 16];
		t = (tmp & 0xffff);
		consumeBits(((tmp >> 16) & 0xffff));
		
		k = 0;
		int s, r;
		// Category 0 means no difference bits follow, so DC repeats the predictor. Otherwise, for
		// example, prevDC 40 with a difference of -5 gives 35, which becomes the new predictor.
		if (t == 0) {
			this.decodedBlock[0] = prevDC;
		} else {
			int dcDiff = readBits(t);

			this.decodedBlock[0] = prevDC + dcDiff;
			prevDC = this.decodedBlock[0];
		}
		
		k = 1;
		// Luma AC codes use dcChromaLookup, and chroma AC codes (acTable 1) use acChromaLookup.
		ac2 = JpegDecoder.dcChromaLookup;
		if (acTable == 1)		ac2 = acChromaLookup;

		while (true) {
			int tmp2 = ac2[bitBuffer >>> 16];
			s = (tmp2 & 0xffff);

			int n = ((tmp2 >> 16) & 0xffff);

			// Performs the same refill as consumeBits, written inline for the AC loop.
			if ((bitCount - n) <= 0) {
				int q = readInt32LE();
				bitBuffer = (bitBuffer << n) | ((bitBufferLow | (q >>> bitCount)) >>> (32 - n));
				bitBufferLow = (q << (n - bitCount));
				bitCount = 32 + bitCount - n;
			} else {
				bitBuffer = (bitBuffer << n) | (bitBufferLow >>> (32 - n));
				bitBufferLow = (bitBufferLow << n);
				bitCount = bitCount - n;
			}

			// Symbol 0 ends the block early; the remaining coefficients stay zero from the earlier
			// clear.
			if (s == 0)				break;
			
			// 0xF0 advances past 16 zero coefficients without reading a value.
			if (s == 0xf0) {
				k += 16;
				continue;
			}

			// Example: s = 0x23 skips 2 zeros and reads a 3-bit value into the next slot. The mask
			// tests stop once k reaches 64, so a run that passes the block end never writes
			// outside decodedBlock.
			r = s & 0xf;
			k += s >> 4;
			if ((k & 0xffffffc0) != 0)
				break;

			int value = readBits(r);
			this.decodedBlock[k ++] = value;

			if ((k & 0xffffffc0) != 0)
				break;
		}
		
		// un-zigzag
		for (k = 63; k >= 0; --k) {
			// decodedBlock is in scan order, and zigzagOrder maps each natural index to its scan
			// position, so coeffBlock ends up row-major. For example, coeffBlock[8] (row 1, column
			// 0) takes scan slot 2.
			this.coeffBlock[k] = this.decodedBlock[zigzagOrder[k]];
		}
		return prevDC;
	}

	/**
	 * Scales each entry by 16 / val with truncation, clamps it to 1..255, and stores it at the
	 * natural position of scan index i. For example, entry 20 with val 8 gives 40, and with val 16
	 * it stays 20. The callers shown replace a 0 divisor with 16 before building.
	 */
	void buildQuantFromZigzag(int[] zigQuantZigZag, int val, int[] dstQuantTable) {
		for (int i = 0; i < 64; i++) {
			int t = zigQuantZigZag[i] * 16 / val;
			if (t <= 0) t = 1;
			if (t > 255) t = 255;
			dstQuantTable[zigzagOrder[i]] = t;
		}
	}

	/**
	 * Fills quantTables[0]. buildQuantFromZigzag scatters through zigzagOrder and the loop below
	 * gathers through it again, so the two permutations cancel and quantTable[k] is the scaled
	 * scaleTab[k]; the preset tables are therefore laid out in natural row-major order. The AAN
	 * factors are then folded in. A lumaQuantIndex outside 0..7 keeps preset 0.
	 */
	void buildLumaQuant(float[] quantTable) {

		final float aanScaleFactor[] = { 1.0f, 1.387039845f, 1.306562965f, 1.175875602f, 1.0f, 0.785694958f, 0.541196100f,	0.275899379f };

		int[] origQuant = new int[64];

		int[] scaleTab = JpegDecoder.lumaScaleTable0;
		switch (this.lumaQuantIndex) {
			case 0 :
				scaleTab = JpegDecoder.lumaScaleTable0;
				break;
			case 1 :
				scaleTab = lumaScaleTable1;
				break;
			case 2 :
				scaleTab = lumaScaleTable2;
				break;
			case 3 :
				scaleTab = lumaScaleTable3;
				break;
			case 4 :
				scaleTab = lumaScaleTable4;
				break;
			case 5 :
				scaleTab = lumaScaleTable5;
				break;
			case 6 :
				scaleTab = lumaScaleTable6;
				break;
			case 7 :
				scaleTab = lumaScaleTable7;
				break;
		}

		buildQuantFromZigzag(scaleTab, this.lumaHSampling, origQuant);

		for (int k1 = 0; k1 <= 63; k1++)
			quantTable[k1] = origQuant[zigzagOrder[k1]];

		int ctr = 0;
		for (int i = 0; i <= 7; i++) {
			for (int j = 0; j <= 7; j++) {
				quantTable[ctr] *= aanScaleFactor[i] * aanScaleFactor[j];
				ctr++;
			}
		}
	}

	/**
	 * Fills quantTables[1], which decodeMcu and decodeBlock use for chroma alongside luma table 0.
	 * It uses lumaQuantIndex and the lumaVSampling divisor. progressiveFlag 1 picks luma presets,
	 * and any other value picks chroma presets.
	 */
	void buildChromaQuantY(float[] quantTable) {
		final float aanScaleFactor[] = { 1.0f, 1.387039845f, 1.306562965f, 1.175875602f, 1.0f, 0.785694958f, 0.541196100f,	0.275899379f };

		int[] origQuant = new int[64];

		int table[] = JpegDecoder.lumaScaleTable0;
		if (this.progressiveFlag == 1) {
			switch (this.lumaQuantIndex) {
				case 0 :
					table = JpegDecoder.lumaScaleTable0;
					break;
				case 1 :
					table = lumaScaleTable1;
					break;
				case 2 :
					table = lumaScaleTable2;
					break;
				case 3 :
					table = lumaScaleTable3;
					break;
				case 4 :
					table = lumaScaleTable4;
					break;
				case 5 :
					table = lumaScaleTable5;
					break;
				case 6 :
					table = lumaScaleTable6;
					break;
				case 7 :
					table = lumaScaleTable7;
					break;
			}

		} else {
			switch (this.lumaQuantIndex) {
				case 0 :
					table = chromaScaleTable0;
					break;
				case 1 :
					table = chromaScaleTable1;
					break;
				case 2 :
					table = chromaScaleTable2;
					break;
				case 3 :
					table = chromaScaleTable3;
					break;
				case 4 :
					table = chromaScaleTable4;
					break;
				case 5 :
					table = chromaScaleTable5;
					break;
				case 6 :
					table = chromaScaleTable6;
					break;
				case 7 :
					table = chromaScaleTable7;
					break;
			}

		}

		buildQuantFromZigzag(table, this.lumaVSampling, origQuant);

		for (int k1 = 0; k1 <= 63; k1++)
			quantTable[k1] = origQuant[zigzagOrder[k1]];

		int ctr = 0;
		for (int i = 0; i <= 7; i++) {
			for (int j = 0; j <= 7; j++) {
				quantTable[ctr] *= aanScaleFactor[i] * aanScaleFactor[j];
				ctr++;
			}
		}

	}
	
	/**
	 * Fills quantTables[2] from the luma presets chosen by chromaQuantIndex, divided by
	 * chromaHSampling; decodeMcu uses this table for the luma blocks of block types 0 and 2.
	 */
	void buildChromaQuantCb(float[] quantTable) {
		final float aanScaleFactor[] = { 1.0f, 1.387039845f, 1.306562965f, 1.175875602f, 1.0f, 0.785694958f, 0.541196100f,	0.275899379f };

		int[] origQuant = new int[64];

		int table[] = JpegDecoder.lumaScaleTable0;
		switch (this.chromaQuantIndex) {
			case 0 :
				table = JpegDecoder.lumaScaleTable0;
				break;
			case 1 :
				table = lumaScaleTable1;
				break;
			case 2 :
				table = lumaScaleTable2;
				break;
			case 3 :
				table = lumaScaleTable3;
				break;
			case 4 :
				table = lumaScaleTable4;
				break;
			case 5 :
				table = lumaScaleTable5;
				break;
			case 6 :
				table = lumaScaleTable6;
				break;
			case 7 :
				table = lumaScaleTable7;
				break;
		}

		buildQuantFromZigzag(table, this.chromaHSampling, origQuant);

		for (int i = 0; i <= 63; i++)
			quantTable[i] = origQuant[zigzagOrder[i]];

		int ctr = 0;
		for (int k1 = 0; k1 <= 7; k1++) {
			for (int k2 = 0; k2 <= 7; k2++) {
				quantTable[ctr] *= aanScaleFactor[k1] * aanScaleFactor[k2];
				ctr++;
			}
		}
	}

	/**
	 * Fills quantTables[3], which is used for the chroma blocks of block types 0 and 2. Presets
	 * are chosen by chromaQuantIndex and progressiveFlag as in buildChromaQuantY, and the divisor
	 * is chromaVSampling.
	 */
	void buildChromaQuantCr(float[] quantTable) {
		final float aanScaleFactor[] = { 1.0f, 1.387039845f, 1.306562965f, 1.175875602f, 1.0f, 0.785694958f, 0.541196100f,	0.275899379f };

		int[] origQuant = new int[64];

		int table[] = JpegDecoder.lumaScaleTable0;
		if (this.progressiveFlag == 1) {
			switch (this.chromaQuantIndex) {
				case 0 :
					table = JpegDecoder.lumaScaleTable0;
					break;
				case 1 :
					table = lumaScaleTable1;
					break;
				case 2 :
					table = lumaScaleTable2;
					break;
				case 3 :
					table = lumaScaleTable3;
					break;
				case 4 :
					table = lumaScaleTable4;
					break;
				case 5 :
					table = lumaScaleTable5;
					break;
				case 6 :
					table = lumaScaleTable6;
					break;
				case 7 :
					table = lumaScaleTable7;
					break;
			}

		} else {
			switch (this.chromaQuantIndex) {
				case 0 : table = chromaScaleTable0; break;
				case 1 : table = chromaScaleTable1; break;
				case 2 : table = chromaScaleTable2; break;
				case 3 : table = chromaScaleTable3; break;
				case 4 : table = chromaScaleTable4; break;
				case 5 : table = chromaScaleTable5; break;
				case 6 : table = chromaScaleTable6; break;
				case 7 : table = chromaScaleTable7; break;
			}
		}

		buildQuantFromZigzag(table, this.chromaVSampling, origQuant);

		for (int i = 0; i <= 63; i++)
			quantTable[i] = origQuant[zigzagOrder[i]];

		int ctr = 0;
		for (int k1 = 0; k1 <= 7; k1++) {
			for (int k2 = 0; k2 <= 7; k2++) {
				quantTable[ctr] *= aanScaleFactor[k1] * aanScaleFactor[k2];
				ctr++;
			}
		}
	}

	/**
	 * Rebuilds all four tables in place. idctBlock reads them by index, so every later block uses
	 * the new values. Always returns 1.
	 */
	int buildAllQuantTables() {
		buildLumaQuant(quantTables[0]);

		buildChromaQuantY(quantTables[1]);

		buildChromaQuantCb(quantTables[2]);

		buildChromaQuantCr(quantTables[3]);

		return 1;
	}

	/**
	 * Dequantizes and inverse-transforms one block with a separable AAN-style IDCT in fixed point:
	 * constants are scaled by 256, and each product is shifted right by 8. The column pass writes
	 * to idctWork, then the row pass writes 64 clamped samples to coefficients starting at dst.
	 * The coefficient block must be in natural order to match the quant table entries.
	 */
	void idctBlock(int[] block, int dst, int quantTable) {
		int col, row;
		int blkPtr = 0;
		int dstPtr = dst;
		
		int tmp0, tmp1, tmp2, tmp3;
		int tmp10, tmp11, tmp12, tmp13;
		int z5;
		
		int w[] = this.idctWork;
		int wkPtr = 0;
		
		// When a column's seven AC terms are zero, its inverse transform is constant, so the
		// dequantized DC is copied to all eight rows and the multiplies are skipped.
		for (col = 8; col > 0; col--) {
			if ((block[blkPtr + 8] | block[blkPtr + 8 * 2] | block[blkPtr + 8 * 3] | block[blkPtr + 8 * 4]
			     | block[blkPtr + 8 * 5] | block[blkPtr + 8 * 6] | block[blkPtr + 8 * 7]) == 0) {
				
				int x = (int) ((block[blkPtr + 8 * 0] * this.quantTables[quantTable][blkPtr + 8 * 0]));

				w[wkPtr + 8 * 0] = x;
				w[wkPtr + 8 * 1] = x;
				w[wkPtr + 8 * 2] = x;
				w[wkPtr + 8 * 3] = x;
				w[wkPtr + 8 * 4] = x;
				w[wkPtr + 8 * 5] = x;
				w[wkPtr + 8 * 6] = x;
				w[wkPtr + 8 * 7] = x;

				blkPtr++;
				wkPtr++;
			} else {
				tmp0 = (int) (block[blkPtr + 8 * 0]* this.quantTables[quantTable][blkPtr + 8 * 0]);
				tmp1 = (int) (block[blkPtr + 8 * 2]* this.quantTables[quantTable][blkPtr + 8 * 2]);
				tmp2 = (int) (block[blkPtr + 8 * 4]* this.quantTables[quantTable][blkPtr + 8 * 4]);
				tmp3 = (int) (block[blkPtr + 8 * 6]* this.quantTables[quantTable][blkPtr + 8 * 6]);

				tmp10 = tmp0 + tmp2;
				tmp11 = tmp0 - tmp2;

				tmp13 = tmp1 + tmp3;
				tmp12 = ((IDCT_K2 * (tmp1 - tmp3)) >> 8) - tmp13; // 1.414213562 * (tmp1-tmp3)

				tmp0 = tmp10 + tmp13;
				tmp3 = tmp10 - tmp13;
				tmp1 = tmp11 + tmp12;
				tmp2 = tmp11 - tmp12;

				// Odd part

				int tmp4 = (int) (block[blkPtr + 8 * 1]* this.quantTables[quantTable][blkPtr + 8 * 1]);
				int tmp5 = (int) (block[blkPtr + 8 * 3]* this.quantTables[quantTable][blkPtr + 8 * 3]);
				int tmp6 = (int) (block[blkPtr + 8 * 5]* this.quantTables[quantTable][blkPtr + 8 * 5]);
				int tmp7 = (int) (block[blkPtr + 8 * 7]* this.quantTables[quantTable][blkPtr + 8 * 7]);

				int z13_ = tmp6 + tmp5;
				int z10_ = tmp6 - tmp5;
				int z11_ = tmp4 + tmp7;
				int z12_ = tmp4 - tmp7;

				tmp7 = z11_ + z13_;
				tmp11 = ((IDCT_K2 * (z11_ - z13_)) >> 8); // 1.414213562

				z5 = ((IDCT_K3 * (z10_ + z12_)) >> 8);// 1.847759065
				tmp10 = ((IDCT_K1 * z12_) >> 8) - z5;// 1.082392200
				tmp12 = ((-IDCT_K4 * z10_) >> 8) + z5;// -2.613125930

				tmp6 = tmp12 - tmp7;
				tmp5 = tmp11 - tmp6;
				tmp4 = tmp10 + tmp5;

				w[wkPtr + 8 * 0] = tmp0 + tmp7;
				w[wkPtr + 8 * 7] = tmp0 - tmp7;
				w[wkPtr + 8 * 1] = tmp1 + tmp6;
				w[wkPtr + 8 * 6] = tmp1 - tmp6;
				w[wkPtr + 8 * 2] = tmp2 + tmp5;
				w[wkPtr + 8 * 5] = tmp2 - tmp5;
				w[wkPtr + 8 * 4] = tmp3 + tmp4;
				w[wkPtr + 8 * 3] = tmp3 - tmp4;

				blkPtr++;
				wkPtr++;
			}
		}

		int out = dstPtr;
		wkPtr = 0;

		for (row = 0; row < 8; row++) {
			int wrk = wkPtr;

			tmp10 = w[wrk + 0] + w[wrk + 4];
			tmp11 = w[wrk + 0] - w[wrk + 4];

			tmp13 = w[wrk + 2] + w[wrk + 6];
			tmp12 = ((IDCT_K2 * (w[wrk + 2] - w[wrk + 6])) >> 8) - tmp13; // 1.414213562 * (tmp1-tmp3)

			tmp0 = tmp10 + tmp13;
			tmp3 = tmp10 - tmp13;
			tmp1 = tmp11 + tmp12;
			tmp2 = tmp11 - tmp12;

			// Odd part

			int tmp4 = w[wrk + 1];
			int tmp5 = w[wrk + 3];
			int tmp6 = w[wrk + 5];
			int tmp7 = w[wrk + 7];

			int z13_ = (tmp6 + tmp5);
			int z10_ = (tmp6 - tmp5);
			int z11_ = tmp4 + tmp7;
			int z12_ = tmp4 - tmp7;

			tmp7 = z11_ + z13_;
			tmp11 = ((IDCT_K2 * (z11_ - z13_)) >> 8); // 1.414213562

			z5 = ((IDCT_K3 * (z10_ + z12_)) >> 8);// 1.847759065
			tmp10 = ((IDCT_K1 * z12_) >> 8) - z5;// 1.082392200
			tmp12 = ((-IDCT_K4 * z10_) >> 8) + z5;// -2.613125930

			tmp6 = tmp12 - tmp7;
			tmp5 = tmp11 - tmp6;
			tmp4 = tmp10 + tmp5;

			// descale, level shift by 128 and clamp through the table
			coefficients[out + 0] = clampTable[((3 << 7) + ((tmp0  + tmp7 ) >> 3)) & 0x3ff];
			coefficients[out + 7] = clampTable[((3 << 7) + ((tmp0  - tmp7 ) >> 3)) & 0x3ff];
			coefficients[out + 1] = clampTable[((3 << 7) + ((tmp1  + tmp6 ) >> 3)) & 0x3ff];
			coefficients[out + 6] = clampTable[((3 << 7) + ((tmp1  - tmp6 ) >> 3)) & 0x3ff];
			coefficients[out + 2] = clampTable[((3 << 7) + ((tmp2  + tmp5 ) >> 3)) & 0x3ff];
			coefficients[out + 5] = clampTable[((3 << 7) + ((tmp2  - tmp5 ) >> 3)) & 0x3ff];
			coefficients[out + 4] = clampTable[((3 << 7) + ((tmp3  + tmp4 ) >> 3)) & 0x3ff];
			coefficients[out + 3] = clampTable[((3 << 7) + ((tmp3  - tmp4 ) >> 3)) & 0x3ff];
			
			wkPtr += 8;
			out += 8;
		}

	}

	// reads four bytes, little-endian when byteOrder is 1, big-endian otherwise
	public static final int readInt32LE() {
		// Because the method is static, it reads from decoder, the most recently constructed
		// instance, not necessarily the caller. The bit reader calls it whenever bitBufferLow runs
		// dry.
		int value;
		if (decoder.byteOrder == 1) {
			value = decoder.inputBuffer[decoder.inputPos + 0] & 0xff | decoder.inputBuffer[decoder.inputPos + 1] << 8 & 0xff00
					| decoder.inputBuffer[decoder.inputPos + 2] << 16 & 0xff0000 | decoder.inputBuffer[decoder.inputPos + 3] << 24 & 0xff000000;
		} else {
			value = decoder.inputBuffer[decoder.inputPos + 3] & 0xff | decoder.inputBuffer[decoder.inputPos + 2] << 8 & 0xff00
					| decoder.inputBuffer[decoder.inputPos + 1] << 16 & 0xff0000 | decoder.inputBuffer[decoder.inputPos + 0] << 24 & 0xff000000;
		}
		decoder.inputPos += 4;
		return value;
	}

	/**
	 * Always reads big-endian, whatever byteOrder is; decodeFrame and startDecode use it for the
	 * block count and the header word. For example, bytes 00 00 01 2C give 300.
	 */
	int readInt32BE() {
		int value = inputBuffer[inputPos + 3] & 0xff | inputBuffer[inputPos + 2] << 8 & 0xff00 | inputBuffer[inputPos + 1] << 16 & 0xff0000
				| inputBuffer[inputPos + 0] << 24 & 0xff000000;
		inputPos += 4;
		return value;
	}

	/**
	 * Performs the same step as consumeBits; the decode loops use it to drop the 2-bit block type
	 * or the 16-bit type-plus-position field.
	 */
	void skipBits(int n) {
		if ((bitCount - n) <= 0) {
			int q = readInt32LE();
			bitBuffer = (bitBuffer << n) | ((bitBufferLow | (q >>> bitCount)) >>> (32 - n));
			bitBufferLow = (q << (n - bitCount));
			bitCount = 32 + bitCount - n;
		} else {
			bitBuffer = (bitBuffer << n) | (bitBufferLow >>> (32 - n));
			bitBufferLow = (bitBufferLow << n);
			bitCount = bitCount - n;
		}
	}

	/**
	 * Records the block just drawn in outX and outY for the listener, then moves to the next
	 * position in raster order. width is already rounded up to a multiple of 16, so the column
	 * wrap matches cols; past the last row, mcuY wraps to 0. Example with width 1008: after column
	 * 62 comes column 0 of the next row.
	 */
	void nextBlock() {
		outX = mcuX;
		outY = mcuY;
		mcuX++;
		if (mcuX >= width >> 4) {
			mcuY++;
			if (mcuY >= height + 15 >> 4) {
				mcuY = 0;
			}
			mcuX = 0;
		}
		blockCount++;
	}

	/**
	 * Writes the first outLength bytes of data to a fixed file; any exception is printed and the
	 * method returns normally.
	 */
	void dumpInput(byte[] data) {
		try {
			FileOutputStream stream = new FileOutputStream("d:\\jpegdump.bin");
			stream.write(data, 0, outLength);
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Decodes a whole frame in one call. The data holds a big-endian block count, a big-endian
	 * header word, and then the bit stream, read in words by readInt32LE. Returns the block count
	 * once that many blocks are decoded, or 1 as soon as a block position falls outside the grid.
	 */
	public int decodeFrame(byte[] data, int frameWidth, int frameHeight, WritableRaster raster) {
		this.inputBuffer = data;
		width = frameWidth;
		height = frameHeight;
		int cols = frameWidth + 15 >> 4;
		int rows = frameHeight + 15 >> 4;
		inputPos = 0;
		dcTableY = 0;
		dcTableCb = 1;
		dcTableCr = 1;
		acTableY = 0;
		acTableCb = 1;
		acTableCr = 1;
		dcPredY = 0;
		dcPredCb = 0;
		dcPredCr = 0;
		// Rounds the dimensions up to a multiple of 16. For example, 1000 becomes 1008. cols also
		// rounds up, so a partial last column is addressed.
		int widthRest = width & 0xf;
		if (widthRest != 0) {
			width = width + 16 - widthRest;
		}
		int heightRest = height & 0xf;
		if (heightRest != 0) {
			height = height + 16 - heightRest;
		}
		int total = readInt32BE();
		int header = readInt32BE();
		// Header bits 16-20 hold the luma divisors, 24-28 the chroma divisors, 8-10 the luma
		// preset index, 21-23 the chroma preset index, and bit 31 progressiveFlag. A divisor field
		// of 0 means 16.
		lumaHSampling = (header & 0x1f0000) >> 16;
		lumaVSampling = (header & 0x1f0000) >> 16;
		chromaHSampling = header >>> 24 & 0x1f;
		chromaVSampling = header >>> 24 & 0x1f;
		lumaQuantIndex = (header & 0x700) >> 8;
		chromaQuantIndex = (header & 0xe00000) >> 21;
		progressiveFlag = header >>> 31 & 1;
		if (chromaHSampling == 0) {
			chromaHSampling = 16;
			chromaVSampling = 16;
		}
		if (lumaHSampling == 0) {
			lumaHSampling = 16;
			lumaVSampling = 16;
		}
		// Tables are rebuilt when the preset indices, divisors or progressiveFlag change.
		if (cachedQualityIndex != quantKey()) {
			buildAllQuantTables();
			cachedQualityIndex = quantKey();
		}
		// Primes the reader with 64 bits; from here on, inputPos runs up to 8 bytes ahead of the
		// bits actually consumed.
		bitBuffer = readInt32LE();
		bitBufferLow = readInt32LE();
		mcuY = 0;
		mcuX = 0;
		outY = 0;
		outX = 0;
		bitCount = 32;
		dcPredCr = 0;
		dcPredCb = 0;
		dcPredY = 0;
		blockCount = 0;
		// the top two bits select the block type; types 2 and 3 carry an explicit position
		while (blockCount < total) {
			if ((bitBuffer >>> 30 & 3) == 1) {
				if (mcuX >= cols) {
					return 1;
				}
				if (mcuY >= rows) {
					return 1;
				}
				skipBits(2);
				decodeMcu(mcuX, mcuY, raster, 0);
				nextBlock();
			} else if ((bitBuffer >>> 30 & 3) == 3) {
				// For an explicit position, the column is 7 bits (29-23) and the row is 7 bits
				// (22-16). For example, top bits 0xC282 mean type 3, column 5, row 2, and all 16
				// bits are then skipped.
				mcuX = (bitBuffer & 0x3f800000) >>> 23;
				mcuY = (bitBuffer & 0x7f0000) >>> 16;
				if (mcuX >= cols) {
					return 1;
				}
				if (mcuY >= rows) {
					return 1;
				}
				skipBits(16);
				decodeMcu(mcuX, mcuY, raster, 0);
				nextBlock();
			} else if ((bitBuffer >>> 30 & 3) == 0) {
				if (mcuX >= cols) {
					return 1;
				}
				if (mcuY >= rows) {
					return 1;
				}
				skipBits(2);
				// Types 0 and 2 pass quant set 2, so luma uses quantTables[2] and chroma uses
				// quantTables[3]; types 1 and 3 use tables 0 and 1.
				decodeMcu(mcuX, mcuY, raster, 2);
				nextBlock();
			} else {
				if ((bitBuffer >>> 30 & 3) != 2) {
					return total;
				}
				mcuX = (bitBuffer & 0x3f800000) >>> 23;
				mcuY = (bitBuffer & 0x7f0000) >>> 16;
				if (mcuX >= cols) {
					return 1;
				}
				if (mcuY >= rows) {
					return 1;
				}
				skipBits(16);
				decodeMcu(mcuX, mcuY, raster, 2);
				nextBlock();
			}
			// Reports the 16x16 pixel rectangle of the block just drawn; for example, outX 5 and
			// outY 2 give x 80 and y 32.
			if (frameListener != null) {
				frameListener.onEvent(total, outX << 4, outY << 4, 16, 16);
			}
		}
		return total;
	}

	/**
	 * Returns the block count that startDecode read from the stream header.
	 */
	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * Performs the same setup as decodeFrame, but starts at offset and keeps the block count in
	 * frameCount and the grid size in mcuCols and mcuRows, so continueDecode can resume later with
	 * that state.
	 */
	public int startDecode(byte[] data, int offset, int length, boolean decodeAll, int frameWidth, int frameHeight, WritableRaster raster) {
		this.inputBuffer = data;
		width = frameWidth;
		height = frameHeight;
		mcuCols = frameWidth + 15 >> 4;
		mcuRows = frameHeight + 15 >> 4;
		this.inputPos = offset;
		dcTableY = 0;
		dcTableCb = 1;
		dcTableCr = 1;
		acTableY = 0;
		acTableCb = 1;
		acTableCr = 1;
		dcPredY = 0;
		dcPredCb = 0;
		dcPredCr = 0;
		int widthRest = width & 0xf;
		if (widthRest != 0) {
			width = width + 16 - widthRest;
		}
		int heightRest = height & 0xf;
		if (heightRest != 0) {
			height = height + 16 - heightRest;
		}
		frameCount = readInt32BE();
		int header = readInt32BE();
		lumaHSampling = (header & 0x1f0000) >> 16;
		lumaVSampling = (header & 0x1f0000) >> 16;
		chromaHSampling = header >>> 24 & 0x1f;
		chromaVSampling = header >>> 24 & 0x1f;
		lumaQuantIndex = (header & 0x700) >> 8;
		chromaQuantIndex = (header & 0xe00000) >> 21;
		progressiveFlag = header >>> 31 & 1;
		if (chromaHSampling == 0) {
			chromaHSampling = 16;
			chromaVSampling = 16;
		}
		if (lumaHSampling == 0) {
			lumaHSampling = 16;
			lumaVSampling = 16;
		}
		if (cachedQualityIndex != quantKey()) {
			buildAllQuantTables();
			cachedQualityIndex = quantKey();
		}
		bitBuffer = readInt32LE();
		bitBufferLow = readInt32LE();
		mcuY = 0;
		mcuX = 0;
		outY = 0;
		outX = 0;
		bitCount = 32;
		dcPredCr = 0;
		dcPredCb = 0;
		dcPredY = 0;
		blockCount = 0;
		// Java reads this.inputPos before calling continueDecode, so the sum uses the position
		// just after the two header words and the 8 primed bytes.
		return this.inputPos + continueDecode(length, decodeAll, raster);
	}

	// decodes while at least 512 bytes of the given length remain, or to the end when decodeAll is set
	public int continueDecode(int length, boolean decodeAll, WritableRaster raster) {
		// Consumption is measured as growth of inputPos, which includes the bit reader's
		// read-ahead. Returns length minus the bytes consumed in this call, or 1 when a position
		// leaves the grid. Every position and predictor stays in fields, so the next call
		// continues with the next block.
		int startPos = this.inputPos;
		// Example: with length 4096 and 3700 bytes consumed, 396 remain, which is under 512, so
		// the loop stops unless decodeAll is set.
		while (blockCount < frameCount && (decodeAll || length - (this.inputPos - startPos) >= 512)) {
			if ((bitBuffer >>> 30 & 3) == 1) {
				if (mcuX >= mcuCols) {
					return 1;
				}
				if (mcuY >= mcuRows) {
					return 1;
				}
				skipBits(2);
				decodeMcu(mcuX, mcuY, raster, 0);
				nextBlock();
			} else if ((bitBuffer >>> 30 & 3) == 3) {
				mcuX = (bitBuffer & 0x3f800000) >>> 23;
				mcuY = (bitBuffer & 0x7f0000) >>> 16;
				if (mcuX >= mcuCols) {
					return 1;
				}
				if (mcuY >= mcuRows) {
					return 1;
				}
				skipBits(16);
				decodeMcu(mcuX, mcuY, raster, 0);
				nextBlock();
			} else if ((bitBuffer >>> 30 & 3) == 0) {
				if (mcuX >= mcuCols) {
					return 1;
				}
				if (mcuY >= mcuRows) {
					return 1;
				}
				skipBits(2);
				decodeMcu(mcuX, mcuY, raster, 2);
				nextBlock();
			} else {
				if ((bitBuffer >>> 30 & 3) != 2) {
					break;
				}
				mcuX = (bitBuffer & 0x3f800000) >>> 23;
				mcuY = (bitBuffer & 0x7f0000) >>> 16;
				if (mcuX >= mcuCols) {
					return 1;
				}
				if (mcuY >= mcuRows) {
					return 1;
				}
				skipBits(16);
				decodeMcu(mcuX, mcuY, raster, 2);
				nextBlock();
			}
			if (frameListener != null) {
				frameListener.onEvent(frameCount, outX << 4, outY << 4, 16, 16);
			}
		}
		return length - (this.inputPos - startPos);
	}

	/**
	 * Requires quantTables to already have four slots; the constructor allocates them before
	 * calling initTables.
	 */
	void allocateComponentBuffers() {
		for (int i = 0; i <= 3; i++) {
			quantTables[i] = new float[64];
		}
	}

	/**
	 * Lays out the table for idctBlock's 10-bit index of 384 plus the sample. Indices 0-255 give
	 * 0, 256-511 give 0-255, 512-895 give 255, 896-1279 give 0 (negative values that wrapped under
	 * the mask), and 1280-1407 give 0-127.
	 */
	void initClampTable() {
		clampTable = new int[1408];
		for (int i = 0; i < 256; i++) {
			clampTable[i] = 0;
		}
		for (int i = 0; i < 256; i++) {
			clampTable[256 + i] = i;
		}
		for (int i = 256; i < 640; i++) {
			clampTable[256 + i] = 255;
		}
		for (int i = 0; i < 384; i++) {
			clampTable[896 + i] = 0;
		}
		for (int i = 0; i < 128; i++) {
			clampTable[256 + i + 1024] = i;
		}
	}

	/**
	 * The value must lie in -256..1151 to stay inside the table; for example, 300 gives index 556,
	 * which yields 255.
	 */
	int clampValue(int value) {
		return clampTable[256 + value];
	}

	/**
	 * Decodes a 4:2:0 macroblock: four luma blocks sharing dcPredY, then one Cb block and one Cr
	 * block. Each block is inverse-transformed into its 64-entry slot of coefficients. Luma uses
	 * table quantTable and chroma uses quantTable + 1. drawBlock then renders the result in
	 * colour. Returns 1.
	 */
	int decodeMcu(int x, int y, WritableRaster raster, int quantTable) {
		componentIndex = 0;
		int dst = 0;
		dcPredY = decodeBlockCoefficients(dcTableY, acTableY, dcPredY);
		idctBlock(coeffBlock, dst, quantTable);
		dst += 64;
		componentIndex = 1;
		dcPredY = decodeBlockCoefficients(dcTableY, acTableY, dcPredY);
		idctBlock(coeffBlock, dst, quantTable);
		dst += 64;
		componentIndex = 2;
		dcPredY = decodeBlockCoefficients(dcTableY, acTableY, dcPredY);
		idctBlock(coeffBlock, dst, quantTable);
		dst += 64;
		componentIndex = 3;
		dcPredY = decodeBlockCoefficients(dcTableY, acTableY, dcPredY);
		idctBlock(coeffBlock, dst, quantTable);
		dst += 64;
		componentIndex = 4;
		dcPredCb = decodeBlockCoefficients(dcTableCb, acTableCb, dcPredCb);
		idctBlock(coeffBlock, dst, quantTable + 1);
		dst += 64;
		componentIndex = 5;
		dcPredCr = decodeBlockCoefficients(dcTableCr, acTableCr, dcPredCr);
		idctBlock(coeffBlock, dst, quantTable + 1);
		blockMode = SCAN_TWO;
		drawBlock(x, y, coefficients, blockMode, raster);
		return 1;
	}
	
	/**
	 * Holds the column-pass results of idctBlock, reused by every call.
	 */
	int[] idctWork = new int[64];

	/**
	 * Fixed-point factors scaled by 256: 277/256 ≈ 1.082, 362/256 ≈ 1.414, 473/256 ≈ 1.848 and
	 * 669/256 ≈ 2.613.
	 */
	public static final int IDCT_K1 = 277;
	public static final int IDCT_K2 = 362;
	public static final int IDCT_K3 = 473;
	public static final int IDCT_K4 = 669;

	private static final int DEFAULT_MARKER = 0;

	/**
	 * Per-table divisors from the header. 16 leaves preset entries unchanged, and smaller values
	 * make the steps coarser, e.g. 8 doubles them.
	 */
	int lumaHSampling;
	int lumaVSampling;
	int chromaHSampling;
	int chromaVSampling;
	
	int outLength = 0;

	private byte[] inputBuffer;
	
	/**
	 * Set by each constructor; readInt32LE reads its buffer, position and byte order.
	 */
	private static JpegDecoder decoder;

	/**
	 * Counts bytes pulled into the bit reader, not bits consumed.
	 */
	private int inputPos;

	/**
	 * bitBuffer is the next 32 bits, MSB first; bitBufferLow holds bitCount more bits,
	 * left-aligned.
	 */
	int bitBuffer;
	int bitBufferLow;
	int bitCount;

	/**
	 * Preset indices 0-7, from 3-bit header fields or from applyQuality; a higher index picks
	 * finer tables.
	 */
	int lumaQuantIndex;
	int chromaQuantIndex;

	/**
	 * Taken from header bit 31; a value of 1 makes buildChromaQuantY and buildChromaQuantCr use
	 * luma presets.
	 */
	int progressiveFlag;

	/**
	 * Number of blocks startDecode expects, which bounds continueDecode's loop.
	 */
	int frameCount;
	int mcuCols, mcuRows;
	/**
	 * Output mode for drawBlock: 0 for grey, otherwise colour.
	 */
	int blockMode;
	/**
	 * A 16x16 tile of packed 0xRRGGBB values in row-major order; drawBlock compacts it to width w
	 * when the tile is cut.
	 */
	int[] rgbPixels = new int[256]; // 16*16
	int[] yuvPlanes;

	/**
	 * mcuX and mcuY hold the next block position, and outX and outY hold the position just
	 * decoded.
	 */
	int mcuX, mcuY, outX, outY;
	int componentIndex;
	/**
	 * DC predictors, carried from block to block within a frame.
	 */
	int dcPredY, dcPredCb, dcPredCr;
	int dcTableY, dcTableCb, dcTableCr;
	int acTableY, acTableCb, acTableCr;
	int[] cbSamples = new int[64 * 4];
	int[] crSamples = new int[64 * 4];
	/**
	 * Cursors for convertYuvRows. They start at Cb slot 256, Cr slot 320, luma 0 and pixel 0,
	 * matching the coefficients layout, and they advance as it runs.
	 */
	int cbOffset = 64 * 4;
	int crOffset = 64 * 4 + 64;
	int yOffset = 0;
	int rgbOffset = 0;
	int[] coeffBlock;
	int[] coefficients;
	int[] extendOffsets;
	int[] clampTable;

	/**
	 * Number of blocks decoded so far in the current frame.
	 */
	int blockCount;
	DecodedBlockListener frameListener = null;

	/**
	 * Indexed by 8-bit samples and scaled by 256; the +128 rounding is folded into the Cr and Cb
	 * terms. initColorTables fills them.
	 */
	static public int yToRgb[] = new int[256];
	static public int crToR[] = new int[256];
	static public int cbToG[] = new int[256];
	static public int crToG[] = new int[256];
	static public int cbToB[] = new int[256];

	/**
	 * Target of the zeroing routines that main times.
	 */
	static int[] scratchBlock = new int[64];

	/**
	 * Sixty-four zeros, copied over decodedBlock before each block is decoded.
	 */
	static int[] zeroBlock = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Fills studio-range YCbCr to RGB terms in fixed point. Example: Y 235 with Cb = Cr = 128
	 * gives yToRgb 65262, and the chroma terms add only the 128 rounding, so drawBlock produces
	 * white.
	 */
	public static void initColorTables() {
		int i;

		for (i = 0; i < 256; i++) {
			int y = i;
			int cr = i;
			int cb = i;

			yToRgb[y] = 298 * (y - 16);

			crToR[cr] = 409 * (cr - 128) + 128;

			cbToG[cb] = -100 * (cb - 128);
			crToG[cr] = -208 * (cr - 128) + 128;

			cbToB[cb] = 516 * (cb - 128) + 128;
		}
	}
	
	/**
	 * Rounded up to a multiple of 16 by decodeFrame and startDecode; nextBlock wraps on width and
	 * height.
	 */
	public int width;
	public int height;

	/**
	 * Base tables for buildQuantTables, stored in scan order and read through zigzagOrder.
	 */
	static int[] LUMA_BASE_QUANT = { 16, 11, 12, 14, 12, 10, 16, 14, 13, 14, 18, 17, 16, 19, 24,
		40, 26, 24, 22, 22, 24, 49, 35, 37, 29, 40, 58, 51, 61, 60, 57, 51, 56, 55, 64, 72,
		92, 78, 64, 68, 87, 69, 55, 56, 80, 109, 81, 87, 95, 98, 103, 104, 103, 62, 77, 113,
		121, 112, 100, 120, 92, 101, 103, 99 };

	static int[] CHROMA_BASE_QUANT = {
		17, 18, 18, 24, 21, 24, 47, 26, 26, 47, 99, 66, 56, 66, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99 };

	/**
	 * Coefficients of the block being decoded, in scan order.
	 */
	int[] decodedBlock = new int[64];

	/**
	 * Maps a natural index to its scan position; for example, zigzagOrder[8] = 2 because row 1,
	 * column 0 is third in the scan.
	 */
	public static final int zigzagOrder[] = {
		0, 1, 5, 6, 14, 15, 27, 28,	2, 4, 7, 13, 16, 26, 29, 42,
		3, 8, 12, 17, 25, 30, 41, 43, 9, 11, 18, 24, 31, 40, 44, 53,
		10, 19, 23, 32, 39, 45, 52, 54, 20, 22, 33, 38, 46, 51, 55, 60,
		21, 34, 37, 47, 50, 56, 59, 61,	35, 36, 48, 49, 57, 58, 62, 63
	};

	/**
	 * Presets in natural row-major order. A higher index gives smaller steps: table 7 starts 2, 1,
	 * 1, while table 0 starts 20, 13, 12.
	 */
	public static final int lumaScaleTable7[] = {
		2, 1, 1, 2, 3, 5, 6, 7,
		1, 1, 1, 2, 3, 7, 7, 6,
		1, 1, 2, 3, 5, 7, 8, 7,
		1, 2, 2, 3, 6, 10, 10, 7,
		2, 2, 4, 7, 8, 13, 12, 9,
		3, 4, 6, 8, 10, 13, 14, 11,
		6, 8, 9, 10, 12, 15, 15, 12,
		9, 11, 11, 12, 14, 12, 12, 12
	};

	/**
	 * The chroma presets vary only in the low-frequency corner and hold one flat value elsewhere,
	 * 18 here.
	 */
	public static final int chromaScaleTable7[] = {
		3, 3, 4, 8, 18, 18, 18, 18,
		3, 3, 4, 12, 18, 18, 18, 18,
		4, 4, 10, 18, 18, 18, 18, 18,
		8, 12, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18,
		18, 18, 18, 18, 18, 18, 18, 18
	};

	public static final int lumaScaleTable6[] = {
		3, 2, 1, 3, 4, 7, 9, 11,
		2, 2, 2, 3, 4, 10, 11, 10,
		2, 2, 3, 4, 7, 10, 12, 10,
		2, 3, 4, 5, 9, 16, 15, 11,
		3, 4, 6, 10, 12, 20, 19, 14,
		4, 6, 10, 12, 15, 19, 21, 17,
		9, 12, 14, 16, 19, 22, 22, 18,
		13, 17, 17, 18, 21, 18, 19, 18
	};

	public static final int chromaScaleTable6[] = {
		4, 5, 6, 13, 27, 27, 27, 27,
		5, 5, 7, 18, 27, 27, 27, 27,
		6, 7, 15, 27, 27, 27, 27, 27,
		13, 18, 27, 27, 27, 27, 27, 27,
		27, 27, 27, 27, 27, 27, 27, 27,
		27, 27, 27, 27, 27, 27, 27, 27,
		27, 27, 27, 27, 27, 27, 27, 27,
		27, 27, 27, 27, 27, 27, 27, 27
	};

	public static final int lumaScaleTable5[] = {
		6, 4, 3, 6, 9, 15, 19, 22,
		4, 4, 5, 7, 9, 21, 22, 20,
		5, 4, 6, 9, 15, 21, 25, 21,
		5, 6, 8, 10, 19, 32, 30, 23,
		6, 8, 13, 21, 25, 40, 38, 28,
		9, 13, 20, 24, 30, 39, 42, 34,
		18, 24, 29, 32, 38, 45, 45, 37,
		27, 34, 35, 36, 42, 37, 38, 37
	};

	public static final int chromaScaleTable5[] = {
		9, 10, 13, 26, 55, 55, 55, 55,
		10, 11, 14, 37, 55, 55, 55, 55, 
		13, 14, 31, 55, 55, 55, 55, 55,
		26, 37, 55, 55, 55, 55, 55, 55,
		55, 55, 55, 55, 55, 55, 55, 55,
		55, 55, 55, 55, 55, 55, 55, 55,
		55, 55, 55, 55, 55, 55, 55, 55,
		55, 55, 55, 55, 55, 55, 55, 55
	};

	public static final int lumaScaleTable4[] = {
		9, 6, 5, 9, 13, 22, 28, 34,
		6, 6, 7, 10, 14, 32, 33, 30,
		7, 7, 9, 13, 22, 32, 38, 31,
		7, 9, 12, 16, 28, 48, 45, 34,
		10, 12, 20, 31, 38, 61, 57, 43,
		13, 19, 30, 36, 45, 58, 63, 51,
		27, 36, 43, 48, 57, 68, 67, 56,
		40, 51, 53, 55, 63, 56, 57, 55
	};

	public static final int chromaScaleTable4[] = {
		13, 14, 19, 38, 80, 80, 80, 80,
		14, 17, 21, 53, 80, 80, 80, 80,
		19, 21, 45, 80, 80, 80, 80, 80,
		38, 53, 80, 80, 80, 80, 80, 80,
		80, 80, 80, 80, 80, 80, 80, 80,
		80, 80, 80, 80, 80, 80, 80, 80,
		80, 80, 80, 80, 80, 80, 80, 80,
		80, 80, 80, 80, 80, 80, 80, 80
	};

	public static final int lumaScaleTable3[] = {
		11, 7, 7, 11, 17, 28, 36, 43,
		8, 8, 10, 13, 18, 41, 43, 39,
		10, 9, 11, 17, 28, 40, 49, 40,
		10, 12, 15, 20, 36, 62, 57, 44,
		12, 15, 26, 40, 48, 78, 74, 55,
		17, 25, 39, 46, 58, 74, 81, 66,
		35, 46, 56, 62, 74, 86, 86, 72,
		51, 66, 68, 70, 80, 71, 74, 71
	};

	public static final int chromaScaleTable3[] = {
		18, 19, 26, 51, 108, 108, 108, 108,
		19, 22, 28, 72, 108, 108, 108, 108,
		26, 28, 61, 108, 108, 108, 108, 108,
		51, 72, 108, 108, 108, 108, 108, 108,
		108, 108, 108, 108, 108, 108, 108, 108,
		108, 108, 108, 108, 108, 108, 108, 108,
		108, 108, 108, 108, 108, 108, 108, 108,
		108, 108, 108, 108, 108, 108, 108, 108
	};

	public static final int lumaScaleTable2[] = {
		14, 9, 9, 14, 21, 36, 46, 55,
		10, 10, 12, 17, 23, 52, 54, 49,
		12, 11, 14, 21, 36, 51, 62, 50,
		12, 15, 19, 26, 46, 78, 72, 56,
		16, 19, 33, 50, 61, 98, 93, 69,
		21, 31, 49, 58, 73, 94, 102, 83,
		44, 58, 70, 78, 93, 109, 108, 91,
		65, 83, 86, 88, 101, 90, 93, 89
	};

	public static final int chromaScaleTable2[] = {
		22, 24, 32, 63, 133, 133, 133, 133,
		24, 28, 34, 88, 133, 133, 133, 133,
		32, 34, 75, 133, 133, 133, 133, 133,
		63, 88, 133, 133, 133, 133, 133, 133,
		133, 133, 133, 133, 133, 133, 133, 133,
		133, 133, 133, 133, 133, 133, 133, 133,
		133, 133, 133, 133, 133, 133, 133, 133,
		133, 133, 133, 133, 133, 133, 133, 133
	};

	public static final int lumaScaleTable1[] = {
		17, 12, 10, 17, 26, 43, 55, 66,
		13, 13, 15, 20, 28, 63, 65, 60,
		15, 14, 17, 26, 43, 62, 75, 61,
		15, 18, 24, 31, 55, 95, 87, 67,
		19, 24, 40, 61, 74, 119, 112, 84,
		26, 38, 60, 70, 88, 113, 123, 100,
		53, 70, 85, 95, 112, 132, 131, 110,
		78, 100, 103, 107, 122, 109, 112, 108
	};

	public static final int chromaScaleTable1[] = {
		27, 29, 39, 76, 160, 160, 160, 160,
		29, 34, 42, 107, 160, 160, 160, 160,
		39, 42, 91, 160, 160, 160, 160, 160,
		76, 107, 160, 160, 160, 160, 160, 160,
		160, 160, 160, 160, 160, 160, 160, 160,
		160, 160, 160, 160, 160, 160, 160, 160,
		160, 160, 160, 160, 160, 160, 160, 160,
		160, 160, 160, 160, 160, 160, 160, 160
	};

	/**
	 * Preset 0, the coarsest table, is chosen by applyQuality for the lowest qualities.
	 */
	public static final int lumaScaleTable0[] = {
		20, 13, 12, 20, 30, 50, 63, 76,
		15, 15, 17, 23, 32, 72, 75, 68,
		17, 16, 20, 30, 50, 71, 86, 70,
		17, 21, 27, 36, 63, 108, 100, 77,
		22, 27, 46, 70, 85, 136, 128, 96,
		30, 43, 68, 80, 101, 130, 141, 115,
		61, 80, 97, 108, 128, 151, 150, 126,
		90, 115, 118, 122, 140, 125, 128, 123
	};

	public static final int chromaScaleTable0[] = {
		31, 33, 45, 88, 185, 185, 185, 185,
		33, 39, 48, 123, 185, 185, 185, 185,
		45, 48, 105, 185, 185, 185, 185, 185, 
		88, 123, 185, 185, 185, 185, 185, 185,
		185, 185, 185, 185, 185, 185, 185, 185,
		185, 185, 185, 185, 185, 185, 185, 185,
		185, 185, 185, 185, 185, 185, 185, 185,
		185, 185, 185, 185, 185, 185, 185, 185
	};

	/**
	 * Holds the last quantKey the tables were built for. decodeFrame and startDecode rebuild only
	 * when the key differs, and -1 matches no key, so the first frame always builds.
	 */
	int cachedQualityIndex = -1;

	/**
	 * Packs the inputs of buildAllQuantTables: the preset indices in bits 0-5, the horizontal
	 * divisors in 5 bits each from bits 6 and 11 (16 fits), and progressiveFlag at bit 16. The
	 * vertical divisors come from the same header bits as the horizontal ones.
	 */
	private int quantKey() {
		return lumaQuantIndex | chromaQuantIndex << 3 | lumaHSampling << 6 | chromaHSampling << 11 | progressiveFlag << 16;
	}

	/**
	 * Replaces the array with a new zeroed one instead of clearing it in place.
	 */
	private static void allocScratch() {
		scratchBlock = new int[64];
	}

	private static void fillScratch() {
		Arrays.fill(scratchBlock, 0);
	}

	private static void copyScratch() {
		System.arraycopy(zeroBlock, 0, scratchBlock, 0, 64);
	}

	/**
	 * Clears the array in place one element at a time, highest index first.
	 */
	private static void clearScratch() {
		for (int i = 63; i >= 0; i--) {
			scratchBlock[i] = 0;
		}
	}

	private static void flushScratch() {
		SystemUtils.fillIntsDoubling(scratchBlock, 0, 64, 0);
	}

	/**
	 * Shows a small Swing window with a text field and listeners, then times five ways of zeroing
	 * a 64-int array, one million runs each, and prints the elapsed milliseconds.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("test");

		TextField textField = new TextField();
		textField.addTextListener(new TextValueLogger());
		textField.addKeyListener(new unnamed.KeyStrokeLogger());

		frame.getContentPane().add(textField);

		frame.setSize(320, 200);
		frame.setVisible(true);
		
		long start = System.currentTimeMillis();

		int iterations = 1000000;		
		while (iterations > 0) {
			allocScratch();
			iterations--;
		}
		System.out.println("memset1:"+(System.currentTimeMillis() - start));
		
		start = System.currentTimeMillis();
		iterations = 1000000;
		while (iterations > 0) {
			fillScratch();
			iterations--;
		}
		System.out.println("memset2:"+(System.currentTimeMillis() - start));
		
		start = System.currentTimeMillis();
		iterations = 1000000;
		while (iterations > 0) {
			copyScratch();
			iterations--;
		}
		System.out.println("memset3:"+(System.currentTimeMillis() - start));
		
		start = System.currentTimeMillis();
		iterations = 1000000;
		while (iterations > 0) {
			clearScratch();
			iterations--;
		}
		System.out.println("memset4:"+(System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		iterations = 1000000;
		while (iterations > 0) {
			flushScratch();
			iterations--;
		}
		System.out.println("memset5:"+(System.currentTimeMillis() - start));

		int[] sample = new int[] {32,0,0,0,0,124,210,211,194,58,44,182,200,210,89,100,149,4,254,241,255,198,167,30,12,208,191,231,199,255,34,191,248,214,141,135,252,121,197,254,232,254,85,104,87,166,161,30,199,201,60,69,111,231,127,123,28};
		if (sample != null)				
			return;
		
		JpegDecoder that = new JpegDecoder(null);
		that.width = 1024; that.height = 768;
		that.setByteOrder(2);
		
		byte[] data = new byte[0x100];
		for (int j = 0; j < sample.length; j++) {
			data[j] = (byte) sample[j];
		}
	}

	/**
	 * Used by decodeBlock when byteOrder is 2. DC values are 12 bits; when bit 11 is set the value
	 * becomes ~(low 11 bits), so 0x805 gives -6 and 0x800 gives -1. The return value tells
	 * decodeBlock whether to Huffman-decode (2) or use the coefficients prepared here.
	 */
	int parseHeader(byte[] data, int inputType) {

		this.dcTableY = 0;
		this.dcTableCb = 1;
		this.dcTableCr = 1;
		this.acTableY = 0;
		this.acTableCb = 1;
		this.acTableCr = 1;

		// A single DC value for the four luma blocks, with chroma left at zero; blockMode 0 makes
		// the output grey, and decodeBlock stops after the luma blocks.
		if (inputType == KIND_TWO) {

			short value = (short)((((short) (data[0] & 0xff)) & 0x000f) << 8 | (short) (data[1] & 0xff));

			if ((value & 0x0800) != 0)
				value = (short) ~(value & 0x07ff);

			for (int i = 0; i < 768; i++)
				coefficients[i] = 0;

			int dstPtr = 0;

			coefficients[dstPtr + 0] = value;
			dstPtr += 64;
			coefficients[dstPtr + 0] = value;
			dstPtr += 64;
			coefficients[dstPtr + 0] = value;
			dstPtr += 64;
			coefficients[dstPtr + 0] = value;

			dstPtr += 64;

			coefficients[dstPtr + 0] = 0;
			dstPtr += 64;
			coefficients[dstPtr + 0] = 0;

			this.blockMode = SCAN_ZERO;

			return 0;

		}
		
		// Five bytes pack three 12-bit values: Y in the low nibble of byte 0 plus byte 1, Cb in
		// byte 2 plus the high nibble of byte 3, and Cr in the low nibble of byte 3 plus byte 4.
		short b1 = (short) (data[0] & 0xff);
		short b2 = (short) (data[1] & 0xff);

		short b3 = (short) (data[2] & 0xff);
		short b4 = (short) (data[3] & 0xff);
		short b5 = (short) (data[4] & 0xff);

		this.dcPredY = ((b1 & 0x000f) << 8) | b2;
		if ((this.dcPredY & 0x0800) != 0)
			this.dcPredY = ~(this.dcPredY & 0x07ff);

		this.dcPredCb = ((b3 << 4) & 0x0ff0) | ((b4 >> 4) & 0x000f);
		if ((this.dcPredCb & 0x0800) != 0)
			this.dcPredCb = ~(this.dcPredCb & 0x07ff);

		this.dcPredCr = ((b4 & 0x000f) << 8) | (b5);
		if ((this.dcPredCr & 0x0800) != 0)
			this.dcPredCr = ~(this.dcPredCr & 0x07ff);

		// DC-only blocks: each value goes into slot 0 of its block and all AC terms stay zero, so
		// idctBlock produces flat blocks.
		if (inputType == KIND_FIVE) {
			for (int i = 0; i < 768; i++)
				coefficients[i] = 0;

			int dstPtr = 0;
			coefficients[dstPtr + 0] = this.dcPredY; dstPtr += 64;
			coefficients[dstPtr + 0] = this.dcPredY; dstPtr += 64;
			coefficients[dstPtr + 0] = this.dcPredY; dstPtr += 64;
			coefficients[dstPtr + 0] = this.dcPredY; dstPtr += 64;
			coefficients[dstPtr + 0] = this.dcPredCb; dstPtr += 64;
			coefficients[dstPtr + 0] = this.dcPredCr;

			this.blockMode = SCAN_ONE;
			return KIND_ONE;
		}

		this.blockMode = SCAN_TWO;

		// Bit 7 of byte 0 selects greyscale, and bits 4-6 give 0-7 leading bits to skip. The bit
		// stream starts at byte 5, and the parsed DC values serve as the starting predictors.
		if (((data[0] >> 7) & 0x1) != 0)	
			this.blockMode = SCAN_ZERO;

		this.inputBuffer = data;
		this.inputPos = 5;

		int skip = (data[0] >> 4) & 0x07;

		this.bitCount = 32;
		this.bitBuffer = readInt32LE();
		this.bitBufferLow = readInt32LE();

		if (skip != 0)	skipBits(skip);
		return KIND_TWO;
	}

	/**
	 * Used when byteOrder is not 2. There is no header: predictors start at 0, the stream starts
	 * at byte 0, and the output is in colour.
	 */
	int parseHeaderSimple(byte[] data, int inputType) {
		this.dcTableY = 0;
		this.dcTableCb = 1;
		this.dcTableCr = 1;
		this.acTableY = 0;
		this.acTableCb = 1;
		this.acTableCr = 1;
		this.dcPredCr = 0;
		this.dcPredCb = 0;
		this.dcPredY = 0;

		this.inputBuffer = data;
		this.inputPos = 0;

		this.bitCount = 32;
		this.bitBuffer = readInt32LE();
		this.bitBufferLow = readInt32LE();

		this.blockMode = SCAN_TWO;
		return KIND_TWO;
	}

	/**
	 * Drops bitCount mod 8 bits; for example, bitCount 29 drops 5, leaving 24 buffered in
	 * bitBufferLow.
	 */
	private void alignToByte() {
		int aligned = bitCount >> 3 << 3;
		int extra = bitCount - aligned;
		if (extra > 0) {
			consumeBits(extra);
		}
	}

	/**
	 * Decodes one standalone 16x16 block from data and draws it at block position (x, y). For kind
	 * 2, each block is Huffman-decoded. Otherwise coefficients already holds prepared blocks,
	 * which are copied to coeffBlock first because idctBlock writes its samples back over the same
	 * slot. Grey blocks stop after the four luma blocks.
	 */
	public int decodeBlock(int x, int y, byte[] data, int inputType, WritableRaster raster) {
		int chromaBlocks = 1;
		int quantTable = 0;
		int kind;
		if (byteOrder != 2) {
			kind = parseHeaderSimple(data, inputType);
		} else {
			kind = parseHeader(data, inputType);
		}
		int dst = 0;
		componentIndex = 0;
		int n = 0;
		while (n < 4) {
			if (kind == 2) {
				dcPredY = decodeBlockCoefficients(dcTableY, acTableY, dcPredY);
			} else {
				System.arraycopy(coefficients, dst, coeffBlock, 0, 64);
			}
			idctBlock(coeffBlock, dst, quantTable);
			dst += 64;
			n++;
			componentIndex++;
		}
		if (blockMode == 0) {
			drawBlock(x, y, coefficients, blockMode, raster);
			return 1;
		}
		int cbCount = 0;
		while (cbCount < chromaBlocks) {
			if (kind == 2) {
				dcPredCb = decodeBlockCoefficients(dcTableCb, acTableCb, dcPredCb);
			} else {
				System.arraycopy(coefficients, dst, coeffBlock, 0, 64);
			}
			idctBlock(coeffBlock, dst, quantTable + 1);
			dst += 64;
			cbCount++;
			componentIndex++;
		}
		// For byte order 3, the Cr predictor continues from the Cb DC just decoded instead of from
		// its own earlier value.
		if (byteOrder == 3) {
			dcPredCr = dcPredCb;
		}
		int crCount = 0;
		while (crCount < chromaBlocks) {
			if (kind == 2) {
				dcPredCr = decodeBlockCoefficients(dcTableCr, acTableCr, dcPredCr);
			} else {
				System.arraycopy(coefficients, dst, coeffBlock, 0, 64);
			}
			idctBlock(coeffBlock, dst, quantTable + 1);
			dst += 64;
			crCount++;
			componentIndex++;
		}
		drawBlock(x, y, coefficients, blockMode, raster);
		return 1;
	}

	/**
	 * Receives y with 16 already removed and the chroma terms already scaled. Adds 128 before >> 8
	 * to round, clamps each channel and packs 0xRRGGBB. For example, y 219 with zero chroma gives
	 * (65262 + 128) >> 8 = 255.
	 */
	private int yuvToRgb(int y, int crR, int cbG, int crG, int cbB) {
		int luma = 298 * y;
		int r = luma + crR + 128 >> 8;
		int g = luma - cbG - crG + 128 >> 8;
		int b = luma + cbB + 128 >> 8;
		if (r >= 256) {
			r = 255;
		} else if (r < 0) {
			r = 0;
		}
		if (g >= 256) {
			g = 255;
		} else if (g < 0) {
			g = 0;
		}
		if (b >= 256) {
			b = 255;
		} else if (b < 0) {
			b = 0;
		}
		return r << 16 | g << 8 | b;
	}

	/**
	 * Each chroma pair colours a 2x2 pixel square: luma rows at yOffset and yOffset + 8 map to
	 * pixel rows 16 apart. The cursors are fields, so they carry over between calls. With four
	 * columns per call, each row advances 16 luma entries, 32 pixels and 8 chroma entries in
	 * total.
	 */
	private void convertYuvRows(int rowStart, int rowEnd, int colStart, int colEnd) {
		for (int row = rowStart; row < rowEnd; row++) {
			for (int col = colStart; col < colEnd; col++) {
				int cb = yuvPlanes[cbOffset];
				int cr = yuvPlanes[crOffset];
				cb -= 128;
				cr -= 128;
				int crR = cr * 409;
				int cbG = cb * 100;
				int crG = cr * 208;
				int cbB = cb * 516;
				cbOffset++;
				crOffset++;
				int y0 = yuvPlanes[yOffset] - 16;
				rgbPixels[rgbOffset] = yuvToRgb(y0, crR, cbG, crG, cbB);
				int y1 = yuvPlanes[yOffset + 8] - 16;
				rgbPixels[rgbOffset + 16] = yuvToRgb(y1, crR, cbG, crG, cbB);
				yOffset++;
				rgbOffset++;
				int y2 = yuvPlanes[yOffset] - 16;
				rgbPixels[rgbOffset] = yuvToRgb(y2, crR, cbG, crG, cbB);
				int y3 = yuvPlanes[yOffset + 8] - 16;
				rgbPixels[rgbOffset + 16] = yuvToRgb(y3, crR, cbG, crG, cbB);
				yOffset++;
				rgbOffset++;
			}
			yOffset += 8;
			rgbOffset += 24;
			cbOffset += 4;
			crOffset += 4;
		}
	}

	/**
	 * Converts the six 64-sample blocks in samples into a 16x16 packed-RGB tile in rgbPixels and
	 * writes it to raster at pixel (x * 16, y * 16).
	 */
	void drawBlock(int x, int y, int[] samples, int mode, WritableRaster raster) {
		int[] yBlockPos = {0, 64, 128, 192};
		int cbBase = 256;
		int crBase = cbBase + 64;
		int outPos = 0;

		for (int row = 0; row < 16; ++row) {
			// The luma blocks form a 2x2 grid: rows 0-7 read blocks 0 and 1, rows 8-15 read blocks
			// 2 and 3, and col >> 3 picks left or right. Each block's cursor in yBlockPos advances
			// per sample, so its 64 samples are read in row order.
			int yBlockOffset = row >> 3 << 1;
			int chromaRow = row >> 1 << 3;

			for (int col = 0; col < 16; ++col) {
				int sampleY = samples[yBlockPos[yBlockOffset + (col >> 3)]++];

				if (mode != 0) {
					// In 4:2:0 layout, chroma entry (row / 2, col / 2) covers a 2x2 pixel square;
					// for example, pixel row 5, column 9 uses entry 2 * 8 + 4 = 20.
					int chromaPos = chromaRow + (col >> 1);
					int sampleCb = samples[cbBase + chromaPos];
					int sampleCr = samples[crBase + chromaPos];

					int luma = yToRgb[sampleY];
					int sampleR = luma + crToR[sampleCr];
					int sampleG = luma + cbToG[sampleCb] + crToG[sampleCr];
					int sampleB = luma + cbToB[sampleCb] >> 8;

					int rc, gc;

					// Red and green stay scaled by 256. Clamping to 0..65280 and masking to 0xFF00
					// keeps the integer part in bits 8-15, so red needs one more shift by 8 and
					// green is already in place.
					if (sampleR < 0)			rc = 0;
					else if (sampleR > 65280)	rc = 65280;
					else						rc = sampleR & 65280;

					if (sampleG < 0)			gc = 0;
					else if (sampleG > 65280)	gc = 65280;
					else						gc = sampleG & 65280;

					if (sampleB < 0)			sampleB = 0;
					else if (sampleB >= 256)	sampleB = 255;

					rgbPixels[outPos++] = (rc << 8) | gc | sampleB;
				} else {
					// In grey mode, luma alone sets all three channels, rounded by 128 before >> 8
					// and clamped to 0..255.
					int grey = yToRgb[sampleY] + 128 >> 8;
					if (grey < 0)			grey = 0;
					else if (grey >= 256)	grey = 255;

					rgbPixels[outPos++] = grey << 16 | grey << 8 | grey;
				}
			}
		}

		// a partial last column is cut at the raster's right edge
		int w = Math.min(16, raster.getWidth() - (x << 4));
		// Compacts rows from stride 16 to stride w in place. Row 0 is already in place, and
		// arraycopy handles the overlap as each later row moves down. For example, x 62 on a
		// 1000-wide raster gives w = 1000 - 992 = 8.
		for (int row = 1; row < 16 && w < 16; ++row) {
			System.arraycopy(rgbPixels, row * 16, rgbPixels, row * w, w);
		}
		SystemUtils.writeRasterRegion(raster, x << 4, y << 4, w, 16, rgbPixels);
	}
}
