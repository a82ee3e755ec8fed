package com.obterel.javaclient.product.knproduct;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TileDecoderTest {

    @Test
    void pixelListTilePutsEachColourAtItsPosition() {
        new BlockDecoder();
        int[] block = new int[256];
        // 0x80 | 2 pixels: position (row << 4 | column), then the 15-bit colour, low byte first;
        // three bytes of padding end the message
        int red = 31 << 10, blue = 31;
        byte[] data = {(byte) 0x82, 0x00, (byte) red, (byte) (red >> 8), 0x1f, (byte) blue, 0, 0, 0, 0};
        BlockDecoder.init(block, 0, data.length, data, 0, 0);
        BlockDecoder.decode();
        assertEquals(0xf80000, block[0] & 0xffffff);
        assertEquals(0x0000f8, block[0x1f] & 0xffffff);
        assertEquals(0, block[1]);
    }

    @Test
    void rleTileTakesRawColoursPaletteFillsAndRuns() {
        ImageDecoder decoder = new ImageDecoder();
        int[] pixels = new int[256];
        decoder.setTarget(0, 0, 16, pixels);

        // sign 0: 256 raw colours follow, one per pixel; each goes out as 24-bit RGB
        byte[] raw = new byte[1 + 512];
        for (int i = 0; i < 256; i++) {
            raw[1 + 2 * i] = (byte) i;
        }
        decoder.decodeRleVariant(raw, (short) raw.length, (short) 256, false, (short) 0);
        assertEquals(17 << 3, pixels[17] & 0xffffff);

        // a one-colour palette fills the tile
        decoder.decodeRleVariant(new byte[] {1, 0x00, 0x7c}, (short) 3, (short) 256, false, (short) 0);
        assertEquals(0xf80000, pixels[255] & 0xffffff);

        // sign 0x80 with no palette: colour, then run length 1 + extension bytes while 255
        byte[] runs = {(byte) 0x80, 0x05, 0x00, 0x7f, 0x07, 0x00, (byte) 255, 0x00};
        decoder.decodeRleVariant(runs, (short) runs.length, (short) 256, false, (short) 0);
        assertEquals(5 << 3, pixels[127] & 0xffffff);
        assertEquals(7 << 3, pixels[128] & 0xffffff);
        assertEquals(7 << 3, pixels[255] & 0xffffff);
    }
}
