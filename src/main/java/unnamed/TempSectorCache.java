/*
 * Backs a FAT16 volume's clusters with one temporary file per cluster in the working directory,
 * holding one cluster in memory at a time. attach must run first: it takes the geometry from
 * FileSys16, sizes the buffers, and removes earlier cluster files. readSector and writeSectorAt
 * map a sector to its cluster and swap clusters in and out. A modified cluster is written back to
 * its file when another cluster is loaded or when flushBlock is called. exportImage writes the
 * volume's metadata regions to an image file.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempSectorCache {
    FatBootSector params;
    FileSys16 fileSystem;
    File tempFile;
    /**
     * A value of -1 means no cluster is loaded yet, which makes the next readSector load one.
     */
    int currentBlock;
    String path;
    boolean dirty;
    byte[] blockBuffer;
    byte[] sectorBuffer;

    TempSectorCache() {
        this.currentBlock = -1;
        this.dirty = false;
    }

    void attach(FileSys16 fat16) {
        this.fileSystem = fat16;
        this.params = fat16.getParams();
        // For example, 512 bytes per sector and 4 sectors per cluster give a 2048-byte cluster
        // buffer and a 512-byte sector buffer.
        this.blockBuffer = new byte[this.params.bytesPerSector * this.params.sectorsPerCluster];
        this.sectorBuffer = new byte[this.params.bytesPerSector];
        // Without this, readSector would load leftover .tmp contents for a cluster as if they were
        // its data.
        this.deleteTempFiles();
    }

    String tempPathFor(int index) {
        // For example, cluster 7 maps to 7.tmp, relative to the working directory.
        return new String(index + ".tmp");
    }

    byte[] readSector(int sector) {
        int block = this.fileSystem.clusterForOffset((long)sector);
        // When the cluster changes, a dirty block is flushed before it is replaced (a block that
        // could not be written stays, and the read gives null), and a missing or unreadable file
        // yields a zero-filled cluster.
        if (this.currentBlock == -1 || this.currentBlock != block) {
            if (this.currentBlock != -1 && this.dirty && this.flushBlock() != 0) {
                return null;
            }

            this.dirty = false;
            this.currentBlock = block;
            this.path = this.tempPathFor(block);

            try {
                File file = new File(this.path);
                FileInputStream stream = new FileInputStream(file);
                stream.read(this.blockBuffer);
                stream.close();
            } catch (IOException e) {
                ByteUtil.fillBytes(this.blockBuffer, 0, this.blockBuffer.length, 0);
            }
        }

        // The sector's position within its cluster picks the slice. For example, position 3 with
        // 512-byte sectors copies bytes 1536 to 2047.
        int offset = this.fileSystem.clusterOffset(sector);
        System.arraycopy(this.blockBuffer, offset * this.params.bytesPerSector, this.sectorBuffer, 0, this.sectorBuffer.length);
        // Returns the shared sector buffer, which the next readSector overwrites. A caller that
        // keeps the data must copy it.
        return this.sectorBuffer;
    }

    int writeSector(int sector, byte[] data) {
        return this.writeSectorAt(sector, data, 0);
    }

    /**
     * Loads the sector's cluster and marks it dirty; the data reaches a file on the next cluster change or flush.
     * The length copied is one sector, or less when data ends sooner.
     */
    int writeSectorAt(int sector, byte[] data, int dataOffset) {
        // Loading first puts the right cluster in the buffer and flushes the previous dirty one.
        // If that flush fails, the method returns -1 and copies nothing.
        if (this.readSector(sector) == null) {
            return -1;
        }
        this.dirty = true;
        int offset = this.fileSystem.clusterOffset(sector);
        // For example, 300 bytes of data from offset 0, with 512-byte sectors, copies 300 bytes;
        // the last 212 bytes of the sector keep their old contents.
        System.arraycopy(data, dataOffset, this.blockBuffer, offset * this.params.bytesPerSector, Math.min(data.length - dataOffset, this.params.bytesPerSector));
        return 0;
    }

    /**
     * Writes test.img in the working directory, in this order: the boot sector, zero bytes for the
     * remaining reserved sectors, the FAT once per FAT copy, then the root directory. For example,
     * 4 reserved sectors of 512 bytes add 1536 zero bytes. Returns 0, or -1 on an IOException.
     */
    public int exportImage() {
        File file = new File("test.img");

        try {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(this.fileSystem.readBootSector());
            if (this.params.reservedSectors > 1) {
                stream.write(new byte[(this.params.reservedSectors - 1) * this.params.bytesPerSector]);
            }

            for(int i = 0; i < this.params.numFats; ++i) {
                stream.write(this.fileSystem.fat);
            }

            stream.write(this.fileSystem.rootDir);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The dirty flag is cleared only after a successful write. A failed flush returns -1 and stays
     * dirty, so the next flush or cluster change tries again.
     */
    int flushBlock() {
        if (!this.dirty) {
            return 0;
        } else {
            File file = new File(this.path);

            try {
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    stream.write(this.blockBuffer);
                }
                this.dirty = false;
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    void deleteTempFiles() {
        File directory = new File(".");
        // listFiles returns null when the directory cannot be listed.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for(int i = 0; i < files.length; ++i) {
            File file = files[i];
            // only the cluster files that tempPathFor names
            if (!file.isDirectory() && file.getName().matches("-?\\d+\\.tmp")) {
                file.delete();
            }
        }

    }
}
