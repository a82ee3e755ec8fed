/*
 * Declares the operations of a block store opened on a FileSys16 image with a path and a mode.
 * These cover block reads and writes in buffered, asynchronous and raw forms, cache and dirty
 * queries, flushing, read-only and write-protect state, and key setting.
 */
package unnamed;

public interface SectorStore {
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    long openImage(FileSys16 fileSystem, String path, int mode);

    boolean isReady();

    boolean isCached(int block);

    boolean isDirty(int block);

    void setReadOnly(boolean readOnly);

    void flush();

    byte[] readBlock(int block);

    int writeBlock(int block, byte[] data, int offset);

    int readInto(int block, byte[] buffer, int offset);

    void writeBlockAsync(int block, byte[] data, int offset);

    void setKeyBytes(byte[] key, int length);

    void setKey(byte[] key);

    int getBlockCount();

    byte[] readRaw(int block);

    int writeRaw(int block, byte[] data, int offset);

    boolean isWriteProtected();
}
