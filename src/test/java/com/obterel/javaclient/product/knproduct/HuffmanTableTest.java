package com.obterel.javaclient.product.knproduct;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HuffmanTableTest {

    @Test
    void standardTablesHoldAllSymbols() {
        assertEquals(12, sum(HuffmanTable.DC_LUMA_BITS));
        assertEquals(12, sum(HuffmanTable.DC_CHROMA_BITS));
        assertEquals(162, sum(HuffmanTable.AC_LUMA_BITS));
        assertEquals(162, sum(HuffmanTable.AC_CHROMA_BITS));
        assertEquals(162, HuffmanTable.AC_LUMA_VALUES.length);
        assertEquals(162, HuffmanTable.AC_CHROMA_VALUES.length);
    }

    @Test
    void buildGivesTheCanonicalCodes() {
        HuffmanTable t = new HuffmanTable();
        t.build(HuffmanTable.DC_LUMA_BITS, HuffmanTable.DC_LUMA_VALUES);
        // Annex K.3: DC luminance category 0 is 00, 1..5 are 010..110, 6 is 1110, 7 is 11110
        assertEquals(0b00, t.firstCodes[2]);
        assertEquals(0b010, t.firstCodes[3]);
        assertEquals(0b1110, t.firstCodes[4]);
        assertEquals(0b11110, t.firstCodes[5]);
        assertEquals(5, t.codeCounts[3]);
    }

    @Test
    void loadFindsSymbolsByLengthAndCode() {
        HuffmanTable t = new HuffmanTable();
        t.load(HuffmanTable.AC_LUMA_BITS, HuffmanTable.AC_LUMA_VALUES);
        assertEquals(-1, t.maxCode[1]);
        // the end-of-block symbol 0x00 is the 4-bit code 1010, the first code of length 4
        assertEquals(0b1010, t.minCode[4]);
        assertEquals(0x00, t.symbols[(4 << 8) | 0]);
        // 0xF0 (sixteen zeros) is the 11-bit code 11111111001
        int len = 11, code = 0b11111111001;
        assertTrue(code >= t.minCode[len] && code <= t.maxCode[len]);
        assertEquals(0xF0, t.symbols[(len << 8) | (code - t.minCode[len])]);
    }

    private static int sum(int[] a) {
        int s = 0;
        for (int v : a)
            s += v;
        return s;
    }
}
