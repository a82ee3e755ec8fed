/*
 * A translucent, draggable text tip inside a parent container that hides itself after a timeout.
 * showText and showTextFor size the panel around the text and start a fresh hide thread,
 * interrupting an earlier one so only the latest timer hides the tip. Dragging and parent resizes
 * both go through moveTo, which keeps the tip inside its parent; ParentWatcher and
 * ResizeRepositioner connect the parent's events to it.
 */
package aten.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PopupTip
    extends JPanel
    implements MouseListener, MouseMotionListener, Runnable{
  private JLabel label = null;
  private int pressX, pressY;
  private Thread hideThread = null;
  /**
   * Hide delay in ms; showTextFor changes it for every later display too, and zero or less keeps
   * the tip shown.
   */
  private int timeoutMs = 5000;
  private Font font = new Font("Default", Font.PLAIN, 20);
  /**
   * Metrics come from this fixed 20-point font, which the label also uses, so sizes match the
   * drawn text.
   */
  private FontMetrics metrics = getFontMetrics(font);
  private JPanel backPanel = null;
  /**
   * Last parent given a resize listener, so the same parent does not get a second one.
   */
  private Container anchorParent = null;

  public PopupTip(){
    super();
    this.setOpaque(false);
    this.setLayout(null);

    backPanel = new JPanel();
    backPanel.setLayout(null);
    // With alpha enabled, 0x90ffffff is white at alpha 0x90 (about 56% opaque), drawn over the
    // non-opaque outer panel.
    backPanel.setBackground(new Color(0x90ffffff, true));

    String msg = " ";
    label = new JLabel(msg);
    label.setFont(font);

    // The label sits 20 px in and 5 px down; the panel is 40 px wider than the text and 10 px
    // taller than a line, so text 100 px wide with a 24 px line gives a 140 by 34 tip.
    int width = metrics.stringWidth(msg);
    int height = metrics.getHeight() + 10;

    label.setVerticalAlignment(JLabel.TOP);
    label.setHorizontalAlignment(JLabel.CENTER);
    label.setOpaque(false);
    label.setForeground(Color.black);
    label.setBounds(20, 5, width, height - 10);

    backPanel.setBounds(0, 0, width + 40, height);

    setSize(width + 40, height);

    add(backPanel);
    backPanel.add(label);
    addMouseMotionListener(this);
    addMouseListener(this);
    addHierarchyListener(new ParentWatcher(this));
  }

  public void setHint(String s){

  }

  public void display(){
    // run swallows the interrupt without hiding, so only the new thread's timeout applies.
    if (hideThread != null && hideThread.isAlive()){
      hideThread.interrupt();
    }
    hideThread = new Thread(this);
    this.setVisible(true);

    hideThread.start();
  }

  public void showText(String s){
    updateText(s);
    display();
  }

  /**
   * timeoutMs is kept, so later showText calls also use this delay.
   */
  public void showTextFor(String s, int ms){
    timeoutMs = ms;
    updateText(s);
    display();
  }

  public void updateText(String s){
    final String placeholder = "";
    String msg = placeholder + s + placeholder;
    int width = metrics.stringWidth(msg);
    int height = metrics.getHeight() + 10;

    backPanel.setBounds(0, 0, width + 40, height);
    setSize(width + 40, height);
    label.setBounds(20, 5, width, height - 10);
    label.setText(msg);
    repaint();
  }

  public void mouseMoved(MouseEvent e){
  }

  public void mouseDragged(MouseEvent e){
    // New top-left is the tip's location plus the mouse movement since the press: at (50,50),
    // pressed at (10,10) and dragged to (30,15), it moves to (70,55).
    int x = ((Component) e.getSource()).getX(),
        y = ((Component) e.getSource()).getY();
    moveTo(e.getX() - pressX + x,
           e.getY() - pressY + y);
  }

  public void mouseClicked(MouseEvent e){

  }

  public void mousePressed(MouseEvent e){
    int tmpX=((Component)e.getSource()).getX(), tmpY=((Component) e.getSource()).getY();
    // Press point is kept in the tip's own coordinates for mouseDragged.
    pressX=e.getX();pressY=e.getY();
  }

  public void mouseReleased(MouseEvent e){

  }

  public void mouseEntered(MouseEvent e){

  }

  public void mouseExited(MouseEvent e){

  }

  /**
   * Right and bottom edges are clamped before left and top, so a tip larger than its parent is
   * pinned at 0,0; with parent width 300 and tip width 140, x 200 becomes 160. Without a parent
   * the result is the origin.
   */
  private Point clampToParent(int x, int y){
    if (getParent() == null)
      return new Point(0, 0);
    int pWidth = getParent().getWidth(),
        pHeight = getParent().getHeight();
    int width = getWidth(), height = getHeight();
    if (x + width > pWidth){
      x = pWidth - width;
    }
    if (y + height > pHeight){
      y = pHeight - height;
    }
    if (x < 0)
      x = 0;
    if (y < 0)
      y = 0;
    return new Point(x, y);
  }

  /**
   * Uses getParent rather than the argument, and adds a ResizeRepositioner only when the parent
   * differs from the one last watched; an earlier parent keeps its listener.
   */
  void watchParent(Container c){
    if (getParent() == null)
      return;

    if (getParent() == anchorParent)
      return;

    anchorParent = getParent();
    anchorParent.addComponentListener(new ResizeRepositioner(this));
  }

  public void moveTo(int x, int y){
    setLocation(clampToParent(x, y));
  }

  /**
   * Runs on the hide thread: sleeps for the timeout and then hides; an interrupt during the sleep
   * ends the thread without hiding.
   */
  public void run(){
    try{
      if (timeoutMs > 0){
        Thread.sleep(timeoutMs);
        setVisible(false);
      }
    }catch (InterruptedException ex){
    }catch (Exception ex){
      ex.printStackTrace();
    }
  }
}
