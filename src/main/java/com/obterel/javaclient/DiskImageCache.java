/*
 * Keeps one cluster-sized block of a disk image in memory, with each block stored in its own
 * temporary file in the working directory. Sector reads map to a block through the source image.
 * When the block changes, a modified block is first saved to its file, then the new block is
 * loaded from its file or zero-filled. Writes reuse readSector to load the right block and then
 * mark it dirty. setSource must run before any read or write, because it allocates the buffers and
 * deletes block files left from earlier runs.
 */
package com.obterel.javaclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskImageCache
{
    /**
     * Index of the block now held in blockData; -1 means none is loaded, so the first read always
     * loads.
     */
    int currentBlock;
    File tempFile;
    String tempPath;
    byte[] blockData;
    byte[] sectorBuffer;
    FatBootSector geometry;
    FatImage source;
    boolean dirty;
    
    DiskImageCache()
    {
        dirty = false;
        currentBlock = -1;
    }
    
    void setSource(FatImage img)
    {
        source = img;
        geometry = img.getBpb();
        // For example, 512 bytes per sector and 4 sectors per cluster gives a 2048-byte block.
        blockData = new byte[geometry.bytesPerSector * geometry.sectorsPerCluster];
        sectorBuffer = new byte[geometry.bytesPerSector];
        cleanTempFiles();
    }
    
    String tempFileName(int block)
    {
        // For example, block 7 gives "7.tmp", a path relative to the working directory.
        return new String(block + ".tmp");
    }
    
    byte[] readSector(int sector)
    {
        int block = source.clusterOfOffset(sector);
        if (currentBlock == -1 || currentBlock != block)
        {
            // a cluster whose file could not be written stays, and the read fails
            if (currentBlock != -1 && dirty && flushBlock() != 0)
            {
                return null;
            }
            // Reached only when the old block was clean or its flush succeeded.
            dirty = false;
            currentBlock = block;
            tempPath = tempFileName(block);
            
            try
            {
                File f = new File(tempPath);
                FileInputStream inStr = new FileInputStream(f);
                inStr.read(blockData);
                inStr.close();
            }
            catch (IOException ex)
            {
                // A block with no file yet reads as all zeros.
                SystemUtils.fillBytes(blockData, 0, blockData.length, 0);
            }
        }
        
        int sectorIndex = source.sectorInCluster(sector);
        System.arraycopy(blockData, sectorIndex * geometry.bytesPerSector, 
            sectorBuffer, 0, sectorBuffer.length);
        // The same sectorBuffer is returned on each call, so the next read overwrites what a
        // caller still holds.
        return sectorBuffer;
    }
    
    int writeSector(int sector, byte[] data)
    {
        return writeSectorAt(sector, data, 0);
    }
    
    int writeSectorAt(int sector, byte[] data, int offset)
    {
        // Loading another block may flush the current one; a failed flush makes this return -1.
        if (currentBlock != source.clusterOfOffset(sector) && readSector(sector) == null)
        {
            return -1;
        }
        dirty = true;
        int sectorIndex = source.sectorInCluster(sector);
        System.arraycopy(data, offset, blockData,
            sectorIndex * geometry.bytesPerSector,
            Math.min(data.length - offset, geometry.bytesPerSector));
        return 0;
    }
    
    public int exportImage()
    {
    	File outFile = new File("test.img");
        try
        {
            FileOutputStream outStream = new FileOutputStream(outFile);
            outStream.write(source.getBootSector());
            // Reserved sectors after the first are written as zeros.
            if (geometry.reservedSectors > 1)
            {
                outStream.write(new byte[(geometry.reservedSectors - 1) * geometry.bytesPerSector]);
            }
            for (int i = 0; i < geometry.fatCount; i++)
            {
                outStream.write(source.fat);
            }

            outStream.write(source.rootDir);
            return 0;
    	}
    	catch (IOException ex)
        {
            return -1;
        }
    }
    
    int flushBlock()
    {
        if (!dirty) return 0;
        File f = new File(tempPath);
        
        try
        {
            FileOutputStream outStr = new FileOutputStream(f);
            outStr.write(blockData);
            outStr.close();
            dirty = false;
            return 0;
        }
        catch (IOException ex)
        {
            return -1;
        }
    }
    
    void cleanTempFiles()
    {
        File dir = new File(".");
        File[] files = dir.listFiles();
        
        if (files == null) return;
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory()) continue;
            String name = files[i].getName();
            // only the cluster files that tempFileName names
            if (!name.matches("-?\\d+\\.tmp")) continue;
            files[i].delete();
        }
    }
}
