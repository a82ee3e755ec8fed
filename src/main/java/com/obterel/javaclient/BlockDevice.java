/*
 * Declares block storage that a FAT image is opened on: open with a base name and a mode whose
 * read and write bits combine as MODE_READ_WRITE. It is followed by block and sector reads and
 * writes, mirror save and load, flush and close.
 */
package com.obterel.javaclient;

public interface BlockDevice
{
    int MODE_READ = 1;
    int MODE_WRITE = 2;
    int MODE_READ_WRITE = 3;
    
    long open(FatImage img, String baseName, int mode);
    boolean isReady();
    boolean isSectorValid(int sector);
    boolean isClusterModified(int block);
    void setReadOnly(boolean readOnly);
    void close();
    
    byte[] readBlock(int block);
    int writeBlock(int block, byte[] data, int offset);
    int writeSystemSector(int block, byte[] buffer, int offset);
    void readInto(int block, byte[] data, int offset);
    void saveMirror(byte[] data, int offset);
    void loadMirror(byte[] data);
    int flush();
    byte[] readSector(int sectorNumber);
    int writeSector(int sectorNumber, byte[] data, int offset);
    boolean isDirty();
}
