/*
 * Keeps two lists of key macros, built-in groups indexed like menuLabels and user-defined extra
 * groups, saves them with object streams, and compiles both into Chunk commands. Each command's
 * offset carries a category tag in its high bits and the macro index in its low 24 bits.
 * executeCommand uses that tag either to raise an overlay action or to replay an extra group's
 * keys on a new thread through CommandRunner. rebuildCommands must run after the groups change,
 * because executeCommand reads only the compiled list. A separate byte format, read by loadGroups
 * and written by writeGroups, stores names and 4-byte key codes whose 0x8000 bit marks a release.
 */
package alvodor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JPanel;

public class HotkeyManager implements Serializable {
    public static final boolean ENABLED = true;
    public static final int STATE_ON = 1;
    /**
     * Created lazily by getInstance; the package-private constructor still lets code in this
     * package make separate instances.
     */
    private static HotkeyManager instance = null;
    /**
     * Built-in macros, one per menuLabels entry; buildCommands and dispatchAction depend on each
     * macro's position, in particular indices 6 and 7.
     */
    private Vector groups;
    /**
     * User macros; runGroup and group-tagged command offsets index into this vector.
     */
    private Vector extraGroups;
    /**
     * Filled by loadGroups from binary data and written back by serialize; its macros keep their
     * keys in params.
     */
    private Vector parsedGroups;
    /**
     * Set by refresh, markModified and a failed readFrom; cleared by a successful readFrom or
     * writeTo.
     */
    private boolean modified = false;
    /**
     * Key and modifiers of built-in macro 7's first step, found by buildCommands; primaryCode is
     * -1 while that macro is in mode 0. The secondary pair comes the same way from macro 6.
     */
    private int primaryCode;
    private int primaryLocation;
    private int secondaryCode;
    private int secondaryLocation;
    /**
     * Compiled Chunks from rebuildCommands plus any addRawCommand entries; executeCommand indexes
     * this list, not the macro vectors.
     */
    Vector commands;
    /**
     * True only while runCommands is replaying keys on the runner thread; runGroup refuses to
     * start another replay while it is set.
     */
    boolean busy = false;
    /**
     * Stays -1 until the first local-cursor action, after which dispatchAction alternates it
     * between 0 and 1.
     */
    int toggleState = -1;
    final String[] menuLabels = {"Exit Remote Location", "Adjust Video", "Toggle OSD", "Adjust Mouse", "Video Auto-Sync", "Show/Hide Local Cursor", "Substitute Ctrl Key", "Substitute Alt Key"};
    /**
     * One row of key values per menuLabels entry; loadDefaults turns each value into a press step
     * and a release step, so a three-value row yields six steps.
     */
    final int[][] keyCodes = {new int[]{113, KeyEvent.VK_F3, KeyEvent.VK_F4}, new int[]{KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7}, new int[]{KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5}, new int[]{KeyEvent.VK_F8, KeyEvent.VK_F7, KeyEvent.VK_F6}, new int[]{KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8}, new int[]{KeyEvent.VK_F4, KeyEvent.VK_F5}, new int[]{KeyEvent.VK_F11}, new int[]{KeyEvent.VK_F12}};
    static final int ITEM_EXIT = 0;
    static final int ITEM_ADJUST_VIDEO = 1;
    static final int ITEM_TOGGLE_OSD = 2;
    static final int ITEM_ADJUST_MOUSE = 3;
    static final int ITEM_AUTO_SYNC = 4;
    static final int ITEM_LOCAL_CURSOR = 5;
    static final int ITEM_CTRL_SUBSTITUTE = 6;
    static final int ITEM_ALT_SUBSTITUTE = 7;
    /**
     * Low 24 bits of a Chunk offset, holding the macro index.
     */
    static final int KEY_CODE_MASK = 16777215;
    /**
     * Category tags OR'ed into Chunk offsets: action for built-ins, group for extras, script for
     * raw commands. executeCommand acts only on the first two.
     */
    static final int TYPE_ACTION = Integer.MIN_VALUE;
    static final int TYPE_GROUP = 1073741824;
    static final int TYPE_SCRIPT = 536870912;
    static final int STATE_OFF = 0;
    static final int STATE_ON_ALT = 1;
    static final int STATE_TOGGLE = 2;
    public static final int DEFAULT_DELAY = 100;
    /**
     * While false, executeCommand returns at once for every index.
     */
    boolean active = true;

    public static HotkeyManager getInstance() {
        if (instance == null) {
            instance = new HotkeyManager();
        }
        return instance;
    }

    /**
     * Two location values get fixed names; every other value is turned into an event by KeyMapping
     * and named with KeyEvent.getKeyText.
     */
    static String getKeyName(int location) {
        if (location == 18177) {
            return "L Win";
        }
        if (location == 18178) {
            return "R Win";
        }
        return KeyEvent.getKeyText(KeyMapping.eventOf(location).getKeyCode());
    }

    /**
     * Joins the names of press steps (state 32769) in order with no separator and skips releases;
     * a list with no presses returns the empty literal, which sameKeys checks for.
     */
    static String getKeyString(Vector keys) {
        String string = "";
        int count = keys.size();
        for (int i = 0; i < count; i++) {
            KeyState ks = (KeyState) keys.get(i);
            if (ks.state == 32769) {
                string = string + "" + getKeyName(ks.keyLocation);
            }
        }
        return string;
    }

    HotkeyManager() {
        this.groups = new Vector();
        this.extraGroups = new Vector();
        this.parsedGroups = new Vector();
        this.commands = new Vector();
        // A code of -1 means the substitute key has not been found yet; buildCommands sets both
        // codes.
        this.primaryCode = -1;
        this.secondaryCode = -1;
    }

    public int getPrimaryCode() {
        return this.primaryCode;
    }

    public int getSecondaryCode() {
        return this.secondaryCode;
    }

    public int getPrimaryLocation() {
        return this.primaryLocation;
    }

    public int getSecondaryLocation() {
        return this.secondaryLocation;
    }

    public Vector getGroups() {
        return this.groups;
    }

    public Vector getExtraGroups() {
        return this.extraGroups;
    }

    public Vector getParsedGroups() {
        return this.parsedGroups;
    }

    /**
     * Recompiles the commands and marks the configuration as changed for the next save.
     */
    void refresh() {
        rebuildCommands();
        markModified();
    }

    void markModified() {
        this.modified = true;
    }

    public boolean isModified() {
        return this.modified;
    }

    /**
     * Replaces all built-in macros with defaults. Each value in a keyCodes row becomes a press
     * step with modifiers 1 (2 for value 17), followed by a copy marked as a release (state
     * 32770).
     */
    public void loadDefaults() {
        this.groups.clear();
        for (int i = 0; i < this.menuLabels.length; i++) {
            Macro macro = new Macro();
            macro.name = Localizer.getInstance().translate(this.menuLabels[i]);
            macro.steps.clear();
            for (int j = 0; j < this.keyCodes[i].length; j++) {
                KeyState key = new KeyState();
                key.keyLocation = this.keyCodes[i][j];
                key.modifiers = 1;
                if (key.keyLocation == 17) {
                    key.modifiers = 2;
                }
                key.state = 32769;
                macro.steps.add(key);
                KeyState release = new KeyState(key);
                release.state = 32770;
                macro.steps.add(release);
            }
            // Macros 6 and 7 get count 2; 7 is set to mode 1 and 6 keeps the Macro default mode.
            // Macro 0 is mode 1 and the rest are mode 0, which buildCommands skips.
            if (i == 7 || i == 6) {
                if (i == 7) {
                    macro.setMode(1, false);
                }
                macro.count = 2;
            } else if (i == 0) {
                macro.setMode(1, false);
            } else {
                macro.setMode(0, false);
            }
            this.groups.add(macro);
        }
    }

    /**
     * Reads the two vectors in the order writeTo writes them. On any exception it returns false
     * and marks the data modified; if only the second read fails, groups already holds the new
     * vector.
     */
    public boolean readFrom(ObjectInputStream in) {
        try {
            this.groups = (Vector) in.readObject();
            this.extraGroups = (Vector) in.readObject();
            this.modified = false;
            return true;
        } catch (Exception e) {
            this.modified = true;
            return false;
        }
    }

    public boolean writeTo(ObjectOutputStream out) {
        try {
            out.writeObject(this.groups);
            out.writeObject(this.extraGroups);
            this.modified = false;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Vector getCommands() {
        return this.commands;
    }

    /**
     * With speedHint 1, each key first waits its own keyCode in milliseconds; otherwise a 300 ms
     * pause comes before every tenth key (indices 9, 19, ...). Only steps with bit 0x8000 are sent
     * through the soft keyboard's key listener: state 32770 goes as a release and any other
     * flagged state as a press.
     */
    private void runCommands(Component component, int speedHint, Vector keys) {
        int count = keys.size();
        this.busy = true;
        for (int i = 0; i < count; i++) {
            KeyState key = (KeyState) keys.get(i);
            if (speedHint == 1) {
                ByteUtil.sleep((long) key.keyCode);
            } else if (i % 10 == 9) {
                ByteUtil.sleep(300);
            }
            if ((key.state & 0x8000) != 0) {
                boolean pressed = true;
                if (key.state == 32770) {
                    pressed = false;
                }
                ClientFrame.getInstance().keyboardController.getSoftKeyboard().keyListener.fireKey(component, 0, key.keyLocation, ' ', key.modifiers, pressed);
            }
        }
        this.busy = false;
    }

    /**
     * Static entry point that CommandRunner uses to reach the private runCommands from its own
     * thread.
     */
    static void runCommandsOf(HotkeyManager manager, Component component, int speedHint, Vector keys) {
        manager.runCommands(component, speedHint, keys);
    }

    /**
     * A speedHint of 100 stands for the macro's own kind. Returns -1 if a replay is running or the
     * entry is null. Otherwise it starts a CommandRunner with the macro's params and returns 1
     * after a 100 ms pause; busy is set by that thread, not here.
     */
    public int runGroup(Component component, int speedHint, int index) {
        if (this.busy) {
            return -1;
        }
        Macro macro = (Macro) this.extraGroups.get(index);
        if (macro == null) {
            return -1;
        }
        if (speedHint == 100) {
            speedHint = macro.kind;
        }
        new Thread(new CommandRunner(this, component, speedHint, macro.getParams())).start();
        ByteUtil.sleep(100);
        return 1;
    }

    /**
     * Writes each key with a non-negative binding as a 4-byte code from start, adding 0x8000 for
     * releases; keys with a negative binding are skipped and not counted. Returns the bytes
     * written, for example 8 for two mappable keys.
     */
    int encodeGroup(Vector keys, byte[] data, int start) {
        int offset = start;
        int count = keys.size();
        int length = 0;
        for (int i = 0; i < count; i++) {
            KeyState key = (KeyState) keys.get(i);
            int code = KeyMapping.toBinding(KeyMapping.encode(key.keyLocation, key.modifiers));
            if (code >= 0) {
                if (key.state == 32770) {
                    code = 0x8000 | code;
                }
                ByteUtil.writeInt(data, offset, code);
                offset += 4;
                length += 4;
            }
        }
        return length;
    }

    // Each command: [payload length][checksum][4-byte key codes...], tagged with the category and macro index.
    private void buildCommands(int category, Vector macros) {
        byte[] data = new byte[256];
        int count = macros.size();
        // For the built-in category both substitute codes are reset before being found again, so a
        // substitute macro in mode 0 leaves its code at -1.
        if (category == Integer.MIN_VALUE) {
            this.primaryCode = -1;
            this.secondaryCode = -1;
        }
        for (int i = 0; i < count; i++) {
            Macro macro = (Macro) macros.get(i);
            if (category == Integer.MIN_VALUE) {
                // Built-in macros in mode 0 get no command, so positions in commands do not line
                // up with macro indices.
                if (macro.getMode() == 0) {
                    continue;
                } else {
                    int primary = -1;
                    int primaryModifier = -1;
                    // The substitute macros (6 and 7) are cut down to their first step, which
                    // changes the stored macro, and that step's key and modifiers are recorded.
                    if (i == 7 || i == 6) {
                        Vector steps = macro.getSteps();
                        int stepCount = steps.size();
                        if (stepCount > 1) {
                            Object first = steps.get(0);
                            steps.removeAllElements();
                            steps.add(first);
                        }
                        KeyState key = (KeyState) macro.getSteps().get(0);
                        if (key != null) {
                            primary = key.keyLocation;
                            primaryModifier = key.modifiers;
                        }
                        if (i == 7) {
                            this.primaryCode = primary;
                            this.primaryLocation = primaryModifier;
                        }
                        if (i == 6) {
                            this.secondaryCode = primary;
                            this.secondaryLocation = primaryModifier;
                        }
                    }
                }
            }
            int keyCount = macro.steps.size();
            if (keyCount > 0) {
                // The payload starts after the two header bytes; the shared 256-byte buffer holds
                // at most 63 codes, and any later keys are dropped.
                int offset = 2;
                for (int j = 0; j < keyCount; j++) {
                    int unused = 0;
                    KeyState step = (KeyState) macro.steps.get(j);
                    int code = KeyMapping.toBinding(KeyMapping.encode(step.keyLocation, step.modifiers));
                    if (code >= 0) {
                        if (step.state == 32770) {
                            code |= 0x8000;
                        }
                        if (offset + 4 > data.length) {
                            break;
                        }
                        ByteUtil.writeInt(data, offset, code);
                        offset += 4;
                    }
                }
                // The header holds the payload byte count and the low 8 bits of the sum of the
                // payload bytes. For example, two codes give offset 10, so data[0] is 8. Only the
                // first offset bytes are copied, so leftovers from an earlier macro in the shared
                // buffer are not carried over.
                int checksum = 0;
                for (int k = 2; k < offset; k++) {
                    checksum += data[k] & 255;
                }
                data[0] = (byte) (offset - 2);
                data[1] = (byte) checksum;
                Chunk command = new Chunk();
                command.data = new byte[offset];
                System.arraycopy(data, 0, command.data, 0, offset);
                command.offset = category | i;
                this.commands.add(command);
            }
        }
    }

    /**
     * Built-ins compile first, then extras; the clear at the start also drops any raw commands
     * added earlier.
     */
    public void rebuildCommands() {
        this.commands.clear();
        buildCommands(Integer.MIN_VALUE, this.groups);
        buildCommands(1073741824, this.extraGroups);
    }

    /**
     * Copies length bytes from data into a command tagged as a script with the given index.
     * executeCommand takes no action on this tag, and the next rebuildCommands removes it.
     */
    void addRawCommand(int offset, byte[] data, int start, int length) {
        Chunk command = new Chunk();
        command.data = new byte[length];
        System.arraycopy(data, start, command.data, 0, length);
        command.offset = 536870912 | offset;
        this.commands.add(command);
    }

    void resetCommands() {
        this.commands.clear();
        rebuildCommands();
    }

    /**
     * index is a position in commands. Example: an offset of TYPE_ACTION|4 goes to
     * dispatchAction(4) and sends AUTO_SYNC. A group-tagged offset replays that extra group into a
     * new JPanel at the macro's own speed.
     */
    public void executeCommand(int index) {
        if (index < 0 || index >= this.commands.size() || !this.active) {
            return;
        }
        Chunk command = (Chunk) this.commands.get(index);
        if (command != null) {
            int offset = command.offset;
            if ((Integer.MIN_VALUE & offset) != 0) {
                dispatchAction(offset & 16777215);
            } else if ((1073741824 & offset) != 0) {
                runGroup(new JPanel(), 100, offset & 16777215);
            }
        }
    }

    /**
     * Actions 0 to 4 send fixed command strings to the overlay and 5 toggles the local cursor; 6,
     * 7 and any other value do nothing here.
     */
    private void dispatchAction(int action) {
        ActionEvent event;
        ActionHandler om = ClientFrame.getInstance().overlay;
        switch (action) {
            case 0:
                om.handleAction(new ActionEvent(this, 0, "Exit"));
                return;
            case 1:
                om.handleAction(new ActionEvent(this, 0, "Settings"));
                return;
            case 2:
                om.handleAction(new ActionEvent(this, 0, "ToggleOsd"));
                return;
            case 3:
                om.handleAction(new ActionEvent(this, 0, "CaliMouse"));
                return;
            case 4:
                om.handleAction(new ActionEvent(this, 0, "AUTO_SYNC"));
                return;
            case 5:
                // On first use the toggle is seeded from the settings mode: mode 2 starts at 1,
                // anything else at 0. Example: with mode 2 the first call sends commandNames[1]
                // and leaves the state at 0, so the next call sends commandNames[2].
                if (this.toggleState == -1) {
                    if (ClientFrame.settings.getMode() == 2) {
                        this.toggleState = 1;
                    } else {
                        this.toggleState = 0;
                    }
                }
                if (this.toggleState == 0) {
                    event = new ActionEvent(this, 0, ActionHandler.commandNames[2]);
                    this.toggleState = 1;
                } else {
                    this.toggleState = 0;
                    event = new ActionEvent(this, 0, ActionHandler.commandNames[1]);
                }
                om.handleAction(event);
                return;
            default:
                return;
        }
    }

    /**
     * Two macros clash when either press-name string is a prefix of the other, for example "Ctrl"
     * and "CtrlA". A macro with no press steps never clashes.
     */
    boolean sameKeys(Vector steps1, Vector steps2) {
        String keyString1 = getKeyString(steps1);
        String keyString2 = getKeyString(steps2);
        if (keyString1 == "" || keyString2 == "") {
            return false;
        }
        if (keyString1.indexOf(keyString2) == 0) {
            return true;
        }
        if (keyString2.indexOf(keyString1) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares by identity, so filter itself is skipped even if it is in the list.
     */
    private boolean hasConflict(Vector macros, Macro filter) {
        int count = macros.size();
        for (int i = 0; i < count; i++) {
            Macro next = (Macro) macros.get(i);
            if (next != filter && sameKeys(next.getSteps(), filter.getSteps())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks built-ins first and stops at the first clash before checking extras.
     */
    public boolean conflictsWithAny(Macro filter) {
        boolean conflict = hasConflict(this.groups, filter);
        if (conflict) {
            return conflict;
        }
        return hasConflict(this.extraGroups, filter);
    }

    /**
     * Requires an exact, case-sensitive name match and again skips filter by identity.
     */
    public boolean hasNamedGroup(Vector macros, Macro filter, String name) {
        int count = macros.size();
        for (int i = 0; i < count; i++) {
            Macro next = (Macro) macros.get(i);
            if (next != filter && next.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The format is a count, then for each macro a name length, the name bytes in the platform
     * charset, a key byte length and 4-byte codes. end is offset plus length when that range fits
     * in data, otherwise data.length. A truncated or out-of-range header field stops parsing and
     * drops the macro being read; macros already read stay in parsedGroups.
     */
    public void loadGroups(byte[] data, int offset, int length) {
        this.parsedGroups.clear();
        int end = data.length;
        if (offset >= 0 && length >= 0 && length <= data.length - offset) {
            end = offset + length;
        }
        if (offset < 0 || end - offset < 4) {
            return;
        }
        int count = ByteUtil.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < count; i++) {
            if (end - offset < 4) {
                break;
            }
            Macro macro = new Macro();
            int nameLen = ByteUtil.readInt(data, offset);
            offset += 4;
            if (nameLen < 0 || nameLen > end - offset) {
                break;
            }
            macro.name = new String(data, offset, nameLen);
            offset += nameLen;
            if (end - offset < 4) {
                break;
            }
            int keyCount = ByteUtil.readInt(data, offset);
            offset += 4;
            // A key byte length above 512 (128 keys) ends parsing.
            if (keyCount > 512) {
                break;
            }
            if (keyCount < 0 || keyCount > end - offset) {
                break;
            }
            // keyCount is a byte length: one 4-byte code per key
            for (int j = 0; j < keyCount; j += 4) {
                // A byte length that is not a multiple of 4 rounds up, so 6 reads two codes.
                // Running out of data ends only this macro's keys, and the macro is still kept.
                if (end - offset < 4) {
                    break;
                }
                KeyState key = new KeyState();
                int keyCode = ByteUtil.readInt(data, offset);
                offset += 4;
                // Bit 0x8000 marks a release, and the low 15 bits go to KeyMapping.decode for
                // location and modifiers. A keyCode of 0 means no per-key pause when the macro is
                // replayed with speedHint 1.
                if ((keyCode & 0x8000) == 0) {
                    key.state = 32769;
                } else {
                    key.state = 32770;
                }
                int code = keyCode & 0x7fff;
                key.keyCode = 0;
                int[] decoded = KeyMapping.decode(code);
                key.keyLocation = decoded[0];
                key.modifiers = decoded[1];
                macro.params.add(key);
            }
            this.parsedGroups.add(macro);
        }
    }

    public int serialize(byte[] data) {
        return writeGroups(this.parsedGroups, data);
    }

    /**
     * Writes the vector in the layout loadGroups reads, with the key length field equal to params
     * size times 4. Returns the bytes written, for example 22 for one macro named "ab" with two
     * keys (4+4+2+4+8). data must have room for the whole output.
     */
    public static int writeGroups(Vector source, byte[] data) {
        int offset = 0;
        int count = source.size();
        ByteUtil.writeInt(data, offset, count);
        offset += 4;
        for (int i = 0; i < count; i++) {
            Macro macro = (Macro) source.get(i);
            byte[] nameBytes = macro.name.getBytes();
            ByteUtil.writeInt(data, offset, nameBytes.length);
            offset += 4;
            System.arraycopy(nameBytes, 0, data, offset, nameBytes.length);
            offset += nameBytes.length;
            int length = macro.params.size();
            ByteUtil.writeInt(data, offset, length * 4);
            offset += 4;
            for (int j = 0; j < length; j++) {
                KeyState key = (KeyState) macro.params.get(j);
                int code = KeyMapping.toBinding(KeyMapping.encode(key.keyLocation, key.modifiers));
                if (key.state == 32770) {
                    code |= 0x8000;
                }
                ByteUtil.writeInt(data, offset, code);
                offset += 4;
            }
        }
        return offset;
    }

    /**
     * Appends one step per 4-byte code in the range from offset to offset plus length. The low 15
     * bits go to KeyMapping.lookup, and a -1 result skips that code but still advances 4 bytes.
     * The event's key code is stored as keyLocation and its key location as modifiers; bit 0x8000
     * selects a release over a press.
     */
    public static void readKeyCodes(Vector steps, byte[] data, int offset, int length) {
        int count = offset + length;
        while (offset < count) {
            int keyCode = ByteUtil.readInt(data, offset);
            int modifiers = KeyMapping.lookup(keyCode & 0x7fff);
            int keyPressed = 32769;
            if ((keyCode & 0x8000) != 0) {
                keyPressed = 32770;
            }
            if (modifiers != -1) {
                KeyEvent event = KeyMapping.eventOf(modifiers);
                KeyState key = new KeyState();
                key.keyLocation = event.getKeyCode();
                key.modifiers = event.getKeyLocation();
                key.state = keyPressed;
                steps.add(key);
            }
            offset += 4;
        }
    }
}
