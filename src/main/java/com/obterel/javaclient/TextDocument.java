/*
 * A Swing plain-text document that caps its contents at maxBytes by trimming each inserted string
 * before PlainDocument stores it. Text that TextRenderer.hasWideChars flags is measured in
 * UTF-16BE with two bytes held back; other text is measured in the platform default encoding.
 */
package com.obterel.javaclient;

import java.io.UnsupportedEncodingException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextDocument extends PlainDocument
{
    private int maxBytes;
    
    public TextDocument(int maxBytes)
    {
        this.maxBytes = maxBytes;
    }
    
    int getMaxBytes()
    {
        return this.maxBytes;
    }
    
    void setMaxBytes(int max)
    {
        this.maxBytes = max;
    }
	
    @Override
    public void insertString(int offset, String str, AttributeSet a)
            throws BadLocationException
    {
        if (str == null) return;
        // The whole current text is measured, not the insertion point, since only the total size
        // matters.
        String current = this.getContent().getString(0, this.getLength());
        String allStr = current + str;
        
        int limit = this.maxBytes;
        if (TextRenderer.hasWideChars(allStr))
        {
            // Wide text is limited by its UTF-16 size
            limit -= 2;
            try
            {
                if (allStr.getBytes("UTF-16BE").length > limit)
                {
                    byte[] arr = current.getBytes("UTF-16BE");
                    int sz = 0;
                    if (arr != null) sz = arr.length;
                    // Example: maxBytes 10 gives limit 8; current "ab" takes 4 bytes, leaving 4,
                    // so two characters of str are kept.
                    sz = limit - sz;
                    if (sz < 0) sz = 0;
                    
                    if (sz >= 0)
                    {
                        str = str.substring(0, sz / 2);
                    }
                }
            }
            catch (UnsupportedEncodingException ex)
            {
            }
        }
        else
        {
            byte[] arr = allStr.getBytes();
            if (arr != null && arr.length > limit)
            {
                // Start from the bytes left, used as a character count, then drop one character at
                // a time until the text fits, so multi-byte characters are cut whole: limit 5 with
                // current "abc" starts end at 2.
                int end = Math.max(0, Math.min(str.length(), limit - current.getBytes().length));
                while (end > 0 && (current + str.substring(0, end)).getBytes().length > limit) end--;
                str = str.substring(0, end);
            }
        }
        super.insertString(offset, str, a);
    }
}
