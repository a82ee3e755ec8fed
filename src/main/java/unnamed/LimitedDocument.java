package unnamed;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LimitedDocument extends PlainDocument {
   private int maxLength;

   public LimitedDocument(int mxLength) {
      super();
      this.maxLength = mxLength;
   }

   public void insertString(int offset, String str, AttributeSet a) 
         throws BadLocationException {
      if (getLength() + str.length() > maxLength) {
         java.awt.Toolkit.getDefaultToolkit().beep();
         super.insertString(offset, str.substring(0,Math.max(0, maxLength - getLength())),a);
      } else 
         super.insertString(offset, str, a);
   }
}
