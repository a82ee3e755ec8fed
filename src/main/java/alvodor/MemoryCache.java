/*
 * Implements FrameSource by passing reads and writes to a DiskBlockStore while recording which
 * block numbers went through writeBlock or readBlockInto. getBlock returns data only for those
 * recorded blocks and null for all others. isOpen, hasBlock and isBlockValid always report false,
 * putBlock stores nothing and returns 0, and open returns 0 whatever the store does.
 */
package alvodor;

import java.util.HashSet;
import java.util.Set;

public class MemoryCache
    implements FrameSource
{

    DiskBlockStore store;
    // blocks written through this cache; only these are returned by getBlock
    Set writtenPages;

    public MemoryCache()
    {
        store = new DiskBlockStore();
        writtenPages = new HashSet();
    }

    @Override
	public long open(FatVolume fatvolume, String s, int i)
    {
        store.open(fatvolume, s, i);
        return 0L;
    }

    @Override
	public boolean isOpen()
    {
        return false;
    }

    @Override
	public boolean hasBlock(int i)
    {
        return false;
    }

    @Override
	public boolean isBlockValid(int i)
    {
        return false;
    }

    @Override
	public void setReadOnly(boolean flag)
    {
    }

    @Override
	public void flush()
    {
        if(store != null)
            store.flush();
    }

    @Override
	public byte[] readBlock(int i)
    {
        byte abyte0[] = store.readBlock(i);
        return abyte0;
    }

    @Override
	public int writeBlock(int i, byte abyte0[], int j)
    {
        writtenPages.add(new Integer(i));
        return store.writeBlock(i, abyte0, j);
    }

    @Override
	public int readBlockInto(int i, byte abyte0[], int j)
    {
        writtenPages.add(new Integer(i));
        return store.readBlockInto(i, abyte0, j);
    }

    @Override
	public void writeBlockAt(int i, byte abyte0[], int j)
    {
        store.writeBlockAt(i, abyte0, j);
    }

    @Override
	public void fillFrom(byte abyte0[], int i)
    {
        store.fillFrom(abyte0, i);
    }

    @Override
	public void loadBytes(byte abyte0[])
    {
        store.loadBytes(abyte0);
    }

    @Override
	public int getBlockCount()
    {
        return store.getBlockCount();
    }

    @Override
	public byte[] getBlock(int i)
    {
        // After writeBlock for block 7, getBlock(7) returns the store's readBlock(7), while
        // getBlock(8) stays null until block 8 is written or passed to readBlockInto.
        if(writtenPages.contains(new Integer(i)))
            return readBlock(i);
        else
            return null;
    }

    @Override
	public int putBlock(int i, byte abyte0[], int j)
    {
        return 0;
    }

    @Override
	public boolean isDirty()
    {
        return false;
    }
}
