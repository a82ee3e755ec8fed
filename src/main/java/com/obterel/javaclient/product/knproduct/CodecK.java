package com.obterel.javaclient.product.knproduct;

import java.awt.image.WritableRaster;

/**
 * Codec 98 of the video stream. Nothing in the project shows its format, so this class has only
 * the members that KnVideoDecoder calls, in the plainest form that lets the decoder run: it takes
 * the data and counts it, and paints nothing. The stand-in device sends codec 96 or tiles.
 */
public class CodecK {

    int regionX;
    int regionY;
    /** 0 when the last tile was 8x8, else 16x16. */
    int flag = 1;
    private int decodedCount;

    CodecK(KnVideoDecoder owner) {
    }

    void configure(int mode) {
    }

    void setLevel(int level, int option) {
    }

    /** Takes the first part of a frame; returns the bytes left undecoded. */
    int decodeData(byte[] data, int offset, int length, boolean last, int width, int height, WritableRaster raster) {
        return 0;
    }

    /** Takes the rest of a frame; returns the bytes left undecoded. */
    int decodeFrame(int length, boolean last, WritableRaster raster) {
        if (last) {
            decodedCount++;
        }
        return 0;
    }

    void decodeTile(int mode, int x, int y, byte[] data, int length, WritableRaster raster) {
        decodedCount++;
    }

    int getDecodedCount() {
        return decodedCount;
    }
}
