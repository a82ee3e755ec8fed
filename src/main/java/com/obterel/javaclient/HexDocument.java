package com.obterel.javaclient;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that takes at most a given number of characters of one kind: mode 0 any,
 * 1 letters and digits (upper-cased), 2 digits, 3 hexadecimal digits (upper-cased).
 */
public class HexDocument extends PlainDocument
{
    private final int maxLength;
    private final int mode;

    public HexDocument(int maxLength, int mode)
    {
        this.maxLength = maxLength;
        this.mode = mode;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
    {
        if (str == null)
            return;
        if (mode == 1 || mode == 3)
            str = str.toUpperCase();
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if ((mode == 1 && !Character.isLetterOrDigit(c)) || (mode == 2 && (c < '0' || c > '9'))
                    || (mode == 3 && Character.digit(c, 16) < 0))
            {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }
        if (getLength() + str.length() > maxLength)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.insertString(offset, str, a);
    }
}
