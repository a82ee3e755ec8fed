/*
 * Declares block reads and writes into byte arrays, plus queries for the block size and the block
 * count.
 */
package alvodor;

public interface ByteBlockDevice
{
    public abstract int readBlock(byte abyte0[], int i);

    public abstract int writeBlock(byte abyte0[], int i);

    public abstract int getBlockSize();

    public abstract int getBlockCount();
}
