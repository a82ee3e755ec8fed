/*
 * Static helpers shared across the package. They pack and unpack integers in big- and
 * little-endian order at array offsets, and format and parse byte strings, dotted addresses, MAC
 * values, dates and version numbers. A few add file, jar, thread and Swing dialog conveniences.
 * Most methods keep no state; the exceptions are the three OS flags, which stay false until initOs
 * runs. The string helpers build on each other: readCString backs bytesToString, copyPadded backs
 * writeStringInto, and decodeString undoes the escaped UTF-16 form that encodeString produces.
 */
package alvodor;

import com.obterel.javaclient.AppState;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class ByteUtil {

    /**
     * Reverses the byte order of a 32-bit value, so 0x11223344 becomes 0x44332211; the last term
     * masks after the arithmetic shift so a negative input does not spread sign bits into the low
     * byte.
     */
    public static int swapInt(int valIn) {
        int swappedVal = 0;

        swappedVal = ((valIn & 0xFF)<<24) |
                    (((valIn>>8) & 0xFF)<<16) |
                    (((valIn>>16) & 0xFF)<<8) |
                    ((valIn>>24) & 0xFF);
                
                
        return swappedVal;        
    }
    
    // unsigned 16 bit ( 2 bytes )
    public static int readShortBE(byte[] array, int offset) {
        // Each byte is masked with 0xff before shifting because Java bytes are signed; without the
        // mask a byte 0x80 would widen to 0xFFFFFF80 and corrupt the upper bits. Example: bytes
        // 0x12, 0x34 give 0x1234, which is 4660.
        return (((int)array[offset] & 0xff) << 8) | ((int)array[offset+1] & 0xff);
    }
    
    // signed 32 bit (4 bytes )
    public static int readIntBE(byte[] array, int offset) {
        // The byte at offset lands in the top 8 bits and so carries the sign: bytes 0x80, 0x00,
        // 0x00, 0x01 give 0x80000001, which is -2147483647.
        return (((int)array[offset] & 0xff) << 24) | (((int)array[offset+1] & 0xff) << 16) |
                (((int)array[offset+2] & 0xff) << 8) | ((int)array[offset+3] & 0xff);
    }
    
    // unsigned 16 bit ( 2 bytes )
    public static int readShortLE(byte[] array, int offset) {
        // Same as readShortBE with the byte order flipped, so bytes 0x34, 0x12 at offset and
        // offset+1 give 0x1234.
        return (((int)array[offset+1] & 0xff) << 8) | ((int)array[offset+0] & 0xff);
    }
    
    // signed 32 bit (4 bytes )
    public static int readIntLE(byte[] array, int offset) {
        return (((int)array[offset+3] & 0xff) << 24) | (((int)array[offset+2] & 0xff) << 16) |
                (((int)array[offset+1] & 0xff) << 8) | ((int)array[offset+0] & 0xff);
    }
    
    /**
     * Reads numInts consecutive little-endian ints into dst from dstOffset and returns the source
     * offset just past the last one, so calls can be chained; reading 3 ints from offset 10
     * returns 22, and numInts 0 returns offset unchanged.
     */
    public static int readInts(byte[] array, int offset, int[] dst, int dstOffset, int numInts) {
        int j;
        for(j=0;j<numInts;j++) {
            dst[dstOffset+j] = readIntLE(array, offset);
            offset+=4;
        }
        return offset;
    }
    
    // unsigned 16 bit ( 2 bytes )
    public static void writeShortBE(byte[] array, int offset, int val) {
        // Only the low 16 bits of val are stored, so 0x12345 is written as 0x23, 0x45.
        array[offset] = (byte)((val >> 8) & 0xff);
        array[offset+1] = (byte)(val & 0xff);
    }
    
    // signed 32 bit (4 bytes )
    public static void writeIntBE(byte[] array, int offset, int val) {
        // Most significant byte first; each cast to byte keeps just the masked 8 bits.
        array[offset+0] = (byte)((val >> 24) & 0xff );
        array[offset+1] = (byte)((val >> 16) & 0xff);
        array[offset+2] = (byte)((val >> 8) & 0xff);
        array[offset+3] = (byte)((val ) & 0xff);
    }

    // unsigned 16 bit ( 2 bytes )
    public static void writeShortLE(byte[] array, int offset, int val) {
        array[offset] = (byte)((val) & 0xff );
        array[offset+1] = (byte)((val & 0xff00) >> 8);
    }
    
    // signed 32 bit (4 bytes )
    public static void writeIntLE(byte[] array, int offset, int val) {
        array[offset+0] = (byte)((val)&0xff );
        array[offset+1] = (byte)((val & 0xff00) >> 8);
        array[offset+2] = (byte)((val & 0xff0000) >> 16);
        // Because >> is arithmetic, a negative val leaves sign bits above bit 7 after the shift;
        // the byte cast drops them, so the stored byte is still the top byte of val.
        array[offset+3] = (byte)((val & 0xff000000) >> 24);
    }
    
    public static String ipAddressAt(byte[] array, int offset) {
        // Each byte is masked to 0..255 before formatting, so a stored 0xFF prints as 255 rather
        // than -1; the four bytes are taken in array order from offset.
        return Integer.toString((int)array[offset+0]&0xff)+"."+
               Integer.toString((int)array[offset+1]&0xff)+"."+
               Integer.toString((int)array[offset+2]&0xff)+"."+
               Integer.toString((int)array[offset+3]&0xff);
    }

    public static String ipAddress(byte[] array) {
        return ipAddressAt(array, 0);
    }

    /**
     * Same dotted form as ipAddress but printed from byte 3 down to byte 0, for values stored
     * least significant byte first; it always reads the first four bytes.
     */
    public static String ipAddressReversed(byte[] array) {
        int offset=0;

        return Integer.toString((int)array[offset+3]&0xff)+"."+
               Integer.toString((int)array[offset+2]&0xff)+"."+
               Integer.toString((int)array[offset+1]&0xff)+"."+
               Integer.toString((int)array[offset]&0xff);
    }

    public static void copyStringBytes(String s, byte[] dst, int len) {
        copyStringRange(s, 0, dst, 0, len);
    }

    public static void copyStringBytesAt(String s, byte[] dst, int off, int len) {
        copyStringRange(s, 0, dst, off, len);
    }

    /**
     * Encodes s with the platform default charset and copies len of the encoded bytes, so len
     * counts bytes, not characters; System.arraycopy throws IndexOutOfBoundsException if the
     * encoding is shorter than srcOffset+len or dst lacks room.
     */
    public static void copyStringRange(String s, int srcOffset, byte[] dst, int dstOffset, int len) {
        System.arraycopy(s.getBytes(), srcOffset, dst, dstOffset, len);
    }

    /**
     * Stores the low 8 bits of val into dst[offset] through dst[offset+len-1]; a len of 0 or less
     * writes nothing.
     */
    public static void fillBytes(byte[] dst, int offset, int len, int val) {
        for(int j=offset;j<offset+len;j++) {
            dst[j] = (byte)val;
        }
    }

    public static boolean regionMatches(byte[] b1, int b1off, byte[] b2, int b2off, int len) {
        // Returns false instead of throwing when either range would run past its array, so a short
        // buffer simply fails to match; len 0 returns true when neither offset is beyond its
        // array's length.
        if(b1.length < b1off+len || b2.length < b2off+len) return false;

        for(int j=0;j<len;j++) {
            if(b1[j+b1off] != b2[j+b2off]) return false;
        }

        return true;
    }

    public static void waitOn(Object obj) {
        // wait must be called while holding obj's monitor or it throws
        // IllegalMonitorStateException; the lock is released during the wait and retaken before
        // returning. An interrupt is logged and the method returns as though notified.
        synchronized(obj) {
            try {
                obj.wait();
            } catch(InterruptedException e) {
                Logger.getLogger(ByteUtil.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /**
     * Counterpart of waitOn: wakes every thread waiting on obj, and takes the same monitor for the
     * same reason.
     */
    public static void notifyAllOn(Object obj) {
        synchronized(obj) {
            obj.notifyAll();
        }
    }

    public static String buildTimestampedPath(String dirName, String extension) {
        // A null or empty directory becomes the current directory, and a separator is added only
        // when the name does not already end in a slash or backslash, so "logs" and "logs/" both
        // end with one separator.
        if(dirName == null || dirName.equals("")) dirName = ".";

        if(!dirName.endsWith("/") && !dirName.endsWith("\\")) dirName += System.getProperty("file.separator");

        // The quoted parts are literal text, so the name reads "Date=" and year-month-day, then ",
        // time=" and hour-minute-second-fraction; kk counts hours 1 to 24, so the midnight hour
        // prints as 24, and SSSS pads milliseconds to four digits.
        SimpleDateFormat formatter = new SimpleDateFormat("'Date='yyyy-MM-dd', time='kk-mm-ss-SSSS");
        String time = formatter.format(new Date());
        
        return dirName+time+'.'+extension;
    }

    /**
     * Written only by detectOs and only ever set to true; all three stay false until initOs runs,
     * and stay false for a system name matching none of the three tests.
     */
    private static boolean solarisDetected = false;
    private static boolean windowsDetected = false;
    private static boolean macDetected = false;

    private static void detectOs() {
        String os = System.getProperty("os.name");

        // Solaris needs a whole-name case-insensitive match, while Windows and Mac only need the
        // name to start with that word.
        if(os.equalsIgnoreCase("Solaris")) {
            solarisDetected = true;
        } else if(os.startsWith("Windows")) {
            windowsDetected = true;
        } else if(os.startsWith("Mac")) {
            macDetected = true;
        }
    }

    public static boolean isSolaris() { return solarisDetected; }
    public static boolean isWindows() { return windowsDetected; }
    public static boolean isMac() { return macDetected; }

    public static void initOs() {
        detectOs();
    }
    
    public static void sleepMillis(long ms) {
        // An interrupt ends the sleep early and the method returns normally.
        try { Thread.sleep(ms); } catch(InterruptedException e) {}
    }

    /**
     * Copies numChunks slices of chunkSize bytes from input into output[0], output[1] and so on,
     * and returns the input position after the last slice; 3 chunks of 4 bytes from offset 0
     * return 12. Every output[j] must hold at least chunkSize bytes.
     */
    public static int splitIntoChunks(byte[] input, int inputOffset,
                                      byte[][] output, int numChunks, int chunkSize) {
        int j, inputPos = inputOffset;

        for(j=0;j<numChunks;j++) {
            System.arraycopy(input, inputPos, output[j], 0, chunkSize);

            inputPos += chunkSize;
        }

        return inputPos;
    }

    /**
     * Inverse of splitIntoChunks: concatenates the first chunkSize bytes of each chunk into output
     * and returns the position after the last, so output needs numChunks*chunkSize bytes from
     * outputOffset.
     */
    public static int joinChunks(byte[][] input, int numChunks, int chunkSize,
                                 byte[] output, int outputOffset) {
        int j, outputPos = outputOffset;

        for(j=0;j<numChunks;j++) {
            System.arraycopy(input[j], 0, output, outputPos, chunkSize);
            outputPos += chunkSize;
        }

        return outputPos;
    }

    public static void copyInts(int[] input, int inputOffset, int[] output, int outputOffset, int length) {
        int j;

        for(j=0;j<length;j++) {
            output[j+outputOffset] = input[j+inputOffset];
        }
    }

    /**
     * Scans at most maxLength bytes for a zero terminator and uses all maxLength bytes if none is
     * found; bytes 'A','B',0,'C' with maxLength 4 give "AB". Decoding uses the platform default
     * charset.
     */
    public static String readCString(byte[] input, int offset, int maxLength) {
        int j;
        int length = maxLength;

        for(j=0;j<maxLength;j++) {
            if(input[j+offset] == 0) {
                length = j;
                break;
            }
        }

        return new String(input, offset, length);
    }

    /**
     * dst is zeroed over its whole length before the copy, so every byte past len reads as zero
     * afterwards; len must fit in both dst and src from srcOffset.
     */
    public static void copyPadded(byte[] src, int srcOffset, byte[] dst, int len) {
        fillBytes(dst, 0, dst.length, 0);
        System.arraycopy(src, srcOffset, dst, 0, len);
    }

    /**
     * Pads 0 to 15 with a leading zero so 0..255 always gives two lowercase hex digits, e.g. 10
     * gives "0a"; callers mask with 0xFF first to stay in that range.
     */
    public static String hexByte(int val) {
        String ret = "";

        if(val < 16) ret = "0";

        return ret+Integer.toHexString(val);
    }

    /**
     * Formats the first six bytes as lowercase two-digit hex pairs joined by dashes.
     */
    public static String formatMacDashed(byte[] buf) {
        return hexByte(((int)buf[0])&0xFF)+"-"+
               hexByte(((int)buf[1])&0xFF)+"-"+
               hexByte(((int)buf[2])&0xFF)+"-"+
               hexByte(((int)buf[3])&0xFF)+"-"+
               hexByte(((int)buf[4])&0xFF)+"-"+
               hexByte(((int)buf[5])&0xFF);
    }

    /**
     * Same six bytes with no separators, uppercased at the end, giving twelve hex digits that
     * parseMac reads back.
     */
    public static String formatMacCompact(byte[] buf) {
        return (hexByte(((int)buf[0])&0xFF)+""+
                hexByte(((int)buf[1])&0xFF)+""+
                hexByte(((int)buf[2])&0xFF)+""+
                hexByte(((int)buf[3])&0xFF)+""+
                hexByte(((int)buf[4])&0xFF)+""+
                hexByte(((int)buf[5])&0xFF)).toUpperCase();
    }

    /**
     * The first six bytes of buf are cleared first, so input shorter than twelve characters leaves
     * all zeros rather than earlier contents. Each pair is parsed as hex and narrowed to a byte,
     * so "FF" stores -1; characters past the twelfth are ignored, and a pair that is not a number
     * throws NumberFormatException.
     */
    public static void parseMac(String input, byte[] buf) {
        int j;

        fillBytes(buf, 0, 6, 0);

        if(input.length() < 6*2) return;

        for(j=0;j<6;j++) {
            buf[j] = (byte)Integer.parseInt(input.substring(j*2, j*2+2), 16);
        }
    }

    /**
     * The whole buffer is the limit, so a buffer without a zero byte is decoded in full.
     */
    public static String bytesToString(byte[] buf) {
        return readCString(buf, 0, buf.length);
    }

    /**
     * Encodes with the default charset and zero-fills the rest of buf through copyPadded; an
     * encoding longer than buf makes the copy throw.
     */
    public static void writeStringInto(byte[] buf, String str) {
        byte[] raw = str.getBytes();

        copyPadded(raw, 0, buf, raw.length);
    }

    public static String formatDate(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, hence the +1; no field is zero-padded, so month 3 and day
        // 7 print as "3" and "7".
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return ""+year+"/"+month+"/"+day;
    }

    /**
     * Reads text shaped as year/month/day hour:minute:second with a small state machine: any
     * slash, colon, space or zero byte closes the current field and advances to the next, so which
     * separator appears where does not matter.
     */
    public static Calendar parseDateTime(byte[] inbuf, int inOffset, int nbytes) {
        int pos = inOffset;
        int outPos = 0;
        int state = 0;
        // sec starts at -1 to mark that no separator has closed the seconds field yet.
        int year=0, month=0, day=0, hour=0, min=0, sec=-1;
        String buf = "";

        for(pos=inOffset;pos<inOffset+nbytes;pos++) {
            if(inbuf[pos] == '/' || inbuf[pos] == ':' ||
               inbuf[pos] == ' ' || inbuf[pos] == 0) {
                switch(state) {
                    case 0: year = Integer.parseInt(buf); break;
                    case 1: month = Integer.parseInt(buf); break;
                    case 2: day = Integer.parseInt(buf); break;
                    case 3: hour = Integer.parseInt(buf); break;
                    case 4: min = Integer.parseInt(buf); break;
                    case 5: sec = Integer.parseInt(buf);
                            // Once seconds are parsed the position jumps to the end, so any bytes
                            // after that field are ignored.
                            pos = inOffset+nbytes;
                            break;
                    default: break;
                }

                buf = "";
                state++;
                outPos = 0;
            } else {
                // Only the first four characters of a field are kept and later ones are dropped,
                // so a five-digit field is read as its first four digits.
                if(outPos < 4) {
                    buf += (char)inbuf[pos];
                    outPos++;
                }
            }
        }

        // If the bytes run out without a separator after the last field, the digits collected
        // since the last separator become the seconds; an empty field here or above throws
        // NumberFormatException.
        if(sec == -1) sec = Integer.parseInt(buf);

        Calendar output = Calendar.getInstance();

        // month-1 converts back to Calendar's zero-based months.
        output.set(year, month-1, day, hour, min, sec);

        return output;
    }

    /**
     * Returns null when the file is missing, unreadable or longer than maxSize bytes; otherwise
     * returns an array sized to the file and filled by one read call. On an IOException the error
     * is logged and whatever array was allocated by then, or null, is returned.
     */
    public static byte[] readFileBytes(String fname, int maxSize) {
        byte[] test = null;

        try {
            File f1 = new File(fname);
            
            if(f1.exists() == false || f1.canRead() == false) return null;

            long size = f1.length();
            if(size > maxSize) return null;
            
            test = new byte[(int)size];
            
            FileInputStream fis = new FileInputStream(f1);
            fis.read(test);
            
        } catch(IOException e) {
            Logger.getLogger(ByteUtil.class.getName()).log(Level.SEVERE, null, e);
        }

        return test;
    }

    /**
     * Same output as ipAddressReversed: bytes 3, 2, 1, 0 masked to 0..255, with a dot after every
     * byte but the last.
     */
    public static String ipAddressReversedDotted(byte[] buf) {
        int j;
        String ret = "";

        for(j=3;j>=0;j--) {
            ret += ""+(((int)buf[j])&0xFF);

            if(j > 0) ret += ".";
        }

        return ret;
    }

    /**
     * String messages and the title go through the application's translate lookup before display;
     * a message of any other type, such as a component, is shown as given.
     */
    public static void showMessage(Component parent, Object message, String title, int msgType) {
        if(message instanceof String) message = AppState.getInstance().translate((String)message);

        JOptionPane.showMessageDialog(parent, message, AppState.getInstance().translate(title), msgType);
    }

    public static int showOptionMessage(Component parent, Object message, String title, int optionType, int msgType) {
        if(message instanceof String) message = AppState.getInstance().translate((String)message);

        // Null icon, options and initial value make the dialog show the standard buttons for
        // optionType; the return is the index JOptionPane reports for the chosen button.
        return JOptionPane.showOptionDialog(parent, message, AppState.getInstance().translate(title), optionType, msgType, null, null, null);
    }

    /**
     * Any exception while reading the graphics configuration or the insets, including a null
     * parent, is swallowed and turned into zero insets, so the caller never receives null.
     */
    public static Insets screenInsets(Component parent) {
        Insets ret = null;

        try {
            GraphicsConfiguration gConfig = parent.getGraphicsConfiguration();

            ret = Toolkit.getDefaultToolkit().getScreenInsets(gConfig);
        } catch(Exception e) {
        }

        if(ret == null) {
            ret = new Insets(0, 0, 0, 0);
        }

        return ret;
    }

    public static void noOp(byte[] buf, int offset, int len) {
    }

    // returns an int with major*10000 + minor*1000 + revision*100 as a result
    // given a string in the form of major.minor.revision, or 0 if it has fewer parts
    public static int parseVersion(String ver) {
        // split takes a regular expression, hence the escaped dot. "5.1.2" gives
        // 5*10000+1*1000+2*100 = 51200 and "12.3.4" uses only the 2, giving 23400; parts after the
        // third are ignored and a non-numeric part throws NumberFormatException.
        String[] parts = ver.split("\\.");
        int ret = 0;
        String first;
        
        if(parts.length >= 3) {
            first = parts[0];
            // For a major number of three or more digits only its first digit is kept.
            first = first.substring(0, 1);

            // for a 2 digit major number only its second digit is used
            if(parts[0].toCharArray().length == 2) {
                first = parts[0].substring(1, 2);
            }

            ret = (Integer.parseInt(first)*10000)+(Integer.parseInt(parts[1])*1000)+(Integer.parseInt(parts[2])*100);
        }

        return ret;
    }

    /**
     * Resolves where the class was loaded from; returns null when that location is not a regular
     * file, such as a classes directory, or its URL cannot be turned into a URI.
     */
    public static String codeLocation(Class c) {
        String ret;
        
        try {
            ret = c.getProtectionDomain().
                    getCodeSource().getLocation().toURI().getPath();
            if(!new File(ret).isFile()) ret = null;
        } catch(URISyntaxException ux) { ret = null; }

        return ret;
    }

    /**
     * Every failure is swallowed, including a jar without a manifest, where getManifest returns
     * null and the next line throws, so null means either an absent attribute or an unreadable
     * jar.
     */
    public static String readManifestAttribute(String jarFileName, String attr) {
        String ret = null;
        
        try {
        JarFile jfile = new JarFile( jarFileName );
        Manifest manifest = jfile.getManifest();
        Attributes atts = manifest.getMainAttributes();
        ret = atts.getValue( attr );
        } catch (Exception ex) {}

        return ret;
    }
    
    /**
     * Prints each main manifest attribute as name:value on standard output; any error ends the
     * listing silently.
     */
    public static void printManifest( String jarFileName ) {
        try {
        JarFile file = new JarFile( jarFileName );
        Manifest manifest = file.getManifest();
        Attributes atts = manifest.getMainAttributes();

        Set nameSet = atts.keySet();
        Iterator nameIter = nameSet.iterator();

            while( nameIter.hasNext() ) {
                Object name = nameIter.next();
                Object val = atts.getValue((Attributes.Name)name );
                System.out.println(name+":"+val);
            }

        } catch (Exception ex) {}
    }

    /**
     * Makes Enter trigger defaultButton and, when a cancel button is given, makes Escape anywhere
     * in the focused window run that button's first action listener. The cancel button's action
     * command serves as the key in both the input map and the action map; the forwarder keeps the
     * listener array fetched here, so listeners added afterwards are not called.
     */
    public static void bindEscapeButton(JRootPane rootPane, JButton defaultButton, JButton cancelButton) {
        ActionListener listeners[];
        EscapeCancelAction forwarder;
        String cancelCommand;

        rootPane.setDefaultButton(defaultButton);

        if(cancelButton != null) {
            cancelCommand = cancelButton.getActionCommand();

            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, false), cancelCommand);
            listeners = cancelButton.getActionListeners();
            forwarder = new EscapeCancelAction(listeners);

            rootPane.getActionMap().put(cancelCommand, forwarder);
        }
    }

    public static final int RESULT_FAILED = -3;

    // Decode a string as either ISO-8859-1
    // or UTF-16.
    static String decodeString(byte[] str, int startOffset, int nbytes) {
        int j;
        String ret = null;

        // Empty or null input yields an empty string; null is returned only when an encoding is
        // unsupported.
        if(nbytes <= 0 || str == null) return "";

        // cut at the first zero byte
        for(j=0;j<nbytes;j++) {
            // Setting nbytes to j ends the loop on the next test, so the text is cut at the first
            // zero byte; encodeString replaces zero bytes inside ordinary characters so this cut
            // does not fall in the middle of UTF-16 text.
            if(str[startOffset+j] == 0) nbytes = j;
        }

        if(nbytes <= 0) return "";

        try {
            if(str[startOffset+nbytes-1] == 0) nbytes--;

            // A leading FE FF byte-order mark selects UTF-16; any other first bytes are read as
            // ISO-8859-1.
            if(str[startOffset] == (byte)0xFE && str[startOffset+1] == (byte)0xFF) {
                // UTF-16
                // undo the escaping done by encodeString
                byte[] buf = new byte[nbytes];
                System.arraycopy(str, startOffset, buf, 0, nbytes);
                // Starts after the mark and walks two-byte characters, undoing encodeString: a
                // high byte of 0x02 becomes 0x00, so 02 41 decodes to 'A', and 0xF1 means the real
                // high byte was moved into the low slot, so F1 01 becomes 01 00, which is U+0100.
                for(j=2;j+1<nbytes;j+=2) {
                    if(buf[j] == 0x02) {
                        buf[j] = 0x00;
                    } else if(buf[j] == (byte)0xF1) {
                        buf[j] = buf[j+1];
                        buf[j+1] = 0;
                    }
                }
                ret = new String(buf, 0, nbytes, "UTF-16");
            } else {
                ret = new String(str, startOffset, nbytes, "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return ret;
    }

    static boolean hasWideChars(String s) {
        char[] wchars = s.toCharArray();
        int j;

        for(j=0;j<wchars.length;j++) {
            // An empty string has no characters to test and returns false.
            if(wchars[j] > 255) return true; // > latin1
        }

        return false;
    }

    // encode a string as ISO-8859-1, or as UTF-16 with its
    // zero bytes escaped if it has characters beyond latin1
    public static byte[] encodeString(String input) {
        byte[] ret = null;
        int j;
        int nbytes = 0;

        try {
        if(hasWideChars(input)) {
            // utf-16
            ret = input.getBytes("UTF-16");

            nbytes = ret.length;

            int l = nbytes;
            byte[] rawBuffer = new byte[l];

            System.arraycopy(ret, 0, rawBuffer, 0, nbytes);
            ret = rawBuffer;

            // escape zero bytes
            for(j=0;j<nbytes;j+=2) {
                // Index 0 is the mark, which contains no zero byte and so passes through
                // unchanged. 'A' (00 41) becomes 02 41, and U+0100 (01 00) becomes F1 01 with its
                // high byte moved to the low slot.
                if(ret[j] == 0x00) {
                    // char < 256
                    ret[j] = 0x02;
                } else {
                    // low byte is zero
                    if(ret[j+1] == 0) {
                        ret[j+1] = ret[j];
                        ret[j] = (byte)0xF1;
                    }
                }
            }
        } else {
            // iso-latin1
            ret = input.getBytes("ISO-8859-1");

            nbytes = ret.length;
        }
        } catch(Exception e) {}

        return ret;
    }

    // returns a temp directory name as a path - with trailing /
    public static String getTempDir() {
        String tmp = System.getProperty("java.io.tmpdir");

        // A missing or empty property falls back to the current directory; the platform separator
        // is added unless the path already ends in either kind of slash.
        if(tmp == null || tmp.length() == 0) tmp = ".";

        if(!tmp.endsWith("/") && !tmp.endsWith("\\")) {
            tmp += System.getProperty("file.separator");
        }

        return tmp;
    }

    // take an entry from jarFile, and try to extract it to
    // dest file name
    public static boolean extractJarEntry(String jarFile, String jarEntry, String destFile) {
        try {
            // open jarFile
            JarFile jar = new JarFile(jarFile);

            // take entry, and extract it into destFile
            ZipEntry enId = jar.getEntry(jarEntry);
            // A missing entry returns false before any output file is created.
            if(enId == null) return false;

            File outFile = new File(destFile);

            InputStream in = new BufferedInputStream(jar.getInputStream(enId));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

            byte[] buffer = new byte[2048];
            int numRead;

            // read returns -1 at end of stream, so 2048-byte blocks are copied until then; any
            // exception during opening, copying or closing makes the method return false.
            while( (numRead = in.read(buffer)) > 0) {
                // copy
                out.write(buffer, 0, numRead);
            }

            // tidy up
            out.flush();
            out.close();
            in.close();
        } catch(Exception e) { return false; }
        
        return true;
    }

    // download a url to a local dest file name
    public static boolean downloadFile(URL url, String destFile) {
        try {
            File outFile = new File(destFile);

            // Same copy loop as extractJarEntry with the URL's stream as the source; true only
            // when the stream was copied and both streams closed without an exception.
            InputStream in = new BufferedInputStream(url.openStream());
            OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

            byte[] buffer = new byte[2048];
            int numRead;

            while( (numRead = in.read(buffer)) > 0) {
                // copy
                out.write(buffer, 0, numRead);
            }

            // tidy up
            out.flush();
            out.close();
            in.close();
        } catch(Exception e) { return false; }

        return true;
    }
}
