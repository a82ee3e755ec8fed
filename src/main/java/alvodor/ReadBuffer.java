package alvodor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/** 
 * A class to provide buffered reading from a given DataInputStream.
 * <p>
 * This class provides convenience methods for sequentially reading primitive data from a buffer.
 * For example: readInt will read four successive bytes, form an integer, and return the value.
 */

public class ReadBuffer
{
    private DataInputStream input;  // read from once the appended data in 'current' is used up
	private byte[]          current = null;
	private int             pos = 0;
	private int             writePos = 0;
	/**
	 * One-byte scratch array for the single-byte reads. The parameters named b in other methods
	 * shadow it.
	 */
	private byte[]          b = new byte[1];


    public ReadBuffer(DataInputStream _in)
    {
        current = null;
        // pos is the next unread byte and writePos the end of appended data; the bytes between
        // them are pending.
        pos = writePos = 0;
        input = _in;
    }
    

    /**
     * Add data to the buffer.
     * 
     * @param b     The buffer to read the data from.
     * @param off   The offset at which to start reading data.
     * @param len   The length to be read from the indicated offset.
     */
    public void append(byte[] b, int off, int len)
    {
        // A null array or a non-positive length is ignored.
        if (b == null || len <= 0)
        	return;
        
        if (current == null)
        {
        	current = new byte[len];
        	pos = 0;
        	writePos = 0;
        }
        else if (current.length < (writePos + len))
        {
        	// When the array lacks room after writePos, only the unread bytes are kept, moved to a
        	// new array sized exactly for them plus the new data. Example: length 8, pos 6,
        	// writePos 8 and appending 4 gives a 6-byte array with pos 0 and writePos 2 before the
        	// copy.
        	int diff = writePos - pos;
       		byte[] tmp = new byte[diff + len];
       		System.arraycopy(current, pos, tmp, 0, diff);
       		pos = 0;
      		writePos = diff;
       		current = tmp;
        }
        
        System.arraycopy(b, off, current, writePos, len);
        writePos += len;
    }


    private int drainBuffer(byte[] data, int off, int len)
    {
    	// Copies at most len bytes and advances pos; returns 0 when nothing is pending.
    	int bufLen = writePos - pos;
    	if (bufLen == 0)
    		return 0;

    	int amt = (len < bufLen)? len: bufLen;
    	System.arraycopy(current, pos, data, off, amt);
    	pos += amt;
    	return amt;
    }
    
    
    /**
     * Reads data from the buffer into 'b' and returns the number of bytes read.
     * 
     * @param b The byte buffer into which the data is read.
     * @return A calculated length indicating the number of bytes successfully read.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final int read(byte[] b) throws IOException
    {
        return this.read(b, 0, b.length);
    }


    /**
     * Reads data from the buffer and returns the number of bytes read.
     * <p>
     * Data is taken from the appended buffer first; the rest is read from the input stream.
     * 
     * @param b     The byte buffer into which the data is read.
     * @param off   The offset at which to start reading data.
     * @param len   The length to be read from the indicated offset.
     * @return A calculated length indicating the number of bytes successfully read.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final int read(byte[] b, int off, int len) throws IOException
    {
    	// Can return fewer than len bytes, because after the buffered bytes only one read is made
    	// on the stream.
    	int ndx = off;
    	int remaining = len;

    	int n = drainBuffer(b, off, len);
    	// A len of 0 returns 0 here without touching the stream.
    	if (n == len)
    	{
    		// buffer had enough for the read request
    		return len;
    	}

    	ndx += n;
    	remaining -= n;
    	
    	n = input.read(b, ndx, remaining);
    	// At end of stream, bytes already taken from the buffer are still reported; -1 is returned
    	// only when there were none.
    	if (n < 0)
    		return (ndx > off)? ndx - off: n;
    	
    	n += ndx - off;		// include original amount from buffer
    	return n;
    }


  
    /**
     * Reads exactly some number of bytes from the buffer, storing them
     * into the specified byte array.
     * 
     * @param b Data buffer which to store the data is read from the buffer.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final void readFully(byte[] b) throws IOException
    {
        this.readFully(b, 0, b.length);
    }
  
    
    /**
     * Reads exactly some number of bytes from the buffer, storing them
     * into the byte array <code>data</code> at position <code>off</code>.
     * 
     * @param b 	Data buffer which to store the data is read from the buffer.
     * @param off 	The offset at which to start reading data.
     * @param len 	The length to be read from the indicated offset.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final void readFully(byte[] b, int off, int len) throws IOException
    {
        // Unlike read, this loops until len bytes have arrived.
        if (len < 0)
            throw new IndexOutOfBoundsException();

        int n = drainBuffer(b, off, len);
        if (n == len)
        {
        	// buffer had enough for the read request
            return;
        }
        
        int nExtra = len - n;
       	off += n;
       	
        for (int count = 0; count < nExtra; )
        {
        	n = input.read(b, off + count, nExtra - count);
            // Bytes taken from the buffer, and any already read from the stream, stay consumed
            // when EOFException is thrown.
            if (n < 0)
                throw new EOFException();
            
            count += n;
        }
    }


    /**
     * Reads one input byte from the buffer and returns true
     * if that byte is nonzero, false if that byte is zero.
     * This method is suitable for reading
     * the byte written by the <code>writeBoolean</code>
     * method of interface <code>DataOutput</code>.
     *
     * @return the <code>boolean</code> value read.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final boolean readBoolean() throws IOException
    {
        this.readFully(b, 0, 1);
        return (b[0] != 0);
    }


    /**
     * Reads and returns one input byte.  
     * The byte is treated as a signed value in the range 
     * <code>-128</code> through <code>127</code>,
     * inclusive.
     * This method is suitable for 
     * reading the byte written by the <code>writeByte</code>
     * method of interface <code>DataOutput</code>.
     *
     * @return the 8-bit signed byte value read.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final byte readByte() throws IOException
    {
        this.readFully(b, 0, 1);
        return b[0]; 
    }


    /**
     * Reads one input byte and returns
     * it as an unsigned eight-bit value.
     * This method is suitable for reading
     * the byte written by the <code>writeByte</code> method
     * of interface <code>DataOutput</code> if the argument
     * to <code>writeByte</code> was intended to be a value in the
     * range 0 to 255.
     *
     * @return the unsigned 8-bit <code>byte</code> value read 
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final int readUnsignedByte() throws IOException
    {
        return readByte() & 0xff;
    }


    /**
     * Reads two input bytes 
     * and returns the <code>short</code> value represented by those two bytes.
     * Bytes are considered in network byte order: 
     * the first byte is the most significant byte; the second byte is
     * the least significant byte.  
     * This method
     * is suitable for reading
     * the byte written by the <code>writeShort</code> method of interface 
     * <code>DataOutput</code>.
     *
     * @return the <code>short</code> value read 
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final short readShort() throws IOException
    {
        // Java evaluates the left operand first, so the first byte read becomes the high byte:
        // 0x01 0x02 gives 258.
        return (short) (((readByte() & 0xff) << 8) + ((readByte() & 0xff) << 0));
    }


    /**
     * Reads two input bytes and returns
     * an unsigned 16-bit value.
     * The first byte is considered to be the
     * most significant byte.
     * This method is suitable for reading
     * a 2-byte value written by the <code>writeShort</code>
     * method if the argument is intended to be a value in the
     * range 0 to 65535.
     *
     * @return the unsigned 16-bit <code>short</code> value read 
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final int readUnsignedShort() throws IOException
    {
        // Same byte order, but unsigned: 0xFF 0xFF gives 65535 instead of -1.
        return ((readByte() & 0xff) << 8) + ((readByte() & 0xff) << 0);
    }


    /**
     * Reads four input bytes and returns an <code>int</code> value.
     * This method is suitable for reading four bytes written by
     * the <code>writeInt</code> method of interface <code>DataOutput</code>. 
     * Bytes are considered in big-endian order.
     *
     * @return the <code>int</code> value read.
     * @throws IOException Throws this exception if an I/O error has occurred.
     */
    public final int readInt() throws IOException
    {
        // Big-endian: 0x00 0x00 0x01 0x00 gives 256, and a first byte of 0x80 or more gives a
        // negative int.
        return ((readByte() & 0xff) << 24) +
               ((readByte() & 0xff) << 16) +
               ((readByte() & 0xff) << 8) +
               ((readByte() & 0xff) << 0);
    }

}
