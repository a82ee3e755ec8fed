/*
 * Holds the client's user settings in memory and moves them between a java.util.prefs node under
 * the user root and a serialized settings file. The constructor calls loadSettings, which applies
 * resetDefaults first, then overlays each stored preference, then reads localizer and hotkey state
 * from the file when its leading int equals MAGIC_NUMBER. saveSettings writes the same keys back,
 * and rewrites the file only when the language or the hotkeys changed. Most setters only change
 * fields, so their values persist on the next saveSettings; the user, server, port, password,
 * save-password and icon-mode setters write to the preferences at once. The password is stored
 * encrypted with a ByteCipher that is built on first use and turned into text with TextCodec.
 */
package alvodor;

import alvodor.crypto.ByteCipher;
import alvodor.crypto.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppSettings 
{
    /**
     * Null when the preferences node could not be opened; the login getters then return empty or
     * default values and their setters do nothing. loadKeyBindings and saveKeyBindings need it to
     * be non-null.
     */
    private java.util.prefs.Preferences prefs;
    
    
    /**
     * A relative path, so it is resolved against the process's working directory; the file holds
     * the magic number followed by localizer and hotkey state.
     */
    public static final String settingsFile = "javaclient.dat";
    
    /**
     * Must be the first int of the settings file; on load, any other value skips reading the rest
     * of the file.
     */
    static final int MAGIC_NUMBER = 0x1234567B;
    
    /**
     * Rows of points before this index are never written to or read from the preferences; with the
     * 16-row table, rows 11 to 15 are persisted.
     */
    public final static int POINTS_FIRST_ROW = 11;
    public final static int MODE_ZERO        = 0;
    public final static int MODE_ONE         = 1;
    public final static int MODE_TWO         = 2;
    public final static int MODE_THREE       = 3;
    public final static int MODE_FOUR        = 4;


    public java.awt.Rectangle frame;
    public boolean stretch;

    public int cursorMode;

    public boolean extraOption;
    public String extraText;

    public boolean iconMode;
    /**
     * One flag per button, 30 entries set to 1 by resetDefaults; a stored array replaces it whole,
     * at whatever length it was saved.
     */
    public byte[] buttonVisibles;
    private boolean grayScale;
    private boolean enableRefresh;
    private int refreshInterval;
    private boolean showKeyboard;
    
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
    
    private int     unusedCount;
    private int     unusedIndex;
    private int     unusedLimit;
    
    public int scaleMode;
    public int softKeyIndex;

    private boolean passThrough;

    /**
     * Snapshot format codes; getSnapFormatName maps TYPE_ONE to png and TYPE_ZERO to jpg.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_ZERO = 0;
    
    /**
     * Sixteen rows of 17 two-int pairs each; savePoints sizes its buffer from row 0, so every row
     * must keep this shape. Only rows from POINTS_FIRST_ROW on are persisted, each int as 16 bits.
     */
    private int[][][] points = {
        {{0, 0}, 
        {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {255,255}},
        {{0, 0},              {-1,0},{-1,3},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{133,106},{-1,108},{-1,83},  {-1,-1},{-1,-1},{-1,-1},{218,255},{-1,255},{-1,254}},
        {{-1,1},{-1,2},{29,2},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{133,106},{-1,108},{-1,83},  {-1,-1},{-1,-1},{-1,-1},{228,255},{-1,255},{-1,254}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                              {-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{142,100},{-1, 83},{-1,-1},{-1,-1},{-1,-1},{224,255},{-1,255},{-1,254}},
        {{-1,0},{-1,0},{24,0},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{142,100},{-1,83}, {-1,-1},{-1,-1},{-1,-1},{229,255},{-1,255},{-1,254}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                            {-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{147,96},{-1,83},{-1,-1},{-1,-1},{-1,-1},{224,255},{-1,255},{-1,254}},
        {{-1,2},{20,0},{-1,1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{147,96},{-1,83},{-1,-1},{-1,-1},{-1,-1},{-1,255},{235,255},{-1,254}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                              {-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},  {152, 91}, {-1,-1},{-1,-1},{210,255},{-1,255},{-1,255},{-1,254}},
        {{-1,0},{15,1},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{152, 91}, {-1,-1},{-1,-1},{-1,255},{-1,255},{240,255},{-1,254}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                              {-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{156,86},{-1,-1},{-1,-1},{204,254},{-1,255},{-1,255},{-1,254}},
        {{-1, 0}, {10, 0},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{156,86},{-1,-1},{-1,-1},{-1,255},{-1,255},{245,255},{-1,254}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                              {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},{-1,-1}, {-1,-1},{-1,-1},{-1,-1},  {-1,-1},  {-1,-1}, {255,255}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                              {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},{-1,-1}, {-1,-1},{-1,-1},{-1,-1},  {-1,-1},  {-1,-1}, {255,255}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                              {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},{-1,-1}, {-1,-1},{-1,-1},{-1,-1},  {-1,-1},  {-1,-1}, {255,255}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                             {-1,-1},   {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},{-1,-1}, {-1,-1},{-1,-1},{-1,-1},  {-1,-1},  {-1,-1}, {255,255}},
        {{0, 0}, 
        {-1, -1}, {-1, -1}, 
                             {-1,-1}, {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},  {-1,-1},{-1,-1}, {-1,-1},{-1,-1},{-1,-1},  {-1,-1},  {-1,-1}, {255,255}}
    };
    
    

    /**
     * Loading runs during construction, so a new instance already reflects the stored preferences
     * and settings file, and it also sets up the shared localizer and hotkey manager.
     */
    public AppSettings()
    {
        loadSettings();
    }

    /**
     * Built on first use by initCipher and reused for every later encrypt and decrypt.
     */
    private ByteCipher cipher = null;

    // Key is the product name, padded with the bytes 32..63.
    private void initCipher()
    {
        // Returns early once the cipher is built, so the key setup runs at most once per instance.
        if(cipher!=null) return;
        cipher = new ByteCipher();

        byte[] key = new byte[32];
        for(int i=0; i<32; i++) {key[i] = (byte)(32+i);}

        // The product name's default-charset bytes overwrite the leading key bytes; a name longer
        // than 32 bytes would index past the key array.
        byte[] temp = ProductConfig.productName.getBytes();
        for(int i=0, n=temp.length;i<n;i++) {
            key[i] = temp[i];
        }
        cipher.init(1, key, 2, null);
    }

    private String encryptPassword(String pass)
    {
        // Passwords over 256 characters are stored as the empty string; the limit counts chars,
        // not encoded bytes.
        if(pass.length()>256) return "";
        initCipher();
        
        byte[] buf = pass.getBytes();
        // Output room is the input length plus 32 bytes; a negative size from encrypt yields the
        // empty string.
        byte[] outbuf = new byte[32+buf.length];
        int size = cipher.encrypt(buf, buf.length, outbuf);
        if(size<0) return "";

        // Only the first size bytes are encoded, so unused room in outbuf never reaches the stored
        // text.
        char[] chs = TextCodec.encode(outbuf, size);
        return new String(chs);
    }

    private String decryptPassword(String pass)
    {
        initCipher();
        
        // Reverses encryptPassword: the text is decoded to bytes with TextCodec and then
        // decrypted; a negative size gives the empty string, and the plaintext is rebuilt with the
        // default charset.
        byte[] buf = TextCodec.decode(pass);
        byte[] outbuf = new byte[32+buf.length];
        int size = cipher.decrypt(buf, buf.length, outbuf);
        if(size<0) return "";
        
        return new String(outbuf, 0, size);
    }

    


    /**
     * Reads straight from the preferences rather than from a field; empty when there is no node or
     * no key.
     */
    public String getUser()
    {
        String ret = "";
        if(prefs != null) 
            ret = prefs.get("User", "");
        return ret;
    }

    /**
     * Written immediately rather than at saveSettings.
     */
    public void setUser(String user)
    {
        if(prefs != null) 
            prefs.put("User", user);
    }

    public void setServer(String server)
    {
        if(prefs != null) 
            prefs.put("Server", server);
    }
    
    public String getServer()
    {
        String ret = "";
        if(prefs != null) 
            ret = prefs.get("Server", "");
        return ret;
    }

    public void setPort(String port)
    {
        if(prefs != null) 
            prefs.put("Port", port);
    }
    
    /**
     * Defaults to 9000 when the key is absent, but to the empty string when no preferences node is
     * open.
     */
    public String getPort()
    {
        String ret = "";
        if(prefs != null) 
            ret = prefs.get("Port", "9000");
        return ret;
    }
    
    /**
     * The stored text is decrypted on every call; a failed decryption gives the empty string.
     */
    public String getPassword()
    {
        String ret = "";
        if(prefs != null) 
        {
            ret = prefs.get("Pass", "");
            ret = decryptPassword(ret);
        }
        return ret;
    }

    /**
     * Encrypts before storing, so the Pass key holds only cipher text; a password that is too long
     * is stored as empty.
     */
    public void setPassword(String passwd)
    {
        if(prefs != null) 
        {
            String ret = encryptPassword(passwd);
            prefs.put("Pass", ret);
        }
    }
    
    /**
     * Defaults to true both when the key is absent and when no node is open.
     */
    public boolean getSavePass()
    {
        boolean ret = true;
        if(prefs != null) 
            ret = prefs.getBoolean("SavePass", true);
        return ret;
    }

    public void setSavePass(boolean savePass)
    {
        if(prefs != null) 
            prefs.putBoolean("SavePass", savePass);
    }


    public boolean getIconMode() { return iconMode; }
    /**
     * Unlike the other display flags, this one is stored immediately as well as at saveSettings.
     */
    public void setIconMode(boolean b) 
    {
        iconMode = b;
        if(prefs != null) 
            prefs.putBoolean("IconMode", iconMode);
    }


    /**
     * Returns the live array, so changes the caller makes are what saveSettings stores.
     */
    public byte[] getButtonVisibles() { return buttonVisibles;}

    public boolean getGrayScale() { return grayScale; }
    public void setGrayScale(boolean b) {grayScale = b;}

    public boolean getEnableRefresh() { return enableRefresh; }
    public void setEnableRefresh(boolean b) {enableRefresh = b;}

    public int getRefreshInterval() { return refreshInterval; }
    public void setRefreshInterval(int x) { refreshInterval = x; }

    public boolean isKeyboardHidden() { return false; }
    public void setShowKeyboard(boolean b) { showKeyboard = b; }
    
    public int getVideoTolerance() { return videoTolerance; }
    public void setVideoTolerance(int tolerance) { videoTolerance = tolerance; }
    public int getBlueGain() { return blueGain; }
    public void setBlueGain(int gain) { blueGain = gain; }
    public int getGreenGain() { return greenGain; }
    public void setGreenGain(int gain) { greenGain = gain; }
    public int getRedGain() { return redGain; }
    public void setRedGain(int gain) { redGain = gain; }
    
    public boolean isEnabledDefault() { return true; }
    public void setStretch(boolean b) {stretch = b; }
    
    public java.awt.Rectangle getFrame() { return frame; }
    public void setFrame(java.awt.Rectangle rc) { frame = rc; }
    
    /**
     * Deep copy: each row and pair in target is a new array, so target shares nothing with source.
     * Target must have at least source.length rows; any extra rows in target are left as they
     * were.
     */
    void copyPoints(int[][][] source, int[][][] target)
    {
        for(int i=0; i<source.length; ++i)
        {
            target[i] = new int[source[i].length][];
            for(int j=0; j<source[i].length; ++j)
            {
                target[i][j] = new int[source[i][j].length];
                System.arraycopy(source[i][j], 0, target[i][j], 0, source[i][j].length);
            }
        }
    }
    
    /**
     * Callers get a detached copy, so editing it does not change the stored table until it is
     * passed to setPoints.
     */
    public int[][][] getPoints() 
    {
        int[][][] copy = new int[points.length][][];
        copyPoints(points, copy);
        return copy;
    }

    /**
     * Replaces the stored rows with copies of vs, so later edits to vs do not leak in; vs may have
     * at most 16 rows.
     */
    public void setPoints(int[][][] vs) 
    {
        copyPoints(vs, points);
    }


    public boolean isPassThrough() { return passThrough; }
    public void setPassThrough(boolean passThrough) 
    { this.passThrough = passThrough; }

    /**
     * scut must hold at least 8 entries; indexes 0 to 7 map to the same keys that saveKeyBindings
     * writes, so the two mappings must change together. The numeric defaults apply when a key is
     * absent.
     */
    public void loadKeyBindings(int[] scut)
    {
        scut[0] = prefs.getInt("full", 67108934);
        scut[1] = prefs.getInt("video", 67108950);
        scut[2] = prefs.getInt("osd", 67108943);
        scut[3] = prefs.getInt("cursor", 67108944);
        scut[4] = prefs.getInt("mouse", 67108941);
        scut[5] = prefs.getInt("alt", 123);
        scut[6] = prefs.getInt("exit", 67108933);
        scut[7] = prefs.getInt("scale", 67108947);
    }
    
    /**
     * Uses the same index-to-key mapping as loadKeyBindings and needs an open preferences node.
     */
    public void saveKeyBindings(int[] scut)
    {
        prefs.putInt("full", scut[0]);
        prefs.putInt("video", scut[1]);
        prefs.putInt("osd", scut[2]);
        prefs.putInt("cursor", scut[3]);
        prefs.putInt("mouse", scut[4]);
        prefs.putInt("alt", scut[5]);
        prefs.putInt("exit", scut[6]);
        prefs.putInt("scale", scut[7]);
    }
    
    public int getVideoQuality()
    {
        applyChanges();
        return videoQuality;
    }
    
    public void setVideoQuality(int quality)
    {
        videoQuality = quality;
    }
    
    public int getCurveIndex()
    {
        return curveIndex;
    }
    
    public void setCurveIndex(int index)
    {
        curveIndex = index;
    }

    public int getNetworkType()
    {
        applyChanges();
        return networkType;
    }
    
    void applyChanges() { }
    
    public void setNetworkType(int type)
    {
        networkType = type;
        applyChanges();
    }

    public String getSnapshotPath()
    {
        return snapshotPath;
    }

    public void setSnapshotPath(String path)
    {
        snapshotPath = path;
    }
    
    public int getSnapFormat()
    {
        return snapFormat;
    }
    
    /**
     * Any code other than TYPE_ONE or TYPE_ZERO gives the empty string.
     */
    public String getSnapFormatName()
    {
        if(getSnapFormat()==AppSettings.TYPE_ONE)
            return "png";
        if(getSnapFormat()==AppSettings.TYPE_ZERO)
            return "jpg";

        return "";
    }

    public void setSnapFormat(int format)
    {
        snapFormat = format;
    }
    
    /**
     * Only jpg, in any case, selects TYPE_ZERO; every other name, for example png or bmp, falls
     * back to TYPE_ONE. A null name throws NullPointerException.
     */
    public void setSnapFormatName(String format)
    {
        int type = AppSettings.TYPE_ONE;
        
        if(format.equalsIgnoreCase("jpg"))
            type = AppSettings.TYPE_ZERO;
        
        setSnapFormat(type);
    }
    
    public int getSnapQuality()
    {
        return snapQuality;
    }
    
    public void setSnapQuality(int quality)
    {
        snapQuality = quality;
    }

    public boolean isShowUserInfo()
    {
        return showUserInfo;
    }

    public void setShowUserInfo(boolean user)
    {
        showUserInfo = user;
    }

    public int getCursorMode()
    {
        return cursorMode;
    }
    
    public void setCursorMode(int mode)
    {
        cursorMode = mode;
    }

    public int getScaleMode()
    {
        return scaleMode;
    }
    
    public void setScaleMode(int mode)
    {
        scaleMode = mode;
    }
    
    public int getSoftKeyIndex()
    {
        return softKeyIndex;
    }
    
    public void setSoftKeyIndex(int index)
    {
        softKeyIndex = index;
    }

    public boolean isColorDepthEnable()
    {
        return colorDepthEnable;
    }
    
    public void setColorDepthEnable(boolean enable)
    {
        colorDepthEnable = enable;
    }
    
    public int getColorDepthValue()
    {
        return colorDepthValue;
    }
    
    public void setColorDepthValue(int value)
    {
        colorDepthValue = value;
    }
    
    public boolean colorDepthEnable;
    public int colorDepthValue;
    
    /**
     * Sets every field to its built-in value; loadSettings calls this first so that any key
     * missing from the preferences keeps these values.
     */
    private void resetDefaults()
    {
        softKeyIndex = 1;
        scaleMode = 0;
        cursorMode = AppSettings.MODE_ZERO;
        iconMode = false;
        grayScale = false;
        enableRefresh = false;
        // A fresh array each time, so an array handed out earlier by getButtonVisibles is no
        // longer the stored one.
        buttonVisibles = new byte[30];
        showKeyboard = false;
        videoQuality = 4;
        refreshInterval = 0;
        videoTolerance = 3;
        blueGain = 0;
        greenGain = 0;
        redGain = 0;
        curveIndex = 0;
        networkType = 3;
        snapshotPath = "";
        snapFormat = TYPE_ZERO;
        snapQuality = 75;
        showUserInfo = true;
        unusedCount = 0;
        
        colorDepthEnable=false;
        colorDepthValue=0;
        
        frame = null;
        passThrough = false;
        
        // stretch defaults to true when feature 4 is off and to false when it is on.
        if (!ProductConfig.isFeatureEnabled(4)) 
        {
            stretch = true;
        }
        else
        {
            stretch =false;
        }
        
        for(int i=0; i<buttonVisibles.length; i++)
            buttonVisibles[i] = 1;
        // Also resets the shared hotkey manager, so its defaults apply even if the settings file
        // is missing or has another magic number.
        HotkeyManager.getInstance().loadDefaults();
    }

    // Only the rows from POINTS_FIRST_ROW on are stored in the preferences.
    void loadPoints() {
        // With no stored value, the built-in table is left untouched.
        byte[] temp = prefs.getByteArray("points", null);
        if(temp==null) return;
        
        // Values fill the table from row POINTS_FIRST_ROW, pair by pair: k walks the two ints of a
        // pair, col walks the 17 pairs of a row, then row advances. The walk follows the stored
        // length, so that length must match what savePoints wrote.
        int row=POINTS_FIRST_ROW, col=0, k=0;
        
        for(int i=0; i<temp.length; i+=2)
        {
            // The short cast sign-extends the 16-bit value, so entries such as -1 come back
            // negative instead of as 65535.
            short v = (short)ByteUtil.getShort(temp, i);
            points[row][col][k] = v;
            k++;
            
            if(k>=points[row][col].length) { k=0; col++; }
            if(col>=points[row].length)    { col=0; k=0; row++; }
        }
    }
    
    void savePoints() {
        // Sized from row 0: 17 pairs times 2 ints times 5 persisted rows times 2 bytes gives 340
        // bytes.
        byte[] temp = new byte[points[0].length*points[0][0].length*
                (points.length-POINTS_FIRST_ROW)*2];
        
        int row=POINTS_FIRST_ROW, col=0, k=0;
        
        for(int i=0; i<temp.length; i+=2)
        {
            int v = points[row][col][k];
            ByteUtil.putShort(temp, i, v);
            k++;
            
            if(k>=points[row][col].length) 
            { k=0; col++; }
            if(col>=points[row].length) 
            { col=0; k=0; row++; }
        }
        
        prefs.putByteArray("points", temp);
    }

    /**
     * Order matters: defaults first, then preferences, then the settings file; the hotkey rebuild,
     * display scale and language resources run only after all stored state has been read.
     */
    public void loadSettings()
    {
        try 
        {
            resetDefaults();
            
            try
            {
                // Any failure opening the node is swallowed and leaves prefs null.
                prefs = java.util.prefs.Preferences.userRoot();
                String nodeName = "com/obterel/javaclient/config/" + "cc2k";
                prefs = prefs.node(nodeName);
            }
            catch(Exception ex) { prefs = null; }
            
            // This return leaves the whole method, so without a preferences node the settings
            // file, the hotkey rebuild, DisplayScale.load and resource loading are all skipped.
            if(prefs==null) return;
            
            iconMode = prefs.getBoolean("IconMode", iconMode);
            byte[] bs = prefs.getByteArray("ButtonVisibles", null);
            // A stored array replaces the 30-entry default at its saved length.
            if(bs != null) this.buttonVisibles = bs;
            
            loadPoints();
            
            softKeyIndex = prefs.getInt("SoftKeyIndex", softKeyIndex);
            cursorMode = prefs.getInt("CursorMode", cursorMode);
            scaleMode = prefs.getInt("ScaleMode0", scaleMode);

            grayScale = prefs.getBoolean("GrayScale", grayScale);
            enableRefresh = prefs.getBoolean("EnableRefresh", enableRefresh);
            refreshInterval = prefs.getInt("RefreshTimeInterval", refreshInterval);
            showKeyboard = prefs.getBoolean("ShowKeyboard", showKeyboard);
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
            passThrough = prefs.getBoolean("PassThrough", passThrough);
            // Which key holds stretch depends on feature 6, and saveSettings picks the same key,
            // so toggling the feature reads a different stored value.
            if (!ProductConfig.isFeatureEnabled(6))
            {
                stretch = prefs.getBoolean("LGStretch", stretch);
            }
            else
            {
                stretch = prefs.getBoolean("Stretch", stretch);
            }
            colorDepthEnable = prefs.getBoolean("ColorDepthEnable", colorDepthEnable);
            colorDepthValue = prefs.getInt("ColorDepthValue", colorDepthValue);
            
            // Language 0 is used when none was stored.
            int langId = prefs.getInt("LastLangId", 0);
            Localizer.getInstance().setLanguage(langId);
            
            // The path is stored as UTF-16 bytes; encoding the current default first means a
            // missing key decodes back to that default.
            bs = snapshotPath.getBytes("utf-16");
            bs = prefs.getByteArray("SnapshotPath", bs);
            snapshotPath = new String(bs, "utf-16");
            
            int fx = prefs.getInt("FrameX", 0);
            int fy = prefs.getInt("FrameY", 0);
            int fw = prefs.getInt("FrameW", 0);
            int fh = prefs.getInt("FrameH", 0);
            // A frame is restored only when width and height are both non-zero; the zeros that
            // saveSettings writes for a null frame give null.
            if(fw!=0 && fh!=0)
                this.frame = new java.awt.Rectangle(fx, fy, fw, fh);
            else
                this.frame = null;
        }
        catch (UnsupportedEncodingException ex) 
        {
            // Only an unsupported encoding is caught here; it skips the rest of the preference
            // reads but not the settings file below.
            Logger.getLogger(AppSettings.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        try
        {
            java.io.ObjectInputStream ois = new java.io.ObjectInputStream(
                new java.io.FileInputStream(settingsFile));

            // If the magic number differs, the rest of the file is ignored; a missing or
            // unreadable file, or any read error, is skipped silently.
            int magic = ois.readInt();
            if(magic==MAGIC_NUMBER)
            {
                // The read order must match the write order in saveSettings: localizer state
                // first, then hotkeys.
                Localizer.getInstance().readState(ois);

                HotkeyManager.getInstance().readFrom(ois);
            }
        }
        catch(Exception ex)
        { }

        // Runs whether or not the file was read, so commands are built from either the stored or
        // the default hotkeys.
        HotkeyManager.getInstance().rebuildCommands();

        DisplayScale.load(this);
        

        Localizer.getInstance().loadResource();
    }

    /**
     * Does nothing without a preferences node; otherwise it writes every key loadSettings reads,
     * under the same names, and then the settings file if needed.
     */
    public void saveSettings()
    {
        try 
        {
            if(prefs==null) return;

            DisplayScale.save(this);

            // Only rows from POINTS_FIRST_ROW on reach the preferences.
            savePoints();
            
            prefs.putInt("SoftKeyIndex", softKeyIndex);
            prefs.putInt("CursorMode", cursorMode);
            prefs.putInt("ScaleMode0", scaleMode);

            prefs.putBoolean("IconMode", iconMode);
            prefs.putByteArray("ButtonVisibles", this.buttonVisibles);

            prefs.putBoolean("GrayScale", grayScale);
            prefs.putBoolean("EnableRefresh", enableRefresh);
            prefs.putInt("RefreshTimeInterval", refreshInterval);
            prefs.putBoolean("ShowKeyboard", showKeyboard);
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
            prefs.putBoolean("PassThrough", passThrough);
            if (!ProductConfig.isFeatureEnabled(6))
            {
                prefs.putBoolean("LGStretch", stretch);
            }
            else
            {
                prefs.putBoolean("Stretch", stretch);
            }
            prefs.putBoolean("ColorDepthEnable", colorDepthEnable);
            prefs.putInt("ColorDepthValue", colorDepthValue);
            
            int langId = Localizer.getInstance().getLanguage();
            prefs.putInt("LastLangId", langId);
            
            byte[] buf;
            buf = snapshotPath.getBytes("utf-16");
            prefs.putByteArray("SnapshotPath", buf);
            
            // A null frame is stored as four zeros, which loadSettings turns back into null.
            int fx=0, fy=0, fw=0, fh=0;
            if(frame != null) 
            {
                fx = frame.x;
                fy = frame.y;
                fw = frame.width;
                fh = frame.height;
            }
            prefs.putInt("FrameX", fx);
            prefs.putInt("FrameY", fy);
            prefs.putInt("FrameW", fw);
            prefs.putInt("FrameH", fh);
            

            // The file is rewritten only when the language or the hotkeys changed; otherwise the
            // existing file is kept as it is.
            if(Localizer.getInstance().isLanguageChanged() || 
                HotkeyManager.getInstance().isModified())
            {
                try
                {
                    java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(
                        new java.io.FileOutputStream(settingsFile));

                    // Magic number first, then localizer, then hotkeys, the order loadSettings
                    // reads them in; write errors are ignored.
                    oos.writeInt(MAGIC_NUMBER);

                    Localizer.getInstance().writeState(oos);
                    HotkeyManager.getInstance().writeTo(oos);
                    oos.close();
                }
                catch(java.io.IOException ex) { }
            }
        }
        catch (UnsupportedEncodingException ex) 
        {
            // Reached only if encoding the snapshot path fails, in which case the frame keys and
            // the settings file are not written.
            Logger.getLogger(AppSettings.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
