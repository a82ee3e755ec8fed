package com.obterel.javaclient;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 16-byte block cipher (AES) with a 16, 24 or 32-byte key; the JDK's javax.crypto does the
 * work. encrypt pads to whole blocks (PKCS#5) and decrypt removes the padding, so the output of
 * encrypt is up to 16 bytes longer than its input. Each call starts from the start vector.
 */
public class BlockCipher {

    private SecretKeySpec key;
    private byte[] iv = new byte[16];

    /**
     * @param mode    1: cipher-block chaining (the only mode the callers use)
     * @param keyData key bytes, of which 16 + 8 * keySize are used
     * @param keySize 0, 1 or 2 for a 128, 192 or 256-bit key
     * @param initVector a byte[16] start vector, or null for zeros
     */
    public void init(int mode, byte[] keyData, int keySize, Object initVector) {
        this.key = new SecretKeySpec(keyData, 0, 16 + 8 * keySize, "AES");
        if (initVector instanceof byte[]) {
            System.arraycopy((byte[]) initVector, 0, this.iv, 0, 16);
        }
    }

    /** Returns the number of bytes written to out. */
    public int encrypt(byte[] in, int length, byte[] out) {
        return run("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, in, length, out);
    }

    /** Returns the number of plain bytes written to out, or -1 when in is not a valid cipher text. */
    public int decrypt(byte[] in, int length, byte[] out) {
        return run("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, in, length, out);
    }

    private int run(String transform, int direction, byte[] in, int length, byte[] out) {
        try {
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(direction, key, new IvParameterSpec(iv));
            return cipher.doFinal(in, 0, length, out, 0);
        } catch (Exception e) {
            return -1;
        }
    }
}
