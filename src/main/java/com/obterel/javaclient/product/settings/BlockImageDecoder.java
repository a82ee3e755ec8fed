/*
 * Decodes one compressed frame of 16x16 macro blocks into packed three-channel pixels in a
 * WritableRaster. decodeFrame reads a block count and a header word and builds four dequantization
 * tables from the header's scales and table sets. It then walks a bit stream in which each macro
 * block starts with a two-bit code that either keeps the running block position or carries an
 * explicit column and row. For each macro block, decodeMacroBlock runs decodeBlock and inverseDct
 * on four luma and two chroma 8x8 blocks, passing them through the shared coefficients array into
 * outputBlock, and writeMacroBlock then turns outputBlock into pixels. The bit reader, DC
 * predictions, block position and tables are instance fields shared by these methods, so the
 * tables must be built before any block is decoded.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.DecodedBlockListener;
import com.obterel.javaclient.product.knproduct.HuffmanTable;

import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;

/**
 * All decoding state lives in instance fields that decodeFrame resets or overwrites, so one
 * instance decodes one frame at a time and reuses its buffers from frame to frame.
 */
public class BlockImageDecoder {
    // Static constants
    public static final int BLOCK_CODE_POSITIONED = 3;
    /**
     * These match the two-bit codes decodeFrame reads from the top of bitBuffer before each macro
     * block. Codes 3 and 2 are followed by a 7-bit column and a 7-bit row, while 1 and 0 decode at
     * the current position. Codes 3 and 1 pass table index 0 to decodeMacroBlock and codes 2 and 0
     * pass 2, whose chroma partner is 3.
     */
    public static final int BLOCK_CODE_POSITIONED_ALT = 2;
    public static final int BLOCK_CODE_NEXT = 1;
    public static final int BLOCK_CODE_NEXT_ALT = 0;
    public static final int ALT_LUMA_TABLE_INDEX = 2;
    public static final int ALT_CHROMA_TABLE_INDEX = 3;

    /**
     * For each row-major position i of an 8x8 block, ZIGZAG_ORDER[i] is that position's index in
     * the zigzag scan. For example, entry 8 is 2, so row 1 column 0 is the third coefficient read
     * from the stream.
     */
    public static final int[] ZIGZAG_ORDER = { 0, 1, 5, 6, 14, 15, 27, 28,
            2, 4, 7, 13, 16, 26, 29, 42, 3, 8, 12, 17, 25, 30, 41, 43, 9, 11,
            18, 24, 31, 40, 44, 53, 10, 19, 23, 32, 39, 45, 52, 54, 20, 22, 33,
            38, 46, 51, 55, 60, 21, 34, 37, 47, 50, 56, 59, 61, 35, 36, 48, 49,
            57, 58, 62, 63 };

    /**
     * Intra quantization steps, picked by a three-bit table set from the header, so set n uses
     * QUANT_TABLE_n. Entries grow from set 7 to set 0 (the first entry is 2 in set 7 and 20 in set
     * 0), so lower sets rebuild coefficients with coarser steps. Entry i lines up with row-major
     * coefficient i.
     */
    public static final int[] QUANT_TABLE_7 = { 2, 1, 1, 2, 3, 5, 6, 7, 1, 1,
            1, 2, 3, 7, 7, 6, 1, 1, 2, 3, 5, 7, 8, 7, 1, 2, 2, 3, 6, 10, 10, 7,
            2, 2, 4, 7, 8, 13, 12, 9, 3, 4, 6, 8, 10, 13, 14, 11, 6, 8, 9, 10,
            12, 15, 15, 12, 9, 11, 11, 12, 14, 12, 12, 12 };

    /**
     * Inter counterparts, used only for dequantTables 2 and 3 when intraMode is 0. Each table
     * starts with a few small top-left entries and then repeats one value, for example 18 in set 7
     * and 185 in set 0.
     */
    public static final int[] INTER_QUANT_TABLE_7 = { 3, 3, 4, 8, 18, 18, 18, 18,
            3, 3, 4, 12, 18, 18, 18, 18, 4, 4, 10, 18, 18, 18, 18, 18, 8, 12, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18 };

    public static final int[] QUANT_TABLE_6 = { 3, 2, 1, 3, 4, 7, 9, 11, 2, 2,
            2, 3, 4, 10, 11, 10, 2, 2, 3, 4, 7, 10, 12, 10, 2, 3, 4, 5, 9, 16,
            15, 11, 3, 4, 6, 10, 12, 20, 19, 14, 4, 6, 10, 12, 15, 19, 21, 17,
            9, 12, 14, 16, 19, 22, 22, 18, 13, 17, 17, 18, 21, 18, 19, 18 };

    public static final int[] INTER_QUANT_TABLE_6 = { 4, 5, 6, 13, 27, 27, 27, 27,
            5, 5, 7, 18, 27, 27, 27, 27, 6, 7, 15, 27, 27, 27, 27, 27, 13, 18, 27, 27,
            27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27,
            27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27 };

    public static final int[] QUANT_TABLE_5 = { 6, 4, 3, 6, 9, 15, 19, 22, 4,
            4, 5, 7, 9, 21, 22, 20, 5, 4, 6, 9, 15, 21, 25, 21, 5, 6, 8, 10, 19,
            32, 30, 23, 6, 8, 13, 21, 25, 40, 38, 28, 9, 13, 20, 24, 30, 39,
            42, 34, 18, 24, 29, 32, 38, 45, 45, 37, 27, 34, 35, 36, 42, 37, 38,
            37 };

    public static final int[] INTER_QUANT_TABLE_5 = { 9, 10, 13, 26, 55, 55, 55, 55,
            10, 11, 14, 37, 55, 55, 55, 55, 13, 14, 31, 55, 55, 55, 55, 55, 26, 37,
            55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55,
            55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55,
            55, 55 };

    public static final int[] QUANT_TABLE_4 = { 9, 6, 5, 9, 13, 22, 28, 34, 6,
            6, 7, 10, 14, 32, 33, 30, 7, 7, 9, 13, 22, 32, 38, 31, 7, 9, 12, 16,
            28, 48, 45, 34, 10, 12, 20, 31, 38, 61, 57, 43, 13, 19, 30, 36, 45,
            58, 63, 51, 27, 36, 43, 48, 57, 68, 67, 56, 40, 51, 53, 55, 63, 56,
            57, 55 };

    public static final int[] INTER_QUANT_TABLE_4 = { 13, 14, 19, 38, 80, 80, 80, 80,
            14, 17, 21, 53, 80, 80, 80, 80, 19, 21, 45, 80, 80, 80, 80, 80, 38, 53,
            80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
            80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
            80, 80 };

    public static final int[] QUANT_TABLE_3 = { 11, 7, 7, 11, 17, 28, 36, 43,
            8, 8, 10, 13, 18, 41, 43, 39, 10, 9, 11, 17, 28, 40, 49, 40, 10, 12,
            15, 20, 36, 62, 57, 44, 12, 15, 26, 40, 48, 78, 74, 55, 17, 25, 39,
            46, 58, 74, 81, 66, 35, 46, 56, 62, 74, 86, 86, 72, 51, 66, 68, 70,
            80, 71, 74, 71 };

    public static final int[] INTER_QUANT_TABLE_3 = { 18, 19, 26, 51, 108, 108,
            108, 108, 19, 22, 28, 72, 108, 108, 108, 108, 26, 28, 61, 108, 108,
            108, 108, 108, 51, 72, 108, 108, 108, 108, 108, 108, 108, 108, 108,
            108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108,
            108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108, 108,
            108 };

    public static final int[] QUANT_TABLE_2 = { 14, 9, 9, 14, 21, 36, 46, 55,
            10, 10, 12, 17, 23, 52, 54, 49, 12, 11, 14, 21, 36, 51, 62, 50, 12,
            15, 19, 26, 46, 78, 72, 56, 16, 19, 33, 50, 61, 98, 93, 69, 21, 31,
            49, 58, 73, 94, 102, 83, 44, 58, 70, 78, 93, 109, 108, 91, 65, 83,
            86, 88, 101, 90, 93, 89 };

    public static final int[] INTER_QUANT_TABLE_2 = { 22, 24, 32, 63, 133, 133,
            133, 133, 24, 28, 34, 88, 133, 133, 133, 133, 32, 34, 75, 133, 133,
            133, 133, 133, 63, 88, 133, 133, 133, 133, 133, 133, 133, 133, 133,
            133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133,
            133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133, 133,
            133 };

    public static final int[] QUANT_TABLE_1 = { 17, 12, 10, 17, 26, 43, 55, 66,
            13, 13, 15, 20, 28, 63, 65, 60, 15, 14, 17, 26, 43, 62, 75, 61, 15,
            18, 24, 31, 55, 95, 87, 67, 19, 24, 40, 61, 74, 119, 112, 84, 26,
            38, 60, 70, 88, 113, 123, 100, 53, 70, 85, 95, 112, 132, 131, 110,
            78, 100, 103, 107, 122, 109, 112, 108 };

    public static final int[] INTER_QUANT_TABLE_1 = { 27, 29, 39, 76, 160, 160,
            160, 160, 29, 34, 42, 107, 160, 160, 160, 160, 39, 42, 91, 160, 160,
            160, 160, 160, 76, 107, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160 };

    public static final int[] QUANT_TABLE_0 = { 20, 13, 12, 20, 30, 50, 63, 76,
            15, 15, 17, 23, 32, 72, 75, 68, 17, 16, 20, 30, 50, 71, 86, 70, 17,
            21, 27, 36, 63, 108, 100, 77, 22, 27, 46, 70, 85, 136, 128, 96, 30,
            43, 68, 80, 101, 130, 141, 115, 61, 80, 97, 108, 128, 151, 150, 126,
            90, 115, 118, 122, 140, 125, 128, 123 };

    public static final int[] INTER_QUANT_TABLE_0 = { 31, 33, 45, 88, 185, 185,
            185, 185, 33, 39, 48, 123, 185, 185, 185, 185, 45, 48, 105, 185, 185,
            185, 185, 185, 88, 123, 185, 185, 185, 185, 185, 185, 185, 185, 185,
            185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185,
            185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185, 185,
            185 };

    /**
     * Frame bytes and the next byte to load into the bit reader. byteAt turns any read past the
     * end into zeros, so inputOffset can run beyond inputData.length.
     */
    private byte[] inputData;
    private int inputOffset;

    /**
     * Divisors applied to the quantization tables in dequantize, taken from header bits 16-20
     * (luma) and 24-28 (chroma). The A and B copies always receive the same value: A feeds tables
     * 0 and 1, and B feeds tables 2 and 3.
     */
    int lumaScaleA;
    int lumaScaleB;
    int chromaScaleA;
    int chromaScaleB;

    /**
     * Three-bit indexes 0-7 into the QUANT_TABLE_n and INTER_QUANT_TABLE_n families, from header
     * bits 8-10 and 21-23. intraMode is header bit 31; when it is 1, dequantTables 2 and 3 use the
     * intra tables too.
     */
    int lumaTableSet;
    int chromaTableSet;
    int intraMode;

    // Bit stream management
    int bitBuffer;
    /**
     * bitBuffer holds the next 32 stream bits, most significant first, and bitBufferNext holds the
     * bitsInNext bits that follow, left-aligned. Starting from 32, bitsInNext stays between 1 and
     * 32, because a refill happens whenever a consume would bring it to zero or below.
     */
    int bitBufferNext;
    int bitsInNext;

    // Magnitude base for receiveExtend
    int[] MAGNITUDE_BASE;

    // Clamp table
    int clampTable[];

    /**
     * Frame size rounded up to a multiple of 16 by decodeFrame. advanceMacroBlock wraps the column
     * at paddedWidth >> 4 and the row at paddedHeight >> 4.
     */
    int paddedWidth;
    int paddedHeight;

    // Block decoding
    int blockCounter;

    // Macro block tracking
    int mbColumn;
    /**
     * Position of the macro block to decode next, in 16-pixel units.
     */
    int mbRow;
    /**
     * Position of the block just written, saved by advanceMacroBlock so decodeFrame can report it
     * to the listener after the position has moved on.
     */
    int prevMbColumn;
    int prevMbRow;
    int componentIndex;

    // DC predictions
    int dcPredY;
    /**
     * Running DC values per component. decodeBlock adds each decoded DC difference to them, and
     * decodeFrame resets all three to 0 per frame. The four luma blocks of a macro block chain
     * through dcPredY in decode order.
     */
    int dcPredCb;
    int dcPredCr;

    // Huffman table indices
    int dcTableY;
    /**
     * Indexes into dcTables and acTables: luma uses table 0, and both chroma components share
     * table 1.
     */
    int dcTableCb;
    int dcTableCr;
    int acTableY;
    int acTableCb;
    int acTableCr;

    /**
     * Loaded once in initTables; decodeBlock reads their maxCode, minCode and symbols arrays.
     */
    HuffmanTable[] dcTables;
    HuffmanTable[] acTables;

    // Dequantization tables (4 components)
    float[][] dequantTables;

    // Coefficient data
    int[] coefficients;

    /**
     * Spatial samples of the current macro block, 64 per 8x8 block, each row-major: four luma
     * blocks at 0, 64, 128 and 192, Cb at 256 and Cr at 320. inverseDct fills it and
     * writeMacroBlock reads it.
     */
    int[] outputBlock;

    /**
     * Supplies the lookups that writeMacroBlock combines into channel values.
     */
    ColorTables colorConverter;

    /**
     * Optional; when it is set, decodeFrame calls it after every decoded macro block.
     */
    DecodedBlockListener listener=null;

    // IDCT coefficients (8.8 fixed-point multipliers)
    private static final int IDCT_COEF_277 = 0x115;
    private static final int IDCT_COEF_362 = 0x16A;  // 362 ≈ 2/√2 * 256
    /**
     * With multiplyFixed these act as 0x115/256 ≈ 1.082, 0x1D9/256 ≈ 1.848 and 0x29D/256 ≈ 2.613.
     * Together with IDCT_COEF_362 (≈ 1.414), they are the only multipliers in inverseDct's
     * butterflies.
     */
    private static final int IDCT_COEF_473 = 0x1D9;
    private static final int IDCT_COEF_669 = 0x29D;
    private static final int IDCT_COEF_0 = 0;        // unused

    /**
     * Either flag makes writeMacroBlock write gray pixels, with all three channels taking the luma
     * value.
     */
    public boolean monochrome=false;
    public boolean colorDisabled=false;


    /**
     * Builds the fixed decoding state once. That covers the Huffman tables (0 for luma, 1 for
     * chroma), buffers reused for every block, the sign-extension bases and, through initTables,
     * the dequantization storage and clamp table. decodeFrame sets the per-frame fields
     * initialized here again.
     */
    public BlockImageDecoder(DecodedBlockListener listener) {

        this.listener=listener;

        // Initialize members
        inputOffset = 0;
        dcTableY = 0;
        dcTableCb = 1;
        dcTableCr = 1;
        acTableY = 0;
        acTableCb = 1;
        acTableCr = 1;
        dcPredY = 0;
        dcPredCb = 0;
        dcPredCr = 0;

        dcTables = new HuffmanTable[2];
        dcTables[0] = new HuffmanTable();
        dcTables[1] = new HuffmanTable();
        acTables = new HuffmanTable[2];
        acTables[0] = new HuffmanTable();
        acTables[1] = new HuffmanTable();

        // Shared scratch: decodeBlock leaves each block's row-major coefficients here, and
        // inverseDct reads them.
        coefficients = new int[64];
        outputBlock = new int[768];

        // Each step subtracts 1 << s, so MAGNITUDE_BASE[k] = 1 - 2^k, giving 0, -1, -3, -7 and so
        // on up to -65535 at index 16. receiveExtend adds this to a k-bit value whose top bit is 0
        // to make it negative.
        MAGNITUDE_BASE = new int[17];
        int sum = 0;
        MAGNITUDE_BASE[0] = 0;
        for ( short s = 0; s <= 15; s++ ){
                sum =  (1 << s) -  (1 << (s + 1)) + sum;
                MAGNITUDE_BASE[s + 1] = sum;
        }

        // Only the outer array is created here; allocateDequantTables, called from initTables,
        // creates the four 64-entry rows.
        dequantTables = new float[4][];

        colorConverter = new ColorTables();

        // Runs after dcTables, acTables and dequantTables exist, since it fills them.
        initTables();
    }

    /**
     * Builds the symbols index for a code of 'length' bits at offset 'code' from the first code of
     * that length, as length * 256 + code; for example, length 3 and offset 2 give 770. Offsets
     * must stay within 0-255 to keep each length's range separate.
     */
    int combine(int length, int code) {
        if ( code > 255 || code < 0) {
            int temp = 0;
        }
        return (length << 8) | (code);
    }

    void initTables() {
        // Allocation comes first because dequantizeAll writes into these rows on every frame.
        allocateDequantTables();
        initClampTable();

        dcTables[0].load(HuffmanTable.DC_LUMA_BITS, HuffmanTable.DC_LUMA_VALUES);
        acTables[0].load(HuffmanTable.AC_LUMA_BITS, HuffmanTable.AC_LUMA_VALUES);
        dcTables[1].load(HuffmanTable.DC_CHROMA_BITS, HuffmanTable.DC_CHROMA_VALUES);
        acTables[1].load(HuffmanTable.AC_CHROMA_BITS, HuffmanTable.AC_CHROMA_VALUES);
    }

    /** does not consume bits -- looks ahead into the next 'length' bits */
    int peekBits(int length) {
        // Returns the top 'length' bits of bitBuffer as an unsigned value; for example, length 3
        // on 0xA0000000 gives 5. Callers pass 1-16. A length of 0 would shift by 32, which Java
        // reduces to 0, returning the whole buffer.
        return bitBuffer >>> (32 - length);
    }

    /** advances by a count of 'length' bits */
    void advanceBits(int length) {
        int advancedBuffer = bitBuffer >>> (32 - length);


        // Refill when this consume would use up bitBufferNext. The equal case refills too, which
        // keeps bitsInNext between 1 and 32.
        if (bitsInNext - length <= 0) {
            // refill local buffer from the stream...
            int input;
            input = readLittleEndianInt();

            // Shifts out the consumed bits and tops up bitBuffer with the next 'length' bits: the
            // bitsInNext leftover bits, followed by the start of input. Because >>> binds tighter
            // than |, the shift applies to the combined word. For example, with bitsInNext 5 and
            // length 9, this takes 5 leftover bits and 4 bits of input.
            bitBuffer    =   (bitBuffer      << length)  |   (bitBufferNext |  (input >>> bitsInNext) ) >>> (32 - length);

            // Drops the input bits just moved into bitBuffer. In the example, input << 4 leaves 28
            // valid bits, matching 32 + 5 - 9 on the next step.
            bitBufferNext = input << (length - bitsInNext );
            bitsInNext = (32 + bitsInNext) - length;

        } else {
            // Enough bits remain in bitBufferNext, so its top 'length' bits move across directly.
            bitBuffer =  (bitBuffer << length) | (bitBufferNext >>> (32 - length));
            bitBufferNext = bitBufferNext << length;
            bitsInNext -= length;
        }
    }

    /** reads in and consumes the next 'size' bits from the stream as a signed magnitude */
    int receiveExtend(int size) {
        // Reads a 'size'-bit magnitude, where a clear top bit marks a negative value that is
        // mapped by adding MAGNITUDE_BASE[size]. For example, with size 3, bits 010 give 2 - 7 =
        // -5 and bits 110 give 6. decodeBlock only calls this with a size of at least 1.
        int value = peekBits(size);
        if ((value & (1 <<  (size - 1))) == 0) {
            value += MAGNITUDE_BASE[size];
        }
        advanceBits(size);
        return value;
    }


    /**
     * Decodes one 8x8 block in three stages. First it reads a Huffman-coded DC size and the DC
     * difference from defPred, then run/size-coded AC terms until end of block or position 63.
     * Finally it stores the block in row-major order in the coefficients field for inverseDct.
     * Returns the block's DC as the next prediction, or defPred unchanged when the DC size is 0 or
     * no DC code matches.
     */
    int decodeBlock(int huffDC, int huffAC, int defPred) {
        // A fresh array per call, so every coefficient the stream does not name is 0.
        int[] localCoefficients = new int[64];

        int codeLength;
        int maskedValue;
        int satLimit;
        int baseOffset;
        int symbol;
        int dcCoefficient;


        // === 1. DC coefficient
        int[] limit = dcTables[huffDC].maxCode;
        int[] threshold = dcTables[huffDC].minCode;
        int[] codeTable = dcTables[huffDC].symbols;


        for( int i = 0; i < 64; i++)
            localCoefficients[i] = 0;

        int huffValue = 0;
        // Tries code lengths 1 to 16 and takes the first whose peeked value lies within that
        // length's [minCode, maxCode]. Nothing is consumed until a length matches, so if none
        // does, the DC stays 0 and the stream position is unchanged.
        for( codeLength = 1; codeLength <= 16; codeLength++) {  // 1-16
            maskedValue = peekBits(codeLength);
            satLimit = limit[codeLength];
            baseOffset = threshold[codeLength];
            if ((maskedValue > satLimit) || (maskedValue < baseOffset)) {
                continue;
            } else {
                advanceBits(codeLength);
                // Offset of the code within its length, which combine turns into a symbols index.
                symbol = combine(codeLength, (maskedValue - baseOffset));
                huffValue = codeTable[symbol];
                // The symbol is the bit size of the DC difference. Size 0 means the DC equals the
                // prediction and no extra bits follow.
                if ( huffValue == 0) {
                    localCoefficients[0] = defPred;
                } else {
                    dcCoefficient = receiveExtend(huffValue);
                    localCoefficients[0] = defPred + dcCoefficient;
                    defPred = localCoefficients[0];
                }
                break;
            }
        }

        // == 2. AC coefficients
        limit = acTables[huffAC].maxCode;
        threshold = acTables[huffAC].minCode;
        codeTable = acTables[huffAC].symbols;

        boolean endOfBlockCheck = false;
        // Position 0 is the DC, so AC terms fill positions 1 to 63.
        int outputIndex = 1;

        while(outputIndex <= 63 && endOfBlockCheck == false) {
            for( codeLength = 1; codeLength <= 16; codeLength++) {
                maskedValue = peekBits(codeLength);
                satLimit = limit[codeLength];
                baseOffset = threshold[codeLength];

                if (maskedValue > satLimit || maskedValue < baseOffset) {
                    continue;
                } else {
                    advanceBits(codeLength);
                    symbol = combine(codeLength, (maskedValue - baseOffset));
                    huffValue = codeTable[symbol];
                    // The low nibble is the coefficient's bit size and the high nibble is the
                    // count of zero coefficients to skip; for example, 0x32 skips 3 positions and
                    // reads a 2-bit value. Size 0 with run 0 ends the block, size 0 with run 15
                    // skips 16 positions, and any other size-0 symbol consumes only its code.
                    int runLength = huffValue & 15; // isolate lower 4 bits
                    symbol = huffValue >>> 4;
                    if (runLength == 0) {
                        if (symbol == 0) {
                            // end of block
                            endOfBlockCheck = true;
                            break;
                        } else if ( symbol == 15) {
                            outputIndex += 16;
                        }
                    } else {
                        outputIndex += symbol;
                        if ( outputIndex > 63) {
                            outputIndex = 0;
                        }
                        // Stores after the skipped zeros and steps past the stored position.
                        localCoefficients[outputIndex++] = receiveExtend(runLength);
                    }
                }
                break;
            }
            // No length matched: no bits are consumed, but the position still advances, so a run
            // of unmatched codes ends the loop after at most 63 passes.
            if ( codeLength > 16) // no code matched
                ++outputIndex;
        }

        // == zigzag reorder
        for (int i = 0; i <= 63; i++)
            coefficients[i] = localCoefficients[ZIGZAG_ORDER[i]];

        // decodeMacroBlock stores this value back into dcPredY, dcPredCb or dcPredCr.
        return defPred;

    }


    /**
     * Scales a 64-entry quantization table by 16 / scale using integer division, clamps the result
     * to 0-255 and writes entry i to output[ZIGZAG_ORDER[i]]. Scale 16 leaves entries unchanged
     * and scale 8 doubles them (20 becomes 40). Scale 1 on an entry of 185 gives 2960, which
     * clamps to 255. scale must be nonzero, which decodeFrame ensures by replacing 0 with 16.
     */
    void dequantize(int[] quantizationTable, int scale, int[] output) {
        for (int i = 0; i < 64; i++) {
            int zigzaged = ZIGZAG_ORDER[i];
            int compute = (quantizationTable[i] * 16) / scale;
            if (compute <= 0)
                compute = 0;
            if (compute > 255)
                compute = 255;
            output[zigzaged] = compute;
        }
    }


    /**
     * Builds dequantTables[0] for luma blocks decoded with table index 0. It always uses an intra
     * table chosen by lumaTableSet, scaled by lumaScaleA.
     */
    void dequantizeComponent0(float[] outputArray) {
        // Row and column factors, 1.0 at indexes 0 and 4. Folding them into the table lets
        // inverseDct apply them and dequantize with a single multiply per coefficient.
        float[] array1 = new float[] { 1.0f, 1.3870399f, 1.306563f, 1.1758755f, 1.0f, 0.78569496f, 0.5411961f, 0.27589938f};
        int[] tmpOutputArray = new int[64];
        int[] quantizationSet = QUANT_TABLE_0;

        // decodeFrame sets lumaTableSet from three header bits, so each value it produces has a
        // case here.
        switch (lumaTableSet) {
            case 0:
                quantizationSet = QUANT_TABLE_0;
                break;
            case 1:
                quantizationSet = QUANT_TABLE_1;
                break;
            case 2:
                quantizationSet = QUANT_TABLE_2;
                break;
            case 3:
                quantizationSet = QUANT_TABLE_3;
                break;
            case 4:
                quantizationSet = QUANT_TABLE_4;
                break;
            case 5:
                quantizationSet = QUANT_TABLE_5;
                break;
            case 6:
                quantizationSet = QUANT_TABLE_6;
                break;
            case 7:
                quantizationSet = QUANT_TABLE_7;
                break;
        }

        // dequantize scatters entries through ZIGZAG_ORDER and the loop below gathers them through
        // it again. The two permutations cancel, so outputArray[i] ends up as scaled table entry
        // i.
        dequantize(quantizationSet, lumaScaleA, tmpOutputArray);

        // Re-align into the output array
        for (int i = 0; i <= 63; i++)
            outputArray[i] = tmpOutputArray[ZIGZAG_ORDER[i]];

        // scale by the row/column IDCT factors

        int i = 0;

        // Entry (j, k) of the row-major table is multiplied by factor j times factor k; for
        // example, (1, 1) is multiplied by 1.3870399² ≈ 1.924.
        for (int j = 0; j <= 7; j++) {
            for (int k = 0; k <= 7; k++) {
                outputArray[i] = outputArray[i] * (array1[j] * array1[k]);
                i++;
            }
        }
    }


    /**
     * Builds table 2. It uses lumaTableSet and lumaScaleB, and picks the intra tables when
     * intraMode is 1 and the inter tables otherwise.
     */
    void dequantizeComponent1(float[] outputArray) {
        float[] scaleFactors = { 1.0f, 1.3870399f, 1.306563f, 1.1758755f, 1.0f, 0.78569496f, 0.5411961f, 0.27589938f};
        int[] tmpOutputArray = new int[64];
        int[] quantizationSet = QUANT_TABLE_0;

        // With intraMode 1, table 2 uses the same intra table as table 0 and differs only by
        // lumaScaleB, which decodeFrame sets equal to lumaScaleA.
        if (intraMode == 1) {
            switch (lumaTableSet) {
                case 0:
                    quantizationSet = QUANT_TABLE_0;
                    break;
                case 1:
                    quantizationSet = QUANT_TABLE_1;
                    break;
                case 2:
                    quantizationSet = QUANT_TABLE_2;
                    break;
                case 3:
                    quantizationSet = QUANT_TABLE_3;
                    break;
                case 4:
                    quantizationSet = QUANT_TABLE_4;
                    break;
                case 5:
                    quantizationSet = QUANT_TABLE_5;
                    break;
                case 6:
                    quantizationSet = QUANT_TABLE_6;
                    break;
                case 7:
                    quantizationSet = QUANT_TABLE_7;
                    break;
            }
        } else {
            switch (lumaTableSet) {
                case 0:
                    quantizationSet = INTER_QUANT_TABLE_0;
                    break;
                case 1:
                    quantizationSet = INTER_QUANT_TABLE_1;
                    break;
                case 2:
                    quantizationSet = INTER_QUANT_TABLE_2;
                    break;
                case 3:
                    quantizationSet = INTER_QUANT_TABLE_3;
                    break;
                case 4:
                    quantizationSet = INTER_QUANT_TABLE_4;
                    break;
                case 5:
                    quantizationSet = INTER_QUANT_TABLE_5;
                    break;
                case 6:
                    quantizationSet = INTER_QUANT_TABLE_6;
                    break;
                case 7:
                    quantizationSet = INTER_QUANT_TABLE_7;
                    break;
            };
        }

        dequantize(quantizationSet, lumaScaleB, tmpOutputArray);
        for (int j = 0; j <= 63; j++) {
            outputArray[j] = tmpOutputArray[ZIGZAG_ORDER[j]];
        }

        int k = 0;

        for (int m = 0; m <= 7; m++) {
            for (int n = 0; n <= 7; n++) {
                outputArray[k] = outputArray[k] * (scaleFactors[m] * scaleFactors[n]);
                k++;
            }
        }
    }


    /**
     * Builds table 1, always from the intra tables, using chromaTableSet and chromaScaleA.
     */
    void dequantizeComponent2(float[] outputArray) {
        float[] scaleFactors = { 1.0f, 1.3870399f, 1.306563f, 1.1758755f, 1.0f, 0.78569496f, 0.5411961f, 0.27589938f};
        int[] tmpOutputArray = new int[64];
        int[] quantizationSet = QUANT_TABLE_0;;

        switch (chromaTableSet) {
            case 0:
                quantizationSet = QUANT_TABLE_0;
                break;
            case 1:
                quantizationSet = QUANT_TABLE_1;
                break;
            case 2:
                quantizationSet = QUANT_TABLE_2;
                break;
            case 3:
                quantizationSet = QUANT_TABLE_3;
                break;
            case 4:
                quantizationSet = QUANT_TABLE_4;
                break;
            case 5:
                quantizationSet = QUANT_TABLE_5;
                break;
            case 6:
                quantizationSet = QUANT_TABLE_6;
                break;
            case 7:
                quantizationSet = QUANT_TABLE_7;
                break;
        }

        dequantize(quantizationSet, chromaScaleA, tmpOutputArray);
        for (int j = 0; j <= 63; j++) {
            outputArray[j] = tmpOutputArray[ZIGZAG_ORDER[j]];
        }

        int k = 0;

        for (int m = 0; m <= 7; m++) {
            for (int n = 0; n <= 7; n++) {
                outputArray[k] = outputArray[k] * (scaleFactors[m] * scaleFactors[n]);
                k++;
            }
        }
    }


    /**
     * Builds table 3. It uses chromaTableSet and chromaScaleB, and picks intra or inter tables on
     * intraMode, the same way as table 2.
     */
    void dequantizeComponent3(float[] outputArray) {
        float[] scaleFactors = { 1.0f, 1.3870399f, 1.306563f, 1.1758755f, 1.0f, 0.78569496f, 0.5411961f, 0.27589938f };
        int[] tmpOutputArray = new int[64];
        int[] quantizationSet = QUANT_TABLE_0;

        // chromaScaleA and chromaScaleB come from the same header bits, so tables 1 and 3 differ
        // only when intraMode 0 selects the inter family here.
        if (intraMode == 1) {
            switch (chromaTableSet) {
                case 0:
                    quantizationSet = QUANT_TABLE_0;
                    break;
                case 1:
                    quantizationSet = QUANT_TABLE_1;
                    break;
                case 2:
                    quantizationSet = QUANT_TABLE_2;
                    break;
                case 3:
                    quantizationSet = QUANT_TABLE_3;
                    break;
                case 4:
                    quantizationSet = QUANT_TABLE_4;
                    break;
                case 5:
                    quantizationSet = QUANT_TABLE_5;
                    break;
                case 6:
                    quantizationSet = QUANT_TABLE_6;
                    break;
                case 7:
                    quantizationSet = QUANT_TABLE_7;
                    break;
            }
        } else {
            switch (chromaTableSet) {
                case 0:
                    quantizationSet = INTER_QUANT_TABLE_0;
                    break;
                case 1:
                    quantizationSet = INTER_QUANT_TABLE_1;
                    break;
                case 2:
                    quantizationSet = INTER_QUANT_TABLE_2;
                    break;
                case 3:
                    quantizationSet = INTER_QUANT_TABLE_3;
                    break;
                case 4:
                    quantizationSet = INTER_QUANT_TABLE_4;
                    break;
                case 5:
                    quantizationSet = INTER_QUANT_TABLE_5;
                    break;
                case 6:
                    quantizationSet = INTER_QUANT_TABLE_6;
                    break;
                case 7:
                    quantizationSet = INTER_QUANT_TABLE_7;
                    break;
            }
        }

        dequantize(quantizationSet, chromaScaleB, tmpOutputArray);
        for (int j = 0; j <= 63; j++) {
            outputArray[j] = tmpOutputArray[ZIGZAG_ORDER[j]];
        }

        int k = 0;

        for (int m = 0; m <= 7; m++) {
            for (int n = 0; n <= 7; n++) {
                outputArray[k] = outputArray[k] * (scaleFactors[m] * scaleFactors[n]);
                k++;
            }
        }

    }


    /**
     * Refills all four dequantTables rows from the current header fields, and decodeFrame calls it
     * once per frame before the first block. Tables 0 and 2 serve luma and tables 1 and 3 serve
     * chroma, matching decodeMacroBlock's param and param + 1. Always returns 1.
     */
    int dequantizeAll() {
        dequantizeComponent0(this.dequantTables[0]);
        dequantizeComponent2(this.dequantTables[1]);
        dequantizeComponent1(this.dequantTables[2]);
        dequantizeComponent3(this.dequantTables[3]);
        return 1;
    }

    /**
     * 8.8 fixed-point product that drops the 8 fraction bits; for example, 100 × 0x16A = 36200,
     * and >> 8 gives 141 ≈ 100 × 1.414.
     */
    int multiplyFixed(int left, int right) {
        return left * right >> 8;
    }

    /**
     * An arithmetic shift, so negative values round toward negative infinity: -9 >> 3 is -2.
     */
    int shiftRight(int value, int shift) {
        return value >> shift;
    }


    /**
     * Two-pass 8x8 inverse DCT on row-major coefficients, each first multiplied by the
     * dequantTables[tableIndex] entry at the same position. Columns are transformed into a local
     * block and then rows. Each result is divided by 8, offset by 128 and clamped through
     * clampTable into outputBlock from outputOffset on.
     */
    void inverseDct( final int[] coefficients, int outputOffset, int tableIndex ) {
        int[] tmpOutputBlock = new int[64];

        int columnIndex = 0;
        int tmpColumn = 0;
        int rowOffset = 8;
        int quantIndex = 0;

        // first pass: columns
        for (int remaining = 8; remaining > 0; --remaining) {
            // A column whose seven AC terms are all zero transforms to eight copies of its
            // dequantized DC, so the butterflies are skipped. OR-ing the terms tests them all for
            // zero in one expression.
            if ((coefficients[columnIndex + rowOffset * 1] | coefficients[columnIndex + rowOffset * 2]
                    | coefficients[columnIndex + rowOffset * 3] | coefficients[columnIndex + rowOffset * 4]
                    | coefficients[columnIndex + rowOffset * 5] | coefficients[columnIndex + rowOffset * 6]
                    | coefficients[columnIndex + rowOffset * 7]) == 0) {

                // no AC terms: the whole column takes the DC value
                int value = (int) (coefficients[columnIndex + rowOffset * 0] * dequantTables[tableIndex][quantIndex + rowOffset * 0]);
                tmpOutputBlock[tmpColumn + rowOffset * 0] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 1] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 2] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 3] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 4] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 5] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 6] = value;
                tmpOutputBlock[tmpColumn + rowOffset * 7] = value;

                ++columnIndex;
                ++quantIndex;
                ++tmpColumn;

            } else {
                // even part
                int scale0 = (int) (coefficients[columnIndex + rowOffset * 0] * dequantTables[tableIndex][quantIndex + rowOffset * 0]);
                int scale2 = (int) (coefficients[columnIndex + rowOffset * 2] * dequantTables[tableIndex][quantIndex + rowOffset * 2]);
                int scale4 = (int) (coefficients[columnIndex + rowOffset * 4] * dequantTables[tableIndex][quantIndex + rowOffset * 4]);
                int scale6 = (int) (coefficients[columnIndex + rowOffset * 6] * dequantTables[tableIndex][quantIndex + rowOffset * 6]);

                // Even part: sums and differences of rows 0 and 4 and of rows 2 and 6. diff26
                // scales the 2-6 difference by about 1.414 and subtracts sum26.
                int sum04 = scale0 + scale4;
                int diff04 = scale0 - scale4;
                int sum26 = scale2 + scale6;
                int diff26 = multiplyFixed(scale2 - scale6, IDCT_COEF_362) - sum26;

                int even0 = sum04 + sum26;
                int even3 = sum04 - sum26;
                int even1 = diff04 + diff26;
                int even2 = diff04 - diff26;

                // odd part
                int scale1 = (int) (coefficients[columnIndex + rowOffset * 1] * dequantTables[tableIndex][quantIndex + rowOffset * 1]);
                int scale3 = (int) (coefficients[columnIndex + rowOffset * 3] * dequantTables[tableIndex][quantIndex + rowOffset * 3]);
                int scale5 = (int) (coefficients[columnIndex + rowOffset * 5] * dequantTables[tableIndex][quantIndex + rowOffset * 5]);
                int scale7 = (int) (coefficients[columnIndex + rowOffset * 7] * dequantTables[tableIndex][quantIndex + rowOffset * 7]);

                int sum53 = scale5 + scale3;
                int diff53 = scale5 - scale3;
                int sum17 = scale1 + scale7;
                int diff17 = scale1 - scale7;

                // Odd part from rows 1, 3, 5 and 7. odd7 pairs with even0 for outputs 0 and 7,
                // odd6 with even1 for 1 and 6, odd5 with even2 for 2 and 5, and odd4 with even3
                // for 4 and 3.
                int odd7 = sum17 + sum53;
                int odd11 = multiplyFixed(sum17 - sum53, IDCT_COEF_362);
                int rotated = multiplyFixed(diff53 + diff17, IDCT_COEF_473);
                int odd10 = multiplyFixed(diff17, IDCT_COEF_277) - rotated;
                int odd6 = multiplyFixed(diff53, -IDCT_COEF_669) + rotated - odd7;
                int odd5 = odd11 - odd6;
                int odd4 = odd10 + odd5;

                tmpOutputBlock[tmpColumn + rowOffset * 0] = even0 + odd7;
                tmpOutputBlock[tmpColumn + rowOffset * 7] = even0 - odd7;
                tmpOutputBlock[tmpColumn + rowOffset * 1] = even1 + odd6;
                tmpOutputBlock[tmpColumn + rowOffset * 6] = even1 - odd6;
                tmpOutputBlock[tmpColumn + rowOffset * 2] = even2 + odd5;
                tmpOutputBlock[tmpColumn + rowOffset * 5] = even2 - odd5;
                tmpOutputBlock[tmpColumn + rowOffset * 4] = even3 + odd4;
                tmpOutputBlock[tmpColumn + rowOffset * 3] = even3 - odd4;

                ++columnIndex;
                ++quantIndex;
                ++tmpColumn;
            }
        }

        // second pass: rows, level-shifted and clamped into the output block
        int rowStart = 0;
        // Row pass over the column results: rowStart walks tmpOutputBlock in steps of 8, and
        // outputRow does the same in outputBlock.
        for (int rowIndex = 0; rowIndex < rowOffset; rowIndex++) {
            int outputRow = rowIndex * 8;

            int sum04 = tmpOutputBlock[rowStart + 0] + tmpOutputBlock[rowStart + 4];
            int diff04 = tmpOutputBlock[rowStart + 0] - tmpOutputBlock[rowStart + 4];
            int sum26 = tmpOutputBlock[rowStart + 2] + tmpOutputBlock[rowStart + 6];
            int diff26 = multiplyFixed(tmpOutputBlock[rowStart + 2] - tmpOutputBlock[rowStart + 6], IDCT_COEF_362) - sum26;

            int even0 = sum04 + sum26;
            int even3 = sum04 - sum26;
            int even1 = diff04 + diff26;
            int even2 = diff04 - diff26;

            int sum53 = tmpOutputBlock[rowStart + 5] + tmpOutputBlock[rowStart + 3];
            int diff53 = tmpOutputBlock[rowStart + 5] - tmpOutputBlock[rowStart + 3];
            int sum17 = tmpOutputBlock[rowStart + 1] + tmpOutputBlock[rowStart + 7];
            int diff17 = tmpOutputBlock[rowStart + 1] - tmpOutputBlock[rowStart + 7];

            int odd7 = sum17 + sum53;
            int odd11 = multiplyFixed(sum17 - sum53, IDCT_COEF_362);
            int rotated = multiplyFixed(diff53 + diff17, IDCT_COEF_473);
            int odd10 = multiplyFixed(diff17, IDCT_COEF_277) - rotated;
            int odd6 = multiplyFixed(diff53, -IDCT_COEF_669) + rotated - odd7;
            int odd5 = odd11 - odd6;
            int odd4 = odd10 + odd5;

            // shiftRight by 3 divides by 8. Adding 384 and masking to 0-1023 indexes clampTable,
            // so results -128..127 become 0..255, 128..511 become 255 and -512..-129 become 0. For
            // example, a sum of 80 gives index 394 and sample 138.
            outputBlock[outputOffset + outputRow + 0] = clampTable[(384 + shiftRight(even0 + odd7, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 7] = clampTable[(384 + shiftRight(even0 - odd7, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 1] = clampTable[(384 + shiftRight(even1 + odd6, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 6] = clampTable[(384 + shiftRight(even1 - odd6, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 2] = clampTable[(384 + shiftRight(even2 + odd5, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 5] = clampTable[(384 + shiftRight(even2 - odd5, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 4] = clampTable[(384 + shiftRight(even3 + odd4, 3)) & 1023];
            outputBlock[outputOffset + outputRow + 3] = clampTable[(384 + shiftRight(even3 - odd4, 3)) & 1023];

            rowStart += rowOffset;
        }
    }


    /** reads little endian 32-bits from the byte array and advances the stream pointer */
    int readLittleEndianInt() {

        // Assembles b0 | b1 << 8 | b2 << 16 | b3 << 24, so the bit stream is read most significant
        // bit first within each little-endian 32-bit word.
        int value = byteAt(inputOffset + 0) |
                (byteAt(inputOffset + 1) << 8) |
                (byteAt(inputOffset + 2) << 16) |
                (byteAt(inputOffset + 3) << 24);

        inputOffset += 4;

        return value;
    }

    /** returns next input int, read big-endian, and updates stream pointer */
    int readBigEndianInt() {

        int value = 0;

        // Header words use the opposite byte order, with byte 0 becoming the top 8 bits.
        value = byteAt(inputOffset + 3) |
                (byteAt(inputOffset + 2) << 8) |
                (byteAt(inputOffset + 1) << 16) |
                (byteAt(inputOffset + 0) << 24);

        inputOffset += 4;

        return value;
    }

    /** returns the unsigned input byte at 'index', or 0 past the end of the input */
    private int byteAt(int index) {
        // A null array or any index outside it reads as 0, so decoding past the end sees zero bits
        // instead of an exception.
        if (inputData == null || index < 0 || index >= inputData.length)
            return 0;
        return inputData[index] & 0xff;
    }


    /** advances by a count of 'length' bits */
    void advanceBitsStream(int length) {

        // Same update as advanceBits; decodeFrame uses this method to skip block codes and
        // embedded positions.
        if (bitsInNext - length <= 0) {
            // refill local buffer from the stream...
            int input;
            input = readLittleEndianInt();

            bitBuffer    =   (bitBuffer      << length)  |   (bitBufferNext |  (input >>> bitsInNext) ) >>> (32 - length);

            bitBufferNext = input << (length - bitsInNext );
            bitsInNext = (32 + bitsInNext) - length;

        } else {
            bitBuffer =  (bitBuffer << length) | (bitBufferNext >>> (32 - length));
            bitBufferNext = bitBufferNext << length;
            bitsInNext -= length;
        }
    }

    /**
     * Saves the current position for the listener, then moves one block right. It wraps to the
     * next row after column (paddedWidth >> 4) - 1 and back to row 0 after the last row. For
     * example, with paddedWidth 1008 there are 63 columns, so column 62 is followed by column 0 of
     * the next row.
     */
    void advanceMacroBlock() {
        prevMbColumn = mbColumn;
        prevMbRow = mbRow;
        mbColumn++;

        if (mbColumn >= paddedWidth >> 4) {
            mbRow++;
            if (mbRow >= paddedHeight >> 4)
                mbRow = 0;
            mbColumn = 0;
        }
        // Counts every decoded macro block, positioned or not, against the frame's blockCount.
        blockCounter++;
    }


    /**
     * Decodes one frame from data into raster. Returns 0 once blockCount macro blocks are decoded,
     * or 1 when the input runs out or a block position falls outside the frame. width and height
     * give the frame size in pixels; the raster may be smaller, since writeMacroBlock skips pixels
     * outside it.
     */
    public int decodeFrame(byte[] data, int width, int height, WritableRaster raster) {

        inputData = data;
        paddedWidth = width;
        paddedHeight = height;

        // Both limits round up. A width of 1000 gives (1000 + 15) >> 4 = 63
        // columns. Because + binds tighter than >>, a height of 740 gives (740 + 15) >> 4 = 47
        // rows.
        int maxMbColumn = width + 0xf >> 4;
        int maxMbRow = height + 0xf >> 4;

        // Each frame restarts at the first byte and resets the Huffman table choice and DC
        // predictions.
        inputOffset = 0;

        dcTableY = 0;
        dcTableCb = 1;
        dcTableCr = 1;
        acTableY = 0;
        acTableCb = 1;
        acTableCr = 1;
        dcPredY = 0;
        dcPredCb = 0;
        dcPredCr = 0;

        // round the frame size up to whole 16x16 macro blocks
        if (paddedWidth % 16 != 0) {
            // For example, 1000 % 16 = 8 gives 1000 + 16 - 8 = 1008.
            paddedWidth = paddedWidth + 16 - paddedWidth % 16;
        }
        if (paddedHeight % 16 != 0) {
            paddedHeight = paddedHeight + 16 - paddedHeight % 16;
        }

        // Two big-endian words lead the frame: the macro block count and the header. The bit
        // stream starts right after them at byte 8.
        int blockCount = this.readBigEndianInt();
        int header = this.readBigEndianInt();

        // Header layout: bits 16-20 luma scale, 8-10 luma table set, 21-23 chroma table set, 24-28
        // chroma scale and bit 31 intraMode. For example, 0x00100200 gives luma scale 16, luma set
        // 2, chroma scale 0 (then 16), chroma set 0 and intraMode 0.
        lumaScaleA = (header & 0x001f0000) >> 16;
        lumaScaleB = (header & 0x001f0000) >> 16;

        chromaScaleA = (header>>>24) & 31;
        chromaScaleB = (header>>>24) & 31;


        lumaTableSet = (header & 1792) >> 8;
        chromaTableSet = (header & 14680064) >> 21;
        intraMode = (header>>>31) & 1;

        // A zero scale becomes 16, which dequantize treats as no scaling and which keeps its
        // division defined.
        if (chromaScaleA == 0) {
            chromaScaleA = 16;
            chromaScaleB = 16;
        }

        if (lumaScaleA == 0) {
            lumaScaleA = 16;
            lumaScaleB = 16;
        }

        // The tables depend on the header just parsed and must be filled before the first
        // inverseDct.
        dequantizeAll();

        // Primes the bit reader with two words; bitsInNext 32 marks bitBufferNext as full.
        bitBuffer = readLittleEndianInt();
        bitBufferNext = readLittleEndianInt();

        mbRow = 0;
        mbColumn = 0;
        bitsInNext = 32;

        dcPredCr = 0;
        dcPredCb = 0;
        dcPredY = 0;
        blockCounter = 0;

        // the top two bits of the bit buffer select the block type
        while (blockCounter < blockCount) {

            // all input bits have been consumed
            if (inputOffset - 8 > inputData.length) {
                // The next unread bit lies at or after byte inputOffset - 8, so once that passes
                // the end of data, every remaining bit would be a zero from byteAt.
                return 1;
            }

            // Code 01 decodes at the current position with tables 0 and 1 and consumes only the
            // two code bits.
            if ((bitBuffer >>> 30 & 0x03) == 0x01) {

                // A position out of range ends the frame with 1 before any bits are consumed.
                if (mbColumn >= maxMbColumn) {
                    return 1;
                } else if (mbRow >= maxMbRow) {
                    return 1;
                }

                advanceBitsStream(2);
                decodeMacroBlock(mbColumn, mbRow, raster, 0);
                advanceMacroBlock();

            } else if ((bitBuffer >>> 30 & 0x03) == 0x03) {

                // block position is embedded in the bit buffer
                mbColumn = ((bitBuffer) & 0x3f800000) >>> 23;
                // After code 11, bits 29-23 hold the column and bits 22-16 the row, 7 bits each,
                // so 16 bits are skipped in total. For example, bitBuffer 0xC2830000 gives column
                // 5 and row 3, a pixel origin of (80, 48).
                mbRow = (bitBuffer & 0x007f0000  ) >>> 16;

                if (mbColumn >= maxMbColumn) {
                    return 1;
                } else if (mbRow >= maxMbRow) {
                    return 1;
                }

                advanceBitsStream(16);
                decodeMacroBlock(mbColumn, mbRow, raster, 0);
                advanceMacroBlock();

            } else if ((bitBuffer >>> 30 & 0x03)  == 0x00) {

                if (mbColumn >= maxMbColumn) {
                    return 1;
                } else if (mbRow >= maxMbRow) {
                    return 1;
                }

                advanceBitsStream(2);
                // Codes 00 and 10 use tables 2 and 3, whose steps depend on intraMode.
                decodeMacroBlock(mbColumn, mbRow, raster, 2);
                advanceMacroBlock();

            } else if ((bitBuffer >>> 30 & 0x03)   == 0x02) {

                // block position is embedded in the bit buffer
                mbColumn = ((bitBuffer) & 0x3f800000) >>> 23;
                mbRow =    ((bitBuffer) & 0x007f0000  ) >>> 16;

                if (mbColumn >= maxMbColumn) {
                    return 1;
                } else if (mbRow >= maxMbRow) {
                    return 1;
                }

                advanceBitsStream(16);
                decodeMacroBlock(mbColumn, mbRow, raster, 2);
                advanceMacroBlock();
            } else {
                return 0;
            }

            // Reports the block just decoded in pixels, using the position advanceMacroBlock
            // saved; for example, block (5, 3) is reported at (80, 48) with size 16 x 16.
            if (listener != null)
                listener.onEvent(blockCount, prevMbColumn << 4, prevMbRow << 4, 16, 16);
        }
        // All blockCount macro blocks have been decoded.
        return 0;
    }

    /**
     * Creates the four 64-entry rows that dequantizeAll refills each frame.
     */
    void allocateDequantTables() {

        for(int i = 0; i <= 3; ++i) {
            dequantTables[i] = new float[64];
        }

    }


    /**
     * Range-limiting lookup, indexed by value + 256 in clampValue and by value + 384 masked to 10
     * bits in inverseDct. Indexes 0-255 hold 0, 256-511 hold 0-255, 512-895 hold 255, 896-1279
     * hold 0 and 1280-1407 hold 0-127.
     */
    void initClampTable() {
        int i;

        clampTable = new int[1408];

        for (i = 0; i < 256; i++)
            clampTable[i] = 0;

        for (i = 0; i < 256; i++)
            clampTable[256 + i] = i;

        for (i = 256; i < 640; i++)
            clampTable[256 + i] = 255;

        for (i = 0; i < 384; i++)
            clampTable[896 + i] = 0;

        for (i = 0; i < 128; i++)
            clampTable[256 + i + 256 * 4] = i;

    }


    /** range limit via the clamp table */
    int clampValue(int n) {
        // Returns clampTable[256 + n]: n in 0-255 comes back unchanged, -256 to -1 gives 0 and
        // 256-639 gives 255, so 300 gives 255. n must not be below -256.
        return clampTable[(256 + n)];
    }


    /**
     * Turns the macro block in outputArray into pixels at block column columnIndex and block row
     * rowIndex, one packed int per pixel with rows width elements apart. Rows past the raster
     * height end the loop and columns past its width are skipped, which clips the edge blocks of a
     * padded frame.
     */
    void writeMacroBlock(int columnIndex, int rowIndex, int[] outputArray, WritableRaster raster) {
        // Each entry is a running read position in its luma block, post-incremented per pixel.
        // Walking 16x16 in row-major order, row 0 columns 0-7 read 0-7 and columns 8-15 read
        // 64-71, and row 1 continues at 8 and 72. The increment comes before the width check, so
        // skipped pixels still keep the counters in step.
        int[] offset_tbl = new int[]{0, 64, 128, 192};  // start of each of the four luma blocks
        int chrBlueIndex = 256;
        int chrRedIndex = 320;

        int    localX;
        int    localX0;
        int    lumaIndex;
        int    chrRawIndex;
        short  rrp;
        short  ggp;
        short  bbp;

        DataBuffer data = raster.getDataBuffer();

        int width = raster.getWidth();
        int height = raster.getHeight();

        int localX1 = columnIndex << 4;
        int localX2 = rowIndex << 4;
        // Index of the block's top-left pixel; each row adds width.
        int    destinationIndex = localX2 * width + localX1;

        for (localX = 0; localX < 16; ++localX) {
            if (localX2 + localX >= height)
                break;
            for (localX0 = 0; localX0 < 16; ++localX0) {
                chrRawIndex = offset_tbl[(localX >> 3) * 2 + (localX0 >> 3)]++;
                int ofs = chrRawIndex;

                lumaIndex = outputArray[ofs];

                // chroma blocks are subsampled 2x2
                int baseOffset = (localX0 >> 1) | ((localX >> 1) << 3);
                // Each chroma sample covers 2 x 2 pixels; for example, row 5, column 9 uses sample
                // 4 | 2 << 3 = 20 of each chroma block.
                int cb = outputArray[chrBlueIndex + baseOffset];
                int cr = outputArray[chrRedIndex + baseOffset];

                int Y = colorConverter.yOf(lumaIndex);

                if ( (monochrome == true) || (colorDisabled == true) ) {
                    rrp = (short) Y;
                    bbp = rrp;
                    ggp = bbp;
                } else {
                    // Each channel is the luma value plus chroma lookups, and the second channel
                    // sums two lookups and drops 16 low bits. The results can leave 0-255 and are
                    // limited by clampValue when stored.
                    bbp = (short)(colorConverter.gOf(cb) + Y);
                    ggp = (short)(((colorConverter.uOf(cb) + colorConverter.bOf(cr)) >> 16) + Y);
                    rrp = (short)(colorConverter.rOf(cr) + Y);
                }

                // Keeps clampValue's index 256 + bbp from going negative.
                if (bbp < -256)
                    bbp = -256;

                if (localX1 + localX0 >= width)
                    continue;

                // Packs the limited channels into one element as rrp << 16 | ggp << 8 | bbp.
                data.setElem(destinationIndex+localX0, ((clampValue(rrp) << 16) | (clampValue(ggp) << 8) | clampValue(bbp)));
            }
            destinationIndex += width;
        }
    }


    /** decodes the four luma and two chroma blocks of one macro block and writes it to the raster */
    int decodeMacroBlock(int x, int y, WritableRaster raster, int param) {
        componentIndex = 0;

        int blockOffset = 0;

        // Each decodeBlock overwrites the shared coefficients array, so its inverseDct must run
        // before the next block is decoded. The four luma blocks use dequantTables[param] and go
        // to offsets 0, 64, 128 and 192, which writeMacroBlock places top-left, top-right,
        // bottom-left and bottom-right.
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        inverseDct(coefficients, blockOffset, param);
        blockOffset += 64;
        componentIndex = 1;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        inverseDct(coefficients, blockOffset, param);
        blockOffset += 64;

        componentIndex = 2;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        inverseDct(coefficients, blockOffset, param);
        blockOffset += 64;

        componentIndex = 3;
        dcPredY = decodeBlock(dcTableY, acTableY, dcPredY);
        inverseDct(coefficients, blockOffset, param);
        blockOffset += 64;

        componentIndex = 4;
        dcPredCb = decodeBlock(dcTableCb, acTableCb, dcPredCb);
        // Chroma blocks use the next table, param + 1: table 1 for codes 01 and 11, and table 3
        // for codes 00 and 10.
        inverseDct(coefficients, blockOffset, param+1);
        blockOffset += 64;

        componentIndex = 5;
        dcPredCr = decodeBlock(dcTableCr, acTableCr, dcPredCr);
        inverseDct(coefficients, blockOffset, param+1);

        // outputBlock now holds all six blocks; the return value is always 1.
        writeMacroBlock(x, y, outputBlock, raster);
        return 1;
    }


    /** no-op: reads both bit buffers as unsigned values */
    void touchBits() {
        long unsignedBuffer;
        long unsignedNext;
        unsignedBuffer = bitBuffer & 0xffffffffL;
        unsignedNext = bitBufferNext & 0xffffffffL;
    }

}
