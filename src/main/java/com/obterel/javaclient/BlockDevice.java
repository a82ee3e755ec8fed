package com.obterel.javaclient;

public interface BlockDevice
{
    int MODE_READ = 1;
    int MODE_WRITE = 2;
    int MODE_READ_WRITE = 3;
    
    long saveImage(FatImage img, String baseName, int mode);
    boolean isReady();
    boolean isSectorValid(int sector);
    boolean hasBlock(int block);
    void setReadOnly(boolean readOnly);
    void flush();
    
    byte[] readBlock(int block);
    int writeBlock(int block, byte[] data, int offset);
    int readInto(int block, byte[] buffer, int offset);
    void writeInto(int block, byte[] data, int offset);
    void writeBytes(byte[] data, int offset);
    void writeAll(byte[] data);
    int getSize();
    byte[] readSector(int sectorNumber);
    int writeSector(int sectorNumber, byte[] data, int offset);
    boolean isDirty();
}
