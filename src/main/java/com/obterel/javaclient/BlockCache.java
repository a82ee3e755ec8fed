/*
 * Keeps changed sectors of a FAT disk image in temporary files while the image itself stays in
 * memory in a FatImage. writeSector appends each sector once to a write file and then overwrites
 * it in place. readIndex maps each sector to its position there, and writeIndex records the
 * sector's cluster. readSector looks in that file first, then in a cached cluster, then in the
 * image's region bytes. A second file holds whole clusters for readBlock and writeBlock, one
 * cluster at a time in blockBuffer. open must run before any read or write.
 */
package com.obterel.javaclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class BlockCache implements BlockDevice {
    /**
     * Numbers each opened cache so its file names differ from those of other caches in the same
     * process.
     */
    static int cacheCounter = 0;
    
    RandomAccessFile cacheAccess;
    RandomAccessFile writeAccess;
    /**
     * Maps a cluster number to the byte offset of its slot in cacheFile; slots are handed out in
     * the order clusters are first touched.
     */
    Map blockOffsets = new HashMap();
    /**
     * Maps a sector number to the position of its copy in writeFile.
     */
    BlockIndex readIndex = new BlockIndex();
    /**
     * Cluster numbers that have at least one sector stored in writeFile.
     */
    BlockIndex writeIndex = new BlockIndex();
    /**
     * Holds the whole cluster numbered currentBlock, as read from its slot or waiting to be
     * written back there.
     */
    byte[] blockBuffer;
    /**
     * Holds one sector; readBlock and readSector both return this same array, so callers must copy
     * it before the next read.
     */
    byte[] lineBuffer;
    FatBootSector layout;
    FatImage mapper;  
    /**
     * Slot offset of currentBlock in cacheFile, which is where flush writes.
     */
    int currentOffset;
    int currentBlock;
    int nextOffset = 0;
    /**
     * Where writeAccess's file pointer is believed to be, so back-to-back sector reads and writes
     * can skip the seek; it is set to -1 after a failed write, which forces the next seek.
     */
    long writePosition = 0;
    /**
     * When true, readSector skips writeFile and reads only from cached clusters or the image.
     */
    boolean cacheDisabled = false;
    File cacheFile;
    File writeFile;
    
    public BlockCache() {
        currentBlock = -1;
    }
 
    /**
     * Returns 0 on success and -1 if a file cannot be opened. The buffers are sized from the
     * image's boot parameters: for example, 512 bytes per sector and 8 sectors per cluster give a
     * 4096-byte cluster buffer. Each file name joins the temp directory, the counter and the text
     * after @ in toString, and any old file with that name is deleted first. Only mode 3 creates
     * the write file.
     */
    public long open(FatImage img, String sessionId, int mode) {
        mapper = img;
        layout = img.getBpb();
        blockBuffer = new byte[layout.bytesPerSector * layout.sectorsPerCluster];
        lineBuffer = new byte[layout.bytesPerSector];
        int cacheId = cacheCounter++;
        String id = toString();
        if (id != null) {
            int sepIndex = id.indexOf("@");
            if (sepIndex > 0) {
                id = id.substring(sepIndex+1);
            }
        }
        else
            id = "";
        String filename = SystemUtils.getTempDirPath() + "Cache.tmp"+cacheId+id;
        cacheFile = new File(filename);
        cacheFile.delete();
        
        try {
            cacheAccess = new RandomAccessFile(cacheFile,"rw");
            nextOffset = 0;
            currentOffset = 0;
           
            if (mode == 3) {
                String writeCache = SystemUtils.getTempDirPath() + "CacheWrite" + ".tmp"+cacheId+id;
                writeFile = new File(writeCache);
                writeFile.delete();
                writeAccess = new RandomAccessFile(writeFile,"rw");
                writePosition = 0;
            }
            
            
            return 0;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * True only once the write file exists and holds at least one sector.
     */
    public boolean isReady() {
        if ((writeAccess != null)&&(readIndex.size()>0)) {
            return true;
        }
        return false;
    }
                
    public boolean isSectorValid(int clusterNumber) {
        if (readIndex.indexOf(clusterNumber) < 0) {
            return false;
        }
        
        return true;
    }

    public boolean isClusterModified(int sectorNumber) {
        if (writeIndex.indexOf(sectorNumber) < 0) {
            return false;
        }

        return true;
    }


    public void setReadOnly(boolean disabled) {
        cacheDisabled = disabled;
    }

    /**
     * The indexes are set to null here and open does not recreate them, so this must be the last
     * call on the instance; errors while closing are ignored.
     */
    public void close() {
        try {
            if (cacheAccess != null) {
                cacheAccess.close();
                cacheFile.delete();
            }

            if (writeAccess != null) {
                writeAccess.close();
                writeFile.delete();
            }
        }
       catch (IOException e) {
       
       }
        cacheAccess = null;
        readIndex = null;
        writeIndex = null;        
    }
    
    /**
     * Deletes every regular file in the working directory whose name contains .tmp, not only this
     * cache's files.
     */
    public void purgeTempFiles() {
        File[] files = new File(".").listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (( files[i].isDirectory() == false)&&(files[i].getName().indexOf(".tmp") >= 0))
                files[i].delete();
        }
    }

    /**
     * When clusterOfOffset gives -1, the sector comes straight from the image. For any other
     * cluster that is not currentBlock, a cluster never seen before gets the next slot and comes
     * back as zeros, while a known cluster is read back whole from its slot. Example: with a
     * 4096-byte clusterSize, the first three new clusters get slots 0, 4096 and 8192.
     */
    public byte[] readBlock(int offset) {
        int clusterOffset = mapper.clusterOfOffset((long) offset);
        
        if (currentBlock == clusterOffset) {
                    int mod = mapper.sectorInCluster(offset);
                    // The sector's slice starts at its index within the cluster times the sector
                    // size; for example, index 3 with 512-byte sectors starts at byte 1536.
                    System.arraycopy(blockBuffer, mod*layout.bytesPerSector, lineBuffer, 0, lineBuffer.length);
                return lineBuffer;
        }
        else if (clusterOffset == -1) {
            readInto(offset,lineBuffer,0);
                return lineBuffer;
        }
        else {

            currentBlock = clusterOffset;
            
            Integer posit = (Integer) blockOffsets.get(new Integer(clusterOffset));
            if (posit == null) {
                SystemUtils.fillBytes(blockBuffer,0, blockBuffer.length,0);
                SystemUtils.fillBytes(lineBuffer,0, lineBuffer.length, 0);
                blockOffsets.put(new Integer(clusterOffset),new Integer(nextOffset));

                currentOffset = nextOffset;
                nextOffset += mapper.clusterSize;
            }
            else {
             
            try {
                currentOffset = posit.intValue();
                
                 cacheAccess.seek(currentOffset);
                 cacheAccess.readFully(blockBuffer);
                
                int mod = mapper.sectorInCluster(offset);
                System.arraycopy(blockBuffer, mod*layout.bytesPerSector, lineBuffer, 0, lineBuffer.length);
             }
             catch(IOException e) {
                System.out.println(e);
                // Forgetting the current cluster makes the next call read it again instead of
                // serving the zeroed buffer.
                currentBlock = -1;
                SystemUtils.fillBytes(blockBuffer,0, blockBuffer.length,0);
                SystemUtils.fillBytes(lineBuffer,0, lineBuffer.length, 0);
             }
            }
            
            
           return lineBuffer;
            
        }
    }
       
    /**
     * Overwrites one sector inside blockBuffer and writes the whole cluster back at currentOffset.
     * It loads no cluster itself, so readBlock must last have selected the cluster that holds
     * offset.
     */
    public int writeBlock(int offset, byte[] buffer, int start) {
        int mod = mapper.sectorInCluster(offset);
        System.arraycopy(buffer,start,blockBuffer,mod*layout.bytesPerSector,layout.bytesPerSector);

        return flush();
    }
    
    int writeBlockDefault(int offset, byte[] buffer) {
        return writeBlock(offset, buffer, 0);
    }
    
    /**
     * Writes straight into the image's in-memory region array and touches neither cache file.
     */
    public int writeSystemSector(int offset, byte[] data, int start) {
        System.arraycopy(data,start,mapper.getRegionBytes(offset),mapper.getRegionOffset(offset),layout.bytesPerSector);          
        
        return 0;
    }
    
    public void saveMirror(byte[] data, int length) {
        
    }
    
    public void loadMirror(byte[] data) {

    }
    
    /**
     * Copies one sector out of the image's region array, starting at this sector's offset within
     * its region.
     */
    public void readInto(int offset, byte[] data, int start) {

      byte[] mSrc = mapper.getRegionBytes(offset);
      SystemUtils.dumpBytes(mSrc, 0, layout.bytesPerSector);
      System.arraycopy(mSrc,mapper.getRegionOffset(offset),data,start,layout.bytesPerSector);
    }	
	

    /**
     * Returns 0 when the cluster buffer reached its slot and -1 on an I/O error.
     */
    public int flush() {
        try {
            cacheAccess.seek(currentOffset);
            cacheAccess.write(blockBuffer);
                
            return 0;
        }
        catch (IOException e) {
           
        }
       return -1;
    }
    
    /**
     * Looks in the write file first (unless cacheDisabled is set), then in a cached cluster
     * through readBlock, then in the image region. A sector of region type 4 that neither cache
     * holds returns null. A failed read from the write file falls through to the later sources.
     */
    public byte[] readSector(final int sector) {
        if (!cacheDisabled) {
            int entry = readIndex.indexOf(sector);
            
            if (entry >= 0)
            {
                long offset = 0;
                try {
                    offset = readIndex.valueAt(entry);
            
                    // Seeks only when the tracked pointer differs, so reading sectors that were
                    // appended one after another takes a single seek.
                    if (writePosition != offset) {
                        writeAccess.seek(offset);                               
                        writePosition = offset;
                    }
                    writeAccess.readFully(lineBuffer);
                    writePosition +=lineBuffer.length;
                    
                    return lineBuffer;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        {
            int clusterOffset = mapper.clusterOfOffset((long) sector);
            if (blockOffsets.get(new Integer(clusterOffset)) != null) {
                return readBlock(sector);
            }
            else if (mapper.getRegionType(sector) != 4) {
                readInto(sector, lineBuffer, 0);
                return lineBuffer;
            }
            else {
            return null;
            }
        }
    }

    // Stores a sector in the write cache file, appending it when it is not cached yet.
    public int writeSector(int sector, byte[] bytes,  int offset) {
        // Without a write file, which open creates only in mode 3, the sector is dropped and 0 is
        // still returned.
        if (writeAccess == null) {
            return 0;
        }
        int entry = readIndex.indexOf(sector);
        long requestWrite = 0;
        try {
            if (entry >= 0) {
                requestWrite = readIndex.valueAt(entry);
            }
            else {
                // New sectors go at the end of the file: with 512-byte sectors the first lands at
                // 0 and the next at 512.
                requestWrite = writeAccess.length();
            }
            
            if (writePosition != requestWrite) {
                writeAccess.seek(requestWrite);
                               
                writePosition = requestWrite;
            }
            writeAccess.write(bytes, offset, layout.bytesPerSector);
            writePosition +=layout.bytesPerSector;
            // Only a first write adds index entries; a rewrite keeps the earlier position, which
            // is stored narrowed to int.
            if (entry < 0) {
                readIndex.put(sector,(int)requestWrite);
                
                int clusterNumber = mapper.clusterOfOffset((long) sector);
                writeIndex.add(clusterNumber);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            writePosition = -1;
            return -1;
        }

        return 0;
    }
  
    /**
     * Always false here; DirectCache overrides it.
     */
    public boolean isDirty() {
        return false;
    }
    /**
     * Copies each sector from start to start+limit-1 that the write file holds into dest, at its
     * offset from start. Sectors it does not hold leave dest unchanged, and any exception ends the
     * copy without a report.
     */
    private void readRange(int start, int limit, byte[] dest)
    {
        try {
        for (int i = start; i < start+limit; i++)
            {
                int entry = readIndex.indexOf(i);
                if (entry >= 0)
                {
                    long offset = readIndex.valueAt(entry);
                    
                    if (writePosition != offset) {
                        writeAccess.seek(offset);                               
                        writePosition = offset;
                    }
                    writeAccess.seek(offset);
                    writeAccess.readFully(dest, (i-start) * layout.bytesPerSector, layout.bytesPerSector);
                    writePosition +=layout.bytesPerSector;
                }
            }
            
        } catch (Exception e) {
            
        }

        
    }
    /**
     * Writes the image as it stands to org.img, then lays cached boot, FAT and root directory
     * sectors over the image's arrays. It writes that result to new.img and serializes readIndex
     * to map.tmp, all in the working directory; failures are ignored.
     */
    private void saveState() {     
        try {
            mapper.saveToFile("org.img");
            
            //read boot sector
            readRange(0, mapper.bootEndSector, mapper.bootSector);
            
            //read fat
            readRange(mapper.bootEndSector, mapper.fatEndSector/layout.fatCount, mapper.fat);
            
            //read root 
            readRange(mapper.fatEndSector, mapper.rootEndSector, mapper.rootDir);
          
        
         mapper.saveToFile("new.img");
         
        FileOutputStream fileOut =
         new FileOutputStream("map.tmp");
         ObjectOutputStream out = new ObjectOutputStream(fileOut);
        out.writeObject(readIndex);
        out.close();
        fileOut.close();
        
        } catch (Exception e) {
            
        }

    }

    /**
     * Loads new.img and map.tmp as saveState writes them and sets a fresh cache's fields directly
     * rather than through open, so no buffers or cache files are created.
     */
    public static void main( String [] args)
    {
        try
        {
            FatImage fs = FatImage.loadImage("new.img");
            FileInputStream fis = new FileInputStream("map.tmp");
            ObjectInputStream ois = new ObjectInputStream(fis);
            BlockIndex map = (BlockIndex) ois.readObject();
            ois.close();
            fis.close();

            BlockCache mgr = new BlockCache();
            mgr.mapper = fs;
            mgr.layout = fs.getBpb();
            mgr.readIndex = map;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
