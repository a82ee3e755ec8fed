/*
 * Draws text pixel by pixel onto a Graphics using bitmap fonts held in FontData, in three sizes:
 * large 32×32, small 16×16 and tiny 8-wide. drawText walks the characters and decodes an optional
 * 0xFE 0xFF prefix into 16-bit codes. For each character it loads the bitmap into the shared
 * glyphBits array, plots the set bits from the cursor and moves cursorX by the width getCharWidth
 * gives. Codes above 0xFF are found by binary search in FontData's unicode tables; when none
 * matches, the character is drawn with a monospaced system font into a gray image and packed to
 * bits. setClipSize must run before drawing, because it sets the clip drawText checks and creates
 * the fallback font state.
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.LinkedHashSet;
import java.util.Set;

public class TextRenderer
{
	/**
	 * Pen position in pixels. drawText sets it to the start point, each draw call moves it right,
	 * and a newline resets it.
	 */
	int cursorX;

	int cursorY;

	int clipWidth;

	int clipHeight;

	/**
	 * Packed 16-bit color written by packColor. setClipSize zeroes it.
	 */
	short pixelColor;

	/**
	 * One glyph's bitmap, one byte per entry. Large rows take 4 entries, small rows 2 and tiny
	 * rows 1, and 128 entries fit a 32×32 large glyph.
	 */
	char[] glyphBits = new char[128];

	int fontStyle = 0;

	/**
	 * Set by drawText when pair-coded text starts with 0x02 followed by '['. While set,
	 * loadGlyphInto skips the small unicode table.
	 */
	boolean unicodeFlag = false;

	/**
	 * Insertion-ordered set of the codes passed to recordChar.
	 */
	Set usedChars = new LinkedHashSet();

	Font smallFont = null;

	Font largeFont = null;

	BufferedImage smallGlyphImage;

	BufferedImage largeGlyphImage;

	Graphics2D smallGraphics;

	Graphics2D largeGraphics;

	/**
	 * One-char buffer used by the system-font fallback, created by initFonts.
	 */
	char[] charBuffer;

	/**
	 * Large-font tables start at code 30, so code c sits at entry c − 30.
	 */
	public static final int LARGE_FIRST_CHAR = 30;

	public static final int MAX_CHAR_VALUE = 255;

	public static final int LARGE_CELL_WIDTH = 32;

	public static final int LARGE_CELL_HEIGHT = 32;

	public static final int SMALL_CELL_WIDTH = 16;

	public static final int SMALL_CELL_HEIGHT = 16;

	public static final int TINY_CELL_WIDTH = 8;

	public static final int TINY_CELL_HEIGHT = 6;

	public static final int TABLE_LIMIT = 12672;

	public static final int TABLE_SIZE = 3 * 33 * 2;

	public static final int MODE_NONE = 0;

	public static final int MODE_SINGLE = 1;

	public static final int MAX_BYTE = 255;

	/**
	 * Mode numbers for drawText. Any value other than small or large is drawn tiny.
	 */
	public static final int MODE_SMALL = 1;

	public static final int MODE_LARGE = 2;

	public static final int MODE_TINY = 3;

	public static final int FIRST_PRINTABLE = 32;

	public static final int LAST_PRINTABLE = 126;

	/**
	 * Non-positive sizes keep the old clip but still run initFonts.
	 */
	public void setClipSize(int x, int y)
	{
		if (0 < x && 0 < y)
		{
			clipWidth = x;
			clipHeight = y;
			pixelColor = 0;
		}
		initFonts();
	}
	
	/**
	 * Returns the cell width for a mode, or 0 for an unknown mode.
	 */
	public int getCellSize(int mode)
	{
		int tmp = 0;
		switch (mode)
		{
			case TextRenderer.MODE_SMALL:
				tmp = TextRenderer.SMALL_CELL_WIDTH;
				break;
			case TextRenderer.MODE_LARGE:
				tmp = TextRenderer.LARGE_CELL_WIDTH;
				break;
			case TextRenderer.MODE_TINY:
				tmp = TextRenderer.TINY_CELL_WIDTH;
				break;
		}
		return tmp;
	}

	/**
	 * Codes whose high byte is 0x00 or 0x02 count as supported without a lookup. Others count only
	 * if findLargeIndex finds them, so 0x0041 and 0x0241 pass while 0x4E2D depends on the table.
	 */
	public static boolean isSupported(char c)
	{
		int _smallIndex = 0;
		if ((c >> 8 & MAX_BYTE) == 0 || (c >> 8 & MAX_BYTE) == 2)
		{
			return true;
		}
		_smallIndex = findLargeIndex(c);
		if (_smallIndex == -1)
			return false;
		else
			return true;
	}


	/**
	 * Returns the summed pixel width of the drawn characters. It returns 0 when the font data is
	 * missing, the text is empty, or the start point lies outside 0 to the clip size. Only the
	 * start point is checked, so later characters may run past the clip.
	 */
	public int drawText(
		Graphics g,
		int mode,
		int x,
		int y,
		String utfString,
		boolean bold)
	{
		int width = 0;

		if (FontData.largeGlyphs == null)
		{
			System.out.println("Font data is null");
			return 0;
		}
		char[] chars = utfString.toCharArray();
		if (null == chars
			|| 0 == chars.length
			|| 0 > x
			|| 0 > y
			|| x >= clipWidth
			|| y >= clipHeight)
		{
			return width;
		}
		cursorX = x;
		cursorY = y;
		int start_i = 0;
		int length = chars.length;
		int step = 1;
		unicodeFlag = false;

		// A leading 0xFE 0xFF pair marks text stored as two chars per character
		if (chars.length > 1
			&& chars[0] == '\u00fe'
			&& chars[1] == '\u00ff')
		{
			// Skips the two marker chars and reads the rest in high/low pairs.
			start_i = 2;
			step = 2;

			// An odd count drops the last char so that every code has its pair.
			if (length % 2 != 0)
				length--;
			if (length > 3
				&& chars[2] == 2
				&& chars[3] == '[')
			{
				unicodeFlag = true;
			}
		}
		for (int i = start_i; i < length; i += step)
		{
			int c = chars[i];
			// A high byte of 0x02 is cleared, so 0x02,0x41 becomes 0x0041. Otherwise the pair
			// combines, so 0x4E,0x2D gives 0x4E2D. A char with no partner keeps its single value.
			if (step == 2)
			{
				if (c == 2)
				{
					c = 0;
				}
				if (i + 1 != chars.length)
					c = (c << 8) | chars[i + 1];
				if (c == 23433)
					c = 23433;
			}
			else if (i + 1 < chars.length
				&& chars[i] == '\u00fe'
				&& chars[i + 1] == '\u00ff')
			{
				// A 0xFE 0xFF pair inside plain text switches to pair decoding. The continue
				// advances by the new step of 2, which skips both marker chars.
				step = 2;
				continue;
			}
			// Returns to the start x and moves down one cell. In tiny mode y doesn't change.
			if (c == '\n')
			{
				cursorX = x;
				if (MODE_SMALL == mode)
					cursorY += SMALL_CELL_HEIGHT;
				else
					if (MODE_LARGE == mode)
						cursorY += LARGE_CELL_HEIGHT;
			}
			else
				switch (mode)
				{
					case MODE_SMALL:
						drawSmallChar(g, (char) c, bold);
						width += getCharWidth(MODE_SMALL, (char) c, bold) + 0;
						break;
					case MODE_LARGE:
						drawLargeChar(g, (char) c, bold);
						width += getCharWidth(MODE_LARGE, (char) c, bold) + 0;
						break;
					default:
						drawTinyChar(g, (char) c, bold);
						width += getCharWidth(MODE_TINY, (char) c, bold) + 0;
						break;
				}
		}

		return width;
	}

	/**
	 * Gives the pixel width of a char. Small mode: a high-byte code takes bits 24–31 of
	 * findSmallIndex's result, or 8 for 0x20AC and 13 for any other missing code, and a low code
	 * reads smallWidths at 2×(c−1). Large mode: 30 for any high-byte code, else largeWidths at
	 * 2×(c−30). Tiny mode: tinyWidths for codes 32–126 only. Bold adds 1 to any nonzero width.
	 */
	int getCharWidth(int mode, char c, boolean bold)
	{
		int margin = 0;
		switch (mode)
		{
			case MODE_SMALL:
				if (((c >> 8) & MAX_BYTE) != 0)
				{
					int _smallIndex = findSmallIndex(c);
					if (_smallIndex == -1)
					{
						if (c == 0x20ac)
						{
							margin = 8;
						}
						else
						{
							margin = 13;
						}
					}
					else
					{
						// For example, a result of 0x0A000005 gives a width of 0x0A = 10.
						margin = ((_smallIndex >> 24) & MAX_BYTE);
					}
				}
				else if (1 <= c)
				{
					margin = FontData.smallWidths[2 * (c - 1)];
				}
				break;
			case MODE_LARGE:
				if (((c >> 8) & MAX_BYTE) != 0)
				{
					margin = 30;
				}
				else if (LARGE_FIRST_CHAR <= c)
				{
					margin = FontData.largeWidths[2 * (c - LARGE_FIRST_CHAR)];
				}
				break;
			case MODE_TINY:
				if (FIRST_PRINTABLE <= c && LAST_PRINTABLE >= c)
				{
					margin = FontData.tinyWidths[2 * (c - FIRST_PRINTABLE)];
				}
				break;
		}
		if (true == bold && 0 != margin)
		{
			margin++;
		}

		return margin;
	}

	/**
	 * Reads the second byte of each width pair: how many bit columns from the left drawing skips
	 * before testing. Codes below a table's first code get 0.
	 */
	int getCharAdvance(int mode, char c)
	{
		byte tmp = 0;
		switch (mode)
		{
			case MODE_SMALL:
				if (1 <= c)
				{
					tmp = FontData.smallWidths[2 * (c - 1) + 1];
				}
				break;
			case MODE_LARGE:
				if (LARGE_FIRST_CHAR <= c)
				{
					tmp = FontData.largeWidths[2 * (c - LARGE_FIRST_CHAR) + 1];
				}
				break;
			case MODE_TINY:
				if (FIRST_PRINTABLE <= c)
				{
					tmp = FontData.tinyWidths[2 * (c - FIRST_PRINTABLE) + 1];
				}
				break;
		}
		return tmp;
	}

	/**
	 * High-byte codes are passed to loadGlyphInto in large mode. Codes below 30 or above 255 draw
	 * as code 32. Each glyph takes 128 bytes, so 'A' (65) starts at (65−30)×128 = 4480.
	 */
	void loadGlyph(char c, boolean bold)
	{
		char index = c;

		if (((c >> 8) & MAX_BYTE) != 0)
		{
			loadGlyphInto(MODE_LARGE, c, bold, glyphBits);
			return;
		}
		else if (LARGE_FIRST_CHAR > c || MAX_CHAR_VALUE < c)
		{
			index = FIRST_PRINTABLE;
		}
		int start = (index - LARGE_FIRST_CHAR) * LARGE_CELL_HEIGHT * 4;
		for (int i = 0; i < glyphBits.length; i++)
		{
			glyphBits[i] = (char) (FontData.largeGlyphs[start + i] & MAX_BYTE);
			// Bold ORs each byte with itself shifted right by one, thickening strokes by a pixel.
			// Bits don't carry between the bytes of a row.
			if (true == bold)
			{
				glyphBits[i] = (char) (glyphBits[i] | (glyphBits[i] >> 1));
			}
		}
	}

	static int findLargeIndex(char c)
	{
		return binarySearchIndex(c, FontData.largeUnicodeTable, FontData.largeUnicodeCount);
	}

	static int findSmallIndex(char c)
	{
		return binarySearchIndex(c, FontData.smallUnicodeTable, FontData.smallUnicodeCount);
	}

	/**
	 * Searches baseIdx 4-byte big-endian records that start at byte 16, with each record's code in
	 * its top 16 bits and the records in ascending code order. A hit returns the record index in
	 * the low 16 bits with the record's low 16 bits shifted above. In the large table, a record
	 * whose low byte isn't 1 counts as a miss. A miss returns -1 and is logged in demo mode.
	 */
	static int binarySearchIndex(char c, byte[] table, int baseIdx)
	{
		int _smallIndex = -1;
		int n = 0;
		int k = baseIdx - 1;
		int pivot = 0;
		int low = n;
		int high = k;
		int li = 0;

		boolean isLarge = false;
		if (table == FontData.largeUnicodeTable)
			isLarge = true;

		while (low <= high)
		{
			int mid = (low + high) / 2;
			// For example, mid 3 reads bytes 28–31.
			pivot = SystemUtils.readBigEndianInt(table, 4 * mid + 16);

			li = (pivot >> 16) & 0xFFFF;
			if (li == c)
			{
				_smallIndex = (mid | pivot << 16);

				if (isLarge)
				{
					li = (pivot & 0xFF);
					if (li != 1)
						_smallIndex = -1;
				}
				break;
			}
			else if (li < c)
			{
				low = mid + 1;
			}
			else
			{
				high = mid - 1;
			}
		}

		if (ClientContext.isDemo() && _smallIndex == -1)
		{
			ClientContext
				.getInstance()
				.getSession()
				.logInfo("Can't find font for char:" + Integer.toHexString(c));
		}
		return _smallIndex;
	}

	/**
	 * Small mode tries the small unicode table (32 bytes per glyph) unless unicodeFlag is set,
	 * then the first 32 bytes of the large table's 160-byte record. Large mode copies the 128
	 * bytes that start 32 bytes into that record. Anything not found is drawn from the system
	 * font.
	 */
	void loadGlyphInto(int mode, char c, boolean bold, char[] glyph)
	{
		boolean done = false;
		if (mode == MODE_SMALL)
		{
			int index = -1;
			if (!unicodeFlag)
			{
				index = findSmallIndex(c);
			}
			if (index >= 0)
			{
				int start =
					((index & 0xFFFF) * SMALL_CELL_HEIGHT * 2) + FontData.smallUnicodeGlyphOffset;
				for (int i = 0; i < SMALL_CELL_HEIGHT * 2; i++)
				{
					glyph[i] = (char) (FontData.smallUnicodeTable[start + i] & MAX_BYTE);
					if (true == bold)
					{
						glyph[i] = (char) (glyph[i] | (glyph[i] >> 1));
					}
				}
				done = true;
			}
			else
			{
				index = findLargeIndex(c);
				if (index >= 0)
				{
					int start =
						((index & 0xFFFF) * 160) + FontData.largeUnicodeGlyphOffset;
					for (int i = 0; i < LARGE_CELL_HEIGHT; i++)
					{
						glyph[i] = (char) (FontData.largeUnicodeTable[start + i] & MAX_BYTE);
						if (true == bold)
						{
							glyph[i] =
								(char) (glyph[i] | (glyph[i] >> 1));
						}
					}
					done = true;
				}
			}
		}
		else if (mode == MODE_LARGE)
		{
			int index = findLargeIndex(c);
			if (index >= 0)
			{
				int start =
					((index & 0xFFFF) * 160)
						+ FontData.largeUnicodeGlyphOffset
						+ 32;
				for (int i = 0; i < (LARGE_CELL_HEIGHT * 4); i++)
				{
					glyph[i] = (char) (FontData.largeUnicodeTable[start + i] & MAX_BYTE);
					if (true == bold)
					{
						glyph[i] = (char) (glyph[i] | (glyph[i] >> 1));
					}
				}
				done = true;
			}
		}
		// Fall back to rendering the glyph with a system font
		if (done == false)
		{
			// All 128 entries are cleared first because the fallback can fill fewer: 16×16/8 = 32
			// bytes for small and 128 for large.
			for (int i = 0; i < (LARGE_CELL_HEIGHT * 4); i++)
			{
				glyph[i] = 0;
			}
			byte[] tbyte = new byte[256];
			int count = renderGlyphBits(mode, tbyte, 0, c);
			for (int i = 0; i < count; i++)
			{
				glyph[i] = (char) (tbyte[i] & MAX_BYTE);
				if (true == bold)
				{
					glyph[i] = (char) (glyph[i] | (glyph[i] >> 1));
				}

			}
		}
	}

	/**
	 * Stores the code as a Short, and the set ignores a repeat.
	 */
	void recordChar(char c)
	{
		usedChars.add(new Short((short) c));
	}

	/**
	 * Code 0 draws as code 32. Glyphs take 32 bytes each from code 1, so 'A' (65) starts at 64×32
	 * = 2048.
	 */
	void loadSmallGlyph(char c, boolean bold)
	{
		char index = c;
		if (((c >> 8) & MAX_BYTE) != 0)
		{
			loadGlyphInto(MODE_SMALL, c, bold, glyphBits);
			return;
		}
		else if (1 > c || MAX_CHAR_VALUE < c)
		{
			index = FIRST_PRINTABLE;
		}
		int start = (index - 1) * SMALL_CELL_HEIGHT * 2;
		for (int i = 0; i < SMALL_CELL_HEIGHT * 2; i++)
		{
			glyphBits[i] = (char) (FontData.smallGlyphs[start + i] & MAX_BYTE);
			if (true == bold)
			{
				glyphBits[i] = (char) (glyphBits[i] | (glyphBits[i] >> 1));
			}
		}
	}

	/**
	 * Each row's 4 bytes form a 32-bit mask. The test bit starts advance columns from the left and
	 * walks right margin times, and empty rows are skipped. For example, advance 2 tests bit 29
	 * first.
	 */
	void drawLargeChar(Graphics g, char c, boolean bold)
	{
		int margin = getCharWidth(MODE_LARGE, c, bold);
		int advance = 0;
		if (((c >> 8) & MAX_BYTE) == 0)
		{
			advance = getCharAdvance(MODE_LARGE, c);
		}
		int run = 0;
		loadGlyph(c, bold);
		for (int i = 0; i <= LARGE_CELL_HEIGHT - 1; i++)
		{
			int test = 1 << (LARGE_CELL_HEIGHT - 1 - advance - run);
			int test2 = (glyphBits[i * 4 + 0] << 24)
				+ (glyphBits[i * 4 + 1] << 16)
				+ (glyphBits[i * 4 + 2] << 8)
				+ glyphBits[i * 4 + 3];
			if (test2 == 0)
				continue;
			for (int j = 0; j < margin; j++)
			{
				if ((test2 & test) != 0)
				{
					drawPixel(g, cursorX + j, cursorY + i);
				}
				// The mask drops the sign bit that >> would copy in when testing started at bit
				// 31.
				test = test >> 1 & 0x7FFFFFFF;
			}
		}
		cursorX += margin + 0;
	}

	/**
	 * Works like drawLargeChar on 2-byte rows, but it tests margin + advance columns, covering
	 * both the skipped offset and the width. The cursor still moves only by margin.
	 */
	void drawSmallChar(Graphics g, char c, boolean bold)
	{
		int originX = cursorX;
		int x = cursorY;
		int margin = getCharWidth(MODE_SMALL, c, bold);
		int advance = 0;
		if (((c >> 8) & MAX_BYTE) == 0)
		{
			advance = getCharAdvance(MODE_SMALL, c);
		}
		int run = 0;
		loadSmallGlyph(c, bold);
		for (int i = 0; i <= SMALL_CELL_HEIGHT - 1; i++)
		{
			int test = 1 << (SMALL_CELL_HEIGHT - 1 - advance - run);
			int test2 = (glyphBits[i * 2 + 0] << 8) + glyphBits[i * 2 + 1];
			if (test2 == 0)
				continue;
			for (int j = 0; j < margin + advance; j++)
			{
				if ((test2 & test) != 0)
				{
					drawPixel(g, cursorX + j, cursorY + i);
				}
				test = test >> 1 & 0x7FFFFFFF;
			}
		}
		cursorX += margin + 0;
	}

	/**
	 * Codes outside 32–126 draw nothing and leave the cursor where it is. It reads 8 one-byte
	 * rows, and the cursor moves by the width plus one pixel.
	 */
	void drawTinyChar(Graphics g, char c, boolean bold)
	{
		int startX = cursorX;
		int startY = cursorY;
		if (FIRST_PRINTABLE > c || LAST_PRINTABLE < c)
			return;
		int margin = getCharWidth(MODE_TINY, c, bold);
		int advance = 0;
		if (((c >> 8) & MAX_BYTE) == 0)
		{
			advance = getCharAdvance(MODE_TINY, c);
		}
		int run = 0;
		loadTinyGlyph(c, bold);
		for (int i = 0; i <= TINY_CELL_WIDTH - 1; i++)
		{
			int test = 1 << (TINY_CELL_WIDTH - 1 - advance - run);
			int test2 = glyphBits[i];
			if (test2 == 0)
				continue;
			for (int j = 0; j < margin + advance; j++)
			{
				if ((test2 & test) != 0)
				{
					drawPixel(g, cursorX + j, cursorY + i);
				}
				test = test >> 1 & 0x7FFF;
			}
		}
		cursorX += margin + 1;
	}

	/**
	 * Glyphs take 8 bytes each from code 32, so '!' (33) starts at byte 8.
	 */
	private void loadTinyGlyph(char c, boolean bold)
	{
		char index = c;
		if (FIRST_PRINTABLE > c || LAST_PRINTABLE < c)
		{
			index = FIRST_PRINTABLE;
		}
		int start = (index - FIRST_PRINTABLE) * TINY_CELL_WIDTH;
		for (int i = 0; i < TINY_CELL_WIDTH; i++)
		{
			glyphBits[i] = (char) (FontData.tinyGlyphs[start + i] & MAX_BYTE);
			if (true == bold)
			{
				glyphBits[i] = (char) (glyphBits[i] | (glyphBits[i] >> 1));
			}
		}
	}

	/**
	 * Picks the byte holding bit i (bits 0–7 in b0 up to 24–31 in b3) and tests bit i mod 8 in it.
	 * For example, i = 18 tests bit 2 of b2.
	 */
	boolean isPixelSet(char b0, char b1, char b2, char b3, int i)
	{
		boolean _pixel = false;
		if (24 <= i)
		{
			_pixel = testBit(b3, i - 24);
		}
		else if (16 <= i)
		{
			_pixel = testBit(b2, i - 16);
		}
		else if (8 <= i)
		{
			_pixel = testBit(b1, i - 8);
		}
		else
		{
			_pixel = testBit(b0, i);
		}
		return _pixel;
	}

	boolean testBit(char b, int i)
	{
		boolean _pixel = false;
		if (0 != ((char) (1 << i) & b))
		{
			_pixel = true;
		}
		return _pixel;
	}

	/**
	 * Packs 8-bit channels into 16 bits. The 5-5-5 form keeps each channel's top 5 bits at
	 * positions 10, 5 and 0; otherwise it is 5-6-5 with green's top 6 bits. For example, 5-6-5
	 * with r 255, g 0 and b 0 gives 0xF800.
	 */
	void packColor(char r, char g, char b, boolean is555)
	{
		if (true == is555)
		{
			pixelColor = (short) (((short) (r << 7)) & (0x1F << 10));
			pixelColor += ((short) (g << 2)) & (0x1F << 5);
			pixelColor += ((short) b >> 3) & (0x1F << 0);
		}
		else
		{
			pixelColor = (short) (((short) (r << 8)) & (0x1F << 11));
			pixelColor += ((short) (g << 3)) & (0x3F << 5);
			pixelColor += ((short) b >> 3) & (0x1F << 0);
		}
	}

	/**
	 * A zero-length line plots a single pixel in the Graphics' current color.
	 */
	void drawPixel(Graphics g, int x, int y)
	{
		g.drawLine(x, y, x, y);
	}

	public int measureText(String buf, boolean bold)
	{
		return measureTextMode(buf, MODE_LARGE, bold);
	}

	/**
	 * Sums getCharWidth over the same prefix decoding drawText uses. Unlike drawText, it measures
	 * newlines like other chars, doesn't detect markers later in the text and leaves unicodeFlag
	 * untouched.
	 */
	public int measureTextMode(String buf, int mode, boolean bold)
	{
		int width = 0;
		char[] chars = buf.toCharArray();
		if (null == chars || 0 == chars.length)
			return width;
		int i = 0;
		int len = chars.length;
		int step = 1;

		if (chars.length > 1
			&& chars[0] == '\u00fe'
			&& chars[1] == '\u00ff')
		{
			i = 2;
			step = 2;
			if (len % 2 == 1)
				len--;
		}
		for (; i < len; i += step)
		{
			int c = chars[i];
			if (step == 2)
			{
				if (c == 2)
					c = 0;
				c = (c << 8) | chars[i + 1];
			}
			width += (getCharWidth(mode, (char) c, bold)) + 0;
		}
		return width;
	}

	/**
	 * Runs only once, because a set smallFont marks it done. The 13- and 27-point monospaced fonts
	 * draw into 16×16 and 32×32 grayscale images, whose bytes the fallback packs into bits.
	 */
	void initFonts()
	{
		if (smallFont != null)
			return;
		
		smallFont = new Font("MONOSPACED", 0, 13);
		largeFont = new Font("MONOSPACED", 0, 27);
		smallGlyphImage = new BufferedImage(SMALL_CELL_WIDTH, SMALL_CELL_HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		largeGlyphImage = new BufferedImage(LARGE_CELL_WIDTH, LARGE_CELL_HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		smallGraphics = smallGlyphImage.createGraphics();
		largeGraphics = largeGlyphImage.createGraphics();
		largeGraphics.setFont(largeFont);
		smallGraphics.setFont(smallFont);
		charBuffer = new char[1];
	}

	/**
	 * A code with high byte 241 is drawn as its low byte moved into the high byte, so 0xF123
	 * becomes 0x2300. The image is cleared to black and the char is drawn in white with its
	 * bounds' top-left at the origin. Each nonzero gray byte then becomes a 1 bit, and the return
	 * value is the number of bytes written: 32 for small, 128 for large.
	 */
	int renderGlyphBits(
		int mode,
		byte[] tempb,
		int start,
		char c)
	{
		if (((c >> 8) & MAX_BYTE) == 241)
		{
			charBuffer[0] = (char) ((c & MAX_BYTE) << 8);
		}
		else
		{
			charBuffer[0] = c;
		}
		Graphics2D g2d = null;
		Font font = null;
		BufferedImage bfImage = null;
		if (mode == MODE_SMALL)
		{
			g2d = smallGraphics;
			font = smallFont;
			bfImage = smallGlyphImage;
		}
		else if (mode == MODE_LARGE)
		{
			g2d = largeGraphics;
			font = largeFont;
			bfImage = largeGlyphImage;
		}
		g2d.setColor(Color.black);
		// The clear always covers 32×32; on the small image, drawing is clipped to its 16×16 size.
		g2d.fillRect(0, 0, LARGE_CELL_WIDTH, LARGE_CELL_HEIGHT);
		g2d.setColor(Color.white);

		FontRenderContext frc = g2d.getFontRenderContext();
		Rectangle2D fontRect = font.getStringBounds(charBuffer, 0, 1, frc);
		int x = (int) (0.0 - fontRect.getX());
		int y = (int) (0.0 - fontRect.getY());
		g2d.drawChars(charBuffer, 0, 1, x, y);

		// Pack one bit per pixel, most significant bit first
		byte[] data =
			((DataBufferByte) bfImage.getRaster().getDataBuffer()).getData();
		byte tmp = 0;
		int index = 0;
		for (int j = 0; j < data.length; j++)
		{
			int bitpos = j % 8;
			if (data[j] != 0)
				tmp |= (1 << (7 - bitpos));
			if (bitpos == 7)
			{
				tempb[start + index] = tmp;
				tmp = 0;
				index++;
			}
		}
		return index;
	}


	/**
	 * Writes the small bitmap and then the large one right after it, 32 + 128 = 160 bytes in all.
	 * This matches the large unicode records loadGlyphInto reads, with the small glyph first and
	 * the large one 32 bytes in.
	 */
	public int renderGlyph(byte[] tempb, int start, char c)
	{
		int cursor = 0;
		cursor = renderGlyphBits(MODE_SMALL, tempb, start, c);
		cursor += renderGlyphBits(MODE_LARGE, tempb, start + cursor, c);
		return cursor;
	}

	/**
	 * True when any char is above 0x100. 0x100 itself doesn't count.
	 */
	public static boolean hasWideChars(String text)
	{
		char[] wc = text.toCharArray();
		for (int i = 0; i < wc.length; i++)
		{
			if (wc[i] > 0x100)
				return true;
		}
		return false;
	}
}
