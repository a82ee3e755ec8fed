/*
 * Holds the fields of a FAT boot sector and moves them to and from a 512-byte array.
 * setupBootSector or formatFat32 fill in defaults for the type chosen with setFatType,
 * computeLayout derives sector totals and the FAT length from a volume size, and writeBootSector
 * lays the fields out little-endian, followed by the trailing signature. readBootSector parses the
 * same layout and uses detectFatType, which classifies by cluster count, to decide whether the
 * FAT32 block is present. getClusterSizeCode looks a size up in two parallel tables.
 */
package unnamed;

public class FatBootSector {

    public static final int TYPE_FAT12 = 1;
    public static final int TYPE_FAT16 = 2;
    public static final int TYPE_FAT32 = 3;
    public static final int TYPE_UNKNOWN = 4;
    int fatType;

    byte numFats;
    byte sectorsPerCluster;
    int bytesPerSector;
    int reservedSectors;
    /**
     * Each unit counts 32 bytes: detectFatType and computeLayout turn it into ceil(sectorsPerFat *
     * 32 / bytesPerSector) sectors, and for non-FAT32 types it is written in the 16-bit slot after
     * numFats.
     */
    int sectorsPerFat;
    int totalSectors16;       // total sectors if less than 65536 sectors
    int totalSectors32;       // total sectors otherwise
    /**
     * The count in use: formatFat32 and computeLayout set it, and detectFatType sets it to the
     * larger of the two fields.
     */
    int totalSectors;
    int sectorsPerFat16;
    int sectorsPerFat32;
    /**
     * FAT length in sectors, read by detectFatType; readBootSector takes it from sectorsPerFat16
     * or, when that is 0, from the 32-bit field.
     */
    int fatSizeSectors;
    byte volumeLabel[] = new byte[11];
    byte fsTypeLabel[] = new byte[8];
    byte oemName[] = new byte[8];
    String labelFat12 = "FAT12   ";
    String labelFat16 = "FAT16   ";
    String labelFat32 = "FAT32   ";
    byte mediaDescriptor;
    int sectorsPerTrack;
    int numHeads;
    int hiddenSectors;
    byte driveNumber;
    byte reserved1;
    byte bootSignature;
    int volumeSerial;
    byte jumpInstruction[] = new byte[3];

    int fsVersion;
    int fsFlags;
    int rootCluster;
    int fsInfoSector;
    int backupBootSector;
    byte reserved2[] = new byte[12];

    /**
     * Ascending limits searched by getClusterSizeCode, paired by index with clusterSizeCodes; the
     * -1 entry ends the search.
     */
    private int clusterLimits[] = {
        0x20D8, 0x7FA8, 0x40000, 0x80000, 0x100000, 0x200000, 0x400000, -1
    };
    private byte clusterSizeCodes[] = {
        0, 2, 4, 8, 0x10, 0x20, 0x40, 0
    };

    FatBootSector() {
        fatType = TYPE_UNKNOWN;
    }

    public void setFatType(int fatType) {
        this.fatType = fatType;
    }

    public int getFatType() {
        return fatType;
    }

    /**
     * Setup the boot sector defaults for the current FAT type.
     */
    public void setupBootSector() {
        jumpInstruction[0] = -21;
        jumpInstruction[1] = 62;
        jumpInstruction[2] = -112;
        ByteUtil.copyStringBytes("MSWIN4.1", oemName, oemName.length);
        bytesPerSector = 512;
        // Left at 0 here; detectFatType divides by it, so it must be set before that runs.
        sectorsPerCluster = 0;
        // FAT32 gets 32 reserved sectors and a zero sectorsPerFat; the other types get 1 reserved
        // sector and 512.
        if (fatType == TYPE_FAT32) {
            reservedSectors = 32;
        } else {
            reservedSectors = 1;
        }
        numFats = 1;
        if (fatType == TYPE_FAT32) {
            sectorsPerFat = 0;
        } else {
            sectorsPerFat = 512;
        }
        // Other types keep their current sectorsPerFat16 and totalSectors16.
        if (fatType == TYPE_FAT32) {
            sectorsPerFat16 = 0;
            totalSectors16 = 0;
        }
        mediaDescriptor = -8;
        sectorsPerTrack = 63;
        numHeads = 255;
        hiddenSectors = 63;
        totalSectors32 = 0;
        if (fatType == TYPE_FAT32) {
            fsVersion = 0;
            fsFlags = 0;
            rootCluster = 2;
            fsInfoSector = 1;
            backupBootSector = 6;
            ByteUtil.copyStringBytes(labelFat32, fsTypeLabel, fsTypeLabel.length);
        } else {
            ByteUtil.copyStringBytes(labelFat16, fsTypeLabel, fsTypeLabel.length);
        }
        driveNumber = -128;
        reserved1 = 0;
        bootSignature = 41;
        volumeSerial = 0;
        // Pads the 11-byte label with spaces.
        for (int i = 0; i < volumeLabel.length; i++) {
            volumeLabel[i] = 32;
        }

        numFats = 1;
    }

    /**
     * Setup the boot sector for FAT32 from the given volume size. The number
     * of sectors per cluster is 8, 32 or 128 depending on the volume size.
     * Returns false if the FAT type is not FAT32.
     */
    public boolean formatFat32(long volumeSize) {
        if (fatType != TYPE_FAT32) {
            return false;
        }

        long sectorSize = 512;

        long sectorExtent = 0;
        // Whole mebibytes; any remainder is dropped.
        int mb = (int) ((volumeSize / 1024) / 1024);

        int numSectorsPerCluster = 128;
        // Two 512-byte sectors per KiB, so mb * 2048 sectors.
        sectorExtent = (long) mb * 1024 * 2;
        // Up to 4096 MB uses 8 sectors per cluster, up to 32768 MB uses 32, and anything larger
        // uses 128.
        if (mb <= 4096) {
            numSectorsPerCluster = 8;
        } else if (mb <= 32768) {
            numSectorsPerCluster = 32;
        } else if (mb <= (32768 * 5)) {
            numSectorsPerCluster = 128;
        }

        // Four bytes per cluster, rounded up to whole sectors. For 8 GiB: mb 8192, 16777216
        // sectors, 32 per cluster, 524288 clusters, 2097152 bytes, 4096 sectors.
        int fatSize = (int) (sectorExtent / numSectorsPerCluster) * 4;
        int fatSizeSectors = fatSize / (int) sectorSize;
        if ((fatSize % sectorSize) != 0) {
            fatSizeSectors++;
        }

        jumpInstruction[0] = -21;
        jumpInstruction[1] = 88;
        jumpInstruction[2] = -112;
        ByteUtil.copyStringBytes("MSDOS5.0", oemName, oemName.length);

        bytesPerSector = (int) sectorSize;
        sectorsPerCluster = (byte) (numSectorsPerCluster & 0xff);
        reservedSectors = 36;
        numFats = 1;

        // With 32 sectors per cluster this gives 16384 >> 5 = 512, but writeBootSector stores 0 in
        // that slot for FAT32.
        sectorsPerFat = ((sectorsPerCluster & 0xff) * bytesPerSector) >> 5;
        totalSectors16 = 0;
        mediaDescriptor = -8;
        sectorsPerFat16 = 0;
        sectorsPerTrack = 63;
        numHeads = 255;
        hiddenSectors = 63;

        totalSectors32 = (int) sectorExtent;
        sectorsPerFat32 = fatSizeSectors;
        fsVersion = 0;
        fsFlags = 0;
        rootCluster = 2;
        fsInfoSector = 1;
        backupBootSector = 6;
        ByteUtil.fillBytes(reserved2, 0, 12, 0);
        driveNumber = -128;
        reserved1 = 0;
        bootSignature = 41;
        volumeSerial = 0;

        ByteUtil.copyStringBytes("NO NAME    ", volumeLabel, 11);
        ByteUtil.copyStringBytes(labelFat32, fsTypeLabel, fsTypeLabel.length);
        totalSectors = totalSectors32;
        this.fatSizeSectors = sectorsPerFat32;
        return true;
    }

    /**
     * Returns the size of each entry of the FAT for this volume. FAT12 returns
     * 0.
     */
    public int getFatEntrySize() {
        if (fatType == TYPE_FAT16) {
            return 2;
        }
        if (fatType == TYPE_FAT32) {
            return 4;
        }
        return 0;
    }

    /**
     * Pads with spaces to 11 characters before copying; a label of 11 or more characters is passed
     * on unchanged.
     */
    public void setVolumeLabel(String label) {
        for (int i = label.length(); i < volumeLabel.length; i++) {
            label = label + " ";
        }

        ByteUtil.copyStringBytes(label, volumeLabel, volumeLabel.length);
    }

    /**
     * Write the boot sector to the specified target array; return number of
     * bytes written or -1
     */
    public int writeBootSector(byte target[], int offset) {
        int bytesRemaining = target.length - offset;
        // Needs a full 512 bytes from offset; the padding loop below and the signature write
        // to indexes offset to offset + 511.
        if (bytesRemaining < 512) {
            return -1;
        }

        int numBytesCopied;
        numBytesCopied = offset;
        // Fields are written back to back with no gaps; after totalSectors32 the cursor is at
        // offset + 36.
        System.arraycopy(jumpInstruction, 0, target, numBytesCopied, jumpInstruction.length);
        numBytesCopied += jumpInstruction.length;
        System.arraycopy(oemName, 0, target, numBytesCopied, oemName.length);
        numBytesCopied += oemName.length;
        ByteUtil.writeShortLE(target, numBytesCopied, bytesPerSector);
        numBytesCopied += 2;
        target[numBytesCopied] = sectorsPerCluster;
        numBytesCopied++;
        ByteUtil.writeShortLE(target, numBytesCopied, reservedSectors);
        numBytesCopied += 2;
        target[numBytesCopied] = numFats;
        numBytesCopied++;
        if (fatType == TYPE_FAT32) {
            ByteUtil.writeShortLE(target, numBytesCopied, 0);
        } else {
            ByteUtil.writeShortLE(target, numBytesCopied, sectorsPerFat);
        }
        numBytesCopied += 2;
        ByteUtil.writeShortLE(target, numBytesCopied, totalSectors16);
        numBytesCopied += 2;
        target[numBytesCopied] = mediaDescriptor;
        numBytesCopied++;
        ByteUtil.writeShortLE(target, numBytesCopied, sectorsPerFat16);
        numBytesCopied += 2;
        ByteUtil.writeShortLE(target, numBytesCopied, sectorsPerTrack);
        numBytesCopied += 2;
        ByteUtil.writeShortLE(target, numBytesCopied, numHeads);
        numBytesCopied += 2;
        ByteUtil.writeIntLE(target, numBytesCopied, hiddenSectors);
        numBytesCopied += 4;
        ByteUtil.writeIntLE(target, numBytesCopied, totalSectors32);
        numBytesCopied += 4;
        // The FAT32 block adds 28 bytes, so the trailing fields start at offset + 64 for FAT32 and
        // at offset + 36 otherwise.
        if (fatType == TYPE_FAT32) {
            ByteUtil.writeIntLE(target, numBytesCopied, sectorsPerFat32);
            numBytesCopied += 4;
            ByteUtil.writeShortLE(target, numBytesCopied, fsVersion);
            numBytesCopied += 2;
            ByteUtil.writeShortLE(target, numBytesCopied, fsFlags);
            numBytesCopied += 2;
            ByteUtil.writeIntLE(target, numBytesCopied, rootCluster);
            numBytesCopied += 4;
            ByteUtil.writeShortLE(target, numBytesCopied, fsInfoSector);
            numBytesCopied += 2;
            ByteUtil.writeShortLE(target, numBytesCopied, backupBootSector);
            numBytesCopied += 2;
            System.arraycopy(reserved2, 0, target, numBytesCopied, 12);
            numBytesCopied += 12;
        }
        target[numBytesCopied] = driveNumber;
        numBytesCopied++;
        target[numBytesCopied] = reserved1;
        numBytesCopied++;
        target[numBytesCopied] = bootSignature;
        numBytesCopied++;
        ByteUtil.writeIntLE(target, numBytesCopied, volumeSerial);
        numBytesCopied += 4;
        System.arraycopy(volumeLabel, 0, target, numBytesCopied, volumeLabel.length);
        numBytesCopied += volumeLabel.length;
        System.arraycopy(fsTypeLabel, 0, target, numBytesCopied, fsTypeLabel.length);
        numBytesCopied += fsTypeLabel.length;
        // The fields end at offset + 90 for FAT32 and offset + 62 otherwise; the rest up to offset
        // + 511 is zeroed before the last two bytes get the signature.
        for (int i = numBytesCopied; i < offset + 512; i++) {
            target[i] = 0;
        }

        target[offset + 510] = 85;
        target[offset + 511] = -86;
        return 512;
    }

    /**
     * Determine the FAT type of the volume.
     *
     * @return FAT12, FAT16, or FAT32
     */
    public int detectFatType() {
        // Evaluates to ceil(sectorsPerFat * 32 / bytesPerSector): with 512 and 512, (16384 + 511)
        // / 512 = 32.
        int dataSectors = (sectorsPerFat * 32 + (bytesPerSector - 1)) / bytesPerSector;
        totalSectors = Math.max(totalSectors16, totalSectors32);
        // sectorsPerCluster is read unsigned and must be nonzero. Example: 1000000 total, 1
        // reserved, one FAT of 245 sectors, 32 from above and 16 per cluster give 999722 / 16 =
        // 62482 clusters, so FAT16.
        int clusters = (totalSectors - (reservedSectors + numFats * fatSizeSectors + dataSectors)) / (sectorsPerCluster & 0xff);
        if (clusters < 4085) {
            return FatBootSector.TYPE_FAT12;
        }
        if (clusters >= 65525) {
            return FatBootSector.TYPE_FAT32;
        }
        return FatBootSector.TYPE_FAT16;
    }

    /**
     * Parses fields in the order writeBootSector writes them; source needs 90 bytes from offset
     * when the type comes out as FAT32 and 62 otherwise, and the result is 512 in every case.
     */
    public int readBootSector(byte source[], int offset) {
        int numBytesRead;
        numBytesRead = offset;
        System.arraycopy(source, numBytesRead, jumpInstruction, 0, jumpInstruction.length);
        numBytesRead += jumpInstruction.length;
        System.arraycopy(source, numBytesRead, oemName, 0, oemName.length);
        numBytesRead += oemName.length;
        bytesPerSector = ByteUtil.readShortLE(source, numBytesRead);
        numBytesRead += 2;
        sectorsPerCluster = source[numBytesRead];
        numBytesRead++;
        reservedSectors = ByteUtil.readShortLE(source, numBytesRead);
        numBytesRead += 2;
        numFats = source[numBytesRead];
        numBytesRead++;
        // Depends on fatType as set before the call: for FAT32 this value is derived from the
        // cluster size instead of read, and the cursor moves past the slot either way.
        if (fatType == TYPE_FAT32) {
            sectorsPerFat = ((sectorsPerCluster & 0xff) * bytesPerSector) >> 5;
        } else {
            sectorsPerFat = ByteUtil.readShortLE(source, numBytesRead);
        }
        numBytesRead += 2;
        totalSectors16 = ByteUtil.readShortLE(source, numBytesRead);
        numBytesRead += 2;
        mediaDescriptor = source[numBytesRead];
        numBytesRead++;
        sectorsPerFat16 = ByteUtil.readShortLE(source, numBytesRead);
        numBytesRead += 2;
        sectorsPerTrack = ByteUtil.readShortLE(source, numBytesRead);
        numBytesRead += 2;
        numHeads = ByteUtil.readShortLE(source, numBytesRead);
        numBytesRead += 2;
        hiddenSectors = ByteUtil.readIntLE(source, numBytesRead);
        numBytesRead += 4;
        totalSectors32 = ByteUtil.readIntLE(source, numBytesRead);
        numBytesRead += 4;

        // A zero 16-bit FAT size makes this peek at the 32-bit size at offset + 36 without moving
        // the cursor, since detectFatType needs it before the FAT32 block is parsed.
        fatSizeSectors = sectorsPerFat16 != 0 ? sectorsPerFat16 : ByteUtil.readIntLE(source, numBytesRead);
        // Replaces whatever type was set before the call.
        fatType = detectFatType();
        // The FAT32 extended fields come first, then the trailing fields of all three types.
        if (fatType == TYPE_FAT32) {
            sectorsPerFat32 = ByteUtil.readIntLE(source, numBytesRead);
            numBytesRead += 4;
            fsVersion = ByteUtil.readShortLE(source, numBytesRead);
            numBytesRead += 2;
            fsFlags = ByteUtil.readShortLE(source, numBytesRead);
            numBytesRead += 2;
            rootCluster = ByteUtil.readIntLE(source, numBytesRead);
            numBytesRead += 4;
            fsInfoSector = ByteUtil.readShortLE(source, numBytesRead);
            numBytesRead += 2;
            backupBootSector = ByteUtil.readShortLE(source, numBytesRead);
            numBytesRead += 2;
            System.arraycopy(source, numBytesRead, reserved2, 0, 12);
            numBytesRead += 12;
        }
        if (fatType == TYPE_FAT12 || fatType == TYPE_FAT16 || fatType == TYPE_FAT32) {
            driveNumber = source[numBytesRead];
            numBytesRead++;
            reserved1 = source[numBytesRead];
            numBytesRead++;
            bootSignature = source[numBytesRead];
            numBytesRead++;
            volumeSerial = ByteUtil.readIntLE(source, numBytesRead);
            numBytesRead += 4;
            System.arraycopy(source, numBytesRead, volumeLabel, 0, volumeLabel.length);
            numBytesRead += volumeLabel.length;
            System.arraycopy(source, numBytesRead, fsTypeLabel, 0, fsTypeLabel.length);
            numBytesRead += fsTypeLabel.length;
        }

        return 512;
    }

    /**
     * Divides volumeSize by sectorSizeShift and returns the code paired with the first limit not
     * below the result, or the last code when the -1 entry is reached. For 16 MiB and 512: extent
     * 32768 passes 8408 and 32680 and stops at 262144, giving 4.
     */
    public byte getClusterSizeCode(long volumeSize, int sectorSizeShift) {
        int extent = (int) (volumeSize / sectorSizeShift);
        int i = 0;
        while (clusterLimits[i] < extent && clusterLimits[i] != -1) {
            i++;
        }
        return clusterSizeCodes[i];
    }

    /**
     * bytesPerSector must be set first, by setupBootSector or formatFat32, because both sector
     * counts divide by it.
     */
    public void computeLayout(long volumeSize) {

        int sectorCount = (int) (volumeSize / bytesPerSector);
        // Under 65536 sectors the 16-bit field is used and the 32-bit one zeroed; larger volumes
        // do the reverse.
        if (sectorCount < 65536) {
            totalSectors16 = sectorCount;
            totalSectors32 = 0;
            totalSectors = sectorCount;
        } else {
            totalSectors16 = 0;
            totalSectors32 = sectorCount;
            totalSectors = totalSectors32;
        }

        int rootSectors = (sectorsPerFat * 32 + (bytesPerSector - 1)) / bytesPerSector;
        int dataSectors = sectorCount - (reservedSectors + rootSectors);
        int divisor = (sectorsPerCluster & 0xff) * 256 + numFats;
        if (fatType == FatBootSector.TYPE_FAT32) {
            // Halving the divisor doubles the FAT size, matching the 4-byte entries against 2 for
            // FAT16 in getFatEntrySize.
            divisor /= 2;
        }
        // Rounds up. Example: FAT16, 131072 sectors, 1 reserved, 32 sectors from sectorsPerFat 512
        // and 4 per cluster give dataSectors 131039, divisor 1025 and (131039 + 1024) / 1025 =
        // 128.
        fatSizeSectors = (dataSectors + (divisor - 1)) / divisor;
        // Save the sectors per fat to the correct field according to the FAT type
        if (fatType == FatBootSector.TYPE_FAT32) {
            sectorsPerFat32 = fatSizeSectors;
        } else {
            sectorsPerFat16 = (short) (fatSizeSectors & 0xffff);
        }

    }

}
