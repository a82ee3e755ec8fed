/*
 * Holds one account record and converts it to and from a fixed 196-byte little-endian layout: a
 * 4-byte session id, then name (36 bytes), serial (84), address (36) and a 36-byte block copied as
 * raw bytes. readFrom and writeTo each return the offset just past the record, so records can sit
 * back to back. Static helpers map between a rights bitmask and levels 0 to 2, and check a
 * password.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.ProductProfile;
import com.obterel.javaclient.SystemUtils;

public class LoginInfo {
    public static final int NAME_SIZE = 36;
    public static final int ADDRESS_SIZE = 36;
    public static final int SERIAL_SIZE = 84;
    private int sessionId;
    private byte[] nameBytes = new byte[128];
    private byte[] serialBytes = new byte[128];
    private byte[] addressBytes = new byte[128];
    private byte[] codeBytes = new byte[128];
    private String name;
    private String address;
    private String serial;
    private String code;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_USER = 1;
    public static final int LEVEL_ADMIN = 2;

    /**
     * Each text field is copied into its 128-byte scratch array and decoded there by
     * readCStringAt, bounded by the field width; arraycopy throws if fewer than 196 bytes follow
     * offset.
     */
    public int readFrom(byte[] data, int offset) {
        int offset2 = offset + 4;
        this.sessionId = SystemUtils.readLittleEndianInt(data, offset);
        System.arraycopy(data, offset2, this.nameBytes, 0, 36);
        int offset3 = offset2 + 36;
        this.name = SystemUtils.readCStringAt(this.nameBytes, 0, 36);
        System.arraycopy(data, offset3, this.serialBytes, 0, 84);
        int offset4 = offset3 + 84;
        this.serial = SystemUtils.readCStringAt(this.serialBytes, 0, 84);
        System.arraycopy(data, offset4, this.addressBytes, 0, 36);
        int offset5 = offset4 + 36;
        this.address = SystemUtils.readCStringAt(this.addressBytes, 0, 36);
        System.arraycopy(data, offset5, this.codeBytes, 0, 36);
        int offset6 = offset5 + 36;
        return offset6;
    }

    /**
     * Strings are encoded with the platform charset and zero-padded, so short values are
     * NUL-padded and longer ones are cut at the field width; over 128 bytes, or a null field,
     * throws.
     */
    public int writeTo(byte[] data, int offset) {
        int offset2 = offset + 4;
        SystemUtils.writeLittleEndianInt(data, offset, this.sessionId);
        byte[] nameData = this.name.getBytes();
        SystemUtils.fillBytes(this.nameBytes, 0, this.nameBytes.length, 0);
        System.arraycopy(nameData, 0, this.nameBytes, 0, nameData.length);
        System.arraycopy(this.nameBytes, 0, data, offset2, 36);
        int offset3 = offset2 + 36;
        byte[] serialData = this.serial.getBytes();
        SystemUtils.fillBytes(this.serialBytes, 0, this.serialBytes.length, 0);
        System.arraycopy(serialData, 0, this.serialBytes, 0, serialData.length);
        System.arraycopy(this.serialBytes, 0, data, offset3, 84);
        int offset4 = offset3 + 84;
        byte[] addressData = this.address.getBytes();
        SystemUtils.fillBytes(this.addressBytes, 0, this.addressBytes.length, 0);
        System.arraycopy(addressData, 0, this.addressBytes, 0, addressData.length);
        System.arraycopy(this.addressBytes, 0, data, offset4, 36);
        int offset5 = offset4 + 36;
        System.arraycopy(this.codeBytes, 0, data, offset5, 36);
        int offset6 = offset5 + 36;
        return offset6;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getSerial() {
        return this.serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override // java.lang.Object
    public String toString() {
        return getName();
    }

    /**
     * Returns 0 when every bit of the full mask is set, 1 when the bits inside that mask equal the
     * level-1 set exactly, otherwise 2. Without FEATURE_2008 the bit with value 8 is dropped from
     * both masks first; e.g. rights 203 give 1 either way.
     */
    public static int checkRights(int rights) {
        int value = 788735;
        if (!VncSession.getServerInfo().getConnection().hasFeature(ProductProfile.FEATURE_2008)) {
            value &= ~8;
        }
        if ((rights & value) == value) {
            return 0;
        }
        int inner = 203;
        int inner2 = 788735;
        if (!VncSession.getServerInfo().getConnection().hasFeature(ProductProfile.FEATURE_2008)) {
            inner2 &= ~8;
            inner &= ~8;
        }
        if ((rights & inner2) == inner) {
            return 1;
        }
        return 2;
    }

    /**
     * Level 0 gives the full mask and level 1 gives the level-1 set, so checkRights then returns 0
     * and 1 respectively; any other level returns prevRights unchanged.
     */
    public static int rightsFor(int level, int prevRights) {
        int rights = prevRights;
        if (level == 0) {
            rights = 788735;
        } else if (level == 1) {
            rights = 203;
        }
        return rights;
    }

    /**
     * Returns null on success, otherwise the message of the first failed check, in the order
     * length, flag 1 (A-Z), flag 2 (a-z), flag 4 (0-9). Length counts encoded bytes; e.g. minSize
     * 8 with flags 7 rejects abcdefgh for lacking an upper case.
     */
    public static String validatePassword(String text, int minSize, int flags) {
        byte[] bytes = text.getBytes();
        if (bytes.length < minSize) {
            return "Password is too short, please try again.";
        }
        boolean passed = false;
        if ((flags & 1) != 0) {
            int i = 0;
            while (true) {
                if (i >= bytes.length) {
                    break;
                } else if (bytes[i] < 65 || bytes[i] > 90) {
                    i++;
                } else {
                    passed = true;
                    break;
                }
            }
            if (!passed) {
                return "Please make sure the Password contains at least one upper case.";
            }
        }
        boolean passed2 = false;
        if ((flags & 2) != 0) {
            int i2 = 0;
            while (true) {
                if (i2 >= bytes.length) {
                    break;
                } else if (bytes[i2] < 97 || bytes[i2] > 122) {
                    i2++;
                } else {
                    passed2 = true;
                    break;
                }
            }
            if (!passed2) {
                return "Please make sure the Password contains at least one lower case.";
            }
        }
        boolean passed3 = false;
        if ((flags & 4) != 0) {
            int i3 = 0;
            while (true) {
                if (i3 >= bytes.length) {
                    break;
                } else if (bytes[i3] < 48 || bytes[i3] > 57) {
                    i3++;
                } else {
                    passed3 = true;
                    break;
                }
            }
            if (!passed3) {
                return "Please make sure the Password contains at least one number.";
            }
        }
        return null;
    }
}
