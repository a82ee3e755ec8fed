package unnamed;

import com.obterel.javaclient.FontData;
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

public class BitmapFont {
    int cursorX;
    int cursorY;
    int width;
    int height;
    short packedColor;
    char glyphBuffer[] = new char[128];
    int glyphCount = 0;
    boolean hasHeader = false;
    Set pendingChars = new LinkedHashSet();
    Font smallFont = null;
    Font largeFont;
    BufferedImage smallImage;
    BufferedImage largeImage;
    Graphics2D smallGraphics;
    Graphics2D largeGraphics;
    char charBuffer[];

    public static final int TABLE2_FIRST_CHAR = 30;
    public static final int LATIN1_MAX = 255;
    public static final int LARGE_CELL_WIDTH = 32;
    public static final int LARGE_CELL_HEIGHT = 32;
    public static final int MEDIUM_CELL_WIDTH = 16;
    public static final int MEDIUM_CELL_HEIGHT = 16;
    public static final int SMALL_CELL_WIDTH = 8;
    public static final int SMALL_CELL_HEIGHT = 6;
    public static final int FALLBACK_CODE_POINT = 12672;
    public static final int FALLBACK_WIDTH = 198;
    public static final int SIZE_NONE = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int BYTE_MASK = 255;
    public static final int SIZE_MEDIUM_ALT = 1;
    public static final int SIZE_LARGE = 2;
    public static final int SIZE_SMALL = 3;
    public static final int FIRST_PRINTABLE = 32;
    public static final int LAST_PRINTABLE = 126;

    void setBounds(int newWidth, int newHeight) {
        if (0 < newWidth && 0 < newHeight) {
            this.width = newWidth;
            this.height = newHeight;
            this.packedColor = 0;
        }
        this.initResources();
    }

    int getCellHeight(int size) {
        int result = 0;
        switch (size) {
            case 1:
                result = 16;
                break;
            case 2:
                result = 32;
                break;
            case 3:
                result = 8;
        }
        return result;
    }

    static boolean hasGlyph(char ch) {
        int index = 0;
        if ((ch >> 8 & 255) != 0) {
            index = BitmapFont.lookupLargeIndex(ch);
        }
        if (index == -1) {
            return false;
        }
        return true;
    }

    int drawString(Graphics graphics, int size, int x, int y, String str, boolean bold) {
        int totalWidth = 0;
        char[] chars = str.toCharArray();
        if (null != chars && 0 != chars.length && 0 <= x && 0 <= y && x < this.width && y < this.height) {
            this.cursorX = x;
            this.cursorY = y;
            int pos = 0;
            int length = chars.length;
            int step = 1;
            this.hasHeader = false;
            // a \u00fe\u00ff prefix marks text stored as two chars per code unit (high byte, low byte)
            if (chars.length > 1 && chars[0] == '\u00fe' && chars[1] == '\u00ff') {
                pos = 2;
                step = 2;
                if (length % 2 != 0) {
                    length = length / 2 * 2;
                }
                if (length > 3 && chars[2] == '\u0002' && chars[3] == '[') {
                    this.hasHeader = true;
                }
            }
            for (; pos < length; pos += step) {
                int code = chars[pos];
                if (step == 2) {
                    if (code == 2) {
                        code = 0;
                    }
                    if (pos + 1 != chars.length) {
                        code = code << 8 | chars[pos + 1];
                    }
                } else if (pos + 1 < length && chars[pos] == '\u00fe' && chars[pos + 1] == '\u00ff') {
                    step = 2;
                    continue;
                }
                if (code == 10) {
                    this.cursorX = x;
                    if (size == 2) {
                        this.cursorY += 32;
                        continue;
                    }
                    if (size != 1) continue;
                    this.cursorY += 16;
                    continue;
                }
                switch (size) {
                    case 1: 
                        this.drawMediumChar(graphics, (char)code, bold);
                        totalWidth += this.advanceWidth(1, (char)code, bold);
                        continue;
                    case 2: 
                        this.drawLargeChar(graphics, (char)code, bold);
                        totalWidth += this.advanceWidth(2, (char)code, bold);
                        continue;
                }
                this.drawSmallChar(graphics, (char)code, bold);
                totalWidth += this.advanceWidth(3, (char)code, bold);
            }
        }
        return totalWidth;
    }

    int advanceWidth(int size, char ch, boolean bold) {
        int advance = 0;
        switch (size) {
            case 3: {
                if (' ' <= ch && '~' >= ch) {
                    advance = FontData.tinyWidths[(ch - 32) * 2];
                }
                break;
            }
            case 1: {
                if ((ch >> 8 & 255) != 0) {
                    int lookup = BitmapFont.lookupMediumIndex(ch);
                    if (lookup == -1) {
                        if (ch == '\u20ac') {
                            advance = 8;
                            break;
                        }
                        advance = 13;
                        break;
                    }
                    advance = lookup >> 24 & 255;
                    break;
                }
                if ('\u0001' <= ch) {
                    advance = FontData.smallWidths[(ch - 1) * 2];
                }
                break;
            }
            case 2: {
                if ((ch >> 8 & 255) != 0) {
                    advance = 30;
                    break;
                }
                if ('\u001e' <= ch) {
                    advance = FontData.largeWidths[(ch - 30) * 2];
                }
            }
        }
        if (true == bold && 0 != advance) {
            ++advance;
        }
        return advance;
    }

    int getBearing(int size, char ch) {
        byte bearing = 0;
        switch (size) {
            case 3: {
                if (' ' <= ch) {
                    bearing = FontData.tinyWidths[(ch - 32) * 2 + 1];
                }
                break;
            }
            case 1: {
                if ('\u0001' <= ch) {
                    bearing = FontData.smallWidths[(ch - 1) * 2 + 1];
                }
                break;
            }
            case 2: {
                if ('\u001e' <= ch) {
                    bearing = FontData.largeWidths[(ch - 30) * 2 + 1];
                }
            }
        }
        return bearing;
    }

    void loadLargeGlyph(char ch, boolean bold) {
        char safeChar = ch;
        if ((ch >> 8 & 255) != 0) {
            this.loadGlyph(2, ch, bold, this.glyphBuffer);
            return;
        }
        if ('\u001e' > ch || '\u00ff' < ch) {
            safeChar = 32;
        }
        int offset = (safeChar - 30) * 4 * 32;
        for (int i = 0; i < 128; ++i) {
            this.glyphBuffer[i] = (char)(FontData.largeGlyphs[offset + i] & 255);
            if (true != bold) continue;
            this.glyphBuffer[i] = (char)(this.glyphBuffer[i] | this.glyphBuffer[i] >> 1);
        }
    }

    static int lookupLargeIndex(char ch) {
        return BitmapFont.binarySearch(ch, FontData.largeUnicodeTable, FontData.largeUnicodeCount);
    }

    static int lookupMediumIndex(char ch) {
        return BitmapFont.binarySearch(ch, FontData.smallUnicodeTable, FontData.smallUnicodeCount);
    }

    // entries are 4 bytes from offset 16: the code in the high 16 bits; returns the index with the entry's low bits shifted above it
    static int binarySearch(char code, byte[] table, int count) {
        int result = -1;
        int lo = 0;
        int hi = count - 1;
        int unused = 0;
        while (lo <= hi) {
            int mid = (hi + lo) / 2;
            int entry = FileTransfer.readIntAt(table, mid * 4 + 16);
            int key = entry >> 16 & 65535;
            if (key == code) {
                result = mid | entry << 16;
                break;
            }
            if (key < code) {
                lo = mid + 1;
                continue;
            }
            hi = mid - 1;
        }
        return result;
    }

    void loadGlyph(int size, char ch, boolean bold, char out[]) {
        int loaded = 0;
        if (size == 1) {
            int medium = -1;
            if (!this.hasHeader) {
                medium = BitmapFont.lookupMediumIndex(ch);
            }
            if (medium >= 0) {
                int offset = (medium & 65535) * 32 + FontData.smallUnicodeGlyphOffset;
                for (int col = 0; col < 32; ++col) {
                    out[col] = (char)(FontData.smallUnicodeTable[offset + col] & 255);
                    if (true != bold) continue;
                    out[col] = (char)(out[col] | out[col] >> 1);
                }
                loaded = 1;
            } else {
                int index = BitmapFont.lookupLargeIndex(ch);
                if (index >= 0) {
                    int offset = (index & 65535) * 160 + FontData.largeUnicodeGlyphOffset;
                    for (int col = 0; col < 32; ++col) {
                        out[col] = (char)(FontData.largeUnicodeTable[offset + col] & 255);
                        if (true != bold) continue;
                        out[col] = (char)(out[col] | out[col] >> 1);
                    }
                    loaded = 1;
                }
            }
        } else if (size == 2) {
            int index = BitmapFont.lookupLargeIndex(ch);
            if (index >= 0) {
                int base = (index & 65535) * 160 + FontData.largeUnicodeGlyphOffset + 32;
                for (int col = 0; col < 128; ++col) {
                    out[col] = (char)(FontData.largeUnicodeTable[base + col] & 255);
                    if (true != bold) continue;
                    out[col] = (char)(out[col] | out[col] >> 1);
                }
                loaded = 1;
            }
        }
        if (loaded == 0) {
            // not in the tables: rasterize it with the system font
            for (int i = 0; i < 128; ++i) {
                out[i] = '\u0000';
            }
            byte[] bitmap = new byte[256];
            int rendered = this.renderGlyph(size, bitmap, 0, ch);
            for (int i = 0; i < rendered; ++i) {
                out[i] = (char)(bitmap[i] & 255);
                if (true != bold) continue;
                out[i] = (char)(out[i] | out[i] >> 1);
            }
        }
    }

    void queueChar(char ch) {
        this.pendingChars.add(new Short((short)ch));
    }

    void flushPending() {
        if (this.pendingChars.size() == 0) {
            return;
        }
        Object[] items = this.pendingChars.toArray();
        byte[] bytes = new byte[items.length * 2];
        for (int i = 0; i < items.length; ++i) {
            short value = (Short)items[i];
            bytes[i * 2] = (byte)(value >> 8 & 255);
            bytes[i * 2 + 1] = (byte)(value & 255);
        }
        GameClient.getInstance().protocolDispatcher.connection.send(bytes, 0, bytes.length);
        this.pendingChars.clear();
    }

    void loadMediumGlyph(char ch, boolean bold) {
        char safeChar = ch;
        if ((ch >> 8 & 255) != 0) {
            this.loadGlyph(1, ch, bold, this.glyphBuffer);
            return;
        }
        if ('\u0001' > ch || '\u00ff' < ch) {
            safeChar = 32;
        }
        int offset = (safeChar - 1) * 32;
        for (int i = 0; i < 32; ++i) {
            this.glyphBuffer[i] = (char)(FontData.smallGlyphs[offset + i] & 255);
            if (true != bold) continue;
            this.glyphBuffer[i] = (char)(this.glyphBuffer[i] | this.glyphBuffer[i] >> 1);
        }
    }

    void drawLargeChar(Graphics graphics, char ch, boolean bold) {
        int advance = this.advanceWidth(2, ch, bold);
        int bearing = 0;
        if ((ch >> 8 & 255) == 0) {
            bearing = this.getBearing(2, ch);
        }
        int unused = 0;
        this.loadLargeGlyph(ch, bold);
        for (int row = 0; row <= 31; ++row) {
            int mask = 1 << 31 - bearing;
            int rowBits = (this.glyphBuffer[row * 4 + 0] << 24) + (this.glyphBuffer[row * 4 + 1] << 16) + (this.glyphBuffer[row * 4 + 2] << 8) + this.glyphBuffer[row * 4 + 3];
            if (rowBits != 0) {
                for (int col = 0; col < advance; ++col) {
                    if ((rowBits & mask) != 0) {
                        this.drawPixel(graphics, this.cursorX + col, this.cursorY + row);
                    }
                    mask = mask >> 1 & Integer.MAX_VALUE;
                }
            }
        }
        this.cursorX += advance + 0;
    }

    void drawMediumChar(Graphics graphics, char ch, boolean bold) {
        int startX = this.cursorX;
        int startY = this.cursorY;
        int advance = this.advanceWidth(1, ch, bold);
        int bearing = 0;
        if ((ch >> 8 & 255) == 0) {
            bearing = this.getBearing(1, ch);
        }
        int unused = 0;
        this.loadMediumGlyph(ch, bold);
        for (int row = 0; row <= 15; ++row) {
            int mask = 1 << 15 - bearing;
            int rowBits = (this.glyphBuffer[row * 2 + 0] << 8) + this.glyphBuffer[row * 2 + 1];
            if (rowBits != 0) {
                for (int col = 0; col < advance + bearing; ++col) {
                    if ((rowBits & mask) != 0) {
                        this.drawPixel(graphics, this.cursorX + col, this.cursorY + row);
                    }
                    mask = mask >> 1 & Integer.MAX_VALUE;
                }
            }
        }
        this.cursorX += advance + 0;
    }

    void drawSmallChar(Graphics graphics, char ch, boolean bold) {
        int startX = this.cursorX;
        int startY = this.cursorY;
        if (' ' <= ch && '~' >= ch) {
            int advance = this.advanceWidth(3, ch, bold);
            int bearing = 0;
            if ((ch >> 8 & 255) == 0) {
                bearing = this.getBearing(3, ch);
            }
            int unused = 0;
            this.loadSmallGlyph(ch, bold);
            for (int row = 0; row <= 7; ++row) {
                int mask = 1 << 7 - bearing;
                char rowBits = this.glyphBuffer[row];
                if (rowBits != '\u0000') {
                    for (int col = 0; col < advance + bearing; ++col) {
                        if ((rowBits & mask) != '\u0000') {
                            this.drawPixel(graphics, this.cursorX + col, this.cursorY + row);
                        }
                        mask = mask >> 1 & 32767;
                    }
                }
            }
            this.cursorX += advance + 1;
        }
    }

    private void loadSmallGlyph(char ch, boolean bold) {
        char safeChar = ch;
        if (' ' > ch || '~' < ch) {
            safeChar = 32;
        }
        int offset = (safeChar - 32) * 8;
        for (int i = 0; i < 8; ++i) {
            this.glyphBuffer[i] = (char)(FontData.tinyGlyphs[offset + i] & 255);
            if (true != bold) continue;
            this.glyphBuffer[i] = (char)(this.glyphBuffer[i] | this.glyphBuffer[i] >> 1);
        }
    }

    boolean isBitSetAcross(char r, char g, char b, char a, int bit) {
        int unused = 0;
        boolean set = false;
        if (24 <= bit) {
            set = this.isBitSet(a, bit - 24);
        } else if (16 <= bit) {
            set = this.isBitSet(b, bit - 16);
        } else if (8 <= bit) {
            set = this.isBitSet(g, bit - 8);
        } else {
            set = this.isBitSet(r, bit);
        }
        return set;
    }

    boolean isBitSet(char value, int bit) {
        boolean set = false;
        if (0 != ((char)(1 << bit) & value)) {
            set = true;
        }
        return set;
    }

    void setPackedColor(char red, char green, char blue, boolean bold) {
        if (true == bold) {
            this.packedColor = (short)((short)(red << 7) & 31744);
            this.packedColor += (short)((short)(green << 2) & 992);
            this.packedColor += (short)blue >> 3 & 31;
        } else {
            this.packedColor = (short)((short)(red << 8) & 63488);
            this.packedColor += (short)((short)(green << 3) & 2016);
            this.packedColor += (short)blue >> 3 & 31;
        }
    }

    void drawPixel(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y, x, y);
    }

    int measureWidth(String str, boolean bold) {
        return this.measureWidthInMode(str, 2, bold);
    }

    int measureWidthInMode(String str, int size, boolean bold) {
        int total = 0;
        char[] chars = str.toCharArray();
        if (null != chars && 0 != chars.length) {
            int pos = 0;
            int length = chars.length;
            int step = 1;
            if (chars.length > 1 && chars[0] == '\u00fe' && chars[1] == '\u00ff') {
                pos = 2;
                step = 2;
                length = length / 2 * 2;
            }
            for (; pos < length; pos += step) {
                int code = chars[pos];
                if (step == 2) {
                    if (code == 2) {
                        code = 0;
                    }
                    code = code << 8 | chars[pos + 1];
                }
                total += this.advanceWidth(size, (char)code, bold) + 0;
            }
        }
        return total;
    }

    void initResources() {
        if (this.smallFont != null) {
            return;
        }
        this.smallFont = new Font("MONOSPACED", 0, 13);
        this.largeFont = new Font("MONOSPACED", 0, 27);
        this.smallImage = new BufferedImage(16, 16, 10);
        this.largeImage = new BufferedImage(32, 32, 10);
        this.smallGraphics = this.smallImage.createGraphics();
        this.largeGraphics = this.largeImage.createGraphics();
        this.largeGraphics.setFont(this.largeFont);
        this.smallGraphics.setFont(this.smallFont);
        this.charBuffer = new char[1];
    }

    int renderGlyph(int size, byte[] out, int offset, char ch) {
        this.charBuffer[0] = ch;
        Graphics2D g = null;
        Font font = null;
        BufferedImage image = null;
        if (size == 1) {
            g = this.smallGraphics;
            font = this.smallFont;
            image = this.smallImage;
        } else if (size == 2) {
            g = this.largeGraphics;
            font = this.largeFont;
            image = this.largeImage;
        }
        g.setColor(Color.black);
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.white);
        FontRenderContext frc = g.getFontRenderContext();
        Rectangle2D stringBounds = font.getStringBounds(this.charBuffer, 0, 1, frc);
        int dx = (int)(0.0 - stringBounds.getX());
        int dy = (int)(0.0 - stringBounds.getY());
        g.drawChars(this.charBuffer, 0, 1, dx, dy);
        byte[] data = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
        // pack the gray pixels into one bit each, most significant bit first
        byte bits = 0;
        int written = 0;
        for (int idx = 0; idx < data.length; ++idx) {
            int bit = idx % 8;
            if (data[idx] != 0) {
                bits |= (byte)(1 << 7 - bit);
            }
            if (bit != 7) continue;
            out[offset + written] = bits;
            bits = 0;
            ++written;
        }
        return written;
    }

    int renderBothSizes(byte[] out, int offset, char ch) {
        int unused = 0;
        int small = this.renderGlyph(1, out, offset, ch);
        return small + this.renderGlyph(2, out, offset + small, ch);
    }

    static boolean containsWideChar(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] <= '\u0100') continue;
            return true;
        }
        return false;
    }
}
