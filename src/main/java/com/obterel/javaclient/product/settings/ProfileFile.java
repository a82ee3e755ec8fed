/*
 * Keeps a settings profile as plain fields and moves it between two byte forms: a packed
 * little-endian image that parse reads and serialize writes, and a saved form that save builds and
 * load reads back. Each read or write method walks one section field by field, taking a buffer
 * offset and returning the offset just past the bytes it handled, so the methods chain in a fixed
 * section order. save puts each section behind a text header and a decimal checksum and hands the
 * result to PacketCrypto.encodeHeader. load decodes it, parses every section into a scratch
 * ProfileFile and copies over only the field groups selected by its bit mask. The Len values save
 * writes are lengths recorded by the read methods, so a profile is expected to be parsed before it
 * is saved.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.SystemUtils;
import java.util.Vector;

/**
 * Settings image made of named sections (Users, GeneralInfo, NetInfo, ...),
 * each stored with a text header and a checksum.
 */
public class ProfileFile {

    /**
     * Only HEADER_BLOCK_SIZE, SHORT_BLOCK_SIZE and MAX_DATA_SIZE reach the layout, by sizing
     * extraBlockD, extraBlockE and extraDataB below. readAnms and writeAnms copy those fields by
     * their own length, so changing one of these constants shifts every later offset in the ANMS
     * section and makes older images unreadable.
     */
    public static final int INT_SIZE = 4;
    public static final int LARGE_BLOCK_SIZE = 64;
    public static final int HEADER_BLOCK_SIZE = 36;
    public static final int MAX_USERS = 100;
    public static final int MAX_NETS = 100;
    public static final int SHORT_BLOCK_SIZE = 32;
    public static final int KEY_BLOCK_SIZE = 68;
    public static final int MAX_DATA_SIZE = 260;
    public static final int ID_SIZE = 20;
    /**
     * readExtend rejects a section whose first int differs from MAGIC_HEADER or whose
     * securityCounterB differs from MAGIC_GENERAL. readBigData rejects one whose first int differs
     * from MAGIC_ANMS. Each rejection returns -1, which parse and readSection pass on as failure.
     */
    public static final int MAGIC_HEADER = 17753;
    public static final int MAGIC_GENERAL = 20535;
    public static final int MAGIC_SECURITY = 22121;
    public static final int MAGIC_ANMS = 16972;
    public static final int MAX_CUST_ENTRIES = 10;
    public static final int LOCK_BLOCK_SIZE = 64;
    public static final int NAME_MAX_LENGTH = 256;
    /**
     * flags uses bit 0 for isEnabled and bits 1 and 2 for getMode; extraFlags uses bit 0 for
     * isLocked and the value 128 for isReadOnly.
     */
    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    public static final int FLAG_BIT_8 = 8;
    public static final int FLAG_A_BIT_1 = 1;
    public static final int FLAG_A_BIT_2 = 2;
    public static final int FLAG_A_BIT_4 = 4;
    public static final int FLAG_B_BIT_1 = 1;
    public static final int FLAG_B_BIT_2 = 2;
    public static final int FLAG_B_BIT_4 = 4;
    public static final int FLAG_B_BIT_8 = 8;
    public static final int FLAG_BIT_128 = 128;
    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int FLAG_G_BIT_1 = 1;
    public static final int FLAG_G_BIT_2 = 2;
    public static final int FLAG_G_BIT_4 = 4;
    /**
     * The values from 256 to 65536 are the group bits tested by load: 256 general info, 512
     * pinNumber, the limits and securityCounterG/H, 1024 the enable bit with keyA to keyC, 2048
     * counterA with keyD and keyE, 4096 the ANMS tables and related flags, 8192 the mode bits with
     * security and ANMS blocks, 16384 net counters and the big key table, 32768 security codes and
     * big blocks, and 65536 the Extend prefix bytes.
     */
    public static final int FLAG_BIT_256 = 256;
    public static final int FLAG_BIT_512 = 512;
    public static final int FLAG_BIT_1024 = 1024;
    public static final int FLAG_BIT_2048 = 2048;
    public static final int FLAG_BIT_4096 = 4096;
    public static final int FLAG_BIT_8192 = 8192;
    public static final int FLAG_BIT_16384 = 16384;
    public static final int FLAG_BIT_32768 = 32768;
    public static final int FLAG_BIT_65536 = 65536;
    /**
     * 130816 is the sum of the nine bits FLAG_BIT_256 to FLAG_BIT_65536, that is 131072 minus 256.
     * load turns selector bit 4 into this value plus 2, giving 130818, which takes the users and
     * every group.
     */
    public static final int ALL_FLAGS = 130816;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE_ALT = 1;
    public static final int MODE_ZERO_ALT = 0;
    public static final int MODE_ONE_ALT2 = 1;

    /**
     * Set from the length argument of parse and only returned by getTotalLength; it is not
     * compared with the bytes the readers consume.
     */
    int totalLength;
    private int versionMajor;
    private int versionMinor;
    private int versionBuild;
    /**
     * readGeneralInfo accepts the image only when this short reads 4; writeGeneralInfo writes it
     * back as stored.
     */
    private int dataType;
    private int dataLength;
    /**
     * Its fixed 20 bytes are copied whole by readGeneralInfo and writeGeneralInfo, which makes
     * GeneralInfo 36 bytes long.
     */
    byte[] dataBytes = new byte[20];
    /**
     * Set by parse from the int before the user records, by readSection from the Users length
     * divided by 196, and by writeUsers from users.size().
     */
    int userCount;
    /**
     * LoginInfo records in image order. readUsers clears and refills it, writeUsers writes every
     * element, and load may swap in a shallow copy of a loaded list.
     */
    Vector users = new Vector();
    /**
     * Bit 0 is the enabled bit and bits 1 and 2 hold the mode. load copies bit 0 under mask 1024
     * and bits 1 and 2 under mask 8192, keeping the other bits.
     */
    private int flags;
    byte[] keyA = new byte[4];
    byte[] keyB = new byte[4];
    byte[] keyC = new byte[4];
    /**
     * Eight bytes of the NetInfo section, shown by getSerial.
     */
    byte[] serial = new byte[8];
    int counterA;
    byte[] keyD = new byte[4];
    byte[] keyE = new byte[4];
    int pinNumber;
    int limitA;
    int limitB;
    int limitC;
    int anmsCountA;
    int anmsCountB;
    int anmsCountC;
    /**
     * Filled by the constructor with 100 rows of 4 bytes. readSecurityInfo and writeSecurityInfo
     * pass the same 100 and 4 to scatterBytes and gatherBytes, so the allocation and both calls
     * must change together.
     */
    byte[][] anmsKeys;
    byte[][] anmsValues;
    int anmsModeA;
    int anmsModeB;
    int anmsEntryCount;
    /**
     * 100 rows of 6 bytes; anmsEntryCount limits how many of them load copies.
     */
    byte[][] anmsEntries;
    byte[] anmsBlock = new byte[36];
    int extraCounterA;
    byte[] extraBytesA = new byte[36];
    int extraCounterB;
    byte[] extraBytesB = new byte[36];
    int extraCounterC;
    int extraCounterD;
    int extraCounterE;
    byte[] extraBlockA = new byte[68];
    int extraCounterF;
    byte[] extraBlockB = new byte[36];
    int extraCounterG;
    /**
     * Bit 0 is the locked bit and bit 7 (value 128) the read-only bit; load copies the whole int
     * under mask 8192.
     */
    int extraFlags;
    byte[] extraBlockC = new byte[36];
    int extraCounterH;
    byte[] extraDataA = new byte[260];
    byte[] extraDataB = new byte[MAX_DATA_SIZE];
    byte[] extraBlockD = new byte[HEADER_BLOCK_SIZE];
    byte[] extraBlockE = new byte[SHORT_BLOCK_SIZE];
    int extraCounterI;
    int extraCounterJ;
    int netCounterA;
    int netCounterB;
    int netCounterC;
    int netCounterD;
    int netCounterE;
    int netCounterF;
    int netCounterG;
    int netCounterH;
    byte[] netBlockA = new byte[8];
    int netCounterI;
    int netCounterJ;
    byte netTypeA;
    /**
     * Stored code from the Cust section. getCategory and setCategory translate between it and a
     * public number, so it is not the value callers see.
     */
    byte category;
    int netShort;
    byte netByteA;
    byte netByteB;
    byte netByteC;
    byte netByteD;
    byte[] netBlockB = new byte[12];
    int securityMagic;
    byte[] securityBlockA = new byte[8];
    byte[] securityBlockB = new byte[8];
    byte[] securityBlockC = new byte[48];
    int securityCounterA;
    int securityCounterB;
    int securityCounterC;
    byte securityByteA;
    byte securityByteB;
    byte securityByteC;
    byte securityByteD;
    byte securityByteE;
    byte securityByteF;
    byte[] securityBlockD = new byte[2];
    byte[] securityBlockE = new byte[48];
    byte[] securityBlockF = new byte[36];
    byte[] securityBlockG = new byte[32];
    byte[] securityBlockH = new byte[66];
    byte[] securityBlockI = new byte[62];
    int securityCounterD;
    int securityCounterE;
    byte[] securityBlockJ = new byte[48];
    byte[] securityBlockK = new byte[48];
    int securityCounterF;
    byte securityFlagA;
    byte securityFlagB;
    byte securityFlagC;
    byte securityFlagD;
    byte securityFlagE;
    byte securityFlagF;
    byte securityFlagG;
    byte securityFlagH;
    byte securityFlagI;
    byte securityFlagJ;
    byte securityFlagK;
    byte securityFlagL;
    int securityCounterG;
    int securityCounterH;
    byte securityCodeA;
    byte securityCodeB;
    byte securityCodeC;
    byte securityCodeD;
    byte securityCodeE;
    byte securityCodeF;
    byte securityCodeG;
    byte securityCodeH;
    byte securityCodeI;
    byte securityCodeJ;
    byte securityCodeK;
    byte securityCodeL;
    byte securityCodeM;
    byte securityCodeN;
    byte securityCodeO;
    byte securityCodeP;
    byte custByteA;
    byte custByteB;
    byte custByteC;
    byte custByteD;
    byte custByteE;
    byte custByteF;
    byte custByteG;
    byte custByteH;
    byte[] custBlockA = new byte[4];
    byte[] custBlockB = new byte[4];
    int custShort;
    byte custByteI;
    byte custByteJ;
    byte[] custBlockC = new byte[20];
    byte custByteK;
    byte[] custBlockD = new byte[3];
    byte[] custBlockE = new byte[52];
    /**
     * parse fills it from the 24 bytes between the Extend section and the BigData length.
     */
    byte[] extendBlock = new byte[24];
    /**
     * Declared byte count of the BigData content after its own four-byte length field.
     * writeBigData writes it as that prefix and pads the content up to it.
     */
    int bigDataLength;
    int bigDataMagic;
    byte[] bigBlockA = new byte[64];
    int bigCounterA;
    byte[][] bigKeys;
    /**
     * One int per bigKeys row, read and written between that row's key and value.
     */
    int[] bigCounters = new int[10];
    byte[][] bigValues;
    byte[][] bigEntries;
    byte[] bigBlockB = new byte[8];
    byte[][] bigRecords;
    int bigCounterB;
    byte[] bigBlockC = new byte[32];
    byte[] bigBlockD = new byte[32];
    byte[][] bigRecords2;
    int bigCounterC;
    int bigCounterD;
    byte[] bigBlockE = new byte[32];
    byte bigByteA;
    byte bigByteB;
    byte bigByteC;
    byte bigByteD;
    byte bigByteE;
    byte[] bigBlockF = new byte[3];
    byte[] bigBlockG = new byte[20];
    byte[] bigBlockH = new byte[32];
    byte[] bigBlockI = new byte[32];
    byte[] bigBlockJ = new byte[8];
    int bigCounterE;
    int bigCounterF;
    byte[] bigBlockK = new byte[48];
    byte[] bigBlockL = new byte[66];
    byte[] bigBlockM = new byte[258];
    byte[] bigBlockN = new byte[32];
    byte[] bigBlockO = new byte[32];
    byte[] bigBlockP = new byte[32];
    byte bigByteF;
    byte[] bigBlockQ = new byte[3];
    byte[] bigBlockR = new byte[32];
    byte[] bigBlockS = new byte[32];
    byte[] bigBlockT = new byte[32];
    byte[] bigBlockU = new byte[32];
    byte[] bigBlockV = new byte[48];
    byte[] bigBlockW = new byte[258];
    byte[] bigBlockX = new byte[2];

    // After parsing, these hold the byte length of each section.
    int generalSectionStart = 0;
    /**
     * Each reader first stores its start offset in its field and, just before returning, replaces
     * it with end minus start. For example, readNetInfo called at offset 300 ends at 352 and
     * leaves 52.
     */
    int netSectionStart = 0;
    int securitySectionStart = 0;
    int anmsSectionStart = 0;
    /**
     * Unlike its neighbours this holds the size of one user record, set to 196 by readUsers. save
     * multiplies it by users.size() for the Users Len, so it is 0 until readUsers has run.
     */
    int usersSectionLength = 0;
    int custSectionStart = 0;
    int extendSectionStart = 0;
    /**
     * Set by parse to bigDataLength, not by readBigData. save uses it both as the BigData Len and
     * as the number of bytes it shifts over the length prefix.
     */
    int bigDataSectionStart = 0;

    /**
     * Header tags and values that save writes through writeStrings and load matches through
     * readStrings. load refuses any section whose Ver value is not TAG_VERSION.
     */
    static final String TAG_VERSION = "V200";
    static final String TAG_BINARY = "Binary";
    static final String TAG_ASCII = "ASCII";
    static final String TAG_NAME = "Name=";
    static final String TAG_VER = "Ver=";
    static final String TAG_TYPE = "Type=";
    static final String TAG_LEN = "Len=";
    static final String TAG_DATA = "Data=";
    static final String TAG_CHECKSUM = "Checksum=";
    /**
     * Section names in the order save writes them; readSection picks the reader by comparing the
     * name value against these.
     */
    static final String SECTION_USERS = "Users";
    static final String SECTION_GENERAL_INFO = "GeneralInfo";
    static final String SECTION_NET_INFO = "NetInfo";
    static final String SECTION_SECURITY_INFO = "SecurityInfo";
    static final String SECTION_ANMS = "ANMS";
    static final String SECTION_CUST = "Cust";
    static final String SECTION_EXTEND = "Extend";
    static final String SECTION_BIG_DATA = "BigData";

    /**
     * Allocates the row tables. The readers and writers copy exactly these row counts and sizes,
     * so the sizes decide how many bytes each table takes in the image. That is 100×4 keys, 100×4
     * values and 100×6 entries for the security tables, 10×32 and 4×64 big records, and ten rows
     * of 64, 256 and 8 bytes for the big key table.
     */
    public ProfileFile() {
        anmsKeys = new byte[100][];
        for (int i = 0; i < 100; i++) {
            anmsKeys[i] = new byte[4];
        }
        anmsValues = new byte[100][];
        for (int i = 0; i < 100; i++) {
            anmsValues[i] = new byte[4];
        }
        anmsEntries = new byte[100][];
        for (int i = 0; i < 100; i++) {
            anmsEntries[i] = new byte[6];
        }
        bigRecords = new byte[10][];
        for (int i = 0; i < bigRecords.length; i++) {
            bigRecords[i] = new byte[32];
        }
        bigRecords2 = new byte[4][];
        for (int i = 0; i < bigRecords2.length; i++) {
            bigRecords2[i] = new byte[64];
        }
        bigKeys = new byte[10][];
        for (int i = 0; i < 10; i++) {
            bigKeys[i] = new byte[64];
        }
        bigValues = new byte[10][];
        for (int i = 0; i < 10; i++) {
            bigValues[i] = new byte[256];
        }
        bigEntries = new byte[10][];
        for (int i = 0; i < 10; i++) {
            bigEntries[i] = new byte[8];
        }
    }

    /**
     * Reads three version ints, the dataType and dataLength shorts and 20 data bytes, 36 bytes in
     * all. It returns the offset after them, or -1 when dataType is not 4.
     */
    int readGeneralInfo(byte[] buff, int pos, int max) {
        int pos2 = pos;
        generalSectionStart = pos2;
        versionMajor = SystemUtils.readLittleEndianInt(buff, pos2);
        int pos3 = pos2 + 4;
        versionMinor = SystemUtils.readLittleEndianInt(buff, pos3);
        int pos4 = pos3 + 4;
        versionBuild = SystemUtils.readLittleEndianInt(buff, pos4);
        int pos5 = pos4 + 4;
        dataType = SystemUtils.readLittleEndianShort(buff, pos5);
        int pos6 = pos5 + 2;
        dataLength = SystemUtils.readLittleEndianShort(buff, pos6);
        int pos7 = pos6 + 2;
        // The check comes after the header fields are stored. A rejected image therefore still
        // leaves its version, dataType and dataLength here, and generalSectionStart keeps the
        // start offset instead of a length.
        if (this.dataType != 4) {
            return -1;
        }
        System.arraycopy(buff, pos7, this.dataBytes, 0, this.dataBytes.length);
        int pos8 = pos7 + this.dataBytes.length;
        // The start offset becomes the section length: 4 + 4 + 4 + 2 + 2 + 20 = 36.
        this.generalSectionStart = pos8 - this.generalSectionStart;
        return pos8;
    }

    /**
     * Reads n records with LoginInfo.readFrom, each call returning the offset after its record,
     * and returns the offset after the last one. The caller supplies n, either from the count int
     * in parse or from the section length in readSection.
     */
    int readUsers(byte[] buff, int pos, int max, int n) {
        int pos2 = pos;
        // fixed size of one user record
        this.usersSectionLength = 196;
        // Clearing first makes a repeated read replace the list rather than append to it. With n
        // of 0 the list ends empty and pos comes back unchanged.
        this.users.clear();
        for (int i = 0; i < n; i++) {
            LoginInfo ui = new LoginInfo();
            pos2 = ui.readFrom(buff, pos2);
            this.users.add(ui);
        }
        return pos2;
    }

    /**
     * Reads twelve fields in fixed order: flags, three 4-byte keys, the 8-byte serial, counterA,
     * two more keys, pinNumber and three limits. That is 52 bytes in all, and the length is
     * recorded in netSectionStart.
     */
    int readNetInfo(byte[] buff, int pos, int max) {
        int pos2 = pos;
        this.netSectionStart = pos2;
        this.flags = SystemUtils.readLittleEndianInt(buff, pos2);
        int pos3 = pos2 + 4;
        System.arraycopy(buff, pos3, this.keyA, 0, 4);
        int pos4 = pos3 + 4;
        System.arraycopy(buff, pos4, this.keyB, 0, 4);
        int pos5 = pos4 + 4;
        System.arraycopy(buff, pos5, this.keyC, 0, 4);
        int pos6 = pos5 + 4;
        System.arraycopy(buff, pos6, this.serial, 0, 8);
        int pos7 = pos6 + 8;
        this.counterA = SystemUtils.readLittleEndianInt(buff, pos7);
        int pos8 = pos7 + 4;
        System.arraycopy(buff, pos8, this.keyD, 0, 4);
        int pos9 = pos8 + 4;
        System.arraycopy(buff, pos9, this.keyE, 0, 4);
        int pos10 = pos9 + 4;
        this.pinNumber = SystemUtils.readLittleEndianInt(buff, pos10);
        int pos11 = pos10 + 4;
        this.limitA = SystemUtils.readLittleEndianInt(buff, pos11);
        int pos12 = pos11 + 4;
        this.limitB = SystemUtils.readLittleEndianInt(buff, pos12);
        int pos13 = pos12 + 4;
        this.limitC = SystemUtils.readLittleEndianInt(buff, pos13);
        int pos14 = pos13 + 4;
        this.netSectionStart = pos14 - this.netSectionStart;
        return pos14;
    }

    /**
     * Reads three counts, 100 key rows, 100 value rows, three more ints, 100 entry rows and a
     * 36-byte block. Each scatterBytes call returns the offset after the rows it filled, and that
     * offset becomes the start of the next field.
     */
    int readSecurityInfo(byte[] buff, int pos, int max) {
        int pos2 = pos;
        this.securitySectionStart = pos2;
        // The counts are stored as read and do not limit how many rows are read here. load later
        // copies only as many rows as anmsCountC and anmsEntryCount allow, capped at 100.
        this.anmsCountA = SystemUtils.readLittleEndianInt(buff, pos2);
        pos2 += 4;
        this.anmsCountB = SystemUtils.readLittleEndianInt(buff, pos2);
        pos2 += 4;
        this.anmsCountC = SystemUtils.readLittleEndianInt(buff, pos2);
        pos2 += 4;
        int pos3 = SystemUtils.scatterBytes(buff, pos2, this.anmsKeys, 100, 4);
        int pos4 = SystemUtils.scatterBytes(buff, pos3, this.anmsValues, 100, 4);
        this.anmsModeA = SystemUtils.readLittleEndianInt(buff, pos4);
        int pos5 = pos4 + 4;
        this.anmsModeB = SystemUtils.readLittleEndianInt(buff, pos5);
        int pos6 = pos5 + 4;
        this.anmsEntryCount = SystemUtils.readLittleEndianInt(buff, pos6);
        int pos7 = pos6 + 4;
        int pos8 = SystemUtils.scatterBytes(buff, pos7, this.anmsEntries, 100, 6);
        System.arraycopy(buff, pos8, this.anmsBlock, 0, 36);
        int pos9 = pos8 + 36;
        this.securitySectionStart = pos9 - this.securitySectionStart;
        return pos9;
    }

    /**
     * Reads the fixed 844-byte ANMS layout: ints interleaved with blocks of 36, 68, 260 and 32
     * bytes, each copied by its field's length. It then records 844 in anmsSectionStart.
     */
    int readAnms(byte[] buff, int pos, int max) {
        int pos2 = pos;
        this.anmsSectionStart = pos2;
        this.extraCounterA = SystemUtils.readLittleEndianInt(buff, pos2);
        int pos3 = pos2 + 4;
        System.arraycopy(buff, pos3, this.extraBytesA, 0, this.extraBytesA.length);
        int pos4 = pos3 + this.extraBytesA.length;
        this.extraCounterB = SystemUtils.readLittleEndianInt(buff, pos4);
        int pos5 = pos4 + 4;
        System.arraycopy(buff, pos5, this.extraBytesB, 0, this.extraBytesB.length);
        int pos6 = pos5 + this.extraBytesB.length;
        this.extraCounterC = SystemUtils.readLittleEndianInt(buff, pos6);
        int pos7 = pos6 + 4;
        this.extraCounterD = SystemUtils.readLittleEndianInt(buff, pos7);
        int pos8 = pos7 + 4;
        this.extraCounterE = SystemUtils.readLittleEndianInt(buff, pos8);
        int pos9 = pos8 + 4;
        System.arraycopy(buff, pos9, this.extraBlockA, 0, this.extraBlockA.length);
        int pos10 = pos9 + this.extraBlockA.length;
        this.extraCounterF = SystemUtils.readLittleEndianInt(buff, pos10);
        int pos11 = pos10 + 4;
        System.arraycopy(buff, pos11, this.extraBlockB, 0, this.extraBlockB.length);
        int pos12 = pos11 + this.extraBlockB.length;
        this.extraCounterG = SystemUtils.readLittleEndianInt(buff, pos12);
        int pos13 = pos12 + 4;
        this.extraFlags = SystemUtils.readLittleEndianInt(buff, pos13);
        int pos14 = pos13 + 4;
        System.arraycopy(buff, pos14, this.extraBlockC, 0, this.extraBlockC.length);
        int pos15 = pos14 + this.extraBlockC.length;
        this.extraCounterH = SystemUtils.readLittleEndianInt(buff, pos15);
        int pos16 = pos15 + 4;
        // extraDataA is sized by a literal 260 and extraDataB by MAX_DATA_SIZE, so the two
        // 260-byte blocks sit back to back.
        System.arraycopy(buff, pos16, this.extraDataA, 0, this.extraDataA.length);
        int pos17 = pos16 + this.extraDataA.length;
        System.arraycopy(buff, pos17, this.extraDataB, 0, this.extraDataB.length);
        int pos18 = pos17 + this.extraDataB.length;
        System.arraycopy(buff, pos18, this.extraBlockD, 0, this.extraBlockD.length);
        int pos19 = pos18 + this.extraBlockD.length;
        System.arraycopy(buff, pos19, this.extraBlockE, 0, this.extraBlockE.length);
        int pos20 = pos19 + this.extraBlockE.length;
        this.extraCounterI = SystemUtils.readLittleEndianInt(buff, pos20);
        int pos21 = pos20 + 4;
        this.extraCounterJ = SystemUtils.readLittleEndianInt(buff, pos21);
        int pos22 = pos21 + 4;
        this.anmsSectionStart = pos22 - this.anmsSectionStart;
        return pos22;
    }

    /**
     * Reads eight ints, an 8-byte block, two more ints, the netTypeA and category bytes, a short,
     * four single bytes and a 12-byte block. That is 68 bytes in all, and the length is recorded
     * in custSectionStart.
     */
    int readCust(byte[] buff, int pos, int max) {
        int pos2 = pos;
        this.custSectionStart = pos2;
        this.netCounterA = SystemUtils.readLittleEndianInt(buff, pos2);
        int pos3 = pos2 + 4;
        this.netCounterB = SystemUtils.readLittleEndianInt(buff, pos3);
        int pos4 = pos3 + 4;
        this.netCounterC = SystemUtils.readLittleEndianInt(buff, pos4);
        int pos5 = pos4 + 4;
        this.netCounterD = SystemUtils.readLittleEndianInt(buff, pos5);
        int pos6 = pos5 + 4;
        this.netCounterE = SystemUtils.readLittleEndianInt(buff, pos6);
        int pos7 = pos6 + 4;
        this.netCounterF = SystemUtils.readLittleEndianInt(buff, pos7);
        int pos8 = pos7 + 4;
        this.netCounterG = SystemUtils.readLittleEndianInt(buff, pos8);
        int pos9 = pos8 + 4;
        this.netCounterH = SystemUtils.readLittleEndianInt(buff, pos9);
        int pos10 = pos9 + 4;
        System.arraycopy(buff, pos10, this.netBlockA, 0, this.netBlockA.length);
        int pos11 = pos10 + this.netBlockA.length;
        this.netCounterI = SystemUtils.readLittleEndianInt(buff, pos11);
        int pos12 = pos11 + 4;
        this.netCounterJ = SystemUtils.readLittleEndianInt(buff, pos12);
        int pos13 = pos12 + 4;
        this.netTypeA = buff[pos13];
        int pos14 = pos13 + 1;
        this.category = buff[pos14];
        int pos15 = pos14 + 1;
        this.netShort = SystemUtils.readLittleEndianShort(buff, pos15);
        int pos16 = pos15 + 2;
        this.netByteA = buff[pos16];
        int pos17 = pos16 + 1;
        this.netByteB = buff[pos17];
        int pos18 = pos17 + 1;
        this.netByteC = buff[pos18];
        int pos19 = pos18 + 1;
        this.netByteD = buff[pos19];
        int pos20 = pos19 + 1;
        System.arraycopy(buff, pos20, this.netBlockB, 0, this.netBlockB.length);
        int pos21 = pos20 + this.netBlockB.length;
        this.custSectionStart = pos21 - this.custSectionStart;
        return pos21;
    }

    /**
     * Parses the Extend section, which is 572 bytes when accepted. It returns -1 as soon as the
     * first int is not MAGIC_HEADER or securityCounterB is not MAGIC_GENERAL. Fields read before
     * the failing check keep their new values, and extendSectionStart keeps the start offset.
     */
    int readExtend(byte[] buff, int pos, int max) {
        int pos2 = pos;
        this.extendSectionStart = pos2;
        this.securityMagic = SystemUtils.readLittleEndianInt(buff, pos2);
        int pos3 = pos2 + 4;
        if (MAGIC_HEADER != this.securityMagic) {
            return -1;
        }
        System.arraycopy(buff, pos3, this.securityBlockA, 0, this.securityBlockA.length);
        int pos4 = pos3 + this.securityBlockA.length;
        System.arraycopy(buff, pos4, this.securityBlockB, 0, this.securityBlockB.length);
        int pos5 = pos4 + this.securityBlockB.length;
        System.arraycopy(buff, pos5, this.securityBlockC, 0, this.securityBlockC.length);
        int pos6 = pos5 + this.securityBlockC.length;
        this.securityCounterA = SystemUtils.readLittleEndianInt(buff, pos6);
        int pos7 = pos6 + 4;
        this.securityCounterB = SystemUtils.readLittleEndianInt(buff, pos7);
        int pos8 = pos7 + 4;
        // securityCounterB sits 72 bytes into the section: 4 for the magic, 8 + 8 + 48 for three
        // blocks and 4 for securityCounterA.
        if (MAGIC_GENERAL != this.securityCounterB) {
            return -1;
        }
        this.securityCounterC = SystemUtils.readLittleEndianInt(buff, pos8);
        int pos9 = pos8 + 4;
        this.securityByteA = buff[pos9];
        int pos10 = pos9 + 1;
        this.securityByteB = buff[pos10];
        int pos11 = pos10 + 1;
        this.securityByteC = buff[pos11];
        int pos12 = pos11 + 1;
        this.securityByteD = buff[pos12];
        int pos13 = pos12 + 1;
        this.securityByteE = buff[pos13];
        int pos14 = pos13 + 1;
        this.securityByteF = buff[pos14];
        int pos15 = pos14 + 1;
        System.arraycopy(buff, pos15, this.securityBlockD, 0, this.securityBlockD.length);
        int pos16 = pos15 + this.securityBlockD.length;
        System.arraycopy(buff, pos16, this.securityBlockE, 0, this.securityBlockE.length);
        int pos17 = pos16 + this.securityBlockE.length;
        System.arraycopy(buff, pos17, this.securityBlockF, 0, this.securityBlockF.length);
        int pos18 = pos17 + this.securityBlockF.length;
        System.arraycopy(buff, pos18, this.securityBlockG, 0, this.securityBlockG.length);
        int pos19 = pos18 + this.securityBlockG.length;
        System.arraycopy(buff, pos19, this.securityBlockH, 0, this.securityBlockH.length);
        int pos20 = pos19 + this.securityBlockH.length;
        System.arraycopy(buff, pos20, this.securityBlockI, 0, this.securityBlockI.length);
        int pos21 = pos20 + this.securityBlockI.length;
        this.securityCounterD = SystemUtils.readLittleEndianInt(buff, pos21);
        int pos22 = pos21 + 4;
        this.securityCounterE = SystemUtils.readLittleEndianInt(buff, pos22);
        int pos23 = pos22 + 4;
        System.arraycopy(buff, pos23, this.securityBlockJ, 0, this.securityBlockJ.length);
        int pos24 = pos23 + this.securityBlockJ.length;
        System.arraycopy(buff, pos24, this.securityBlockK, 0, this.securityBlockK.length);
        int pos25 = pos24 + this.securityBlockK.length;
        this.securityCounterF = SystemUtils.readLittleEndianInt(buff, pos25);
        int pos26 = pos25 + 4;
        this.securityFlagA = buff[pos26];
        int pos27 = pos26 + 1;
        this.securityFlagB = buff[pos27];
        int pos28 = pos27 + 1;
        this.securityFlagC = buff[pos28];
        int pos29 = pos28 + 1;
        this.securityFlagD = buff[pos29];
        int pos30 = pos29 + 1;
        this.securityFlagE = buff[pos30];
        int pos31 = pos30 + 1;
        this.securityFlagF = buff[pos31];
        int pos32 = pos31 + 1;
        this.securityFlagG = buff[pos32];
        int pos33 = pos32 + 1;
        this.securityFlagH = buff[pos33];
        int pos34 = pos33 + 1;
        this.securityFlagI = buff[pos34];
        int pos35 = pos34 + 1;
        this.securityFlagJ = buff[pos35];
        int pos36 = pos35 + 1;
        this.securityFlagK = buff[pos36];
        int pos37 = pos36 + 1;
        this.securityFlagL = buff[pos37];
        int pos38 = pos37 + 1;
        this.securityCounterG = SystemUtils.readLittleEndianInt(buff, pos38);
        int pos39 = pos38 + 4;
        this.securityCounterH = SystemUtils.readLittleEndianInt(buff, pos39);
        int pos40 = pos39 + 4;
        // Sixteen single code bytes follow the two counters; load copies part of them under mask
        // 32768.
        this.securityCodeA = buff[pos40];
        int pos41 = pos40 + 1;
        this.securityCodeB = buff[pos41];
        int pos42 = pos41 + 1;
        this.securityCodeC = buff[pos42];
        int pos43 = pos42 + 1;
        this.securityCodeD = buff[pos43];
        int pos44 = pos43 + 1;
        this.securityCodeE = buff[pos44];
        int pos45 = pos44 + 1;
        this.securityCodeF = buff[pos45];
        int pos46 = pos45 + 1;
        this.securityCodeG = buff[pos46];
        int pos47 = pos46 + 1;
        this.securityCodeH = buff[pos47];
        int pos48 = pos47 + 1;
        this.securityCodeI = buff[pos48];
        int pos49 = pos48 + 1;
        this.securityCodeJ = buff[pos49];
        int pos50 = pos49 + 1;
        this.securityCodeK = buff[pos50];
        int pos51 = pos50 + 1;
        this.securityCodeL = buff[pos51];
        int pos52 = pos51 + 1;
        this.securityCodeM = buff[pos52];
        int pos53 = pos52 + 1;
        this.securityCodeN = buff[pos53];
        int pos54 = pos53 + 1;
        this.securityCodeO = buff[pos54];
        int pos55 = pos54 + 1;
        this.securityCodeP = buff[pos55];
        int pos56 = pos55 + 1;
        // From here, 18 bytes (custByteA to custByteH, custBlockA, custBlockB and custShort) form
        // the run that writeExtendPrefix writes back and load mask 65536 copies.
        this.custByteA = buff[pos56];
        int pos57 = pos56 + 1;
        this.custByteB = buff[pos57];
        int pos58 = pos57 + 1;
        this.custByteC = buff[pos58];
        int pos59 = pos58 + 1;
        this.custByteD = buff[pos59];
        int pos60 = pos59 + 1;
        this.custByteE = buff[pos60];
        int pos61 = pos60 + 1;
        this.custByteF = buff[pos61];
        int pos62 = pos61 + 1;
        this.custByteG = buff[pos62];
        int pos63 = pos62 + 1;
        this.custByteH = buff[pos63];
        int pos64 = pos63 + 1;
        System.arraycopy(buff, pos64, this.custBlockA, 0, this.custBlockA.length);
        int pos65 = pos64 + this.custBlockA.length;
        System.arraycopy(buff, pos65, this.custBlockB, 0, this.custBlockB.length);
        int pos66 = pos65 + this.custBlockB.length;
        this.custShort = SystemUtils.readLittleEndianShort(buff, pos66);
        int pos67 = pos66 + 2;
        this.custByteI = buff[pos67];
        int pos68 = pos67 + 1;
        this.custByteJ = buff[pos68];
        int pos69 = pos68 + 1;
        System.arraycopy(buff, pos69, this.custBlockC, 0, this.custBlockC.length);
        int pos70 = pos69 + this.custBlockC.length;
        this.custByteK = buff[pos70];
        int pos71 = pos70 + 1;
        System.arraycopy(buff, pos71, this.custBlockD, 0, this.custBlockD.length);
        int pos72 = pos71 + this.custBlockD.length;
        System.arraycopy(buff, pos72, this.custBlockE, 0, this.custBlockE.length);
        int pos73 = pos72 + this.custBlockE.length;
        // Length of the accepted section: 572 bytes.
        this.extendSectionStart = pos73 - this.extendSectionStart;
        return pos73;
    }

    /**
     * Reads the BigData content and returns the offset after it, or -1 when the first int is not
     * MAGIC_ANMS. After the magic come a 64-byte block, a counter, ten 332-byte rows, the two
     * record tables and a run of fixed blocks. The countN locals add up the bytes consumed from
     * the magic onward, and the layout alone decides how many bytes are read.
     */
    int readBigData(byte[] buff, int pos, int max) {
        int pos2 = pos;
        int count = 0 + 4;
        this.bigDataMagic = SystemUtils.readLittleEndianInt(buff, pos2);
        int pos3 = pos2 + 4;
        if (MAGIC_ANMS != this.bigDataMagic) {
            return -1;
        }
        System.arraycopy(buff, pos3, this.bigBlockA, 0, this.bigBlockA.length);
        int pos4 = pos3 + this.bigBlockA.length;
        int count2 = count + this.bigBlockA.length;
        this.bigCounterA = SystemUtils.readLittleEndianInt(buff, pos4);
        int pos5 = pos4 + 4;
        int count3 = count2 + 4;
        // Each row is key (64), counter (4), value (256) and entry (8), 332 bytes in all, stored
        // interleaved rather than as four separate tables. writeBigData uses the same order, so
        // the two loops must change together.
        for (int i = 0; i < 10; i++) {
            System.arraycopy(buff, pos5, this.bigKeys[i], 0, this.bigKeys[i].length);
            int pos6 = pos5 + this.bigKeys[i].length;
            int count4 = count3 + this.bigKeys[i].length;
            this.bigCounters[i] = SystemUtils.readLittleEndianInt(buff, pos6);
            int pos7 = pos6 + 4;
            int count5 = count4 + 4;
            System.arraycopy(buff, pos7, this.bigValues[i], 0, this.bigValues[i].length);
            int pos8 = pos7 + this.bigValues[i].length;
            int count6 = count5 + this.bigValues[i].length;
            System.arraycopy(buff, pos8, this.bigEntries[i], 0, this.bigEntries[i].length);
            pos5 = pos8 + this.bigEntries[i].length;
            count3 = count6 + this.bigEntries[i].length;
        }
        System.arraycopy(buff, pos5, this.bigBlockB, 0, this.bigBlockB.length);
        int pos9 = pos5 + this.bigBlockB.length;
        int count7 = count3 + this.bigBlockB.length;
        // Row count and size come from the allocated table, 10 rows of 32 bytes, so scatterBytes
        // reads exactly what the constructor allotted.
        int pos10 = SystemUtils.scatterBytes(buff, pos9, this.bigRecords, this.bigRecords.length, this.bigRecords[0].length);
        int count8 = count7 + (pos10 - pos9);
        this.bigCounterB = SystemUtils.readLittleEndianInt(buff, pos10);
        int pos11 = pos10 + 4;
        int count9 = count8 + 4;
        System.arraycopy(buff, pos11, this.bigBlockC, 0, this.bigBlockC.length);
        int pos12 = pos11 + this.bigBlockC.length;
        int count10 = count9 + this.bigBlockC.length;
        System.arraycopy(buff, pos12, this.bigBlockD, 0, this.bigBlockD.length);
        int pos13 = pos12 + this.bigBlockD.length;
        int count11 = count10 + this.bigBlockD.length;
        // Likewise for bigRecords2: 4 rows of 64 bytes.
        int pos14 = SystemUtils.scatterBytes(buff, pos13, this.bigRecords2, this.bigRecords2.length, this.bigRecords2[0].length);
        int count12 = count11 + (pos14 - pos13);
        this.bigCounterC = SystemUtils.readLittleEndianInt(buff, pos14);
        int pos15 = pos14 + 4;
        int count13 = count12 + 4;
        this.bigCounterD = SystemUtils.readLittleEndianInt(buff, pos15);
        int pos16 = pos15 + 4;
        int count14 = count13 + 4;
        System.arraycopy(buff, pos16, this.bigBlockE, 0, this.bigBlockE.length);
        int pos17 = pos16 + this.bigBlockE.length;
        int count15 = count14 + this.bigBlockE.length;
        this.bigByteA = buff[pos17];
        int pos18 = pos17 + 1;
        int count16 = count15 + 1;
        this.bigByteB = buff[pos18];
        int pos19 = pos18 + 1;
        int count17 = count16 + 1;
        this.bigByteC = buff[pos19];
        int pos20 = pos19 + 1;
        int count18 = count17 + 1;
        this.bigByteD = buff[pos20];
        int pos21 = pos20 + 1;
        int count19 = count18 + 1;
        this.bigByteE = buff[pos21];
        int pos22 = pos21 + 1;
        int count20 = count19 + 1;
        System.arraycopy(buff, pos22, this.bigBlockF, 0, this.bigBlockF.length);
        int pos23 = pos22 + this.bigBlockF.length;
        int count21 = count20 + this.bigBlockF.length;
        System.arraycopy(buff, pos23, this.bigBlockG, 0, this.bigBlockG.length);
        int pos24 = pos23 + this.bigBlockG.length;
        int count22 = count21 + this.bigBlockG.length;
        System.arraycopy(buff, pos24, this.bigBlockH, 0, this.bigBlockH.length);
        int pos25 = pos24 + this.bigBlockH.length;
        int count23 = count22 + this.bigBlockH.length;
        System.arraycopy(buff, pos25, this.bigBlockI, 0, this.bigBlockI.length);
        int pos26 = pos25 + this.bigBlockI.length;
        int count24 = count23 + this.bigBlockI.length;
        System.arraycopy(buff, pos26, this.bigBlockJ, 0, this.bigBlockJ.length);
        int pos27 = pos26 + this.bigBlockJ.length;
        int count25 = count24 + this.bigBlockJ.length;
        this.bigCounterE = SystemUtils.readLittleEndianInt(buff, pos27);
        int pos28 = pos27 + 4;
        int count26 = count25 + 4;
        this.bigCounterF = SystemUtils.readLittleEndianInt(buff, pos28);
        int pos29 = pos28 + 4;
        int count27 = count26 + 4;
        System.arraycopy(buff, pos29, this.bigBlockK, 0, this.bigBlockK.length);
        int pos30 = pos29 + this.bigBlockK.length;
        int count28 = count27 + this.bigBlockK.length;
        System.arraycopy(buff, pos30, this.bigBlockL, 0, this.bigBlockL.length);
        int pos31 = pos30 + this.bigBlockL.length;
        int count29 = count28 + this.bigBlockL.length;
        System.arraycopy(buff, pos31, this.bigBlockM, 0, this.bigBlockM.length);
        int pos32 = pos31 + this.bigBlockM.length;
        int count30 = count29 + this.bigBlockM.length;
        System.arraycopy(buff, pos32, this.bigBlockN, 0, this.bigBlockN.length);
        int pos33 = pos32 + this.bigBlockN.length;
        int count31 = count30 + this.bigBlockN.length;
        System.arraycopy(buff, pos33, this.bigBlockO, 0, this.bigBlockO.length);
        int pos34 = pos33 + this.bigBlockO.length;
        int count32 = count31 + this.bigBlockO.length;
        System.arraycopy(buff, pos34, this.bigBlockP, 0, this.bigBlockP.length);
        int pos35 = pos34 + this.bigBlockP.length;
        int count33 = count32 + this.bigBlockP.length;
        this.bigByteF = buff[pos35];
        int pos36 = pos35 + 1;
        int count34 = count33 + 1;
        System.arraycopy(buff, pos36, this.bigBlockQ, 0, this.bigBlockQ.length);
        int pos37 = pos36 + this.bigBlockQ.length;
        int count35 = count34 + this.bigBlockQ.length;
        System.arraycopy(buff, pos37, this.bigBlockR, 0, this.bigBlockR.length);
        int pos38 = pos37 + this.bigBlockR.length;
        int count36 = count35 + this.bigBlockR.length;
        System.arraycopy(buff, pos38, this.bigBlockS, 0, this.bigBlockS.length);
        int pos39 = pos38 + this.bigBlockS.length;
        int count37 = count36 + this.bigBlockS.length;
        System.arraycopy(buff, pos39, this.bigBlockT, 0, this.bigBlockT.length);
        int pos40 = pos39 + this.bigBlockT.length;
        int count38 = count37 + this.bigBlockT.length;
        System.arraycopy(buff, pos40, this.bigBlockU, 0, this.bigBlockU.length);
        int pos41 = pos40 + this.bigBlockU.length;
        int count39 = count38 + this.bigBlockU.length;
        System.arraycopy(buff, pos41, this.bigBlockV, 0, this.bigBlockV.length);
        int pos42 = pos41 + this.bigBlockV.length;
        int count40 = count39 + this.bigBlockV.length;
        System.arraycopy(buff, pos42, this.bigBlockW, 0, this.bigBlockW.length);
        int pos43 = pos42 + this.bigBlockW.length;
        int count41 = count40 + this.bigBlockW.length;
        System.arraycopy(buff, pos43, this.bigBlockX, 0, this.bigBlockX.length);
        int pos44 = pos43 + this.bigBlockX.length;
        int count42 = count41 + this.bigBlockX.length;
        if (this.bigDataLength > count42) {
        }
        return pos44;
    }

    /**
     * Reads the packed image from offset 0 in fixed section order. It returns false only when
     * readGeneralInfo, readExtend or readBigData reject their section. The other readers have no
     * failure value, and a buffer shorter than the layout throws from System.arraycopy or a direct
     * index instead. Fields read before a failure keep their new values.
     */
    public boolean parse(byte[] data, int length) {
        this.totalLength = length;
        int pos2 = 0;
        int avail = length - 0;
        int pos3 = readGeneralInfo(data, pos2, avail);
        if (pos3 < 0) {
            return false;
        }
        // The user count sits between GeneralInfo and the records and is read here. This lets
        // readUsers also be driven by a count derived from a Len value in readSection.
        this.userCount = SystemUtils.readLittleEndianInt(data, pos3);
        int pos4 = pos3 + 4;
        int pos5 = readUsers(data, pos4, length - pos4, this.userCount);
        int pos6 = readNetInfo(data, pos5, length - pos5);
        int pos7 = readSecurityInfo(data, pos6, length - pos6);
        int pos8 = readAnms(data, pos7, length - pos7);
        int pos9 = readCust(data, pos8, length - pos8);
        int pos10 = readExtend(data, pos9, length - pos9);
        if (pos10 < 0) {
            return false;
        }
        // Between Extend and BigData the image holds 24 bytes kept in extendBlock, followed by the
        // BigData length.
        System.arraycopy(data, pos10, this.extendBlock, 0, this.extendBlock.length);
        int pos11 = pos10 + this.extendBlock.length;
        this.bigDataLength = SystemUtils.readLittleEndianInt(data, pos11);
        // Recording the declared length rather than the bytes readBigData consumes lets save write
        // and pad BigData to the same size it was read with.
        this.bigDataSectionStart = this.bigDataLength;
        int pos12 = pos11 + 4;
        int pos13 = readBigData(data, pos12, this.bigDataLength);
        if (pos13 < 0) {
            return false;
        }
        return true;
    }

    /**
     * Writes the 18-byte run of custByteA to custByteH, custBlockA, custBlockB and custShort at
     * pos, in the order readExtend reads it, and returns pos + 18. writeExtend calls it after the
     * sixteen code bytes.
     */
    public int writeExtendPrefix(byte[] data, int pos) {
        int pos2 = pos;
        // Each offset is computed one step ahead, so every byte lands at the offset before the one
        // just computed.
        int pos3 = pos2 + 1;
        data[pos2] = this.custByteA;
        int pos4 = pos3 + 1;
        data[pos3] = this.custByteB;
        int pos5 = pos4 + 1;
        data[pos4] = this.custByteC;
        int pos6 = pos5 + 1;
        data[pos5] = this.custByteD;
        int pos7 = pos6 + 1;
        data[pos6] = this.custByteE;
        int pos8 = pos7 + 1;
        data[pos7] = this.custByteF;
        int pos9 = pos8 + 1;
        data[pos8] = this.custByteG;
        int pos10 = pos9 + 1;
        data[pos9] = this.custByteH;
        System.arraycopy(this.custBlockA, 0, data, pos10, this.custBlockA.length);
        int pos11 = pos10 + this.custBlockA.length;
        System.arraycopy(this.custBlockB, 0, data, pos11, this.custBlockB.length);
        int pos12 = pos11 + this.custBlockB.length;
        SystemUtils.writeLittleEndianShort(data, pos12, this.custShort);
        return pos12 + 2;
    }

    /**
     * Writes the same 36 bytes readGeneralInfo reads, in the same order and without the dataType
     * check, and returns the end offset.
     */
    int writeGeneralInfo(byte[] data, int pos) {
        SystemUtils.writeLittleEndianInt(data, pos, this.versionMajor);
        int pos2 = pos + 4;
        SystemUtils.writeLittleEndianInt(data, pos2, this.versionMinor);
        int pos3 = pos2 + 4;
        SystemUtils.writeLittleEndianInt(data, pos3, this.versionBuild);
        int pos4 = pos3 + 4;
        SystemUtils.writeLittleEndianShort(data, pos4, this.dataType);
        int pos5 = pos4 + 2;
        SystemUtils.writeLittleEndianShort(data, pos5, this.dataLength);
        int pos6 = pos5 + 2;
        System.arraycopy(this.dataBytes, 0, data, pos6, this.dataBytes.length);
        return pos6 + this.dataBytes.length;
    }

    /**
     * Writes the record count as an int, then every record through LoginInfo.writeTo. userCount is
     * refreshed from the list first, so the count always matches the records written.
     */
    int writeUsers(byte[] data, int pos) {
        int pos2 = pos;
        this.userCount = this.users.size();
        SystemUtils.writeLittleEndianInt(data, pos2, this.userCount);
        int pos3 = pos2 + 4;
        for (int i = 0; i < this.userCount; i++) {
            pos3 = ((LoginInfo) this.users.get(i)).writeTo(data, pos3);
        }
        return pos3;
    }

    /**
     * Mirror of readNetInfo: the same twelve fields in the same order, 52 bytes.
     */
    int writeNetInfo(byte[] data, int pos) {
        SystemUtils.writeLittleEndianInt(data, pos, this.flags);
        int pos2 = pos + 4;
        System.arraycopy(this.keyA, 0, data, pos2, 4);
        int pos3 = pos2 + 4;
        System.arraycopy(this.keyB, 0, data, pos3, 4);
        int pos4 = pos3 + 4;
        System.arraycopy(this.keyC, 0, data, pos4, 4);
        int pos5 = pos4 + 4;
        System.arraycopy(this.serial, 0, data, pos5, 8);
        int pos6 = pos5 + 8;
        SystemUtils.writeLittleEndianInt(data, pos6, this.counterA);
        int pos7 = pos6 + 4;
        System.arraycopy(this.keyD, 0, data, pos7, 4);
        int pos8 = pos7 + 4;
        System.arraycopy(this.keyE, 0, data, pos8, 4);
        int pos9 = pos8 + 4;
        SystemUtils.writeLittleEndianInt(data, pos9, this.pinNumber);
        int pos10 = pos9 + 4;
        SystemUtils.writeLittleEndianInt(data, pos10, this.limitA);
        int pos11 = pos10 + 4;
        SystemUtils.writeLittleEndianInt(data, pos11, this.limitB);
        int pos12 = pos11 + 4;
        SystemUtils.writeLittleEndianInt(data, pos12, this.limitC);
        return pos12 + 4;
    }

    /**
     * Mirror of readSecurityInfo. All 100 key, value and entry rows are written whatever the
     * counts say, and gatherBytes returns the offset after the rows it wrote.
     */
    int writeSecurityInfo(byte[] data, int pos) {
        SystemUtils.writeLittleEndianInt(data, pos, this.anmsCountA);
        int pos2 = pos + 4;
        SystemUtils.writeLittleEndianInt(data, pos2, this.anmsCountB);
        int pos3 = pos2 + 4;
        SystemUtils.writeLittleEndianInt(data, pos3, this.anmsCountC);
        int pos4 = pos3 + 4;
        int pos5 = SystemUtils.gatherBytes(this.anmsKeys, 100, 4, data, pos4);
        int pos6 = SystemUtils.gatherBytes(this.anmsValues, 100, 4, data, pos5);
        SystemUtils.writeLittleEndianInt(data, pos6, this.anmsModeA);
        int pos7 = pos6 + 4;
        SystemUtils.writeLittleEndianInt(data, pos7, this.anmsModeB);
        int pos8 = pos7 + 4;
        SystemUtils.writeLittleEndianInt(data, pos8, this.anmsEntryCount);
        int pos9 = pos8 + 4;
        int pos10 = SystemUtils.gatherBytes(this.anmsEntries, 100, 6, data, pos9);
        System.arraycopy(this.anmsBlock, 0, data, pos10, 36);
        return pos10 + 36;
    }

    /**
     * Mirror of readAnms, writing the same 844 bytes in the same order.
     */
    int writeAnms(byte[] data, int pos) {
        SystemUtils.writeLittleEndianInt(data, pos, this.extraCounterA);
        int pos2 = pos + 4;
        System.arraycopy(this.extraBytesA, 0, data, pos2, this.extraBytesA.length);
        int pos3 = pos2 + this.extraBytesA.length;
        SystemUtils.writeLittleEndianInt(data, pos3, this.extraCounterB);
        int pos4 = pos3 + 4;
        System.arraycopy(this.extraBytesB, 0, data, pos4, this.extraBytesB.length);
        int pos5 = pos4 + this.extraBytesB.length;
        SystemUtils.writeLittleEndianInt(data, pos5, this.extraCounterC);
        int pos6 = pos5 + 4;
        SystemUtils.writeLittleEndianInt(data, pos6, this.extraCounterD);
        int pos7 = pos6 + 4;
        SystemUtils.writeLittleEndianInt(data, pos7, this.extraCounterE);
        int pos8 = pos7 + 4;
        System.arraycopy(this.extraBlockA, 0, data, pos8, this.extraBlockA.length);
        int pos9 = pos8 + this.extraBlockA.length;
        SystemUtils.writeLittleEndianInt(data, pos9, this.extraCounterF);
        int pos10 = pos9 + 4;
        System.arraycopy(this.extraBlockB, 0, data, pos10, this.extraBlockB.length);
        int pos11 = pos10 + this.extraBlockB.length;
        SystemUtils.writeLittleEndianInt(data, pos11, this.extraCounterG);
        int pos12 = pos11 + 4;
        SystemUtils.writeLittleEndianInt(data, pos12, this.extraFlags);
        int pos13 = pos12 + 4;
        System.arraycopy(this.extraBlockC, 0, data, pos13, this.extraBlockC.length);
        int pos14 = pos13 + this.extraBlockC.length;
        SystemUtils.writeLittleEndianInt(data, pos14, this.extraCounterH);
        int pos15 = pos14 + 4;
        System.arraycopy(this.extraDataA, 0, data, pos15, this.extraDataA.length);
        int pos16 = pos15 + this.extraDataA.length;
        System.arraycopy(this.extraDataB, 0, data, pos16, this.extraDataB.length);
        int pos17 = pos16 + this.extraDataB.length;
        System.arraycopy(this.extraBlockD, 0, data, pos17, this.extraBlockD.length);
        int pos18 = pos17 + this.extraBlockD.length;
        System.arraycopy(this.extraBlockE, 0, data, pos18, this.extraBlockE.length);
        int pos19 = pos18 + this.extraBlockE.length;
        SystemUtils.writeLittleEndianInt(data, pos19, this.extraCounterI);
        int pos20 = pos19 + 4;
        SystemUtils.writeLittleEndianInt(data, pos20, this.extraCounterJ);
        return pos20 + 4;
    }

    /**
     * Mirror of readCust, 68 bytes in the same order.
     */
    int writeCust(byte[] data, int pos) {
        SystemUtils.writeLittleEndianInt(data, pos, this.netCounterA);
        int pos2 = pos + 4;
        SystemUtils.writeLittleEndianInt(data, pos2, this.netCounterB);
        int pos3 = pos2 + 4;
        SystemUtils.writeLittleEndianInt(data, pos3, this.netCounterC);
        int pos4 = pos3 + 4;
        SystemUtils.writeLittleEndianInt(data, pos4, this.netCounterD);
        int pos5 = pos4 + 4;
        SystemUtils.writeLittleEndianInt(data, pos5, this.netCounterE);
        int pos6 = pos5 + 4;
        SystemUtils.writeLittleEndianInt(data, pos6, this.netCounterF);
        int pos7 = pos6 + 4;
        SystemUtils.writeLittleEndianInt(data, pos7, this.netCounterG);
        int pos8 = pos7 + 4;
        SystemUtils.writeLittleEndianInt(data, pos8, this.netCounterH);
        int pos9 = pos8 + 4;
        System.arraycopy(this.netBlockA, 0, data, pos9, this.netBlockA.length);
        int pos10 = pos9 + this.netBlockA.length;
        SystemUtils.writeLittleEndianInt(data, pos10, this.netCounterI);
        int pos11 = pos10 + 4;
        SystemUtils.writeLittleEndianInt(data, pos11, this.netCounterJ);
        int pos12 = pos11 + 4;
        data[pos12] = this.netTypeA;
        int pos13 = pos12 + 1;
        data[pos13] = this.category;
        int pos14 = pos13 + 1;
        SystemUtils.writeLittleEndianShort(data, pos14, this.netShort);
        int pos15 = pos14 + 2;
        data[pos15] = this.netByteA;
        int pos16 = pos15 + 1;
        data[pos16] = this.netByteB;
        int pos17 = pos16 + 1;
        data[pos17] = this.netByteC;
        int pos18 = pos17 + 1;
        data[pos18] = this.netByteD;
        int pos19 = pos18 + 1;
        System.arraycopy(this.netBlockB, 0, data, pos19, this.netBlockB.length);
        return pos19 + this.netBlockB.length;
    }

    /**
     * Mirror of readExtend, 572 bytes, writing securityMagic and securityCounterB as stored. The
     * 18-byte middle run comes from writeExtendPrefix, which keeps both writers in step with the
     * reader.
     */
    int writeExtend(byte[] data, int pos) {
        SystemUtils.writeLittleEndianInt(data, pos, this.securityMagic);
        int pos2 = pos + 4;
        System.arraycopy(this.securityBlockA, 0, data, pos2, this.securityBlockA.length);
        int pos3 = pos2 + this.securityBlockA.length;
        System.arraycopy(this.securityBlockB, 0, data, pos3, this.securityBlockB.length);
        int pos4 = pos3 + this.securityBlockB.length;
        System.arraycopy(this.securityBlockC, 0, data, pos4, this.securityBlockC.length);
        int pos5 = pos4 + this.securityBlockC.length;
        SystemUtils.writeLittleEndianInt(data, pos5, this.securityCounterA);
        int pos6 = pos5 + 4;
        SystemUtils.writeLittleEndianInt(data, pos6, this.securityCounterB);
        int pos7 = pos6 + 4;
        SystemUtils.writeLittleEndianInt(data, pos7, this.securityCounterC);
        int pos8 = pos7 + 4;
        // As in writeExtendPrefix, the next offset is computed first and the byte goes to the
        // previous one.
        int pos9 = pos8 + 1;
        data[pos8] = this.securityByteA;
        int pos10 = pos9 + 1;
        data[pos9] = this.securityByteB;
        int pos11 = pos10 + 1;
        data[pos10] = this.securityByteC;
        int pos12 = pos11 + 1;
        data[pos11] = this.securityByteD;
        int pos13 = pos12 + 1;
        data[pos12] = this.securityByteE;
        int pos14 = pos13 + 1;
        data[pos13] = this.securityByteF;
        System.arraycopy(this.securityBlockD, 0, data, pos14, this.securityBlockD.length);
        int pos16 = pos14 + this.securityBlockD.length;
        System.arraycopy(this.securityBlockE, 0, data, pos16, this.securityBlockE.length);
        int pos17 = pos16 + this.securityBlockE.length;
        System.arraycopy(this.securityBlockF, 0, data, pos17, this.securityBlockF.length);
        int pos18 = pos17 + this.securityBlockF.length;
        System.arraycopy(this.securityBlockG, 0, data, pos18, this.securityBlockG.length);
        int pos19 = pos18 + this.securityBlockG.length;
        System.arraycopy(this.securityBlockH, 0, data, pos19, this.securityBlockH.length);
        int pos20 = pos19 + this.securityBlockH.length;
        System.arraycopy(this.securityBlockI, 0, data, pos20, this.securityBlockI.length);
        int pos21 = pos20 + this.securityBlockI.length;
        SystemUtils.writeLittleEndianInt(data, pos21, this.securityCounterD);
        int pos22 = pos21 + 4;
        SystemUtils.writeLittleEndianInt(data, pos22, this.securityCounterE);
        int pos23 = pos22 + 4;
        System.arraycopy(this.securityBlockJ, 0, data, pos23, this.securityBlockJ.length);
        int pos24 = pos23 + this.securityBlockJ.length;
        System.arraycopy(this.securityBlockK, 0, data, pos24, this.securityBlockK.length);
        int pos25 = pos24 + this.securityBlockK.length;
        SystemUtils.writeLittleEndianInt(data, pos25, this.securityCounterF);
        int pos26 = pos25 + 4;
        int pos27 = pos26 + 1;
        data[pos26] = this.securityFlagA;
        int pos28 = pos27 + 1;
        data[pos27] = this.securityFlagB;
        int pos29 = pos28 + 1;
        data[pos28] = this.securityFlagC;
        int pos30 = pos29 + 1;
        data[pos29] = this.securityFlagD;
        int pos31 = pos30 + 1;
        data[pos30] = this.securityFlagE;
        int pos32 = pos31 + 1;
        data[pos31] = this.securityFlagF;
        int pos33 = pos32 + 1;
        data[pos32] = this.securityFlagG;
        int pos34 = pos33 + 1;
        data[pos33] = this.securityFlagH;
        int pos35 = pos34 + 1;
        data[pos34] = this.securityFlagI;
        int pos36 = pos35 + 1;
        data[pos35] = this.securityFlagJ;
        int pos37 = pos36 + 1;
        data[pos36] = this.securityFlagK;
        int pos38 = pos37 + 1;
        data[pos37] = this.securityFlagL;
        SystemUtils.writeLittleEndianInt(data, pos38, this.securityCounterG);
        int pos39 = pos38 + 4;
        SystemUtils.writeLittleEndianInt(data, pos39, this.securityCounterH);
        int pos40 = pos39 + 4;
        int pos41 = pos40 + 1;
        data[pos40] = this.securityCodeA;
        int pos42 = pos41 + 1;
        data[pos41] = this.securityCodeB;
        int pos43 = pos42 + 1;
        data[pos42] = this.securityCodeC;
        int pos44 = pos43 + 1;
        data[pos43] = this.securityCodeD;
        int pos45 = pos44 + 1;
        data[pos44] = this.securityCodeE;
        int pos46 = pos45 + 1;
        data[pos45] = this.securityCodeF;
        int pos47 = pos46 + 1;
        data[pos46] = this.securityCodeG;
        int pos48 = pos47 + 1;
        data[pos47] = this.securityCodeH;
        int pos49 = pos48 + 1;
        data[pos48] = this.securityCodeI;
        int pos50 = pos49 + 1;
        data[pos49] = this.securityCodeJ;
        int pos51 = pos50 + 1;
        data[pos50] = this.securityCodeK;
        int pos52 = pos51 + 1;
        data[pos51] = this.securityCodeL;
        int pos53 = pos52 + 1;
        data[pos52] = this.securityCodeM;
        int pos54 = pos53 + 1;
        data[pos53] = this.securityCodeN;
        int pos55 = pos54 + 1;
        data[pos54] = this.securityCodeO;
        int pos56 = pos55 + 1;
        data[pos55] = this.securityCodeP;
        int pos57 = writeExtendPrefix(data, pos56);
        int pos58 = pos57 + 1;
        data[pos57] = this.custByteI;
        int pos59 = pos58 + 1;
        data[pos58] = this.custByteJ;
        System.arraycopy(this.custBlockC, 0, data, pos59, this.custBlockC.length);
        int pos60 = pos59 + this.custBlockC.length;
        data[pos60] = this.custByteK;
        int pos61 = pos60 + 1;
        System.arraycopy(this.custBlockD, 0, data, pos61, this.custBlockD.length);
        int pos62 = pos61 + this.custBlockD.length;
        System.arraycopy(this.custBlockE, 0, data, pos62, this.custBlockE.length);
        return pos62 + this.custBlockE.length;
    }

    /**
     * Writes bigDataLength as a four-byte prefix, then the content in readBigData's order. It
     * returns the offset after the content or after the padding. countN counts content bytes from
     * the magic onward and excludes the prefix.
     */
    int writeBigData(byte[] data, int pos) {
        int pos2 = pos;
        SystemUtils.writeLittleEndianInt(data, pos2, this.bigDataLength);
        int i = pos2 + 4;
        int count = 0;
        SystemUtils.writeLittleEndianInt(data, i, this.bigDataMagic);
        int pos3 = i + 4;
        int count3 = count + 4;
        System.arraycopy(this.bigBlockA, 0, data, pos3, this.bigBlockA.length);
        int pos4 = pos3 + this.bigBlockA.length;
        int count4 = count3 + this.bigBlockA.length;
        SystemUtils.writeLittleEndianInt(data, pos4, this.bigCounterA);
        int pos5 = pos4 + 4;
        int count5 = count4 + 4;
        // The same interleaved key, counter, value, entry order as readBigData, 332 bytes per row.
        for (int i2 = 0; i2 < 10; i2++) {
            System.arraycopy(this.bigKeys[i2], 0, data, pos5, this.bigKeys[i2].length);
            int pos6 = pos5 + this.bigKeys[i2].length;
            int count6 = count5 + this.bigKeys[i2].length;
            SystemUtils.writeLittleEndianInt(data, pos6, this.bigCounters[i2]);
            int pos7 = pos6 + 4;
            int count7 = count6 + 4;
            System.arraycopy(this.bigValues[i2], 0, data, pos7, this.bigValues[i2].length);
            int pos8 = pos7 + this.bigValues[i2].length;
            int count8 = count7 + this.bigValues[i2].length;
            System.arraycopy(this.bigEntries[i2], 0, data, pos8, this.bigEntries[i2].length);
            pos5 = pos8 + this.bigEntries[i2].length;
            count5 = count8 + this.bigEntries[i2].length;
        }
        System.arraycopy(this.bigBlockB, 0, data, pos5, this.bigBlockB.length);
        int pos9 = pos5 + this.bigBlockB.length;
        int count9 = count5 + this.bigBlockB.length;
        // Row count and size come from the table itself, 10 rows of 32 bytes, as in readBigData.
        int pos10 = SystemUtils.gatherBytes(this.bigRecords, this.bigRecords.length, this.bigRecords[0].length, data, pos9);
        int count10 = count9 + (pos10 - pos9);
        SystemUtils.writeLittleEndianInt(data, pos10, this.bigCounterB);
        int pos11 = pos10 + 4;
        int count11 = count10 + 4;
        System.arraycopy(this.bigBlockC, 0, data, pos11, this.bigBlockC.length);
        int pos12 = pos11 + this.bigBlockC.length;
        int count12 = count11 + this.bigBlockC.length;
        System.arraycopy(this.bigBlockD, 0, data, pos12, this.bigBlockD.length);
        int pos13 = pos12 + this.bigBlockD.length;
        int count13 = count12 + this.bigBlockD.length;
        int pos14 = SystemUtils.gatherBytes(this.bigRecords2, this.bigRecords2.length, this.bigRecords2[0].length, data, pos13);
        int count14 = count13 + (pos14 - pos13);
        SystemUtils.writeLittleEndianInt(data, pos14, this.bigCounterC);
        int pos15 = pos14 + 4;
        int count15 = count14 + 4;
        SystemUtils.writeLittleEndianInt(data, pos15, this.bigCounterD);
        int pos16 = pos15 + 4;
        int count16 = count15 + 4;
        System.arraycopy(this.bigBlockE, 0, data, pos16, this.bigBlockE.length);
        int pos17 = pos16 + this.bigBlockE.length;
        int count17 = count16 + this.bigBlockE.length;
        data[pos17] = this.bigByteA;
        int pos18 = pos17 + 1;
        int count18 = count17 + 1;
        data[pos18] = this.bigByteB;
        int pos19 = pos18 + 1;
        int count19 = count18 + 1;
        data[pos19] = this.bigByteC;
        int pos20 = pos19 + 1;
        int count20 = count19 + 1;
        data[pos20] = this.bigByteD;
        int pos21 = pos20 + 1;
        int count21 = count20 + 1;
        data[pos21] = this.bigByteE;
        int pos22 = pos21 + 1;
        int count22 = count21 + 1;
        System.arraycopy(this.bigBlockF, 0, data, pos22, this.bigBlockF.length);
        int pos23 = pos22 + this.bigBlockF.length;
        int count23 = count22 + this.bigBlockF.length;
        System.arraycopy(this.bigBlockG, 0, data, pos23, this.bigBlockG.length);
        int pos24 = pos23 + this.bigBlockG.length;
        int count24 = count23 + this.bigBlockG.length;
        System.arraycopy(this.bigBlockH, 0, data, pos24, this.bigBlockH.length);
        int pos25 = pos24 + this.bigBlockH.length;
        int count25 = count24 + this.bigBlockH.length;
        System.arraycopy(this.bigBlockI, 0, data, pos25, this.bigBlockI.length);
        int pos26 = pos25 + this.bigBlockI.length;
        int count26 = count25 + this.bigBlockI.length;
        System.arraycopy(this.bigBlockJ, 0, data, pos26, this.bigBlockJ.length);
        int pos27 = pos26 + this.bigBlockJ.length;
        int count27 = count26 + this.bigBlockJ.length;
        SystemUtils.writeLittleEndianInt(data, pos27, this.bigCounterE);
        int pos28 = pos27 + 4;
        int count28 = count27 + 4;
        SystemUtils.writeLittleEndianInt(data, pos28, this.bigCounterF);
        int pos29 = pos28 + 4;
        int count29 = count28 + 4;
        System.arraycopy(this.bigBlockK, 0, data, pos29, this.bigBlockK.length);
        int pos30 = pos29 + this.bigBlockK.length;
        int count30 = count29 + this.bigBlockK.length;
        System.arraycopy(this.bigBlockL, 0, data, pos30, this.bigBlockL.length);
        int pos31 = pos30 + this.bigBlockL.length;
        int count31 = count30 + this.bigBlockL.length;
        System.arraycopy(this.bigBlockM, 0, data, pos31, this.bigBlockM.length);
        int pos32 = pos31 + this.bigBlockM.length;
        int count32 = count31 + this.bigBlockM.length;
        System.arraycopy(this.bigBlockN, 0, data, pos32, this.bigBlockN.length);
        int pos33 = pos32 + this.bigBlockN.length;
        int count33 = count32 + this.bigBlockN.length;
        System.arraycopy(this.bigBlockO, 0, data, pos33, this.bigBlockO.length);
        int pos34 = pos33 + this.bigBlockO.length;
        int count34 = count33 + this.bigBlockO.length;
        System.arraycopy(this.bigBlockP, 0, data, pos34, this.bigBlockP.length);
        int pos35 = pos34 + this.bigBlockP.length;
        int count35 = count34 + this.bigBlockP.length;
        data[pos35] = this.bigByteF;
        int pos36 = pos35 + 1;
        int count36 = count35 + 1;
        System.arraycopy(this.bigBlockQ, 0, data, pos36, this.bigBlockQ.length);
        int pos37 = pos36 + this.bigBlockQ.length;
        int count37 = count36 + this.bigBlockQ.length;
        System.arraycopy(this.bigBlockR, 0, data, pos37, this.bigBlockR.length);
        int pos38 = pos37 + this.bigBlockR.length;
        int count38 = count37 + this.bigBlockR.length;
        System.arraycopy(this.bigBlockS, 0, data, pos38, this.bigBlockS.length);
        int pos39 = pos38 + this.bigBlockS.length;
        int count39 = count38 + this.bigBlockS.length;
        System.arraycopy(this.bigBlockT, 0, data, pos39, this.bigBlockT.length);
        int pos40 = pos39 + this.bigBlockT.length;
        int count40 = count39 + this.bigBlockT.length;
        System.arraycopy(this.bigBlockU, 0, data, pos40, this.bigBlockU.length);
        int pos41 = pos40 + this.bigBlockU.length;
        int count41 = count40 + this.bigBlockU.length;
        System.arraycopy(this.bigBlockV, 0, data, pos41, this.bigBlockV.length);
        int pos42 = pos41 + this.bigBlockV.length;
        int count42 = count41 + this.bigBlockV.length;
        System.arraycopy(this.bigBlockW, 0, data, pos42, this.bigBlockW.length);
        int pos43 = pos42 + this.bigBlockW.length;
        int count43 = count42 + this.bigBlockW.length;
        System.arraycopy(this.bigBlockX, 0, data, pos43, this.bigBlockX.length);
        int pos44 = pos43 + this.bigBlockX.length;
        int count44 = count43 + this.bigBlockX.length;
        // pad up to the declared section length
        if (this.bigDataLength > count44) {
            // Example: 5000 content bytes with bigDataLength 5100 move the offset 100 bytes past
            // the content without writing them, so those bytes keep what the buffer held. A
            // bigDataLength at or below the content size adds nothing.
            pos44 += this.bigDataLength - count44;
        }
        return pos44;
    }

    /**
     * Chains the writers from offset 0, each starting where the previous one ended, and returns
     * the total bytes written. The order is GeneralInfo, count and users, NetInfo, SecurityInfo,
     * ANMS, Cust, Extend, then BigData with its length prefix. data must be large enough for every
     * section, or System.arraycopy throws IndexOutOfBoundsException.
     */
    public int serialize(byte[] data) {
        return writeBigData(data, writeExtend(data, writeCust(data, writeAnms(data, writeSecurityInfo(data, writeNetInfo(data, writeUsers(data, writeGeneralInfo(data, 0))))))));
    }

    /**
     * Writes name/value pairs back to back: tags at even indices go out with no terminator, values
     * at odd indices get a trailing zero byte, and each string's char count serves as its byte
     * count. With save's nine entries the final Data= tag sits at an even index, so the section
     * bytes follow it directly. For two users the header Name=Users, Ver=V200, Type=Binary,
     * Len=392, Data= takes 11 + 9 + 12 + 8 + 5 = 45 bytes.
     */
    int writeStrings(byte[] data, int pos, String[] strings) {
        int pos2 = pos;
        for (int i = 0; i < strings.length; i++) {
            int length = strings[i].length();
            SystemUtils.copyStringBytesAt(strings[i], data, pos2, length);
            int pos3 = pos2 + length;
            // every value string is null-terminated
            if (i % 2 == 1) {
                data[pos3] = 0;
                pos3++;
            }
            pos2 = pos3;
        }
        return pos2;
    }

    /**
     * Writes the Checksum= tag, the decimal digits of value and a zero byte, then returns the
     * offset after the zero; a sum of 12345 takes 9 + 5 + 1 = 15 bytes.
     */
    int writeChecksumField(byte[] data, int pos, long value) {
        int pos2 = pos;
        int length = TAG_CHECKSUM.length();
        SystemUtils.copyStringBytesAt(TAG_CHECKSUM, data, pos2, length);
        int pos3 = pos2 + length;
        String s = value + "";
        int length2 = s.length();
        SystemUtils.copyStringBytesAt(s, data, pos3, length2);
        int pos4 = pos3 + length2 + 1;
        data[pos3 + length2] = 0;
        return pos4;
    }

    /**
     * Builds the saved form in a scratch buffer sized like all. Each section goes out as a
     * writeStrings header, the section bytes, a zero byte, and a Checksum field holding
     * PacketCrypto.sumBytes over the Len bytes after Data=. The filled length is then passed to
     * PacketCrypto.encodeHeader with all, numOut and the password bytes, and its result is
     * returned. passwd.getBytes() depends on the platform default charset.
     */
    public long save(byte[] all, int numOut, String passwd) {
        byte[] buff = new byte[all.length];
        int pos2 = 0;
        // Index 1 holds the section name and index 7 the Len value; both are overwritten for each
        // section while the other entries stay fixed.
        String[] array = {TAG_NAME, SECTION_USERS, TAG_VER, TAG_VERSION, TAG_TYPE, TAG_BINARY, TAG_LEN, "", TAG_DATA};
        // Len is usersSectionLength × users.size(): 392 for two users once readUsers has set 196,
        // or 0 if readUsers never ran.
        array[7] = (this.usersSectionLength * this.users.size()) + "";
        int pos4 = writeStrings(buff, pos2, array);
        int pos5 = writeUsers(buff, pos4);
        // drop the user count written by writeUsers
        System.arraycopy(buff, pos4 + 4, buff, pos4, (pos5 - pos4) - 4);
        // The sum covers only the records, starting at pos4 where the shift moved them.
        long sum = PacketCrypto.sumBytes(buff, pos4, this.usersSectionLength * this.users.size());
        // After the shift the records end four bytes earlier, at pos5 − 4. That byte becomes the
        // zero separator, and the checksum field starts right after it.
        int pos6 = pos5 - 4;
        buff[pos6] = 0;
        int pos7 = writeChecksumField(buff, pos6 + 1, sum);
        array[1] = SECTION_GENERAL_INFO;
        // Later sections take their Len from the length their reader recorded, not from what their
        // writer produces. After a successful parse, GeneralInfo is 36, NetInfo 52, ANMS 844, Cust
        // 68 and Extend 572.
        array[7] = this.generalSectionStart + "";
        int pos8 = writeStrings(buff, pos7, array);
        int pos9 = writeGeneralInfo(buff, pos8);
        // The sum runs after the writer, over the bytes just written at pos8.
        long sum2 = PacketCrypto.sumBytes(buff, pos8, this.generalSectionStart);
        int pos10 = pos9 + 1;
        buff[pos9] = 0;
        int pos11 = writeChecksumField(buff, pos10, sum2);
        array[1] = SECTION_NET_INFO;
        array[7] = this.netSectionStart + "";
        int pos12 = writeStrings(buff, pos11, array);
        int pos13 = writeNetInfo(buff, pos12);
        long sum3 = PacketCrypto.sumBytes(buff, pos12, this.netSectionStart);
        int pos14 = pos13 + 1;
        buff[pos13] = 0;
        int pos15 = writeChecksumField(buff, pos14, sum3);
        array[1] = SECTION_SECURITY_INFO;
        array[7] = this.securitySectionStart + "";
        int pos16 = writeStrings(buff, pos15, array);
        int pos17 = writeSecurityInfo(buff, pos16);
        long sum4 = PacketCrypto.sumBytes(buff, pos16, this.securitySectionStart);
        int pos18 = pos17 + 1;
        buff[pos17] = 0;
        int pos19 = writeChecksumField(buff, pos18, sum4);
        array[1] = SECTION_ANMS;
        array[7] = this.anmsSectionStart + "";
        int pos20 = writeStrings(buff, pos19, array);
        int pos21 = writeAnms(buff, pos20);
        long sum5 = PacketCrypto.sumBytes(buff, pos20, this.anmsSectionStart);
        int pos22 = pos21 + 1;
        buff[pos21] = 0;
        int pos23 = writeChecksumField(buff, pos22, sum5);
        array[1] = SECTION_CUST;
        array[7] = this.custSectionStart + "";
        int pos24 = writeStrings(buff, pos23, array);
        int pos25 = writeCust(buff, pos24);
        long sum6 = PacketCrypto.sumBytes(buff, pos24, this.custSectionStart);
        int pos26 = pos25 + 1;
        buff[pos25] = 0;
        int pos27 = writeChecksumField(buff, pos26, sum6);
        array[1] = SECTION_EXTEND;
        array[7] = this.extendSectionStart + "";
        int pos28 = writeStrings(buff, pos27, array);
        // writeExtend includes the writeExtendPrefix run, so those 18 bytes fall inside the Extend
        // payload and under its checksum.
        int pos29 = writeExtend(buff, pos28);
        long sum7 = PacketCrypto.sumBytes(buff, pos28, this.extendSectionStart);
        int pos30 = pos29 + 1;
        buff[pos29] = 0;
        int pos31 = writeChecksumField(buff, pos30, sum7);
        array[1] = SECTION_BIG_DATA;
        array[7] = this.bigDataSectionStart + "";
        int pos32 = writeStrings(buff, pos31, array);
        // writeBigData returns the offset after any padding, counting the four-byte prefix.
        int pos33 = writeBigData(buff, pos32);
        // drop the length prefix written by writeBigData
        System.arraycopy(buff, pos32 + 4, buff, pos32, this.bigDataSectionStart);
        // The checksum covers the declared BigData length, padding included.
        long sum8 = PacketCrypto.sumBytes(buff, pos32, this.bigDataSectionStart);
        // When the content fits the declared length, pos33 − 4 equals pos32 + bigDataSectionStart,
        // the end of the shifted content, which is where the zero separator goes.
        int pos34 = pos33 - 4;
        buff[pos34] = 0;
        int pos35 = pos34 + 1;
        int pos36 = writeChecksumField(buff, pos35, sum8);
        // The length handed over is pos36, the end of the last checksum field, not buff.length.
        return PacketCrypto.encodeHeader(buff, pos36, all, numOut, passwd.getBytes());
    }

    /**
     * Returns the offset after the zero that ends the checksum digits, or -1 when the Checksum=
     * tag is missing or the number differs from value. Digits that do not form an int make
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    int verifyChecksum(byte[] data, int pos, long value) {
        int pos2 = pos;
        int length = TAG_CHECKSUM.length();
        if (!SystemUtils.regionMatches(TAG_CHECKSUM.getBytes(), 0, data, pos2, length)) {
            return -1;
        }
        int pos3 = pos2 + length;
        String s = SystemUtils.readCStringAt(data, pos3, data.length);
        // s.length() counts chars and is taken as the byte count of the digits.
        int pos4 = pos3 + s.length();
        if (value != Integer.parseInt(s)) {
            return -1;
        }
        return pos4 + 1;
    }

    /**
     * Matches each tag at an even index against the buffer and stores the zero-terminated value
     * after it in the next slot, advancing by the value's byte length plus one. It returns -1 at
     * the first tag that does not match. The array length must be even, or strings[i + 1] is out
     * of range. With load's eight entries it reads four pairs and stops at the Data= tag.
     */
    int readStrings(byte[] data, int pos, String[] strings) {
        int pos2 = pos;
        for (int i = 0; i < strings.length; i += 2) {
            int length = strings[i].length();
            if (!SystemUtils.regionMatches(strings[i].getBytes(), 0, data, pos2, length)) {
                return -1;
            }
            int pos3 = pos2 + length;
            strings[i + 1] = SystemUtils.readCStringAt(data, pos3, data.length);
            pos2 = pos3 + strings[i + 1].getBytes().length + 1;
        }
        return pos2;
    }

    /**
     * Handles one section whose header values are already in strings, index 1 holding the name and
     * index 7 the Len. It checks that the payload fits, verifies the checksum written after the
     * payload and its zero byte, then lets target's matching reader parse the payload. It returns
     * the offset after the checksum field, the negative Len itself, or -1 on any other failure.
     */
    int readSection(ProfileFile target, String[] strings, byte[] data, int pos) {
        int pos2 = pos;
        if (pos2 == 3768) {
            pos2 = 3768;
        }
        // A Len that is not a number makes Integer.parseInt throw NumberFormatException.
        int rawLength = Integer.parseInt(strings[7]);
        if (rawLength < 0) {
            return rawLength;
        }
        // The payload and its zero separator must fit: Len 36 at pos 4000 needs a data.length of
        // at least 4037.
        if (rawLength >= data.length - pos2) {
            return -1;
        }
        // The checksum field starts after the payload and its zero byte; the sum is narrowed to
        // int to match the int that verifyChecksum parses.
        int pos3 = verifyChecksum(data, pos2 + rawLength + 1, (int) PacketCrypto.sumBytes(data, pos2, rawLength));
        if (pos3 < 0) {
            return -1;
        }
        if (strings[1].equals(SECTION_USERS)) {
            // fixed size of one user record, as in readUsers
            target.userCount = rawLength / 196;
            // Example: Len 392 gives two records; a Len that is not a multiple of 196 drops the
            // remainder from the count.
            target.readUsers(data, pos2, rawLength, target.userCount);
        } else if (strings[1].equals(SECTION_GENERAL_INFO)) {
            // Only the GeneralInfo, Extend and BigData readers can report -1. The other readers'
            // end offsets are ignored because pos3 already points at the next header.
            if (target.readGeneralInfo(data, pos2, rawLength) < 0) {
                return -1;
            }
        } else if (strings[1].equals(SECTION_NET_INFO)) {
            target.readNetInfo(data, pos2, rawLength);
        } else if (strings[1].equals(SECTION_SECURITY_INFO)) {
            target.readSecurityInfo(data, pos2, rawLength);
        } else if (strings[1].equals(SECTION_ANMS)) {
            target.readAnms(data, pos2, rawLength);
        } else if (strings[1].equals(SECTION_CUST)) {
            target.readCust(data, pos2, rawLength);
        } else if (strings[1].equals(SECTION_EXTEND)) {
            if (target.readExtend(data, pos2, rawLength) < 0) {
                return -1;
            }
        } else if (strings[1].equals(SECTION_BIG_DATA) && target.readBigData(data, pos2, rawLength) < 0) {
            return -1;
        }
        return pos3;
    }

    /**
     * Copies src.length bytes into the start of dest, so dest must be at least as long; every call
     * here copies a field of tmp into the same field of this.
     */
    private void copyArray(byte[] src, byte[] dest) {
        System.arraycopy(src, 0, dest, 0, src.length);
    }

    /**
     * Decodes a saved profile; the bits of {@code i} select which groups of
     * settings are taken over from it.
     */
    public long load(int i, byte[] all, int numIn, String passwd) {
        // decodeHeader fills buff from the first numIn bytes of all and returns the decoded
        // length. Zero or a negative result is returned as is, before any field changes.
        byte[] buff = new byte[numIn];
        int numOut = PacketCrypto.decodeHeader(all, numIn, buff, passwd.getBytes());
        if (numOut <= 0) {
            return numOut;
        }
        // Example: a mask of 4 becomes 130818, ALL_FLAGS plus bit 2, so the users and every group
        // are taken.
        if ((i & 4) != 0) {
            i = 130818;
        }
        // Eight entries, so readStrings reads the Name, Ver, Type and Len pairs; the Data= tag
        // after them is skipped by its length below and not compared.
        String[] array = {TAG_NAME, SECTION_USERS, TAG_VER, TAG_VERSION, TAG_TYPE, TAG_BINARY, TAG_LEN, " "};
        int pos = 0;
        // Sections are parsed into this scratch profile first, so any failure returns -1 before
        // this object changes.
        ProfileFile tmp = new ProfileFile();
        // Sections are read back to back up to numOut, in whatever order they appear, since
        // readSection dispatches on the name. Each readSection call returns the offset after that
        // section's checksum field.
        while (pos < numOut) {
            int pos2 = readStrings(buff, pos, array);
            if (pos2 < 0) {
                return -1L;
            }
            // Skips the five bytes of Data= without matching them.
            int pos3 = pos2 + TAG_DATA.length();
            if (!array[3].equals(TAG_VERSION)) {
                return -1L;
            }
            pos = readSection(tmp, array, buff, pos3);
            if (pos < 0) {
                return -1L;
            }
        }
        // The users are replaced by a Vector.clone of tmp's list. That copy is shallow, so the
        // LoginInfo objects are shared with tmp, and clear() empties the previous Vector object
        // for anyone still holding it.
        if ((i & 2) != 0) {
            this.userCount = tmp.userCount;
            this.users.clear();
            this.users = (Vector) tmp.users.clone();
        }
        // Takes the GeneralInfo fields. generalSectionStart is not copied, so save keeps using
        // this object's own recorded length.
        if ((i & 256) != 0) {
            this.versionMajor = tmp.versionMajor;
            this.versionMinor = tmp.versionMinor;
            this.versionBuild = tmp.versionBuild;
            this.dataType = tmp.dataType;
            this.dataLength = tmp.dataLength;
            copyArray(tmp.dataBytes, this.dataBytes);
        }
        // Takes pinNumber, the three limits, and securityCounterG and securityCounterH.
        if ((i & 512) != 0) {
            this.limitB = tmp.limitB;
            this.pinNumber = tmp.pinNumber;
            this.limitA = tmp.limitA;
            this.limitC = tmp.limitC;
            this.securityCounterG = tmp.securityCounterG;
            this.securityCounterH = tmp.securityCounterH;
        }
        // -2 is all ones except bit 0, so only the enable bit comes from tmp; keyA to keyC and
        // some BigData blocks come along with it.
        if ((i & 1024) != 0) {
            this.flags &= -2;
            this.flags |= tmp.flags & 1;
            copyArray(tmp.keyA, this.keyA);
            copyArray(tmp.keyB, this.keyB);
            copyArray(tmp.keyC, this.keyC);
            this.bigByteF = tmp.bigByteF;
            copyArray(tmp.bigBlockR, this.bigBlockR);
            copyArray(tmp.bigBlockS, this.bigBlockS);
            copyArray(tmp.bigBlockT, this.bigBlockT);
        }
        // counterA travels with keyD and keyE.
        if ((i & 2048) != 0) {
            this.counterA = tmp.counterA;
            copyArray(tmp.keyD, this.keyD);
            copyArray(tmp.keyE, this.keyE);
        }
        // Rows are copied only up to tmp's counts, capped at the 100 allocated rows. Rows past the
        // count keep this object's old bytes, and a negative count copies none.
        if ((i & 4096) != 0) {
            this.anmsCountA = tmp.anmsCountA;
            this.anmsCountB = tmp.anmsCountB;
            this.anmsCountC = tmp.anmsCountC;
            int keyCount = Math.min(tmp.anmsCountC, Math.min(tmp.anmsKeys.length, tmp.anmsValues.length));
            for (int j = 0; j < keyCount; j++) {
                copyArray(tmp.anmsKeys[j], this.anmsKeys[j]);
                copyArray(tmp.anmsValues[j], this.anmsValues[j]);
            }
            this.anmsModeA = tmp.anmsModeA;
            this.anmsModeB = tmp.anmsModeB;
            this.anmsEntryCount = tmp.anmsEntryCount;
            int entryCount = Math.min(tmp.anmsEntryCount, tmp.anmsEntries.length);
            for (int j2 = 0; j2 < entryCount; j2++) {
                copyArray(tmp.anmsEntries[j2], this.anmsEntries[j2]);
            }
            copyArray(tmp.anmsBlock, this.anmsBlock);
            this.securityFlagA = tmp.securityFlagA;
            this.securityFlagB = tmp.securityFlagB;
            this.securityFlagD = tmp.securityFlagD;
            this.securityFlagC = tmp.securityFlagC;
            this.netByteB = tmp.netByteB;
            this.netByteD = tmp.netByteD;
            this.netByteC = tmp.netByteC;
            this.netCounterB = tmp.netCounterB;
            this.netCounterC = tmp.netCounterC;
            this.securityFlagE = tmp.securityFlagE;
            this.securityFlagF = tmp.securityFlagF;
            this.securityFlagG = tmp.securityFlagG;
            this.securityFlagH = tmp.securityFlagH;
            this.securityFlagI = tmp.securityFlagI;
            this.securityFlagL = tmp.securityFlagL;
            this.securityFlagJ = tmp.securityFlagJ;
            this.securityFlagL = tmp.securityFlagL;
            this.netCounterG = tmp.netCounterG;
        }
        // -7 is binary ...11111001, so bits 1 and 2, the mode read by getMode, are cleared and
        // then set from tmp. The rest of this group spans fields of the Extend, Cust, ANMS and
        // BigData sections.
        if ((i & 8192) != 0) {
            this.flags &= -7;
            this.flags |= tmp.flags & 6;
            copyArray(tmp.securityBlockE, this.securityBlockE);
            copyArray(tmp.securityBlockF, this.securityBlockF);
            copyArray(tmp.securityBlockG, this.securityBlockG);
            copyArray(tmp.securityBlockH, this.securityBlockH);
            copyArray(tmp.bigBlockW, this.bigBlockW);
            this.securityByteA = tmp.securityByteA;
            this.securityByteD = tmp.securityByteD;
            this.securityCounterD = tmp.securityCounterD;
            this.netByteA = tmp.netByteA;
            copyArray(tmp.netBlockA, this.netBlockA);
            this.netCounterI = tmp.netCounterI;
            this.securityByteB = tmp.securityByteB;
            copyArray(tmp.securityBlockJ, this.securityBlockJ);
            this.securityCounterE = tmp.securityCounterE;
            this.securityByteC = tmp.securityByteC;
            copyArray(tmp.securityBlockK, this.securityBlockK);
            this.securityCounterF = tmp.securityCounterF;
            this.securityByteE = tmp.securityByteE;
            copyArray(tmp.extraBytesA, this.extraBytesA);
            this.extraCounterA = tmp.extraCounterA;
            this.extraCounterB = tmp.extraCounterB;
            copyArray(tmp.extraBytesB, this.extraBytesB);
            this.extraCounterC = tmp.extraCounterC;
            this.extraCounterD = tmp.extraCounterD;
            this.extraCounterE = tmp.extraCounterE;
            copyArray(tmp.extraBlockA, this.extraBlockA);
            this.extraCounterF = tmp.extraCounterF;
            copyArray(tmp.extraBlockB, this.extraBlockB);
            this.extraCounterG = tmp.extraCounterG;
            this.extraFlags = tmp.extraFlags;
            copyArray(tmp.extraBlockC, this.extraBlockC);
            this.extraCounterH = tmp.extraCounterH;
            copyArray(tmp.extraDataA, this.extraDataA);
            copyArray(tmp.extraDataB, this.extraDataB);
            copyArray(tmp.extraBlockD, this.extraBlockD);
            copyArray(tmp.extraBlockE, this.extraBlockE);
            this.extraCounterJ = tmp.extraCounterJ;
            this.extraCounterI = tmp.extraCounterI;
            this.bigCounterB = tmp.bigCounterB;
            copyArray(tmp.bigBlockC, this.bigBlockC);
            copyArray(tmp.bigBlockD, this.bigBlockD);
            copyArray(tmp.bigBlockE, this.bigBlockE);
            // All four bigRecords2 rows are copied.
            for (int j3 = 0; j3 < this.bigRecords2.length; j3++) {
                copyArray(tmp.bigRecords2[j3], this.bigRecords2[j3]);
            }
            this.bigCounterC = tmp.bigCounterC;
            this.bigCounterD = tmp.bigCounterD;
        }
        // Takes net counters and bytes from the Cust section, securityByteF, and the BigData key
        // table: bigBlockA, bigCounterA, all ten key and value rows, and the ten bigCounters.
        if ((i & 16384) != 0) {
            this.netCounterA = tmp.netCounterA;
            this.netCounterD = tmp.netCounterD;
            this.netCounterE = tmp.netCounterE;
            this.netCounterF = tmp.netCounterF;
            this.netShort = tmp.netShort;
            this.netTypeA = tmp.netTypeA;
            this.category = tmp.category;
            this.securityByteF = tmp.securityByteF;
            this.netCounterH = tmp.netCounterH;
            copyArray(tmp.bigBlockA, this.bigBlockA);
            this.bigCounterA = tmp.bigCounterA;
            for (int j4 = 0; j4 < this.bigKeys.length; j4++) {
                copyArray(tmp.bigKeys[j4], this.bigKeys[j4]);
                copyArray(tmp.bigValues[j4], this.bigValues[j4]);
            }
            SystemUtils.copyInts(tmp.bigCounters, 0, this.bigCounters, 0, this.bigCounters.length);
        }
        // Takes security code bytes, all ten bigRecords rows, three Cust bytes with custBlockC,
        // and the BigData bytes and blocks from bigByteA to bigBlockP.
        if ((i & 32768) != 0) {
            this.securityCodeE = tmp.securityCodeE;
            this.securityCodeK = tmp.securityCodeK;
            this.securityCodeF = tmp.securityCodeF;
            this.securityCodeG = tmp.securityCodeG;
            this.securityCodeI = tmp.securityCodeI;
            this.securityCodeH = tmp.securityCodeH;
            this.securityCodeJ = tmp.securityCodeJ;
            this.securityCodeN = tmp.securityCodeN;
            this.securityCodeO = tmp.securityCodeO;
            this.securityCodeP = tmp.securityCodeP;
            this.securityCodeM = tmp.securityCodeM;
            for (int j5 = 0; j5 < tmp.bigRecords.length; j5++) {
                copyArray(tmp.bigRecords[j5], this.bigRecords[j5]);
            }
            this.custByteI = tmp.custByteI;
            this.custByteJ = tmp.custByteJ;
            this.custByteK = tmp.custByteK;
            copyArray(tmp.custBlockC, this.custBlockC);
            this.bigByteA = tmp.bigByteA;
            this.bigByteB = tmp.bigByteB;
            this.bigByteC = tmp.bigByteC;
            this.bigByteD = tmp.bigByteD;
            this.bigByteE = tmp.bigByteE;
            copyArray(tmp.bigBlockF, this.bigBlockF);
            copyArray(tmp.bigBlockG, this.bigBlockG);
            copyArray(tmp.bigBlockH, this.bigBlockH);
            copyArray(tmp.bigBlockI, this.bigBlockI);
            copyArray(tmp.bigBlockJ, this.bigBlockJ);
            this.bigCounterE = tmp.bigCounterE;
            this.bigCounterF = tmp.bigCounterF;
            copyArray(tmp.bigBlockK, this.bigBlockK);
            copyArray(tmp.bigBlockL, this.bigBlockL);
            copyArray(tmp.bigBlockM, this.bigBlockM);
            copyArray(tmp.bigBlockN, this.bigBlockN);
            copyArray(tmp.bigBlockO, this.bigBlockO);
            copyArray(tmp.bigBlockP, this.bigBlockP);
        }
        // The same 18-byte run that writeExtendPrefix writes.
        if ((i & 65536) != 0) {
            this.custByteA = tmp.custByteA;
            this.custByteB = tmp.custByteB;
            this.custByteC = tmp.custByteC;
            this.custByteD = tmp.custByteD;
            this.custByteE = tmp.custByteE;
            this.custByteF = tmp.custByteF;
            this.custByteG = tmp.custByteG;
            this.custByteH = tmp.custByteH;
            copyArray(tmp.custBlockA, this.custBlockA);
            copyArray(tmp.custBlockB, this.custBlockB);
            this.custShort = tmp.custShort;
        }
        tmp = null;
        // The result is the decoded byte count, not a count of sections.
        return numOut;
    }

    public String getSerial() {
        return SystemUtils.formatMacDashes(this.serial);
    }

    /**
     * Pads the build number to three digits: major 2, minor 1 and build 5 give V2.1.005, while
     * build 1234 is used as is.
     */
    public String getVersionString() {
        String bt = this.versionBuild + "";
        if (bt.length() == 1) {
            bt = "00" + bt;
        } else if (bt.length() == 2) {
            bt = "0" + bt;
        }
        return "V" + this.versionMajor + "." + this.versionMinor + "." + bt;
    }

    /**
     * Bit 0 of flags, the same bit load copies under mask 1024.
     */
    public boolean isEnabled() {
        return (this.flags & 0x1) != 0;
    }

    /**
     * -2 clears only bit 0, leaving the mode bits untouched.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.flags |= 1;
        } else {
            this.flags &= -2;
        }
    }

    /**
     * Bit 0 of extraFlags; setLocked sets it by OR with 1 and clears it by masking with 254.
     */
    boolean isLocked() {
        return (this.extraFlags & 0x1) != 0;
    }

    /**
     * Bit 7 of extraFlags, value 128; setReadOnly clears it by masking with Byte.MAX_VALUE, which
     * is 127.
     */
    boolean isReadOnly() {
        return (this.extraFlags & 0x80) != 0;
    }

    void setLocked(boolean val) {
        if (val) {
            this.extraFlags |= 1;
        } else {
            this.extraFlags = this.extraFlags & 254;
        }
    }

    void setReadOnly(boolean val) {
        if (val) {
            this.extraFlags |= 128;
        } else {
            this.extraFlags = this.extraFlags & Byte.MAX_VALUE;
        }
    }

    /**
     * Bits 1 and 2 of flags: flags of 5, binary 101, give (5 >> 1) & 3 = 2.
     */
    public int getMode() {
        return (this.flags >> 1) & 3;
    }

    /**
     * Only the low two bits of mode survive: setMode(5) keeps 5 & 3 = 1, shifts it to 2 and leaves
     * the other flag bits as they were.
     */
    public void setMode(int mode) {
        int bits = (mode & 3) << 1;
        this.flags &= -7;
        this.flags |= bits;
    }

    /**
     * netTypeA is a signed byte widened to int, so stored values above 127 come back negative;
     * setType keeps only the low eight bits of its argument.
     */
    public int getType() {
        return this.netTypeA;
    }

    public void setType(int type) {
        this.netTypeA = (byte) type;
    }

    /**
     * Translates the stored code to a public number: 0→0, 6→1, 3→2, 2→3, 1→4, 4→5, 5→6, 7→7. Any
     * other code is returned unchanged, widened from its signed byte.
     */
    public int getCategory() {
        if (this.category == 0) {
            return 0;
        }
        if (this.category == 6) {
            return 1;
        }
        if (this.category == 3) {
            return 2;
        }
        if (this.category == 2) {
            return 3;
        }
        if (this.category == 1) {
            return 4;
        }
        if (this.category == 4) {
            return 5;
        }
        if (this.category == 5) {
            return 6;
        }
        if (this.category == 7) {
            return 7;
        }
        return this.category;
    }

    /**
     * Inverse of getCategory for 0 to 7: setCategory(2) stores 3, which getCategory turns back
     * into 2. Any other value leaves category unchanged.
     */
    public void setCategory(int cat) {
        if (cat == 0) {
            this.category = 0;
        } else if (cat == 1) {
            this.category = 6;
        } else if (cat == 2) {
            this.category = 3;
        } else if (cat == 3) {
            this.category = 2;
        } else if (cat == 4) {
            this.category = 1;
        } else if (cat == 5) {
            this.category = 4;
        } else if (cat == 6) {
            this.category = 5;
        } else if (cat == 7) {
            this.category = 7;
        }
    }

    /**
     * The length given to the last parse call, or 0 before any parse.
     */
    public int getTotalLength() {
        return this.totalLength;
    }
}
