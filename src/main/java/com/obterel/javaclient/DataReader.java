/*
 * Reads big-endian primitives and byte blocks from a DataInputStream, but first serves any bytes
 * pushed back with pushBytes. Pushed bytes sit in buffer between readPos and writePos and are used
 * up before the stream is read, so they come ahead of everything still unread in the stream. Every
 * primitive read goes through readFully on the one-byte singleByte array, so an end of stream in
 * the middle of a value throws EOFException.
 */
package com.obterel.javaclient;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class DataReader
{
    private DataInputStream stream;
    private byte[] singleByte;
    private byte[] buffer;
    private int readPos;
    private int writePos;
    
    public DataReader(final DataInputStream stream) {
        this.singleByte = new byte[1];
        this.buffer = null;
        this.readPos = 0;
        this.writePos = 0;
        this.stream = stream;
    }
    
    /**
     * Appends to the pending bytes and ignores a null source or a non-positive length. When the
     * buffer has no room after writePos, only the unread part is copied into a new array sized
     * exactly for it plus the new bytes. For example, 3 unread bytes and 5 pushed give an 8-byte
     * array with readPos 0 and writePos 3 before the copy.
     */
    public void pushBytes(final byte[] src, final int srcPos, final int length) {
        if (src == null || length <= 0) {
            return;
        }
        if (this.buffer == null) {
            this.buffer = new byte[length];
            this.readPos = 0;
            this.writePos = 0;
        }
        else if (this.buffer.length < this.writePos + length) {
            final int n = this.writePos - this.readPos;
            final byte[] destination = new byte[n + length];
            System.arraycopy(this.buffer, this.readPos, destination, 0, n);
            this.readPos = 0;
            this.writePos = n;
            this.buffer = destination;
        }
        System.arraycopy(src, srcPos, this.buffer, this.writePos, length);
        this.writePos += length;
    }
    
    /**
     * Copies up to length pending bytes into destination at the given offset and returns how many
     * were copied, or 0 when nothing is pending. The parameter named readPos is that destination
     * offset, not the field.
     */
    private int drainBuffer(final byte[] destination, int readPos, final int length) {
        final int n = this.writePos - this.readPos;
        if (n == 0) {
            return 0;
        }
        final int min = Math.min(length, n);
        System.arraycopy(this.buffer, this.readPos, destination, readPos, min);
        this.readPos += min;
        return min;
    }
    
    public final int read(final byte[] array) throws IOException {
        return this.read(array, 0, array.length);
    }
    
    /**
     * Like InputStream.read: buffered bytes first, then one stream read. On EOF after a partial
     * drain it returns the drained count.
     */
    public final int read(final byte[] array, int n, final int n2) throws IOException {
        final int drainBuffer = this.drainBuffer(array, n, n2);
        if (drainBuffer == n2) {
            return n2;
        }
        n += drainBuffer;
        // Makes a single stream read, so the result can be shorter than n2 even before the end of
        // the stream.
        final int read = this.stream.read(array, n, n2 - drainBuffer);
        if (read < 0) {
            return (drainBuffer > 0) ? drainBuffer : read;
        }
        return read + drainBuffer;
    }
    
    public final void readFully(final byte[] array) throws IOException {
        this.readFully(array, 0, array.length);
    }
    
    /**
     * A negative length throws. Buffered bytes are used first, then the stream is read in a loop
     * until the rest arrives. If the stream ends first, EOFException is thrown and the bytes read
     * so far stay in the array.
     */
    public final void readFully(final byte[] array, int n, final int n2) throws IOException {
        if (n2 < 0) {
            throw new IndexOutOfBoundsException();
        }
        final int drainBuffer = this.drainBuffer(array, n, n2);
        if (drainBuffer == n2) {
            return;
        }
        n += drainBuffer;
        final int i = n2 - drainBuffer;
        int read;
        // Each pass asks only for the bytes still missing, starting at offset n + n3.
        for (int n3 = 0; n3 < i; n3 += read) {
            read = this.stream.read(array, n + n3, i - n3);
            if (read < 0) {
                throw new EOFException();
            }
        }
    }
    
    public final boolean readBoolean() throws IOException {
        this.readFully(this.singleByte, 0, 1);
        return this.singleByte[0] != 0;
    }
    
    public final byte readByte() throws IOException {
        this.readFully(this.singleByte, 0, 1);
        return this.singleByte[0];
    }
    
    public final int readUnsignedByte() throws IOException {
        return this.readByte() & 0xFF;
    }
    
    /**
     * Reads two bytes, high byte first. Java evaluates the operands left to right, so the first
     * byte read is the most significant. 0xFF 0xFE gives 0xFFFE, which the cast turns into -2,
     * while readUnsignedShort keeps it as 65534.
     */
    public final short readShort() throws IOException {
        return (short)(((this.readByte() & 0xFF) << 8) + ((this.readByte() & 0xFF) << 0));
    }
    
    public final int readUnsignedShort() throws IOException {
        return ((this.readByte() & 0xFF) << 8) + ((this.readByte() & 0xFF) << 0);
    }
    
    /**
     * Sums four shifted bytes, high byte first. A first byte of 0x80 or more makes the result
     * negative.
     */
    public final int readInt() throws IOException {
        return ((this.readByte() & 0xFF) << 24) + ((this.readByte() & 0xFF) << 16) + ((this.readByte() & 0xFF) << 8) + ((this.readByte() & 0xFF) << 0);
    }
}
