package com.obterel.javaclient.product.knproduct;

/**
 * Codec 98 of the video stream. Nothing in the project shows its format, so, like CodecH, it has
 * only the members that KnVideoDecoder calls: it takes the data and counts it, and paints nothing.
 * The stand-in device sends codec 96 or tiles.
 */
public class CodecK extends CodecH {

    /** 0 when the last tile was 8x8, else 16x16. */
    int flag = 1;

    CodecK(KnVideoDecoder owner) {
        super(owner);
    }
}
