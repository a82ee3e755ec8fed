package com.obterel.javaclient;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA half of the login key exchange: reads the server's public key and holds a cipher that
 * encrypts with it.
 */
public class RsaHelper {

    public Cipher cipher;

    public RsaHelper(RSAPublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    /**
     * Parses an X.509 (DER) encoded public key; returns null when the bytes hold none.
     */
    public static RSAPublicKey parsePublicKey(byte[] encoded) {
        try {
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | ClassCastException ex) {
            return null;
        }
    }
}
