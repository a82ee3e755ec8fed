/*
 * Swing plain-text document model that rejects any insertion that would push the text past
 * maxLength characters, and can upper-case the text it accepts.
 */
package aten.Macro;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LengthLimitedDocument
    extends PlainDocument
{
    private int maxLength;

    private boolean upperCase = false;

    LengthLimitedDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    LengthLimitedDocument(int maxLength, boolean p_upperCase) {
        this.maxLength = maxLength;
        this.upperCase = p_upperCase;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null)
            return;

        // An insert that is too long is dropped whole, not cut short: with a limit of 4 and 3
        // characters present, pasting "ab" inserts nothing.
        if (getLength() + str.length() <= maxLength) {
            if (upperCase) {
                str = str.toUpperCase();
            }
            super.insertString(offs, str, a);
        }
    }
}
