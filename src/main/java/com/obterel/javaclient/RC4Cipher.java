package com.obterel.javaclient;

import java.security.InvalidKeyException;

import javax.crypto.ShortBufferException;

/**
 * This class is an implementation of the Rivest Cipher 4 (RC4) symmetric key
 * cipher. RC4 is notoriously easy to crack in certain circumstances (repeatedly
 * starting out with the same key); care should be taken to make sure that you
 * are using the cipher correctly, or consider using a different cipher.
 *
 */
public class RC4Cipher {

    private static final int KEY_SIZE = 256;

    private byte[] state = null;

    private int i = 0;

    private int j = 0;

    private byte[] key = null;

    public RC4Cipher() {
    }    

    /**
     * Sets the symmetric secret key to use until the next call to setKey()
     */
    public void setKey(byte[] key) throws InvalidKeyException {
        // Only 256-byte keys are accepted; a key of any other length is rejected before the
        // current state changes.
        if (key.length != KEY_SIZE) {
            throw new InvalidKeyException();
        }

        // Copied, so later changes to the caller's array do not affect the cipher or reset().
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);

        initState(this.key);
    }    

    /**
     * Returns the algorithm name of this <CODE>Cipher</CODE> implementation.
     *
     * @return "RC4"
     */
    public String getAlgorithm() {
        return "RC4";
    }    

    /**
     * Uses the same i, j and state as processBlock, so every call moves the keystream on; both
     * sides must process the same bytes in the same order.
     */
    public byte processByte(byte in) {
        byte ret;

        i = (i + 1) & 0xFF;
        // The & 0xFF keeps the index in 0..255 even though state holds signed bytes, e.g. state[i]
        // = -1 and j = 3 give 2, the same as (255 + 3) mod 256.
        j = (state[i] + j) & 0xFF;

        // swap i, j
        byte temp = state[i];
        state[i] = state[j];
        state[j] = temp;

        ret = (byte) (in ^ state[(state[i] + state[j]) & 0xFF]);

        return ret;
    }    

    /**
     * Processes len bytes of inBytes from inOff into outBytes at outOff.
     *
     * @exception ShortBufferException if either buffer is too short
     */
    public synchronized void processBlock(byte[] inBytes, int inOff, int len,
            byte[] outBytes, int outOff)
            throws ShortBufferException {
        // test for exceptions
        if (inOff + len > inBytes.length) {
            throw new ShortBufferException();
        }
        if (outOff + len > outBytes.length) {
            throw new ShortBufferException();
        }    

        // Each byte is read before its output slot is written, so the same array and offset can be
        // used for input and output.
        for (int counter = 0; counter < len; counter++) {
            // RC4
            i = (i + 1) & 0xFF;
            j = (state[i] + j) & 0xFF;

            // swap i, j
            byte temp = state[i];
            state[i] = state[j];
            state[j] = temp;

            // encrypt next byte
            outBytes[counter + outOff] =
                    (byte) (inBytes[counter + inOff]
                    ^ state[(state[i] + state[j]) & 0xFF]);
        }
    }

    /**
     * Resets the cipher to its initial state.
     *
     */
    public void reset() {
        // Requires setKey to have been called first.
        initState(key);
    }

    /*
     * Kick off the RC4 cipher state with the shared secret.
     */
    private void initState(byte[] inKey) {
        key = inKey;    

        i = 0;
        j = 0;
        // The state array is created once and refilled on every key or reset.
        if (state == null) {
            state = new byte[256];
        }    

        for (int counter = 0; counter < 256; counter++) {
            state[counter] = (byte) counter;
        }    

        int keyIndex = 0;
        int stateIndex = 0;
        for (int counter = 0; counter < 256; counter++) {
            stateIndex =
                    (((key[keyIndex] & 0xFF) + state[counter] + stateIndex) & 0xFF);
            byte temp = state[counter];
            state[counter] = state[stateIndex];
            state[stateIndex] = temp;
            // Wraps at the key length; with 256-byte keys keyIndex always equals counter.
            keyIndex = (keyIndex + 1) % key.length;
        }
    }
}
