/*
 * Backs a FAT volume's sectors with temporary files, keeping one cluster at a time in memory. open
 * must run first: it sizes the cluster-wide pageBuffer and the sector-wide rowBuffer from the boot
 * sector and creates the temp files. readBlock loads or allocates a sector's cluster page and sets
 * fileOffset, and writeBlock then patches one sector into that page and writes the page back, so
 * writes land in whichever cluster readBlock loaded last. putBlock and getBlock keep single
 * sectors in the write file, indexed by readIndex, and getBlock falls back to cached pages and
 * then to the volume's own sector arrays.
 */
package alvodor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps cluster pages in a temporary file; in mode 3 written blocks also go
 * to a separate temporary write file.
 */
public class FileCache
    implements FrameSource
{

    /**
     * Shared by all instances so each open picks a distinct suffix: the first open uses
     * Cache.tmp0, the second Cache.tmp1.
     */
    static int fileCounter = 0;
    /**
     * Cluster whose bytes pageBuffer holds; -1 means none is loaded.
     */
    int currentPage;
    byte pageBuffer[];
    /**
     * One sector; readBlock and getBlock both return this same array, so each call overwrites what
     * the previous caller received.
     */
    byte rowBuffer[];
    FatBootSector layout;
    FatVolume config;
    /**
     * Maps a cluster number to the byte offset of its page in the read temp file.
     */
    Map pageOffsets;
    /**
     * Maps a sector number to the byte offset of its copy in the write temp file.
     */
    SortedIntMap readIndex;
    /**
     * Cluster numbers that have at least one sector stored by putBlock.
     */
    SortedIntMap writeIndex;
    RandomAccessFile readFile;
    RandomAccessFile writeFile;
    /**
     * Next free offset in the read file; each newly seen cluster claims clusterSize bytes from
     * here.
     */
    int nextOffset;
    /**
     * Offset of the page now in pageBuffer; getBlockCount writes the page back here.
     */
    int fileOffset;
    /**
     * Tracked position of the write file pointer, so sequential accesses skip the seek; -1 forces
     * a seek on the next access.
     */
    long writeFileOffset;
    boolean readOnly;
    File readTempFile;
    File writeTempFile;

    public FileCache()
    {
        pageOffsets = new HashMap();
        readIndex = new SortedIntMap();
        writeIndex = new SortedIntMap();
        nextOffset = 0;
        fileOffset = 0;
        writeFileOffset = 0L;
        readOnly = false;
        currentPage = -1;
    }

    @Override
	public long open(FatVolume fatvolume, String s, int i)
    {
        // Returns 0 on success and -1 if a temp file cannot be opened. A leftover file with the
        // same name is deleted first, so no old pages are read back. Only mode 3 creates the write
        // file; without it putBlock stores nothing.
        config = fatvolume;
        layout = fatvolume.getBootSector();
        pageBuffer = new byte[layout.bytesPerSector * layout.sectorsPerCluster];
        rowBuffer = new byte[layout.bytesPerSector];
        int j = fileCounter++;
        String s1 = "Cache.tmp" + j;
        readTempFile = new File(s1);
        readTempFile.delete();
        try
        {
            readFile = new RandomAccessFile(readTempFile, "rw");
            nextOffset = 0;
            fileOffset = 0;
            if(i == 3)
            {
                String s2 = "CacheWrite.tmp" + j;
                writeTempFile = new File(s2);
                writeTempFile.delete();
                writeFile = new RandomAccessFile(writeTempFile, "rw");
                writeFileOffset = 0L;
            }
            return 0L;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return -1L;
    }

    @Override
	public boolean isOpen()
    {
        // True only in mode 3, once at least one sector has been stored with putBlock.
        if(writeFile != null && readIndex.size() > 0)
            return true;
        else
            return false;
    }

    @Override
	public boolean hasBlock(int i)
    {
        // Only sectors stored by putBlock are in readIndex, so only those count.
        int j = readIndex.indexOf(i);
        if(j < 0)
            return false;
        else
            return true;
    }

    @Override
	public boolean isBlockValid(int i)
    {
        // Checks the argument against writeIndex, which holds the cluster numbers recorded by
        // putBlock.
        int j = writeIndex.indexOf(i);
        if(j < 0)
            return false;
        else
            return true;
    }

    @Override
	public void setReadOnly(boolean flag)
    {
        readOnly = flag;
    }

    @Override
	public void flush()
    {
        // Closes and deletes both temp files and sets the indexes to null; open does not rebuild
        // them, so index lookups on this instance no longer work afterwards.
        try
        {
            if(readFile != null)
            {
                readFile.close();
                readTempFile.delete();
            }
            if(writeFile != null)
            {
                writeFile.close();
                writeTempFile.delete();
            }
        }
        catch(IOException _ex) { }
        readFile = null;
        readIndex = null;
        writeIndex = null;
    }

    public void deleteTempFiles()
    {
        // Deletes every plain file in the current directory whose name contains .tmp. This
        // includes other instances' files and the map.tmp that exportImage writes, not only this
        // instance's files.
        File afile[] = (new File(".")).listFiles();
        if(afile == null)
            return;
        for(int i = 0; i < afile.length; i++)
            if(!afile[i].isDirectory() && afile[i].getName().indexOf(".tmp") >= 0)
                afile[i].delete();

    }

    @Override
	public byte[] readBlock(int i)
    {
        // Four cases. If the cluster is already in pageBuffer, its slot is copied out. If the
        // cluster is -1, the sector comes from the volume through writeBlockAt. If the cluster has
        // no page yet, a zeroed page is reserved and zeros are returned. Otherwise the page is
        // read from the temp file. With 512-byte sectors and offsetInCluster 3, the copy starts at
        // byte 1536 of pageBuffer.
        int j = config.clusterOfOffset(i);
        if(currentPage == j)
        {
            int l = config.offsetInCluster(i);
            System.arraycopy(pageBuffer, l * layout.bytesPerSector, rowBuffer, 0, rowBuffer.length);
            return rowBuffer;
        }
        if(j == -1)
        {
            writeBlockAt(i, rowBuffer, 0);
            return rowBuffer;
        }
        // currentPage is updated before the read; after an IOException it is reset and the buffers
        // are cleared.
        currentPage = j;
        Integer integer = (Integer)pageOffsets.get(new Integer(j));
        if(integer == null)
        {
            // page not cached yet: start an empty page at the next free file offset
            ByteUtil.fill(pageBuffer, 0, pageBuffer.length, 0);
            ByteUtil.fill(rowBuffer, 0, rowBuffer.length, 0);
            // The page is only reserved here and reaches the file when writeBlock calls
            // getBlockCount; with clusterSize 4096, the first three new clusters get offsets 0,
            // 4096 and 8192.
            pageOffsets.put(new Integer(j), new Integer(nextOffset));
            fileOffset = nextOffset;
            nextOffset += config.clusterSize;
            return rowBuffer;
        }
        try
        {
            fileOffset = integer.intValue();
            readFile.seek(fileOffset);
            readFile.readFully(pageBuffer);
            int k = config.offsetInCluster(i);
            System.arraycopy(pageBuffer, k * layout.bytesPerSector, rowBuffer, 0, rowBuffer.length);
        }
        catch(IOException ioexception)
        {
            System.out.println(ioexception);
            currentPage = -1;
            ByteUtil.fill(pageBuffer, 0, pageBuffer.length, 0);
            ByteUtil.fill(rowBuffer, 0, rowBuffer.length, 0);
        }
        return rowBuffer;
    }

    /**
     * Copies one sector of the source array, starting at j, into the page. It then writes the page back to the temp
     * file at fileOffset through getBlockCount.
     */
    @Override
	public int writeBlock(int i, byte abyte0[], int j)
    {
        // fileOffset and pageBuffer come from the latest readBlock, so the sector is merged into
        // that cluster's page; the result is getBlockCount's 0 or -1.
        int k = config.offsetInCluster(i);
        System.arraycopy(abyte0, j, pageBuffer, k * layout.bytesPerSector, layout.bytesPerSector);
        return getBlockCount();
    }

    int writePageFromStart(int i, byte abyte0[])
    {
        // Same as writeBlock, with the sector taken from the start of the array.
        return writeBlock(i, abyte0, 0);
    }

    @Override
	public int readBlockInto(int i, byte abyte0[], int j)
    {
        // Copies one sector from the caller's array at j into the volume's in-memory sector bytes
        // at sectorOffset(i); the result is always 0.
        byte abyte1[] = config.getSectorBytes(i);
        int l = config.sectorOffset(i);
        System.arraycopy(abyte0, j, abyte1, l, layout.bytesPerSector);
        return 0;
    }

    @Override
	public void writeBlockAt(int i, byte abyte0[], int j)
    {
        // Fills the caller's array at j with one sector from the volume's in-memory bytes,
        // clearing that range first.
        byte abyte1[] = config.getSectorBytes(i);
        ByteUtil.clear(abyte0, j, layout.bytesPerSector);
        System.arraycopy(abyte1, config.sectorOffset(i), abyte0, j, layout.bytesPerSector);
    }

    @Override
	public void fillFrom(byte abyte0[], int i)
    {
    }

    @Override
	public void loadBytes(byte abyte0[])
    {
    }

    @Override
	public int getBlockCount()
    {
        // Writes the whole current page back at fileOffset in the read file: 0 on success, -1 on
        // an I/O error.
        int i;
        try
        {
            readFile.seek(fileOffset);
            readFile.write(pageBuffer);
            i = 0;
        }
        catch(IOException _ex)
        {
            i = -1;
        }
        return i;
    }

    @Override
	public byte[] getBlock(int i)
    {
        // Lookup order: first a copy in the write file, skipped when read-only; then a cached
        // cluster page through readBlock; then the volume's own bytes. Region 4 has no fallback
        // and yields null.
        if(!readOnly)
        {
            int j = readIndex.indexOf(i);
            if(j >= 0)
                try
                {
                    int k = readIndex.valueAt(j);
                    // Seeks only when the tracked position differs, so consecutive sector reads
                    // run without seeking.
                    if(writeFileOffset != (long)k)
                    {
                        writeFile.seek(k);
                        writeFileOffset = k;
                    }
                    writeFile.readFully(rowBuffer);
                    writeFileOffset += rowBuffer.length;
                    return rowBuffer;
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
        }
        int l = config.clusterOfOffset(i);
        if(pageOffsets.get(new Integer(l)) != null)
        	return readBlock(i);
        if(config.regionOf(i) != 4)
        {
            writeBlockAt(i, rowBuffer, 0);
            return rowBuffer;
        } else
        {
            return null;
        }
    }

    @Override
	public int putBlock(int i, byte abyte0[], int j)
    {
        // Without a write file, which exists only in mode 3, the sector is dropped and 0 is
        // returned.
        if(writeFile == null)
            return 0;
        int k = readIndex.indexOf(i);
        long l = 0;
        try
        {
            long l1;
            // An indexed sector is overwritten at its old offset, so each sector has one slot.
            // With 512-byte sectors, new sectors 10 and 11 land at 0 and 512, and rewriting sector
            // 10 seeks back to 0.
            if(k >= 0)
            {
                l1 = readIndex.valueAt(k);
            } else
            {
                // new block: append it to the write file and remember its offset once written
                l1 = writeFile.length();
            }
            if(writeFileOffset != l1)
            {
                writeFile.seek(l1);
                writeFileOffset = l1;
            }
            writeFile.write(abyte0, j, layout.bytesPerSector);
            writeFileOffset += layout.bytesPerSector;
            // The index entries are added only after the write succeeds, so a failed write leaves
            // no offset pointing at missing data.
            if(k < 0)
            {
                readIndex.put(i, (int)l1);
                int i1 = config.clusterOfOffset(i);
                writeIndex.insert(i1);
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            // -1 never equals a real offset, so the next access seeks before touching the file.
            writeFileOffset = -1;
            return -1;
        }
        return 0;
    }

    @Override
	public boolean isDirty()
    {
        // Always false here; PassThroughFileCache overrides it to return true.
        return false;
    }

    private void loadRange(int i, int j, byte abyte0[])
    {
        try
        {
            for(int k = i; k < i + j; k++)
            {
                int l = readIndex.indexOf(k);
                if(l >= 0)
                {
                    int i1 = readIndex.valueAt(l);
                    if(writeFileOffset != (long)i1)
                    {
                        writeFile.seek(i1);
                        writeFileOffset = i1;
                    }
                    writeFile.seek(i1);
                    writeFile.readFully(abyte0, (k - i) * layout.bytesPerSector, layout.bytesPerSector);
                    writeFileOffset += layout.bytesPerSector;
                }
            }

        }
        catch(Exception _ex) { }
    }

    private void exportImage()
    {
        try
        {
            // Saves the volume as org.img and overlays the write-file sectors in place onto its
            // firstSector, fat and dataArea arrays. It then saves the result as new.img and
            // serializes readIndex to map.tmp; any exception stops the sequence without a report.
            config.saveImage("org.img");
            loadRange(0, config.fatEndSector, config.firstSector);
            loadRange(config.fatEndSector, config.dataStartSector / layout.fatCount, config.fat);
            loadRange(config.dataStartSector, config.dataEndSector, config.dataArea);
            config.saveImage("new.img");
            java.io.FileOutputStream fileoutputstream = new FileOutputStream("map.tmp");
            ObjectOutputStream objectoutputstream = new ObjectOutputStream(fileoutputstream);
            objectoutputstream.writeObject(readIndex);
            objectoutputstream.close();
            fileoutputstream.close();
        }
        catch(Exception _ex) { }
    }
}
