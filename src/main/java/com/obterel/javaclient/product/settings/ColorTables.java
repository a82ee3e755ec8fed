/*
 * Precomputes five 256-entry integer lookup tables once, from the constructor, so that each later
 * conversion is one array read through the yOf, rOf, gOf, bOf and uOf accessors. build first fills
 * four tables from signed inputs -128 to 127 using 16.16 fixed-point multipliers. It then fills
 * yTable from inputs -16 to 239, and finally overwrites yTable with a two-part power curve split
 * at 128.
 */
package com.obterel.javaclient.product.settings;

public class ColorTables {
    int[] rVTable = new int[256];
    int[] gUTable = new int[256];
    int[] bVTable = new int[256];
    int[] rTable = new int[256];
    int[] yTable = new int[256];

    public ColorTables() {
        build();
    }

    /**
     * Converts a real multiplier to 16.16 fixed point, rounded to nearest; e.g. scale(0.8125,
     * 65536) gives 53248.
     */
    int scale(double multiplier, int shift) {
        return (int) ((multiplier * shift) + 0.5d);
    }

    void build() {
        int shift = 65536;
        int offset = shift >> 1;
        int index = 0;
        int value = -128;
        while (index < 256) {
            // Adding offset (32768, half of 65536) before the 16-bit shift rounds to nearest, so
            // rVTable and gUTable hold plain integers; bVTable and rTable stay in 16.16 scale.
            // Index 0 pairs with value -128.
            this.rVTable[index] = ((value * scale(1.597656d, shift)) + offset) >> 16;
            this.gUTable[index] = ((value * scale(2.015625d, shift)) + offset) >> 16;
            this.bVTable[index] = -(value * scale(0.8125d, shift));
            this.rTable[index] = (-(value * scale(0.390625d, shift))) + offset;
            index++;
            value++;
        }
        int index2 = 0;
        int value2 = -16;
        while (index2 < 256) {
            this.yTable[index2] = ((value2 * scale(1.164d, shift)) + offset) >> 16;
            index2++;
            value2++;
        }
        // gamma curve applied separately below and above the midpoint
        double midpoint = 128.0d;
        double brightness = 1.0d;
        double contrast = 1.0d;
        int index3 = 0;
        while (index3 < midpoint) {
            // With brightness and contrast both 1.0 each exponent is 1, so both halves reduce to
            // the identity; e.g. index 200 gives 128 + 128 * (72 / 128) = 200.
            this.yTable[index3] = (int) (midpoint * Math.pow(index3 / midpoint, 1.0d / brightness));
            if (this.yTable[index3] > 255) {
                this.yTable[index3] = 255;
            }
            index3++;
        }
        int index4 = (int) midpoint;
        while (index4 < 256) {
            this.yTable[index4] = (int) (midpoint + ((256.0d - midpoint) * Math.pow((index4 - midpoint) / (256.0d - midpoint), 1.0d / contrast)));
            if (this.yTable[index4] > 255) {
                this.yTable[index4] = 255;
            }
            index4++;
        }
    }

    int yOf(int color) {
        return this.yTable[color];
    }

    int rOf(int color) {
        return this.rVTable[color];
    }

    int gOf(int color) {
        return this.gUTable[color];
    }

    int bOf(int color) {
        return this.bVTable[color];
    }

    int uOf(int color) {
        return this.rTable[color];
    }
}
