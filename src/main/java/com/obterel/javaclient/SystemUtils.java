/*
 * Static helpers for a Swing client. They pack and unpack ints, shorts, IPv4 and MAC addresses in
 * byte arrays, convert between strings and byte buffers, detect the platform, show dialogs,
 * compute screen geometry, pick files, and handle jar, zip, file, URL, clipboard and raster data.
 * The platform flags hold their defaults until initPlatform runs, and chooseFile keeps
 * lastDirectory between calls so each dialog opens where the last approved one ended.
 * decodeTextBytes maps the 0x02 and 0xf1 substitutes that encodeTextBytes writes back to zero
 * bytes. Many of the I/O and desktop helpers catch their own exceptions and return null, an empty
 * string, false or zero instead of throwing.
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

import aten.Setting.SettingsRegistry;

/**
 * All state is static and shared by every caller in the process; the class only groups helpers and
 * is never instantiated in this code.
 */
public final class SystemUtils {

    /**
     * Platform flags set only by detectPlatform; each stays false until initPlatform has run.
     */
    private static boolean solaris = false;
    private static boolean windows = false;
    private static boolean mac = false;
    /**
     * Stays -1 unless detectPlatform finds a number after "fc" in a Linux os.version.
     */
    private static int fedoraVersion = -1;
    private static boolean arch64 = false;
    /**
     * Starting folder for chooseFile, relative to the working directory at first; replaced after
     * each approved choice.
     */
    private static String lastDirectory = ".";
    public static final int SETUP_CANCEL = -3;

    /**
     * Swaps the four bytes, e.g. 0x11223344 becomes 0x44332211; masking after each right shift
     * drops the sign bits that the arithmetic shift copies in.
     */
    public static int reverseIntBytes(int i) {
        return (i & 0xff) << 24
                | ((i >> 8) & 0xff) << 16
                | ((i >> 16) & 0xff) << 8
                | ((i >> 24) & 0xff);
    }

    /**
     * First byte is the high byte, e.g. {0x12, 0x34} gives 0x1234; both bytes are masked, so the
     * result is always 0..65535 and never negative.
     */
    public static int readBigEndianShort(byte[] buffer, int i) {
        return (buffer[i + 0] & 0xff) << 8
                | buffer[i + 1] & 0xff;
    }

    /**
     * First byte is most significant; a first byte of 0x80 or more yields a negative int, e.g.
     * {0xff, 0, 0, 1} gives 0xff000001.
     */
    public static int readBigEndianInt(byte[] buffer, int i) {
        return (buffer[i + 0] & 0xff) << 24
                | (buffer[i + 1] & 0xff) << 16
                | (buffer[i + 2] & 0xff) << 8
                | buffer[i + 3] & 0xff;
    }

    /**
     * Second byte is the high byte, so {0x34, 0x12} gives 0x1234.
     */
    public static int readLittleEndianShort(byte[] buffer, int i) {
        return (buffer[i + 1] & 0xff) << 8
                | buffer[i + 0] & 0xff;
    }

    /**
     * Lowest byte sits at i, so {0x44, 0x33, 0x22, 0x11} gives 0x11223344.
     */
    public static int readLittleEndianInt(byte[] buffer, int i) {
        return (buffer[i + 3] & 0xff) << 24
                | (buffer[i + 2] & 0xff) << 16
                | (buffer[i + 1] & 0xff) << 8
                | buffer[i + 0] & 0xff;
    }

    /**
     * Reads k ints, each stored lowest byte first, from buffer at i into ai[j..j+k-1], and returns
     * the offset just past the last one (i + 4k) so parsing can continue there; with k = 0 it
     * returns i unchanged.
     */
    public static int readLittleEndianInts(byte[] buffer, int i, int[] ai, int j, int k) {
        for (int l = 0; l < k; l++) {
            ai[j + l] = readLittleEndianInt(buffer, i);
            i += 4;
        }

        return i;
    }

    /**
     * Only the low 16 bits of j are written, high byte first, e.g. 0x12345 becomes {0x23, 0x45}.
     */
    public static void writeBigEndianShort(byte[] buffer, int i, int j) {
        buffer[i + 0] = (byte) ((j >> 8) & 0xff);
        buffer[i + 1] = (byte) (j & 0xff);
    }

    public static void writeBigEndianInt(byte[] buffer, int i, int j) {
        buffer[i + 0] = (byte) ((j >> 24) & 0xff);
        buffer[i + 1] = (byte) ((j >> 16) & 0xff);
        buffer[i + 2] = (byte) ((j >> 8) & 0xff);
        buffer[i + 3] = (byte) (j & 0xff);
    }

    /**
     * Low byte first, e.g. 0x1234 becomes {0x34, 0x12}.
     */
    public static void writeLittleEndianShort(byte[] buffer, int i, int j) {
        buffer[i + 0] = (byte) (j & 0xff);
        buffer[i + 1] = (byte) ((j & 0xff00) >> 8);
    }

    public static void writeLittleEndianInt(byte[] buffer, int i, int j) {
        buffer[i + 0] = (byte) (j & 0xff);
        buffer[i + 1] = (byte) ((j & 0xff00) >> 8);
        buffer[i + 2] = (byte) ((j & 0xff0000) >> 16);
        // The arithmetic shift may sign-extend, but the byte cast keeps only the low eight bits,
        // so this slot still gets the top byte of j.
        buffer[i + 3] = (byte) ((j & 0xff000000) >> 24);
    }

    /**
     * Masks each byte so values above 127 print as 128..255 rather than as negatives, e.g. (byte)
     * 0xc0 prints as 192.
     */
    public static String ipv4ToStringAt(byte[] buffer, int i) {
        return Integer.toString(buffer[i + 0] & 0xff) + "."
                + Integer.toString(buffer[i + 1] & 0xff) + "."
                + Integer.toString(buffer[i + 2] & 0xff) + "."
                + Integer.toString(buffer[i + 3] & 0xff);
    }

    public static String ipv4ToString(byte[] buffer) {
        return ipv4ToStringAt(buffer, 0);
    }

    /**
     * Reads bytes 3 down to 0 for an address stored least significant byte first; the output
     * matches ipv4ToStringReversed.
     */
    public static String ipv4ToStringLE(byte[] buffer) {
        int i = 0;
        return Integer.toString(buffer[i + 3] & 0xff) + "."
                + Integer.toString(buffer[i + 2] & 0xff) + "."
                + Integer.toString(buffer[i + 1] & 0xff) + "."
                + Integer.toString(buffer[i + 0] & 0xff);
    }

    /**
     * Copies the first len bytes of s, encoded in the platform default charset, to buf from index
     * 0.
     */
    public static void copyStringBytes(String s, byte[] buf, int len) {
        copyStringBytesRange(s, 0, buf, 0, len);
    }

    public static void copyStringBytesAt(String s, byte[] buf, int bufStart, int len) {
        copyStringBytesRange(s, 0, buf, bufStart, len);
    }

    public static void copyStringBytesRange(String s, int sStart, byte[] buf, int bufStart, int len) {
        // len counts encoded bytes, not chars, and non-ASCII text can encode to more bytes than
        // chars; arraycopy throws IndexOutOfBoundsException if the encoded string or buf is
        // shorter than the range.
        System.arraycopy(s.getBytes(), sStart, buf, bufStart, len);
    }

    public static void fillBytes(byte[] buf, int bufStart, int len, int value) {
        for (int i = bufStart; i < bufStart + len; i++) {
            // Only the low eight bits of value are stored.
            buf[i] = (byte) (value);
        }
    }

    /**
     * Stores value at bufStart, then repeatedly copies the filled prefix onto the next span,
     * doubling the filled length each pass. For bufLen 5, the passes copy 1, 2 and then 1 byte, so
     * 5 slots are filled in three arraycopy calls. The first store is unconditional, so bufStart
     * must be a valid index even when bufLen is 0.
     */
    public static void fillBytesDoubling(byte[] buf, int bufStart, int bufLen, int value) {
        buf[bufStart] = (byte) value;
        int i = 1;
        for (; i < bufLen; i += i) {
            // A pass copies i bytes while at least i remain, otherwise only the remaining tail, so
            // no copy goes past bufLen.
            System.arraycopy(buf, bufStart, buf, bufStart + i, (bufLen - i >= i) ? i : (bufLen - i));
        }
    }

    /**
     * Same doubling fill for ints: start at index i, fill j slots with value k.
     */
    public static void fillIntsDoubling(int[] values, int i, int j, int k) {
        values[i] = k;
        int l = 1;
        for (; l < j; l += l) {
            System.arraycopy(values, i, values, i + l, (j - l >= l) ? l : (j - l));
        }
    }

    /**
     * Returns false instead of throwing when either range runs past its array; n = 0 returns true
     * whenever both offsets are within length.
     */
    public static boolean regionMatches(byte[] b1, int p, byte[] b2, int p2, int n) {
        if (b1.length < (p + n) || b2.length < (p2 + n)) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (b1[i + p] != b2[i + p2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks until another thread calls notifyOn on the same object. wait needs the monitor, so it
     * is held here. An interrupt is logged and the method returns as if woken, so callers cannot
     * tell the two cases apart.
     */
    public static void waitOn(Object o) {
        synchronized (o) {
            try {
                o.wait();
            } catch (InterruptedException ex) {
                Logger.getLogger(SystemUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Wakes every thread blocked in waitOn on o, not just one.
     */
    public static void notifyOn(Object o) {
        synchronized (o) {
            o.notifyAll();
        }
    }

    /**
     * Builds path + separator + timestamp + "." + postfix, using "." for a null or empty path. In
     * the pattern, the quoted texts are literal, kk is the hour 1..24 and SSSS is milliseconds
     * padded to four digits.
     */
    public static String defaultFileName(String path, String postfix) {
        String result;
        if (path == null || path.equals("")) {
            result = ".";
        } else {
            result = path;
        }

        // The separator is added only when the path does not already end in either slash form, so
        // "dir/" and "dir\\" are kept as given.
        if (!result.endsWith("/") && !result.endsWith("\\")) {
            result += System.getProperty("file.separator");
        }
        SimpleDateFormat fmt = new SimpleDateFormat("'Date='yyyy-MM-dd', time='kk-mm-ss-SSSS");
        result += fmt.format(new Date()) + "." + postfix;
        return result;
    }

    /**
     * os.name sets at most one of solaris, windows, mac or, for Linux, fedoraVersion, and os.arch
     * sets arch64 separately. Flags are only ever set, never cleared, so a repeat call keeps the
     * earlier results.
     */
    private static void detectPlatform() {
        String s = System.getProperty("os.name");

        if (s.equalsIgnoreCase("Solaris")) {
            solaris = true;
        } else if (s.startsWith("Windows")) {
            windows = true;
        } else if (s.startsWith("Mac")) {
            mac = true;
        } else if (s.startsWith("Linux")) {
            String os_version = System.getProperty("os.version");
            if (os_version != null) {
                os_version = os_version.toLowerCase();

                // For a version such as "abc.fc12.xyz", the text after "fc" up to the next dot,
                // "12", is parsed as fedoraVersion.
                int posFc = os_version.indexOf("fc");
                if (posFc >= 0) {
                    int posDot = os_version.indexOf(".", posFc);
                    String tmp;
                    // With no dot after "fc", everything to the end of the string is taken.
                    if (posDot < 0) {
                        tmp = os_version.substring(posFc + 2);
                    } else {
                        tmp = os_version.substring(posFc + 2, posDot);
                    }
                    // Other kernels can have "fc" in their version too; they are no Fedora.
                    try {
                        // A failed parse leaves fedoraVersion at -1 because the catch is empty.
                        fedoraVersion = Integer.parseInt(tmp);
                    } catch (NumberFormatException ex) {
                    }
                }
            }
        }
        // Checked on every OS, so "amd64" sets arch64 and "x86" leaves it false.
        String os_arch = System.getProperty("os.arch");
        if (os_arch.indexOf("64") >= 0) {
            arch64 = true;
        }

    }

    public static boolean isSolaris() {
        return solaris;
    }

    public static boolean isWindows() {
        return windows;
    }

    public static boolean isMac() {
        return mac;
    }

    public static int getFedoraVersion() {
        return fedoraVersion;
    }

    /**
     * Must run before isSolaris, isWindows, isMac, getFedoraVersion or is64BitOs report anything
     * but their defaults.
     */
    public static void initPlatform() {
        detectPlatform();
    }

    public static boolean is64BitOs() {
        return arch64;
    }

    public static void sleepMillis(long millis) {
        try {
            // An interrupt ends the sleep early; throwing InterruptedException clears the thread's
            // interrupt status, and the empty catch does not restore it.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    public static void sleepMillisNanos(long ms, int nano) {
        try {
            // nano must be 0..999999, or Thread.sleep throws IllegalArgumentException, which is
            // not caught here.
            Thread.sleep(ms, nano);
        } catch (InterruptedException ex) {

        }
    }

    /**
     * Splits count * rowLen bytes from src at start into the row arrays, each row filled from
     * index 0, and returns the offset just past the bytes consumed; gatherBytes does the reverse.
     */
    public static int scatterBytes(byte[] src, int start, byte[][] rows, int count, int rowLen) {
        int pos = start;
        for (int row = 0; row < count; row++) {
            System.arraycopy(src, pos, rows[row], 0, rowLen);
            pos += rowLen;
        }

        return pos;
    }

    /**
     * Concatenates rowLen bytes from each of the first count rows into dst at start and returns
     * the next free position.
     */
    public static int gatherBytes(byte[][] rows, int count, int rowLen, byte[] dst, int start) {
        int pos = start;
        for (int row = 0; row < count; row++) {
            System.arraycopy(rows[row], 0, dst, pos, rowLen);
            pos += rowLen;
        }

        return pos;
    }

    /**
     * Copies from the lowest index up, so if src and dst are one array and dstStart > srcStart,
     * values already written are copied again instead of being shifted.
     */
    public static void copyInts(int[] src, int srcStart, int[] dst, int dstStart, int len) {
        for (int l = 0; l < len; l++) {
            dst[l + dstStart] = src[l + srcStart];
        }

    }

    /**
     * Stops at the first zero byte within len; if none is found, all len bytes are used. Decoding
     * uses the platform default charset.
     */
    public static String readCStringAt(byte[] buf, int bufStart, int len) {
        int actualLen = len;
        for (int i = 0; i < len; i++) {
            if (buf[i + bufStart] == 0) {
                actualLen = i;
                break;
            }
        }

        return new String(buf, bufStart, actualLen);
    }

    public static String toWideString(byte[] buffer, int start, int len) throws UnsupportedEncodingException {
        // Sized for two output bytes per input byte plus a two-byte prefix; only resultIndex bytes
        // are used in the end.
        byte[] result = new byte[buffer.length * 2 + 2];
        boolean bigEndian = false;
        int resultIndex = 2;

        // As signed bytes, -0x02 and -0x01 are 0xfe and 0xff, so the output always begins fe ff.
        result[0] = -0x02;
        result[1] = -0x01;
        for (int i = 0; i < len; i++) {
            // The checks compare i, a count from start, with len, so the pair tests hold for any
            // start.
            int pos = start + i;
            // Marker pairs are checked at every step, are not copied, and can switch the mode in
            // the middle of the input.
            if ((buffer[pos] & 0xff) == 0xfe
                    && i + 1 < len
                    && (buffer[pos + 1] & 0xff) == 0xff) {
                //found big endian marker
                bigEndian = true;
                i++;
                continue;
            }

            if ((buffer[pos] & 0xff) == 0xff
                    && i + 1 < len
                    && (buffer[pos + 1] & 0xff) == 0xfe) {
                //found little endian marker
                bigEndian = false;
                i++;
                continue;
            }

            // In big-endian mode input bytes are taken in pairs: fe ff 41 42 yields fe ff 41 42
            // after the prefix. A trailing single byte, or a last pair ending in zero, is moved to
            // the second slot with a zero in front, so fe ff 41 yields 00 41.
            if ((bigEndian)) {
                //from format:00 xx
                result[resultIndex++] = (byte) (buffer[pos] & 0xff);
                boolean oddLen = false;
                if (i + 1 < len) {
                    if (i + 1 == len - 1 && buffer[pos + 1] == 0x00) {
                        oddLen = true;
                    } else {
                        result[resultIndex++] = (byte) (buffer[pos + 1] & 0xff);
                    }
                } else {
                    oddLen = true;
                }
                //for odd length of string
                if (oddLen) {
                    result[resultIndex] = result[resultIndex - 1];
                    result[resultIndex - 1] = '\0';

                    resultIndex++;
                }
                // Skips the partner byte already consumed in this step.
                i++;
            } else {
                //from format: xx 00
                result[resultIndex++] = '\0';
                // Little-endian mode, the default, widens each input byte to 00 xx, so "AB" with
                // no marker gives fe ff 00 41 00 42.
                result[resultIndex++] = (byte) (buffer[pos] & 0xff);
            }
        }
        // ISO-8859-1 maps each byte to one char 0..255, so the returned String holds the raw
        // bytes, not the decoded UTF-16 text.
        return new String(result, 0, resultIndex, "ISO-8859-1");
    }

    /**
     * Zeroes all of out first, so every slot past new_len is zero, which gives a zero-terminated
     * string whenever new_len < out.length.
     */
    public static void copyIntoCleared(byte[] in, int begin, byte[] out, int new_len) {
        //initialize target buffer.
        SystemUtils.fillBytes(out, 0, out.length, 0);
        System.arraycopy(in, begin, out, 0, new_len);
    }

    /**
     * Pads to two lowercase hex digits for values under 16, e.g. 10 gives "0a" and 255 gives "ff";
     * callers mask with 0xff first.
     */
    public static String toHexByte(int i) {
        String hex = "";
        if (i < 0x10) {
            hex = "0";
        }
        hex += Integer.toHexString(i);
        return hex;
    }

    /**
     * Reads only ptr[0..5] and joins them as lowercase hex with dashes.
     */
    public static String formatMacDashes(byte[] ptr) {
//format: 01-23-45-67-89-0d
        String macAddress = SystemUtils.toHexByte(0xff & ptr[0]) + "-"
                + SystemUtils.toHexByte(0xff & ptr[1]) + "-"
                + SystemUtils.toHexByte(0xff & ptr[2]) + "-"
                + SystemUtils.toHexByte(0xff & ptr[3]) + "-"
                + SystemUtils.toHexByte(0xff & ptr[4]) + "-"
                + SystemUtils.toHexByte(0xff & ptr[5]);
        return macAddress;
    }

    /**
     * Same six bytes with no separators, uppercased, so the result is always 12 characters.
     */
    public static String formatMacPlain(byte[] ptr) {
//format : 0123456789AB
        return (SystemUtils.toHexByte(0xff & ptr[0])
                + SystemUtils.toHexByte(0xff & ptr[1])
                + SystemUtils.toHexByte(0xff & ptr[2])
                + SystemUtils.toHexByte(0xff & ptr[3])
                + SystemUtils.toHexByte(0xff & ptr[4])
                + SystemUtils.toHexByte(0xff & ptr[5])).toUpperCase();
    }

    /**
     * mac is zeroed first, so a string under 12 characters leaves six zero bytes. Otherwise the
     * first 12 characters are read as six hex pairs; separators are not skipped, so the dashed
     * form from formatMacDashes does not parse, while formatMacPlain output does. Non-hex text
     * throws NumberFormatException.
     */
    public static void parseMac(String str, byte[] mac) {
        SystemUtils.fillBytes(mac, 0, 6, 0);
        if (str.length() < 12) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            // The byte cast turns "ff" (255) into -1, which has the same bit pattern.
            mac[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
    }

    public static String readCString(byte[] buffer) {
        return readCStringAt(buffer, 0, buffer.length);
    }

    /**
     * Zeroes buffer and writes the default-charset bytes of capational; a terminating zero remains
     * only if the content is shorter than buffer.
     */
    public static void writeCString(byte[] buffer, String capational) {
        byte[] content = capational.getBytes();
        copyIntoCleared(content, 0, buffer, content.length);
    }

    public static String formatDate(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1; no fields are zero-padded.
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DAY_OF_MONTH);
        return "" + year + "/" + month + "/" + date;
    }

    /**
     * Splits the bytes on '/', ':', space or NUL and fills year, month, day, hour, minute and
     * second in that order, so input shaped like "a/b/c d:e:f" yields six fields.
     */
    public static Calendar parseDate(byte[] buf, int start, int len) {
        int day = 0;
        int hour = 0;
        int year = 0;
        int field = 0;
        int minute = 0;
        int month = 0;
        // -1 marks the seconds as not yet parsed, so the text left after the loop can be used for
        // them.
        int second = -1;
        int digits = 0;
        String s = "";
        for (int pos = start; pos < start + len; pos++) {
            if (((buf[pos] == '/') || (buf[pos] == ':') || (buf[pos] == ' ') || (buf[pos] == '\0'))) {
                switch (field) {
                    case 0:
                        year = Integer.parseInt(s);
                        break;

                    case 1:
                        month = Integer.parseInt(s);
                        break;

                    case 2:
                        day = Integer.parseInt(s);
                        break;

                    case 3:
                        hour = Integer.parseInt(s);
                        break;

                    case 4:
                        minute = Integer.parseInt(s);
                        break;

                    case 5:
                        second = Integer.parseInt(s);
                        // Moving pos to the end stops the loop after the sixth field, so any bytes
                        // after it are ignored.
                        pos = start + len;
                        break;
                }
                field++;
                digits = 0;
                s = "";
            } else if (digits < 4) {
                s += (char) buf[pos];
                digits++;
            }
        }

        if (second == -1) {
            // Whatever token is pending at the end is taken as seconds, even if fewer than six
            // fields came before it.
            second = Integer.parseInt(s);
        }
        Calendar calendar = Calendar.getInstance();
        // month - 1 converts back to the zero-based month; milliseconds keep the current time's
        // value because getInstance starts at now and set leaves them alone.
        calendar.set(year, month - 1, day, hour, minute, second);

        return calendar;
    }

    /**
     * Returns null for a missing, unreadable or larger-than-maxSize file; otherwise the buffer has
     * exactly file.length() bytes. An IOException after allocation is logged and the buffer is
     * still returned.
     */
    public static byte[] readFileBytes(String s, int maxSize) {
        File file = null;
        FileInputStream in = null;
        byte[] buffer = null;
        try {
            file = new File(s);
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            long fileSize = file.length();
            if (fileSize > maxSize) {
                return null;
            }
            buffer = new byte[(int) fileSize];
            in = new FileInputStream(file);
            in.read(buffer);
            in.close();
        } catch (IOException ex) {
            Logger.getLogger(SystemUtils.class.getName()).log(Level.SEVERE, null, ex);
        }

        return buffer;
    }

    /**
     * Prints bytes 3 down to 0 and has the same output as ipv4ToStringLE.
     */
    public static String ipv4ToStringReversed(byte[] ipv4) {
        String ip = "";
        int i;
        for (i = 3; i >= 0; i--) {
            int tmp = ipv4[i] & 0xff;
            ip += "" + tmp;
            if (i > 0) {
                ip += ".";
            }
        }
        return ip;
    }

    public static void showMessage(Component parent, Object msg, String title, int messageType) {
        // Only String messages are translated; other objects such as components are shown as they
        // are. The title is always translated.
        if (msg instanceof String) {
            msg = AppState.getInstance().translate((String) msg);
        }
        JOptionPane.showMessageDialog(parent, msg, AppState.getInstance().translate(title), messageType);
    }

    public static int showOptionMessage(Component parent, Object msg, String title, int optionType, int messageType) {
        if (msg instanceof String) {
            msg = AppState.getInstance().translate((String) msg);
        }
        int result = JOptionPane.showOptionDialog(
                parent,
                msg, AppState.getInstance().translate(title), optionType, messageType, null, null, null);
        // JOptionPane's chosen option index, or CLOSED_OPTION (-1) when the dialog is closed
        // without a choice.
        return result;
    }

    public static Insets getScreenInsets2(Component peer) {
        Insets insets = null;
        try {
            GraphicsConfiguration gc = peer.getGraphicsConfiguration();
            insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        } catch (Exception ex) {

        }
        // Any exception from the lookup, or a null result, yields zero insets, so callers always
        // get an object they can subtract.
        if (insets == null) {
            insets = new Insets(0, 0, 0, 0);
        }
        return insets;
    }

    // Intentionally does nothing.
    public static void dumpBytes(byte[] buf, int offset, int len) {
    }

    /**
     * Needs at least three dot-separated parts, otherwise returns 0. The major part contributes
     * one digit: its first character, or its second when it has two. "1.6.0" gives 16000, "10.2.3"
     * gives 0 + 2000 + 300 = 2300, and a third part such as "0_45" throws NumberFormatException.
     */
    public static int parseVersionNumber(String verStr) {
        String[] v = verStr.split("\\.");
        int vInt = 0;
        if (v.length >= 3) {
            String verMajor = v[0];

            String m0 = verMajor.substring(0, 1);
            if (verMajor.toCharArray().length == 2) {
                m0 = verMajor.substring(1, 2);
            }

            vInt = Integer.parseInt(m0) * 10000
                    + Integer.parseInt(v[1]) * 1000
                    + Integer.parseInt(v[2]) * 100;
        }

        return vInt;
    }

    public static String getJarPathOfClass(Class clazz) {
        try {
            // toURI().getPath() decodes escapes such as %20 into plain characters.
            String path = clazz.getProtectionDomain().getCodeSource()
                    .getLocation().toURI().getPath();
            File f = new File(path);
            // A class loaded from a directory has a directory location, so the method returns null
            // unless the location is a file.
            if (f.isFile()) {
                return path;
            }
            return null;

        } catch (URISyntaxException ex) {

        }

        return null;
    }

    public static String readManifestAttribute(String jarPath, String key) {
        String val = null;
        try {
            JarFile jarFile = new JarFile(jarPath);
            Manifest manifest = jarFile.getManifest();
            // A jar without a manifest makes getManifest return null; the resulting exception is
            // caught, and the method returns null like any other failure.
            Attributes manifestAttributes = manifest.getMainAttributes();
            val = manifestAttributes.getValue(key);
        } catch (Exception ex) {
        }

        return val;
    }

    /**
     * Logs each main manifest attribute as name:value between separator lines; a failure after the
     * header lines silently stops the output.
     */
    public static void logManifest(String jarPath) {
        try {
            ClientContext.getInstance().getSession().logInfo("===========================");
            ClientContext.getInstance().getSession().logInfo("Jar File:" + jarPath);
            JarFile jarFile = new JarFile(jarPath);
            Manifest manifest = jarFile.getManifest();
            Attributes manifestAttributes = manifest.getMainAttributes();
            // keySet is declared as Set of Object; the double cast just views its entries as
            // Attributes.Name.
            Set<Attributes.Name> keySet = (Set<Attributes.Name>) (Set) manifestAttributes.keySet();
            for (Attributes.Name key : keySet) {
                String val = manifestAttributes.getValue(key);
                ClientContext.getInstance().getSession().logInfo(key + ":" + val);
            }

            ClientContext.getInstance().getSession().logInfo("===========================");
        } catch (Exception ex) {
        }

    }

    public static void bindEscapeButton(JRootPane root, JButton okButton, JButton cancelButton) {
        // Enter in the root pane presses okButton.
        root.setDefaultButton(okButton);
        if (cancelButton != null) {
            String actionCommandKey = cancelButton.getActionCommand();
            // Escape anywhere in the focused window is mapped to the cancel button's action
            // command, which then serves as the ActionMap key below.
            root.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), actionCommandKey);

            // The listener array is taken now, so listeners added to the cancel button later are
            // not passed to ActionListenerForwarder.
            ActionListener[] listeners = cancelButton.getActionListeners();
            ActionListenerForwarder alf = new ActionListenerForwarder(listeners);
            root.getActionMap().put(actionCommandKey, alf);
        }

    }

    public static Rectangle getMaxWindowBounds() {
        GraphicsEnvironment ge = GraphicsEnvironment
                .getLocalGraphicsEnvironment();

        // Screen area available to windows on the main display, excluding areas such as taskbars.
        return ge.getMaximumWindowBounds();
    }

    /**
     * Width and height of the default screen's current display mode in pixels; x and y stay 0, so
     * the additions leave w and h unchanged.
     */
    public static Dimension getScreenDimension() {
        Dimension d = new Dimension(0, 0);
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice defaultDevice = graphicsEnvironment.getDefaultScreenDevice();

        defaultDevice.getDefaultConfiguration();
        DisplayMode displayMode = defaultDevice.getDisplayMode();

        int x = 0;
        int y = 0;

        int w = displayMode.getWidth();
        int h = displayMode.getHeight();
        w = w + x;
        h = h + y;
        d.setSize(w, h);

        return d;
    }

    // With root 2: type 2 picks a directory, type 1 a file through an ISO image filter; otherwise files and directories.
    public static String chooseFile(Component parent, int root, int type) {
        int result;
        JFileChooser jc = null;
        // jc is always null here, so a new chooser is built on every call and only lastDirectory
        // carries over.
        if (jc == null) {
            jc = new JFileChooser();
        }
        jc.setCurrentDirectory(new File(lastDirectory));
        String title = "Choose file";
        // Files and directories are the default mode; only root 2 with type 1 or 2 narrows it.
        jc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jc.resetChoosableFileFilters();
        if (root == 2) {
            if (type == 2) {
                jc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                title = "Choose directory";
            } else if (type == 1) {
                jc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jc.setFileFilter(new ExtensionFileFilter("iso", "*.iso"));
            }
        }
        // title is passed as the approve button text.
        result = jc.showDialog(parent, title);

        if (result == JFileChooser.APPROVE_OPTION) {
            //update the last used directory by user.
            if (jc.getSelectedFile().isDirectory()) {
                lastDirectory = jc.getSelectedFile().getPath();
            } else {
                lastDirectory = jc.getSelectedFile().getParent();
            }
            return jc.getSelectedFile().getPath();
        }
        // Cancel, close or error returns null and leaves lastDirectory unchanged.
        return null;
    }

    /**
     * Two lowercase hex digits per byte; if the range runs off the array, the digits built so far
     * are returned.
     */
    public static String bytesToHex(byte[] src, int begin, int size) {
        String result = "";
        try {
            for (int i = 0; i < size; i++) {
                String tmp = Integer.toHexString(src[i + begin] & 0xff);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                result += tmp;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        return result;
    }

    public static byte[] readResourceBytes(String resource) {
        byte[] bytes = null;
        try {
            // getResource resolves a name without a leading "/" relative to this class's package;
            // a missing resource gives a null url, and the resulting exception makes the method
            // return null.
            URL url = SystemUtils.class.getResource(resource);
            InputStream stream = null;
            stream = url.openStream();
            // The array is sized from available(), and the loop keeps reading until that many
            // bytes are in.
            int available = stream.available();
            bytes = new byte[available];
            int counter = 0;
            while (counter < available) {
                counter += stream.read(bytes, counter, available - counter);
            }
            stream.close();
        } catch (Exception ex) {
        }
        return bytes;
    }

    public static String bytesToDottedDecimal(byte[] src, int begin, int size) {
        String result = "";
        try {
            for (int i = 0; i < size; i++) {
                String tmp = Integer.toString(((int) src[i + begin] & 0xff), 10);
                result += tmp + ".";
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Both buffers get 32 extra bytes so what the two ciphers add fits past
     * inSize.
     */
    public static int cipherBlock(CipherKey cipherKey, BlockCipher cipher, byte[] in, int inOffset, byte[] out, int outOffset, int inSize) {
        // Both buffers are local, and out is written only after both encrypt calls return.
        byte[] inBuffer = new byte[inSize + 32];
        byte[] outBuffer = new byte[inSize + 32];
        //outBuffer should be enough.

        int inOffsetDst = cipherKey.encrypt(inBuffer, 0, in, inOffset, inSize);
        // The return value of cipherKey.encrypt is the offset in inBuffer where cipher.encrypt
        // starts reading. The size cipher.encrypt returns is both the number of bytes copied to
        // out and this method's result, so out needs that much room after outOffset.
        int outSize = cipher.encrypt(inBuffer, inOffsetDst, outBuffer);
        System.arraycopy(outBuffer, 0, out, outOffset, outSize);

        return outSize;
    }

    /**
     * The raster must be backed by a DataBufferInt, whose row stride is the raster width and whose
     * origin is data index 0. The w by h block at (x, y) is copied row by row into buf with stride
     * w; for width 100, x 10 and y 5, row i starts at 10 + (5 + i) * 100.
     */
    public static void readRasterRegion(Raster raster, int x, int y, int w, int h,
            int[] buf) {
        int raster_width = raster.getWidth();
        int[] raster_data = ((DataBufferInt) raster.getDataBuffer()).getData();
        for (int i = 0; i < h; i++) {
            System.arraycopy(raster_data, x + (y + i) * raster_width, buf, i * w, w);
        }
    }

    /**
     * Reverse of readRasterRegion: buf rows of width w are written into the raster's int data,
     * starting with the bottom row.
     */
    public static void writeRasterRegion(WritableRaster raster, int x, int y, int w, int h,
            int[] buf) {
        int raster_width = raster.getWidth();
        int[] raster_data = ((DataBufferInt) raster.getDataBuffer()).getData();
        for (int i = h - 1; i >= 0; i--) {
            System.arraycopy(buf, i * w, raster_data, x + (y + i) * raster_width, w);
        }
    }

    // 15-bit pixel: 5 bits each of red, green and blue
    public static Color rgb555ToColor(int pixel) {
        // Each five-bit channel is shifted left by 3, giving 0..248, so 0x7fff maps to (248, 248,
        // 248).
        return new Color((((pixel >> 10) & 0x1f) << 3),
                (((pixel >> 5) & 0x1f) << 3),
                ((pixel & 0x1f) << 3));
    }

    /**
     * Paints the whole image opaque black; a null image is ignored.
     */
    public static void clearImage(BufferedImage img) {
        if (img == null) {
            return;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.black);
        g2.fillRect(0, 0, width, height);
        g2.dispose();
    }

    public static boolean isJava16OrLater() {
        String ver = System.getProperty("java.version");
        if (ver != null) {
            // Parses the first three characters as a float: "1.8.0" gives 1.8 and "17.0.1" gives
            // "17." = 17.0, both true. A non-numeric prefix throws NumberFormatException, which is
            // not caught.
            if (Float.parseFloat(ver.substring(0, Math.min(3, ver.length()))) >= 1.6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the desktop to open the path with its associated application; any failure, including an
     * unsupported Desktop, returns false.
     */
    private static boolean openWithFileOpener(String s) {
        try {
            Desktop.getDesktop().open(new File(s));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean openUrl(String s) {
        try {
            // A browse that fails, or a URI that does not parse, falls through to opening s as a
            // local file path.
            if (isJava16OrLater()) {
                ClientContext.getInstance().getSession().logInfo("Open url:" + s);
                Desktop desktop = Desktop.getDesktop();
                desktop.browse(new URI(s));
                return true;
            }
        } catch (Exception ex) {

        }
        return openWithFileOpener(s);
    }

    /**
     * Returns "" for null, non-positive len, or text that starts with NUL. Text is cut at the
     * first NUL. A leading fe ff selects the UTF-16 path, which relies on encodeTextBytes having
     * removed every zero byte; any other text is read as ISO-8859-1.
     */
    public static String decodeTextBytes(byte[] buffer, int begin, int len) {
        if (!(len > 0 && buffer != null)) {
            return "";
        }
        int realLen = len;
        for (int i = 0; i < len; i++) {
            if (buffer[i + begin] == '\0') {
                realLen = i;
                break;
            }
        }
        len = realLen;

        if (len <= 0) {
            return "";
        }
        try {
            //remove postfix 0
            if (buffer[begin + len - 1] == '\0') {
                len--;
            }
            if (buffer[begin] == (byte) 0xfe && buffer[begin + 1] == (byte) 0xff) {
                // undo encodeTextBytes: 0x02 stands for 0x00, 0xf1 marks a byte shifted out of a zero slot
                byte[] text = new byte[len];
                System.arraycopy(buffer, begin, text, 0, len);
                // Starts at 2 to skip the fe ff prefix and walks two-byte units: 02 41 becomes 00
                // 41 ('A'), and f1 02 becomes 02 00 (U+0200).
                for (int i = 2; i + 1 < len; i += 2) {
                    if (text[i] == (byte) (0x02)) {
                        text[i] = (byte) (0x00);
                    } else if (text[i] == (byte) (0xf1)) {
                        text[i] = text[i + 1];
                        text[i + 1] = (byte) (0x00);
                    }
                }
                // The UTF-16 decoder reads the leading fe ff as a big-endian byte order mark.
                return new String(text, 0, len, "UTF-16");
            } else {
                return new String(buffer, begin, len, "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return null;
    }

    /**
     * Compares each char with 256, so only chars above 256 count as wide.
     */
    public static boolean hasWideChars(String text) {
        boolean result = false;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((int) chars[i] > 256) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Wide text is encoded as UTF-16, which Java writes big-endian after an fe ff mark. Every zero
     * byte is then replaced so the result contains no NUL that decodeTextBytes would stop at.
     * Other text becomes one ISO-8859-1 byte per char. Any exception returns null.
     */
    public static byte[] encodeTextBytes(String text) {
        byte[] buffer = null;
        int bufferSize = 0;
        try {
            boolean wide = hasWideChars(text);
            if (wide) {
                byte[] tmp = text.getBytes("UTF-16");
                bufferSize = tmp.length;

                buffer = new byte[bufferSize];

                System.arraycopy(tmp, 0, buffer, 0, tmp.length);

                // replace zero bytes: 0x02 for a leading zero, 0xf1 plus shifted byte for a trailing zero
                for (int i = 0; i < tmp.length; i += 2) {
                    if (buffer[i] == (byte) (0x00)) {
                        buffer[i] = (byte) (0x02);
                    } else if (buffer[i + 1] == (byte) (0x00)) {
                        buffer[i + 1] = buffer[i];
                        buffer[i] = (byte) (0xf1);
                    }
                }
            } else {
                buffer = text.getBytes("ISO-8859-1");
                bufferSize = buffer.length;
            }

        } catch (Exception ex) {
        }

        return buffer;
    }

    public static String getCurrentDirPath() {
        try {
            File cwd = new File(".");
            // Resolves "." against the working directory; on IOException it logs and returns "".
            return cwd.getCanonicalPath();
        } catch (IOException ex) {
            Logger.getLogger(SystemUtils.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     * Logs each entry of the zip through the session logger, in the order the zip lists them.
     */
    public static void listZipEntries(String zipFile) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        Enumeration entries = zf.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            ClientContext.getInstance().getSession().logInfo(entry);
        }
        zf.close();
    }

    /**
     * Copies the named entry to dst in 2048-byte chunks. Returns false if the entry is missing or
     * any exception occurs, and true once the output is flushed and closed.
     */
    public static boolean extractJarEntry(String jarFile, String name, String dst) {
        try {
            ClientContext.getInstance().getSession().logInfo("Extrace " + name + " from jar " + jarFile + " to " + dst);

            JarFile vnclib_jar = new JarFile(jarFile);
            ZipEntry vnclib_dll_entry = vnclib_jar.getEntry(name);
            if (vnclib_dll_entry == null) {
                return false;
            }
            File vnclib_dll = new File(dst);

            InputStream ins = new BufferedInputStream(
                    vnclib_jar.getInputStream(vnclib_dll_entry));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(vnclib_dll));
            byte[] buf = new byte[2048];
            int len;
            while ((len = ins.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            ins.close();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Falls back to "." and always ends with a separator, so callers can append a file name
     * directly.
     */
    public static String getTempDirPath() {
        String tmpDir = System.getProperty("java.io.tmpdir");
        if (tmpDir == null || tmpDir.length() == 0) {
            tmpDir = ".";
        }

        if (!tmpDir.endsWith("/") && !tmpDir.endsWith("\\")) {
            tmpDir += System.getProperty("file.separator");
        }
        return tmpDir;
    }

    /**
     * Looks for the MAC of the non-loopback interface that owns targetAddr; if none matches, it
     * keeps the first non-null hardware address seen; with no address at all, or on Java before
     * 1.6, it returns six zero bytes.
     */
    public static byte[] getMacAddress(byte[] targetAddr) {
        byte[] mac = null;
        if (isJava16OrLater()) {

            try {
                Enumeration<NetworkInterface> interfaces
                        = NetworkInterface.getNetworkInterfaces();
                boolean foundLocalAddress = false;
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) {
                        continue;    // skip the loopback interface
                    }
                    Enumeration inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress ipAddress = (InetAddress) inetAddresses.nextElement();
                        byte[] addr = ipAddress.getAddress();
                        // Compares targetAddr.length bytes, so a 4-byte target checks only the
                        // first four bytes of an IPv6 address, and a 16-byte target never matches
                        // a 4-byte IPv4 address.
                        if (regionMatches(addr, 0, targetAddr, 0, targetAddr.length)) {
                            foundLocalAddress = true;
                            break;
                        }
                    }
                    byte[] _mac = networkInterface.getHardwareAddress();
                    if (_mac != null) {
                        // foundLocalAddress is never reset, so if the matching interface has no
                        // hardware address, the next interface that has one is chosen and the loop
                        // stops.
                        if (foundLocalAddress || mac == null) {
                            mac = _mac;
                        }
                        if (foundLocalAddress) {
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mac == null) {
            mac = new byte[6];
        }
        return mac;
    }

    public static String getUrlFileName(String url) {
        try {
            URL objUrl = new URL(url);
            String path = objUrl.getFile();
            // For a path ending /a/b.zip this gives "b.zip"; getFile includes any query string,
            // which stays attached. A malformed URL is logged and gives "".
            return path.substring(path.lastIndexOf("/") + 1);
        } catch (MalformedURLException ex) {
            Logger.getLogger(SystemUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    public static boolean downloadFile(String url, String dstDir, final CancelCheck cancelCheck) {
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        String tempName = "";
        String realTarget = "";
        try {
            ClientContext.getInstance().getSession().logInfo("Download url:" + url);
            URL objUrl = new URL(url);
            // dstDir is joined directly, so it must end with a separator, as getTempDirPath's
            // result does.
            tempName = dstDir + getUrlFileName(url) + ".tmp";
            realTarget = dstDir + getUrlFileName(url);

            ClientContext.getInstance().getSession().logInfo("to :" + tempName);
            in = objUrl.openStream();
            out = new FileOutputStream(tempName);
            // Read bytes to the buffer
            byte[] bytesIn = new byte[2048];
            int bytesRead;
            while ((bytesRead = in.read(bytesIn)) >= 0) {
                out.write(bytesIn, 0, bytesRead);
                // Cancellation is checked after each chunk is written, so at most one more chunk
                // lands after a cancel request.
                if (cancelCheck != null && cancelCheck.isCancelled()) {
                    break;
                }
            }
            success = true;
            // A cancel sets success to false, so the .tmp file is not renamed and stays on disk.
            if (cancelCheck != null && cancelCheck.isCancelled()) {
                success = false;
            }
        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }

            } catch (IOException ex1) {
            }
        }

        if (success) {
            // The final name is used only after the streams are closed and no exception or cancel
            // occurred.
            new File(tempName).renameTo(new File(realTarget));
        }
        return success;

    }

    public static void copyToClipboard(String string, ClipboardOwner cbo) {
        StringSelection stringSelection = new StringSelection(string);
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // cbo is told through lostOwnership when another owner replaces this text.
        cb.setContents(stringSelection, cbo);
    }

    public static String readClipboardText() {
        String text = "";
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable data = cb.getContents(null);
        // Returns "" when the clipboard is empty, holds no text flavor, or the read fails.
        boolean hasTransferableText = (data != null) && data.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                text = (String) data.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException ex) {
            } catch (IOException ex) {
            }
        }
        return text;
    }

    public static void printMemoryUsage() {
        System.out.println("Memory:");
        // Values are in KiB. Used memory is total minus free heap, with each figure read in a
        // separate call.
        System.out.println("\ttotalMemory:" + Runtime.getRuntime().totalMemory() / 1024 + "(K)");
        System.out.println("\tmaxMemory:" + Runtime.getRuntime().maxMemory() / 1024 + "(K)");
        System.out.println("\tfreeMemory:" + Runtime.getRuntime().freeMemory() / 1024 + "(K)");
        System.out.println("\tUsed Memory:" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + "(K)");

    }

    /**
     * Returns the index of the first screen whose bounds contain point, in desktop-wide
     * coordinates; returns -1 when none does or the lookup fails.
     */
    static int findScreenIndex(Point point) {
        int result = -1;
        try {
            GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = environment.getScreenDevices();
            if (gs != null) {
                for (int i = 0; i < gs.length; i++) {
                    GraphicsConfiguration gc = gs[i].getDefaultConfiguration();
                    Rectangle bounds = gc.getBounds();
                    if (bounds.contains(point)) {
                        result = i;
                        break;
                    }

                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    public static int getScreenIndex(Point point) {
        int result = findScreenIndex(point);
        // A point on no screen falls back to screen 0.
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns the top-left corner that centers a width by height window on the given screen, or
     * null when screenIndex is not below the screen count.
     */
    public static Point centerPointOnScreen(int screenIndex, int width, int height) {
        Point p = new Point(0, 0);
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = environment.getScreenDevices();

        if (gs != null && gs.length > screenIndex) {
            GraphicsConfiguration gc = gs[screenIndex].getDefaultConfiguration();
            Rectangle bounds = gc.getBounds();
            p.x = bounds.x + (bounds.width - width) / 2;
            p.y = bounds.y + (bounds.height - height) / 2;
            // The clamp compares with 0, not with the screen's own origin.
            if (p.x < 0) {
                p.x = 0;
            }
            if (p.y < 0) {
                p.y = 0;
            }

            return p;
        } else {
            return null;
        }
    }

    public static void setSliderLabels(JSlider slider, String topString, String lastString) {
        // The first label enumerated gets topString, the last gets lastString, and the text of the
        // others is cleared; a table with a single label gets only topString.
        Enumeration en = slider.getLabelTable().keys();
        int i = 0;
        while (en.hasMoreElements()) {
            Integer k = (Integer) en.nextElement();
            JLabel label = (JLabel) slider.getLabelTable().get(k);
            if (i == 0) {
                label.setText(topString);
                label.setSize(100, 20);
            } else if (!en.hasMoreElements()) {
                //last label.
                label.setText(lastString);
            } else {
                label.setText(null);
            }
            i++;
        }
    }

    public static void exitProcess(int i) {
        // Ends the JVM with status i; the call does not return.
        System.exit(i);
    }

    public static void logMouseMotionListeners(MouseMotionListener[] ml) {
        // Logs one line per listener through SettingsRegistry.settingListener with first argument
        // 0, or a single line for a null or empty array.
        if (ml != null && ml.length != 0) {
            for (int i = 0; i < ml.length; i++) {
                SettingsRegistry.settingListener.showText(0, "mouse motion listener " + i + "," + ml[i]);
            }
        } else {
            SettingsRegistry.settingListener.showText(0, "mouse motion is null: ");
        }
    }

}
