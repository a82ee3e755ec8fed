/*
 * Stores fixed-size sectors in a local file through RandomAccessFile, using the sector size from
 * the FatVolume's boot sector, so a block's file offset is its index times bytesPerSector. open
 * must run first, because it sets geometry, source, path and the file handle that the block and
 * byte methods use. Mode 1 opens the file as it stands; any other mode creates the file and
 * zero-fills it up to the volume's position. fillFrom and loadBytes move raw bytes starting at
 * that position, and flush closes the handle.
 */
package alvodor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DiskBlockStore implements FrameSource {
    boolean opened;
    File file;
    FatBootSector geometry;
    /**
     * Volume passed to open; fillFrom and loadBytes read its current position on every call rather
     * than caching it.
     */
    FatVolume source;
    String path;
    RandomAccessFile raf;

    public boolean isBlockValid(int index) {
        return false;
    }

    public byte[] getBlock(int index) {
        return readBlock(index);
    }

    public boolean setReadOnly(int index) {
        return false;
    }

    public boolean isOpen() {
        return false;
    }

    public boolean isDirty() {
        return true;
    }

    public void setReadOnly(boolean state) {
    }

    /**
     * Closes the handle and sets raf to null, so open has to run again before any later block or
     * byte access.
     */
    public void flush() {
        try {
            if (this.raf != null) {
                this.raf.close();
            }
        } catch (IOException e) {
        }
        this.raf = null;
    }

    /**
     * The cast to long before the multiply keeps large indices from overflowing int: with 512-byte
     * sectors, index 10 starts at byte 5120. Returns a new sector-sized buffer, or null if the
     * read fails or reaches end of file before the sector is full.
     */
    public byte[] readBlock(int index) {
        long pos = (long) this.geometry.bytesPerSector * index;
        byte[] buffer = new byte[this.geometry.bytesPerSector];
        try {
            this.raf.seek(pos);
            this.raf.readFully(buffer);
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    public int putBlock(int index, byte[] b, int offset) {
        return writeBlock(index, b, offset);
    }

    /**
     * Writes exactly bytesPerSector bytes from b starting at offset, so b needs at least offset
     * plus one sector of room. Returns the sector size on success and 0 on an IOException.
     */
    public int writeBlock(int index, byte[] b, int offset) {
        long pos = (long) this.geometry.bytesPerSector * index;
        try {
            this.raf.seek(pos);
            this.raf.write(b, offset, this.geometry.bytesPerSector);
            return this.geometry.bytesPerSector;
        } catch (IOException e) {
            return 0;
        }
    }

    public int readBlockInto(int index, byte[] b, int offset) {
        return writeBlock(index, b, offset);
    }

    public void writeBlockAt(int index, byte[] b, int offset) {
        System.arraycopy(readBlock(index), 0, b, offset, this.geometry.bytesPerSector);
    }

    public long open(FatVolume volume, String filePath, int access) {
        this.source = volume;
        this.path = filePath;
        // Mode 1 keeps the existing contents; "rw" still creates the file if it is absent.
        if (access == 1) {
            this.geometry = volume.getBootSector();
            try {
                this.raf = new RandomAccessFile(filePath, "rw");
                return 0;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return -1;
            }
        } else {
            this.geometry = volume.getBootSector();
            this.file = new File(filePath);
            try {
                this.file.createNewFile();
                this.raf = new RandomAccessFile(filePath, "rw");
                // Zero-fill the file up to the volume position, one cluster at a time.
                long skip = volume.getPosition();
                // Example: 512-byte sectors and 8 sectors per cluster give a 4096-byte buffer; a
                // position of 10000 writes two full buffers (8192 bytes), then a 1808-byte tail.
                byte[] buffer = new byte[(this.geometry.bytesPerSector * this.geometry.sectorsPerCluster)];
                for (int index = 0; ((long) index) < skip / ((long) buffer.length); index++) {
                    this.raf.write(buffer);
                }
                int tail = (int) (skip % ((long) buffer.length));
                if (tail > 0) {
                    this.raf.write(new byte[tail]);
                }
                return 0;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return -1;
            } catch (IOException ex) {
                ex.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Writes the first length bytes of data at the volume's current position, overwriting whatever
     * is there.
     */
    public void fillFrom(byte[] data, int length) {
        try {
            long skip = this.source.getPosition();
            this.raf.seek(skip);
            this.raf.write(data, 0, length);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads from the volume position to the end of the file into data from index 0, so data must
     * hold at least file length minus position bytes.
     */
    public void loadBytes(byte[] data) {
        try {
            long skip = this.source.getPosition();
            this.raf.seek(skip);
            this.raf.readFully(data, 0, (int) (this.raf.length() - skip));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public int getBlockCount() {
        try {
            this.raf.close();
            this.raf = new RandomAccessFile(this.path, "rw");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
