package com.obterel.javaclient;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 8-byte block cipher (DES) under CipherKey: one key at a time, loaded by setKey, then single
 * blocks enciphered or deciphered. The JDK's javax.crypto does the work.
 */
public class CipherCore {

    private static Cipher encryptor;
    private static Cipher decryptor;

    public static synchronized void setKey(byte[] key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, 0, 8, "DES");
            encryptor = Cipher.getInstance("DES/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance("DES/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void encrypt(byte[] out, byte[] in) {
        run(encryptor, out, in);
    }

    public static synchronized void decrypt(byte[] out, byte[] in) {
        run(decryptor, out, in);
    }

    private static void run(Cipher cipher, byte[] out, byte[] in) {
        try {
            cipher.doFinal(in, 0, 8, out, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
