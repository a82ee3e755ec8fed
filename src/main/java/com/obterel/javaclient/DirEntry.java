package com.obterel.javaclient;

import java.util.Calendar;

/**
 * One FAT directory record: the 32-byte short (8.3) entry, led on disk by long-name entries when
 * the name is not a plain upper-case 8.3 name. All fields on disk are little-endian.
 */
public class DirEntry {
	/** stamp kinds: creation, write and access; write and access; access only */
	public static final int KIND_DEFAULT = 0;
	public static final int KIND_FILE = 1;
	public static final int KIND_DIRECTORY = 2;

	/** readEntry: a short entry ended the record; writeEntry: the record is complete */
	public static final int STANDARD_ENTRY = 0;
	/** readEntry: a long-name part was read; writeEntry: the record goes on in the next sector */
	public static final int ENTRY_CONTINUES = 1;

	private static final int ATTR_LONG_NAME = 0x0F;
	private static final int DELETED = 0xE5;

	public byte[] name = new byte[11];
	public byte attributes;
	public int fileSize;
	public int startCluster;
	public int parentCluster = -1;
	int createTime, createDate, accessDate, writeTime, writeDate;

	private String longName;
	private char[] longChars;
	private int longChecksum;
	private int offset;
	private int slotsWritten;

	public static int entrySize() {
		return 32;
	}

	public static DirEntry createDotEntry() {
		return createDot(".");
	}

	public static DirEntry createDotDotEntry() {
		return createDot("..");
	}

	private static DirEntry createDot(String dots) {
		DirEntry entry = new DirEntry();
		fillName(entry.name, dots, "");
		entry.attributes = 0x10;
		entry.stamp(KIND_DEFAULT, 0L);
		return entry;
	}

	/** The last part of a backslash path. */
	public static String fileName(String path) {
		return path.substring(path.lastIndexOf('\\') + 1);
	}

	/** A backslash path without its last part; "" for the root. */
	public static String parentPath(String path) {
		int cut = path.lastIndexOf('\\');
		return cut < 0 ? "" : path.substring(0, cut);
	}

	public void reset() {
		longName = null;
		longChars = null;
		slotsWritten = 0;
	}

	public String getName() {
		if (longName != null)
			return longName;
		String base = new String(name, 0, 8, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		String ext = new String(name, 8, 3, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		return ext.length() == 0 ? base : base + "." + ext;
	}

	/** Byte offset of the short entry in the sector it was last read from or written to. */
	public int getOffset() {
		return offset;
	}

	public boolean matches(String arg) {
		return arg.equalsIgnoreCase(getName());
	}

	/** True for a slot in use: neither free nor deleted. */
	public boolean isValid(byte[] shortName) {
		return shortName[0] != 0 && (shortName[0] & 0xFF) != DELETED;
	}

	/** True when the write time differs from the host time at the 2-second FAT resolution. */
	public boolean isTimeDifferent(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return writeTime != fatTime(c) || writeDate != fatDate(c);
	}

	/**
	 * Sets the name; a name that is not plain upper-case 8.3 keeps its long form and gets a short
	 * alias of two characters, four hex digits of its hash and "~1".
	 */
	public void setName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String base = dot > 0 ? fileName.substring(0, dot) : fileName;
		String ext = dot > 0 ? fileName.substring(dot + 1) : "";
		String shortBase = shortPart(base), shortExt = shortPart(ext);
		if (shortBase.equals(base) && shortExt.equals(ext) && base.length() > 0 && base.length() <= 8 && ext.length() <= 3) {
			longName = null;
		}
		else {
			longName = fileName;
			if (shortBase.length() > 8 || !shortBase.equalsIgnoreCase(base) || !shortExt.equalsIgnoreCase(ext) || ext.length() > 3)
				shortBase = (shortBase + "__").substring(0, 2) + String.format("%04X", fileName.hashCode() & 0xFFFF) + "~1";
		}
		fillName(name, shortBase.length() > 8 ? shortBase.substring(0, 8) : shortBase,
				shortExt.length() > 3 ? shortExt.substring(0, 3) : shortExt);
	}

	private static String shortPart(String part) {
		StringBuilder b = new StringBuilder();
		for (char ch : part.toUpperCase().toCharArray()) {
			if (ch > ' ' && ch < 127 && ".\"*+,/:;<=>?[\\]|".indexOf(ch) < 0)
				b.append(ch);
		}
		return b.toString();
	}

	private static void fillName(byte[] dest, String base, String ext) {
		for (int i = 0; i < 11; i++)
			dest[i] = ' ';
		for (int i = 0; i < base.length(); i++)
			dest[i] = (byte) base.charAt(i);
		for (int i = 0; i < ext.length(); i++)
			dest[8 + i] = (byte) ext.charAt(i);
	}

	/** Stamps the times that kind names with time, or with now when time is 0. */
	public void stamp(int kind, long time) {
		Calendar c = Calendar.getInstance();
		if (time != 0)
			c.setTimeInMillis(time);
		if (kind == KIND_DEFAULT) {
			createTime = fatTime(c);
			createDate = fatDate(c);
		}
		if (kind != KIND_DIRECTORY) {
			writeTime = fatTime(c);
			writeDate = fatDate(c);
		}
		accessDate = fatDate(c);
	}

	private static int fatTime(Calendar c) {
		return (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
	}

	private static int fatDate(Calendar c) {
		return ((Math.max(c.get(Calendar.YEAR), 1980) - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
	}

	private int checksum() {
		int sum = 0;
		for (int i = 0; i < 11; i++)
			sum = (((sum & 1) << 7) + ((sum & 0xFF) >> 1) + (name[i] & 0xFF)) & 0xFF;
		return sum;
	}

	/**
	 * Reads the 32-byte slot at off; name[] always gets the slot's first 11 bytes. A long-name
	 * part is kept for the short entry that follows it.
	 */
	public int readEntry(byte[] sec, int off) {
		System.arraycopy(sec, off, name, 0, 11);
		attributes = sec[off + 11];
		if ((attributes & 0x3F) == ATTR_LONG_NAME && name[0] != 0) {
			int order = sec[off] & 0x3F;
			if ((sec[off] & 0x40) != 0 || longChars == null) {
				longChars = new char[Math.max(order, 1) * 13];
				longChecksum = sec[off + 13] & 0xFF;
			}
			int pos = (order - 1) * 13;
			int[] at = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};
			for (int i = 0; i < 13 && pos + i >= 0 && pos + i < longChars.length; i++)
				longChars[pos + i] = (char) SystemUtils.readLittleEndianShort(sec, off + at[i]);
			return ENTRY_CONTINUES;
		}
		offset = off;
		createTime = SystemUtils.readLittleEndianShort(sec, off + 14);
		createDate = SystemUtils.readLittleEndianShort(sec, off + 16);
		accessDate = SystemUtils.readLittleEndianShort(sec, off + 18);
		writeTime = SystemUtils.readLittleEndianShort(sec, off + 22);
		writeDate = SystemUtils.readLittleEndianShort(sec, off + 24);
		startCluster = SystemUtils.readLittleEndianShort(sec, off + 26);
		fileSize = SystemUtils.readLittleEndianInt(sec, off + 28);
		longName = null;
		if (longChars != null && longChecksum == checksum()) {
			int len = 0;
			while (len < longChars.length && longChars[len] != 0 && longChars[len] != 0xFFFF)
				len++;
			longName = new String(longChars, 0, len);
		}
		longChars = null;
		return STANDARD_ENTRY;
	}

	/**
	 * Writes the record's slots from off on, long-name parts first; returns ENTRY_CONTINUES when
	 * the sector ends before the short entry, and the next call goes on with the remaining slots.
	 */
	public int writeEntry(byte[] sec, int off) {
		int parts = longName == null ? 0 : (longName.length() + 12) / 13;
		while (slotsWritten < parts) {
			if (off >= sec.length)
				return ENTRY_CONTINUES;
			int order = parts - slotsWritten;
			SystemUtils.fillBytes(sec, off, 32, 0);
			sec[off] = (byte) (order | (slotsWritten == 0 ? 0x40 : 0));
			sec[off + 11] = ATTR_LONG_NAME;
			sec[off + 13] = (byte) checksum();
			int[] at = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};
			for (int i = 0; i < 13; i++) {
				int ch = (order - 1) * 13 + i;
				int value = ch < longName.length() ? longName.charAt(ch) : (ch == longName.length() ? 0 : 0xFFFF);
				SystemUtils.writeLittleEndianShort(sec, off + at[i], value);
			}
			slotsWritten++;
			off += 32;
		}
		if (off >= sec.length)
			return ENTRY_CONTINUES;
		SystemUtils.fillBytes(sec, off, 32, 0);
		System.arraycopy(name, 0, sec, off, 11);
		sec[off + 11] = attributes;
		updateEntry(sec, off);
		slotsWritten = 0;
		return STANDARD_ENTRY;
	}

	/** Rewrites the times, start cluster and size of the short entry at off. */
	public void updateEntry(byte[] sec, int off) {
		offset = off;
		SystemUtils.writeLittleEndianShort(sec, off + 14, createTime);
		SystemUtils.writeLittleEndianShort(sec, off + 16, createDate);
		SystemUtils.writeLittleEndianShort(sec, off + 18, accessDate);
		SystemUtils.writeLittleEndianShort(sec, off + 22, writeTime);
		SystemUtils.writeLittleEndianShort(sec, off + 24, writeDate);
		SystemUtils.writeLittleEndianShort(sec, off + 26, startCluster);
		SystemUtils.writeLittleEndianInt(sec, off + 28, fileSize);
	}
}
