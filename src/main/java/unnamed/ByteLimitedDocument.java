package unnamed;

import java.io.UnsupportedEncodingException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This is a document similar to PlainDocument, but it checks also
 * a byte instead of character level limit to the document. The limit is
 * set in the the constructor.
 */
public class ByteLimitedDocument extends PlainDocument
{
    private int maxBytes;

    /**
     * Ctor that sets the byte limit.
     * @param maxBytes The max number of bytes allowed to the document length.
     */
    public ByteLimitedDocument(int maxBytes) {
        super();
        this.maxBytes = maxBytes;
    }

    int getMaxBytes() { return this.maxBytes; }
    void setMaxBytes(int newMax) { this.maxBytes = newMax; }

    /**
     * Overridden version to check for byte level character limit
     * @param offset The offset at which the string is inserted
     * @param str The string to be inserted into the string buffer.
     * @param a The text attributes to be set to the inserted string.
     */
    public void insertString(int offset, String str, AttributeSet a) 
        throws BadLocationException
    {
        if (str == null) return;
        // The length check uses the whole current text plus the insertion, regardless of offset.
        String current = getContent().getString(0, getLength());
        String all = current + str;
        int maxAllowed = maxBytes;

        // if we have unicode (wide chars) in the string, then the length
        // is measured in UTF-16 bytes and two bytes are held in reserve
        if (BitmapFont.containsWideChar(all)) {
            maxAllowed -= 2;
            try {
                if (all.getBytes("UTF-16BE").length > maxAllowed) {
                    // shorten the insertion to what still fits
                    byte[] cdata = current.getBytes("UTF-16BE");
                    int currentlyUsed = 0;
                    if (cdata != null) currentlyUsed = cdata.length;
                    int allowedLength = Math.max(0, maxAllowed - currentlyUsed) /2;
                    str = str.substring(0, allowedLength);
                }

            }
            catch (java.io.UnsupportedEncodingException ignore) {}
        }
        else {
            // Uses the platform default charset; the cut counts encoded bytes, not chars.
            byte[] data = all.getBytes();

            if (data != null && data.length > maxAllowed) {
                int end = Math.max(0, Math.min(str.length(), maxAllowed - current.getBytes().length));
                while (end > 0 && (current + str.substring(0, end)).getBytes().length > maxAllowed) end--;
                str = str.substring(0, end);
            }
        }
        super.insertString(offset, str, a);
    }
}
