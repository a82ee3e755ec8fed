/*
 * Holds a 2048-bit two's-complement integer as 64 ints, with words[0] most significant (its top
 * bit is the sign) and words[63] least significant. Methods test the value (sign, zero, one,
 * parity), set it (clear, small values, a low-aligned copy from an array, random values with
 * zeroed or sign-filled high words) and change it in place (increment, negate, abs, one-bit left
 * shift). Carries move from words[63] toward words[0].
 */
package unnamed;

public class BitArray64 {

    static final long MASK32 = 0xffffffffL;
    static final int BLOCK16 = 16;
    static final int BLOCK32 = 32;
    static final int BLOCK48 = 48;
    static final int BLOCK64 = BLOCK32 << 1;
    int words[];

    public BitArray64() {
        words = new int[BLOCK64];
        String marker = "CLSSTOPFLAG";
    }

    int toBit(boolean value) {
        if (value) {
            return 1;
        } else {
            return 0;
        }
    }

    boolean isNegative() {
        return words[0] < 0;
    }

    boolean isZero() {
        for (int i = 0; i < BLOCK64; i++) {
            if (words[i] != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only for a positive value; a set sign bit returns false although the value is not zero.
     */
    boolean isNonZero() {
        if (words[0] < 0) {
            return false;
        }

        for (int i = 0; i < BLOCK64; i++) {
            if (words[i] != 0) {
                return true;
            }
        }

        return false;
    }

    boolean isOne() {
        int i;
        for (i = 0; i < BLOCK64 - 1; i++) {
            if (words[i] != 0) {
                return false;
            }
        }

        return words[i] == 1;
    }

    boolean isOdd() {
        return (words[BLOCK64 - 1] & 1) != 0;
    }

    /**
     * A coin flip sets words 0 to 32 all to -1 or all to 0, then words 33 to 63 get random values,
     * so the value may be either sign.
     */
    void randomize() {
        if ((((int) (Math.random() * (double) 65536)) & 1) != 0) {
            for (int j = 0; j <= BLOCK32; j++) {
                words[j] = -1;
            }

        } else {
            for (int i1 = 0; i1 <= BLOCK32; i1++) {
                words[i1] = 0;
            }

        }
        for (int l = BLOCK32 + 1; l < BLOCK64; l++) {
            words[l] = (int) (65536D * Math.random() * (double) 65536 * Math.random());
        }

    }

    /**
     * Like randomize with the top 33 words zero, so the result is never negative.
     */
    void randomizeBits33() {
        for (int i = 0; i < BLOCK32 + 1; i++) {
            words[i] = 0;
        }

        for (int j = BLOCK32 + 1; j < BLOCK64; j++) {
            words[j] = (int) (65536D * Math.random() * (double) 65536 * Math.random());
        }

    }

    /**
     * Only the lowest 16 words are random.
     */
    void randomizeBits48() {
        for (int i = 0; i < BLOCK48; i++) {
            words[i] = 0;
        }

        for (int j = BLOCK48; j < BLOCK64; j++) {
            words[j] = (int) (65536D * Math.random() * (double) 65536 * Math.random());
        }

    }

    /**
     * Copies offset words from iarray to the low end and zeros the rest; for offset 2, words[62] =
     * iarray[0] and words[63] = iarray[1].
     */
    void setFromArray(int iarray[], int offset) {
        int k = 0;
        for (int i = 0; i < BLOCK64 - offset; i++) {
            words[i] = 0;
        }

        for (int j = BLOCK64 - offset; j < BLOCK64; j++) {
            words[j] = iarray[k++];
        }

    }

    void clear() {
        for (int i = 0; i < BLOCK64; i++) {
            words[i] = 0;
        }

    }

    void setOne() {
        int i;
        for (i = 0; i < BLOCK64 - 1; i++) {
            words[i] = 0;
        }

        words[i] = 1;
    }

    void setValue(int j) {
        int i;
        for (i = 0; i < BLOCK64 - 1; i++) {
            words[i] = 0;
        }

        words[i] = j;
    }

    /**
     * Adds one at words[63]; a word that wrapped to 0 passes a carry to the word above. With
     * words[63] = -1 and words[62] = 5, they become 0 and 6. A carry out of words[0] is dropped.
     */
    void increment() {
        int j = BLOCK64 - 1;
        words[j]++;
        do {
            if (j < 0) {
                return;
            }
            int k = toBit(words[j] == 0);
            if (k == 0 || j == 0) {
                return;
            }
            // Propagate the carry to the next higher word
            words[--j] += k;
        } while (true);
    }

    /**
     * Inverts every word, then adds 1 from words[63] upward, continuing only while the word just
     * incremented wrapped to 0; i ends at 64, so the carry starts at the lowest word.
     */
    void negate() {
        int i;
        for (i = 0; i < BLOCK64; i++) {
            words[i] = ~words[i];
        }

        int j = 1;
        do {
            if (j != 1 || i <= 0) {
                return;
            }
            words[--i] += j;
            j = toBit(words[i] == 0);
        } while (true);
    }

    void abs() {
        if (isNegative()) {
            negate();
        }
    }

    /**
     * Shifts the whole value left one bit, walking from words[63] up; i must be 0 or 1 and enters
     * at bit 0 of words[63], and the bit shifted out of words[0] is returned.
     */
    int shiftLeftInsert(int i) {
        int l = BLOCK64;
        while (--l >= 0) {
            int j = toBit(words[l] < 0);
            words[l] <<= 1;
            words[l] |= i; // shift in the carry from the lower word
            i = j;
        }
        return i;
    }

    /**
     * Prints each word in hex, 16 per row.
     */
    void print(String msg) {
        System.out.println("\n" + msg + "\n");
        for (int i = 0; i < BLOCK64; i++) {
            System.out.print(Integer.toHexString(words[i]) + ", ");
            if ((i + 1) % BLOCK16 == 0) {
                System.out.println("");
            }
        }

    }
}
