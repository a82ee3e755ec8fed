package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CipherTest {

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (i * seed + 11);
        return b;
    }

    @Test
    void blockCoreIsDesOnOneBlock() {
        // the classic worked example: key 133457799BBCDFF1, plain 0123456789ABCDEF
        byte[] key = {0x13, 0x34, 0x57, 0x79, (byte) 0x9B, (byte) 0xBC, (byte) 0xDF, (byte) 0xF1};
        byte[] plain = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
        byte[] out = new byte[8], back = new byte[8];
        CipherCore.setKey(key);
        CipherCore.encrypt(out, plain);
        assertArrayEquals(new byte[] {(byte) 0x85, (byte) 0xE8, 0x13, 0x54, 0x0F, 0x0A, (byte) 0xB4, 0x05}, out);
        CipherCore.decrypt(back, out);
        assertArrayEquals(plain, back);
    }

    @Test
    void counterKeyDecryptsWhatItEncryptsInOrder() {
        CipherKey sender = new CipherKey(bytes(8, 3), bytes(8, 5), new byte[] {1, 0, 0, 0});
        CipherKey receiver = new CipherKey(bytes(8, 3), bytes(8, 5), new byte[] {1, 0, 0, 0});
        byte[] first = bytes(20, 7), second = bytes(16, 9);
        byte[] c1 = new byte[32], c2 = new byte[32];
        assertEquals(24, sender.encrypt(c1, 0, Arrays.copyOf(first, 24), 0, 20));
        assertEquals(16, sender.encrypt(c2, 0, second, 0, 16));
        // the same plain block gives another cipher block as the counter moves on
        byte[] p1 = new byte[32], p2 = new byte[32];
        receiver.decrypt(p1, c1, 0, 24);
        receiver.decrypt(p2, c2, 0, 16);
        assertArrayEquals(first, Arrays.copyOf(p1, 20));
        assertArrayEquals(second, Arrays.copyOf(p2, 16));
    }

    @Test
    void blockCipherPadsToWholeBlocksAndRefusesBadCipherText() {
        BlockCipher aes = new BlockCipher();
        aes.init(1, bytes(32, 13), 2, null);
        byte[] plain = bytes(33, 17);
        byte[] sealed = new byte[64];
        int n = aes.encrypt(plain, plain.length, sealed);
        assertEquals(48, n);
        byte[] back = new byte[64];
        assertEquals(33, aes.decrypt(sealed, n, back));
        assertArrayEquals(plain, Arrays.copyOf(back, 33));

        BlockCipher other = new BlockCipher();
        other.init(1, bytes(32, 19), 2, null);
        assertEquals(-1, other.decrypt(sealed, n, back));
    }
}
