/*
 * Manages hotkey macros and turns them into packets. localHotkeys holds the eight client actions
 * built by resetHotkeys, remoteHotkeys holds key sequences replayed to the remote side, and
 * loadedHotkeys holds macros parsed by loadPackets. buildPackets encodes local then remote macros
 * into Packets tagged FLAG_INVOKE or FLAG_PANEL plus the table index; triggerPacket reads the tag
 * back to run a toolbar action through HotkeyActionTask or to replay keys on a new thread through
 * HotkeySendTask. configure picks the key encoding, and readState and writeState persist both
 * tables.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MacroManager implements Serializable {

	public static final boolean ENABLED = true;
	public static final int FLAG_ONE = 1;
	static JLabel keyLabel = new JLabel();
	private static boolean useAltMapping = false;
	private static KeyMapTable keyCodec = null;
	private static MacroManager instance = null;

	private Vector localHotkeys;
	private Vector remoteHotkeys;
	private Vector loadedHotkeys;
	private boolean dirty = false;
	private int altKeyCode;
	private int altKeyLocation;
	private int ctrlKeyCode;
	private int ctrlKeyLocation;
	ViewerFrame client = null;
	// 宏数据包，也就是宏的二进制数据
	Vector packets;
	/**
	 * True while sendKeys runs; during that time dispatchHotkey returns -1 instead of starting
	 * another replay.
	 */
	boolean sending = false;
	int toggleState = -1;	// 表示cursor还没有确定toggle状态
	final String hotkeyNames[] = { "Exit Remote Location", "Adjust Video",
			"Toggle Control Panel", "Adjust Mouse", "Video Auto-Sync",
			"Show/Hide Local Cursor", "Substitute Ctrl Key",
			"Substitute Alt Key", };

	final int hotkeyCodes[][] = { { 0x71, 0x72, 0x73 }, { 0x74, 0x75, 0x76 },
			{ 0x72, 0x73, 0x74 }, { 0x77, 0x76, 0x75 }, { 0x75, 0x76, 0x77 },
			{ 0x73, 0x74 }, { 0x7a }, { 0x7b } };

	static final int EXIT_ACTION = 0;
	static final int ADJUST_VIDEO_ACTION = 1;
	static final int TOGGLE_OSD_ACTION = 2;
	static final int ADJUST_MOUSE_ACTION = 3;
	static final int VIDEO_AUTO_SYNC_ACTION = 4;
	static final int LOCAL_CURSOR_ACTION = 5;
	static final int SUBSTITUTE_CTRL_ACTION = 6;
	static final int SUBSTITUTE_ALT_ACTION = 7;
	// 24位的keycode掩码
	static final int KEY_CODE_MASK = 0x00ffffff;
	// 最高位为1，表示本地热键动作
	static final int FLAG_INVOKE = 0x80000000;
	// 标识包是远程热键，以或的方式标记当前包的作用
	static final int FLAG_PANEL = 0x40000000;
	static final int FLAG_DATA = FLAG_PANEL >> 1;

	/**
	 * In sendKeys, MODE_FIRST sleeps each key's sourceCode milliseconds, and other modes pause 300
	 * ms every ten keys.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_FIRST = 1;
	static final int MODE_SECOND = 2;
	/**
	 * Passed to dispatchHotkey to mean the macro's own source is used as the replay mode.
	 */
	public static final int DEFAULT_SOURCE = 100;

	boolean enabled = true;

	/**
	 * Results of the last matchKeyTable call, read by decodeKeysTable right after a match. Being
	 * static, they are shared by every caller.
	 */
	static int lastMatchedKey;
	static int lastMatchedLength;

	// 获取全局唯一的实例，单例模式
	public static MacroManager getInstance() {
		if (instance == null)
			instance = new MacroManager();
		return instance;

	}

	public static void configure(boolean mapping, KeyMapTable codec) {
		MacroManager.useAltMapping = mapping;
		MacroManager.keyCodec = codec;
	}

	static String getKeyName(int key) {
		if (key == KeyStateMachine.LEFT_WINDOWS)
			return "L Win";
		else if (key == KeyStateMachine.RIGHT_WINDOWS)
			return "R Win";
		return KeyEvent.getKeyText(KeyStateMachine.createKeyEvent(keyLabel,
				key).getKeyCode());
	}

	// 按照给定的分隔符显示组合键，只统计按下事件(32769)
	static String joinKeyNames(Vector keys, String before, String after) {
		// With separators "," and ",", the sequence press A, release A, press B, release B gives
		// "A,B,". The separator precedes each press except at index 0, and the trailing text
		// follows the last entry whatever its type. An empty vector gives "".
		String text = "";
		int count = keys.size();

		for (int i = 0; i < count; i++) {
			MacroKey ke = (MacroKey) keys.get(i);
			if (ke.flags == 32769) {

				if (i != 0)
					text = text + before;

				text = text + MacroManager.getKeyName(ke.keyCode);
			}
			if (i == count - 1)
				text = text + after;
		}
		return text;
	}

	MacroManager() {
		this.localHotkeys = new Vector();
		this.remoteHotkeys = new Vector();
		this.loadedHotkeys = new Vector();
		this.packets = new Vector();
		this.altKeyCode = -1;
		this.ctrlKeyCode = -1;
	}

	// 设置好主程序
	public void setClient(ViewerFrame client) {
		this.client = client;
	}

	// 分别获得当前设置的alt和ctrl的keycode和location
	public int getAltKeyCode() {
		return this.altKeyCode;
	}

	public int getCtrlKeyCode() {
		return this.ctrlKeyCode;
	}

	public int getAltKeyLocation() {
		return this.altKeyLocation;
	};

	public int getCtrlKeyLocation() {
		return this.ctrlKeyLocation;
	};

	public Vector getLocalHotkeys() {
		return this.localHotkeys;
	}

	public Vector getRemoteHotkeys() {
		return this.remoteHotkeys;
	}

	public Vector getLoadedHotkeys() {
		return this.loadedHotkeys;
	}

	/** Copies a device macro's icon bytes into its bitmap, as far as they fit. */
	public static void loadBitmap(byte[] bitmap, byte[] data, int length, int size) {
		System.arraycopy(data, 0, bitmap, 0, Math.min(length, bitmap.length));
	}

	/** Writes a macro's icon to buf at offset; returns its length. */
	public int writeBitmap(byte[] bitmap, byte[] buf, int offset) {
		System.arraycopy(bitmap, 0, buf, offset, bitmap.length);
		return bitmap.length;
	}

	void refresh() {
		buildPackets();
		markDirty();
	}

	void markDirty() {
		this.dirty = true;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	// index作为要重置的本地热键在数组中的位置，小于0时全部重建
	public void resetHotkeys(int index) {
		if (index < 0)
			this.localHotkeys.clear();
		// 其实就是创建或者获得要被重置默认值的hotkey
		for (int i = 0; i < this.hotkeyNames.length; i++) {
			Macro macro;
			if (index < 0)
				macro = new Macro();
			else if (i == index)
				macro = ((Macro) this.localHotkeys.get(i));
			else
				continue;

			macro.name = AppState.getInstance().translate(this.hotkeyNames[i]);
			macro.keys.clear();

			// Each default code becomes a press (32769) and a release (32770) entry. keyChar,
			// which this class's decoders fill from getKeyLocation, is 1, or 2 for code 17.
			for (int k = 0; k < this.hotkeyCodes[i].length; k++) {
				MacroKey curKey = new MacroKey();
				curKey.keyCode = this.hotkeyCodes[i][k];
				curKey.keyChar = 1;

				if (curKey.keyCode == 17) {
					curKey.keyChar = 2;
				}
				curKey.flags = 32769;
				macro.keys.add(curKey);

				MacroKey releaseKey = new MacroKey(curKey);
				releaseKey.flags = 32770;
				macro.keys.add(releaseKey);
			}

			if ((i == 7) || (i == 6)) {
				macro.setFlags(MacroManager.MODE_NONE, false, true);
				if (i == 7) {
					macro.setFlags(MacroManager.MODE_FIRST, false);
				}
				macro.mode = MacroManager.MODE_SECOND;
			} else if (i == 0)
				macro.setFlags(MacroManager.MODE_FIRST, false);

			else
				macro.setFlags(MacroManager.MODE_NONE, false);

			// With an index, the macro already in the table was changed in place, so only a full
			// rebuild appends.
			if (index < 0)
				this.localHotkeys.add(macro);
		}
	}

	// 加载宏
	public boolean readState(ObjectInputStream in) {
		// Reads the local table and then the remote one, the order writeState writes them. Any
		// failure returns false with dirty set, and packets are not rebuilt here.
		try {
			this.localHotkeys = ((Vector) in.readObject());
			this.remoteHotkeys = ((Vector) in.readObject());
			this.dirty = false;
			return true;

		} catch (Exception ex) {
			this.dirty = true;

		}
		return false;
	}

	public boolean writeState(ObjectOutputStream out) {
		try {
			out.writeObject(this.localHotkeys);
			out.writeObject(this.remoteHotkeys);
			this.dirty = false;
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public Vector getPackets() {
		return this.packets;
	}

	// 这个比一般的sendkey不同，加了延时
	void sendKeys(Component source, int mode, Vector keys) {
		int keyCount = keys.size();
		this.sending = true;

		// For example, 25 keys outside MODE_FIRST pause before indexes 9 and 19. Entries without
		// bit 0x8000 are skipped, 32770 is sent as a release and any other flagged entry as a
		// press. With no client nothing is sent, but the delays still run.
		for (int index = 0; index < keyCount; index++) {
			MacroKey key = (MacroKey) keys.get(index);
			if (mode == MacroManager.MODE_FIRST)
				SystemUtils.sleepMillis(key.sourceCode);
			else if (index % 10 == 9) {
				SystemUtils.sleepMillis(300L);
			}
			// 只发送按下或抬起事件
			if ((key.flags & 0x8000) != 0) {
				boolean down = true;
				if (key.flags == 32770)
					down = false;
				if (this.client != null)
					this.client
							.getInputController()
							.ensureKeyboardPanel()
							.keyboardPanel
							.fireKeyEvent(source, 0, key.keyCode, ' ',
									key.keyChar, down);
			}
		}
		this.sending = false;
	}

	/**
	 * Replays remoteHotkeys[index]. It returns -1 while a replay runs or when the slot is null;
	 * otherwise it starts a HotkeySendTask thread, sleeps 100 ms and returns 1. source becomes the
	 * replay mode, and DEFAULT_SOURCE is replaced by the macro's own source.
	 */
	public int dispatchHotkey(Component sender, int source, int index) {
		if (this.sending)
			return -1;
		Macro macro = (Macro) this.remoteHotkeys.get(index);
		if (macro == null)
			return -1;
		if (source == DEFAULT_SOURCE)
			source = macro.source;
		Vector keys = macro.getEffectiveKeys();
		new Thread(new HotkeySendTask(this, sender, source, keys)).start();
		SystemUtils.sleepMillis(100L);
		return 1;
	}

	// 把按键编码写入数据包，返回写入的字节数
	public int sendKeysBy(Vector keys, byte[] buf, int offset) {
		if (MacroManager.useAltMapping) {
			return encodeKeysBasic(keys, buf, offset);
		}
		return encodeKeysTable(keys, buf, offset);
	}

	/**
	 * Writes each key as a 4-byte big-endian KeyCodeTable index, with 0x8000 set for a release.
	 * Keys absent from the table are skipped, so three keys with one unknown return 8.
	 */
	private int encodeKeysBasic(Vector keys, byte[] buf, int offset) {
		int nKeyCount = keys.size();
		int nCursor = 0;
		for (int j = 0; j < nKeyCount; j++) {
			MacroKey key = (MacroKey) keys.get(j);
			int kp = KeyCodeTable.findKeyByCode(KeyStateMachine.normalizeCode(
					key.keyCode, key.keyChar));
			if (kp < 0)
				continue;
			// 按键信息编码
			if (key.flags == 32770)
				kp |= 0x8000;
			SystemUtils.writeBigEndianInt(buf, offset, kp);
			offset += 4;
			nCursor += 4;
		}
		return nCursor;
	}

	/**
	 * Encodes each key with the codec given to configure, which must be set, into a 24-byte
	 * scratch buffer. Lengths vary per key, and buf needs room for their total.
	 */
	private int encodeKeysTable(Vector keys, byte[] buf, int offset) {
		byte[] bkey = new byte[24];
		int nKeyCount = keys.size();
		int nCursor = 0;
		for (int j = 0; j < nKeyCount; j++) {
			MacroKey pset = (MacroKey) keys.get(j);
			int kp = KeyStateMachine.normalizeCode(pset.keyCode, pset.keyChar);
			int l;
			if (pset.flags == 32769)
				l = MacroManager.keyCodec.encodeDown(kp, 0, bkey);
			else
				l = MacroManager.keyCodec.encodeUp(kp, 0, bkey);
			System.arraycopy(bkey, 0, buf, offset, l);
			nCursor += l;
			offset += l;
		}
		return nCursor;
	}

	private void invokeAction(int command) {
		if (this.client == null)
			return;
		SwingUtilities.invokeLater(new HotkeyActionTask(this, command));
	}

	// 一个组合键以另一个开头时返回true
	boolean overlaps(Vector a, Vector b, boolean requireExclusive) {
		String text1 = joinKeyNames(a, ",", ",");
		String text2 = joinKeyNames(b, ",", ",");

		if ((text1 == "") || (text2 == ""))
			return false;

		if (text1.equals("F1"))
			text1 = "F1,";
		if (text2.equals("F1")) {
			text2 = "F1,";
		}

		// Matching is by prefix of the comma-joined press names: "Ctrl,Alt," starts with "Ctrl,",
		// so the two overlap, while the trailing comma keeps "F1," from matching the start of
		// "F10,". With requireExclusive, containment at a later position also counts.
		int i = text1.indexOf(text2);
		if (i == 0)
			return true;
		int j = text2.indexOf(text1);
		if (j == 0)
			return true;

		if ((requireExclusive) && ((i > 0) || (j > 0))) {
			return true;
		}
		return false;
	}

	/**
	 * Skips the macro itself by identity. The exclusivity flag comes from the table entry, not
	 * from the macro being checked.
	 */
	private boolean conflictsIn(Vector lists, Macro macro) {
		int count = lists.size();

		for (int i = 0; i < count; i++) {
			Macro start = (Macro) lists.get(i);
			if (start == macro)
				continue;
			if (overlaps(start.getExtraKeys(), macro.getExtraKeys(),
					start.hasExclusive()))
				return true;
		}
		return false;
	}

	public boolean conflicts(Macro macro) {
		boolean conflict = conflictsIn(this.localHotkeys, macro);
		if (conflict)
			return conflict;
		return conflictsIn(this.remoteHotkeys, macro);
	}

	public boolean hasDuplicateName(Vector table, Macro notice, String name) {
		boolean rebuildKeyTable = false;
		int internalMacrosLength = table.size();
		for (int i = 0; i < internalMacrosLength; i++) {
			Macro temp = (Macro) table.get(i);
			if ((temp != notice) && (temp.name.equals(name))) {
				rebuildKeyTable = true;
				break;
			}
		}

		return rebuildKeyTable;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;

	}

	/**
	 * Parses a big-endian count, then for each macro a name length, name bytes decoded with the
	 * platform charset, a key-block length and its 4-byte entries. Any bounds failure stops
	 * parsing silently but keeps the macros already added, and the table is cleared first.
	 */
	public void loadPackets(byte[] buf, int offset, int length) {
		this.loadedHotkeys.clear();
		int limit = buf.length;
		if (offset < 0 || offset > limit - 4)
			return;
		int iKeyBufLen = 0;
		int iIterator = SystemUtils.readBigEndianInt(buf, offset);// 获取宏信息项的个数
		offset += 4;
		for (int i = 0; i < iIterator; i++) {
			// 开始解析宏
			Macro pMacro = new Macro();
			if (offset > limit - 4)
				break;
			int iNoticeLen = SystemUtils.readBigEndianInt(buf, offset);// 获取名字的长度
			offset += 4;
			if (iNoticeLen < 0 || iNoticeLen > limit - offset)
				break;
			pMacro.name = new String(buf, offset, iNoticeLen);// 获取名字
			offset += iNoticeLen;

			if (offset > limit - 4)
				break;
			iKeyBufLen = SystemUtils.readBigEndianInt(buf, offset);// 获取键值的长度，包括按下和弹起的
			offset += 4;
			if (iKeyBufLen > 512)
				break;
			// The key block is capped at 512 bytes and, rounded up to whole ints, must fit: a
			// length of 10 needs 12 bytes, and the loop reads entries at 0, 4 and 8.
			if (((iKeyBufLen + 3) & ~3) > limit - offset)
				break;
			for (int j = 0; j < iKeyBufLen; j = j + 4) {
				// 开始解析keyDown/Up结构体
				MacroKey pset = new MacroKey();
				int key;
				key = SystemUtils.readBigEndianInt(buf, offset);
				offset += 4;
				// Bit 0x8000 marks a release; the low 15 bits are the table key that
				// findCodeAndFlags turns into a code and a location.
				if ((key & 0x8000) == 0)
					pset.flags = 32769;
				else
					pset.flags = 32770;
				key = key & 0x7fff;
				int[] iKeyCodeAndLocation;
				pset.sourceCode = 0;
				iKeyCodeAndLocation = KeyCodeTable.findCodeAndFlags(key);
				pset.keyCode = iKeyCodeAndLocation[0];
				pset.keyChar = iKeyCodeAndLocation[1];
				pMacro.extraKeys.add(pset);
			}
			this.loadedHotkeys.add(pMacro);
		}

	}

	public static void decodeKeys(Vector keys, byte[] buf, int offset, int length) {
		if (useAltMapping)
			decodeKeysBasic(keys, buf, offset, length);
		else
			decodeKeysTable(keys, buf, offset, length);
	}

	private static void decodeKeysBasic(Vector keys, byte[] buf, int offset,
			int length) {
		// Reading is clamped to the buffer end and stops at a negative offset. Entries with an
		// unknown key (-1) are skipped after their 4 bytes are consumed.
		int end = Math.min(length + offset, buf.length);
		while (offset >= 0 && offset + 4 <= end) {
			int key = SystemUtils.readBigEndianInt(buf, offset);
			int basic = KeyCodeTable.findCodeByKey(key & 0x7fff);
			int basicFlag = (key & 0x8000) == 0 ? 32769 : 32770;
			offset += 4;
			if (basic == -1)
				continue;
			KeyEvent event = KeyStateMachine.createKeyEvent(keyLabel, basic);

			MacroKey temp = new MacroKey();

			temp.keyCode = event.getKeyCode();
			temp.keyChar = event.getKeyLocation();
			temp.flags = basicFlag;
			keys.add(temp);
		}
	}

	// 在表中查找与数据开头匹配的编码，记录匹配到的key和长度
	static boolean matchKeyTable(Map table, byte[] data, int offset, int length) {
		boolean b = false;

		// Entries are tried in the map's iteration order. The first whose whole byte value fits
		// within length and matches wins, and after a failed match the statics describe the last
		// entry tried.
		for (Map.Entry node : (Set<Map.Entry>) table.entrySet()) {
			lastMatchedKey = ((Integer) node.getKey()).intValue();

			byte[] pKeyBuf = (byte[]) node.getValue();
			lastMatchedLength = pKeyBuf.length;
			int j;
			for (j = 0; j < pKeyBuf.length; j++) {
				if ((j < length) && (offset + j >= 0)
						&& (offset + j < data.length)
						&& (pKeyBuf[j] == data[(offset + j)])) {
					b = true;
				} else {
					b = false;
					break;
				}
			}
			if (b) {
				break;
			}
		}

		return b;
	}

	private static void decodeKeysTable(Vector keys, byte[] buf, int offset,
			int length) {
		// key是一个int，value是个byte[]
		HashMap primaryTable = KeyMapTable.primaryMap;
		HashMap secondaryTable = KeyMapTable.secondaryMap;
		int end = length + offset;
		// A primary-table match is read as a press and a secondary-table match as a release. With
		// neither, one byte is skipped; a match consumes lastMatchedLength bytes.
		while (offset < end) {
			boolean b = matchKeyTable(primaryTable, buf, offset, end - offset);
			int flags = 32769;

			if (!b) {
				b = matchKeyTable(secondaryTable, buf, offset, end - offset);
				flags = 32770;
			}
			if (!b) {
				offset++;
				continue;
			}
			KeyEvent event = KeyStateMachine.createKeyEvent(keyLabel,
					lastMatchedKey);

			offset += lastMatchedLength;

			MacroKey temp = new MacroKey();

			temp.keyCode = event.getKeyCode();
			temp.keyChar = event.getKeyLocation();
			temp.flags = flags;
			keys.add(temp);
		}
	}

	void addRawPacket(int i, byte[] buf, int offset, int len) {
		Packet packet = new Packet();
		packet.data = new byte[len];
		System.arraycopy(buf, offset, packet.data, 0, len);
		// Raw packets carry FLAG_DATA plus the caller's index, and triggerPacket takes no action
		// on them. buildPackets clears them along with everything else.
		packet.tag = (0x20000000 | i);
		this.packets.add(packet);
	}

	void rebuild() {
		this.packets.clear();
		buildPackets();
	}

	public void triggerPacket(int index) {
		if ((index < 0) || (index >= this.packets.size()) || (!this.enabled))
			return;
		Packet packet = (Packet) this.packets.get(index);
		if (packet == null)
			return;
		// The tag, not the list position, picks the target: 0x80000003 runs local action 3, and
		// 0x40000002 replays remote macro 2 from a fresh JPanel. Positions differ from table
		// indexes whenever appendPackets skipped a macro.
		int tag = packet.tag;
		if ((tag & 0x80000000) != 0)
			invokeAction(tag & 0xffffff);
		else if ((tag & 0x40000000) != 0)
			dispatchHotkey(new JPanel(), DEFAULT_SOURCE, tag & 0xffffff);
	}

	private void appendPackets(int tag, Vector table) {
		byte[] buf = new byte[256];
		int nValidCount = table.size();
		// alt and ctrl
		if (tag == FLAG_INVOKE) {
			this.altKeyCode = -1;
			this.ctrlKeyCode = -1;
		}

		for (int i = 0; i < nValidCount; i++) {
			Macro pNotice = (Macro) table.get(i);

			if (tag == FLAG_INVOKE) {
				int b = -1;
				int c = -1;

				if ((i == MacroManager.SUBSTITUTE_ALT_ACTION)
						|| (i == MacroManager.SUBSTITUTE_CTRL_ACTION)) {
					Vector extra = pNotice.getExtraKeys();
					int nExtra = extra.size();
					// 只保留第一个替代键
					if (nExtra > 1) {
						Object e = extra.get(0);
						extra.removeAllElements();
						extra.add(e);
					}
					if (pNotice.getMode() == 0)
						continue;

					if (nExtra == 0)
						continue;

					MacroKey key = (MacroKey) pNotice.getExtraKeys().get(0);
					if (key != null) {
						b = key.keyCode;
						c = key.keyChar;
					}

					if (i == MacroManager.SUBSTITUTE_ALT_ACTION) {
						this.altKeyCode = b;
						this.altKeyLocation = c;
					}
					if (i == MacroManager.SUBSTITUTE_CTRL_ACTION) {
						this.ctrlKeyCode = b;
						this.ctrlKeyLocation = c;
					}

				}
				// Other local macros with mode MODE_NONE produce no packet; remote macros skip
				// this check.
				if (pNotice.getMode() == MacroManager.MODE_NONE)
					continue;
			}

			byte[] bytes = new byte[256];
			int keyCount = pNotice.keys.size();
			if (keyCount <= 0)
				continue;

			// 前两个字节是长度和校验和
			int cursor = 2;
			for (int j = 0; j < keyCount; j++) {
				int l = 0;
				MacroKey pset = (MacroKey) pNotice.keys.get(j);
				int kp = KeyCodeTable.findKeyByCode(KeyStateMachine
						.normalizeCode(pset.keyCode, pset.keyChar));
				if (kp < 0)
					continue;
				if (pset.flags == 32770)
					kp |= 0x8000;
				// At most 63 entries fit after the 2-byte header in 256 bytes. Keys missing from
				// KeyCodeTable are dropped, so a macro with none known yields a header-only
				// packet.
				if (cursor + 4 > bytes.length)
					break;
				SystemUtils.writeBigEndianInt(bytes, cursor, kp);
				cursor += 4;
			}
			int lengthSum = 0;
			for (int i1 = 2; i1 < cursor; i1++) {
				lengthSum += (bytes[i1] & 0xff);
			}
			// For example, one entry 00 00 00 05 gives length byte 4 and checksum byte 5, the low
			// 8 bits of the payload byte sum.
			bytes[0] = (byte) (cursor - 2);
			bytes[1] = (byte) (lengthSum);

			Packet packet = new Packet();
			packet.data = new byte[cursor];
			System.arraycopy(bytes, 0, packet.data, 0, cursor);
			packet.tag = (tag | i);
			this.packets.add(packet);

		}
	}

	public void buildPackets() {
		this.packets.clear();
		// Integer.MIN_VALUE equals FLAG_INVOKE and 1073741824 equals FLAG_PANEL, so local packets
		// come first, then remote ones.
		appendPackets(Integer.MIN_VALUE, this.localHotkeys);
		appendPackets(1073741824, this.remoteHotkeys);

	}

}
