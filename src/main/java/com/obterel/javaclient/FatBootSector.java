/*
 * Holds the fields of a FAT boot sector and converts them to and from the 512-byte on-disk form,
 * in little-endian order. To write a sector, a caller fills the fields and then calls
 * writeBootSector. The fields are filled either by setFatType followed by initBootSector and
 * computeSizes, or by formatFat32 for a given volume size. readBootSector parses a sector and then
 * classifies it with determineFatType. fatType drives most branches: 1, 2 and 3 select FAT12,
 * FAT16 and FAT32, and 4 means not yet known. totalSectors and sectorsPerFat are working copies of
 * whichever 16-bit or 32-bit on-disk field applies.
 */
package com.obterel.javaclient;

public class FatBootSector
{
    public static final int TYPE_FAT12 = 1;
    public static final int TYPE_FAT16 = 2;
    public static final int TYPE_FAT32 = 3;
    public static final int TYPE_UNKNOWN = 4;
    int fatType;
    public byte fatCount;
    public byte sectorsPerCluster;
    public int bytesPerSector;
    public int reservedSectors;
    public int rootEntryCount;
    /**
     * These are the two on-disk total-sector fields. computeSizes leaves at most one of them
     * non-zero, and totalSectors mirrors the one in use.
     */
    int totalSectors16;
    int totalSectors32;
    public int totalSectors;
    int sectorsPerFat16;
    int sectorsPerFat32;
    public int sectorsPerFat;
    byte[] volumeLabel;
    byte[] fileSystemType;
    byte[] oemName;
    String FAT12_LABEL;
    String FAT16_LABEL;
    String FAT32_LABEL;
    byte mediaDescriptor;
    int sectorsPerTrack;
    int numberOfHeads;
    int hiddenSectors;
    byte driveNumber;
    byte reserved;
    byte extendedBootSignature;
    int volumeSerialNumber;
    byte[] jumpCode;
    int extFlags;
    int fsVersion;
    int rootClusterNumber;
    public int fsInfoSector;
    public int backupBootSector;
    byte[] reservedBytes;
    /**
     * Parallel tables for getClusterSizeCode. The first limit that is not below the quotient
     * selects the code at the same index, and -1 ends the search.
     */
    private int[] clusterSizeLimits;
    private byte[] clusterSizeCodes;
    
    public FatBootSector() {
        this.volumeLabel = new byte[11];
        this.fileSystemType = new byte[8];
        this.oemName = new byte[8];
        this.FAT12_LABEL = "FAT12   ";
        this.FAT16_LABEL = "FAT16   ";
        this.FAT32_LABEL = "FAT32   ";
        this.jumpCode = new byte[3];
        this.reservedBytes = new byte[12];
        this.clusterSizeLimits = new int[] { 8400, 32680, 262144, 524288, 1048576, 2097152, 4194304, -1 };
        this.clusterSizeCodes = new byte[] { 0, 2, 4, 8, 16, 32, 64, 0 };
        this.fatType = 4;
    }
    
    public void setFatType(final int fatType) {
        this.fatType = fatType;
    }
    
    public int getFatType() {
        return this.fatType;
    }
    
    /**
     * Sets default field values for the current fatType, so setFatType must come first. FAT32 gets
     * 32 reserved sectors, no fixed root entries and the FAT32 type label. Any other type gets 1
     * reserved sector, 512 root entries and the FAT16 type label. The total and per-FAT sizes are
     * not set here, and sectorsPerCluster is left at 0.
     */
    public void initBootSector() {
        this.jumpCode[0] = -21;
        this.jumpCode[1] = 62;
        this.jumpCode[2] = -112;
        SystemUtils.copyStringBytes("MSWIN4.1", this.oemName, this.oemName.length);
        this.bytesPerSector = 512;
        this.sectorsPerCluster = 0;
        if (this.fatType == 3) {
            this.reservedSectors = 32;
        }
        else {
            this.reservedSectors = 1;
        }
        this.fatCount = 1;
        if (this.fatType == 3) {
            this.rootEntryCount = 0;
        }
        else {
            this.rootEntryCount = 512;
        }
        if (this.fatType == 3) {
            this.sectorsPerFat16 = 0;
            this.totalSectors16 = 0;
        }
        this.mediaDescriptor = -8;
        this.sectorsPerTrack = 63;
        this.numberOfHeads = 255;
        this.hiddenSectors = 63;
        this.totalSectors32 = 0;
        if (this.fatType == 3) {
            this.extFlags = 0;
            this.fsVersion = 0;
            this.rootClusterNumber = 2;
            this.fsInfoSector = 1;
            this.backupBootSector = 6;
            SystemUtils.copyStringBytes(this.FAT32_LABEL, this.fileSystemType, this.fileSystemType.length);
        }
        else {
            SystemUtils.copyStringBytes(this.FAT16_LABEL, this.fileSystemType, this.fileSystemType.length);
        }
        this.driveNumber = -128;
        this.reserved = 0;
        this.extendedBootSignature = 41;
        this.volumeSerialNumber = 0;
        for (int i = 0; i < this.volumeLabel.length; ++i) {
            this.volumeLabel[i] = 32;
        }
        this.fatCount = 1;
    }
    
    /**
     * Returns 2 for FAT16 and 4 for FAT32. FAT12 and unknown both give 0.
     */
    public int getFatBits() {
        if (this.fatType == 2) {
            return 2;
        }
        if (this.fatType == 3) {
            return 4;
        }
        return 0;
    }
    
    /**
     * Sets up the boot sector for FAT32 from the volume size: 8, 32 or 128 sectors per cluster
     * (up to 4 GB, 32 GB, above), a FAT of 4 bytes a cluster, 36 reserved sectors and a root
     * region of one cluster. Returns false if the FAT type is not FAT32.
     */
    public boolean formatFat32(final long volumeSize) {
        if (this.fatType != 3) {
            return false;
        }
        final long sectorSize = 512;
        // Only whole megabytes count; 8192 MB gives 16777216 sectors.
        final int mb = (int)(volumeSize / 1024 / 1024);
        int numSectorsPerCluster = 128;
        final long sectorExtent = (long)mb * 1024 * 2;
        // For example, 8000 MB falls in the band from 4097 to 32768 and gets 32 sectors per
        // cluster.
        if (mb <= 4096) {
            numSectorsPerCluster = 8;
        }
        else if (mb <= 32768) {
            numSectorsPerCluster = 32;
        }
        // Four bytes per cluster entry, rounded up to whole sectors.
        final int fatSize = (int)(sectorExtent / numSectorsPerCluster) * 4;
        // Traced for 8192 MB: 16777216 / 32 = 524288 clusters, times 4 gives 2097152 bytes, which
        // is exactly 4096 sectors, so no rounding up is needed.
        int fatSizeSectors = fatSize / (int)sectorSize;
        if (fatSize % sectorSize != 0) {
            ++fatSizeSectors;
        }
        this.jumpCode[0] = -21;
        this.jumpCode[1] = 88;
        this.jumpCode[2] = -112;
        SystemUtils.copyStringBytes("MSDOS5.0", this.oemName, this.oemName.length);
        this.bytesPerSector = (int)sectorSize;
        this.sectorsPerCluster = (byte)(numSectorsPerCluster & 0xFF);
        this.reservedSectors = 36;
        this.fatCount = 1;
        // The root region's records: 32 sectors * 512 >> 5 = 512.
        this.rootEntryCount = (this.sectorsPerCluster & 0xFF) * this.bytesPerSector >> 5;
        this.totalSectors16 = 0;
        this.mediaDescriptor = -8;
        this.sectorsPerFat16 = 0;
        this.sectorsPerTrack = 63;
        this.numberOfHeads = 255;
        this.hiddenSectors = 63;
        this.totalSectors32 = (int)sectorExtent;
        this.sectorsPerFat32 = fatSizeSectors;
        this.fsVersion = 0;
        this.extFlags = 0;
        this.rootClusterNumber = 2;
        this.fsInfoSector = 1;
        this.backupBootSector = 6;
        SystemUtils.fillBytes(this.reservedBytes, 0, 12, 0);
        this.driveNumber = -128;
        this.reserved = 0;
        this.extendedBootSignature = 41;
        this.volumeSerialNumber = 0;
        SystemUtils.copyStringBytes("NO NAME    ", this.volumeLabel, 11);
        SystemUtils.copyStringBytes(this.FAT32_LABEL, this.fileSystemType, this.fileSystemType.length);
        this.totalSectors = this.totalSectors32;
        this.sectorsPerFat = this.sectorsPerFat32;
        return true;
    }

    /**
     * A null label throws NullPointerException at s.length(). A label longer than 11 chars is
     * passed on whole, with the 11-byte field length given to copyStringBytes as the limit.
     */
    public void setVolumeLabel(String s) {
        // pad with spaces up to the label length
        for (int length = s.length(); length < this.volumeLabel.length; ++length) {
            s += " ";
        }
        SystemUtils.copyStringBytes(s, this.volumeLabel, this.volumeLabel.length);
    }
    
    /**
     * Writes one 512-byte sector at offset n, or returns -1 if fewer than 512 bytes remain. The
     * extended fields are written for FAT12/16 and, after the FAT32 fields, for FAT32. The zero fill
     * and the 0x55 0xAA signature at 510/511 are relative to n.
     */
    public int writeBootSector(final byte[] array, final int n) {
        if (array.length - n < 512) {
            return -1;
        }
        int n2 = n;
        // Fields are written in on-disk order, with n3 as the running offset from n. The jump code
        // is at 0, the OEM name at 3, bytes per sector at 11, the reserved sector count at 14, the
        // root entry count at 17, the media byte at 21, hidden sectors at 28 and totalSectors32 at
        // 32.
        System.arraycopy(this.jumpCode, 0, array, n2, this.jumpCode.length);
        int n3 = n2 + this.jumpCode.length;
        System.arraycopy(this.oemName, 0, array, n3, this.oemName.length);
        n3 += this.oemName.length;
        SystemUtils.writeLittleEndianShort(array, n3, this.bytesPerSector);
        n3 += 2;
        array[n3] = this.sectorsPerCluster;
        ++n3;
        SystemUtils.writeLittleEndianShort(array, n3, this.reservedSectors);
        n3 += 2;
        array[n3] = this.fatCount;
        ++n3;
        // FAT32 stores 0 here; its root directory is the root cluster
        SystemUtils.writeLittleEndianShort(array, n3, this.fatType == TYPE_FAT32 ? 0 : this.rootEntryCount);
        n3 += 2;
        SystemUtils.writeLittleEndianShort(array, n3, this.totalSectors16);
        n3 += 2;
        array[n3] = this.mediaDescriptor;
        ++n3;
        SystemUtils.writeLittleEndianShort(array, n3, this.sectorsPerFat16);
        n3 += 2;
        SystemUtils.writeLittleEndianShort(array, n3, this.sectorsPerTrack);
        n3 += 2;
        SystemUtils.writeLittleEndianShort(array, n3, this.numberOfHeads);
        n3 += 2;
        SystemUtils.writeLittleEndianInt(array, n3, this.hiddenSectors);
        n3 += 4;
        SystemUtils.writeLittleEndianInt(array, n3, this.totalSectors32);
        n3 += 4;
        // The common fields end at relative offset 36. The FAT32 block fills offsets 36 to 63,
        // which moves the extended fields from 36 to 64. The type label therefore ends at 61 for
        // FAT12/16 and at 89 for FAT32.
        if (this.fatType == 3) {
            SystemUtils.writeLittleEndianInt(array, n3, this.sectorsPerFat32);
            SystemUtils.writeLittleEndianShort(array, n3 + 4, this.extFlags);
            SystemUtils.writeLittleEndianShort(array, n3 + 6, this.fsVersion);
            SystemUtils.writeLittleEndianInt(array, n3 + 8, this.rootClusterNumber);
            SystemUtils.writeLittleEndianShort(array, n3 + 12, this.fsInfoSector);
            SystemUtils.writeLittleEndianShort(array, n3 + 14, this.backupBootSector);
            System.arraycopy(this.reservedBytes, 0, array, n3 + 16, this.reservedBytes.length);
            n3 += 28;
        }
        // With fatType 4 the extended fields are skipped and the zero fill starts at offset 36.
        if (this.fatType == 1 || this.fatType == 2 || this.fatType == 3) {
            array[n3] = this.driveNumber;
            ++n3;
            array[n3] = this.reserved;
            ++n3;
            array[n3] = this.extendedBootSignature;
            ++n3;
            SystemUtils.writeLittleEndianInt(array, n3, this.volumeSerialNumber);
            n3 += 4;
            System.arraycopy(this.volumeLabel, 0, array, n3, this.volumeLabel.length);
            n3 += this.volumeLabel.length;
            System.arraycopy(this.fileSystemType, 0, array, n3, this.fileSystemType.length);
            n3 += this.fileSystemType.length;
        }
        for (int i = n3; i < n + 512; ++i) {
            array[i] = 0;
        }
        array[n + 510] = 85;
        array[n + 511] = -86;
        return 512;
    }
    
    /**
     * Counts data clusters to choose the type. Root directory sectors are rootEntryCount*32 bytes
     * rounded up to whole sectors. Reserved, FAT and root sectors are subtracted from the larger
     * total, and the rest is divided by sectorsPerCluster. Fewer than 4085 clusters gives FAT12,
     * 65525 or more gives FAT32, and anything in between gives FAT16. For example, 1000000
     * sectors, 1 reserved, 2 FATs of 245, 512 root entries (32 sectors) and 64 sectors per cluster
     * leave 999477 sectors, or 15616 clusters, so FAT16. totalSectors is set as a side effect. A
     * zero sectorsPerCluster or bytesPerSector throws ArithmeticException.
     */
    public int determineFatType() {
        final int rootEntryCount = this.rootEntryCount * 32;
        final int n = (rootEntryCount + (this.bytesPerSector - 1)) / this.bytesPerSector;
        this.totalSectors = Math.max(this.totalSectors16, this.totalSectors32);
        final int n2 = this.totalSectors - (this.reservedSectors + this.fatCount * this.sectorsPerFat + n);
        final int n3 = n2 / (this.sectorsPerCluster & 0xFF);
        if (n3 < 4085) {
            return 1;
        }
        if (n3 >= 65525) {
            return 3;
        }
        return 2;
    }
    
    /**
     * Reads the common fields from offset n, then the FAT12/16 extension. No length check; the
     * FAT size is taken before determineFatType counts the clusters. Always returns 512.
     */
    public int readBootSector(final byte[] array, final int n) {
        int n2 = n;
        System.arraycopy(array, n2, this.jumpCode, 0, this.jumpCode.length);
        int n3 = n2 + this.jumpCode.length;
        System.arraycopy(array, n3, this.oemName, 0, this.oemName.length);
        n3 += this.oemName.length;
        this.bytesPerSector = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.sectorsPerCluster = array[n3];
        ++n3;
        this.reservedSectors = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.fatCount = array[n3];
        ++n3;
        this.rootEntryCount = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.totalSectors16 = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.mediaDescriptor = array[n3];
        ++n3;
        this.sectorsPerFat16 = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.sectorsPerTrack = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.numberOfHeads = SystemUtils.readLittleEndianShort(array, n3);
        n3 += 2;
        this.hiddenSectors = SystemUtils.readLittleEndianInt(array, n3);
        n3 += 4;
        this.totalSectors32 = SystemUtils.readLittleEndianInt(array, n3);
        n3 += 4;
        this.sectorsPerFat = this.sectorsPerFat16;
        if (this.sectorsPerFat16 == 0) {
            // FAT32: the FAT size is the 32-bit field; the root directory's cluster (2, the first
            // after the FATs) is kept as the root region, one cluster of records
            this.sectorsPerFat32 = SystemUtils.readLittleEndianInt(array, n3);
            this.sectorsPerFat = this.sectorsPerFat32;
            this.rootClusterNumber = SystemUtils.readLittleEndianInt(array, n3 + 8);
            this.fsInfoSector = SystemUtils.readLittleEndianShort(array, n3 + 12);
            this.backupBootSector = SystemUtils.readLittleEndianShort(array, n3 + 14);
            this.rootEntryCount = (this.sectorsPerCluster & 0xff) * this.bytesPerSector >> 5;
        }
        // For FAT32 the extended fields are not read, so driveNumber, volumeSerialNumber,
        // volumeLabel and fileSystemType keep their earlier values. The type comes from the
        // cluster count, while the zero 16-bit FAT size only decides where sectorsPerFat is read
        // from.
        this.fatType = this.determineFatType();
        if (this.fatType == 1 || this.fatType == 2) {
            this.sectorsPerFat = this.sectorsPerFat16;
            this.driveNumber = array[n3];
            ++n3;
            this.reserved = array[n3];
            ++n3;
            this.extendedBootSignature = array[n3];
            ++n3;
            this.volumeSerialNumber = SystemUtils.readLittleEndianInt(array, n3);
            n3 += 4;
            System.arraycopy(array, n3, this.volumeLabel, 0, this.volumeLabel.length);
            n3 += this.volumeLabel.length;
            System.arraycopy(array, n3, this.fileSystemType, 0, this.fileSystemType.length);
            n3 += this.fileSystemType.length;
        }
        return 512;
    }
    
    /**
     * Divides n by n2 and walks clusterSizeLimits to the first limit that is not below the
     * quotient, returning the code at that index. Quotients up to 8400 and quotients above 4194304
     * both return 0, the latter by reaching the -1 terminator. For example, n = 1073741824 and n2
     * = 512 give 2097152, which stops at the sixth limit and returns 32. An n2 of 0 throws
     * ArithmeticException.
     */
    public byte getClusterSizeCode(final long n, final int n2) {
        final int n3 = 0;
        final int n4 = (int)(n / n2);
        int n5;
        for (n5 = n3; this.clusterSizeLimits[n5] < n4 && this.clusterSizeLimits[n5] != -1; ++n5) {}
        return this.clusterSizeCodes[n5];
    }
    
    /**
     * Sectors fitting in 16 bits go in totalSectors16, otherwise in totalSectors32. Sectors per
     * FAT are rounded up by dividing the data sectors by 256 x sectorsPerCluster + fatCount, halved
     * for FAT32.
     */
    public void computeSizes(final long n) {
        // n is a byte count. Divisions by bytesPerSector need it non-zero, so initBootSector,
        // formatFat32 or readBootSector must run first. 32 MB at 512 bytes per sector is 65536
        // sectors, the first count that goes into totalSectors32.
        final int n2 = (int)(n / this.bytesPerSector);
        if (n2 < 65536) {
            this.totalSectors16 = n2;
            this.totalSectors32 = 0;
            this.totalSectors = this.totalSectors16;
        }
        else {
            this.totalSectors16 = 0;
            this.totalSectors32 = n2;
            this.totalSectors = this.totalSectors32;
        }
        final int rootEntryCount = this.rootEntryCount * 32;
        final int n3 = (rootEntryCount + (this.bytesPerSector - 1)) / this.bytesPerSector;
        final int n4 = n2 - (this.reservedSectors + n3);
        // sectorsPerCluster must be set beforehand. With the 0 that initBootSector leaves, n5 is
        // fatCount alone, and for FAT32 (0+1)/2 is 0, so the division below throws
        // ArithmeticException. Worked for FAT16 with 4 sectors per cluster and 1 FAT: n5 = 1025,
        // and 65536 sectors minus 1 reserved and 32 root sectors leave 65503, so sectorsPerFat =
        // ceil(65503/1025) = 64.
        final int n5 = (256 * (this.sectorsPerCluster & 0xFF) + this.fatCount) / (this.fatType == 3 ? 2 : 1);
        this.sectorsPerFat = (n4 + (n5 - 1)) / n5;
        if (this.fatType == 3) {
            this.sectorsPerFat32 = this.sectorsPerFat;
        }
        else {
            // The mask keeps the low 16 bits, and the short cast turns values of 32768 and above
            // negative.
            this.sectorsPerFat16 = (short)(this.sectorsPerFat & 0xFFFF);
        }
    }
}
