/*
 * Builds, serializes and parses a FAT boot sector: initDefaults and setSize fill the fields for a
 * new volume, writeBootSector lays them into a 512-byte sector ending in 0x55 0xAA, and
 * readBootSector fills them back from a buffer. The FAT type decides which extended fields exist
 * and which defaults apply. readBootSector derives it with detectFatType from the data-cluster
 * count, while for a new volume the caller sets it with setFatType before initDefaults, because
 * initDefaults, setSize and writeBootSector all branch on it. setSize divides by bytesPerSector
 * and uses rootEntryCount, sectorsPerCluster and fatCount, so those must be set first.
 */
package alvodor;

public class FatBootSector
{
    /**
     * Holds one of the TYPE_ constants; the constructor starts it at TYPE_UNKNOWN, for which
     * writeBootSector writes neither the FAT32 block nor the extended fields.
     */
    int fatType;

    byte fatCount;
    byte sectorsPerCluster;
    int bytesPerSector;
    int reservedSectors;
    int rootEntryCount;
    int totalSectors16;
    int totalSectors32;
    /**
     * Derived: setSize and detectFatType set it to whichever of the 16-bit and 32-bit counts is in
     * use.
     */
    int totalSectors;
    int sectorsPerFat16;
    int sectorsPerFat32;
    /**
     * Derived: setSize computes it and copies it into sectorsPerFat16 or sectorsPerFat32,
     * readBootSector takes it from whichever on-disk field is nonzero, and detectFatType reads it.
     */
    int sectorsPerFat;
    byte[] volumeLabel = new byte[11];
    byte[] fsType = new byte[8];
    byte mediaDescriptor;
    int sectorsPerTrack;
    int headCount;
    int hiddenSectors;
    byte driveNumber;
    byte reserved;
    byte bootSignature;
    int volumeSerial;
    byte[] oemName = new byte[8];
    byte[] jumpCode = new byte[3];
    int extFlags;
    int fsVersion;
    int rootCluster;
    int fsInfoSector;
    int backupBootSector;
    byte[] bootCode = new byte[12];
    
    public static final int TYPE_FAT12 = 1;
    public static final int TYPE_FAT16 = 2;
    public static final int TYPE_FAT32 = 3;
    public static final int TYPE_UNKNOWN = 4;

    String fat12Label = "FAT12   ";
    String fat16Label = "FAT16   ";
    String fat32Label = "FAT32   ";
    
    /**
     * Ascending cluster-count limits ending in the -1 sentinel that stops lookupClusterCode's
     * scan; entry k pairs with clusterSizeCodes[k], so both arrays must stay the same length.
     */
    private int[] clusterThresholds = { 8400, 32680, 256 * 1024, 512 * 1024, 1024 * 1024, 2048 * 1024, 4096 * 1024, -1 };
    private byte[]  clusterSizeCodes = { 0, 2, 4, 8, 16, 32, 64, 0 };

    FatBootSector()
    {
        fatType = TYPE_UNKNOWN;
    }

    public void setFatType(int type)
    {
        this.fatType = type;
    }

    public int getFatType()
    {
        return fatType;
    }

    /**
     * Fills the fields for a new volume according to the current fatType, so setFatType must come
     * first; sectorsPerCluster is left 0, and for non-FAT32 types totalSectors16 and
     * sectorsPerFat16 keep their old values until setSize.
     */
    public void initDefaults()
    {
        jumpCode[0] = (byte) 0xeb;
        jumpCode[1] = (byte) 0x3e;
        jumpCode[2] = (byte) 0x90;
        ByteUtil.copyAscii("MSWIN4.1", oemName, oemName.length);

        bytesPerSector = 512;
        sectorsPerCluster = 0;
        if (fatType == TYPE_FAT32)
            reservedSectors = 32;
        else
            reservedSectors = 1;
        fatCount = 1;
        if (fatType == TYPE_FAT32)
            rootEntryCount = 0;
        else
            rootEntryCount = 512;
        if (fatType == TYPE_FAT32)
        {
            sectorsPerFat16 = 0;
            totalSectors16 = 0;
        }
        mediaDescriptor = (byte) 0xf8;
        sectorsPerTrack = 63;
        headCount       = 255;
        hiddenSectors = 63;
        totalSectors32 = 0;

        if (fatType == TYPE_FAT32)
        {
            extFlags = 0;
            fsVersion = 0;
            rootCluster = 2;
            fsInfoSector = 1;
            backupBootSector = 6;
            ByteUtil.copyAscii(fat32Label, fsType, fsType.length);
        }
        else // fat12/fat16
        {
            ByteUtil.copyAscii(fat16Label, fsType, fsType.length);
        }
        
        driveNumber = (byte) 0x80;
        reserved = 0;
        bootSignature = 0x29;
        volumeSerial = 0;
        for (int i = 0; i < volumeLabel.length; i ++)
            volumeLabel[i] = ' ';

        fatCount = 1;
    }

    /**
     * Returns 2 for FAT16, 4 for FAT32, and 0 for both FAT12 and TYPE_UNKNOWN.
     */
    public int getFatEntryBytes()
    {
        if (fatType == TYPE_FAT16) return 2;
        else if (fatType == TYPE_FAT32) return 4;
        else return 0;
    }

    /**
     * Pads with spaces up to the 11-byte field before copying, so "DATA" becomes "DATA" plus seven
     * spaces; a null label throws NullPointerException at label.length().
     */
    public void setVolumeLabel(String label)
    {

        //  pad with whitespace
        for (int i = label.length(); i < volumeLabel.length; i ++)
            label += " ";

        ByteUtil.copyAscii(label, volumeLabel, volumeLabel.length);
    }

    /**
     * Needs 512 bytes from ptr, otherwise returns -1. The extended fields are written only for
     * FAT12, FAT16 and FAT32.
     */
    public int writeBootSector(byte[] buf, int ptr)
    {
        if (buf.length - ptr < 0x200)
            return -1;
        // start stays at the sector's first byte, so the zero fill and the signature at 0x1FE are
        // placed relative to it however far ptr has moved.
        int start = ptr;

        System.arraycopy(jumpCode, 0, buf, ptr, jumpCode.length);
        ptr += jumpCode.length;
        System.arraycopy(oemName, 0, buf, ptr, oemName.length);
        ptr += oemName.length;

        // The common fields from here through totalSectors32 end at offset 36 from start: 3 jump
        // bytes, 8 name bytes, then 25 bytes of counts.
        ByteUtil.writeShort(buf, ptr, bytesPerSector);
        ptr += 2;
        buf[ptr ++] = (byte) (0xff & sectorsPerCluster);
        ByteUtil.writeShort(buf, ptr, reservedSectors);
        ptr += 2;
        buf[ptr ++] = (byte) (0xff & fatCount);

        ByteUtil.writeShort(buf, ptr, rootEntryCount);
        ptr += 2;
        ByteUtil.writeShort(buf, ptr, totalSectors16);
        ptr += 2;
        buf[ptr ++] = (byte) (0xff & mediaDescriptor);
        ByteUtil.writeShort(buf, ptr, sectorsPerFat16);
        ptr += 2;
        ByteUtil.writeShort(buf, ptr, sectorsPerTrack);
        ptr += 2;
        ByteUtil.writeShort(buf, ptr, headCount);
        ptr += 2;
        ByteUtil.writeInt(buf, ptr, hiddenSectors);
        ptr += 4;
        ByteUtil.writeInt(buf, ptr, totalSectors32);
        ptr += 4;

        // The FAT32 block adds 28 bytes, moving the extended fields from offset 36 to offset 64.
        if (fatType == TYPE_FAT32)
        {
            ByteUtil.writeInt(buf, ptr, sectorsPerFat32);
            ptr += 4;
            ByteUtil.writeShort(buf, ptr, extFlags);
            ptr += 2;
            ByteUtil.writeShort(buf, ptr, fsVersion);
            ptr += 2;
            ByteUtil.writeInt(buf, ptr, rootCluster);
            ptr += 4;
            ByteUtil.writeShort(buf, ptr, fsInfoSector);
            ptr += 2;
            ByteUtil.writeShort(buf, ptr, backupBootSector);
            ptr += 2;
            System.arraycopy(bootCode, 0, buf, ptr, bootCode.length);
            ptr += bootCode.length;
        }

        // These 26 bytes end at offset 62 for FAT12 and FAT16 or at offset 90 for FAT32;
        // TYPE_UNKNOWN skips them, so the sector is zero from offset 36 up to the signature.
        if (fatType == TYPE_FAT12 || fatType == TYPE_FAT16 || fatType == TYPE_FAT32)
        {
            buf[ptr ++] = (byte) (0xff & driveNumber);
            buf[ptr ++] = (byte) (0xff & reserved);
            buf[ptr ++] = (byte) (0xff & bootSignature);
            ByteUtil.writeInt(buf, ptr, volumeSerial);
            ptr += 4;
            System.arraycopy(volumeLabel, 0, buf, ptr, volumeLabel.length);
            ptr += volumeLabel.length;
            System.arraycopy(fsType, 0, buf, ptr, fsType.length);
            ptr += fsType.length;
        }

        // Clears the rest of the sector.
        for (int i = ptr; i < start + 512; i++)
            buf[i] = 0;

        // Boot signature bytes at offsets 510 and 511 of the sector.
        buf[start + 0x1fe] = 0x55;
        buf[start + 0x1ff] = (byte) 0xaa;

        // Reports 512 bytes written whatever the FAT type; -1 is the only other result.
        return 512;
    }

    /**
     * Classifies by data-cluster count. With 512 root entries and 512-byte sectors,
     * root_dir_sectors is 32; then 20000 total sectors, 1 reserved sector, one FAT of 20 sectors
     * and 4 sectors per cluster give (20000 - 53) / 4 = 4986 clusters, which is FAT16.
     */
    public int detectFatType()
    {
        int root_dir_sectors = (rootEntryCount * 32 + (bytesPerSector - 1)) / bytesPerSector;
        
        // Also stores totalSectors; setSize zeroes the unused count of the pair, so the max picks
        // the count in use.
        totalSectors = Math.max(totalSectors16, totalSectors32);

        // Reads sectorsPerFat, so readBootSector or setSize must have set it; the detected type is
        // only returned, not stored in fatType.
        int data_sectors = totalSectors - (reservedSectors + fatCount * sectorsPerFat + root_dir_sectors);

        // A zero sectorsPerCluster throws ArithmeticException here.
        int clusters = data_sectors / (0xff & sectorsPerCluster);

        if (clusters < 4085)
            return TYPE_FAT12;
        else if (clusters >= 65525)
            return TYPE_FAT32;
        else
            return TYPE_FAT16;
    }

    /**
     * sectorsPerFat is taken from the boot sector before detectFatType uses it.
     */
    public int readBootSector(byte[] buf, int ptr)
    {
        System.arraycopy(buf, ptr, jumpCode, 0, jumpCode.length);
        ptr += jumpCode.length;
        System.arraycopy(buf, ptr, oemName, 0, oemName.length);
        ptr += oemName.length;

        bytesPerSector = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        sectorsPerCluster = buf[ptr ++];

        reservedSectors = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        fatCount = buf[ptr ++];

        rootEntryCount = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        totalSectors16 = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        mediaDescriptor = buf[ptr ++];
        sectorsPerFat16 = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        sectorsPerTrack = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        headCount = ByteUtil.readShort(buf, ptr);
        ptr += 2;
        hiddenSectors = ByteUtil.readInt(buf, ptr);
        ptr += 4;
        totalSectors32 = ByteUtil.readInt(buf, ptr);
        ptr += 4;

        // When sectorsPerFat16 is 0, the 32-bit count is read at offset 36 without advancing ptr,
        // so the FAT32 branch below reads the same four bytes again into sectorsPerFat32.
        sectorsPerFat = (sectorsPerFat16 != 0) ? sectorsPerFat16 : ByteUtil.readInt(buf, ptr);

        fatType = detectFatType();

        if (fatType == TYPE_FAT32)
        {
            sectorsPerFat32 = ByteUtil.readInt(buf, ptr);
            ptr += 4;
            extFlags = ByteUtil.readShort(buf, ptr);
            ptr += 2;
            fsVersion = ByteUtil.readShort(buf, ptr);
            ptr += 2;
            rootCluster = ByteUtil.readInt(buf, ptr);
            ptr += 4;
            fsInfoSector = ByteUtil.readShort(buf, ptr);
            ptr += 2;
            backupBootSector = ByteUtil.readShort(buf, ptr);
            ptr += 2;
            System.arraycopy(buf, ptr, bootCode, 0, bootCode.length);
            ptr += bootCode.length;
        }

        // ptr sits at offset 36 for FAT12 and FAT16, or at 64 for FAT32, when these extended
        // fields are read.
        if (fatType == TYPE_FAT12 || fatType == TYPE_FAT16 || fatType == TYPE_FAT32)
        {
            driveNumber = buf[ptr ++];
            reserved = buf[ptr ++];
            bootSignature = buf[ptr ++];
            volumeSerial = ByteUtil.readInt(buf, ptr);
            ptr += 4;
            System.arraycopy(buf, ptr, volumeLabel, 0, volumeLabel.length);
            ptr += volumeLabel.length;
            System.arraycopy(buf, ptr, fsType, 0, fsType.length);
            ptr += fsType.length;
        }

        // Returns 512 as the sector size, not as the count of bytes parsed.
        return 512;
    }

    /**
     * Divides diskSize by bootSectorSize and returns the code of the first threshold not below
     * that count. For example, 10,000,000 / 512 = 19531 passes 8400 and stops at 32680, giving
     * code 2. A count above 4096*1024 reaches the -1 entry and gets code 0.
     */
    public byte lookupClusterCode(long diskSize, int bootSectorSize)
    {
        int clusterCount = (int) (diskSize / bootSectorSize);

        int code = 0;
        while (clusterThresholds[code] < clusterCount && clusterThresholds[code] != -1)
            code ++;

        return clusterSizeCodes[code];
    }

    /**
     * Example: 16 MiB at 512 bytes per sector is 32768 sectors and goes into the 16-bit field;
     * counts of 65536 and up go into totalSectors32 instead, and the 16-bit field is zeroed.
     */
    public void setSize(long size)
    {
        int sectorCount = (int) (size / bytesPerSector);
        if (sectorCount < 65536)
        {
            totalSectors16 = sectorCount;
            totalSectors32 = 0;

            totalSectors = sectorCount;
        }
        else
        {
            totalSectors16 = 0;
            totalSectors32 = sectorCount;

            totalSectors = totalSectors32;
        }

        // Worked example with 512 root entries, 1 reserved sector, 4 sectors per cluster and one
        // FAT: 32768 sectors give 32735 data sectors and a divisor of 1025, and (32735 + 1024) /
        // 1025 = 32 sectors per FAT; adding clusterDivisor - 1 rounds up.
        int root_dir_sectors = (rootEntryCount * 32 + (bytesPerSector - 1)) / bytesPerSector;
        int data_sectors = sectorCount - (reservedSectors + root_dir_sectors);

        // With sectorsPerCluster still 0 from initDefaults, the divisor is just fatCount; if both
        // are 0 the division below throws ArithmeticException.
        int clusterDivisor = 256 * (0xff & sectorsPerCluster) + fatCount;
        // FAT32 halves the divisor with integer division; for example, 8 sectors per cluster and
        // one FAT give 2049 / 2 = 1024.
        if (fatType == TYPE_FAT32)
            clusterDivisor /= 2;
        sectorsPerFat = (data_sectors + (clusterDivisor - 1)) / clusterDivisor;
        if (fatType == TYPE_FAT32)
            sectorsPerFat32 = sectorsPerFat;
        else
            sectorsPerFat16 = (short) (sectorsPerFat & 0xffff);
    }
}
