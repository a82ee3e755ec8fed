/*
 * Keeps a singleton's named key groups: local groups seeded by loadDefaults and remote groups,
 * which are saved and restored in that order through object streams. rebuildOutgoing compiles
 * local groups whose state is not MODE_NONE, and every remote group that has hotkeys, into tagged
 * PacketEntry records whose payloads hold press and release packets. activate then dispatches one
 * record by its position. Local tags run a toolbar action, remote tags replay the group's events
 * on a new thread, and function tags go to the session handler. The class also flags groups whose
 * pressed-key names overlap as prefixes, and it decodes packet bytes back into key descriptors.
 */
package unnamed;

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

public class MacroManager implements Serializable {

	public static final boolean MACROS_ENABLED = true;
	public static final int MACRO_FORMAT_VERSION = 1;
	private static MacroManager instance = null;
	private Vector localGroups;
	private Vector remoteGroups;
	private Vector pendingGroups;
	private boolean dirty = false;
	private int ctrlKeyCode;
	private int ctrlKeyLocation;
	private int altKeyCode;
	private int altKeyLocation;
	Vector outgoing;
	boolean sending = false;
	int toggleState = -1;
	/**
	 * Parallel to keyCodes: entry j names group j, matching the GROUP_ constants, and keyCodes[j]
	 * lists the keys that loadDefaults puts in that group.
	 */
	final String[] labels = new String[] { "Exit Remote Location", "Adjust Video", "Toggle OSD", "Adjust Mouse", "Video Auto-Sync", "Show/Hide Local Cursor", "Substitute Ctrl Key", "Substitute Alt Key" };
	final int[][] keyCodes = new int[][] { { 113, 114, 115 }, { 116, 117, 118 }, { 114, 115, 116 }, { 119, 118, 117 }, { 117, 118, 119 }, { 115, 116 }, { 122 }, { 123 } };
	static final int GROUP_EXIT = 0;
	static final int GROUP_ADJUST_VIDEO = 1;
	static final int GROUP_TOGGLE_OSD = 2;
	static final int GROUP_ADJUST_MOUSE = 3;
	static final int GROUP_VIDEO_AUTO_SYNC = 4;
	static final int GROUP_LOCAL_CURSOR = 5;
	static final int GROUP_SUBSTITUTE_CTRL = 6;
	static final int GROUP_SUBSTITUTE_ALT = 7;
	/**
	 * A tag's low 24 bits carry a group index or a function code, and the high flag bits choose
	 * how activate dispatches it; TAG_KEY_FLAG is the sign bit.
	 */
	static final int TAG_VALUE_MASK = 16777215;
	static final int TAG_KEY_FLAG = -2147483648;
	static final int TAG_PANEL_FLAG = 1073741824;
	static final int TAG_FUNCTION_FLAG = 536870912;
	static final int MODE_NONE = 0;
	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;
	static final int USE_DEFAULT_VALUE = 100;
	boolean enabled = true;
	/**
	 * Outputs of the latest matchPrefix call, which decodeKeys reads right after calling it;
	 * because they are static, all callers share them.
	 */
	static int matchedKey;
	static int matchedLength;

	static MacroManager getInstance() {
		if (MacroManager.instance == null) {
			MacroManager.instance = new MacroManager();
		}
		return MacroManager.instance;
	}

	/**
	 * Two codes get fixed names; any other code goes through a KeyEvent built by KeyEventSender
	 * and the standard key text.
	 */
	static String keyName(int code) {
		if (code == 18177) {
			return "L Win";
		}
		if (code == 18178) {
			return "R Win";
		}
		KeyEvent ke = KeyEventSender.createKeyEvent(code);
		return KeyEvent.getKeyText(ke.getKeyCode());
	}

	/**
	 * Joins the names of press entries (flags 32769) with no separator and ignores releases, so
	 * the keys A down, A up, B down give "AB".
	 */
	static String describeKeys(Vector keys) {
		String str = "";
		int n = keys.size();

		int i = 0;
		while (i < n) {
			KeyDescriptor hk = (KeyDescriptor) keys.get(i);
			if (hk.flags == 32769) {
				str = str + "" + keyName(hk.row);
			}
			i += 1;
		}
		return str;
	}

	MacroManager() {
		this.localGroups = new Vector();
		this.remoteGroups = new Vector();
		this.pendingGroups = new Vector();
		this.outgoing = new Vector();

		// -1 means there is no substitute key until buildGroups records one from a local
		// substitute group.
		this.ctrlKeyCode = -1;
		this.altKeyCode = -1;
	}

	int getCtrlKeyCode() {
		return this.ctrlKeyCode;
	}

	int getAltKeyCode() {
		return this.altKeyCode;
	}

	int getCtrlKeyLocation() {
		return this.ctrlKeyLocation;
	}

	int getAltKeyLocation() {
		return this.altKeyLocation;
	}

	Vector getLocalGroups() {
		return this.localGroups;
	}

	Vector getRemoteGroups() {
		return this.remoteGroups;
	}

	Vector getPendingGroups() {
		return this.pendingGroups;
	}

	void rebuildAndMarkDirty() {
		rebuildOutgoing();
		this.dirty = true;
	}

	boolean isDirty() {
		return this.dirty;
	}

	/**
	 * Each default key yields a press descriptor followed by a release copy, so a three-key group
	 * holds six descriptors, paired per key. Column is 1, or 2 for key code 17.
	 */
	void loadDefaults() {
		this.localGroups.clear();
		Macro hk;
		for (int j = 0; j < this.labels.length; j++) {
			hk = new Macro();
			hk.name = this.labels[j];
			hk.hotkeys.clear();
			for (int k = 0; k < this.keyCodes[j].length; k += 1) {
				KeyDescriptor kd = new KeyDescriptor();
				kd.row = this.keyCodes[j][k];
				kd.column = 1;
				if (kd.row == 17) {
					kd.column = 2;
				}
				kd.flags = 32769;
				hk.hotkeys.add(kd);

				KeyDescriptor kd2 = new KeyDescriptor(kd);
				kd2.flags = 32770;
				hk.hotkeys.add(kd2);
			}
			// The two substitute groups get delay 2, and only Alt is set to state 1 here; Exit
			// gets MODE_ONE and the rest get MODE_NONE, which buildGroups skips.
			if ((j == GROUP_SUBSTITUTE_ALT) || (j == GROUP_SUBSTITUTE_CTRL)) {
				if (j == GROUP_SUBSTITUTE_ALT) {
					hk.setState(1, false);
				}
				hk.delay = 2;
			} else if (j == GROUP_EXIT) {
				hk.setState(MODE_ONE, false);
			} else {
				hk.setState(MODE_NONE, false);
			}
			this.localGroups.add(hk);
		}
	}

	/**
	 * Reads local groups and then remote groups, the order writeState writes them. A failure after
	 * the first read leaves the new local groups in place, dirty is cleared only on success, and
	 * outgoing is not rebuilt here.
	 */
	boolean readState(ObjectInputStream in) {
		try {
			this.localGroups = (Vector) in.readObject();
			this.remoteGroups = (Vector) in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			return false;
		}
		this.dirty = false;
		return true;
	}

	boolean writeState(ObjectOutputStream out) {
		try {
			out.writeObject(this.localGroups);
			out.writeObject(this.remoteGroups);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		this.dirty = false;
		return true;
	}

	Vector getOutgoing() {
		return this.outgoing;
	}

	private void sendEvents(Component comp, int mode, Vector events) {
		int n = events.size();

		this.sending = true;
		int j = 0;
		while (j < n) {
			KeyDescriptor kd = (KeyDescriptor) events.get(j);
			// MODE_ONE waits each descriptor's kind milliseconds before sending it; other modes
			// pause 300 ms before every tenth event (j = 9, 19, ...).
			if (mode == MODE_ONE) {
				MainApp.sleepMillis(kd.kind);
			} else if (j % 10 == 9) {
				MainApp.sleepMillis(300);
			}
			// Only descriptors with bit 0x8000 set are sent; 32770 sends a key release, and any
			// other flagged value sends a press.
			if ((kd.flags & 0x8000) != 0) {
				boolean isKeyDown = true;
				if (kd.flags == 32770) {
					isKeyDown = false;
				}
				OnScreenKeyboard.getInstance().keyboardPanel.sendKey(comp, 0, kd.row, ' ', kd.column, isKeyDown);
			}
			j += 1;
		}
		this.sending = false;
	}

	/**
	 * Returns -1 while a send is running or when the remote entry is null. Otherwise it starts the
	 * replay on its own thread, pauses 100 ms and returns 1. USE_DEFAULT_VALUE takes the group's
	 * own playMode.
	 */
	public int sendGroup(final Component comp, int sendMode, int index) {
		if (this.sending) {
			return -1;
		}
		Macro hk = (Macro) this.remoteGroups.get(index);
		if (hk == null) {
			return -1;
		}
		if (sendMode == USE_DEFAULT_VALUE) {
			sendMode = hk.playMode;
		}
		final Vector events = hk.getEvents();

		final int mode = sendMode;
		Thread runner = new Thread(new Runnable() {

			public void run() {
				sendEvents(comp, mode, events);
			}
		});
		runner.start();
		MainApp.sleepMillis(100);

		return 1;
	}

	/**
	 * Appends each descriptor's packet at offset, a press for flags 32769 and a release for
	 * anything else, and returns the bytes written; buffer must have room for all of them.
	 */
	int encodeKeys(Vector keys, byte[] buffer, int offset) {
		byte[] b = new byte[24];
		int n = keys.size();
		int total = 0;
		int j = 0;
		while (j < n) {
			KeyDescriptor kd = (KeyDescriptor) keys.get(j);
			int i = KeyEventSender.normalizeKeyCode(kd.row, kd.column);
			int delta;
			if (kd.flags == 32769) {
				delta = MainApp.getInstance().networkThread.getPressPacket(i, 0, b);
			} else {
				delta = MainApp.getInstance().networkThread.getReleasePacket(i, 0, b);
			}
			System.arraycopy(b, 0, buffer, offset, delta);
			offset += delta;
			total += delta;
			j += 1;
		}
		return total;
	}

	private void buildGroups(int tagType, Vector groups) {
		byte[] chunk = new byte[256];
		byte[] tmp = new byte[256];
		int n = groups.size();

		int j = 0;
		while (j < n) {
			Macro hk = (Macro) groups.get(j);
			// Local groups only: MODE_NONE groups get no entry, and the substitute groups, found
			// by their position j, record their first hotkey as the Ctrl or Alt replacement.
			if (tagType == TAG_KEY_FLAG) {
				if (hk.getState() == MODE_NONE) {
					j += 1;
					continue;
				}
				int substCode = -1;
				int substLocation = -1;
				if ((j == GROUP_SUBSTITUTE_ALT) || (j == GROUP_SUBSTITUTE_CTRL)) {
					KeyDescriptor kd = (KeyDescriptor) hk.getHotkeys().get(0);
					if (kd != null) {
						substCode = kd.row;
						substLocation = kd.column;
					}
					if (j == GROUP_SUBSTITUTE_CTRL) {
						this.ctrlKeyCode = substCode;
						this.ctrlKeyLocation = substLocation;
					}
					if (j == GROUP_SUBSTITUTE_ALT) {
						this.altKeyCode = substCode;
						this.altKeyLocation = substLocation;
					}
				}
			}
			// Groups with no hotkeys add nothing, so positions in outgoing need not match group
			// indexes; the tag carries the group index instead.
			int n2 = hk.hotkeys.size();
			if (n2 > 0) {
				// payload starts after a length byte and a checksum byte
				int idx = 2;
				int i = 0;
				while (i < n2) {
					int d = 0;
					KeyDescriptor kd = (KeyDescriptor) hk.hotkeys.get(i);
					int code = KeyEventSender.normalizeKeyCode(kd.row, kd.column);
					if (kd.flags == 32769) {
						d = MainApp.getInstance().networkThread.getPressPacket(code, 0, tmp);
					} else {
						d = MainApp.getInstance().networkThread.getReleasePacket(code, 0, tmp);
					}
					// chunk is 256 bytes, and its length byte can hold at most 255, so the keys of a
					// group that would not fit are left out.
					if (idx + d > chunk.length)
						break;
					System.arraycopy(tmp, 0, chunk, idx, d);
					idx += d;
					i += 1;
				}
				// The checksum is the low byte of the payload sum: payload bytes 0x10, 0x20 and
				// 0xF0 sum to 0x120, giving length byte 3 and checksum 0x20.
				int sum = 0;
				i = 2;
				while (i < idx) {
					sum += (chunk[i] & 255);
					i += 1;
				}
				chunk[0] = ((byte) (idx - 2));
				chunk[1] = ((byte) sum);
				PacketEntry pe = new PacketEntry();
				pe.payload = new byte[idx];
				System.arraycopy(chunk, 0, pe.payload, 0, idx);
				pe.tag = (tagType | j);
				this.outgoing.add(pe);
			}
			j += 1;
		}
	}

	/**
	 * Local entries come first, then remote ones; entries added by addRaw are discarded.
	 */
	void rebuildOutgoing() {
		this.outgoing.clear();
		buildGroups(TAG_KEY_FLAG, this.localGroups);
		buildGroups(TAG_PANEL_FLAG, this.remoteGroups);
	}

	/**
	 * Copies count bytes so the entry does not share the caller's array, and tags the entry as a
	 * function entry.
	 */
	void addRaw(int tagType, byte[] payload, int srcOffset, int count) {
		PacketEntry pe = new PacketEntry();
		pe.payload = new byte[count];
		System.arraycopy(payload, srcOffset, pe.payload, 0, count);
		pe.tag = (TAG_FUNCTION_FLAG | tagType);
		this.outgoing.add(pe);
	}

	void rebuildAll() {
		this.outgoing.clear();

		rebuildOutgoing();
	}

	/**
	 * index is a position in outgoing, not a group index. Nothing happens when the manager is
	 * disabled or the index is out of range, and the key flag is tested first, so it wins over the
	 * other two flags.
	 */
	void activate(int index) {
		if ((index < 0) || (index >= this.outgoing.size()) || (!this.enabled)) {
			return;
		}
		PacketEntry pe = (PacketEntry) this.outgoing.get(index);
		if (pe == null) {
			return;
		}
		int tag = pe.tag;
		if ((tag & 0x80000000) != 0) {
			runAction(tag & 0xFFFFFF);
		} else if ((tag & TAG_PANEL_FLAG) != 0) {
			sendGroup(new JPanel(), USE_DEFAULT_VALUE, tag & 0xFFFFFF);
		} else if ((tag & TAG_FUNCTION_FLAG) != 0) {
			MainApp.getInstance().sessionHandler.runFunction(tag & 0xFFFFFF);
		}
	}

	/**
	 * Codes 0 to 5 drive toolbar commands; any other code, including those of the two substitute
	 * groups, does nothing.
	 */
	private void runAction(int code) {
		ToolbarPanel tb = MainApp.getInstance().mainWindow.toolbar;
		ActionEvent ae;
		switch (code) {
		case 0:
			ae = new ActionEvent(this, 0, "Exit");
			tb.actionPerformed(ae);
			break;
		case 1:
			ae = new ActionEvent(this, 0, "Settings");
			tb.actionPerformed(ae);
			break;
		case 2:
			boolean flag = !tb.isPinnedBack();
			tb.setPinnedBack(flag);
			break;
		case 3:
			ae = new ActionEvent(this, 0, "CaliMouse");
			tb.actionPerformed(ae);
			break;
		case 4:
			tb.runAutoSync();
			break;
		case 5:
			// The first toggle starts from the current cursor mode: mode 2 sets state 1, so this
			// call sends cursorNames[1] and flips the state to 0, and the next call sends
			// cursorNames[2].
			if (this.toggleState == -1) {
				if (MainApp.getInstance().inputHandler.options.cursorMode == 2) {
					this.toggleState = 1;
				} else {
					this.toggleState = 0;
				}
			}
			if (this.toggleState == 0) {
				ae = new ActionEvent(this, 0, tb.cursorNames[2]);
				this.toggleState = 1;
			} else {
				ae = new ActionEvent(this, 0, tb.cursorNames[1]);
				this.toggleState = 0;
			}
			tb.actionPerformed(ae);
		}
	}

	/**
	 * Two key lists conflict when either press-name string starts with the other, as "AB" and
	 * "ABC" do; "AB" and "BA" do not, and a list with no presses never conflicts.
	 */
	boolean overlapsKeys(Vector firstKeys, Vector secondKeys) {
		String a = describeKeys(firstKeys);
		String b = describeKeys(secondKeys);
		if ((a == "") || (b == "")) {
			return false;
		}
		if (a.indexOf(b) == 0) {
			return true;
		}
		if (b.indexOf(a) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares hk with every other group by identity, so hk itself is skipped when it is in the
	 * list.
	 */
	private boolean conflictsWithOther(Vector groups, Macro hk) {
		int n = groups.size();

		int j = 0;
		while (j < n) {
			Macro hk2 = (Macro) groups.get(j);
			if (hk2 != hk) {
				if (overlapsKeys(hk2.getHotkeys(), hk.getHotkeys())) {
					return true;
				}
			}
			j += 1;
		}
		return false;
	}

	public boolean conflicts(Macro hk) {
		boolean flag = conflictsWithOther(this.localGroups, hk);
		if (flag) {
			return flag;
		}
		return conflictsWithOther(this.remoteGroups, hk);
	}

	/**
	 * True when some entry other than hk itself already uses candidate as its name.
	 */
	public boolean hasNameConflict(Vector entries, Macro hk, String candidate) {
		int n = entries.size();

		int j = 0;
		while (j < n) {
			Macro other = (Macro) entries.get(j);
			if ((other != hk) && (other.name.equals(candidate))) {
				return true;
			}
			j += 1;
		}
		return false;
	}

	public void setEnabled(boolean state) {
		this.enabled = state;
	}

	/**
	 * Tries each table pattern in the map's iteration order and returns true at the first one
	 * whose bytes all match data from offset, leaving that pattern's key and length in matchedKey
	 * and matchedLength.
	 */
	static boolean matchPrefix(Map table, byte[] data, int offset, int limit) {
		boolean ok = false;
		Iterator entries = table.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry e = (Map.Entry) entries.next();

			MacroManager.matchedKey = ((Integer) e.getKey()).intValue();
			byte[] pattern = (byte[]) (byte[]) e.getValue();

			MacroManager.matchedLength = pattern.length;
			int j = 0;
			while (j < pattern.length) {
				// limit is the number of bytes remaining from offset, so a pattern never reads
				// beyond the end of the segment.
				boolean inOffset = j < limit;
				ok = inOffset ? pattern[j] == data[(offset + j)] : false;
				if (!ok) {
					break;
				}
				j += 1;
			}
			if (ok) {
				return true;
			}
		}
		return ok;
	}

	/**
	 * Walks the segment, trying press patterns before release patterns at each position. A match
	 * adds a descriptor with the KeyEvent's code and location and skips the pattern's length,
	 * while an unmatched byte is skipped on its own.
	 */
	public static void decodeKeys(Vector out, byte[] buffer, int start, int length) {
		HashMap downTable = KeyEventSender.pressPackets;
		HashMap upTable = KeyEventSender.releasePackets;
		int i = start;
		int end = start + length;
		while (i < end) {
			boolean ok = matchPrefix(downTable, buffer, i, end - i);
			int flag = 32769;
			if (!ok) {
				ok = matchPrefix(upTable, buffer, i, end - i);
				flag = 32770;
			}
			if (ok) {
				KeyEvent ke = KeyEventSender.createKeyEvent(MacroManager.matchedKey);
				i += MacroManager.matchedLength;
				KeyDescriptor kd = new KeyDescriptor();
				kd.row = ke.getKeyCode();
				kd.column = ke.getKeyLocation();
				kd.flags = flag;
				out.add(kd);
			} else {
				i += 1;
			}
		}
	}
}
