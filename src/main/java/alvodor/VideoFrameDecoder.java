/*
 * Decodes one compressed frame of 16x16 macroblocks into a WritableRaster of packed RGB ints.
 * decodeFrame reads a big-endian macroblock count and a parameter word, builds four scaled
 * dequantization tables, then fills a 64-bit bit reservoir from little-endian words. For each
 * macroblock the top two reservoir bits choose sequential or explicit coordinates and table pair
 * 0/1 or 2/3. decodeMacroblock then Huffman-decodes four luma and two chroma 8x8 blocks with
 * running DC predictors. idct8x8 turns each block into samples in pixelBuffer, and writeMacroblock
 * converts them to RGB through ColorTables and clampTable. The read position, reservoir,
 * predictors and mbX/mbY are shared fields, so calls must follow this order.
 */
package alvodor;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;

// =======================================
//           VideoFrameDecoder
// =======================================
public class VideoFrameDecoder {

  /**
   * Compressed input for the current frame, set by decodeFrame; byteAt returns 0 for positions
   * outside it.
   */
  private byte[] dataBuffer;
  /**
   * Byte offset of the next 32-bit word; readLeInt and readBeInt each advance it by 4.
   */
  private int dataPos;

  public final static int MODE_SKIP = 0;
  public final static int MODE_QUARTER = 1;
  public final static int MODE_HALF = 2;
  public final static int MODE_FULL = 3;

  /**
   * Divisors applied in dequantize; decodeFrame fills both luma scales from one 5-bit field and
   * both chroma scales from another, replacing 0 with 16.
   */
  int scaleIntraY;
  int scaleInterY;
  int scaleIntraU;
  int scaleInterU;
  /**
   * Selects QUANT_*_0 through QUANT_*_7; decodeFrame takes each index from a 3-bit field, so it is
   * always 0 to 7.
   */
  int lumaTableIndex;
  int chromaTableIndex;
  /**
   * When 1, the Inter dequantizers use the intra tables as well.
   */
  int intraFlag;

  /**
   * The next 32 bits of the stream, most significant bit first; peekBits reads from its top.
   */
  int bitBuffer;
  /**
   * The bits that follow bitBuffer, left-aligned; the bits below the valid ones are zero because
   * they are only ever shifted in.
   */
  int bitBufferLow;
  /**
   * Number of valid bits left in bitBufferLow; after any skip it stays between 1 and 32.
   */
  int bitsLeft;
  /**
   * magnitudeBase[n] is -(2^n - 1), the offset readBits adds to turn an n-bit field with a clear
   * top bit into a negative value.
   */
  int[] magnitudeBase;

  /**
   * 1408-entry saturation table built by initClampTable, indexed both by idct8x8 (with a level
   * shift) and by clampValue.
   */
  int[] clampTable;
  /**
   * Frame size rounded up to a multiple of 16; advanceMacroblock wraps columns and rows with these
   * values divided by 16.
   */
  int paddedWidth;
  int paddedHeight;
  /**
   * Macroblocks decoded so far in this frame, compared with the count from the frame header.
   */
  int macroblockCount;
  /**
   * Current macroblock column and row, advanced in raster order or set from explicit coordinates
   * in the stream.
   */
  int mbX;
  int mbY;
  int blockIndex;

  /**
   * Running DC values; each block's DC is coded as a difference from the previous block of the
   * same plane.
   */
  int dcPredY;
  int dcPredU;
  int dcPredV;
  /**
   * Indexes into dcTables and acTables: 0 for luma and 1 for both chroma planes, reset to these
   * values on every frame.
   */
  int lumaDcSelector;
  int chromaDcSelector;
  int chromaDcSelector2;
  int lumaAcSelector;
  int chromaAcSelector;
  int chromaAcSelector2;

  /**
   * Index 0 holds the luma tables and index 1 the chroma tables, built once in initTables.
   */
  HuffmanTable[] dcTables;
  HuffmanTable[] acTables;
  /**
   * Four dequantization tables of 64 floats, indexed by decodeMacroblock's tableBase (0 or 2 for
   * luma, 1 or 3 for chroma).
   */
  float[][] blockCoeffs;
  /**
   * Output of decodeCoefficients in row-major order, read by idct8x8 for the block just decoded.
   */
  int[] coefficients;
  /**
   * Sample blocks for one macroblock: luma at offsets 0, 64, 128 and 192, U at 256 and V at 320.
   */
  int[] pixelBuffer;

  /**
   * The 64 entries of each table are in row-major 8x8 order; the intra tables shrink as the suffix
   * rises, and dequantize multiplies each entry by 16 and divides by the frame's scale.
   */
  public static final int[] QUANT_INTRA_7 = {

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
   * Inter tables keep distinct values only in the top-left corner; every other entry shares one
   * value per table.
   */
  public static final int[] QUANT_INTER_7 = {

    3, 3, 4, 8, 18, 18, 18, 18,
    3, 3, 4, 12, 18, 18, 18, 18,
    4, 4, 10, 18, 18, 18, 18, 18,
    8, 12, 18, 18, 18, 18, 18, 18,
    18, 18, 18, 18, 18, 18, 18, 18,
    18, 18, 18, 18, 18, 18, 18, 18,
    18, 18, 18, 18, 18, 18, 18, 18,
    18, 18, 18, 18, 18, 18, 18, 18

  };

  public static final int[] QUANT_INTRA_6 = {

    3, 2, 1, 3, 4, 7, 9, 11,
    2, 2, 2, 3, 4, 10, 11, 10,
    2, 2, 3, 4, 7, 10, 12, 10,
    2, 3, 4, 5, 9, 16, 15, 11,
    3, 4, 6, 10, 12, 20, 19, 14,
    4, 6, 10, 12, 15, 19, 21, 17,
    9, 12, 14, 16, 19, 22, 22, 18,
    13, 17, 17, 18, 21, 18, 19, 18

  };

  public static final int[] QUANT_INTER_6 = {

    4, 5, 6, 13, 27, 27, 27, 27,
    5, 5, 7, 18, 27, 27, 27, 27,
    6, 7, 15, 27, 27, 27, 27, 27,
    13, 18, 27, 27, 27, 27, 27, 27,
    27, 27, 27, 27, 27, 27, 27, 27,
    27, 27, 27, 27, 27, 27, 27, 27,
    27, 27, 27, 27, 27, 27, 27, 27,
    27, 27, 27, 27, 27, 27, 27, 27

  };

  public static final int[] QUANT_INTRA_5 = {

    6, 4, 3, 6, 9, 15, 19, 22,
    4, 4, 5, 7, 9, 21, 22, 20,
    5, 4, 6, 9, 15, 21, 25, 21,
    5, 6, 8, 10, 19, 32, 30, 23,
    6, 8, 13, 21, 25, 40, 38, 28,
    9, 13, 20, 24, 30, 39, 42, 34,
    18, 24, 29, 32, 38, 45, 45, 37,
    27, 34, 35, 36, 42, 37, 38, 37

  };

  public static final int[] QUANT_INTER_5 = {

    9, 10, 13, 26, 55, 55, 55, 55,
    10, 11, 14, 37, 55, 55, 55, 55,
    13, 14, 31, 55, 55, 55, 55, 55,
    26, 37, 55, 55, 55, 55, 55, 55,
    55, 55, 55, 55, 55, 55, 55, 55,
    55, 55, 55, 55, 55, 55, 55, 55,
    55, 55, 55, 55, 55, 55, 55, 55,
    55, 55, 55, 55, 55, 55, 55, 55

  };

  public static final int[] QUANT_INTRA_4 = {

    9, 6, 5, 9, 13, 22, 28, 34,
    6, 6, 7, 10, 14, 32, 33, 30,
    7, 7, 9, 13, 22, 32, 38, 31,
    7, 9, 12, 16, 28, 48, 45, 34,
    10, 12, 20, 31, 38, 61, 57, 43,
    13, 19, 30, 36, 45, 58, 63, 51,
    27, 36, 43, 48, 57, 68, 67, 56,
    40, 51, 53, 55, 63, 56, 57, 55

  };

  public static final int[] QUANT_INTER_4 = {

    13, 14, 19, 38, 80, 80, 80, 80,
    14, 17, 21, 53, 80, 80, 80, 80,
    19, 21, 45, 80, 80, 80, 80, 80,
    38, 53, 80, 80, 80, 80, 80, 80,
    80, 80, 80, 80, 80, 80, 80, 80,
    80, 80, 80, 80, 80, 80, 80, 80,
    80, 80, 80, 80, 80, 80, 80, 80,
    80, 80, 80, 80, 80, 80, 80, 80

  };

  public static final int[] QUANT_INTRA_3 = {

    11, 7, 7, 11, 17, 28, 36, 43,
    8, 8, 10, 13, 18, 41, 43, 39,
    10, 9, 11, 17, 28, 40, 49, 40,
    10, 12, 15, 20, 36, 62, 57, 44,
    12, 15, 26, 40, 48, 78, 74, 55,
    17, 25, 39, 46, 58, 74, 81, 66,
    35, 46, 56, 62, 74, 86, 86, 72,
    51, 66, 68, 70, 80, 71, 74, 71

  };

  public static final int[] QUANT_INTER_3 = {

    18, 19, 26, 51, 108, 108, 108, 108,
    19, 22, 28, 72, 108, 108, 108, 108,
    26, 28, 61, 108, 108, 108, 108, 108,
    51, 72, 108, 108, 108, 108, 108, 108,
    108, 108, 108, 108, 108, 108, 108, 108,
    108, 108, 108, 108, 108, 108, 108, 108,
    108, 108, 108, 108, 108, 108, 108, 108,
    108, 108, 108, 108, 108, 108, 108, 108

  };

  public static final int[] QUANT_INTRA_2 = {

    14, 9, 9, 14, 21, 36, 46, 55,
    10, 10, 12, 17, 23, 52, 54, 49,
    12, 11, 14, 21, 36, 51, 62, 50,
    12, 15, 19, 26, 46, 78, 72, 56,
    16, 19, 33, 50, 61, 98, 93, 69,
    21, 31, 49, 58, 73, 94, 102, 83,
    44, 58, 70, 78, 93, 109, 108, 91,
    65, 83, 86, 88, 101, 90, 93, 89

  };

  public static final int[] QUANT_INTER_2 = {

    22, 24, 32, 63, 133, 133, 133, 133,
    24, 28, 34, 88, 133, 133, 133, 133,
    32, 34, 75, 133, 133, 133, 133, 133,
    63, 88, 133, 133, 133, 133, 133, 133,
    133, 133, 133, 133, 133, 133, 133, 133,
    133, 133, 133, 133, 133, 133, 133, 133,
    133, 133, 133, 133, 133, 133, 133, 133,
    133, 133, 133, 133, 133, 133, 133, 133

  };

  public static final int[] QUANT_INTRA_1 = {

    17, 12, 10, 17, 26, 43, 55, 66,
    13, 13, 15, 20, 28, 63, 65, 60,
    15, 14, 17, 26, 43, 62, 75, 61,
    15, 18, 24, 31, 55, 95, 87, 67,
    19, 24, 40, 61, 74, 119, 112, 84,
    26, 38, 60, 70, 88, 113, 123, 100,
    53, 70, 85, 95, 112, 132, 131, 110,
    78, 100, 103, 107, 122, 109, 112, 108

  };

  public static final int[] QUANT_INTER_1 = {

    27, 29, 39, 76, 160, 160, 160, 160,
    29, 34, 42, 107, 160, 160, 160, 160,
    39, 42, 91, 160, 160, 160, 160, 160,
    76, 107, 160, 160, 160, 160, 160, 160,
    160, 160, 160, 160, 160, 160, 160, 160,
    160, 160, 160, 160, 160, 160, 160, 160,
    160, 160, 160, 160, 160, 160, 160, 160,
    160, 160, 160, 160, 160, 160, 160, 160

  };

  public static final int[] QUANT_INTRA_0 = {

    20, 13, 12, 20, 30, 50, 63, 76,
    15, 15, 17, 23, 32, 72, 75, 68,
    17, 16, 20, 30, 50, 71, 86, 70,
    17, 21, 27, 36, 63, 108, 100, 77,
    22, 27, 46, 70, 85, 136, 128, 96,
    30, 43, 68, 80, 101, 130, 141, 115,
    61, 80, 97, 108, 128, 151, 150, 126,
    90, 115, 118, 122, 140, 125, 128, 123

  };

  public static final int[] QUANT_INTER_0 = {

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
   * Fixed-point multipliers for multiplyFixed, which shifts right by 8, so for example 362 gives a
   * factor of about 362/256 = 1.414.
   */
  private static final int IDCT_K277 = 277;
  private static final int IDCT_K362 = 362;
  private static final int IDCT_K473 = 473;
  private static final int IDCT_K669 = 669;
  
  private static final int DEFAULT_RESIDUAL = 0;

  public static final int PLANE_U = 2;
  public static final int PLANE_V = 3;

  /**
   * Supplies the luma and chroma lookups used by writeMacroblock.
   */
  ColorTables colorConverter;

  /**
   * If either flag is set, writeMacroblock writes only the luma value to all three channels.
   */
  public boolean grayscaleU;
  public boolean grayscaleV;

  /**
   * Prepares every reusable buffer and table, so one instance can decode many frames in turn.
   */
  public VideoFrameDecoder() {
    grayscaleU = false;
    grayscaleV = false;
    dataPos = 0;

    lumaDcSelector = 0;
    chromaDcSelector = 1;
    chromaDcSelector2 = 1;
    lumaAcSelector = 0;
    chromaAcSelector = 1;
    chromaAcSelector2 = 1;

    dcPredY = 0;
    dcPredU = 0;
    dcPredV = 0;

    // Huffman decoder
    dcTables = new HuffmanTable[2];
    dcTables[0] = new HuffmanTable();
    dcTables[1] = new HuffmanTable();

    acTables = new HuffmanTable[2];
    acTables[0] = new HuffmanTable();
    acTables[1] = new HuffmanTable();

    coefficients = new int[64];
    // Holds the 6 blocks of 64 samples that decodeMacroblock writes, at offsets 0 through 320.
    pixelBuffer = new int[12 * 64];
    int accumulated = 0;

    // Build magnitude base table
    magnitudeBase = new int[17];
    magnitudeBase[0] = 0;

    // Each step adds -(2^idx), so magnitudeBase[1] = -1, magnitudeBase[2] = -3 and
    // magnitudeBase[3] = -7.
    for (short idx = 0; idx <= 15; ++idx) {
      accumulated += (1 << idx) - (1 << (idx + 1));
      magnitudeBase[idx + 1] = accumulated;
    }

    // The array must exist before initTables, because allocBlocks fills its four slots.
    blockCoeffs = new float[4][];

    colorConverter = new ColorTables();

    initTables();
  }

  /**
   * Combines a code length in bits 8 and up with the code's offset within that length in bits 0 to
   * 7, so length 3 with offset 2 gives key 770.
   */
  int packKey(int magnitudeBits, int suffixBits) {
    if (suffixBits > 255 || suffixBits < 0) {
      // out-of-range suffix is not rejected
    }
    return (magnitudeBits << 8) | suffixBits;
  }

  /**
   * allocBlocks must run before any dequantizer writes into blockCoeffs; the Huffman tables are
   * built at the slots that the default selectors point to.
   */
  void initTables() {
    allocBlocks();
    initClampTable();
    dcTables[0].build(HuffmanTable.dcLumaCounts, HuffmanTable.dcLumaSymbols);
    acTables[0].build(HuffmanTable.acLumaCounts, HuffmanTable.acLumaSymbols);
    dcTables[1].build(HuffmanTable.dcChromaCounts, HuffmanTable.dcChromaSymbols);
    acTables[1].build(HuffmanTable.acChromaCounts, HuffmanTable.acChromaSymbols);
  }

  /**
   * Returns the top count bits of bitBuffer unsigned without consuming them; count must be 1 to
   * 32.
   */
  int peekBits(int count) {
    return (bitBuffer >>> (32 - count));
  }

  /**
   * Shifts count bits out of the 64-bit reservoir and pulls the following bits up from
   * bitBufferLow, refilling from the input when bitBufferLow would run dry.
   */
  void skipBits(int count) {
    int peeked = bitBuffer >>> (32 - count);

    // Refill case: the new little-endian word is placed right after the bitsLeft valid bits of
    // bitBufferLow before the top count bits move into bitBuffer.
    if (bitsLeft - count <= 0) {
      int word = readLeInt();
      bitBuffer = ((bitBuffer << count) | ((bitBufferLow | (word >>> bitsLeft)) >>> (32 - count)));
      bitBufferLow = (word << (count - bitsLeft));
      // With count at most 16, bitsLeft after a refill is at least 16, e.g. bitsLeft 5 and count 9
      // leaves 28.
      bitsLeft = bitsLeft + 32 - count;
    } else {
      // Enough bits remain: only the two halves shift, and no input is read.
      bitBuffer = ((bitBuffer << count) | (bitBufferLow >>> (32 - count)));
      bitBufferLow = (bitBufferLow << count);
      bitsLeft -= count;
    }
  }

  /**
   * Reads a count-bit magnitude field as a signed value.
   */
  int readBits(int count) {
    int value = peekBits(count);

    // Sign extension: if the MSB is not set, treat as negative
    if ((value & (1 << (count - 1))) == 0) {
      // For count 3, bits 110 give 6 and bits 010 give 2 + (-7) = -5.
      value += magnitudeBase[count];
    }

    skipBits(count);
    return value;
  }

  // ----------------------------------------
  //             decodeCoefficients
  // ----------------------------------------
  int decodeCoefficients(int dcTable, int acTable, int dcPred) {
    // Decodes one block: a DC difference, then run/size AC symbols up to end of block. The
    // coefficients go into the shared coefficients field in row-major order, and the updated DC
    // predictor is returned, which the caller must store back. A fresh zeroed array is used each
    // time, so positions skipped by runs stay 0.
    int[] block = new int[64];
    int symbolValue;
    int code;

    int[] minCodes = dcTables[dcTable].minCodes;
    int[] maxCodes = dcTables[dcTable].maxCodes;
    int[] symbols = dcTables[dcTable].symbols;

    for (int idx = 0; idx < 64; ++idx) {
      block[idx] = 0;
    }

    int remaining = 0;

    int valueIndex;

    // Decode DC coefficient
    for (int numBitsDC = 1; numBitsDC <= 16; ++numBitsDC) {
      // Lengths are tried shortest first; a code is accepted once it falls between minCodes and
      // maxCodes for its length. If no length up to 16 matches, no bits are consumed, block[0]
      // stays 0 and the predictor comes back unchanged.
      code = peekBits(numBitsDC);
      if (code <= maxCodes[numBitsDC] && code >= minCodes[numBitsDC]) {
        skipBits(numBitsDC);

        // Look up decoded DC value
        valueIndex = code - minCodes[numBitsDC];
        // The DC symbol is the bit length of the difference, e.g. symbol 3 followed by bits 101
        // adds 5 to the predictor.
        symbolValue = symbols[packKey(numBitsDC, valueIndex)];

        if (symbolValue == 0) {
          block[0] = dcPred; // unchanged DC
        } else {
          block[0] = dcPred + readBits(symbolValue);
          dcPred = block[0];
        }

        break;
      }
    }

    int zeroRunLength;
    int symbol2;

    minCodes = acTables[acTable].minCodes;
    maxCodes = acTables[acTable].maxCodes;
    symbols = acTables[acTable].symbols;

    // Decode AC coefficients
    int i = 1;
    remaining = 0;

    // Stops after an end-of-block symbol or once i passes 63.
    while (i <= 63 && remaining == 0) {
      int bits;
      for (bits = 1; bits <= 16; ++bits) {
        code = peekBits(bits);
        if (code <= maxCodes[bits] && code >= minCodes[bits]) {
          skipBits(bits);

          // Symbol: zero run length in the high nibble, magnitude size in the low nibble
          valueIndex = code - minCodes[bits];
          symbolValue = symbols[packKey(bits, valueIndex)];
          symbol2 = symbolValue & 0x0F;
          zeroRunLength = symbolValue >>> 4;

          if (symbol2 == 0) {
            if (zeroRunLength == 0) {
              remaining = 1; // end of block
            } else if (zeroRunLength == 15) {
              // Run 15 with size 0 skips 16 zero coefficients without storing a value; any other
              // size-0 symbol consumes only its code bits and leaves i unchanged.
              i += 16;
            }
          } else {
            // Skip the zero run; an index past 63 wraps to 0
            i += zeroRunLength;
            if (i > 63) {
              i = 0;
            }

            // For example, symbol 0x23 at i = 1 skips to i = 3 and stores a 3-bit signed value
            // there.
            block[i++] = readBits(symbol2);
          }

          break;
        }
      }

      // No code matched: i still advances one position, so the loop ends even when no bits can be
      // decoded.
      if (bits > 16) {
        ++i;
      }
    }

    for (int position = 0; position <= 63; ++position) {
      // ZIGZAG_ORDER gives each row-major position its scan index, so coefficients[8] (row 1,
      // column 0) takes block[2].
      coefficients[position] = block[ZIGZAG_ORDER[position]];
    }

    // Equals dcPred on entry unless a nonzero DC difference was decoded.
    return dcPred;
  }

  /**
   * Scales a 64-entry table and stores it by scan index; with scale 16 each value is unchanged,
   * and with scale 10 an entry of 20 becomes 20 * 16 / 10 = 32.
   */
  void dequantize(int[] quantTable, int scale, int[] result) {
    int qVal;

    for (int index = 0; index < 64; ++index) {
      qVal = quantTable[index] * 16 / scale;

      // Integer division can reach 0: an entry of 1 with any scale from 17 to 31 gives 0.
      if (qVal <= 0) {
        qVal = 0;
      }

      if (qVal > 255) {
        qVal = 255;
      }

      // Callers read the result back through ZIGZAG_ORDER, which undoes this permutation, so
      // data[k] ends up as the scaled value of quantTable[k].
      result[ZIGZAG_ORDER[index]] = qVal;
    }
  }

  // ----------------------------------------
  // Builds the scaled dequantization table from lumaTableIndex and scaleIntraY
  // ----------------------------------------
  void dequantizeIntraY(float[] data) {
    // Called through dequantizeMacroblock to fill blockCoeffs[0]; each entry is then multiplied by
    // a row factor and a column factor so that idct8x8 needs one multiply per coefficient.
    float[] basisCoeffs
            = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};

    int[] quantized = new int[64];
    // Stays in use only for an index outside 0 to 7, which decodeFrame's 3-bit field cannot
    // produce.
    int[] quantTable = QUANT_INTRA_0;

    switch (lumaTableIndex) {
      case 0:
        quantTable = QUANT_INTRA_0;
        break;
      case 1:
        quantTable = QUANT_INTRA_1;
        break;
      case 2:
        quantTable = QUANT_INTRA_2;
        break;
      case 3:
        quantTable = QUANT_INTRA_3;
        break;
      case 4:
        quantTable = QUANT_INTRA_4;
        break;
      case 5:
        quantTable = QUANT_INTRA_5;
        break;
      case 6:
        quantTable = QUANT_INTRA_6;
        break;
      case 7:
        quantTable = QUANT_INTRA_7;
        break;
    }

    dequantize(quantTable, scaleIntraY, quantized);

    for (int k = 0; k <= 63; k++) {
      data[k] = quantized[ZIGZAG_ORDER[k]];
    }

    int position = 0;

    // x is the row and y the column, so data[9] (row 1, column 1) is multiplied by 1.3870399
    // squared, about 1.924.
    for (int x = 0; x <= 7; x++) {
      for (int y = 0; y <= 7; y++) {
        data[position] = data[position] * (basisCoeffs[x] * basisCoeffs[y]);
        position++;
      }
    }
  }

  // ----------------------------------------
  // Builds the scaled dequantization table from lumaTableIndex and scaleInterY
  // ----------------------------------------
  void dequantizeInterY(float[] data) {
    // Fills blockCoeffs[2], the luma table used when decodeMacroblock is given tableBase 2.
    float[] basisCoeffs
            = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};

    int[] quantized = new int[64];
    int[] quantTable = QUANT_INTRA_0;

    // The intra tables are used when intraFlag is 1, and the inter tables when it is 0.
    if (intraFlag == 1) {
      // Selects intra quantization table based on luma_quant
      switch (lumaTableIndex) {
        case 0:
          quantTable = QUANT_INTRA_0;
          break;
        case 1:
          quantTable = QUANT_INTRA_1;
          break;
        case 2:
          quantTable = QUANT_INTRA_2;
          break;
        case 3:
          quantTable = QUANT_INTRA_3;
          break;
        case 4:
          quantTable = QUANT_INTRA_4;
          break;
        case 5:
          quantTable = QUANT_INTRA_5;
          break;
        case 6:
          quantTable = QUANT_INTRA_6;
          break;
        case 7:
          quantTable = QUANT_INTRA_7;
          break;
      }
    } else // Selects inter quantization table based on luma_quant
    {
      switch (lumaTableIndex) {
        case 0:
          quantTable = QUANT_INTER_0;
          break;
        case 1:
          quantTable = QUANT_INTER_1;
          break;
        case 2:
          quantTable = QUANT_INTER_2;
          break;
        case 3:
          quantTable = QUANT_INTER_3;
          break;
        case 4:
          quantTable = QUANT_INTER_4;
          break;
        case 5:
          quantTable = QUANT_INTER_5;
          break;
        case 6:
          quantTable = QUANT_INTER_6;
          break;
        case 7:
          quantTable = QUANT_INTER_7;
          break;
      }
    }

    // decodeFrame sets scaleInterY equal to scaleIntraY, so with intraFlag 1 this table matches
    // blockCoeffs[0].
    dequantize(quantTable, scaleInterY, quantized);

    for (int k = 0; k <= 63; k++) {
      data[k] = quantized[ZIGZAG_ORDER[k]];
    }

    int position = 0;

    for (int x = 0; x <= 7; x++) {
      for (int y = 0; y <= 7; y++) {
        data[position] = data[position] * (basisCoeffs[x] * basisCoeffs[y]);
        position++;
      }
    }
  }

  // ----------------------------------------
  // Builds the scaled dequantization table from chromaTableIndex and scaleIntraU
  // ----------------------------------------
  void dequantizeIntraU(float[] data) {
    // Fills blockCoeffs[1], the chroma table used by decodeMacroblock with tableBase 0.
    float[] basisCoeffs
            = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};

    int[] quantized = new int[64];
    int[] quantTable = QUANT_INTRA_0;

    switch (chromaTableIndex) {
      case 0:
        quantTable = QUANT_INTRA_0;
        break;
      case 1:
        quantTable = QUANT_INTRA_1;
        break;
      case 2:
        quantTable = QUANT_INTRA_2;
        break;
      case 3:
        quantTable = QUANT_INTRA_3;
        break;
      case 4:
        quantTable = QUANT_INTRA_4;
        break;
      case 5:
        quantTable = QUANT_INTRA_5;
        break;
      case 6:
        quantTable = QUANT_INTRA_6;
        break;
      case 7:
        quantTable = QUANT_INTRA_7;
        break;
    }

    dequantize(quantTable, scaleIntraU, quantized);

    for (int k = 0; k <= 63; k++) {
      data[k] = quantized[ZIGZAG_ORDER[k]];
    }

    int position = 0;

    for (int x = 0; x <= 7; x++) {
      for (int y = 0; y <= 7; y++) {
        data[position] = data[position] * (basisCoeffs[x] * basisCoeffs[y]);
        position++;
      }
    }
  }

  // ----------------------------------------
  // Builds the scaled dequantization table from chromaTableIndex and scaleInterU
  // ----------------------------------------
  void dequantizeInterU(float[] data) {
    // Fills blockCoeffs[3], the chroma table for tableBase 2; it follows the same intraFlag rule
    // as dequantizeInterY, using chromaTableIndex and scaleInterU.
    float[] basisCoeffs
            = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};

    int[] quantized = new int[64];
    int[] quantTable = QUANT_INTRA_0;

    if (intraFlag == 1) {

      // Selects intra quantization table based on chroma_quant
      switch (chromaTableIndex) {
        case 0:
          quantTable = QUANT_INTRA_0;
          break;
        case 1:
          quantTable = QUANT_INTRA_1;
          break;
        case 2:
          quantTable = QUANT_INTRA_2;
          break;
        case 3:
          quantTable = QUANT_INTRA_3;
          break;
        case 4:
          quantTable = QUANT_INTRA_4;
          break;
        case 5:
          quantTable = QUANT_INTRA_5;
          break;
        case 6:
          quantTable = QUANT_INTRA_6;
          break;
        case 7:
          quantTable = QUANT_INTRA_7;
          break;
      }
    } else // Selects inter quantization table based on chroma_quant
    {
      switch (chromaTableIndex) {
        case 0:
          quantTable = QUANT_INTER_0;
          break;
        case 1:
          quantTable = QUANT_INTER_1;
          break;
        case 2:
          quantTable = QUANT_INTER_2;
          break;
        case 3:
          quantTable = QUANT_INTER_3;
          break;
        case 4:
          quantTable = QUANT_INTER_4;
          break;
        case 5:
          quantTable = QUANT_INTER_5;
          break;
        case 6:
          quantTable = QUANT_INTER_6;
          break;
        case 7:
          quantTable = QUANT_INTER_7;
          break;
      }
    }

    dequantize(quantTable, scaleInterU, quantized);

    for (int k = 0; k <= 63; k++) {
      data[k] = quantized[ZIGZAG_ORDER[k]];
    }

    int position = 0;

    for (int x = 0; x <= 7; x++) {
      for (int y = 0; y <= 7; y++) {
        data[position] = data[position] * (basisCoeffs[x] * basisCoeffs[y]);
        position++;
      }
    }
  }

  // ----------------------------------------
  //          dequantizeMacroblock
  // ----------------------------------------
  int dequantizeMacroblock() {
    // Runs after decodeFrame has read the parameter word and before any block is decoded, since
    // idct8x8 reads these tables; it always returns 1.
    dequantizeIntraY(blockCoeffs[0]);
    dequantizeIntraU(blockCoeffs[1]);
    dequantizeInterY(blockCoeffs[2]);
    dequantizeInterU(blockCoeffs[3]);

    return 1;
  }

  int multiplyFixed(int i, int j) {
    // Multiplies by a value with 8 fraction bits; the arithmetic shift rounds down, so
    // multiplyFixed(-100, 362) is -142.
    return i * j >> 8;
  }

  int shiftRight(int i, int j) {
    // Arithmetic shift, so shiftRight(-9, 3) is -2 (rounded toward negative infinity).
    return i >> j;
  }

  // ----------------------------------------
  // Dequantizes one 8x8 block with table blockCoeffs[param], applies the
  // inverse DCT and writes the clamped samples to pixelBuffer at blockOffset
  // ----------------------------------------
  void idct8x8(int[] source, int blockOffset, int param) {
    // Holds the column-pass results; source must be in row-major order, and the same index into
    // blockCoeffs[param] scales each coefficient.
    int[] buffer = new int[64];

    int sTemp_A;
    int sTemp_B;
    int sTemp_C;
    int sTemp_D;
    int sTemp_E;
    int sTemp_F;
    int sTemp_G;
    int sTemp_H;
    int sTemp_I;
    int sTemp_J;
    int spin_temp_Z;

    int index = 0;
    int dataIdx = 0;
    int basisRow = param;
    int pixelRow = 0;
    int idctStride = 8;
    int basisOffset = 0;
    
    // First pass: columns
    for (int column = 0; column < 8; ++column) {
      // Fast path: all AC coefficients are zero
      if ((source[dataIdx + idctStride * 1]
              | source[dataIdx + idctStride * 2]
              | source[dataIdx + idctStride * 3]
              | source[dataIdx + idctStride * 4]
              | source[dataIdx + idctStride * 5]
              | source[dataIdx + idctStride * 6]
              | source[dataIdx + idctStride * 7]) == 0) {
        // With only the row-0 term left, the column's inverse transform is the same at every row,
        // so the one scaled value is copied down the column.
        sTemp_A = (int) (source[dataIdx + idctStride * 0] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 0]);

        buffer[pixelRow + idctStride * 0] = sTemp_A;
        buffer[pixelRow + idctStride * 1] = sTemp_A;
        buffer[pixelRow + idctStride * 2] = sTemp_A;
        buffer[pixelRow + idctStride * 3] = sTemp_A;
        buffer[pixelRow + idctStride * 4] = sTemp_A;
        buffer[pixelRow + idctStride * 5] = sTemp_A;
        buffer[pixelRow + idctStride * 6] = sTemp_A;
        buffer[pixelRow + idctStride * 7] = sTemp_A;

        ++dataIdx;
        ++basisOffset;
        ++pixelRow;
      } else {
        // Dequantize the even coefficients
        sTemp_C = (int) (source[dataIdx + idctStride * 0] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 0]);
        sTemp_B = (int) (source[dataIdx + idctStride * 2] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 2]);
        sTemp_E = (int) (source[dataIdx + idctStride * 4] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 4]);
        sTemp_D = (int) (source[dataIdx + idctStride * 6] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 6]);

        // The even part combines rows 0, 2, 4 and 6 into four partial sums that the odd part's
        // results are later added to and taken from.
        sTemp_F = sTemp_C + sTemp_E;
        sTemp_G = sTemp_C - sTemp_E;
        sTemp_C = sTemp_B + sTemp_D;
        sTemp_E = multiplyFixed(sTemp_B - sTemp_D, IDCT_K362) - sTemp_C;
        sTemp_H = sTemp_F + sTemp_C;
        sTemp_C = sTemp_F - sTemp_C;

        sTemp_F = sTemp_G;
        sTemp_G += sTemp_E;
        sTemp_F -= sTemp_E;

        // The odd part uses rows 1, 3, 5 and 7; its results give the differences between mirrored
        // output rows such as 0 and 7.
        sTemp_B = (int) (source[dataIdx + idctStride * 1] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 1]);
        sTemp_D = (int) (source[dataIdx + idctStride * 3] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 3]);
        sTemp_E = (int) (source[dataIdx + idctStride * 5] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 5]);
        sTemp_J = (int) (source[dataIdx + idctStride * 7] * (float) blockCoeffs[basisRow][basisOffset + idctStride * 7]);

        sTemp_I = sTemp_E + sTemp_D;
        sTemp_E -= sTemp_D;
        sTemp_D = sTemp_B + sTemp_J;
        sTemp_J = sTemp_B - sTemp_J;

        sTemp_B = sTemp_D + sTemp_I;
        // Products go through multiplyFixed, so each truncates toward negative infinity after the
        // 8-bit shift.
        spin_temp_Z = multiplyFixed(sTemp_D - sTemp_I, IDCT_K362);
        sTemp_D = multiplyFixed(sTemp_E + sTemp_J, IDCT_K473);
        sTemp_I = multiplyFixed(sTemp_J, IDCT_K277) - sTemp_D;
        sTemp_E = (multiplyFixed(sTemp_E, -IDCT_K669) + sTemp_D) - sTemp_B;

        sTemp_J = spin_temp_Z - sTemp_E;
        sTemp_I += sTemp_J;

        // Final butterfly operations: combine sums and differences for each coefficient, and store in buffer
        buffer[pixelRow + idctStride * 0] = sTemp_H + sTemp_B;
        buffer[pixelRow + idctStride * 7] = sTemp_H - sTemp_B;
        buffer[pixelRow + idctStride * 1] = sTemp_G + sTemp_E;
        buffer[pixelRow + idctStride * 6] = sTemp_G - sTemp_E;
        buffer[pixelRow + idctStride * 2] = sTemp_F + sTemp_J;
        buffer[pixelRow + idctStride * 5] = sTemp_F - sTemp_J;
        buffer[pixelRow + idctStride * 4] = sTemp_C + sTemp_I;
        buffer[pixelRow + idctStride * 3] = sTemp_C - sTemp_I;

        ++dataIdx;
        ++basisOffset;
        ++pixelRow;
      }
    }

    // Second pass: rows
    for (int row = 0; row < idctStride; ++row) {
      // Row offset inside the 8x8 block in pixelBuffer; index walks the same rows of buffer.
      int rowBase = idctStride * row;

      // Perform similar transform and butterfly operations per row, combining intermediate results
      sTemp_C = buffer[index + 0] + buffer[index + 4];
      sTemp_B = buffer[index + 0] - buffer[index + 4];

      sTemp_E = multiplyFixed(buffer[index + 2] - buffer[index + 6], IDCT_K362);

      sTemp_D = buffer[index + 2] + buffer[index + 6];
      sTemp_E -= sTemp_D;
      sTemp_I = sTemp_C - sTemp_D;
      sTemp_C += sTemp_D;

      sTemp_F = sTemp_B + sTemp_E;
      sTemp_G = sTemp_B - sTemp_E;

      sTemp_D = buffer[index + 5] - buffer[index + 3];
      sTemp_E = buffer[index + 5] + buffer[index + 3];

      sTemp_B = buffer[index + 1] - buffer[index + 7];
      sTemp_J = buffer[index + 1] + buffer[index + 7];
      sTemp_H = sTemp_E + sTemp_J;
      sTemp_E = multiplyFixed(sTemp_J - sTemp_E, IDCT_K362);

      sTemp_J = multiplyFixed(sTemp_B + sTemp_D, IDCT_K473);
      sTemp_B = multiplyFixed(sTemp_B, IDCT_K277) - sTemp_J;
      sTemp_D = (multiplyFixed(sTemp_D, -IDCT_K669) + sTemp_J) - sTemp_H;

      sTemp_J = sTemp_E - sTemp_D;
      sTemp_B += sTemp_J;

      // Each value is divided by 8, masked to 0..1023 and looked up at 384 plus that, which adds
      // 128 and saturates: -1 becomes 127, 0 becomes 128, 200 becomes 255 and -300 becomes 0.
      pixelBuffer[blockOffset + rowBase + 0] = clampTable[384 + shiftRight((sTemp_C + sTemp_H), 3) & 1023];
      pixelBuffer[blockOffset + rowBase + 7] = clampTable[384 + shiftRight((sTemp_C - sTemp_H), 3) & 1023];

      pixelBuffer[blockOffset + rowBase + 1] = clampTable[384 + shiftRight((sTemp_F + sTemp_D), 3) & 1023];
      pixelBuffer[blockOffset + rowBase + 6] = clampTable[384 + shiftRight((sTemp_F - sTemp_D), 3) & 1023];

      pixelBuffer[blockOffset + rowBase + 2] = clampTable[384 + shiftRight((sTemp_G + sTemp_J), 3) & 1023];
      pixelBuffer[blockOffset + rowBase + 5] = clampTable[384 + shiftRight((sTemp_G - sTemp_J), 3) & 1023];

      pixelBuffer[blockOffset + rowBase + 4] = clampTable[384 + shiftRight((sTemp_I + sTemp_B), 3) & 1023];
      pixelBuffer[blockOffset + rowBase + 3] = clampTable[384 + shiftRight((sTemp_I - sTemp_B), 3) & 1023];

      index += idctStride;
    }
  }

  // ======================================
  //           frame processor
  // ======================================
  /**
   * Decodes a compressed frame into the raster and reports the changed area.
   *
   * @param buffer
   * @param requestWidth
   * @param requestHeight
   * @param raster
   * @param modifiedArea
   * @return 1 if a macroblock lies outside the frame, otherwise 0.
   */
  public int decodeFrame(byte[] buffer, int requestWidth, int requestHeight, WritableRaster raster, Rectangle modifiedArea) {
    // 4000 marks that no macroblock has been recorded yet; the first update replaces it.
    modifiedArea.x = 4000;
    modifiedArea.y = 4000;
    modifiedArea.width = 0;
    modifiedArea.height = 0;

    int macroblockIndex = 0;
    int xPosition;

    dataBuffer = buffer;

    paddedWidth = requestWidth;
    paddedHeight = requestHeight;

    // Number of macroblock columns and rows, rounded up, e.g. width 100 gives 7.
    int widthBlocks = requestWidth + 15 >> 4;    // (width + 15) / 16
    int heightBlocks = requestHeight + 15 >> 4;  // (height + 15) / 16

    dataPos = 0;

    // Tables and predictors are reset so each frame decodes on its own.
    lumaDcSelector = 0;
    chromaDcSelector = 1;
    chromaDcSelector2 = 1;

    lumaAcSelector = 0;
    chromaAcSelector = 1;
    chromaAcSelector2 = 1;

    dcPredY = 0;
    dcPredU = 0;
    dcPredV = 0;

    // Adjust frame size to 16x16 macroblocks
    if (paddedWidth % 16 != 0) {
      // Width 100 becomes 112, so paddedWidth >> 4 equals widthBlocks.
      paddedWidth = paddedWidth + 16 - paddedWidth % 16;
    }

    if (paddedHeight % 16 != 0) {
      paddedHeight = paddedHeight + 16 - paddedHeight % 16;
    }

    // Read values from buffer
    macroblockIndex = readBeInt();
    xPosition = readBeInt();

    // Layout: luma scale in bits 16-20, chroma scale in bits 24-28, luma table in bits 8-10,
    // chroma table in bits 21-23 and intraFlag in bit 31; 0x8A2B0300 gives luma scale 11, chroma
    // scale 10, luma table 3, chroma table 1 and intraFlag 1.
    scaleIntraY = (xPosition & 0x1F0000) >> 16;
    scaleInterY = (xPosition & 0x1F0000) >> 16;
    scaleIntraU = (xPosition >>> 24) & 0x1F;
    scaleInterU = (xPosition >>> 24) & 0x1F;
    lumaTableIndex = (xPosition & 0x0700) >> 8;
    chromaTableIndex = (xPosition & 0x000E00000) >> 21;
    intraFlag = (xPosition >>> 31) & 1;

    // A zero scale would divide by zero in dequantize; 16 leaves the table values unchanged.
    if (scaleIntraU == 0) {
      scaleIntraU = 16;
      scaleInterU = 16;
    }

    if (scaleIntraY == 0) {
      scaleIntraY = 16;
      scaleInterY = 16;
    }

    // Must run after the fields above are set and before the first macroblock is decoded.
    dequantizeMacroblock();

    // The bit stream starts at byte 8, after the two header words, and is read in little-endian
    // words.
    bitBuffer = readLeInt();
    bitBufferLow = readLeInt();
    mbY = 0;
    mbX = 0;
    bitsLeft = 32;
    dcPredV = 0;
    dcPredU = 0;
    dcPredY = 0;
    macroblockCount = 0;

    // byteAt returns zeros past the end, so decoding can run a few words beyond the buffer before
    // this bound stops it.
    while (macroblockCount < macroblockIndex && dataPos <= dataBuffer.length + 8) {

      // The top two bits give the mode: 1 is sequential and 3 explicit with tables 0/1, while 0 is
      // sequential and 2 explicit with tables 2/3.
      if ((bitBuffer >>> 30 & 3) == 1) {
        /* next macroblock in sequence, tables 0 and 1 */

        if (mbX < widthBlocks) {
          if (mbY < heightBlocks) {
            skipBitsRefill(2);
            decodeMacroblock(mbX, mbY, raster, 0);
            advanceMacroblock();
          } else {
            // This early return skips the conversion below, so modifiedArea stays in macroblock
            // units.
            return 1;
          }
        } else {
          return 1;
        }
      } else if ((bitBuffer >>> 30 & 3) == 3) {
        /* macroblock at explicit coordinates (X in bits 23-29, Y in bits 16-22), tables 0 and 1 */
        mbX = (bitBuffer & 0x3f800000) >>> 23;
        // Coordinates are read from the reservoir before any bits are consumed, 7 bits each, so
        // values reach 127 and are range-checked before decoding.
        mbY = (bitBuffer & 0x007f0000) >>> 16;

        if (mbX < widthBlocks) {
          if (mbY < heightBlocks) {
            skipBitsRefill(16); // 2 mode bits and 14 coordinate bits
            decodeMacroblock(mbX, mbY, raster, 0);
            advanceMacroblock();
          } else {
            return 1;
          }
        } else {
          return 1;
        }
      } else if ((bitBuffer >>> 30 & 3) == 0) {
        /* next macroblock in sequence, tables 2 and 3 */

        if (mbX < widthBlocks) {

          if (mbY < heightBlocks) {

            skipBitsRefill(2);

            decodeMacroblock(mbX, mbY, raster, 2);

            advanceMacroblock();
          } else {
            return 1;
          }
        } else {
          return 1;
        }
      } else if ((bitBuffer >>> 30 & 3) == 2) {
        /* macroblock at explicit coordinates (X in bits 23-29, Y in bits 16-22), tables 2 and 3 */
        mbX = (bitBuffer & 0x3f800000) >>> 23;
        mbY = (bitBuffer & 0x007f0000) >>> 16;

        if (mbX < widthBlocks) {
          if (mbY < heightBlocks) {
            skipBitsRefill(16);
            decodeMacroblock(mbX, mbY, raster, 2);
            advanceMacroblock();
          } else {
            return 1;
          }
        } else {
          return 1;
        }
      } else {
        break;
      }

      // Grow the modified area, in macroblock units
      if (mbX <= modifiedArea.x) {
        // Moving the left edge to mbX widens the box by the distance moved, e.g. x 5 with width 2
        // and mbX 3 becomes x 3 with width 4; on the first update only x is set.
        if (modifiedArea.x != 4000) {
          modifiedArea.width += modifiedArea.x - mbX;
        }
        modifiedArea.x = mbX;
      } else {
        // Otherwise the width grows only when mbX lies past the current right edge.
        if (mbX - modifiedArea.x > modifiedArea.width) {
          modifiedArea.width = mbX - modifiedArea.x;
        }
      }

      // Same rule for rows, using y and height.
      if (mbY <= modifiedArea.y) {
        if (modifiedArea.y != 4000) {
          modifiedArea.height += modifiedArea.y - mbY;
        }
        modifiedArea.y = mbY;
      } else {
        if (mbY - modifiedArea.y > modifiedArea.height) {
          modifiedArea.height = mbY - modifiedArea.y;
        }
      }
    }

    // Convert macroblock units to pixels
    modifiedArea.x = modifiedArea.x * 16;
    // If no macroblock was decoded, x and y stay 4000 and become 64000 here.
    modifiedArea.y = modifiedArea.y * 16;

    // The width counts steps between the first and last macroblock, so 16 is added for the last
    // one, e.g. width 4 becomes 80 pixels.
    modifiedArea.width = 16 * modifiedArea.width + 16;
    modifiedArea.height = 16 * modifiedArea.height + 16;

    // Only the size is limited to the requested frame; x and y are not taken into account.
    if (modifiedArea.width > requestWidth) {
      modifiedArea.width = requestWidth;
    }

    if (modifiedArea.height > requestHeight) {
      modifiedArea.height = requestHeight;
    }

    return 0;
  }

  /**
   * Allocates the four dequantization tables that the dequantize methods fill for each frame.
   */
  void allocBlocks() {
    for (int idx = 0; idx <= 3; ++idx) {
      blockCoeffs[idx] = new float[64];
    }

  }

  void initClampTable() {

    // Initialize the saturation table
    int[] lookupTable = new int[1408];

    // Entries 0-255 are 0
    for (int index = 0; index < 256; ++index) {
      // Layout: 0-255 give 0, 256-511 give 0..255, 512-895 give 255, 896-1279 give 0 and 1280-1407
      // give 0..127. idct8x8 indexes at 384 + (v & 1023), and clampValue at 256 + v.
      lookupTable[index] = 0;
    }

    // Entries 256-511 hold 0..255
    for (int index = 0; index < 256; ++index) {
      lookupTable[256 + index] = index;
    }

    // Entries 512-895 are 255
    for (int index = 256; index < 640; ++index) {
      lookupTable[256 + index] = 255;
    }

    // Entries 896-1279 are 0
    for (int index = 0; index < 384; ++index) {
      lookupTable[896 + index] = 0;
    }

    // Entries 1280-1407 hold 0..127
    for (int index = 0; index < 128; ++index) {
      lookupTable[256 + index + 1024] = index;
    }

    // Replaces the whole table in one step, after every entry is set.
    clampTable = lookupTable;
  }

  int clampValue(int value) {
    // Valid for value from -256 to 1151: -5 gives 0, 100 gives 100, 300 gives 255, and 700 gives 0
    // from the zero block at 896.
    return clampTable[256 + value];
  }

  void writeMacroblock(int deltaX, int deltaY, int[] rgbData, WritableRaster raster) {
    // Offsets of the U and V blocks that decodeMacroblock writes into pixelBuffer.
    int voff_i = 320;
    int uoff_i = 256;

    // Initialize block offset table for 4 blocks
    int[] offsets = new int[4];
    int deltaU;
    int deltaV;
    int redValue;
    int resultValue;
    int greenValue;
    int index;

    // Read positions in the four luma blocks; offsets[0] starts at 0 from the array allocation.
    offsets[3] = 192;
    offsets[2] = 128;
    offsets[1] = 64;

    // Reference to the DataBuffer and dimensions of the image
    DataBuffer dataBuffer = (DataBuffer) raster.getDataBuffer();
    // Pixels are written one data buffer element each, with rows raster-width elements apart.
    int worldwidth = raster.getWidth();
    // Index of the macroblock's top-left pixel, e.g. macroblock (2, 1) in a 64-wide raster starts
    // at 16 * 64 + 32 = 1056.
    int i = deltaY * 16 * worldwidth + deltaX * 16;

    for (int row = 0; row < 16; ++row) {
      for (int col = 0; col < 16; ++col) {
        // Chooses the quadrant, e.g. row 5, column 9 gives block 1 (top right).
        int subBlockIndex = (row >> 3) * 2 + (col >> 3);
        // Pixels are visited row by row, so each block's 64 samples are read in their own
        // row-major order.
        int subBlockData = rgbData[offsets[subBlockIndex]++];
        short red;
        short blue;
        short green;

        // Get chroma values
        int chromaIndex = (row >> 1 << 3) + (col >> 1);
        // Each chroma sample covers 2x2 pixels, e.g. row 5, column 9 uses index 2 * 8 + 4 = 20.
        deltaU = rgbData[uoff_i + chromaIndex];
        deltaV = rgbData[voff_i + chromaIndex];

        // Luma contribution shared by all three channels
        redValue = colorConverter.lumaLookup(subBlockData);

        // The grayscale path uses only the luma lookup and ignores the chroma samples.
        if (grayscaleU || grayscaleV) {

          // Grayscale pixel
          green = blue = red = (short) redValue;

        } else {
          blue = (short) (redValue + colorConverter.blueLookup(deltaU));
          // The two green lookups are summed and shifted down 16 bits before being added, while
          // the other lookups are added as they are.
          greenValue = (colorConverter.greenCbLookup(deltaU) + colorConverter.greenCrLookup(deltaV)) >> 16;
          green = (short) (redValue + greenValue);
          redValue += colorConverter.redLookup(deltaV);
          red = (short) redValue;
        }

        // Keeps the clampValue index for blue at 0 or above.
        if (blue < -256) {
          blue = -256;
        }

        // Apply clamping lookup tables
        resultValue = (clampValue(red) << 16) + (clampValue(green) << 8) + clampValue(blue);

        // Store the computed RGB value in the data buffer
        index = i + col;
        // Red lands in bits 16-23, green in bits 8-15 and blue in bits 0-7.
        dataBuffer.setElem(index, resultValue);
      }

      // Moves to the next raster row of the macroblock.
      i += worldwidth;
    }
  }

  void snapshotBits() {
    long m = bitBuffer & 0xFFFFFFFFL;
    long mm = bitBufferLow & 0xFFFFFFFFL;
  }

  // ----------------------------------------
  //       decodeMacroblock
  // ----------------------------------------
  // tableBase selects the dequantization table for the luma blocks;
  // the chroma blocks use tableBase + 1
  int decodeMacroblock(int mbX, int mbY, WritableRaster raster, int tableBase) {
    // Offset of the current 8x8 block in pixelBuffer
    int localOffset = 0;

    // Decode and process Y blocks (four 8x8 blocks)
    blockIndex = 0;
    // Blocks are read in stream order: four luma blocks sharing one DC predictor chain, then U and
    // V with their own predictors, each transformed straight into its slot in pixelBuffer before
    // writeMacroblock draws the 16x16 area; it always returns 1.
    dcPredY = decodeCoefficients(lumaDcSelector, lumaAcSelector, dcPredY);
    idct8x8(coefficients, localOffset, tableBase);
    localOffset += 64;

    blockIndex = 1;
    dcPredY = decodeCoefficients(lumaDcSelector, lumaAcSelector, dcPredY);
    idct8x8(coefficients, localOffset, tableBase);
    localOffset += 64;

    blockIndex = 2;
    dcPredY = decodeCoefficients(lumaDcSelector, lumaAcSelector, dcPredY);
    idct8x8(coefficients, localOffset, tableBase);
    localOffset += 64;

    blockIndex = 3;
    dcPredY = decodeCoefficients(lumaDcSelector, lumaAcSelector, dcPredY);
    idct8x8(coefficients, localOffset, tableBase);
    localOffset += 64;

    blockIndex = 4;
    // Chroma blocks use tableBase + 1, so they use the chroma dequantization table.
    dcPredU = decodeCoefficients(chromaDcSelector, chromaAcSelector, dcPredU);
    idct8x8(coefficients, localOffset, tableBase + 1);
    localOffset += 64;

    blockIndex = 5;
    // V uses its own selectors and predictor, separate from U.
    dcPredV = decodeCoefficients(chromaDcSelector2, chromaAcSelector2, dcPredV);
    idct8x8(coefficients, localOffset, tableBase + 1);

    // pixelBuffer now holds all six blocks at the offsets writeMacroblock expects.
    writeMacroblock(mbX, mbY, pixelBuffer, raster);

    return 1;
  }

  private int byteAt(int pos) {
    // Out-of-range positions read as 0 instead of throwing, so the bit reader can run past the
    // buffer end.
    return (pos >= 0 && pos < dataBuffer.length) ? (dataBuffer[pos] & 0xff) : 0;
  }

  int readLeInt() {
    // Bytes 01 02 03 04 give 0x04030201.
    int localOffset = byteAt(dataPos) | byteAt(dataPos+1)<<8 | byteAt(dataPos+2)<<16 | byteAt(dataPos+3)<<24;
    dataPos += 4;
    return localOffset;
  }

  int readBeInt() {
    // Bytes 01 02 03 04 give 0x01020304.
    int localOffset = byteAt(dataPos+3) | byteAt(dataPos+2)<<8 | byteAt(dataPos+1)<<16 | byteAt(dataPos)<<24;
    dataPos += 4;
    return localOffset;
  }



  // ----------------------------------------
  //              skipBitsRefill
  // ----------------------------------------
  void skipBitsRefill(int count) {
    // Applies the same reservoir update as skipBits; decodeFrame uses it to drop mode and
    // coordinate bits.
    if (bitsLeft - count <= 0) {

      int word = readLeInt();
      bitBuffer = ((bitBuffer << count) | ((bitBufferLow | (word >>> bitsLeft)) >>> (32 - count)));
      bitBufferLow = (word << (count - bitsLeft));
      bitsLeft = bitsLeft + 32 - count;
    } else {
      bitBuffer = ((bitBuffer << count) | (bitBufferLow >>> (32 - count)));
      bitBufferLow = (bitBufferLow << count);
      bitsLeft = bitsLeft - count;
    }
  }

  void advanceMacroblock() {
    // Steps in raster order, e.g. with paddedWidth 48 (3 columns), mbX 2 moves to column 0 of the
    // next row.
    ++mbX;

    if (mbX >= paddedWidth >> 4) {
      ++mbY;

      if (mbY >= paddedHeight >> 4) {
        // After the last row, the position goes back to the top-left macroblock.
        mbY = 0;                
      }

      mbX = 0;
    }

    // Counts every decoded macroblock, so decodeFrame can stop at the header's total.
    ++macroblockCount;
  }

  /**
   * Maps a row-major position to its zigzag scan index, e.g. entry 16 (row 2, column 0) is 3.
   */
  public final static int[] ZIGZAG_ORDER =
  { 0, 1, 5, 6, 14, 15, 27, 28,
    2, 4, 7, 13, 16, 26, 29, 42,
    3, 8, 12, 17, 25, 30, 41, 43,
    9, 11, 18, 24, 31, 40, 44, 53,
    10, 19, 23, 32, 39, 45, 52, 54,
    20, 22, 33, 38, 46, 51, 55, 60,
    21, 34, 37, 47, 50, 56, 59, 61,
    35, 36, 48, 49, 57, 58, 62, 63
  };

}
