/*
 * Icon that draws a string in a narrow column, either stacked one character per line (mode 1) or
 * rotated a quarter turn (mode 2 reads upward, mode 4 downward). detectMode picks the mode, and
 * computeMetrics sizes the icon from the component's font. A font change on the component
 * recomputes the metrics and invalidates the component only if the size changed.
 */
package unnamed;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

public class TextOverlay implements PropertyChangeListener, Icon {
   String text;
   /**
    * Per-character arrays, filled only in mode 1 and indexed alike: the one-character strings,
    * their widths and their kinds (0 plain, 1 small kana, 2 punctuation).
    */
   String[] chars;
   int[] charWidths;
   int[] charKinds;
   int width;
   int height;
   int lineHeight;
   int descent;
   int mode;
   Component component;
   static final int KIND_OTHER = 0;
   static final int KIND_KANA = 1;
   static final int KIND_PUNCT = 2;
   public static final int MODE_HORIZONTAL = 0;
   public static final int MODE_VERTICAL = 1;
   public static final int MODE_ROTATED_LEFT = 2;
   public static final int MODE_ROTATED_RIGHT = 4;
   static final String SMALL_KANA = "ぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ";
   static final String PUNCTUATION = "、。";
   static final int MODE_AUTO = 1;
   static final int LTR_MASK = 7;
   static final int ALIGN_CENTER = 4;
   static final int RTL_MASK = 6;
   static final int ORIENT_DOWN = 2;
   static final double QUARTER_TURN_RADIANS = Math.toRadians(90.0D);
   static final int ORIENT_UP = 5;

   public TextOverlay(Component component, String text) {
      this(component, text, 0);
   }

   public TextOverlay(Component component, String text, int requestedMode) {
      this.component = component;
      this.text = text;
      this.mode = detectMode(text, requestedMode);
      this.computeMetrics();
      this.component.addPropertyChangeListener(this);
   }

   public void setText(String text) {
      this.text = text;
      // The old mode is passed as the request, so vertical text stays vertical after a change to
      // Latin text, since 1 & 7 is nonzero.
      this.mode = detectMode(text, this.mode);
      this.refreshLayout();
   }

   public String getText() {
      return this.text;
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      if("font".equals(event.getPropertyName())) {
         this.refreshLayout();
      }

   }

   void refreshLayout() {
      int oldWidth = this.getIconWidth();
      int oldHeight = this.getIconHeight();
      this.computeMetrics();
      if(oldWidth != this.getIconWidth() || oldHeight != this.getIconHeight()) {
         this.component.invalidate();
      }

   }

   void computeMetrics() {
      FontMetrics metrics = this.component.getFontMetrics(this.component.getFont());
      this.lineHeight = metrics.getAscent() + metrics.getDescent();
      this.descent = metrics.getDescent();
      if(this.mode == 1) {
         int length = this.text.length();
         char[] textChars = new char[length];
         this.text.getChars(0, length, textChars, 0);
         this.width = 0;
         this.chars = new String[length];
         this.charWidths = new int[length];
         this.charKinds = new int[length];

         for(int index = 0; index < length; ++index) {
            char ch = textChars[index];
            this.charWidths[index] = metrics.charWidth(ch);
            if(this.charWidths[index] > this.width) {
               this.width = this.charWidths[index];
            }

            this.chars[index] = new String(textChars, index, 1);
            if("ぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ".indexOf(ch) >= 0) {
               this.charKinds[index] = 1;
            } else if("、。".indexOf(ch) >= 0) {
               this.charKinds[index] = 2;
            } else {
               this.charKinds[index] = 0;
            }
         }

         // Example: lineHeight 16, descent 4 and three characters give a height of 52; the width
         // is the widest glyph.
         this.height = this.lineHeight * length + this.descent;
      } else {
         // Rotated text swaps axes: one line height becomes the width, and the string width plus 5
         // pixels of padding at each end becomes the height.
         this.width = this.lineHeight;
         this.height = metrics.stringWidth(this.text) + 10;
      }

   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(c.getForeground());
      g.setFont(c.getFont());
      if(this.mode == 1) {
         // Moves y to the baseline of the first line; each later character sits one lineHeight
         // below the previous one.
         y += this.lineHeight;

         for(int index = 0; index < this.chars.length; ++index) {
            switch(this.charKinds[index]) {
            case 0:
               int centerOffset = (this.width - this.charWidths[index]) / 2;
               g.drawString(this.chars[index], x + centerOffset, y);
               break;
            case 1:
               // Small kana shift right by a sixth and up by a third of the line, so lineHeight 18
               // draws at x + 3, y - 6.
               int kanaShift = this.lineHeight / 3;
               g.drawString(this.chars[index], x + kanaShift / 2, y - kanaShift);
               break;
            case 2:
               // Punctuation shifts further, by two thirds: lineHeight 18 gives x + 6, y - 12,
               // toward the upper right of its cell.
               int punctShift = this.lineHeight - this.lineHeight / 3;
               g.drawString(this.chars[index], x + punctShift / 2, y - punctShift);
               break;
            default:
               break;
            }

            y += this.lineHeight;
         }
      } else if(this.mode == 2) {
         // Rotates counterclockwise about the bottom-right corner. The rotation and translation
         // are then undone in reverse order, leaving the caller's Graphics as it was.
         g.translate(x + this.width, y + this.height);
         ((Graphics2D)g).rotate(-QUARTER_TURN_RADIANS);
         g.drawString(this.text, 5, -this.descent);
         ((Graphics2D)g).rotate(QUARTER_TURN_RADIANS);
         g.translate(-(x + this.width), -(y + this.height));
      } else if(this.mode == 4) {
         // Rotates clockwise about the top-left corner so the text runs downward; the 5 offset
         // matches the padding added to the height.
         g.translate(x, y);
         ((Graphics2D)g).rotate(QUARTER_TURN_RADIANS);
         g.drawString(this.text, 5, -this.descent);
         ((Graphics2D)g).rotate(-QUARTER_TURN_RADIANS);
         g.translate(-x, -y);
      }

   }

   @Override
   public int getIconWidth() {
      return this.width;
   }

   @Override
   public int getIconHeight() {
      return this.height;
   }

   // CJK text is laid out vertically; otherwise the requested mode is kept if allowed for the script direction
   public static int detectMode(String text, int requestedMode) {
      boolean hasCjk = false;
      boolean hasRtl = false;
      int length = text.length();
      char[] textChars = new char[length];
      text.getChars(0, length, textChars, 0);

      for(int index = 0; index < length; ++index) {
         char ch = textChars[index];
         // Matches the Unicode CJK ideograph blocks (unified, extension A, compatibility) plus
         // hiragana and katakana.
         if(ch >= 19968 && ch <= '鿿' || ch >= 13312 && ch <= 19967 || ch >= '豈' && ch <= '\ufaff' || ch >= '\u3040' && ch <= '\u309f' || ch >= '゠' && ch <= 'ヿ') {
            hasCjk = true;
         }

         // Hebrew, Arabic and Syriac blocks mark right-to-left text.
         if(ch >= '\u0590' && ch <= '\u05ff' || ch >= '\u0600' && ch <= 'ۿ' || ch >= '܀' && ch <= 'ݏ') {
            hasRtl = true;
         }
      }

      if(hasCjk) {
         return 1;
      } else if((requestedMode & (hasRtl?6:7)) > 0) {
         return requestedMode;
      } else {
         return hasRtl?2:4;
      }
   }
}
