package unnamed;

public class BitReader {

    protected int bitsBuffered;
    protected byte[] buffer;
    protected int bitBuffer;
    protected int position;
    protected int length;

    /**
     * @param buf buffer to read bits from
     * @param pos position in buf to start reading
     * @param len end position in buf
     */
    public void setInput(byte[] buf, int pos, int len) {
        buffer = buf;
        position = pos;
        length = len;
    }

    /**
     * @return the underlying byte array being decoded
     */
    public byte[] getInput() {
        return buffer;
    }

    /**
     * Returns the top i bits of the bit buffer and consumes them.
     */
    public short readBits(byte i) {
        // Shifting by 32 - i takes the top i bits; the 0xFFFF mask limits the result to 16 bits.
        short s = (short) (bitBuffer >>> (32 - (i)) & 0xFFFF);

        refill((short) i);
        return s;
    }

    public void reset() {
        bitsBuffered = 0;
        bitBuffer = 0;
        buffer = null;
        position = 0;
    }

    /**
     * Consumes n bits from the bit buffer and refills it from the input.
     */
    public void refill(short n) {
        short i = (short) (n & 0xFF);
        bitBuffer <<= i;
        bitsBuffered += i;

        // bitsBuffered is kept negative, counting spare space as minus bits; refill feeds bytes
        // until it is negative again. Past the end it feeds zeros.
        while (0 <= bitsBuffered) {
            bitBuffer |= (readByte() & 0xff) << bitsBuffered;
            bitsBuffered -= 8;
        }
    }

    /**
     * Informs the BitReader of how many bits are buffered so that it can
     * coordinate subsequent retrieval of input
     *
     * @param bb the number of bits to set buffered
     */
    public void setBitsBuffered(int bb) {
        this.bitsBuffered = bb;
    }

    /**
     * @return current read position in the underlying buffer
     */
    public int getPosition() {
        return position;
    }

    /**
     * Past length it returns 0 without moving, so reads beyond the input see zero bits.
     */
    protected byte readByte() {
        byte b = 0;
        if (position < length) {
            b = buffer[position];
            position++;
        }
        return b;
    }
}
