/*
 * Keeps one shared set of keyboard macros: presets indexed by the ACTION_ constants and user
 * macros, each a MacroData whose hotkey is a list of KbMsData press and release entries.
 * buildAllPackets turns eligible hotkeys into byte packets with a length and checksum prefix,
 * tagged with a command or user-macro flag plus the list index. runPacket finds a packet by
 * position and either sends a toolbar command or plays the user macro on a new thread.
 * resetPresets or loadMacros must fill the lists first, and edits need commit or rebuildPackets
 * before the packets match them. Helpers render hotkeys as text, check conflicts and decode
 * scan-code bytes.
 */
package aten.Macro;

import aten.AppState;
import aten.CC2000Client.CC2000ClientHandler;
import aten.OSDToolBar.OSDToolBar;
import aten.OSDToolBar.SoftKeyboardManager;
import unnamed.PacketEntry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

public class MacroManager
    implements Serializable
{
    public static final boolean ENABLED = true;
    /**
     * playKeys in this mode waits each entry's recorded delay; any other mode ignores delays and
     * inserts fixed 300 ms pauses instead.
     */
    public static final int MODE_DEFAULT = 1;
    /**
     * Picks which of two cursor commands dispatchCommand sends for show-local-cursor when the
     * toolbar cursor mode is 2; only 0 selects the first.
     */
    protected int cursorStyle = 0;
    private static MacroManager instance = null;

    /**
     * Position i holds the preset for action constant i, in actionNames order; buildPackets and
     * dispatchCommand rely on that order.
     */
    private Vector presetMacros;
    /**
     * A macro's position here is the index stored in its packet tag and passed to playMacro.
     */
    private Vector userMacros;
    private Vector otherMacros;
    private boolean modified = false;

    /**
     * Key code and location of the Alt and Ctrl substitute presets, taken from each one's first
     * hotkey entry during the preset build; a code of -1 means no substitute.
     */
    private int substituteAltCode;   //alt
    private int substituteAltLocation;
    private int substituteCtrlCode;
    private int substituteCtrlLocation;

    /**
     * PacketEntry objects in build order: presets, then user macros, then raw packets. runPacket
     * indexes into this vector, so positions shift after each rebuild.
     */
    Vector packets;
    /**
     * True while playKeys runs; playMacro returns -1 instead of starting a second playback.
     */
    boolean playing = false;

    int selectedIndex = -1;

    /**
     * Entry i names preset i. resetPresets builds one preset per entry and reads row i of
     * actionKeyCodes, so both arrays must match the ACTION_ constants in length and order.
     */
    final String[] actionNames = {
        "Exit Remote Location",
        "Adjust Setting",
        "Toggle OSD",
        "Adjust Mouse",
        "Video Auto-Sync",
        "Show/Hide Local Cursor",
        "Substitute Ctrl Key",
        "Substitute Alt Key"
    };

    /**
     * Default keys of each preset. resetPresets turns every key into a press and a release entry,
     * so the row F2, F3, F4 becomes six entries.
     */
    final int[][] actionKeyCodes = {
        {
        KeyEvent.VK_F2,
        KeyEvent.VK_F3,
        KeyEvent.VK_F4,
    },
    {
        KeyEvent.VK_F5,
        KeyEvent.VK_F6,
        KeyEvent.VK_F7,
    },
    {
        KeyEvent.VK_F3,
        KeyEvent.VK_F4,
        KeyEvent.VK_F5,
    },
    {
        KeyEvent.VK_F8,
        KeyEvent.VK_F7,
        KeyEvent.VK_F6,
    },
    {
        KeyEvent.VK_F6,
        KeyEvent.VK_F7,
        KeyEvent.VK_F8,
    },
    {
        KeyEvent.VK_F4,
        KeyEvent.VK_F5
    },
    {
        KeyEvent.VK_F11
    },
    {
        KeyEvent.VK_F12
    }
    };

    /**
     * Indices into presetMacros and actionNames, also stored in the low bits of command packet
     * tags and switched on by dispatchCommand.
     */
    static final int ACTION_EXIT_REMOTE = 0;
    static final int ACTION_ADJUST_SETTING = 1;
    static final int ACTION_TOGGLE_OSD = 2;
    static final int ACTION_ADJUST_MOUSE = 3;
    static final int ACTION_AUTO_SYNC = 4;
    static final int ACTION_SHOW_LOCAL_CURSOR = 5;
    static final int ACTION_SUBSTITUTE_CTRL = 6;
    static final int ACTION_SUBSTITUTE_ALT = 7;

    //PacketEntry members
    static final int KEYCODE_MASK = 0xFFFFFF;
    /**
     * Flags occupy the top bits of PacketEntry.tag, while the low 24 bits taken with KEYCODE_MASK
     * hold the list index; the show-local-cursor preset's tag is 0x80000005.
     */
    static final int FLAG_COMMAND = 0x80000000;  // local command
    static final int FLAG_USER_MACRO = 0x40000000; // user macro
    static final int FLAG_RAW_PACKET = 0x20000000; // raw character bytes

    static final int SOURCE_NONE = 0;
    static final int SOURCE_PRESET = 1;
    static final int SOURCE_USER = 2;

    /**
     * Mode value that makes playMacro use the macro's own stored state instead; runPacket always
     * passes it.
     */
    public static final int DEFAULT_STATE = 100;

    boolean enabled = true;
    /**
     * Scratch output of matchKeySequence: code and byte length of the last map entry it examined.
     * decodeKeys reads them only right after a successful match, when they describe the matching
     * entry.
     */
    static int lastKeyCode;
    static int lastKeyLength;

    public static MacroManager getInstance() {
        if (instance == null)
            instance = new MacroManager();
        return instance;
    }
   /**
     * Converts a key code to display text. The left and right Win keys
     * use the custom codes 0x4701 and 0x4702.
     */
    static String keyCodeToText(int keyCode)
    {
        if (keyCode == KeyMacroPlayer.LEFT_WINDOWS)
            return "L Win";
        if (keyCode == KeyMacroPlayer.RIGHT_WINDOWS)
            return "R Win";
        if ("`'".indexOf(keyCode) >= 0)
            return String.valueOf( (char) keyCode);

        // Other codes pass through createKeyEvent first, so the text names the key code that event
        // carries, which can differ from the stored code.
        KeyEvent ev = KeyMacroPlayer.createKeyEvent(keyCode);
        keyCode = ev.getKeyCode();

        return KeyEvent.getKeyText(keyCode);
    }

    public static String getLocalCursorHotkeyText()
    {
        // Reads the preset at ACTION_SHOW_LOCAL_CURSOR, so presets must already be filled or
        // Vector.get throws.
        return macroToText(((MacroData) getInstance().presetMacros.get(ACTION_SHOW_LOCAL_CURSOR)).hotkey);
    }

    /**
     * Creates descriptive text for a series of keypresses.
     * We are interested only in key pressed events.
     */
    static String macroToText(Vector hotkey)
    {
        String line= "";
        KbMsData data;

        int nkeys = hotkey.size();

        for (int i = 0; i < nkeys; i++) {
            data = (KbMsData) hotkey.get(i);

            // Only press entries (state 32769) add text, and a comma comes before each one except
            // at index 0 or the last index. The preset sequence press F2, release F2, press F3,
            // release F3, press F4, release F4 gives "F2,F3,F4", while a hotkey ending on a press
            // joins that last key without a comma.
            if (data.state == 32769) {
                if ( (i == nkeys - 1) || (i == 0)) //last one or first one
                    line += ("" + keyCodeToText(data.keycode));
                else
                   line += ("," + keyCodeToText(data.keycode));
            }
        }

        return line;
    }

    MacroManager() {
        presetMacros = new Vector();
        userMacros = new Vector();
        otherMacros = new Vector();
        packets = new Vector();

        substituteAltCode = -1;
        substituteCtrlCode = -1;
    }

    public int getSubstituteAltCode() {
        return substituteAltCode;
    }

    public int getSubstituteCtrlCode() {
        return substituteCtrlCode;
    }

    public int getSubstituteAltLocation() {
        return substituteAltLocation;
    }

    public int getSubstituteCtrlLocation() {
        return substituteCtrlLocation;
    }

    Vector getPresetMacros() {
        return presetMacros;
    }

    public Vector getUserMacros() {
        return userMacros;
    }

    public Vector getOtherMacros() {
        return otherMacros;
    }
    /**
     * Reads the key data of a KbMsData object into the first element
     * of each output array.
     * @param o The object that we want to read the key data from
     * @param keycode
     * @param keyloc
     * @param state
     * @return 0 on success, -1 if o is not a KbMsData
     */
    public int readKeyData(Object o, /*OUT*/ int [] keycode, /*OUT*/ int [] keyloc, /*OUT*/ int [] state) {
        int rc = -1;

        if (o instanceof KbMsData) {
            KbMsData data = (KbMsData) o;
            keycode[0] = data.getkeycode();
            keyloc[0] = data.getkeylocation();
            state[0] = data.getstate();
            rc = 0;
        }

        return rc;
    }

    /**
     * Rebuilds all packets and marks the configuration as modified.
     */
    public void commit() {
       // Packets are rebuilt before the flag is set, so runPacket indices match the current lists
       // once the change is marked for saving.
       buildAllPackets();
       modified = true;
    }

    /**
     * Returns whether the current config data has been modified
     * (ready for saving to disk).
     * @return true if config data is modified.
     */
    public boolean isModified() {
        return modified;
    }

    public void resetPresets() {
        int i, j;
        MacroData pm;

        presetMacros.setSize(0);

        for (i = 0; i < actionNames.length; i++) {
            pm = new MacroData();
            pm.name = actionNames[i];

            pm.hotkey.clear();


            for (j = 0; j < actionKeyCodes[i].length; j++) {
                KbMsData data = new KbMsData();

                data.keycode = actionKeyCodes[i][j];
                data.keylocation = KeyEvent.KEY_LOCATION_STANDARD;

                // A Ctrl key gets the left location; every other default key uses the standard
                // location.
                if (data.keycode == KeyEvent.VK_CONTROL) {
                    data.keylocation = KeyEvent.KEY_LOCATION_LEFT;
                }
                data.state = 32769;

                pm.hotkey.add(data);

                data = new KbMsData (data);
                data.state = 32770;

                pm.hotkey.add(data);
            }

            // Substitute presets get hotkey_max_keys 2. userdata1 becomes 1 for exit remote and
            // the Alt substitute and 0 for the rest. buildPackets skips presets with 0 except
            // show-local-cursor in one case, so with these defaults only those two always get
            // packets.
            if (i == ACTION_SUBSTITUTE_ALT || i == ACTION_SUBSTITUTE_CTRL) {
                if (i == ACTION_SUBSTITUTE_ALT)
                    pm.setUserdata1(1, false);
                pm.hotkey_max_keys = 2;
            }
            else if (i == ACTION_EXIT_REMOTE)
                pm.setUserdata1(1, false);
            else
                pm.setUserdata1(0, false);
            presetMacros.add(pm);
        }
    }

    public boolean loadMacros(ObjectInputStream s) {
        try {
            // Reads presets, then user macros, in the order saveMacros writes them. Packets are
            // not rebuilt here, so call commit or buildAllPackets afterwards. If the second read
            // fails, presetMacros is already replaced.
            presetMacros = (Vector) s.readObject();
            userMacros = (Vector) s.readObject();

            modified = false;

            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean saveMacros(ObjectOutputStream s) {
        try {
            s.writeObject(presetMacros);
            s.writeObject(userMacros);

            modified = false;

            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Vector getPackets() {
        return packets;
    }

    void playKeys(Component target, int capsLock, Vector hotkey) {

        int i;
        KbMsData data;

        // In application mode 2, the hotkey's first element is a byte array sent whole to the
        // viewer as a "Send Macro" command, and nothing plays locally; an empty or null list sends
        // nothing.
        if ( MacroModFrame.getInstance().getAppMode() == 2) {
            if (hotkey == null  || hotkey.size() <= 0) {
                return;
            }
            else {
                byte [] b =  (byte [])hotkey.elementAt(0);
                CC2000ClientHandler.getInstance().viewer.sendCommand("Send Macro", b);

                return;
            }
        }

        int nkeys = hotkey.size();

        playing = true;

        for (i = 0; i < nkeys; i++) {
            data = (KbMsData) hotkey.get(i);
            if (capsLock == MODE_DEFAULT)
                sleepMillis(data.delay);
            else {
                // i % 6 == 5 adds a pause before entries 5, 11, 17 and so on.
                if (i % 6 == 5) {
                    sleepMillis(300);
                }
            }

            // Only entries with bit 0x8000 set are sent; state 32770 is a release, and any other
            // such state, such as 32769, is a press.
            if ( (data.state & 0x8000) != 0) {
                boolean press = data.state != 32770;
                SoftKeyboardManager.getInstance().panel.dispatchKey(target, 0, data.keycode, ' ', data.keylocation, press);
            }
        }

        playing = false;
    }

    private static void sleepMillis(int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex) {
        }
    }

    public int playMacro(Component target, int mode, int userIndex) {
        // Returns -1 while a playback runs or when the slot is null; an out-of-range userIndex
        // makes Vector.get throw.
        if (playing)
            return -1;

        Vector hotkey = null;

        MacroData m = (MacroData) userMacros.get(userIndex);


        if (m == null)
            return -1;

        if (mode == DEFAULT_STATE)
            mode = m.state;

        // Plays the macro's macrokey sequence, not the hotkey that packets are built from.
        hotkey = m.getMacrokey();
        new Thread(new MacroPlayThread(this, target, mode, hotkey)).start();

        // Waits 100 ms after starting the thread, then returns 1 whether or not playback has
        // begun.
        sleepMillis(100);

        return 1;
    }

    /**
     * Generates a string of bytes containing the key events
     * of a given key series.
     * @param hotkey The input key series.
     * @param out    The generated byte array (must be big enough to hold
     *               the values).
     * @param outPos The first position in out where the bytes will be stored.
     * @return the number of bytes inserted into out.
     */
    int encodeKeys(Vector hotkey, byte[] out, int outPos) {
        // Each key is encoded into a 24-byte scratch buffer and appended at outPos; out needs room
        // for the sum of all counts, or System.arraycopy throws.
        int i, total, count;
        KbMsData data;
        byte[] buf = new byte[24];

        total = 0;

        int nkeys = hotkey.size();

        for (i = 0; i < nkeys; i++) {
            data = (KbMsData) hotkey.get(i);

            int code = KeyMacroPlayer.mapKeyCode(data.keycode, data.keylocation);
            if (data.state == 32769)
                count = KeyMacroPlayer.getInstance().getPressedData(code, 0, buf);
            else
                count = KeyMacroPlayer.getInstance().getReleasedData(code, 0, buf);

            System.arraycopy(buf, 0, out, outPos, count);

            outPos += count;
            total += count;
        }

        return total;
    }

    /**
     * Generates scan code packets for all items in a macro vector.
     * The packets, together with the macro flags, are saved in
     * the "packets" vector.
     *
     */
    private void buildPackets(int source, Vector macros) {
        int j;
        PacketEntry p;
        // Packet layout: byte 0 is the key-byte count, byte 1 the low 8 bits of those bytes' sum,
        // then the key bytes. For example, key bytes 0x10, 0x20, 0x30 give j = 5 and the packet 3,
        // 0x60, 0x10, 0x20, 0x30.
        byte[] bufTmp = new byte[256];
        byte[] bufResult = new byte[256];
        MacroData macro;
        KbMsData data;
        int keyloc_tmp;

        int nmacros = macros.size();

        // Substitute codes reset before each preset build, so a substitute preset skipped below
        // leaves its code at -1; with resetPresets defaults, this happens to the Ctrl substitute.
        if (source == FLAG_COMMAND) {
            substituteAltCode = -1;
            substituteCtrlCode = -1;
        }

        for (int i = 0; i < nmacros; i++) {
            macro = (MacroData) macros.get(i);

            if (source == FLAG_COMMAND) {
                // A preset with userdata1 0 gets no packet. The only exception is the
                // show-local-cursor preset when the model is 1, 9 or 8600 and the toolbar cursor
                // mode is 2. If the toolbar can't be read, cursorMode stays 1 and the preset is
                // skipped.
                if (macro.getUserdata1() == 0) {
                    if (AppState.model != 1
                        && AppState.model != 9
                        && AppState.model != 8600) {
                        continue;
                    }

                    int cursorMode = 1;
                    String dummyCmd = null;
                    try {
                        OSDToolBar opModeActor = OSDToolBar.getInstance();
                        cursorMode = opModeActor.getCursorMode();
                    }
                    catch (Exception e) {
                    }

                    if (source == FLAG_COMMAND && i == ACTION_SHOW_LOCAL_CURSOR && cursorMode == 2) {
                    }
                    else
                        continue;

                }
            }

            if (source == FLAG_COMMAND) {
                int ctrlcode = -1;
                int ctrlloc = -1;

                // Substitute presets are cut down in place to their first hotkey entry, which
                // alters the stored preset; that entry supplies the substitute code and location
                // and the packet's only bytes.
                if (i == ACTION_SUBSTITUTE_ALT || i == ACTION_SUBSTITUTE_CTRL) {
                    Vector hotkey = macro.getHotkey();
                    if (hotkey.size() > 1) {
                        Object temp = hotkey.get(0);
                        hotkey.removeAllElements();
                        hotkey.add(temp);
                    }

                    KbMsData data1 = (KbMsData) macro.getHotkey().get(0);
                    if (data1 != null) {
                        ctrlcode = data1.keycode;
                        ctrlloc = data1.keylocation;
                    }

                    if (i == ACTION_SUBSTITUTE_ALT) {
                        substituteAltCode = ctrlcode;
                        substituteAltLocation = ctrlloc;
                    }
                    if (i == ACTION_SUBSTITUTE_CTRL) {
                        substituteCtrlCode = ctrlcode;
                        substituteCtrlLocation = ctrlloc;
                    }
                }
            }

            // A macro with no hotkey entries yields no packet, so packet positions can differ from
            // list positions; the tag keeps the list index.
            int nhotkeys = macro.hotkey.size();

            if (nhotkeys > 0) {
                j = 2;
                int k;

                for (k = 0; k < nhotkeys; k++) {
                    data = (KbMsData) macro.hotkey.get(k);

                    int code = KeyMacroPlayer.mapKeyCode(data.keycode, data.keylocation);
                    if (data.state == 32769)
                        keyloc_tmp = KeyMacroPlayer.getInstance().getPressedData(code, 0, bufTmp);
                    else
                        keyloc_tmp = KeyMacroPlayer.getInstance().getReleasedData(code, 0, bufTmp);

                    // A key that would overflow the 256-byte buffer ends the hotkey there, which
                    // keeps the count in byte 0 at 254 or less.
                    if (j + keyloc_tmp > bufResult.length)
                        break;
                    System.arraycopy(bufTmp, 0, bufResult, j, keyloc_tmp);

                    j += keyloc_tmp;
                }
                int checksum;

                for (k = 2, checksum = 0; k < j; k++)
                    checksum += bufResult[k] & 0xff;
                bufResult[0] = (byte) (j - 2);
                bufResult[1] = (byte) (checksum);

                p = new PacketEntry();
                p.payload = new byte[j];
                System.arraycopy(bufResult, 0, p.payload, 0, j);
                // The tag joins the source flag and list index, so FLAG_USER_MACRO | 3 marks the
                // fourth user macro, which runPacket passes to playMacro.
                p.tag = source | i;

                packets.add(p);
            }
        }
    }

    /**
     * Build all packets.
     */
    public void buildAllPackets() {
        // Clearing also drops raw packets from addRawPacket; presets are built before user macros,
        // so command packets come first.
        packets.clear();
        buildPackets(FLAG_COMMAND, presetMacros);
        buildPackets(FLAG_USER_MACRO, userMacros);
    }

    /**
     * Adds a raw scancode packet to the repository of keyboard macro
     * packets. The packet is associated with a particular hotkey flag.
     *
     */
    void addRawPacket(int hotkeyFlags, byte[] buffer, int first, int count) {
        // The payload gets no length or checksum header, and runPacket acts on it only if
        // hotkeyFlags carries FLAG_COMMAND or FLAG_USER_MACRO.
        PacketEntry p = new PacketEntry();
        p.payload = new byte[count];

        System.arraycopy(buffer, first, p.payload, 0, count);
        p.tag = FLAG_RAW_PACKET | hotkeyFlags;

        packets.add(p);
    }

    /**
     * Clears the internal collection of macro packets, then rebuilds it.
     */
    void rebuildPackets() {
        packets.setSize(0);
        buildAllPackets();
    }

    /**
     * Runs the packet at the given index: a local command or a user macro.
     * @param index The index of the packet in the packets vector.
     */
    public void runPacket(int index) {
        // index is a position in packets, not in a macro list; an out-of-range index, a disabled
        // manager or a null entry does nothing.
        if (index < 0 || index >= packets.size() || !enabled)
            return;

        PacketEntry p = (PacketEntry) packets.get(index);
        if (p == null)
            return;

        int flags = p.tag;

        // The command flag is checked first. The masked low bits give the action or user-macro
        // index, and user macros play with DEFAULT_STATE on a new JPanel target.
        if ( (flags & MacroManager.FLAG_COMMAND) != 0) {
            //Running common commands
            dispatchCommand(flags & KEYCODE_MASK);
        }
        else if ( (flags & MacroManager.FLAG_USER_MACRO) != 0) {
            //Running user defined commands
            playMacro(new JPanel(), 100, flags & KEYCODE_MASK);
        }
    }

    public void setCursorStyle( int cursorStyle ) {
        this.cursorStyle = cursorStyle;
    }


    /**
     * Each case prepares an ActionEvent that goes to OSDToolBar.actionPerformed at the end; toggle
     * OSD calls the toolbar directly, and the substitute actions send nothing.
     */
    private void dispatchCommand(int index) {
        ActionEvent evt = null;

        switch (index) {
            // Exit
            case ACTION_EXIT_REMOTE :
                evt = new ActionEvent(this, 10, "Exit");
                break;

            case MacroManager.ACTION_ADJUST_SETTING :
                // Adjust setting sends two events in order: "Settings" at once, then "TSettings"
                // through the common send below.
                evt = new ActionEvent(this, 10, "Settings");
                OSDToolBar.getInstance().actionPerformed(evt);
                evt = new ActionEvent(this, 10, "TSettings");
                break;

            case MacroManager.ACTION_TOGGLE_OSD :
                OSDToolBar.getInstance().toggleSuspended();
                break;

            case MacroManager.ACTION_ADJUST_MOUSE :
                evt = new ActionEvent(this, 0, "CaliMouse");
                break;

            case MacroManager.ACTION_AUTO_SYNC :
                evt = new ActionEvent(this, 0, "AUTO_SYNC");
                break;

            case MacroManager.ACTION_SHOW_LOCAL_CURSOR :
                int mode = -1;

                mode = OSDToolBar.getInstance().getCursorMode();
                // Cursor mode 2 picks one of two commands by cursorStyle; any other mode sends the
                // third.
                if (mode == 2) {
                    if (cursorStyle == 0 ) {
                        evt = new ActionEvent(this,
                                              ActionEvent.ACTION_PERFORMED,
                                              "cursor_cursor1_0@12");
                    }
                    else {
                        evt = new ActionEvent(this,
                                              ActionEvent.ACTION_PERFORMED,
                                              "cursor_cursor2_1@12");
                    }

                } else {
                    evt = new ActionEvent(this,
                                          ActionEvent.ACTION_PERFORMED,
                                          "cursor_cursor3_2@12");
                }

                break;

            case MacroManager.ACTION_SUBSTITUTE_CTRL :


            case MacroManager.ACTION_SUBSTITUTE_ALT :

                break;
        }

        if (evt != null)
            OSDToolBar.getInstance().actionPerformed(evt);
    }

    boolean hotkeysConflict(Vector hotkey1, Vector hotkey2) {
        String str1, str2;
        // Hotkeys are compared by their macroToText text, so only pressed keys and their order
        // count.
        str1 = macroToText(hotkey1);
        str2 = macroToText(hotkey2);

        CC2000ClientHandler.getInstance().showText(0, "hotkey check t1=" + str1 + ", t2=" + str2);

        // A hotkey with no pressed keys never conflicts.
        if (str1 == ""  || str2 == "")
            return false;

        //If Hotkey is only F1, then we need to append a ',' after F1 for compare

        if (str1.equals("F1"))
            str1 += ',';

        if (str2.equals("F1"))
            str2 += ',';

        // One text found inside the other counts as a conflict, so "F2,F3" conflicts with
        // "F2,F3,F4". A lone F1 gets a trailing comma, so "F1," is not found in "F10" but still
        // matches "F1,F2".
        if (str1.indexOf(str2) >= 0)
            return true;
        if (str2.indexOf(str1) >= 0)
            return true;

        return false;
    }

    private boolean conflictsInList(Vector userList, MacroData mm) {
        int i;
        int nuser = userList.size();
        MacroData um;

        for (i = 0; i < nuser; i++) {
            um = (MacroData) userList.get(i);

            if (um == mm)
                continue;

            if (hotkeysConflict(um.getHotkey(), mm.getHotkey())) {
                return true;
            }
        }

        return false;
    }

    public boolean hasHotkeyConflict(MacroData mm) {
        if (conflictsInList(presetMacros, mm))
            return true;

        return conflictsInList(userMacros, mm);
    }

    /**
     * Checks for an existing definition with the same name. Useful for storing validation.
     */
    public boolean hasDuplicateName(Vector values, MacroData p_m, String p_name) {
        int i;
        int n = values.size();
        MacroData m;

        for (i = 0; i < n; i++) {
            m = (MacroData) values.get(i);
            // Skips p_m by identity so an entry is never compared with itself; the name match is
            // case-sensitive.
            if (m == p_m)
                continue;

            if (m.name.equals(p_name))
                return true;
        }

        return false;
    }

    public boolean containsString(Vector values, String p_name) {

        for (int i = 0, n = values.size(); i < n; i++) {
            if ( ( (String) values.get(i)).equals(p_name))
                return true;
        }

        return false;
    }

    /**
     * Enables or disables expansion of key macros.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Matches the scancodes from the input byte array against the entries in a hashtable.
     * Each hashtable entry consists in a byte array representing a standard
     * keyboard event.
     *
     */
    static boolean matchKeySequence(Map map, byte[] inbuf, int offset, int length) {
        boolean match = false;
        int i;

        // An entry matches when all its bytes equal inbuf from offset onward and it is no longer
        // than length; the loop stops at the first match in the map's iteration order.
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry e = (Map.Entry) iterator.next();

            lastKeyCode = ( (Integer) e.getKey()).intValue();
            byte[] buf = (byte[]) e.getValue();
            lastKeyLength = buf.length;

            for (i = 0; i < buf.length; i++) {

                if (i < length && buf[i] == inbuf[offset + i])
                    match = true;
                else {
                    match = false;
                    break;
                }
            }
            if (match)
                break;
        }

        return match;
    }

    /**
     * This method takes a byte array and decodes it to a Vector of { Key code, Key location } pairs.
     * @param dest The resulting vector of key definitions.
     * @param src The input byte array.
     * @param offset First element in src, from which we start reading.
     * @param count The number of elements to read.
     */
    public static void decodeKeys(Vector dest, byte[] src, int offset, int count) {
        KeyEvent ev;
        boolean match;
        int keyState;
        int end = offset + count;

        HashMap pressed = KeyMacroPlayer.pressedEvents;
        HashMap released = KeyMacroPlayer.releasedEvents;

        while (offset < end) {
            keyState = 32769;

            match = matchKeySequence(pressed, src, offset, end - offset);
            if (!match) {
                keyState = 32770;
                match = matchKeySequence(released, src, offset, end - offset);
            }

            // Bytes that begin no known sequence are skipped one at a time, so unrecognised data
            // adds no entries.
            if (!match) {
                offset++;
                continue;
            }

            // On a match, offset advances by the matched length, and the code and location come
            // from the key event built for the matched code.
            ev = KeyMacroPlayer.createKeyEvent(lastKeyCode);
            offset += lastKeyLength;

            KbMsData data = new KbMsData();
            data.keycode = ev.getKeyCode();
            data.keylocation = ev.getKeyLocation();
            data.state = keyState;

            dest.add(data);
        }
    }
}
