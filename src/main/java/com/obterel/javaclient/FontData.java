package com.obterel.javaclient;

/**
 * The OSD's bitmap font tables, read from three binary files:
 * <ul>
 * <li>font32: the large glyphs of chars 30-255 (128 bytes each), then their widths (2 bytes
 * each);</li>
 * <li>font16: the small glyphs of chars 1-255 (32 bytes each) and their widths, then the tiny
 * glyphs of chars 32-126 (8 bytes each) and their widths;</li>
 * <li>extfont: two blocks, large then small, of the wide-char tables. Each block starts with a
 * 16-byte header (big-endian entry count, glyph offset within the block, block length), then
 * the 4-byte entries, then the glyphs.</li>
 * </ul>
 */
public class FontData
{
	static final int LARGE_COUNT = 226;
	static final int SMALL_COUNT = 255;
	static final int TINY_COUNT = 95;

	public static byte[] font32;
	public static byte[] font16;
	public static byte[] extFont;
	public static byte[] dynamicFont;

	public static byte[] largeGlyphs;
	public static byte[] largeWidths;
	public static byte[] smallGlyphs;
	public static byte[] smallWidths;
	public static byte[] tinyGlyphs;
	public static byte[] tinyWidths;
	public static byte[] largeUnicodeTable;
	public static int largeUnicodeCount;
	public static int largeUnicodeGlyphOffset;
	public static byte[] smallUnicodeTable;
	public static int smallUnicodeCount;
	public static int smallUnicodeGlyphOffset;

	// The shipped tables stand until a product's resources replace them, so text can always be
	// measured.
	static
	{
		loadFonts("font32.dat", "font16.dat", "extfont.fnt");
	}

	/** Reads the three files from the resources beside this class, then splits them. */
	public static void loadFonts(String name32, String name16, String extName)
	{
		font32 = SystemUtils.readResourceBytes(name32);
		font16 = SystemUtils.readResourceBytes(name16);
		extFont = SystemUtils.readResourceBytes(extName);
		if (font32 != null && font16 != null && extFont != null)
			initFonts();
	}

	public static void initFonts()
	{
		int at = 0;
		largeGlyphs = slice(font32, at, LARGE_COUNT * 128);
		largeWidths = slice(font32, at += LARGE_COUNT * 128, LARGE_COUNT * 2);
		at = 0;
		smallGlyphs = slice(font16, at, SMALL_COUNT * 32);
		smallWidths = slice(font16, at += SMALL_COUNT * 32, SMALL_COUNT * 2);
		tinyGlyphs = slice(font16, at += SMALL_COUNT * 2, TINY_COUNT * 8);
		tinyWidths = slice(font16, at += TINY_COUNT * 8, TINY_COUNT * 2);

		int largeLength = Math.max(16, SystemUtils.readBigEndianInt(slice(extFont, 0, 16), 8));
		largeUnicodeTable = slice(extFont, 0, largeLength);
		largeUnicodeCount = SystemUtils.readBigEndianInt(largeUnicodeTable, 0);
		largeUnicodeGlyphOffset = SystemUtils.readBigEndianInt(largeUnicodeTable, 4);
		smallUnicodeTable = slice(extFont, largeLength,
				Math.max(16, SystemUtils.readBigEndianInt(slice(extFont, largeLength, 16), 8)));
		smallUnicodeCount = SystemUtils.readBigEndianInt(smallUnicodeTable, 0);
		smallUnicodeGlyphOffset = SystemUtils.readBigEndianInt(smallUnicodeTable, 4);
	}

	/** The layout number a downloaded font names in its first 4 bytes; -1 without one. */
	public static int getDynamicLayout()
	{
		if (dynamicFont == null || dynamicFont.length < 4)
			return -1;
		return SystemUtils.readBigEndianInt(dynamicFont, 0);
	}

	/** length bytes from offset; the part past the end of the file stays zero. */
	static byte[] slice(byte[] file, int offset, int length)
	{
		byte[] part = new byte[length];
		if (offset < file.length)
			System.arraycopy(file, offset, part, 0, Math.min(length, file.length - offset));
		return part;
	}
}
