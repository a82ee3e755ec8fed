package alvodor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Main screen display panel that renders the remote KVM desktop.
 *
 * <p>Handles mouse and keyboard input forwarding to the remote device, paints the
 * decoded video frame and overlays status labels and a blinking indicator.</p>
 */
public class ScreenPanel extends JPanel implements KeyListener {
   public char prevKey = '\uffff';
   public char currentKey = '\uffff';
   public int lastFrameWidth;
   public int lastFrameHeight;
   public boolean active = true;
   private long lastClickTime;
   Timer blinkTimer;
   int blinkState;
   Color blinkColor;
   JScrollPane scrollPane;

   /** Constructs and configures the screen panel with mouse/keyboard listeners. */
   public ScreenPanel() {
      this.lastFrameHeight = 0;
      this.lastFrameWidth = 0;
      this.enableInputMethods(false);
      this.initListeners();
      // Focus is requested before the panel is made focusable, so the setFocusable call comes
      // after it.
      this.requestFocus();
      this.setFocusable(true);
      this.blinkState = 0;
      this.blinkColor = Color.WHITE;
      // The panel registers itself as the shared key listener and component, replacing any earlier
      // one.
      aten.Setting.SettingsRegistry.keyListener = this;
      aten.Setting.SettingsRegistry.component = this;
      // Each tick toggles the blink color once, so a full red and white cycle takes two seconds.
      this.blinkTimer = new Timer(1000, new BlinkTimerListener(this));
   }

   /** Sets the scroll pane wrapping this panel (used for scroll calculations). */
   void setScrollPane(JScrollPane scrollPane) {
      this.scrollPane = scrollPane;
   }

   /** Registers all mouse and focus listeners on the panel. */
   private void initListeners() {
      this.setBackground(new Color(0, 0, 0));
      this.setPreferredSize(new Dimension(100, 100));
      this.addMouseWheelListener(new MouseWheelForwarder(this));
      this.addMouseListener(new MouseForwarder(this));
      this.addMouseMotionListener(new MouseMotionForwarder(this));
      this.addFocusListener(new FocusForwarder(this));
      this.addKeyListener(new KeyForwarder(this));
      this.setLayout(null);
   }

   /** Ignores focus loss on the screen panel. */
   private void onFocusLost(FocusEvent e) {
   }

   /** Handles focus gained event — restores keyboard input to the screen panel. */
   private void onFocusGained(FocusEvent e) {
      this.requestFocus();
      this.setFocusable(true);
   }

   /** Handles mouse wheel events by forwarding scroll data to the remote device. */
   private void onMouseWheel(MouseWheelEvent e) {
      // Scroll type 0 is unit scrolling; other wheel scroll types are dropped.
      if(e.getScrollType() == 0) {
         int wr = e.getUnitsToScroll();
         if(ClientFrame.session.inputEnabled) {
            try {
               // Only the direction is sent: true when the wheel scrolls down, meaning a positive
               // unit count.
               ClientFrame.session.sendMouseWheel(e, wr > 0);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

      }
   }

   /** Handles mouse press events — forwards with button-pressed state. */
   private void onMousePressed(MouseEvent e) {
      this.handleMouse(e, true);
   }

   /** Handles mouse click events and records the click time. */
   private void onMouseClickedTimed(MouseEvent e) {
      long now = System.currentTimeMillis();
      this.handleMouse(e, true);
      this.lastClickTime = now;
   }

   /** Handles mouse release events. */
   private void onMouseReleased(MouseEvent e) {
      this.handleMouse(e, false);
   }

   /** Handles mouse drag events (forwarded as mouse-up state). */
   final void onMouseDragged(MouseEvent e) {
      // Drags are forwarded with the pressed flag false, the same as a release.
      this.handleMouse(e, false);
   }

   /** Handles mouse exit events — notifies the session and restores focus. */
   final void onMouseExited(MouseEvent e) {
      // Leaving the panel releases the remote mouse and hands focus back to the frame.
      ClientFrame.session.releaseMouse();
      ClientFrame.getInstance().restoreActiveFocus();
   }

   /** Forwards key pressed events; with a key hook active only events carrying the hook's marker bits pass. */
   private void forwardKeyPressed(KeyEvent keyEvent) {
      if(ClientFrame.getKeyHook() != null) {
         int modifiers = keyEvent.getModifiersEx();
         // The top byte of the modifiers carries a marker from the key hook; it is removed before
         // the event goes on, and only the low 24 bits remain.
         keyEvent.setModifiers(modifiers & 16777215);
         // While a hook is installed, only events whose top byte holds the hook marker are
         // forwarded.
         if((modifiers & -16777216) != -1526726656) {
            return;
         }
      }

      ClientFrame.getInstance().keyboardController.sendKey(keyEvent, this.getInputContext().getLocale(), true);
      keyEvent.consume();
   }

   /** Forwards key released events to the keyboard controller. */
   private void forwardKeyReleased(KeyEvent keyEvent) {
      if(ClientFrame.getKeyHook() != null) {
         int u = keyEvent.getModifiersEx();
         keyEvent.setModifiers(u & 16777215);
         if((u & -16777216) != -1526726656) {
            return;
         }
      }

      // Releases are also sent with the last argument true, the same as presses.
      ClientFrame.getInstance().keyboardController.sendKey(keyEvent, this.getInputContext().getLocale(), true);
      keyEvent.consume();
   }

   /** Forwards key typed events, checking for macro conversion first. */
   private void forwardKeyTyped(KeyEvent keyEvent) {
       // A macro may consume the typed key, and then the hook filter and forwarding are skipped.
       if (ClientFrame.getInstance().keyboardController.getMacro().handle(keyEvent)){
           keyEvent.consume();
           return;
       }      
	   
      if(ClientFrame.getKeyHook() != null) {
         // Typed events read getModifiers rather than getModifiersEx, unlike the press and release
         // handlers.
         int modifiers = keyEvent.getModifiers();
         keyEvent.setModifiers(modifiers & 16777215);
         if((modifiers & -16777216) != -1526726656) {
            return;
         }
      }

      ClientFrame.getInstance().keyboardController.sendKey(keyEvent, this.getInputContext().getLocale(), true);
      keyEvent.consume();
   }

   /** Clears the entire panel area to the background color. */
   public void clearScreen() {
      // Clears with getGraphics outside the paint cycle, so a later repaint can draw over it.
      Graphics g = this.getGraphics();
      Dimension d = this.getSize();
      g.clearRect(0, 0, d.width, d.height);
   }

   /** Draws a colored label overlay at the specified offset on the screen. */
   void drawLabel(Graphics g, String label, int x, int y, Color bgColor) {
      g.setColor(bgColor);
      // The box is 10 pixels wider than the text and 6 taller than the ascent, for a 5-pixel side
      // margin.
      g.fillRect(ClientFrame.session.offsetX + x, ClientFrame.session.offsetY + y, g.getFontMetrics().stringWidth(label) + 10, g.getFontMetrics().getAscent() + 6);
      g.setColor(Color.BLACK);
      g.drawString(label, ClientFrame.session.offsetX + x + 5, ClientFrame.session.offsetY + y + g.getFontMetrics().getAscent() + 2);
   }

   /** Starts or stops the blinking OSD label (e.g., "Fab in Using" warning). */
   void setBlinking(boolean state) {
      if(state) {
         this.blinkTimer.start();
      } else {
         this.blinkTimer.stop();
      }

      this.repaint();
   }

   /** Toggles the blink color between red and white for the OSD indicator. */
   void toggleBlink() {
      if(this.blinkState == 0) {
         this.blinkColor = Color.RED;
         this.blinkState = 1;
      } else if(this.blinkState == 1) {
         this.blinkColor = Color.WHITE;
         this.blinkState = 0;
      }

      // Only the top-left 100 by 50 region is repainted, where the blinking label is drawn.
      this.repaint(0, 0, 100, 50);
   }

   /**
    * {@inheritDoc}
    * Paints the video frame, OSD labels, blink indicator, and selection rectangle.
    * Triggers window resize if frame dimensions have changed.
    */
   @Override
   protected void paintComponent(Graphics g) {
      // A change in frame size resizes the window before the frame is drawn at the new size.
      if(this.lastFrameWidth != ClientFrame.session.frameWidth || this.lastFrameHeight != ClientFrame.session.frameHeight) {
         this.lastFrameWidth = ClientFrame.session.frameWidth;
         this.lastFrameHeight = ClientFrame.session.frameHeight;
         ClientFrame.getInstance().applyWindowSize();
         ClientFrame.getInstance().updateLayoutForZoom();
      }

      Dimension size = this.getSize();
      Graphics gp = g.create();
      // A blank screen, display state 1 or a frame width of 0 all paint solid black.
      if(ClientFrame.session.isScreenBlank() || ClientFrame.session.getDisplayState() == 1 || ClientFrame.session.frameWidth == 0) {
         gp.setColor(Color.BLACK);
         gp.fillRect(0, 0, size.width, size.height);
      } else {
         ClientFrame.session.paintFrame(gp, size);
      }

      String text = "";
      int y = 0;
      // Status text comes before fallback text; the empty string checks compare references, not
      // contents.
      if(ClientFrame.session.statusText != "" || ClientFrame.session.fallbackText != "") {
         text = ClientFrame.session.statusText;
         if(text == "") {
            text = ClientFrame.session.fallbackText;
         }

         // When feature 7 is off, the status label moves down 22 pixels so it clears the "Fab in
         // Using" label at the top.
         if(!ProductConfig.isFeatureEnabled(7)) {
            y = 22;
         } else {
            y = 0;
         }

         this.drawLabel(gp, text, 0, y, Color.WHITE);
      }

      if(ClientFrame.getInstance().deviceState != null && ClientFrame.getInstance().deviceState.fabStatus == 1 && !ProductConfig.isFeatureEnabled(7)) {
         this.drawLabel(gp, "Fab in Using", 0, 0, this.blinkColor);
      }

      Rectangle rect = null;
      rect = ClientFrame.getInstance().overlay.getSelectionRect();
      if(rect != null) {
         gp.setColor(Color.white);
         // The clip is one pixel larger than the rectangle so the right and bottom edges of
         // drawRect are still drawn.
         gp.setClip(rect.x, rect.y, rect.width + 1, rect.height + 1);
         gp.drawRect(rect.x, rect.y, rect.width, rect.height);
         // A second rectangle inset by one pixel makes the selection border two pixels thick.
         gp.drawRect(rect.x + 1, rect.y + 1, rect.width - 1, rect.height - 1);
         SwingUtilities.updateComponentTreeUI(this);
      }

   }

   /**
    * Translates a mouse event into viewport coordinates and forwards it to the session.
    *
    * @param e the local mouse event
    * @param pisDown true if a button is pressed
    */
   public void handleMouse(MouseEvent e, boolean pisDown) {
      // The overlay pointer is updated in viewport coordinates, so a scroll pane must be set
      // first.
      Point panelRel = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), scrollPane.getViewport());
      ClientFrame.getInstance().overlay.updatePointer(panelRel.x, panelRel.y);
      // The overlay pointer moves even when input is disabled; only sending to the remote side is
      // gated.
      if(ClientFrame.session.inputEnabled) {
         try {
            if(aten.Setting.SettingsRegistry.enabled) {
               ClientFrame.session.sendMouse(e);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }
   }

   /** {@inheritDoc} */
   @Override
   public void setPreferredSize(Dimension preferredSize) {
      super.setPreferredSize(preferredSize);
   }

   /** {@inheritDoc} Delegates to {@link #forwardKeyTyped}. */
   public void keyTyped(KeyEvent e) {
      this.forwardKeyTyped(e);
   }

   /** {@inheritDoc} Delegates to {@link #forwardKeyPressed}. */
   public void keyPressed(KeyEvent e) {
      this.forwardKeyPressed(e);
   }

   /** {@inheritDoc} Delegates to {@link #forwardKeyReleased}. */
   public void keyReleased(KeyEvent e) {
      this.forwardKeyReleased(e);
   }
}
