/*
 * Panel holding one ScreenPanel. init must run after construction to lay the panel out
 * horizontally on a blue background and add it, and refresh delegates to refreshMain.
 */
package unnamed;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CanvasPanel extends JPanel {
   public JCs9k app;
   public ScreenPanel content;

   public CanvasPanel(JCs9k app) {
      String stopFlag = "CLSSTOPFLAG";
      this.app = app;
      this.content = new ScreenPanel(app);
   }

   public void init() {
      this.setLayout(new BoxLayout(this, 0));
      this.setBackground(Color.blue);
      this.content.resetBackground();
      this.add(this.content, "Center");
   }

   public void refresh() {
      this.content.refreshMain();
   }
}
