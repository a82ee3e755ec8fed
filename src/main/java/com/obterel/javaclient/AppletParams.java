package com.obterel.javaclient;

/**
 * One message through the channel cipher ({@link Listener}): the input bytes, the result, and
 * the two header words (sequence and original length) sent beside it.
 */
public class AppletParams {
    /** input: data[offset, offset + length) */
    public byte[] data;
    public int offset;
    public int length;
    /** input of a message read from the second connection: buffer[offset, offset + length) */
    public byte[] buffer;
    public int channel;
    public int code;
    /** result of encode/decode */
    public byte[] output;
    public int outputLength;
    /** result of dispatch (it lands in data) */
    public int dataLength;
    /** header words: sequence number and plain length */
    public int param1;
    public int param2;
}
