/*
 * Decodes Huffman-coded 8x8 DCT blocks into RGB pixels and passes them to pixelSink.drawPixels.
 * Blocks are grouped as macroblocks of four luma blocks and one or more chroma blocks. The
 * constructor builds the shared 64K-entry Huffman lookup tables, the sign-extension offsets, the
 * clamp table and the colour tables. Quantisation tables then come from setQuality, from setMode,
 * or from the scan header that decodeJpeg reads. For each macroblock, decodeJpeg or decodeRegion
 * runs decodeBlock to pull one block from the bit reader into zigzagBlock, then idctBlock to turn
 * it into a 64-sample slot of mcuBlocks, and finally dispatchMcu to convert the slots to RGB. The
 * bit reader fields and the three DC predictors are instance state shared by all these calls, so
 * each block has to be transformed before the next one is read.
 */
package unnamed;

import java.awt.TextField;
import java.awt.image.WritableRaster;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.swing.JFrame;

public final class JpegDecoder {

    /**
     * Besides naming the stream kind, mode selects the byte order of readInt and readShort
     * (little-endian only for KIND_BASELINE), the quantisation builder used by setQuality, the
     * header parser in decodeRegion, and the pixel writer (KIND_LOSSLESS gives 32x8 strips).
     */
    public int mode = KIND_BASELINE;
    public static final int KIND_BASELINE = 1;
    public static final int KIND_EXTENDED = 2;
    public static final int KIND_PROGRESSIVE = 3;
    public static final int KIND_LOSSLESS = 4;
    public static final int KIND_HIERARCHICAL = 5;

    public static final int MAX_COMPONENTS = 3;
    public static final int SAMPLE_PRECISION_A = 2;
    public static final int SAMPLE_PRECISION_B = 1;
    public static final int NO_RESTART = 0;
    public static final int CHROMA_COMPONENT_ID = 2;
    public static final int CHROMA_COMPONENT_ID_B = 3;

    public static final boolean USE_FAST_IDCT = true;
    public static final boolean USE_HUFFMAN_CACHE = true;

    // 16-bit lookup tables: code length in the upper 16 bits, symbol in the lower 16 bits
    public static int[] dcLumaLookup;
    public static int[] dcChromaLookup;
    public static int[] acLumaLookup;
    public static int[] acChromaLookup;

    /**
     * Source bytes of the stream being decoded. The reader keeps two 32-bit words fetched ahead of
     * the bits it has consumed, so the array needs whole words beyond the last coded bit, or
     * readInt runs past its end.
     */
    private byte[] data;
    private int dataPos;

    PixelSink pixelSink;
    /**
     * Divisors applied as 16 / value by buildZigzagQuant. A value of 16 leaves a table unchanged,
     * 8 doubles it and 32 halves it, and every path that sets these fields replaces 0 with 16
     * first.
     */
    int samplingY;
    int samplingCb;
    int samplingCr;
    int samplingCrAlt;
    /**
     * Quality levels 0 to 7 that pick among the quantSetNLevelK arrays, with higher levels giving
     * smaller steps; any other value leaves quantSet1Level0 in place.
     */
    int quantIndexY;
    int quantIndexCb;
    /**
     * When 1, tables 1 and 3 use the quantSet1 arrays; any other value makes them use the
     * quantSet2 arrays.
     */
    int tableSet;
    int bitBuffer;               // current 32 bits of the stream
    int bitBufferNext;           // next 32 bits of the stream
    int bitsLeft;                // valid bits left in bitBufferNext
    /**
     * valueBase[n] equals 1 - 2^n and is added to an n-bit raw value whose top bit is clear,
     * turning it into its negative value; for example, 3-bit raw values 0 to 3 become -7 to -4.
     */
    int[] valueBase;
    /**
     * Laid out as 256 zeros, the identity 0 to 255, 384 entries of 255, 384 zeros and then 0 to
     * 127. Indexing at 256 + v therefore clamps v to 0..255 for v from -256 to 639.
     */
    int[] clampTable;
    /**
     * Image size rounded up to a multiple of 16. advanceMcu shifts it right by 4 to get the number
     * of macroblocks per row or column.
     */
    int paddedWidth;
    int paddedHeight;
    /**
     * Count of macroblocks decoded so far; decodeJpeg stops when it reaches the mcuCount word of
     * the header.
     */
    int mcuIndex;
    int mcuX;
    int mcuY;
    /**
     * Position of the most recent macroblock, copied after each one is decoded.
     */
    int lastMcuX;
    int lastMcuY;
    int blockIndex;
    /**
     * Last DC coefficient of each component. decodeBlock adds each coded difference to it, so
     * every decoding entry point resets these fields or loads them from the header before the
     * first block.
     */
    int dcPredY;
    int dcPredCb;
    int dcPredCr;
    /**
     * For DC, a selector of 0 picks dcLumaLookup and any other value picks dcChromaLookup. For AC,
     * 1 picks acChromaLookup and any other value picks acLumaLookup.
     */
    int dcTableY;
    int dcTableCb;
    int dcTableCr;
    int acTableY;
    int acTableCb;
    int acTableCr;
    /**
     * These arrays live only during construction: initTables builds the lookup arrays from them
     * and then drops them.
     */
    HuffmanSpec[] dcHuffmanSpecs;
    HuffmanSpec[] acHuffmanSpecs;
    /**
     * Four 64-entry tables in row-major order with the AAN factors multiplied in. Tables 0 and 1
     * serve luma and chroma for the first table set, and tables 2 and 3 serve them for the second.
     */
    float[][] quantTables;
    int[] spareTable = new int[256];
    int[] spareTable2 = new int[256];
    /**
     * Coefficients of the last decoded block in row-major order, written by decodeBlock or copied
     * in by decodeRegion, and read by idctBlock.
     */
    int[] zigzagBlock;
    /**
     * Twelve 64-sample slots. decodeMcu420 fills slots 0 to 5 (Y at 0, 64, 128 and 192, Cb at 256,
     * Cr at 320), while decodeRegion in hierarchical mode fills all twelve.
     */
    int[] mcuBlocks;
    /**
     * -1 never equals a real quality, so the next setQuality call always rebuilds the tables.
     */
    int cachedQuality = -1;

    /**
     * Base tables for buildQuantTables. They are read through zigzagOrder, so each array is stored
     * in zigzag sequence and entry k of the output takes base[zigzagOrder[k]].
     */
    static int[] baseLumaQuant = new int[]{16, 11, 12, 14, 12, 10, 16, 14, 13, 14, 18, 17, 16, 19, 24, 40, 26, 24, 22, 22, 24, 49, 35, 37, 29, 40, 58, 51, 61, 60, 57, 51, 56, 55, 64, 72, 92, 78, 64, 68, 87, 69, 55, 56, 80, 109, 81, 87, 95, 98, 103, 104, 103, 62, 77, 113, 121, 112, 100, 120, 92, 101, 103, 99};
    static int[] baseChromaQuant = new int[]{17, 18, 18, 24, 21, 24, 47, 26, 26, 47, 99, 66, 56, 66, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};

    /**
     * One block's coefficients in stream (zigzag) order; decodeBlock clears the array before
     * filling it.
     */
    int[] coefficients = new int[64];

    // fixed-point constants of the integer IDCT (scaled by 256)
    public static final int IDCT_K277 = 277;
    public static final int IDCT_K362 = 362;
    public static final int IDCT_K473 = 473;
    public static final int IDCT_K669 = 669;

    /**
     * Holds the column-pass results of idctBlock in row-major order for the row pass.
     */
    int[] idctWorkspace = new int[64];
    /**
     * Number of bytes that dumpBytes writes.
     */
    int outputLength = 0;
    /**
     * Key of the tables now in quantTables. decodeJpeg rebuilds all four tables whenever the key
     * packed from its scan header differs.
     */
    int cachedQuantIndex = -1;
    /**
     * 0 selects grey output from the luma blocks only; any other value selects colour output. The
     * value is set by the header parsers and by decodeMcu420.
     */
    int blockMode;
    /**
     * 256 packed pixels, enough for a 16x16 macroblock or a 32x8 strip.
     */
    int[] rgbBuffer = new int[256];
    /**
     * Source array and read and write cursors for convertRows; convert420Mcu resets all of them
     * before each quarter.
     */
    int[] yuvBlocks;
    int cbOffset = 256;
    int crOffset = 320;
    int lumaReadPos = 0;
    int pixelWritePos = 0;

    /**
     * 8.8 fixed-point terms of the YCbCr to RGB conversion, indexed by the sample value 0 to 255
     * and filled by initColorTables.
     */
    public static int[] yTable = new int[256];
    public static int[] crRedTable = new int[256];
    public static int[] cbGreenTable = new int[256];
    public static int[] crGreenTable = new int[256];
    public static int[] cbBlueTable = new int[256];

    /**
     * Used by the four clearing routines that main times.
     */
    static int[] scratch = new int[64];
    static int[] DEAD_DATA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Maps a row-major position to its index in the zigzag sequence: zigzagOrder[1] is 1 (row 0,
     * column 1) and zigzagOrder[8] is 2 (row 1, column 0).
     */
    public static final int[] zigzagOrder = {
            0, 1, 5, 6, 14, 15, 27, 28,
            2, 4, 7, 13, 16, 26, 29, 42,
            3, 8, 12, 17, 25, 30, 41, 43,
            9, 11, 18, 24, 31, 40, 44, 53,
            10, 19, 23, 32, 39, 45, 52, 54,
            20, 22, 33, 38, 46, 51, 55, 60,
            21, 34, 37, 47, 50, 56, 59, 61,
            35, 36, 48, 49, 57, 58, 62, 63
    };

    /**
     * Quantisation steps for eight quality levels in two sets. Values fall as the level rises, for
     * example from 20 at level 0 to 2 at level 7 for the first entry of set 1, and
     * buildZigzagQuant scales them by the sampling divisor.
     */
    public static final int[] quantSet1Level7 = {2, 1, 1, 2, 3, 5, 6, 7, 1, 1, 1, 2, 3, 7, 7, 6, 1, 1, 2, 3, 5, 7, 8, 7, 1, 2, 2, 3,
            6, 10, 10, 7, 2, 2, 4, 7, 8, 13, 12, 9, 3, 4, 6, 8, 10, 13, 14, 11, 6, 8, 9, 10, 12, 15, 15, 12, 9, 11, 11,
            12, 14, 12, 12, 12};
    public static final int[] quantSet2Level7 = {3, 3, 4, 8, 18, 18, 18, 18, 3, 3, 4, 12, 18, 18, 18, 18, 4, 4, 10, 18, 18, 18, 18,
            18, 8, 12, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18};
    public static final int[] quantSet1Level6 = {3, 2, 1, 3, 4, 7, 9, 11, 2, 2, 2, 3, 4, 10, 11, 10, 2, 2, 3, 4, 7, 10, 12, 10, 2, 3,
            4, 5, 9, 16, 15, 11, 3, 4, 6, 10, 12, 20, 19, 14, 4, 6, 10, 12, 15, 19, 21, 17, 9, 12, 14, 16, 19, 22, 22,
            18, 13, 17, 17, 18, 21, 18, 19, 18};
    public static final int[] quantSet2Level6 = {4, 5, 6, 13, 27, 27, 27, 27, 5, 5, 7, 18, 27, 27, 27, 27, 6, 7, 15, 27, 27, 27, 27,
            27, 13, 18, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27,
            27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27};
    public static final int[] quantSet1Level5 = {6, 4, 3, 6, 9, 15, 19, 22, 4, 4, 5, 7, 9, 21, 22, 20, 5, 4, 6, 9, 15, 21, 25, 21, 5,
            6, 8, 10, 19, 32, 30, 23, 6, 8, 13, 21, 25, 40, 38, 28, 9, 13, 20, 24, 30, 39, 42, 34, 18, 24, 29, 32, 38,
            45, 45, 37, 27, 34, 35, 36, 42, 37, 38, 37};
    public static final int[] quantSet2Level5 = {9, 10, 13, 26, 55, 55, 55, 55, 10, 11, 14, 37, 55, 55, 55, 55, 13, 14, 31, 55, 55,
            55, 55, 55, 26, 37, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55,
            55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55};
    public static final int[] quantSet1Level4 = {9, 6, 5, 9, 13, 22, 28, 34, 6, 6, 7, 10, 14, 32, 33, 30, 7, 7, 9, 13, 22, 32, 38,
            31, 7, 9, 12, 16, 28, 48, 45, 34, 10, 12, 20, 31, 38, 61, 57, 43, 13, 19, 30, 36, 45, 58, 63, 51, 27, 36,
            43, 48, 57, 68, 67, 56, 40, 51, 53, 55, 63, 56, 57, 55};
    public static final int[] quantSet2Level4 = {13, 14, 19, 38, 80, 80, 80, 80, 14, 17, 21, 53, 80, 80, 80, 80, 19, 21, 45, 80, 80,
            80, 80, 80, 38, 53, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
            80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
    public static final int[] quantSet1Level3 = {11, 7, 7, 11, 17, 28, 36, 43, 8, 8, 10, 13, 18, 41, 43, 39, 10, 9, 11, 17, 28, 40,
            49, 40, 10, 12, 15, 20, 36, 62, 57, 44, 12, 15, 26, 40, 48, 78, 74, 55, 17, 25, 39, 46, 58, 74, 81, 66, 35,
            46, 56, 62, 74, 86, 86, 72, 51, 66, 68, 70, 80, 71, 74, 71};
    public static final int[] quantSet2Level3 = {18, 19, 26, 51, 108, 108, 108, 108, 19, 22, 28, 72, 108, 108, 108, 108, 26, 28, 61,
            108, 108, 108, 108, 108, 51, 72, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108,
            108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108,
            108, 108};
    public static final int[] quantSet1Level2 = {14, 9, 9, 14, 21, 36, 46, 55, 10, 10, 12, 17, 23, 52, 54, 49, 12, 11, 14, 21, 36,
            51, 62, 50, 12, 15, 19, 26, 46, 78, 72, 56, 16, 19, 33, 50, 61, 98, 93, 69, 21, 31, 49, 58, 73, 94, 102, 83,
            44, 58, 70, 78, 93, 109, 108, 91, 65, 83, 86, 88, 101, 90, 93, 89};
    public static final int[] quantSet2Level2 = {22, 24, 32, 63, 133, 133, 133, 133, 24, 28, 34, 88, 133, 133, 133, 133, 32, 34, 75,
            133, 133, 133, 133, 133, 63, 88, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133,
            133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133,
            133, 133};
    public static final int[] quantSet1Level1 = {17, 12, 10, 17, 26, 43, 55, 66, 13, 13, 15, 20, 28, 63, 65, 60, 15, 14, 17, 26, 43,
            62, 75, 61, 15, 18, 24, 31, 55, 95, 87, 67, 19, 24, 40, 61, 74, 119, 112, 84, 26, 38, 60, 70, 88, 113, 123,
            100, 53, 70, 85, 95, 112, 132, 131, 110, 78, 100, 103, 107, 122, 109, 112, 108};
    public static final int[] quantSet2Level1 = {27, 29, 39, 76, 160, 160, 160, 160, 29, 34, 42, 107, 160, 160, 160, 160, 39, 42, 91,
            160, 160, 160, 160, 160, 76, 107, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160};
    public static final int[] quantSet1Level0 = {20, 13, 12, 20, 30, 50, 63, 76, 15, 15, 17, 23, 32, 72, 75, 68, 17, 16, 20, 30, 50,
            71, 86, 70, 17, 21, 27, 36, 63, 108, 100, 77, 22, 27, 46, 70, 85, 136, 128, 96, 30, 43, 68, 80, 101, 130,
            141, 115, 61, 80, 97, 108, 128, 151, 150, 126, 90, 115, 118, 122, 140, 125, 128, 123};
    public static final int[] quantSet2Level0 = {31, 33, 45, 88, 185, 185, 185, 185, 33, 39, 48, 123, 185, 185, 185, 185, 45, 48,
            105, 185, 185, 185, 185, 185, 88, 123, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185,
            185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185,
            185, 185, 185};


    /**
     * Turns each canonical Huffman code into a direct lookup on the top 16 stream bits. Every
     * 16-bit index that starts with the code gets (code length << 16) | symbol, so decodeBlock
     * decodes one symbol with a single array read. Symbols are taken from the HuffmanSpec value
     * arrays in the same order as the codes, and indexes that no code matches stay 0.
     */
    public void buildLookupTables() {
        int valueIndex;

        dcLumaLookup = new int[65536];
        dcChromaLookup = new int[65536];
        acLumaLookup = new int[65536];
        acChromaLookup = new int[65536];

        valueIndex = 0;
        for (int l = 1; l < 17; l++) {   // l is the code length
            for (int huffValueIndex = 0; huffValueIndex < dcHuffmanSpecs[0].codeCounts[l]; huffValueIndex++) {
                // Keeps the top l of 16 bits; for l = 3 this is 7 << 13 = 0xE000.
                int mask = 0xFFFF >> 16 - l << 16 - l;
                for (int i = 0; i < 65536; i++) {
                    // The code is left-aligned into 16 bits, so a 3-bit code 010 matches indexes
                    // 0x4000 to 0x5FFF, filling 8192 entries. The loop scans all 65536 indexes
                    // once for each code.
                    if ((i & mask) == dcHuffmanSpecs[0].firstCodes[l] + huffValueIndex << 16 - l) {
                        dcLumaLookup[i] = l << 16 | HuffmanSpec.dcLumaValues[valueIndex];
                    }
                }
                // valueIndex keeps counting across code lengths, because the value array lists
                // symbols in code order for all lengths.
                valueIndex++;
            }
        }

        valueIndex = 0;
        for (int l = 1; l < 17; l++) {
            for (int huffValueIndex = 0; huffValueIndex < dcHuffmanSpecs[1].codeCounts[l]; huffValueIndex++) {
                int mask = 0xFFFF >> 16 - l << 16 - l;
                for (int i = 0; i < 65536; i++) {
                    if ((i & mask) == dcHuffmanSpecs[1].firstCodes[l] + huffValueIndex << 16 - l) {
                        dcChromaLookup[i] = l << 16 | HuffmanSpec.dcChromaValues[valueIndex];
                    }
                }
                valueIndex++;
            }
        }

        valueIndex = 0;
        for (int l = 1; l < 17; l++) {
            for (int huffValueIndex = 0; huffValueIndex < acHuffmanSpecs[0].codeCounts[l]; huffValueIndex++) {
                int mask = 0xFFFF >> 16 - l << 16 - l;
                for (int i = 0; i < 65536; i++) {
                    if ((i & mask) == acHuffmanSpecs[0].firstCodes[l] + huffValueIndex << 16 - l) {
                        acLumaLookup[i] = l << 16 | HuffmanSpec.acLumaValues[valueIndex];
                    }
                }
                valueIndex++;
            }
        }

        valueIndex = 0;
        for (int l = 1; l < 17; l++) {
            for (int huffValueIndex = 0; huffValueIndex < acHuffmanSpecs[1].codeCounts[l]; huffValueIndex++) {
                int mask = 0xFFFF >> 16 - l << 16 - l;
                for (int i = 0; i < 65536; i++) {
                    if ((i & mask) == acHuffmanSpecs[1].firstCodes[l] + huffValueIndex << 16 - l) {
                        acChromaLookup[i] = l << 16 | HuffmanSpec.acChromaValues[valueIndex];
                    }
                }
                valueIndex++;
            }
        }
    }


    /**
     * Sets the default table choice of luma tables for Y and chroma tables for Cb and Cr, and
     * builds every table that decoding needs.
     */
    public JpegDecoder() {
        dataPos = 0;
        dcTableY = 0;
        dcTableCb = 1;
        dcTableCr = 1;

        acTableY = 0;
        acTableCb = 1;
        acTableCr = 1;

        dcPredY = 0;
        dcPredCb = 0;
        dcPredCr = 0;

        dcHuffmanSpecs = new HuffmanSpec[2];
        dcHuffmanSpecs[0] = new HuffmanSpec();
        dcHuffmanSpecs[1] = new HuffmanSpec();
        acHuffmanSpecs = new HuffmanSpec[2];
        acHuffmanSpecs[0] = new HuffmanSpec();
        acHuffmanSpecs[1] = new HuffmanSpec();
        zigzagBlock = new int[64];
        mcuBlocks = new int[768];

        // offsets that turn a raw value with a clear top bit into its negative value
        valueBase = new int[17];
        int base = 0;
        valueBase[0] = 0;
        for (int bits = 0; bits <= 15; bits++) {
            // The recurrence adds 2^bits - 2^(bits+1), which is -2^bits, giving -1, -3, -7 and so
            // on, so valueBase[16] ends at -65535.
            base = (1 << bits) - (1 << bits + 1) + base;
            valueBase[bits + 1] = base;
        }

        // The outer array has to exist before initTables, whose allocateBlockBuffers puts a
        // 64-entry table into each of its four slots.
        quantTables = new float[4][];
        initTables();

        // The colour tables are static, so this call rebuilds them for all instances.
        initColorTables();
    }


    /**
     * Packs two values into one int with start above the low 8 bits; packPair(3, 5) is 0x305,
     * which is 773.
     */
    int packPair(int start, int end) {
        return (start << 8) | end;
    }


    /**
     * Builds the code tables of the four HuffmanSpec objects from the fixed bit-count and value
     * arrays, expands them with buildLookupTables, and then drops the specs.
     */
    void initTables() {
        allocateBlockBuffers();

        initClampTable();

        dcHuffmanSpecs[0].buildCodes(HuffmanSpec.dcLumaBits, HuffmanSpec.dcLumaValues);
        acHuffmanSpecs[0].buildCodes(HuffmanSpec.acLumaBits, HuffmanSpec.acLumaValues);

        dcHuffmanSpecs[1].buildCodes(HuffmanSpec.dcChromaBits, HuffmanSpec.dcChromaValues);
        acHuffmanSpecs[1].buildCodes(HuffmanSpec.acChromaBits, HuffmanSpec.acChromaValues);

        buildLookupTables();

        // After this point buildLookupTables cannot run again on this instance, since it reads
        // these arrays and would throw NullPointerException.
        dcHuffmanSpecs[1] = null;
        dcHuffmanSpecs[0] = null;
        acHuffmanSpecs[1] = null;
        acHuffmanSpecs[0] = null;
        dcHuffmanSpecs = null;
        acHuffmanSpecs = null;
    }


    /**
     * A repeated call with the current mode does nothing. Otherwise the cached quality is cleared
     * so that the next setQuality rebuilds the tables.
     */
    public void setMode(int newmode) {
        if (mode == newmode) {
            return;                      // no change
        }
        mode = newmode;
        cachedQuality = -1;        // force quality setting

        // Modes other than baseline and extended get quality-75 tables at once from
        // buildQuantTables, while those two modes keep their tables until setQuality is called.
        if ((mode != KIND_EXTENDED) && (mode != KIND_BASELINE)) setQuality(75);
    }


    /**
     * Does nothing if the quality equals the last one applied. Otherwise it resets the sampling
     * divisors and the table set, then builds tables by level index for baseline and extended
     * modes, or by scaled base tables for the other modes.
     */
    public void setQuality(int quality) {
        if (quality == cachedQuality) {
            return;
        }

        cachedQuality = quality;

        samplingY = 0;
        samplingCb = 0;
        samplingCr = 0;
        samplingCrAlt = 0;
        tableSet = 0;

        // The fields were zeroed just above, so all four divisors end at 16 and the level tables
        // stay unscaled.
        if (samplingCr == 0) samplingCrAlt = samplingCr = 16;
        if (samplingY == 0) samplingCb = samplingY = 16;

        if ((mode == KIND_EXTENDED) || (mode == KIND_BASELINE)) {
            applyQualityIndex(quality);
        } else {
            buildQuantTables(quality);
        }
    }


    /**
     * Maps a 0 to 100 quality onto level 0 to 7 and uses that level for both luma and chroma
     * tables. For example, 75 gives (75 - 25) / 10 = 5, and 92 becomes 95, which gives 7.
     */
    private void applyQualityIndex(int quality) {
        int index;

        if (quality >= 90) {
            quality = 95;
        }
        index = (quality - 25) / 10;

        // Java division truncates toward zero, so quality 10 gives -15 / 10 = -1, which is clamped
        // to 0, and every quality below 35 ends at level 0.
        if (index < 0) {
            index = 0;
        } else if (index > 7) {
            index = 7;
        }

        quantIndexY = index;
        quantIndexCb = index;
        cachedQuantIndex = quantIndexY;
        buildAllQuantTables();
    }


    /**
     * Builds table 0, the luma table of the first set, from the quantSet1 array of level
     * quantIndexY and divisor samplingY.
     */
    void buildQuantTable0(float[] table) {
        float[] quantFactors = {
                1.0f, 1.3870399f, 1.306563f, 1.1758755f,
                1.0f, 0.78569496f, 0.5411961f, 0.27589938f
        };

        int[] zigzagTemp = new int[64];
        int[] baseQuant = quantSet1Level0;

        switch (quantIndexY) {
            case 0 : baseQuant = quantSet1Level0;  break;
            case 1 : baseQuant = quantSet1Level1;  break;
            case 2 : baseQuant = quantSet1Level2;  break;
            case 3 : baseQuant = quantSet1Level3;  break;
            case 4 : baseQuant = quantSet1Level4;  break;
            case 5 : baseQuant = quantSet1Level5;  break;
            case 6 : baseQuant = quantSet1Level6;  break;
            case 7 : baseQuant = quantSet1Level7;  break;
            default: break;
        }

        buildZigzagQuant(baseQuant, samplingY, zigzagTemp);

        // The two zigzagOrder permutations cancel each other, so table[k] holds the scaled
        // baseQuant[k].
        for (int zn0 = 0; zn0 <= 63; zn0++) {
            table[zn0] = (zigzagTemp[zigzagOrder[zn0]]);
        }

        // scale the quantisation factors
        int index = 0;
        // quantFactors[k] is sqrt(2) * cos(k * pi / 16), or 1 for k = 0. Multiplying entry (i, j)
        // by quantFactors[i] * quantFactors[j] folds in the scaling that the fast IDCT leaves out,
        // so idctBlock dequantises with one multiply. For example, entry (1, 1) grows by about
        // 1.924.
        for (int i = 0; i <= 7; i++) {
            for (int j = 0; j <= 7; j++) {
                table[index] *= (quantFactors[i] * quantFactors[j]);
                index++;
            }
        }
    }


    /**
     * Builds table 1, the chroma table of the first set. It uses level quantIndexY and divisor
     * samplingCb, and tableSet chooses between the set 1 and set 2 arrays.
     */
    void buildQuantTable1(float[] table) {
        float[] quantFactors = {
                1.0f, 1.3870399f, 1.306563f, 1.1758755f,
                1.0f, 0.78569496f, 0.5411961f, 0.27589938f
        };
        int[] zigzagTemp = new int[64];
        int[] qNum = quantSet1Level0;

        // In both branches an index outside 0 to 7 hits default and keeps quantSet1Level0.
        if (tableSet == 1) {
            switch (quantIndexY) {
                case 0 : qNum = quantSet1Level0;  break;
                case 1 : qNum = quantSet1Level1;  break;
                case 2 : qNum = quantSet1Level2;  break;
                case 3 : qNum = quantSet1Level3;  break;
                case 4 : qNum = quantSet1Level4;  break;
                case 5 : qNum = quantSet1Level5;  break;
                case 6 : qNum = quantSet1Level6;  break;
                case 7 : qNum = quantSet1Level7;  break;
                default: break;
            }
        } else {
            switch (quantIndexY) {
                case 0 : qNum = quantSet2Level0;  break;
                case 1 : qNum = quantSet2Level1;  break;
                case 2 : qNum = quantSet2Level2;  break;
                case 3 : qNum = quantSet2Level3;  break;
                case 4 : qNum = quantSet2Level4;  break;
                case 5 : qNum = quantSet2Level5;  break;
                case 6 : qNum = quantSet2Level6;  break;
                case 7 : qNum = quantSet2Level7;  break;
                default: break;
            }
        }

        buildZigzagQuant(qNum, samplingCb, zigzagTemp);

        for (int zn1 = 0; zn1 <= 63; zn1++) {
            table[zn1] = (zigzagTemp[zigzagOrder[zn1]]);
        }

        // scale the quantisation factors
        int index = 0;
        for (int i = 0; i <= 7; i++) {
            for (int j = 0; j <= 7; j++) {
                table[index] *= (quantFactors[i] * quantFactors[j]);
                index++;
            }
        }
    }


    /**
     * Builds table 2, the luma table of the second set, from the quantSet1 array of level
     * quantIndexCb and divisor samplingCr.
     */
    void buildQuantTable2(float[] table) {
        float[] quantFactors = {
                1.0f, 1.3870399f, 1.306563f, 1.1758755f,
                1.0f, 0.78569496f, 0.5411961f, 0.27589938f
        };

        int[] zigzagTemp = new int[64];
        int[] baseQuant = quantSet1Level0;

        switch (quantIndexCb) {
            case 0 : baseQuant = quantSet1Level0;  break;
            case 1 : baseQuant = quantSet1Level1;  break;
            case 2 : baseQuant = quantSet1Level2;  break;
            case 3 : baseQuant = quantSet1Level3;  break;
            case 4 : baseQuant = quantSet1Level4;  break;
            case 5 : baseQuant = quantSet1Level5;  break;
            case 6 : baseQuant = quantSet1Level6;  break;
            case 7 : baseQuant = quantSet1Level7;  break;
            default: break;
        }

        buildZigzagQuant(baseQuant, samplingCr, zigzagTemp);

        for (int zn2 = 0; zn2 <= 63; zn2++) {
            table[zn2] = (zigzagTemp[zigzagOrder[zn2]]);
        }

        // scale the quantisation factors
        int index = 0;
        for (int i = 0; i <= 7; i++) {
            for (int j = 0; j <= 7; j++) {
                table[index] *= (quantFactors[i] * quantFactors[j]);
                index++;
            }
        }
    }


    /**
     * Builds table 3, the chroma table of the second set, from level quantIndexCb and divisor
     * samplingCrAlt, with tableSet choosing the set as in buildQuantTable1.
     */
    void buildQuantTable3(float[] table) {
        float[] quantFactors = {
                1.0f, 1.3870399f, 1.306563f, 1.1758755f,
                1.0f, 0.78569496f, 0.5411961f, 0.27589938f
        };
        int[] zigzagTemp = new int[64];
        int[] qNum = quantSet1Level0;

        if (tableSet == 1) {
            switch (quantIndexCb) {
                case 0 : qNum = quantSet1Level0;  break;
                case 1 : qNum = quantSet1Level1;  break;
                case 2 : qNum = quantSet1Level2;  break;
                case 3 : qNum = quantSet1Level3;  break;
                case 4 : qNum = quantSet1Level4;  break;
                case 5 : qNum = quantSet1Level5;  break;
                case 6 : qNum = quantSet1Level6;  break;
                case 7 : qNum = quantSet1Level7;  break;
                default: break;
            }
        } else {
            switch (quantIndexCb) {
                case 0 : qNum = quantSet2Level0;  break;
                case 1 : qNum = quantSet2Level1;  break;
                case 2 : qNum = quantSet2Level2;  break;
                case 3 : qNum = quantSet2Level3;  break;
                case 4 : qNum = quantSet2Level4;  break;
                case 5 : qNum = quantSet2Level5;  break;
                case 6 : qNum = quantSet2Level6;  break;
                case 7 : qNum = quantSet2Level7;  break;
                default: break;
            }
        }

        buildZigzagQuant(qNum, samplingCrAlt, zigzagTemp);

        for (int zn3 = 0; zn3 <= 63; zn3++) {
            table[zn3] = (zigzagTemp[zigzagOrder[zn3]]);
        }

        // scale the quantisation factors
        int index = 0;
        for (int i = 0; i <= 7; i++) {
            for (int j = 0; j <= 7; j++) {
                table[index] *= (quantFactors[i] * quantFactors[j]);
                index++;
            }
        }
    }


    /**
     * Rebuilds all four tables from the current indexes, divisors and table set. quantTables must
     * already hold its four arrays, and the method always returns 1.
     */
    int buildAllQuantTables() {
        buildQuantTable0(quantTables[0]);
        buildQuantTable1(quantTables[1]);
        buildQuantTable2(quantTables[2]);
        buildQuantTable3(quantTables[3]);
        return 1;
    }


    /**
     * Scales each step by 16 / divisor, clamps it to 1 to 255 and stores it at its zigzag index.
     * For example, a step of 20 stays 20 at divisor 16, becomes 40 at 8 and 10 at 32, and a result
     * of 0 becomes 1. The samplingY parameter hides the field of the same name.
     */
    void buildZigzagQuant(int qNum[], int samplingY, int zigzagBlock[])
    {
        for (int i2 = 0; i2 < 64; i2++)
        {
            int l16 = qNum[i2];
            // This is integer division, so the divisor must not be 0; every caller replaces a 0
            // divisor with 16 before building.
            l16 = (l16 * 16) / samplingY;
            if (l16 <= 0) l16 = 1;
            if (l16 > 0xff) l16 = 255;
            zigzagBlock[zigzagOrder[i2]] = l16;
        }
    }


    /**
     * Builds tables 0 and 1 by scaling the base tables with the libjpeg-style quality factor;
     * tables 2 and 3 keep their earlier contents. The quality has to be from 1 to 100, because 0
     * makes 5000 / q throw ArithmeticException.
     */
    private void buildQuantTables(int quality) {       // quality 0..100
        float[] quantFactors = {
                1.0f, 1.3870399f, 1.306563f, 1.1758755f,
                1.0f, 0.78569496f, 0.5411961f, 0.27589938f
        };

        int[] luma = new int[64];
        int[] chroma = new int[64];

        int i, q, j;

        q = quality;

        int scale;
        // Quality 25 gives a scale of 200, quality 50 gives 100, quality 75 gives 50 and quality
        // 100 gives 0.
        if (q < 50) {
            scale = 5000 / q;
        } else {
            scale = 200 - q * 2;
        }

        scaleQuantTable(scale, baseLumaQuant, luma);
        scaleQuantTable(scale, baseChromaQuant, chroma);

        for (int i1 = 0; i1 < 64; i1++)
        {
            // Entry k takes base[zigzagOrder[k]], turning the zigzag-stored bases into row-major
            // tables.
            quantTables[0][i1] = luma[zigzagOrder[i1]];
            quantTables[1][i1] = chroma[zigzagOrder[i1]];
        }

        // scale the quantisation factors
        int index = 0;
        for (i = 0; i <= 7; i++) {
            for (j = 0; j <= 7; j++) {
                quantTables[0][index] *= (quantFactors[i] * quantFactors[j]);
                quantTables[1][index] *= (quantFactors[i] * quantFactors[j]);
                index++;
            }
        }
    }


    /**
     * Each output is a * scale / 100, rounded to the nearest integer and clamped to 1 to 255. For
     * example, 16 at scale 50 gives (800 + 50) / 100 = 8, and at scale 0 it gives 0, which is
     * raised to 1.
     */
    public void scaleQuantTable(int scale, int a[], int b[])
    {
        for (int n = 0; n < 64; n++)
        {
            int newValue = (a[n] * scale + 50) / 100;
            if (newValue <= 0) {
                newValue = 1;
            }
            if (newValue > 255) {
                newValue = 255;
            }
            b[n] = newValue;
        }
    }


    /**
     * Drops nBits from the top of bitBuffer and shifts in as many bits from bitBufferNext,
     * refilling that word from the stream when it runs out. For example, with bitsLeft 5 and nBits
     * 8, the 5 remaining bits and the top 3 bits of the new word X enter bitBuffer, bitBufferNext
     * becomes X << 3, and bitsLeft becomes 29. nBits must be from 1 to 31, because Java takes
     * shift distances modulo 32.
     */
    private final void advanceBits(int nBits)
    {
        if ((bitsLeft - nBits) <= 0) {
            // refill from the next 32 bits of the stream
            int iNextInt = readInt();
            bitBuffer = bitBuffer << nBits | (bitBufferNext | iNextInt >>> bitsLeft) >>> 32 - nBits;
            bitBufferNext = iNextInt << nBits - bitsLeft;
            bitsLeft = 32 + bitsLeft - nBits;
        } else {
            bitBuffer = bitBuffer << nBits | bitBufferNext >>> 32 - nBits;
            bitBufferNext <<= nBits;
            bitsLeft -= nBits;
        }
    }


    /**
     * Reads two bytes at dataPos, low byte first in baseline mode and high byte first in every
     * other mode.
     */
    int readShort() {
        int sh;
        if (mode != KIND_BASELINE) {
            sh = ((data[dataPos + 1] & 0xFF) | ((data[dataPos + 0] << 8) & 0xFF00));
        } else {
            sh = ((data[dataPos + 0] & 0xFF) | ((data[dataPos + 1] << 8) & 0xFF00));
        }
        dataPos += 2;
        return sh;
    }


    /**
     * Takes the top nBits as a JPEG magnitude value and then consumes them. A clear top bit marks
     * a negative value: for nBits 4, raw 1010 stays 10, while raw 0101 becomes 5 - 15 = -10.
     */
    int readBits(int nBits)
    {
        int tempInt = bitBuffer >>> 32 - nBits;

        if ((1 << nBits - 1 & tempInt) == 0) {
            tempInt += valueBase[nBits];  // top bit clear: negative value
        }

        // This is the same consume step as advanceBits, written out in place.
        if ((bitsLeft - nBits) <= 0) {
            int iNextInt = readInt();
            bitBuffer = bitBuffer << nBits | (bitBufferNext | iNextInt >>> bitsLeft) >>> 32 - nBits;
            bitBufferNext = iNextInt << nBits - bitsLeft;
            bitsLeft = 32 + bitsLeft - nBits;
        } else {
            bitBuffer = bitBuffer << nBits | bitBufferNext >>> 32 - nBits;
            bitBufferNext <<= nBits;
            bitsLeft -= nBits;
        }

        return tempInt;
    }


    /**
     * Decodes one block from the stream: first the DC difference, which is added to predictor,
     * then run/size coded AC coefficients until end-of-block or position 63. The result is written
     * to zigzagBlock in row-major order, and the updated DC is returned so that the caller can
     * store it as the component's new predictor.
     */
    int decodeBlock(int dcTable, int acTable, int predictor) {
        int i2;

        int[] lookup = dcChromaLookup;
        int huffmanTemp = 16;

        // The block is cleared first because AC runs and end-of-block only write non-zero entries.
        for (int l2 = 63; l2 >= 0; l2--) {
            coefficients[l2] = 0;
        }

        if (dcTable == 0) {
            lookup = dcLumaLookup;
        }

        // The top 16 stream bits index the lookup table directly, giving the code length in the
        // high half and the symbol in the low half.
        int m = lookup[bitBuffer >>> huffmanTemp];
        int o = (m & 0xffff);
        advanceBits(m >> 16 & 0xffff);

        // The DC symbol is the bit size of the difference; size 0 means a difference of 0, so the
        // DC equals the predictor and the predictor stays as it was.
        if (o == 0) {
            coefficients[0] = predictor;
        } else {
            coefficients[0] = (predictor + readBits(o));
            predictor = coefficients[0];
        }

        i2 = 1;

        lookup = acLumaLookup;
        if (acTable == 1) {
            lookup = acChromaLookup;
        }

        // Each AC symbol packs a zero run in its high nibble and the bit size of the next value in
        // its low nibble.
        while (i2 <= 63) {
            m = lookup[bitBuffer >>> huffmanTemp];
            o = (m & 0xffff);
            int newBitLen = (m >> 16) & 0xffff;

            // Consumes the Huffman code, in the same way as advanceBits.
            if ((bitsLeft - newBitLen) <= 0) {
                int iNextInt = readInt();
                bitBuffer = bitBuffer << newBitLen | (bitBufferNext | iNextInt >>> bitsLeft) >>> 32 - newBitLen;
                bitBufferNext = iNextInt << newBitLen - bitsLeft;
                bitsLeft = 32 + bitsLeft - newBitLen;
            } else {
                bitBuffer = (bitBuffer << newBitLen) | (bitBufferNext >>> (32 - newBitLen));
                bitBufferNext <<= newBitLen;
                bitsLeft -= newBitLen;
            }

            // Symbol 0 ends the block, leaving all remaining coefficients at 0.
            if (o == 0) {   // end of block
                break;
            }

            // Symbol 0xF0 skips 16 zero coefficients; if that passes position 63, the loop ends.
            if (o == 0xf0) {   // run of 16 zeros
                i2 += 16;
                continue;
            }

            // For example, symbol 0x32 at position 1 skips 3 zeros to position 4, reads a 2-bit
            // value, stores it there and moves on to 5.
            int huffmanTemp2 = o & 0xf;
            i2 += o >> 4;
            // The check comes before the value bits are read, so a run past position 63 leaves
            // those bits in the stream.
            if (i2 > 63) break;

            int huffmanTemp3 = bitBuffer >>> 32 - huffmanTemp2;

            // This is the same sign extension as readBits, so a clear top bit turns the raw value
            // negative through valueBase.
            if ((1 << huffmanTemp2 - 1 & huffmanTemp3) == 0)
            {
                huffmanTemp3 += valueBase[huffmanTemp2];
            }

            if (bitsLeft - huffmanTemp2 <= 0) {
                int iNextInt = readInt();
                bitBuffer = bitBuffer << huffmanTemp2 | (bitBufferNext | iNextInt >>> bitsLeft) >>> 32 - huffmanTemp2;
                bitBufferNext = iNextInt << huffmanTemp2 - bitsLeft;
                bitsLeft = 32 + bitsLeft - huffmanTemp2;
            } else {
                bitBuffer = (bitBuffer << huffmanTemp2) | (bitBufferNext >>> (32 - huffmanTemp2));
                bitBufferNext <<= huffmanTemp2;
                bitsLeft = bitsLeft - huffmanTemp2;
            }

            coefficients[i2++] = huffmanTemp3;
        }

        // Moves each coefficient from its stream position to its row-major position, which is the
        // order idctBlock reads.
        for (int i1 = 0; i1 <= 63; i1++)
        {
            zigzagBlock[i1] = coefficients[zigzagOrder[i1]];
        }

        // This is the new DC value, or the unchanged predictor when the DC difference was 0.
        return predictor;
    }


    // Dequantizes and inverse transforms one 8x8 block into mcuBlocks at the given offset.
    void idctBlock(int[] buffer, int offset, int tableIndex) {
        // buffer holds row-major coefficients, and quantTables[tableIndex] supplies the matching
        // dequantisation steps with the AAN scaling already included. The column pass writes to
        // idctWorkspace, and the row pass writes 64 samples of 0 to 255 to mcuBlocks starting at
        // offset. decodeRegion passes zigzagBlock copied from that same slot, so the input is
        // never the slot being written.
        int inPos = 0;
        int outPos = 0;
        int quantPos = 0;

        // column pass
        for (int i1 = 8; i1 > 0; i1--) {
            // When rows 1 to 7 of a column are all zero, the whole transformed column equals the
            // dequantised DC term, so that value is copied into all eight rows and the multiplies
            // are skipped.
            if ((buffer[inPos + 8] | buffer[inPos + 16] | buffer[inPos + 24] | buffer[inPos + 32] | buffer[inPos + 40] | buffer[inPos + 48] | buffer[inPos + 56]) == 0) {
                int pre = (int) (buffer[inPos + 0] * quantTables[tableIndex][quantPos + 0]);
                idctWorkspace[outPos + 0] = pre;
                idctWorkspace[outPos + 8] = pre;
                idctWorkspace[outPos + 16] = pre;
                idctWorkspace[outPos + 24] = pre;
                idctWorkspace[outPos + 32] = pre;
                idctWorkspace[outPos + 40] = pre;
                idctWorkspace[outPos + 48] = pre;
                idctWorkspace[outPos + 56] = pre;
                inPos++;
                quantPos++;
                outPos++;
            } else {
                // The even part uses rows 0, 2, 4 and 6. IDCT_K362 / 256 is about 1.414, which is
                // sqrt(2).
                int tmp0 = (int) (buffer[inPos + 0] * quantTables[tableIndex][quantPos + 0]);
                int tmp1 = (int) (buffer[inPos + 16] * quantTables[tableIndex][quantPos + 16]);
                int tmp2 = (int) (buffer[inPos + 32] * quantTables[tableIndex][quantPos + 32]);
                int tmp3 = (int) (buffer[inPos + 48] * quantTables[tableIndex][quantPos + 48]);
                int tmp10 = tmp0 + tmp2;
                int tmp11 = tmp0 - tmp2;
                int tmp13 = tmp1 + tmp3;
                int tmp12 = ((tmp1 - tmp3) * IDCT_K362 >> 8) - tmp13;
                int even0 = tmp10 + tmp13;
                int even3 = tmp10 - tmp13;
                int even1 = tmp11 + tmp12;
                int even2 = tmp11 - tmp12;
                // The odd part uses rows 1, 3, 5 and 7. The ratios 473, 277 and 669 over 256 are
                // about 1.848, 1.082 and 2.613, the AAN rotation constants.
                int odd0 = (int) (buffer[inPos + 8] * quantTables[tableIndex][quantPos + 8]);
                int odd1 = (int) (buffer[inPos + 24] * quantTables[tableIndex][quantPos + 24]);
                int odd2 = (int) (buffer[inPos + 40] * quantTables[tableIndex][quantPos + 40]);
                int odd3 = (int) (buffer[inPos + 56] * quantTables[tableIndex][quantPos + 56]);
                int z13 = odd2 + odd1;
                int z10 = odd2 - odd1;
                int z11 = odd0 + odd3;
                int z12 = odd0 - odd3;
                int sum7 = z11 + z13;
                int sum11 = (z11 - z13) * IDCT_K362 >> 8;
                int z5 = (z10 + z12) * IDCT_K473 >> 8;
                int sum10 = (z12 * IDCT_K277 >> 8) - z5;
                int sum6 = (z10 * -IDCT_K669 >> 8) + z5 - sum7;
                int sum5 = sum11 - sum6;
                int sum4 = sum10 + sum5;
                // The butterfly writes mirrored rows in pairs: row 0 and row 7 come from the same
                // even and odd terms with opposite signs.
                idctWorkspace[outPos + 0] = even0 + sum7;
                idctWorkspace[outPos + 56] = even0 - sum7;
                idctWorkspace[outPos + 8] = even1 + sum6;
                idctWorkspace[outPos + 48] = even1 - sum6;
                idctWorkspace[outPos + 16] = even2 + sum5;
                idctWorkspace[outPos + 40] = even2 - sum5;
                idctWorkspace[outPos + 32] = even3 + sum4;
                idctWorkspace[outPos + 24] = even3 - sum4;
                inPos++;
                quantPos++;
                outPos++;
            }
        }

        // row pass
        int rowPos = 0;
        // Runs the same one-dimensional transform along each row of the workspace.
        for (int i1 = 0; i1 < 8; i1++) {
            int iArrayIndex = i1 * 8;
            int tmp10 = idctWorkspace[rowPos + 0] + idctWorkspace[rowPos + 4];
            int tmp11 = idctWorkspace[rowPos + 0] - idctWorkspace[rowPos + 4];
            int tmp13 = idctWorkspace[rowPos + 2] + idctWorkspace[rowPos + 6];
            int tmp12 = ((idctWorkspace[rowPos + 2] - idctWorkspace[rowPos + 6]) * IDCT_K362 >> 8) - tmp13;
            int even0 = tmp10 + tmp13;
            int even3 = tmp10 - tmp13;
            int even1 = tmp11 + tmp12;
            int even2 = tmp11 - tmp12;
            int z13 = idctWorkspace[rowPos + 5] + idctWorkspace[rowPos + 3];
            int z10 = idctWorkspace[rowPos + 5] - idctWorkspace[rowPos + 3];
            int z11 = idctWorkspace[rowPos + 1] + idctWorkspace[rowPos + 7];
            int z12 = idctWorkspace[rowPos + 1] - idctWorkspace[rowPos + 7];
            int sum7 = z11 + z13;
            int sum11 = (z11 - z13) * IDCT_K362 >> 8;
            int z5 = (z10 + z12) * IDCT_K473 >> 8;
            int sum10 = (z12 * IDCT_K277 >> 8) - z5;
            int sum6 = (z10 * -IDCT_K669 >> 8) + z5 - sum7;
            int sum5 = sum11 - sum6;
            int sum4 = sum10 + sum5;
            // The >> 3 removes the factor of 8 that the two unnormalised passes leave in. Adding
            // 384 and masking with 0x3ff indexes clampTable, which also adds the level shift of
            // 128: v = -10 reads entry 374, giving 118, v = 200 gives 255 and v = -200 gives 0.
            mcuBlocks[offset + iArrayIndex + 0] = clampTable[384 + (even0 + sum7 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 7] = clampTable[384 + (even0 - sum7 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 1] = clampTable[384 + (even1 + sum6 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 6] = clampTable[384 + (even1 - sum6 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 2] = clampTable[384 + (even2 + sum5 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 5] = clampTable[384 + (even2 - sum5 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 4] = clampTable[384 + (even3 + sum4 >> 3) & 0x3ff];
            mcuBlocks[offset + iArrayIndex + 3] = clampTable[384 + (even3 - sum4 >> 3) & 0x3ff];
            rowPos += 8;
        }
    }


    /**
     * Reads four bytes at dataPos as one word, big-endian except in baseline mode, where the first
     * byte becomes the low byte. Bytes 01 02 03 04 therefore give 0x01020304, or 0x04030201 in
     * baseline mode. The ~0xFFFFFF mask keeps only the top byte of the sign-extended shift.
     */
    int readInt()
    {
        int iVal;

        if (mode != KIND_BASELINE) {
            iVal = data[dataPos + 3] & 0xFF
                    | data[dataPos + 2] << 8 & 0xFF00
                    | data[dataPos + 1] << 16 & 0xFF0000
                    | data[dataPos + 0] << 24 & ~0xFFFFFF;
        } else {
            iVal = data[dataPos + 0] & 0xFF
                    | data[dataPos + 1] << 8 & 0xFF00
                    | data[dataPos + 2] << 16 & 0xFF0000
                    | data[dataPos + 3] << 24 & ~0xFFFFFF;
        }
        dataPos = dataPos + 4;
        return iVal;
    }

    /**
     * Always big-endian whatever the mode; decodeJpeg uses it for the two header words, before bit
     * reading begins.
     */
    int readIntBigEndian() {
        int sh = data[dataPos + 3] & 0xFF
                | data[dataPos + 2] << 8 & 0xFF00
                | data[dataPos + 1] << 16 & 0xFF0000
                | data[dataPos + 0] << 24 & ~0xFFFFFF;
        dataPos += 4;
        return sh;
    }


    /**
     * Skips i bits of the stream with the same shift and refill as advanceBits, so i must be from
     * 1 to 31.
     */
    void consumeBits(int i)
    {
        if ((bitsLeft - i) <= 0) {
            int iNextInt = readInt();
            bitBuffer = bitBuffer << i | (bitBufferNext | iNextInt >>> bitsLeft) >>> 32 - i;
            bitBufferNext = iNextInt << i - bitsLeft;
            bitsLeft = 32 + bitsLeft - i;
        } else {
            bitBuffer = (bitBuffer << i) | (bitBufferNext >>> (32 - i));
            bitBufferNext <<= i;
            bitsLeft -= i;
        }
    }


    /**
     * Steps through macroblocks in raster order. With a padded width of 112 there are 7 per row,
     * so mcuX runs 0 to 6 before mcuY advances, and after the last row mcuY wraps back to 0.
     */
    void advanceMcu() {
        mcuX++;
        if (mcuX >= paddedWidth >> 4)     // end of the row: move to the next one
        {
            mcuY++;
            if (mcuY >= paddedHeight >> 4) {
                mcuY = 0;
            }
            mcuX = 0;
        }
        mcuIndex++;
    }

    /**
     * Writes the first outputLength bytes of the array to a fixed file; any exception is printed
     * and not rethrown.
     */
    void dumpBytes(byte[] bytes) {
        try {
            FileOutputStream fos = new FileOutputStream("d:\\jpegdump.bin");
            fos.write(bytes, 0, outputLength);
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Decodes a whole frame: two header words, then a two-bit tag before each macroblock that
     * either moves to the next position or gives an absolute one, and also chooses the table set.
     * It returns 0 after mcuCount macroblocks, and returns 1 as soon as a position falls outside
     * the image.
     */
    public int decodeJpeg(byte d[], int jpegW, int jpegH, WritableRaster raster) {
        int blocksInVideoWidth;
        int blocksInVideoHeight;

        data = d;

        paddedWidth = jpegW;
        paddedHeight = jpegH;
        // The width and height in macroblocks both round up, so a partial column or row at the
        // edge is still in range.
        blocksInVideoWidth = (jpegW + 15) >> 4;
        blocksInVideoHeight = (jpegH + 15) >> 4;

        dataPos = 0;
        dcTableY = 0;
        dcTableCb = 1;
        dcTableCr = 1;

        acTableY = 0;
        acTableCb = 1;
        acTableCr = 1;

        dcPredY = 0;
        dcPredCb = 0;
        dcPredCr = 0;

        // round the size up to whole 16x16 macroblocks
        if ((paddedWidth % 16) != 0) {
            paddedWidth = paddedWidth + 16 - (paddedWidth % 16);
        }
        if ((paddedHeight % 16) != 0) {
            paddedHeight = paddedHeight + 16 - (paddedHeight % 16);
        }

        // scan header
        int mcuCount = readIntBigEndian();
        int scanHeader = readIntBigEndian();
        // For example, a header of 0x10100500 gives samplingY 16 (bits 16 to 20), samplingCr 16
        // (bits 24 to 28), quantIndexY 5 (bits 8 to 10), quantIndexCb 0 (bits 21 to 23) and
        // tableSet 0 (bit 31).
        samplingY = (scanHeader & 0x1f0000) >> 16;
        samplingCb = (scanHeader & 0x1f0000) >> 16;
        samplingCr = (scanHeader >>> 24) & 0x1f;
        samplingCrAlt = (scanHeader >>> 24) & 0x1f;
        quantIndexY = (scanHeader & 0x700) >> 8;
        quantIndexCb = (scanHeader & 0xe00000) >> 21;
        tableSet = (scanHeader >>> 31) & 1;

        // A divisor of 0 would divide by zero in buildZigzagQuant, so it is replaced by 16.
        if (samplingCr == 0) {
            samplingCrAlt = samplingCr = 16;
        }
        if (samplingY == 0) {
            samplingCb = samplingY = 16;
        }

        // rebuild the quantization tables when any index, sampling value or the table set changed
        int quantKey = quantIndexY | quantIndexCb << 3 | samplingY << 6 | samplingCr << 11 | tableSet << 16;
        if (cachedQuantIndex != quantKey) {
            buildAllQuantTables();
            cachedQuantIndex = quantKey;
        }

        // The bit reader starts with two words in the mode's byte order, both full, so bitsLeft is
        // 32.
        bitBuffer = readInt();
        bitBufferNext = readInt();

        mcuY = 0;
        mcuX = 0;

        lastMcuY = 0;
        lastMcuX = 0;

        bitsLeft = 32;

        // The predictors are reset so that the first block of each component in the stream decodes
        // its DC from 0.
        dcPredCb = 0;
        dcPredCr = 0;
        dcPredY = 0;

        mcuIndex = 0;

        while (mcuIndex < mcuCount)
        {
            // Tag 1 moves on to the next position with tables 0 and 1, tag 3 gives an absolute
            // position with tables 0 and 1, and tags 0 and 2 do the same with tables 2 and 3.
            switch (bitBuffer >>> 30 & 3) {
                case 1: { // next macroblock
                    // The position is checked before any bits are consumed, so an out-of-range
                    // macroblock leaves the stream untouched.
                    if (mcuX >= blocksInVideoWidth) {
                        return 1;
                    }
                    if (mcuY >= blocksInVideoHeight) {
                        return 1;
                    }
                    consumeBits(2);
                    decodeMcu420(mcuX, mcuY, raster, 0);
                    advanceMcu();
                    break;
                }
                case 3: { // absolute coordinates
                    // Bits 23 to 29 hold mcuX and bits 16 to 22 hold mcuY. For example, top bits
                    // 0xC305 give tag 3, mcuX 6 and mcuY 5.
                    mcuX = (bitBuffer & 0x3f800000) >>> 23;
                    mcuY = (bitBuffer & 0x7f0000) >>> 16;
                    if (mcuX >= blocksInVideoWidth) {
                        return 1;
                    }
                    if (mcuY >= blocksInVideoHeight) {
                        return 1;
                    }
                    // The 16 bits are the 2-bit tag plus the two 7-bit coordinates.
                    consumeBits(16);
                    decodeMcu420(mcuX, mcuY, raster, 0);
                    advanceMcu();
                    break;
                }
                case 0: { // next macroblock, second quant table set
                    if (mcuX >= blocksInVideoWidth) {
                        return 1;
                    }
                    if (mcuY >= blocksInVideoHeight) {
                        return 1;
                    }
                    consumeBits(2);
                    decodeMcu420(mcuX, mcuY, raster, 2);
                    advanceMcu();
                    break;
                }
                case 2: { // absolute coordinates, second quant table set
                    mcuX = (bitBuffer & 0x3f800000) >>> 23;
                    mcuY = (bitBuffer & 0x7f0000) >>> 16;
                    if (mcuX >= blocksInVideoWidth) {
                        return 1;
                    }
                    if (mcuY >= blocksInVideoHeight) {
                        return 1;
                    }
                    consumeBits(16);
                    decodeMcu420(mcuX, mcuY, raster, 2);
                    advanceMcu();
                    break;
                }
                default:
                    return 0;
            }
            lastMcuX = mcuX;
            lastMcuY = mcuY;
        }
        // Reached after mcuCount macroblocks. Any of the four cases can end the loop early by
        // returning 1 for a position outside the image.
        return 0;
    }


    /**
     * Allocates the four 64-entry quantisation tables; the outer array must already exist.
     */
    void allocateBlockBuffers() {
        for (int i = 0; i <= 3; i++) {
            quantTables[i] = new float[64];
        }
    }


    void initClampTable() {
        clampTable = new int[1408];

        for (int i = 0; i < 256; i++) {
            clampTable[i] = 0;
        }

        for (int i = 0; i < 256; i++) {
            clampTable[256 + i] = i;
        }

        // Entries 512 to 895 hold 255, so results from 256 up to 639 clamp to white.
        for (int i = 256; i < 640; i++) {
            clampTable[(256 + i)] = 255;
        }

        for (int i = 0; i < 384; i++) {
            clampTable[(896 + i)] = 0;
        }

        // Fills entries 1280 to 1407, which idctBlock never reaches because its index mask keeps
        // the index below 1024.
        for (int i = 0; i < 128; i++) {
            clampTable[(256 + i + 1024)] = i;
        }
    }


    /**
     * Clamps in to 0..255 for in from -256 to 639: -5 gives 0, 100 gives 100 and 300 gives 255.
     */
    int clampValue(int in) {
        return clampTable[256 + in];
    }

    void onBlockDecoded(int bx, int by, int[] blocks, WritableRaster raster) {
    }


    /**
     * Decodes four luma blocks and then one Cb and one Cr block into mcuBlocks slots 0 to 5. Each
     * block is transformed before the next decode overwrites zigzagBlock. Luma uses table
     * quantIndex0 and both chroma blocks use quantIndex0 + 1, and the result always goes out as
     * colour.
     */
    int decodeMcu420(int mcuCol, int mcuRow, WritableRaster raster, int quantIndex0) {
        int i;

        blockIndex = 0;
        i = 0;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        idctBlock(zigzagBlock, i, quantIndex0);
        i += 64;
        blockIndex = 1;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        idctBlock(zigzagBlock, i, quantIndex0);
        i += 64;
        blockIndex = 2;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        idctBlock(zigzagBlock, i, quantIndex0);
        i += 64;
        blockIndex = 3;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        idctBlock(zigzagBlock, i, quantIndex0);
        i += 64;
        blockIndex = 4;
        dcPredCb = decodeBlock(dcTableCb, acTableCb, dcPredCb);
        idctBlock(zigzagBlock, i, quantIndex0 + 1);
        i += 64;
        blockIndex = 5;
        dcPredCr = decodeBlock(dcTableCr, acTableCr, dcPredCr);
        idctBlock(zigzagBlock, i, quantIndex0 + 1);
        blockMode = 2;
        dispatchMcu(mcuCol, mcuRow, mcuBlocks, blockMode);
        return 1;
    }


    /**
     * Reads the extended-mode block header. Two bytes give one 12-bit luma DC for a flat grey
     * macroblock, and five bytes give three DCs for a flat colour macroblock; both cases return
     * with mcuBlocks prefilled for copying. Longer input also loads the three DCs as predictors,
     * then starts the bit reader at byte 5 and returns 2, so that decodeRegion Huffman-decodes the
     * blocks.
     */
    int parseFrameHeader(byte[] data0, int outputSize) {
        int quantSet;

        dcTableY = 0;
        dcTableCb = 1;
        dcTableCr = 1;

        acTableY = 0;
        acTableCb = 1;
        acTableCr = 1;

        if (outputSize == 2) {
            // 12-bit DC value only, gray macroblock
            short dcValue = (short) (((short) (data0[0] & 0xff) & 0xf) << 8 | (short) (data0[1] & 0xff));
            if ((dcValue & 0x800) != 0) {
                dcValue = (short) ~(dcValue & 0x7ff);
            }

            // Only the DC entry of each slot is set, so every luma block transforms to one flat
            // level and the chroma DCs stay 0.
            for (int i = 0; i < 768; i++) {
                mcuBlocks[i] = 0;
            }

            quantSet = 0;
            mcuBlocks[quantSet] = dcValue;
            quantSet += 64;
            mcuBlocks[quantSet] = dcValue;
            quantSet += 64;
            mcuBlocks[quantSet] = dcValue;
            quantSet += 64;
            mcuBlocks[quantSet] = dcValue;
            quantSet += 64;
            mcuBlocks[quantSet] = 0;
            quantSet += 64;
            mcuBlocks[quantSet] = 0;

            // Returning 0 sends decodeRegion down the copy path, and blockMode 0 makes it stop
            // after the luma blocks.
            blockMode = 0;
            return 0;
        }

        // three 12-bit DC values for Y, Cb and Cr
        short byte0 = (short) (data0[0] & 0xff);
        short byte1 = (short) (data0[1] & 0xff);
        short byte2 = (short) (data0[2] & 0xff);
        short byte3 = (short) (data0[3] & 0xff);
        short byte4 = (short) (data0[4] & 0xff);
        dcPredY = (byte0 & 0xf) << 8 | byte1;
        if ((dcPredY & 0x800) != 0) {
            dcPredY = ~(dcPredY & 0x7ff);
        }
        // Cb takes all of byte 2 and the high nibble of byte 3, so the three values pack into 36
        // bits.
        dcPredCb = byte2 << 4 & 0xff0 | byte3 >> 4 & 0xf;
        if ((dcPredCb & 0x800) != 0) {
            dcPredCb = ~(dcPredCb & 0x7ff);
        }
        dcPredCr = (byte3 & 0xf) << 8 | byte4;
        if ((dcPredCr & 0x800) != 0) {
            dcPredCr = ~(dcPredCr & 0x7ff);
        }

        // With exactly five bytes, the DCs become flat colour blocks and blockMode 1 selects
        // colour output.
        if (outputSize == 5) {
            for (int i = 0; i < 768; i++) {
                mcuBlocks[i] = 0;
            }
            quantSet = 0;
            mcuBlocks[quantSet] = dcPredY;
            quantSet += 64;
            mcuBlocks[quantSet] = dcPredY;
            quantSet += 64;
            mcuBlocks[quantSet] = dcPredY;
            quantSet += 64;
            mcuBlocks[quantSet] = dcPredY;
            quantSet += 64;
            mcuBlocks[quantSet] = dcPredCb;
            quantSet += 64;
            mcuBlocks[quantSet] = dcPredCr;
            blockMode = 1;

            return 1;
        }

        // The top bit of byte 0 selects grey output: 0xB0 sets it, while 0x20 keeps colour.
        blockMode = 2;
        if ((data0[0] >> 7 & 1) != 0) {
            blockMode = 0;
        }

        // Bit decoding starts after the 5-byte header, and readInt still follows the mode's byte
        // order.
        this.data = data0;
        dataPos = 5;
        bitsLeft = 32;
        bitBuffer = readInt();
        bitBufferNext = readInt();

        // Bits 4 to 6 of byte 0 give 0 to 7 leading bits to skip; 0xB0 skips 3. The test avoids a
        // zero-bit consume, which consumeBits cannot do.
        if ((data0[0] >> 4 & 7) != 0) {
            consumeBits(data0[0] >> 4 & 7);
        }

        return 2;
    }

    /**
     * Starts a Huffman-coded region at byte 0 of scan with zero predictors and colour output, and
     * returns 2 so that decodeRegion decodes every block from the stream.
     */
    int parseScanHeader(byte[] scan, int iDC) {

        dcTableY = 0;
        dcTableCb = 1;
        dcTableCr = 1;

        acTableY = 0;
        acTableCb = 1;
        acTableCr = 1;

        dcPredCr = 0;
        dcPredCb = 0;
        dcPredY = 0;
        data = scan;
        dataPos = 0;

        bitsLeft = 32;
        bitBuffer = readInt();
        bitBufferNext = readInt();

        blockMode = 2;

        return 2;
    }

    /**
     * Skips bitsLeft mod 8 bits. Refills come in whole 32-bit words, so a multiple of 8 in
     * bitsLeft means the next bit starts a byte; for example, 13 bits left drops 5 and leaves 8.
     */
    private void alignBits() {
        // skip up to the next byte boundary
        int truncBits;
        truncBits = (bitsLeft >> 3) << 3;
        truncBits = bitsLeft - truncBits;
        if ((truncBits > 0)) {
            advanceBits(truncBits);
        }
    }


    /**
     * Decodes one macroblock at tile position (ix, iy): four luma blocks, then one chroma block
     * per component, or four in hierarchical mode. Every block uses table 0 for luma and table 1
     * for chroma, and the result goes to dispatchMcu. When the header parser returned 2, blocks
     * are Huffman-decoded; otherwise each slot's prefilled coefficients are copied out and
     * transformed in place.
     */
    public int decodeRegion(int ix, int iy, byte d[], int outputSize) {
        int colorMode, i, quantSet;
        int blocks;

        blocks = 1;
        quantSet = 0;

        // Every mode except extended treats the input as a bare Huffman stream.
        if (mode != KIND_EXTENDED) {
            colorMode = parseScanHeader(d, outputSize);
        } else {
            colorMode = parseFrameHeader(d, outputSize);
        }

        i = 0;
        blockIndex = 0;
        // The copy into zigzagBlock is needed because idctBlock writes its samples back into the
        // same mcuBlocks slot that holds the coefficients.
        for (int b = 0; b < 4; b++) {
            if (colorMode == 2) {
                dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
            } else {
                System.arraycopy(mcuBlocks, i, zigzagBlock, 0, 64);
            }
            idctBlock(zigzagBlock, i, quantSet);
            i += 64;
            blockIndex++;
        }

        // In grey output only the luma slots are used, so the chroma stream is never read.
        if (blockMode == 0) {
            dispatchMcu(ix, iy, mcuBlocks, blockMode);
            return 1;
        }

        // Four blocks per chroma component fill slots 4 to 11, which uses all 768 entries of
        // mcuBlocks.
        if (mode == KIND_HIERARCHICAL) {
            blocks = 4;
        }

        // In lossless mode each chroma component starts on a byte boundary of the stream.
        if (mode == KIND_LOSSLESS) {
            alignBits();
        }

        for (int n = 0; n < blocks; n++) {
            if (colorMode == 2) {
                dcPredCb = decodeBlock(dcTableCb, acTableCb, dcPredCb);
            } else {
                System.arraycopy(mcuBlocks, i, zigzagBlock, 0, 64);
            }
            idctBlock(zigzagBlock, i, quantSet + 1);
            i += 64;
            blockIndex++;
        }

        // In progressive mode the Cr predictor continues from the last Cb DC rather than from its
        // own last value.
        if (mode == KIND_PROGRESSIVE) {
            dcPredCr = dcPredCb;
        }

        if (mode == KIND_LOSSLESS) {
            alignBits();
        }

        for (int n = 0; n < blocks; n++) {
            if (colorMode == 2) {
                dcPredCr = decodeBlock(dcTableCr, acTableCr, dcPredCr);
            } else {
                System.arraycopy(mcuBlocks, i, zigzagBlock, 0, 64);
            }
            idctBlock(zigzagBlock, i, quantSet + 1);
            i += 64;
            blockIndex++;
        }

        dispatchMcu(ix, iy, mcuBlocks, blockMode);
        return 1;
    }


    /**
     * Converts one pixel in 8.8 fixed point with the BT.601 studio-range factors (298, 409, 100,
     * 208 and 516 over 256). y has already had 16 subtracted and the chroma terms are already
     * multiplied. For example, y = 219 with neutral chroma gives (65262 + 128) >> 8 = 255.
     */
    private int yuvToRgb(int y, int crR, int cbGComp, int crGComp, int cbB) {
        int yScaled = 298 * y;
        int r = yScaled + crR + 128 >> 8;
        int g = yScaled - cbGComp - crGComp + 128 >> 8;
        int b = yScaled + cbB + 128 >> 8;
        if (r >= 256) { r = 255; } else if (r < 0) { r = 0; }
        if (g >= 256) { g = 255; } else if (g < 0) { g = 0; }
        if (b >= 256) { b = 255; } else if (b < 0) { b = 0; }
        return (r << 16) | (g << 8) | b;
    }


    /**
     * Converts 2x2 luma pixels per chroma sample. The loop bounds only set the counts, 4 rows by 4
     * samples, which covers one 8x8 luma block and writes to a 16-wide output. Each iteration
     * reads luma at lumaReadPos and the row below (+8), and writes at pixelWritePos and the output
     * row below (+16).
     */
    private void convertRows(int p, int max, int xskip, int xmax) {
        for (int y = p; y < max; y++) {
            for (int x = xskip; x < xmax; x++) {
                int cb = this.yuvBlocks[this.cbOffset];
                int cr = this.yuvBlocks[this.crOffset];
                cb -= 128;
                cr -= 128;
                int crR = cr * 409;
                int cbG = cb * 100;
                int crG = cr * 208;
                int cbB = cb * 516;
                this.cbOffset++;
                this.crOffset++;

                int YValue = this.yuvBlocks[this.lumaReadPos] - 16;
                this.rgbBuffer[this.pixelWritePos] = this.yuvToRgb(YValue, crR, cbG, crG, cbB);
                YValue = this.yuvBlocks[this.lumaReadPos + 8] - 16;
                this.rgbBuffer[this.pixelWritePos + 16] = this.yuvToRgb(YValue, crR, cbG, crG, cbB);
                this.lumaReadPos++;
                this.pixelWritePos++;

                YValue = this.yuvBlocks[this.lumaReadPos] - 16;
                this.rgbBuffer[this.pixelWritePos] = this.yuvToRgb(YValue, crR, cbG, crG, cbB);
                YValue = this.yuvBlocks[this.lumaReadPos + 8] - 16;
                this.rgbBuffer[this.pixelWritePos + 16] = this.yuvToRgb(YValue, crR, cbG, crG, cbB);

                this.lumaReadPos++;
                this.pixelWritePos++;
            }

            // Each pass covers two luma rows, so the luma cursor skips the row already read
            // through +8. The output cursor moves 8 written pixels plus a 16-pixel row (24), and
            // chroma skips the 4 samples that belong to the other half.
            this.lumaReadPos += 8;
            this.pixelWritePos += 24;
            this.cbOffset += 4;
            this.crOffset += 4;
        }
    }

    /**
     * Converts the four luma blocks as quarters of a 16x16 tile. lumaReadPos is never reset
     * between calls, so the calls must run in this order to read blocks 0, 1, 2 and 3 in turn,
     * while each call resets the output position and the chroma start (for example, Cb row 4,
     * column 0 is 256 + 32).
     */
    void convert420Mcu(int ix, int iy, int p[], WritableRaster raster2) {

        this.cbOffset = 256;
        this.crOffset = 320;
        this.lumaReadPos = 0;
        this.pixelWritePos = 0;
        this.yuvBlocks = p;
        this.convertRows(0, 4, 0, 4);
        this.pixelWritePos = 8;
        this.cbOffset = 256 + 4;
        this.crOffset = 320 + 4;
        this.convertRows(0, 4, 4, 8);

        this.pixelWritePos = 128;
        this.cbOffset = 280 + 8;
        this.crOffset = 344 + 8;
        this.convertRows(4, 8, 0, 4);

        this.pixelWritePos = 128 + 8;
        this.cbOffset = 284 + 8;
        this.crOffset = 348 + 8;
        this.convertRows(4, 8, 4, 8);

        pixelSink.drawPixels((ix * 16), (iy * 16), 16, 16, rgbBuffer);
    }

    /**
     * Lossless mode writes 32x8 strips and every other mode writes 16x16 macroblocks. The last
     * argument chooses grey (0) or colour output.
     */
    void dispatchMcu(int ix, int iy, int blocks[], int i) {

        if (mode == KIND_LOSSLESS)
        {
            writeMcu422(ix, iy, blocks, i);
        }
        else
        {
            writeMcu420(ix, iy, blocks, i);
        }
    }


    // writes a 16x16 macroblock (four Y blocks, one Cb and one Cr block)
    void writeMcu420(int ix, int iy, int blocks[], int colorMode0) {

        // Each entry is the read cursor of one luma block. A block is read 8 pixels per row for 8
        // rows, so every cursor ends 64 past its start, and the array is created anew on each
        // call.
        int[] offsetA = {0, 64, 128, 192};
        int cbStartOffset = 256;
        int crStartOffset = cbStartOffset + 64;

        int routBlock = 0;

        for (int l = 0; l < 16; l++) {
            // Rows 0 to 7 read blocks 0 and 1, and rows 8 to 15 read blocks 2 and 3. Each chroma
            // row serves two output rows; for example, l = 11, h = 11 reads luma block 3 and
            // chroma index 40 + 5 = 45.
            int off2Add = (l >> 3) * 2;
            int chromaLineOff = (l >> 1) << 3;

            for (int h = 0; h < 16; h++) {
                int y1 = blocks[offsetA[off2Add + (h >> 3)]++];
                int r;
                int g;
                int b;

                if (colorMode0 != 0) {
                    int indexUV = chromaLineOff + (h >> 1);
                    int cb = blocks[cbStartOffset + indexUV];
                    int cr = blocks[crStartOffset + indexUV];

                    // The +128 rounding is built into crRedTable, crGreenTable and cbBlueTable, so
                    // each channel is rounded once. For example, y1 = 128 with cb = cr = 128 gives
                    // (33376 + 128) >> 8 = 130 for all three channels.
                    r = yTable[y1] + crRedTable[cr] >> 8;
                    g = yTable[y1] + cbGreenTable[cb] + crGreenTable[cr] >> 8;
                    b = yTable[y1] + cbBlueTable[cb] >> 8;
                } else {
                    int y1a = yTable[y1] + 128 >> 8;
                    b = y1a;
                    g = y1a;
                    r = y1a;
                }

                if (r >= 256)
                    r = 255;
                if (r < 0)
                    r = 0;
                if (g >= 256)
                    g = 255;
                if (g < 0)
                    g = 0;
                if (b >= 256)
                    b = 255;
                if (b < 0)
                    b = 0;

                // Pixels are packed as 0x00RRGGBB, with no alpha byte.
                rgbBuffer[routBlock++] = (r << 16) | (g << 8) | b;
            }
        }

        pixelSink.drawPixels((ix * 16), (iy * 16), 16, 16, rgbBuffer);
    }


    // writes a 32x8 strip of four Y blocks with shared chroma
    void writeMcu422(int ix, int iy, int arr[], int paras) {

        // Lays the four luma blocks side by side in a 32-wide strip, reading arr in order from 0
        // to 255, so block i starts at output column 8 * i. Each chroma sample covers 4 luma
        // pixels of one row.
        int lineStride = 32;
        int linePtr = 0;

        for (int i = 0; i < 4; i++) {
            int routBlock = (i << 3);
            for (int j = 0; j < 8; j++) {
                for (int v1 = 0; v1 < 8; v1++) {
                    int y1 = arr[linePtr] & 255;
                    int r;
                    int g;
                    int b;
                    if (paras != 0) {
                        // The chroma column is 2 * i + v1 / 4 and the row is j; for example, i =
                        // 2, j = 3, v1 = 5 gives 4 + 24 + 1 = 29.
                        int m2 = (i << 1) + (j << 3) + (v1 >> 2);
                        int cb = arr[m2 + 256] & 255;
                        int cr = arr[m2 + 320] & 255;

                        // Luma is used at full range here, with no 16 offset and no 298 gain, so
                        // y1 = 100 with neutral chroma gives (25600 + 128) >> 8 = 100.
                        r = (y1 << 8) + crRedTable[cr] >> 8;
                        g = (y1 << 8) + cbGreenTable[cb] + crGreenTable[cr] >> 8;
                        b = (y1 << 8) + cbBlueTable[cb] >> 8;
                    } else {
                        b = y1;
                        g = y1;
                        r = y1;
                    }
                    if (r >= 256) r = 255;
                    if (r < 0) r = 0;
                    if (g >= 256) g = 255;
                    if (g < 0) g = 0;
                    if (b >= 256) b = 255;
                    if (b < 0) b = 0;

                    // Adding -16777216 sets the alpha byte to 0xFF, so these pixels are opaque
                    // ARGB.
                    rgbBuffer[routBlock] = -16777216 + (r << 16) + (g << 8) + b;
                    routBlock++;
                    linePtr++;
                }

                routBlock -= 8;
                routBlock += lineStride;
            }
        }
        pixelSink.drawPixels((ix << 5), (iy << 3), 32, 8, rgbBuffer);
    }


    /**
     * Widens both bit words to unsigned longs; the method changes no state.
     */
    void debugBits() {
        long d0;
        d0 = bitBuffer & 0xFFFFffffL;
        long d1 = bitBufferNext & 0xFFFFffffL;
    }


    /**
     * Fills the five tables for sample values 0 to 255 in 8.8 fixed point, with the +128 rounding
     * term carried by the red, Cr-green and blue entries.
     */
    public static void initColorTables() {

        for (int y = 0; y < 256; y++) {
            yTable[y] = 298 * (y - 16);
            crRedTable[y] = 409 * (y - 128) + 128;
            cbGreenTable[y] = -100 * (y - 128);
            crGreenTable[y] = -208 * (y - 128) + 128;
            cbBlueTable[y] = 516 * (y - 128) + 128;
        }
    }


    /**
     * Replaces the scratch array with a new zeroed one.
     */
    private static void allocScratch() {
        scratch = new int[64];
    }

    private static void clearScratch() {
        Arrays.fill(scratch, 0);
    }

    /**
     * Copies the 16-entry zero array into the four 16-entry rows of scratch.
     */
    private static void fillScratchRows() {
        for (int column = 3; column >= 0; column--) System.arraycopy(DEAD_DATA, 0, scratch, column * 16, 16);
    }

    private static void zeroScratch() {
        for (int index = 63; index >= 0; index--) scratch[index] = 0;
    }


    /**
     * Opens a small window with a text field that has a text listener and a key listener. It then
     * times one million calls of each scratch-clearing routine and prints the elapsed
     * milliseconds.
     */
    public static void main(String[] args) {
        JFrame inputFrame = new JFrame("test");
        TextField inputField = new TextField();
        inputField.addTextListener(new TextChangeLogger());
        inputField.addKeyListener(new KeyStrokeLogger());
        inputFrame.getContentPane().add(inputField);
        inputFrame.setSize(320, 200);
        inputFrame.setVisible(true);

        long a = System.currentTimeMillis();
        for (int i = 1000000; i > 0; i--) {
            allocScratch();
        }
        a = System.currentTimeMillis() - a;
        System.out.println("memset1:" + a);

        a = System.currentTimeMillis();
        for (int i = 1000000; i > 0; i--) {
            clearScratch();
        }
        a = System.currentTimeMillis() - a;
        System.out.println("memset2:" + a);

        a = System.currentTimeMillis();
        for (int i = 1000000; i > 0; i--) {
            fillScratchRows();
        }
        a = System.currentTimeMillis() - a;
        System.out.println("memset3:" + a);

        a = System.currentTimeMillis();
        for (int i = 1000000; i > 0; i--) {
            zeroScratch();
        }
        a = System.currentTimeMillis() - a;
        System.out.println("memset4:" + a);

        int[] input = { 0x20,0x0,0x0,0x0,0x0,  0x7c,0xd2,0xd3,0xc2,0x3a,0x2c,0xb6,0xc8,0xd2,0x59,0x64,0x95,0x4,0xfe,0xf1,0xff,0xc6,0xa7,0x1e,0xc,
                0xd0,0xbf,0xe7,0xc7,0xff,0x22,0xbf,0xf8,0xd6,0x8d,0x87,0xfc,0x79,0xc5,0xfe,0xe8,0xfe,
                0x55,0x68,0x57,0xa6,0xa1,0x1e,0xc7,0xc9,0x3c,0x45,0x6f,0xe7,0x7f,0x7b,0x1c   };

        if (input != null) {
            return;
        }

        JpegDecoder jpgVar = new JpegDecoder();

        jpgVar.paddedWidth = 1024;
        jpgVar.paddedHeight = 768;
        jpgVar.setMode(KIND_EXTENDED);

        byte[] bytes = new byte[256];
        for (int i = 0; i < input.length; i++) {
            bytes[i] = (byte) input[i];
        }

        jpgVar.decodeRegion(0, 0, bytes, input.length);
    }
}
