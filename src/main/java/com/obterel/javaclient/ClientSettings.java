/*
 * Holds the client's settings in memory and stores them in two places: keys in a per-user
 * Preferences node, and a binary config file that holds AppState and MacroManager state behind a
 * header int. load() first resets every field to its default and opens the node. It then reads
 * each key, using the current field value as the fallback, and after that reads the file. save()
 * writes the keys back, and rewrites the file only when either singleton reports changes. Most
 * setters only change a field until save() runs, while user, server, port, serial, password, icon
 * mode, roam video and full screen write to the node at once. The password is stored encrypted and
 * Base64-encoded, and the five user point tables are packed into one byte-array key.
 */
package com.obterel.javaclient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Until load() has opened the preferences node, prefs is null. The null-checked accessors then
 * return their fallback values and the setters drop their writes. setRoamVideo, setFullScreen, the
 * key-binding methods and the stored roam/full-screen readers use prefs directly, so they need a
 * successful load() first.
 */
public class ClientSettings {

    /**
     * Per-user preferences node under the fixed path built in load(); set to null when opening it
     * throws.
     */
    private Preferences prefs;

    // Header written at the start of the settings file
    static final int MAGIC_NUMBER = 305419904;
    /**
     * First index in pointTable that loadPoints and savePoints persist. Tables 0 to 10 stay at
     * their built-in values, and tables 11 to 15 (five tables) are stored.
     */
    public static final int POINT_SET_START = 10 + 1;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    private boolean passThrough;
    public boolean stretch;

    public int scaleMode;

    /**
     * Assign through setRoamVideo rather than directly, because save() reloads this field from the
     * node before writing it.
     */
    public boolean roamVideo;

    public boolean fullScreen;

    /**
     * Builds the cipher once and caches it, so the key comes from whichever config id is current
     * at the first encrypt or decrypt; a later context switch does not re-key. The 32-byte key
     * starts as the bytes 32 through 63, and the config id's bytes then overwrite its front. For a
     * three-byte id, bytes 0 to 2 come from the id and bytes 3 to 31 keep the values 35 through
     * 63.
     */
    private void initCipher() {
        if (this.cipher != null) {
            return;
        }
        this.cipher = new BlockCipher();
        byte[] arrayOfByte1 = new byte[32];
        for (int i = 0; i < 32; ++i) {
            arrayOfByte1[i] = (byte) (32 + i);
        }
        // getBytes uses the platform default charset, so for a non-ASCII id the key bytes depend
        // on that charset.
        byte[] arrayOfByte2 = ClientContext.getInstance().getCurrent().getConfigFileId().getBytes();
        // The key is 32 bytes; a longer config id is cut to fit.
        int j = Math.min(arrayOfByte2.length, 32);
        for (int k = 0; k < j; ++k) {
            arrayOfByte1[k] = arrayOfByte2[k];
        }
        this.cipher.init(1, arrayOfByte1, 2, null);
    }

    /**
     * Returns the Base64 text of the ciphertext. It returns an empty string when the input is
     * longer than 256 chars, or when the cipher reports failure with a negative length. Both
     * directions convert text with the platform default charset, so a stored password must be read
     * back under the same default.
     */
    private String encrypt(String paramString) {
        String str = "";
        if (paramString.length() > 256) {
            return str;
        }
        initCipher();
        byte[] arrayOfByte1 = paramString.getBytes();
        // The output buffer is 32 bytes larger than the plaintext, and only the first j bytes the
        // cipher reports are Base64-encoded.
        byte[] arrayOfByte2 = new byte[32 + arrayOfByte1.length];

        int j = this.cipher
                .encrypt(arrayOfByte1, arrayOfByte1.length, arrayOfByte2);

        if (j < 0)
            return str;

        char[] rt = Base64.encodeChars(arrayOfByte2, j);
        str = new String(rt);

        return str;
    }

    /**
     * Reverses encrypt: it Base64-decodes, decrypts into a buffer 32 bytes longer than the
     * ciphertext, and builds a string from the first i bytes. A negative length from the cipher
     * gives an empty string.
     */
    private String decrypt(String s) {
        initCipher();
        byte abyte0[] = Base64.decodeToBytes(s);
        byte abyte1[] = new byte[32 + abyte0.length];
        int i;
        i = cipher.decrypt(abyte0, abyte0.length, abyte1);
        if (i < 0) {
            return "";
        } else {
            return new String(abyte1, 0, i);
        }
    }

    /**
     * The preference key comes from the current client context, so each context keeps its own
     * serial number. An absent key or a missing node yields an empty string.
     */
    public String getSerialNumber() {
        String ret = "";
        if (prefs != null) {
            String key = ClientContext.getInstance().getCurrent().getSerialNumberKey();
            ret = prefs.get(key, "");
        }
        return ret;
    }

    /**
     * Writes at once under the context-specific key; the write is dropped when no node is open.
     */
    public void setSerialNumber(String serial) {
        if (prefs != null) {
            String key = ClientContext.getInstance().getCurrent().getSerialNumberKey();
            prefs.put(key, serial);
        }
    }

    public String getUser() {
        if (prefs != null) {
            return prefs.get("User", "");
        }
        return "";
    }

    /**
     * User, Server and Port are written to the node immediately rather than at save().
     */
    public void setUser(String s) {
        if (prefs != null) {
            prefs.put("User", s);
        }
    }

    public void setServer(String s) {
        if (prefs != null) {
            prefs.put("Server", s);
        }
    }

    /**
     * Joins the entries with commas in vector order, so ["a", "b", "c"] becomes "a,b,c" with no
     * trailing comma, and an empty vector stores an empty value. Elements must be Strings, or the
     * cast throws. They must not contain commas, since getServerList splits on them.
     */
    public void setServerList(Vector vector) {
        if (prefs != null) {
            int i = vector.size();
            String s = "";
            for (int j = 0; j < i; j++) {
                String s1 = (String) vector.get(j);
                s = s + s1;
                if (j < i - 1) {
                    s = s + ",";
                }
            }

            prefs.put("ServerList", s);
        }
    }

    public String getServer() {
        if (prefs != null) {
            return prefs.get("Server", "");
        }
        return "";
    }

    /**
     * Splits the stored value on commas and drops empty pieces, so "a,,b" gives ["a", "b"]. An
     * absent key or a missing node gives an empty vector.
     */
    public Vector getServerList() {
        Vector vector = new Vector<String>();
        if (prefs != null) {
            String as[] = prefs.get("ServerList", "").split(",");
            for (int i = 0; i < as.length; i++) {
                if (as[i].length() > 0) {
                    vector.add(as[i]);
                }
            }

        }
        return vector;
    }

    public void setPort(String s) {
        if (prefs != null) {
            prefs.put("Port", s);
        }
    }

    /**
     * An absent key falls back to "9000", but a missing node gives an empty string.
     */
    public String getPort() {
        if (prefs != null) {
            return prefs.get("Port", "9000");
        }
        return "";
    }

    /**
     * Kept only in encrypted form under "Pass"; with no node open this returns empty without
     * building the cipher.
     */
    public String getPassword() {
        if (prefs != null) {
            return decrypt(prefs.get("Pass", ""));
        }
        return "";
    }

    public void setPassword(String s) {
        if (prefs != null) {
            // A password longer than 256 chars encrypts to an empty string, and that empty string
            // is what gets stored.
            String s1 = encrypt(s);
            prefs.put("Pass", s1);
        }
    }

    /**
     * Defaults to true both when the key is absent and when no node is open.
     */
    public boolean isSavePassword() {
        if (prefs != null) {
            return prefs.getBoolean("SavePass", true);
        } else {
            return true;
        }
    }

    public void setSavePassword(boolean flag) {
        if (prefs != null) {
            prefs.putBoolean("SavePass", flag);
        }
    }

    public boolean isIconMode() {
        return iconMode;
    }

    /**
     * Unlike most setters here, this writes through to the node immediately as well as updating
     * the field.
     */
    public void setIconMode(boolean flag) {
        iconMode = flag;
        if (prefs != null) {
            prefs.putBoolean("IconMode", iconMode);
        }
    }

    public boolean isTransparentMode() {
        return transparentMode;
    }

    /**
     * Changes the field only; the value is persisted at the next save().
     */
    public void setTransparentMode(boolean flag) {
        transparentMode = flag;
    }

    public float getTransparencyLevel() {
        return transparencyLevel;
    }

    public void setTransparencyLevel(float f) {
        transparencyLevel = f;
    }

    /**
     * Returns the live array, so changes made through it are exactly what save() stores.
     */
    public byte[] getButtonVisibles() {
        return buttonVisibles;
    }

    public boolean isGrayScale() {
        return grayScale;
    }

    public void setGrayScale(boolean flag) {
        grayScale = flag;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public void setEnableRefresh(boolean flag) {
        enableRefresh = flag;
    }

    public int getRefreshTimeInterval() {
        return refreshTimeInterval;
    }

    public void setRefreshTimeInterval(int i) {
        refreshTimeInterval = i;
    }

    public int getKeyboardY() {
        return keyboardY;
    }

    public void setKeyboardY(int i) {
        keyboardY = i;
    }

    /**
     * Returns false regardless of the legacyMode field.
     */
    public boolean isLegacyMode() {
        return false;
    }

    public void setShowKeyboard(boolean flag) {
        showKeyboard = flag;
    }

    public int getKeyboardX() {
        return keyboardX;
    }

    public void setKeyboardX(int i) {
        keyboardX = i;
    }

    public int getVideoTolerance() {
        return videoTolerance;
    }

    public void setVideoTolerance(int i) {
        videoTolerance = i;
    }

    public int getBlueGain() {
        return blueGain;
    }

    public void setBlueGain(int i) {
        blueGain = i;
    }

    public int getGreenGain() {
        return greenGain;
    }

    public void setGreenGain(int i) {
        greenGain = i;
    }

    public int getRedGain() {
        return redGain;
    }

    public void setRedGain(int i) {
        redGain = i;
    }

    public boolean isColorDepthSupported() {
        return true;
    }

    public void setStretch(boolean h) {
        stretch = h;
    }

    public boolean isRoamVideo() {
        return roamVideo;
    }

    /**
     * Writes through to the node without a null check, so it needs a successful load() first.
     */
    public void setRoamVideo(boolean j) {
        roamVideo = j;
        prefs.putBoolean("RoamVideo", roamVideo);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Writes through like setRoamVideo, with the same need for an open node.
     */
    public void setFullScreen(boolean k) {
        fullScreen = k;
        prefs.putBoolean("FullScreen", fullScreen);
    }

    /**
     * Overwrites the in-memory roamVideo and fullScreen with the stored values, falling back to
     * the current field when a key is absent. save() calls this first. A change made by assigning
     * the public fields directly is therefore discarded, while one made through the setters was
     * already stored and survives.
     */
    public void loadRoamAndFullScreen() {
        roamVideo = prefs.getBoolean("RoamVideo", roamVideo);
        fullScreen = prefs.getBoolean("FullScreen", fullScreen);
    }

    /**
     * Reads the stored value without changing the field; the field is used only as the fallback
     * when the key is absent.
     */
    public boolean getStoredRoamVideo() {
        return prefs.getBoolean("RoamVideo", roamVideo);
    }

    public boolean getStoredFullScreen() {
        return prefs.getBoolean("FullScreen", fullScreen);
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public void setPassThrough(boolean x) {
        passThrough = x;
    }

    /**
     * Deep-copies icopy into icurrent by giving each slot of icurrent fresh arrays. icurrent must
     * have at least icopy.length outer slots, and any outer slots beyond that keep their old
     * tables. Inner arrays are replaced rather than written into, so anyone holding an old inner
     * array still sees the old values.
     */
    void copyTable(int icopy[][][], int icurrent[][][]) {
        for (int i = 0; i < icopy.length; i++) {
            icurrent[i] = new int[icopy[i].length][];
            for (int j = 0; j < icopy[i].length; j++) {
                icurrent[i][j] = new int[icopy[i][j].length];
                System.arraycopy(icopy[i][j], 0, icurrent[i][j], 0,
                        icopy[i][j].length);
            }

        }

    }

    /**
     * Returns a deep copy, so callers can edit it without altering the stored tables.
     */
    public int[][][] copyPoints() {
        int ai[][][] = new int[pointTable.length][][];
        copyTable(pointTable, ai);
        return ai;
    }

    /**
     * Copies ai into the existing pointTable outer array. An argument with more than 16 tables
     * overruns that array, and one with fewer leaves the trailing tables unchanged.
     */
    public void setPointTable(int ai[][][]) {
        copyTable(ai, pointTable);
    }

    /**
     * Fills the first eight slots of ai, so ai needs a length of at least 8. Each absent key falls
     * back to the built-in number beside it, and the slot order must match writeKeyBindings.
     */
    public void readKeyBindings(int ai[]) {
        ai[0] = prefs.getInt("full", 67108934);
        ai[1] = prefs.getInt("video", 67108950);
        ai[2] = prefs.getInt("osd", 67108943);
        ai[3] = prefs.getInt("cursor", 67108944);
        ai[4] = prefs.getInt("mouse", 67108941);
        ai[5] = prefs.getInt("alt", 123);
        ai[6] = prefs.getInt("exit", 67108933);
        ai[7] = prefs.getInt("scale", 67108947);
    }

    /**
     * Stores the same eight slots under the same keys, in the same order, that readKeyBindings
     * uses.
     */
    public void writeKeyBindings(int ai[]) {
        prefs.putInt("full", ai[0]);
        prefs.putInt("video", ai[1]);
        prefs.putInt("osd", ai[2]);
        prefs.putInt("cursor", ai[3]);
        prefs.putInt("mouse", ai[4]);
        prefs.putInt("alt", ai[5]);
        prefs.putInt("exit", ai[6]);
        prefs.putInt("scale", ai[7]);
    }

    public int getVideoQuality() {
        ensureLoaded();
        return videoQuality;
    }

    public void setVideoQuality(int i) {
        videoQuality = i;
    }

    public int getCurveIndex() {
        return curveIndex;
    }

    public void setCurveIndex(int i) {
        curveIndex = i;
    }

    public int getNetworkType() {
        ensureLoaded();
        return networkType;
    }

    void ensureLoaded() {
    }

    public void setNetworkType(int i) {
        networkType = i;
        ensureLoaded();
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshotPath(String s) {
        snapshotPath = s;
    }

    public int getSnapFormat() {
        return snapFormat;
    }

    /**
     * Maps 1 to "png" and 0 to "jpg"; any other format number gives an empty name.
     */
    public String getSnapFormatName() {
        if (getSnapFormat() == 1) {
            return "png";
        }
        if (getSnapFormat() == 0) {
            return "jpg";
        } else {
            return "";
        }
    }

    public void setSnapFormat(int i) {
        snapFormat = i;
    }

    /**
     * Only a case-insensitive "jpg" selects format 0. Every other name, such as "jpeg" or "bmp",
     * selects 1, which getSnapFormatName reports as png.
     */
    public void setSnapFormatByName(String s) {
        int i = 1;
        if (s.equalsIgnoreCase("jpg")) {
            i = 0;
        }
        setSnapFormat(i);
    }

    public int getSnapQuality() {
        return snapQuality;
    }

    public void setSnapQuality(int i) {
        snapQuality = i;
    }

    public boolean isShowUserInfo() {
        return showUserInfo;
    }

    public void setShowUserInfo(boolean flag) {
        showUserInfo = flag;
    }

    public int getCursorMode() {
        return cursorMode;
    }

    public void setCursorMode(int i) {
        cursorMode = i;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int i) {
        scaleMode = i;
    }

    public int getSoftKeyIndex() {
        return softKeyIndex;
    }

    public void setSoftKeyIndex(int i) {
        softKeyIndex = i;
    }

    public boolean isColorDepthEnable() {
        return colorDepthEnable;
    }

    public void setColorDepthEnable(boolean flag) {
        colorDepthEnable = flag;
    }

    public int getColorDepthValue() {
        return colorDepthValue;
    }

    public void setColorDepthValue(int i) {
        colorDepthValue = i;
    }

    public int getOsdTransLevel() {
        return osdTransLevel;
    }

    public void setOsdTransLevel(int i) {
        osdTransLevel = i;
    }

    public int getOsdDockStyle() {
        return osdDockStyle;
    }

    public void setOsdDockStyle(int i) {
        osdDockStyle = i;
    }

    public int getOsdDockX() {
        return osdDockX;
    }

    public void setOsdDockX(int i) {
        osdDockX = i;
    }

    public int getOsdDockY() {
        return osdDockY;
    }

    public void setOsdDockY(int i) {
        osdDockY = i;
    }

    /**
     * Sets the loaded fields to their built-in values before load() reads the node, so any key
     * absent from the node keeps these values. osdDockX, osdDockY, lastMessage, legacyMode and
     * pointTable are not touched here.
     */
    private void resetDefaults() {
        passThrough = false;
        softKeyIndex = 1;
        scaleMode = 100;
        stretch = false;
        roamVideo = false;
        fullScreen = false;
        cursorMode = 0;
        iconMode = false;
        transparentMode = false;

        grayScale = false;
        enableRefresh = false;
        // A fresh 40-byte array, filled with 1 by the loop below; load() may replace it with a
        // stored array of a different length.
        buttonVisibles = new byte[40];
        showKeyboard = false;
        keyboardX = -12345;
        keyboardY = -12347;
        videoQuality = 4;
        refreshTimeInterval = 0;
        videoTolerance = 3;
        blueGain = 0;
        greenGain = 0;
        redGain = 0;
        curveIndex = 0;
        networkType = 3;
        snapFormat = 0;
        snapQuality = 75;
        snapshotPath = "";
        showUserInfo = true;
        osdDockStyle = 0;
        colorDepthEnable = false;
        colorDepthValue = 0;
        transparencyLevel = 0.5F;
        osdTransLevel = 0;
        for (int i = 0; i < buttonVisibles.length; i++) {
            buttonVisibles[i] = 1;
        }

    }

    // Stored points fill the tables from index 11 onwards
    void loadPoints() {
        // Each value takes two big-endian bytes, in table, row, column order, starting at table
        // 11. Bytes 0 and 2 fill row 0 of table 11, byte 4 starts row 1, and byte 68 (17 rows of 2
        // values of 2 bytes) starts table 12. An absent key leaves the tables untouched.
        byte abyte0[] = prefs.getByteArray("points", null);
        if (abyte0 == null) {
            return;
        }
        // Same starting table as POINT_SET_START.
        int i = 10 + 1;
        int j = 0;
        int k = 0;
        for (int l = 0; l < abyte0.length; l += 2) {
            // The cast to short keeps a stored -1 as -1, whether the helper returns the signed or
            // the unsigned 16-bit value.
            short word0 = (short) SystemUtils.readBigEndianShort(abyte0, l);
            pointTable[i][j][k] = word0;
            k++;
            // Column overflow moves to the next row, and row overflow moves to the next table.
            // Both checks run on every step, so a table change resets all indices together.
            if (k >= pointTable[i][j].length) {
                k = 0;
                j++;
            }
            if (j >= pointTable[i].length) {
                j = 0;
                k = 0;
                i++;
            }
        }

    }

    /**
     * Packs tables 11 to 15 into 5 × 17 × 2 values of 2 bytes, 340 bytes in all. The size comes
     * from table 0's row and column counts, so every table must share that shape. The layout
     * matches what loadPoints reads.
     */
    void savePoints() {
        byte abyte0[] = new byte[5 * pointTable[0].length * pointTable[0][0].length * 2];
        int i = 10 + 1;
        int j = 0;
        int k = 0;
        for (int l = 0; l < abyte0.length; l += 2) {
            SystemUtils.writeBigEndianShort(abyte0, l, pointTable[i][j][k]);
            k++;
            if (k >= pointTable[i][j].length) {
                k = 0;
                j++;
            }
            if (j >= pointTable[i].length) {
                j = 0;
                k = 0;
                i++;
            }
        }

        // All five user tables go under this one key and are read back as a unit.
        prefs.putByteArray("points", abyte0);
    }

    /**
     * Reloads from the path given to the last load(); load never reads its second parameter.
     */
    public void reload() {
        load(configFilePath, "");
    }

    /**
     * The order of steps matters: defaults first, then node keys with the current values as
     * fallback, then the config file, then the MacroManager and AppState refresh. If the node
     * cannot be opened, the method returns before the file is read and before that refresh.
     */
    public void load(String s, String s1) {
        try {
            // The path is recorded before any step that can return early, so save() and reload()
            // still have it.
            configFilePath = s;
            resetDefaults();

            try {
                prefs = Preferences.userRoot();
                // The node path is fixed, so every config file path shares the same preference
                // keys; only the binary file differs per path.
                prefs = prefs.node("com/obterel/javaclient/config/" + "cc2k");
            } catch (Exception ex) {
                ex.printStackTrace();
                prefs = null;
            }
            if (prefs == null) {
                return;
            }
            iconMode = prefs.getBoolean("IconMode", iconMode);
            transparentMode = prefs.getBoolean("TransparentMode",
                    transparentMode);
            // "TranspencyLevel" is also the key spelling save() uses; both must change together,
            // or previously stored levels are no longer found.
            transparencyLevel = prefs.getFloat("TranspencyLevel",
                    transparencyLevel);
            // A stored array replaces the default outright and keeps its own length.
            byte abyte0[] = prefs.getByteArray("ButtonVisibles", null);
            if (abyte0 != null) {
                buttonVisibles = abyte0;
            }
            loadPoints();
            softKeyIndex = prefs.getInt("SoftKeyIndex", softKeyIndex);
            cursorMode = prefs.getInt("CursorMode", cursorMode);
            scaleMode = prefs.getInt("ScaleMode", scaleMode);

            grayScale = prefs.getBoolean("GrayScale", grayScale);
            enableRefresh = prefs.getBoolean("EnableRefresh", enableRefresh);
            refreshTimeInterval = prefs.getInt("RefreshTimeInterval",
                    refreshTimeInterval);
            showKeyboard = prefs.getBoolean("ShowKeyboard", showKeyboard);
            keyboardX = prefs.getInt("KeyboardX", keyboardX);
            keyboardY = prefs.getInt("KeyboardY", keyboardY);
            videoQuality = prefs.getInt("VideoQuality", videoQuality);
            videoTolerance = prefs.getInt("VideoTolerance", videoTolerance);
            redGain = prefs.getInt("RedGain", redGain);
            greenGain = prefs.getInt("GreenGain", greenGain);
            blueGain = prefs.getInt("BlueGain", blueGain);
            curveIndex = prefs.getInt("CurveIndex", curveIndex);
            networkType = prefs.getInt("NetworkType", networkType);
            snapFormat = prefs.getInt("SnapFormat", snapFormat);
            snapQuality = prefs.getInt("SnapQuality", snapQuality);
            showUserInfo = prefs.getBoolean("ShowUserInfo", showUserInfo);
            stretch = prefs.getBoolean("Stretch", stretch);
            roamVideo = prefs.getBoolean("RoamVideo", roamVideo);
            fullScreen = prefs.getBoolean("FullScreen", fullScreen);
            osdTransLevel = prefs.getInt("OsdTransLevel", osdTransLevel);
            passThrough = prefs.getBoolean("PassThrough", passThrough);
            osdDockStyle = prefs.getInt("OsdDockStyle", osdDockStyle);
            osdDockX = prefs.getInt("OsdDockX", osdDockX);
            osdDockY = prefs.getInt("OsdDockY", osdDockY);
            colorDepthEnable = prefs
                    .getBoolean("ColorDepthEnable", colorDepthEnable);
            colorDepthValue = prefs.getInt("ColorDepthValue", colorDepthValue);
            // The stored language id goes straight to AppState, with 0 as the fallback when none
            // is stored.
            int i = prefs.getInt("LastLangId", 0);
            AppState.getInstance().setLanguage(i);
            // The path is stored as UTF-16 bytes, and the fallback is the current path encoded the
            // same way, so an absent key leaves it unchanged. UTF-16 is a charset every Java
            // platform supports, so the catch below is not expected to run.
            byte abyte1[] = snapshotPath.getBytes("utf-16");
            byte abyte2[] = prefs.getByteArray("SnapshotPath", abyte1);
            snapshotPath = new String(abyte2, "utf-16");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ClientSettings.class.getName()).log(Level.SEVERE,
                    null, ex);
        }
        try {
            // Hotkeys are reset before the file is read, so a missing or unreadable file leaves
            // them in that reset state rather than as an earlier load left them.
            MacroManager.getInstance().resetHotkeys(-1);
            ObjectInputStream datainputstream = new ObjectInputStream(new FileInputStream(s));
            int j = datainputstream.readInt();
            // State is read only when the first int equals MAGIC_NUMBER: AppState first, then
            // MacroManager, the same order save() writes them. Any failure, including a missing
            // file, is swallowed.
            if (j == MAGIC_NUMBER) {
                AppState.getInstance().readState(datainputstream);
                MacroManager.getInstance().readState(datainputstream);
            }
        } catch (Exception ex) {
        }
        // Runs whether or not the file was read, provided the node opened.
        MacroManager.getInstance().refresh();
        AppState.getInstance().loadResources();
    }

    /**
     * Does nothing when no node is open. Otherwise it writes every field to its key, then rewrites
     * the config file only if AppState reports changes or MacroManager is dirty; I/O failures
     * while writing the file are ignored.
     */
    public void save() {
        try {
            if (prefs == null) {
                return;
            }
            // Pulls roamVideo and fullScreen from the node before writing them back, as described
            // at loadRoamAndFullScreen.
            loadRoamAndFullScreen();
            savePoints();
            prefs.putInt("SoftKeyIndex", softKeyIndex);
            prefs.putInt("CursorMode", cursorMode);
            prefs.putInt("ScaleMode", scaleMode);
            prefs.putBoolean("IconMode", iconMode);
            prefs.putBoolean("TransparentMode", transparentMode);
            prefs.putFloat("TranspencyLevel", transparencyLevel);
            prefs.putByteArray("ButtonVisibles", buttonVisibles);

            prefs.putBoolean("GrayScale", grayScale);
            prefs.putBoolean("EnableRefresh", enableRefresh);
            prefs.putInt("RefreshTimeInterval", refreshTimeInterval);
            prefs.putBoolean("ShowKeyboard", showKeyboard);
            prefs.putInt("KeyboardX", keyboardX);
            prefs.putInt("KeyboardY", keyboardY);
            prefs.putInt("VideoQuality", videoQuality);
            prefs.putInt("VideoTolerance", videoTolerance);
            prefs.putInt("RedGain", redGain);
            prefs.putInt("GreenGain", greenGain);
            prefs.putInt("BlueGain", blueGain);
            prefs.putInt("CurveIndex", curveIndex);
            prefs.putInt("NetworkType", networkType);
            prefs.putInt("SnapFormat", snapFormat);
            prefs.putInt("SnapQuality", snapQuality);
            prefs.putBoolean("ShowUserInfo", showUserInfo);
            prefs.putBoolean("Stretch", stretch);
            prefs.putBoolean("RoamVideo", roamVideo);
            prefs.putBoolean("FullScreen", fullScreen);
            prefs.putBoolean("ColorDepthEnable", colorDepthEnable);
            prefs.putInt("ColorDepthValue", colorDepthValue);
            // The language id is taken from AppState at save time, not from a field of this class.
            prefs.putInt("LastLangId", AppState.getInstance().getLanguage());
            prefs.putInt("OsdTransLevel", osdTransLevel);
            prefs.putInt("OsdDockStyle", osdDockStyle);
            prefs.putInt("OsdDockX", osdDockX);
            prefs.putInt("OsdDockY", osdDockY);
            prefs.putBoolean("PassThrough", passThrough);
            byte abyte0[] = snapshotPath.getBytes("utf-16");
            prefs.putByteArray("SnapshotPath", abyte0);
            // The file is written with the header first, then AppState, then MacroManager,
            // matching the read order in load().
            if (AppState.getInstance().isModified() || MacroManager.getInstance().isDirty()) {
                try {
                    // Opening a FileOutputStream on the path truncates any existing file before
                    // the new state is written.
                    ObjectOutputStream dataoutputstream = new ObjectOutputStream(new FileOutputStream(configFilePath));
                    dataoutputstream.writeInt(MAGIC_NUMBER);
                    AppState.getInstance().writeState(dataoutputstream);
                    MacroManager.getInstance().writeState(dataoutputstream);
                    dataoutputstream.close();
                } catch (IOException ioexception) {
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ClientSettings.class.getName()).log(Level.SEVERE,
                    null, ex);
        }
    }

    /**
     * Path of the binary config file, set by load() and reused by reload() and save().
     */
    private String configFilePath;
    public int softKeyIndex;
    public int cursorMode;
    public String lastMessage;
    public boolean iconMode;
    public boolean transparentMode;
    /**
     * Per-button visibility flags, each set to 1 by resetDefaults; the length is 40 unless a
     * stored array replaced it.
     */
    public byte buttonVisibles[];
    private boolean grayScale;
    private boolean enableRefresh;
    private int refreshTimeInterval;
    private boolean showKeyboard;
    private int keyboardX;
    private int keyboardY;
    private int videoQuality;
    private int videoTolerance;
    private int redGain;
    private int greenGain;
    private int blueGain;
    private int curveIndex;
    private int networkType;
    private int snapFormat;
    private int snapQuality;
    private String snapshotPath;
    private boolean showUserInfo;
    private int osdDockStyle;
    private int osdDockX;
    private int osdDockY;
    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 0;
    private float transparencyLevel;
    public boolean colorDepthEnable;
    public int colorDepthValue;
    private int osdTransLevel;
    /**
     * Sixteen tables, each of 17 rows of two ints. Table 0 and tables 11 to 15 start with a row of
     * 0 and 0, then fifteen rows of -1 and -1, then a row of 255 and 255. Tables 1 to 10 hold
     * built-in values and are never stored.
     */
    private int pointTable[][][] = new int[][][]{
        {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                255, 255
            }
        }, {
            {
                0, 0
            }, {
                -1, 0
            }, {
                -1, 3
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                133, 106
            }, {
                -1, 108
            }, {
                -1, 83
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                218, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                -1, 1
            }, {
                -1, 2
            }, {
                29, 2
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                133, 106
            }, {
                -1, 108
            }, {
                -1, 83
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                228, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                142, 100
            }, {
                -1, 83
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                224, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                -1, 0
            }, {
                -1, 0
            }, {
                24, 0
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                142, 100
            }, {
                -1, 83
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                229, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                147, 96
            }, {
                -1, 83
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                224, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                -1, 2
            }, {
                20, 0
            }, {
                -1, 1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                147, 96
            }, {
                -1, 83
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 255
            }, {
                235, 255
            }, {
                -1, 254
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                -1, 92
            }, {
                152, 91
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                210, 255
            }, {
                -1, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                -1, 0
            }, {
                15, 1
            }, {
                -1, -1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                -1, 92
            }, {
                152, 91
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 255
            }, {
                -1, 255
            }, {
                240, 255
            }, {
                -1, 254
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                -1, 92
            }, {
                156, 86
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                204, 254
            }, {
                -1, 255
            }, {
                -1, 255
            }, {
                -1, 254
            }
        }, {
            {
                -1, 0
            }, {
                10, 0
            }, {
                -1, -1
            }, {
                -1, 207
            }, {
                -1, 170
            }, {
                -1, 158
            }, {
                -1, 165
            }, {
                -1, 119
            }, {
                -1, 106
            }, {
                -1, 92
            }, {
                156, 86
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, 255
            }, {
                -1, 255
            }, {
                245, 255
            }, {
                -1, 254
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                255, 255
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                255, 255
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                255, 255
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                255, 255
            }
        }, {
            {
                0, 0
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                -1, -1
            }, {
                255, 255
            }
        }
    }
    ;

    /**
     * Not reset by resetDefaults and not read by isLegacyMode, which returns false.
     */
    public boolean legacyMode;
    /**
     * Null until the first encrypt or decrypt calls initCipher; it is never rebuilt after that.
     */
    private BlockCipher cipher;
}
