/*
 * Encodes bytes to Base64 text and decodes it back, using the A-Z, a-z, 0-9, '+', '/' alphabet
 * with '=' padding and no line breaks. The static block fills ENCODE_TABLE once and builds
 * DECODE_TABLE as its inverse, and every method reads these two tables. encodeString and
 * decodeToString convert between String and bytes with the platform default charset, so text
 * round-trips only when both sides use the same charset.
 */
package com.obterel.javaclient;

public class Base64
{
    private static char[] ENCODE_TABLE;
    private static byte[] DECODE_TABLE;
    
    public static String encodeString(final String s) {
        return new String(encodeToChars(s.getBytes()));
    }
    
    public static String encodeToString(final byte[] array) {
        return new String(encodeToChars(array));
    }
    
    public static char[] encodeToChars(final byte[] array) {
        return encodeChars(array, array.length);
    }
    
    /**
     * Encodes only the first n bytes of the array. Each group of up to three input bytes becomes
     * four chars. Missing bytes in the last group count as zero, and the chars they alone would
     * fill become '='.
     */
    public static char[] encodeChars(final byte[] array, final int n) {
        // n3 is the number of chars that carry data, ceil(n*4/3). For n = 4, n3 = 18/3 = 6 and the
        // output has (4+2)/3*4 = 8 chars, so the last two are '='.
        final int n2 = n * 4 + 2;
        final int n3 = n2 / 3;
        final char[] array2 = new char[(n + 2) / 3 * 4];
        int i = 0;
        int n4 = 0;
        while (i < n) {
            final int n5 = array[i++] & 0xFF;
            int n6;
            if (i < n) {
                n6 = (array[i++] & 0xFF);
            }
            else {
                n6 = 0;
            }
            int n7;
            if (i < n) {
                n7 = (array[i++] & 0xFF);
            }
            else {
                n7 = 0;
            }
            // Splits the 24 bits into four 6-bit table indexes, most significant first.
            final int n8 = n5 >>> 2;
            final int n9 = (n5 & 0x3) << 4 | n6 >>> 4;
            final int n10 = (n6 & 0xF) << 2 | n7 >>> 6;
            final int n11 = n7 & 0x3F;
            array2[n4++] = Base64.ENCODE_TABLE[n8];
            array2[n4++] = Base64.ENCODE_TABLE[n9];
            array2[n4] = ((n4 < n3) ? Base64.ENCODE_TABLE[n10] : '=');
            ++n4;
            array2[n4] = ((n4 < n3) ? Base64.ENCODE_TABLE[n11] : '=');
            ++n4;
        }
        return array2;
    }
    
    public static String decodeToString(final String s) {
        return new String(decodeToBytes(s));
    }
    
    public static byte[] decodeToBytes(final String s) {
        return decodeChars(s.toCharArray());
    }
    
    /**
     * The input length must be a multiple of 4, and empty input gives an empty array. Trailing '='
     * chars are dropped and the output holds length*3/4 of what remains: 8 chars ending in "=="
     * leave 6, giving 4 bytes.
     */
    public static byte[] decodeChars(final char[] array) {
        int length = array.length;
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (length > 0 && array[length - 1] == '=') {
            --length;
        }
        final int n = length * 3 / 4;
        final byte[] array2 = new byte[n];
        int i = 0;
        int n2 = 0;
        while (i < length) {
            char c = array[i++];
            char c2 = array[i++];
            char c3;
            if (i < length) {
                c3 = array[i++];
            }
            else {
                // A padding position decodes as 'A', whose value is 0, so it adds only zero bits.
                c3 = 'A';
            }
            char c4;
            if (i < length) {
                c4 = array[i++];
            }
            else {
                c4 = 'A';
            }
            // Chars above 127 are rejected first because DECODE_TABLE covers only ASCII. Within
            // ASCII, -1 marks any char outside the alphabet, including an '=' that is not
            // trailing.
            if (c > '\u007f' || c2 > '\u007f' || c3 > '\u007f' || c4 > '\u007f') {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final byte b = Base64.DECODE_TABLE[c];
            final byte b2 = Base64.DECODE_TABLE[c2];
            final byte b3 = Base64.DECODE_TABLE[c3];
            final byte b4 = Base64.DECODE_TABLE[c4];
            if (b < 0 || b2 < 0 || b3 < 0 || b4 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final int n3 = b << 2 | b2 >>> 4;
            final int n4 = (b2 & 0xF) << 4 | b3 >>> 2;
            final int n5 = (b3 & 0x3) << 6 | b4;
            array2[n2++] = (byte)n3;
            // These checks against n drop the bytes that would come only from padding. A final
            // group that ended in "==" therefore yields one byte, and one that ended in "=" yields
            // two.
            if (n2 < n) {
                array2[n2++] = (byte)n4;
            }
            if (n2 < n) {
                array2[n2++] = (byte)n5;
            }
        }
        return array2;
    }
    
    private Base64() {
    }
    
    static {
        // Fills the alphabet in index order, then inverts it so that DECODE_TABLE[c] gives c's
        // 6-bit value and -1 for every other ASCII char.
        Base64.ENCODE_TABLE = new char[64];
        int n = 0;
        for (char c = 'A'; c <= 'Z'; ++c) {
            Base64.ENCODE_TABLE[n++] = c;
        }
        for (char c2 = 'a'; c2 <= 'z'; ++c2) {
            Base64.ENCODE_TABLE[n++] = c2;
        }
        for (char c3 = '0'; c3 <= '9'; ++c3) {
            Base64.ENCODE_TABLE[n++] = c3;
        }
        Base64.ENCODE_TABLE[n++] = '+';
        Base64.ENCODE_TABLE[n++] = '/';
        Base64.DECODE_TABLE = new byte[128];
        for (int n2 = 0; n2 < Base64.DECODE_TABLE.length; ++n2) {
            Base64.DECODE_TABLE[n2] = -1;
        }
        for (int n3 = 0; n3 < 64; ++n3) {
            Base64.DECODE_TABLE[Base64.ENCODE_TABLE[n3]] = (byte)n3;
        }
    }
}
