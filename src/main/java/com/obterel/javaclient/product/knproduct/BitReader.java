/*
 * Reads bits most significant first from a byte array through a 32-bit buffer whose top bits are
 * read next. setInput sets the array, start index and end index. readBits takes bits off the top,
 * then fillBits shifts them out and refills a byte at a time. Past the end index, readByte yields
 * zero bytes without advancing.
 */
package com.obterel.javaclient.product.knproduct;

public class BitReader {
    protected int bitCount;
    protected byte[] buffer;
    protected int bitBuffer;
    protected int readPosition;
    protected int inputLength;

    public void setInput(byte[] buffer, int offset, int inputLength) {
        this.buffer = buffer;
        this.readPosition = offset;
        this.inputLength = inputLength;
    }

    public byte[] getBuffer() {  return this.buffer; }

    public short readBits(byte count)
    {
        // Shifting by 32 - count and masking to 16 bits returns the top count bits, at most 16 per
        // call.
        short s = (short)(this.bitBuffer >>> 32 - count & 0xFFFF);
        fillBits((short)count);
        return s;
    }

    public void reset() {
        this.bitCount = 0;
        this.bitBuffer = 0;
        this.buffer = null;
        this.readPosition = 0;
    }

    public void fillBits(short count) {
        count = (short)(count & 0xFF);

        this.bitBuffer <<= count;

        this.bitCount += count;

        // Refill the 32-bit buffer a byte at a time; bitCount is negative once it is full.
        while (0 <= this.bitCount) {
            int i = readByte() & 0xFF;
            this.bitBuffer |= i << this.bitCount;
            // After a refill bitCount lies in -8..-1, so at least 25 bits are buffered; e.g. from
            // 0, fillBits(24) loads four bytes and leaves -8.
            this.bitCount -= 8;
        }
    }

    public void setBitCount(int count) {
        this.bitCount = count;
    }

    public int getReadPosition() {
        return this.readPosition;
    }

    protected byte readByte() {
        byte b = 0;
        if (this.readPosition < this.inputLength && this.readPosition < this.buffer.length) {
            b = this.buffer[this.readPosition];
            this.readPosition += 1;
        }
        return b;
    }
}
