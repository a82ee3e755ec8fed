/*
 * A javax.crypto SecretKey over a caller-given byte array and algorithm name that reports the RAW
 * format. getEncoded returns the stored array itself, so changes to that array change the key.
 */
package com.obterel.javaclient;

import javax.crypto.SecretKey;

public class RawSecretKey implements SecretKey 
{
    private byte[] keyBytes;
    private String algorithm;

    public RawSecretKey(String algo, byte[] raw) 
    {
        setAlgorithm(algo);
        setKeyBytes(raw);
    }

    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getEncoded() {
        return keyBytes;
    }
}
