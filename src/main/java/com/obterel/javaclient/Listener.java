package com.obterel.javaclient;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Channel cipher set up by the device: its config message names the channels to encrypt
 * (byte 0, bit n = channel n) and the 16-byte key that follows. Each message carries its
 * sequence number and plain length beside the cipher text (AES in counter mode, the counter
 * starting at the sequence number).
 */
public class Listener {

    private final int version;
    private int channels;
    private byte[] key;
    private int sequence;

    public Listener(int version) {
        this.version = version;
    }

    /** A cipher for another connection with the same device configuration. */
    public Listener(Listener other) {
        this(other == null ? 0 : other.version);
        if (other != null) {
            channels = other.channels;
            key = other.key;
        }
    }

    public void setConfig(byte[] config) {
        channels = config[0] & 0xff;
        key = new byte[16];
        System.arraycopy(config, 1, key, 0, 16);
    }

    public boolean isEnabled(int channel) {
        return key != null && (channels & (1 << channel)) != 0;
    }

    /** Encrypts params.data into params.output; null when the channel is not encrypted. */
    public synchronized AppletParams encode(int channel, AppletParams params) {
        if (!isEnabled(channel)) {
            return null;
        }
        params.param1 = sequence++;
        params.param2 = params.length;
        params.output = crypt(params.param1, params.data, params.offset, params.length);
        params.outputLength = params.output == null ? 0 : params.output.length;
        return params.output == null ? null : params;
    }

    /** Decrypts a message of the main connection into params.output. */
    public AppletParams decode(AppletParams params) {
        params.output = crypt(params.param1, params.data, params.offset, params.length);
        params.outputLength = params.output == null ? 0 : params.output.length;
        return params.output == null ? null : params;
    }

    /** Decrypts a message of the second connection (channel = sequence) into params.data. */
    public AppletParams dispatch(AppletParams params) {
        params.data = crypt(params.channel, params.buffer, params.offset, params.length);
        params.dataLength = params.data == null ? 0 : params.data.length;
        return params.data == null ? null : params;
    }

    private byte[] crypt(int counter, byte[] data, int offset, int length) {
        if (key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            for (int i = 0; i < 4; i++) {
                iv[12 + i] = (byte) (counter >>> (24 - 8 * i));
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException ex) {
            return null;
        }
    }
}
