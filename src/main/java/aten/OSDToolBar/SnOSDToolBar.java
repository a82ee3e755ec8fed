/*
 * A floating, see-through control strip that sits in a frame's layered pane: a row of 16-pixel
 * icon buttons over two text bands, plus a right-click popup that mirrors most of the buttons.
 * Each row of buttonSpecs becomes one button and, except for the first row and the last three, one
 * popup entry. A click becomes an ActionEvent whose command loses its "@index" suffix, and most
 * commands are then forwarded to the single registered listener. Dragging moves the toolbar inside
 * its parent, and releasing it over the centered top or bottom dock area snaps it there. A
 * background thread fades it to half opacity one second after the pointer leaves, and may then
 * hide it while it overlaps a dock area.
 */
package aten.OSDToolBar;

import aten.AppState;
import aten.Setting.VSData;
import aten.utils.ImageButton;
import aten.utils.ImageLoader;
import aten.utils.ModeStore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class SnOSDToolBar extends JPanel implements ActionListener, MouseListener, MouseMotionListener, Runnable
{
   public int[] primaryValues;
   public int[] secondaryValues;
   private JLabel statusLabel = null;
   private int dragOffsetX;
   private int dragOffsetY;
   private JFrame ownerFrame = null;
   private Font font = new Font("Arial", Font.PLAIN, 15);
   private FontMetrics fontMetrics = getFontMetrics(font);
   private JPanel buttonPanel = null;
   private JPanel dockHighlight = null;
   /**
    * Set once the highlight has been added to the parent, so later drags only move and show it
    * instead of adding it again.
    */
   private boolean highlightShown = false;
   /**
    * 0 means free-floating, 1 snapped to the top dock area, 2 snapped to the bottom one;
    * updateDockBounds reads it to keep a docked toolbar on its dock after the parent changes size.
    */
   private int dockPosition = 0;
   private ActionListener actionListener = null;
   /**
    * The width is recomputed by layoutButtons. The fixed height of 56 covers the three bands:
    * buttons from 1 to 17, status from 17 to 36, info from 37 to 55.
    */
   private int toolbarWidth = 100;
   private int toolbarHeight = 56;
   private JPanel infoPanel = null;
   private JPanel statusPanel = null;
   /**
    * Indexed like buttonSpecs and buttonEnabled; the fields ending in ButtonIndex record where
    * particular commands sit in this array.
    */
   private OSDButton[] buttons = null;
   private String offlineText = "Offline.";
   private String noSignalText = "No Signal.";
   private String message = "";
   /**
    * When true, paint shows message in the status band instead of noSignalText, and setMessage
    * does not start a fade.
    */
   private boolean messageActive = false;
   private boolean mouseInside = false;
   /**
    * Runs this object's run(); interrupting it cancels a pending fade, which is how mouseEntered
    * and setMessage keep the toolbar opaque.
    */
   private Thread fadeThread = null;
   private JPopupMenu popupMenu = null;
   private JMenu zoomMenu = null;
   private int zoomButtonIndex = 0;
   private int cursorButtonIndex = 0;
   private int mouseAdjustButtonIndex = 0;
   private JMenu devicesMenu = null;
   private int devicesButtonIndex = 0;
   /**
    * A snapshot of the devices menu's children taken when the popup is built; while
    * devicesMenuReady is false, the next popup adds them back before it is shown.
    */
   private Component[] devicesMenuItems = null;
   private boolean devicesMenuReady = true;
   private JMenuItem macroMenu = null;
   private int macroButtonIndex = 0;
   private JMenuItem vmediaItem = null;
   private int vmediaButtonIndex = 0;
   private int exitButtonIndex = 0;
   private boolean zoomLocked = false;
   /**
    * Both dock targets are centered horizontally and are the size of the toolbar; they are
    * recomputed on every press and in updateDockBounds from the parent's current size.
    */
   private Rectangle topDockBounds = null;
   private Rectangle bottomDockBounds = null;
   private Container parentContainer = null;
   /**
    * Reset on every press, so only presses with the first mouse button move the toolbar.
    */
   private boolean draggable = true;
   /**
    * Must be assigned before construction, because layoutButtons reads IconConfig from it, one
    * flag per buttonSpecs row.
    */
   public static VSData settings = null;
   public static ImageButton toolButton = null;
   private static OSDToolBar instance = null;
   private boolean dockActive = false;
   private int dockButtonIndex = 0;
   private boolean hidden = false;
   private int soundButtonIndex = 0;
   private JMenuItem soundItem = null;
   private boolean autoScanEnabled = false;
   private int autoScanButtonIndex = 0;
   private JMenuItem autoScanItem = null;

   /**
    * Creates one OSDToolBar on the first call and returns that same object afterwards; the object
    * is of that class, not of this one.
    */
   public static OSDToolBar getInstance()
   {
      if(instance == null)
         instance = new OSDToolBar();
      return instance;
   }

   public SnOSDToolBar()
   {
      initialize();

      setOpaque(false);
      setLayout(null);

      // Field initializers have already run, so alpha is 0.5 here and the button strip starts with
      // a bluish background at alpha 127.
      buttonPanel = new JPanel();
      buttonPanel.setLayout(null);
      if(alpha < 0.7f)
         buttonPanel.setBackground(new Color(200, 200, 255, (int)(alpha * 255)));
         // transparent blue
      else
         buttonPanel.setBackground(new Color(255, 255, 255, (int)(alpha * 255)));
         // transparent white

      infoPanel = new JPanel();
      infoPanel.setBackground(new Color(0, 0, 0, (int)(alpha * 255)));
      
      statusPanel = new JPanel();
      statusPanel.setBackground(new Color(0, 0, 0, (int)(alpha * 255)));
      
      dockHighlight = new JPanel();
      dockHighlight.setOpaque(false);
      dockHighlight.setBorder(BorderFactory.createLineBorder(Color.white));
      dockHighlight.setVisible(false);

      add(buttonPanel);
      add(infoPanel);
      add(statusPanel);

      // The order matters: the buttons must exist before layoutButtons places them and before
      // buildPopupMenu copies their tooltips and images.
      initButtons();
      layoutButtons();

      buildPopupMenu(null);
      addMouseMotionListener(this);
      addMouseListener(this);

      // attach to parent on peer change
      addHierarchyListener(new SnToolBarHierarchyListener(this));
   }

   void attachToParent(Container parent)
   {
      // Acts only when the toolbar has gained a parent different from the last one seen. It
      // records that parent, computes the dock areas from its size and registers one resize
      // listener, so repeated calls with the same parent add no more listeners.
      if(getParent() == null)
         return;
      if(getParent() == parentContainer)
         return;

      parentContainer = getParent();
      updateDockBounds();

      // resize listener
      parentContainer.addComponentListener(new SnToolBarResizeListener(this));
   }

   // create buttons
   private void initButtons()
   {
      // The guard makes creation happen once. Each image name at index 2 is replaced in place by
      // the loaded Image, so getSpecImage later finds an Image there. AdjMouse and VMEDIA keep the
      // button's initial active state; setMouseAdjustState and setVmediaState set it later.
      if(buttons != null)
         return;
      dockActive = false;
      // create buttons
      buttons = new OSDButton[buttonSpecs.length];
      for(int i = 0; i < buttonSpecs.length; i++)
      {
         buttons[i] = new OSDButton(i);
         Image image = ImageLoader.loadImage(buttonSpecs[i][2] + ".gif");
         buttonSpecs[i][2] = image;
         buttons[i].setContent((String)buttonSpecs[i][0], (String)buttonSpecs[i][1], image);
         buttons[i].addActionListener(this);

         Object key = buttonSpecs[i][1];
         if(key.equals("Dock"))
         {
            dockButtonIndex = i;
         }

         if(key.equals("AdjMouse") || key.equals("VMEDIA"))
         {
         }
         else
            buttons[i].setActive(buttonEnabled[i]);
      }
   }

   private void buildPopupMenu(JMenuItem devicesMenu)
   {
      // The loop covers indices 1 to length-4. For the 34 rows that is Macro (1) to Exit (30),
      // leaving out the Dock button and the three keyboard LED rows, so button i sits at popup
      // position i-1. Zoom, cursor, device, macro-list and mouse-adjust rows become submenus.
      // Every other row becomes a plain item with the command "name@index", so that
      // actionPerformed can recover the button.
      if(popupMenu != null)
         return;

      popupMenu = new JPopupMenu();

      // create menu entries
      int lastButtonIndex = buttons.length;
      int count = buttons.length - 3;
      for(int i = 1; i < count; i++)
      {
         String actionCommand = buttons[i].getActionCommand();
         if(actionCommand.equals("Zoom"))
         {
            zoomMenu = createZoomMenu(i, zoomIndex);
            popupMenu.add(zoomMenu);
            zoomButtonIndex = i;
         }
         else if(actionCommand.equals("MSCursor"))
         {
            cursorMenu = createCursorMenu(i, cursorMode);
            popupMenu.add(cursorMenu);
            cursorButtonIndex = i;
         }
         else if(actionCommand.equals("ChgPrt"))
         {
            // The parameter has the same name as the field, so this. is needed to set the field.
            this.devicesMenu = createDevicesMenu(i);
            devicesMenuItems = this.devicesMenu.getMenuComponents();
            devicesMenuReady = true;
            popupMenu.add(this.devicesMenu);
            devicesButtonIndex = i;
         }
         else if(actionCommand.equals("PlayMacro"))
         {
            macroMenu = createMacroMenuItem(i);
            popupMenu.add(macroMenu);
            macroButtonIndex = i;
         }
         else if(actionCommand.equals("AdjMouse"))
         {
            mouseAdjustMenu = createMouseAdjustMenu(i, mouseAdjustIndex);
            popupMenu.add(mouseAdjustMenu);
            mouseAdjustButtonIndex = i;
         }
         else
         {
            JMenuItem item = new JMenuItem(buttons[i].getTooltip(), new ImageIcon(buttons[i].getCurrentImage()));
            item.setActionCommand(buttons[i].getActionCommand() + ACTION_SEPARATOR + buttons[i].getIndex());
            item.addActionListener(this);
            popupMenu.add(item);
            if(actionCommand.equals("SOUND"))
            {
               soundButtonIndex = i;
               soundItem = item;
            }
            else if(actionCommand.equals("autoScan"))
            {
               autoScanButtonIndex = i;
               autoScanItem = item;
            }
            else if(actionCommand.equals("VMEDIA"))
            {
               vmediaItem = item;
               vmediaButtonIndex = i;
            }
            else if(actionCommand.equals("Exit"))
            {
               exitButtonIndex = i;
            }
         }
      }
   }

   private JMenuItem createMacroMenuItem(int buttonIndex)
   {
      // Stores the result in macroMenu as well as returning it; mouseReleased relies on the field
      // being replaced before it reinserts the entry. The entry is disabled when the button is off
      // in buttonEnabled.
      macroMenu = createMacroMenu(buttonIndex);
      // no data yet
      if(macroMenu == null)
      {
         macroMenu = new JMenuItem(buttons[buttonIndex].getTooltip(), new ImageIcon(buttons[buttonIndex].getCurrentImage()));
         macroMenu.setEnabled(false);
      }
      if(buttonEnabled[buttonIndex] == false)
         macroMenu.setEnabled(false);
      return macroMenu;
   }

   private JMenu createMacroMenu(int buttonIndex)
   {
      // Builds a new empty submenu, titled and iconed like the button, on every call.
      JMenu menu = new JMenu((String)buttonSpecs[buttonIndex][0]);
      menu.setIcon(new ImageIcon(buttons[buttonIndex].getCurrentImage()));
      return menu;
   }

   // sub menu style
   private JMenu createZoomMenu(int buttonIndex, int state)
   {
      // The radio items share one ButtonGroup, so only one is selected at a time. The 50% item
      // gets the command "zoom_Zoom50_2@11" when Zoom is button 11; actionPerformed splits this
      // into "zoom_Zoom50_2" and index 11 and forwards the first part.
      ButtonGroup bg = new ButtonGroup();

      JMenu menu = new JMenu((String)buttonSpecs[buttonIndex][0]);
      menu.setIcon(new ImageIcon(buttons[buttonIndex].getCurrentImage()));

      for(int i = 0; i < zoomItems.length; i++)
      {
         JMenuItem item = new JRadioButtonMenuItem(zoomItems[i][0]);
         item.setActionCommand("zoom_" + zoomItems[i][1] + "_" + i + ACTION_SEPARATOR + buttonIndex);
         item.addActionListener(this);
         if(i == state)
            item.setSelected(true);
         menu.add(item);
         bg.add(item);
      }
      return menu;
   }

   // sub menu style
   private JMenu createMouseAdjustMenu(int buttonIndex, int state)
   {
      // Item images are loaded lazily through getSpecImage. The submenu starts disabled, and
      // setMouseAdjustState enables it when a state of 1 or more arrives.
      ButtonGroup bg = new ButtonGroup();

      JMenu menu = new JMenu((String)buttonSpecs[buttonIndex][0]);
      menu.setIcon(new ImageIcon(buttons[buttonIndex].getCurrentImage()));

      for(int i = 0; i < mouseAdjustSpecs.length; i++)
      {
         JMenuItem item = new JRadioButtonMenuItem((String)mouseAdjustSpecs[i][0], new ImageIcon(getSpecImage(mouseAdjustSpecs[i], 2)));
         item.setActionCommand("mouse_" + mouseAdjustSpecs[i][1] + "_" + i + ACTION_SEPARATOR + buttonIndex);
         item.addActionListener(this);
         if(i == state)
            item.setSelected(true);
         menu.add(item);
         bg.add(item);
      }
      menu.setEnabled(false); // always disabled
      return menu;
   }

   // sub menu style
   private JMenu createCursorMenu(int buttonIndex, int state)
   {
      // Built the same way as the zoom menu, with commands such as "cursor_cursor3_2@13". The
      // initial state is cursorMode, which defaults to 2 (Single).
      ButtonGroup bg = new ButtonGroup();

      JMenu menu = new JMenu((String)buttonSpecs[buttonIndex][0]);
      menu.setIcon(new ImageIcon(buttons[buttonIndex].getCurrentImage()));

      for(int i = 0; i < cursorSpecs.length; i++)
      {
         JMenuItem item = new JRadioButtonMenuItem((String)cursorSpecs[i][0], new ImageIcon(getSpecImage(cursorSpecs[i], 2)));
         item.setActionCommand("cursor_" + cursorSpecs[i][1] + "_" + i + ACTION_SEPARATOR + buttonIndex);
         item.addActionListener(this);
         if(i == state)
            item.setSelected(true);
         menu.add(item);
         bg.add(item);
      }
      return menu;
   }

   // sub menu style
   private JMenu createDevicesMenu(int buttonIndex)
   {
      // Reuses the shared AppState.portListMenu when there is one, retitling it and giving it the
      // button's icon; otherwise returns an empty "Devices" menu.
      JMenu menu = AppState.portListMenu;
      if(menu == null)
         return new JMenu("Devices");
      menu.setIcon(new ImageIcon(buttons[buttonIndex].getCurrentImage()));
      menu.setText((String)buttonSpecs[buttonIndex][0]);
      return menu;
   }

   private void layoutButtons()
   {
      buttonPanel.removeAll();

      // Only buttons whose IconConfig flag is set are placed, left to right, 17 pixels apart from
      // x=1. Five shown buttons end at x = 1 + 5*17 = 86, which is raised to the 102 minimum; all
      // 34 end at 579. The three bands share that width.
      int x = 1;

      for(int i = 0; i < buttonEnabled.length; i++)
      {
         if(settings.IconConfig[i] == false)
            continue;
         buttonPanel.add(buttons[i]);
         buttons[i].setBounds(x, 1, 16, 16);
         x += 17;
      }
      toolbarWidth = x;

      if(toolbarWidth < 102)
         toolbarWidth = 102;

      buttonPanel.setBounds(0, 1, toolbarWidth, 16);
      statusPanel.setBounds(0, 17, toolbarWidth, 19);
      infoPanel.setBounds(0, 37, toolbarWidth, 18);
      dockHighlight.setSize(toolbarWidth, toolbarHeight);
      setSize(toolbarWidth, toolbarHeight);
      validate();

      // A change in width moves the centered dock positions, so a toolbar that already has a
      // parent is clamped again and its dock areas are recomputed.
      if(getParent() != null)
      {
         reposition();
         updateDockBounds();
         if(isVisible() == false)
         {
         }
      }
   }

   public void setActionListener(ActionListener a)
   {
      this.actionListener = a;
   }


   public void setSignalState(int signal)
   {
   }

   public void initialize()
   {
   }

   public void attachToFrame(JFrame frame)
   {
      // POPUP_LAYER keeps the toolbar above the frame's content; the layered pane becomes the
      // parent that dragging, clamping and docking measure against.
      this.ownerFrame = frame;
      frame.getLayeredPane().add(this, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
   }

   public void refreshLayout()
   {
      // Lays the buttons out again, for example after the IconConfig flags change.
      if(buttonPanel != null)
         layoutButtons();
   }

   /**
    * @param active shows the message instead of the no-signal text and keeps the toolbar from fading
    * @param message message
    */
   public void setMessage(boolean active, String message)
   {
      // Any running fade is interrupted and the toolbar becomes fully opaque. Only an inactive
      // message starts a new fade thread, so an active message keeps the toolbar opaque until it
      // is cleared.
      messageActive = active;
      this.message = message;
      if(fadeThread != null && fadeThread.isAlive() == true)
         fadeThread.interrupt();
      setAlpha(1.0f);
      if(active == false)
      {
         fadeThread = new Thread(this);
         fadeThread.start();
      }
   }

   public void onTitleChanged(String newTitle)
   {
   }

   /**
    * toggles visibility of this toolbar
    */
   public void toggleVisibility()
   {
      if(isVisible() == true)
         setVisible(false);
      else
         setVisible(true);
   }

   public void showMessage(String message)
   {
      // Because the visibility is toggled, calling this while the toolbar is visible hides it.
      updateMessageText(message);
      toggleVisibility();
   }

   public void updateMessageText(String message)
   {
      // The label is created once and sits at x=200 in the button strip; the strip and the whole
      // toolbar are resized to fit it. For text 100 pixels wide the width is 100 + 40 + 180 = 320,
      // and the height is the font's line height plus 10.
      final String BUFFER = "";
      String dispMsg = BUFFER + message + BUFFER;
      int strWidth = fontMetrics.stringWidth(dispMsg);
      int height = fontMetrics.getHeight() + 10;
      int leftMargin = 180;
      if(statusLabel == null)
      {
         statusLabel = new JLabel();
         statusLabel.setFont(font);
      }
      if(statusLabel.getParent() != buttonPanel)
         buttonPanel.add(statusLabel);
      statusLabel.setBounds(20 + leftMargin, 5, strWidth, height - 10);
      int width = strWidth + 20 * 2 + leftMargin;
      buttonPanel.setBounds(0, 0, width, height);
      setSize(width, height);
      statusLabel.setText(dispMsg);
   }

   public Object newLock()
   {
      return new Object();
   }

   public void setTarget(Object target)
   {
      if(target == null)
         return;
   }

   private Point clampLocation(int x, int y)
   {
      // The right and bottom edges are clamped first, then the left and top, so a parent smaller
      // than the toolbar pins it at 0. In an 800x600 parent with a 102x56 toolbar, a request for
      // (760, -5) gives (698, 0).
      int pw = getParent().getWidth(), ph = getParent().getHeight();
      // clamp toolbar location
      if(x + toolbarWidth > pw)
         x = pw - toolbarWidth;
      if(y + toolbarHeight > ph)
         y = ph - toolbarHeight;
      if(x < 0)
         x = 0;
      if(y < 0)
         y = 0;
      return new Point(x, y);
   }

   // for internal use only
   final void reposition()
   {
      // Keeps the current location inside the parent after the toolbar or the parent changes size.
      setLocation(clampLocation(getX(), getY()));
   }

   // for internal use only
   final void updateDockBounds()
   {
      // In an 800x600 parent with a width of 102, centerX = (800-102)/2 = 349 and bottomY = 544. A
      // free toolbar that overlaps the top area snaps to (349, 0) and is marked 1; top is checked
      // before bottom. A docked toolbar is moved to its dock's current location, so it follows
      // parent resizes.
      int parentWidth = getParent().getWidth();
      int parentHeight = getParent().getHeight();

      int centerX = (parentWidth - toolbarWidth) / 2;
      int bottomY = parentHeight - toolbarHeight;
      // check for quick snap
      topDockBounds = new Rectangle(centerX, 0, toolbarWidth, toolbarHeight);
      bottomDockBounds = new Rectangle(centerX, bottomY, toolbarWidth, toolbarHeight);

      if(dockPosition == 0)
      {
         // undocked
         if(getBounds().intersects(topDockBounds))
         {
            setLocation(centerX, 0);
            dockPosition = 1;
         }
         else if(getBounds().intersects(bottomDockBounds))
         {
            setLocation(centerX, bottomY);
            dockPosition = 2;
         }
      }
      else if(dockPosition == 1)
         setLocation(topDockBounds.getLocation());
      else if(dockPosition == 2)
         setLocation(bottomDockBounds.getLocation());
   }

   private boolean isZoomDisabled()
   {
      // Zoom is unusable when its button is off in buttonEnabled or zoom is locked.
      if(buttonEnabled[zoomButtonIndex] == false)
         return true;
      return zoomLocked;
   }

   public void setZoomLocked(boolean b)
   {
      if(b == zoomLocked) // unchanged
         return;

      zoomLocked = b;
      // While zoom is off in buttonEnabled, only the flag changes and the button stays inactive.
      if(buttonEnabled[zoomButtonIndex] == false)
         return;
      buttons[zoomButtonIndex].setActive(zoomLocked == false);
   }


   // java.awt.event.MouseMotionListener
   public void mouseMoved(MouseEvent e)
   {
   }

   // java.awt.event.MouseMotionListener
   public void mouseDragged(MouseEvent e)
   {
      // The events come from this toolbar, so baseX/baseY is its current location and e.getX/Y are
      // relative to it. Subtracting the press offset keeps the grabbed point under the pointer.
      // The dock rectangles are the ones computed by the last mousePressed.
      if(draggable == false)
         return;
      int baseX = ((Component)e.getSource()).getX();
      int baseY = ((Component)e.getSource()).getY();
      int destX = e.getX() - dragOffsetX;
      int destY = e.getY() - dragOffsetY;
      setLocation(clampLocation(destX + baseX, destY + baseY));

      Point highLightPosition = null;

      if(getBounds().intersects(topDockBounds))
      {
         highLightPosition = topDockBounds.getLocation();
      }
      else if(getBounds().intersects(bottomDockBounds))
      {
         highLightPosition = bottomDockBounds.getLocation();
      }
      // The outline appears on the dock the toolbar overlaps, top preferred, and shows where a
      // release would snap. It is added to the parent's modal layer only once.
      if(highLightPosition != null)
      {
         if(highlightShown == false)
         {
            highlightShown = true;
            getParent().add(dockHighlight, JLayeredPane.MODAL_LAYER);
         }
         dockHighlight.setLocation(highLightPosition);
         dockHighlight.setVisible(true);
      }
      else
         dockHighlight.setVisible(false);

   }

   // java.awt.event.MouseListener
   public void mouseClicked(MouseEvent e)
   {
   }

   // java.awt.event.MouseListener
   public void mousePressed(MouseEvent e)
   {
      // The grab offset is recorded, and the dock areas are computed from the parent's current
      // size for the drag that follows.
      dragOffsetX = e.getX();
      dragOffsetY = e.getY();

      int parentWidth = getParent().getWidth();
      int parentHeight = getParent().getHeight();

      int centerX = (parentWidth - toolbarWidth) / 2;
      int bottomY = parentHeight - toolbarHeight;
      // check for quick snap
      topDockBounds = new Rectangle(centerX, 0, toolbarWidth, toolbarHeight);
      bottomDockBounds = new Rectangle(centerX, bottomY, toolbarWidth, toolbarHeight);

      draggable = (e.getModifiers() & e.BUTTON1_MASK) == e.BUTTON1_MASK;
      if(draggable)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      }
   }

   // java.awt.event.MouseListener
   public void mouseReleased(MouseEvent e)
   {
      // After a drag the dock state is reset, and updateDockBounds snaps the toolbar only if it
      // overlaps a dock area; releasing anywhere else leaves it free.
      dockHighlight.setVisible(false);
      if(draggable)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         dockPosition = 0;
         updateDockBounds();
      }
      if(e.isPopupTrigger())
      {
         if(devicesMenuReady == false)
         {
            // put the device items back into the devices menu
            for(int i = 0; i < devicesMenuItems.length; i++)
               devicesMenu.add(devicesMenuItems[i]);
            devicesMenuReady = true;
         }

         // The macro entry is rebuilt for every popup and put back at macroButtonIndex - 1,
         // because popup entries start at button 1. Macro List, at button 16, returns to position
         // 15.
         if(macroMenu != null)
         {
            popupMenu.remove(macroMenu);
            createMacroMenuItem(macroButtonIndex);
            popupMenu.insert(macroMenu, macroButtonIndex - 1);
         }

         // enable/disable zoom menu
         if(zoomMenu != null)
            zoomMenu.setEnabled(isZoomDisabled() == false);
         popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
   }

   // java.awt.event.MouseListener
   public void mouseEntered(MouseEvent e)
   {
      // Cancels any pending fade so the toolbar stays fully opaque while the pointer is over it.
      mouseInside = true;
      if(fadeThread != null && fadeThread.isAlive() == true)
         fadeThread.interrupt();
      setAlpha(1.0f);
   }

   // java.awt.event.MouseListener
   public void mouseExited(MouseEvent e)
   {
      mouseInside = false;
      // The previous thread is interrupted first, so only the new one's fade and hide take effect.
      if(fadeThread != null && fadeThread.isAlive() == true)
         fadeThread.interrupt();
      fadeThread = new Thread(this);
      fadeThread.start();
   }

   public void onMouseEvent(MouseEvent e, int anchor)
   {
   }

   /**
    * Separates a command from its button index in menu action commands.
    */
   private static final String ACTION_SEPARATOR = "@";
   /**
    * Each row holds the tooltip, the command and the image name (replaced by the loaded Image)
    * and, for two-state buttons, an alternate tooltip and image at 3 and 4. Row order fixes the
    * button indices: run reads row 0 as the Dock button, and buildPopupMenu and setToggleStates
    * treat the last three rows as the LED indicators.
    */
   private Object[][] buttonSpecs =
   {
   //0          1          2
   {"Always On Top","Dock","tb_dock","Auto Hide","tb_undock"},
   {"Macro","Macro","tb_macro"},
   {"Video Settings","Settings","tb_settings"},
   {"Terminal Settings","TSettings","tb_terminal"},
   {"Video Auto-Sync","AUTO_SYNC","tb_autosync"},
   {"Screen Mode","scale","tb_window"},
   {"Snapshot","Snapshot","tb_snapshot"},
   {"Message Board","MessageCenter","tb_msgboard"},
   {"Ctrl+Alt+Del","CADCmd","tb_kb_cad"},
   {"Set To Grayscale","Gray","tb_grayscale"},
   {"Virtual Media","VMEDIA","tb_vm","Virtual Media ","tb_vm2"},
   {"Zoom","Zoom","tb_zoom"},
   {"On-screen Keyboard","SoftkeyCmd", "tb_softkey"},
   {"Mouse Pointer","MSCursor","tb_ms_cursor"},
   {"Mouse Sync Mode","AdjMouse","tb_ms_adj0"},
   {"Speaker","SOUND","tb_sound_mute","Speaker ","tb_sound_on"},
   {"Macro List","PlayMacro","tb_macro_list"},
   {"Change Device/Port","ChgPrt","porton"},
   {"Move to previous port","prePort","tb_bk_on"},
   {"Move to next port","nextPort","tb_fw_on"},
   {"Begin Autoscan","autoScan","tb_scan_on", "Stop Autoscan","tb_scan1_on"},
   {"Start Array Mode","arrMode","tb_tv_on"},
   {"Tile Client Windows","rTV","tb_rtv_on"},
   {"Import Data","importData","tb_data"},
   {"Copy/Paste","copyPaste","tb_edit"},
   {"Start Log","log","tb_log_on","Pause Log","tb_log_off"},
   {"Send Broadcast","broadcast","tb_broadcast"},
   {"Send Break","sendBrk","tb_break"},
   {"Clear","clear","tb_clear"},
   {"Customize Control Panel","Configuration","tb_config"},
   {"Exit","Exit","tb_exit"},
   // keyboard LED states
   {"NumLock Off","NumLock","tb_led_num_off", "NumLock On","tb_led_num_on"},
   {"CapsLock Off","CapsLock","tb_led_cap_off", "CapsLock On","tb_led_cap_on"},
   {"ScrLock Off","ScrLock","tb_led_scrl_off", "ScrLock On","tb_led_scrl_on"},
   };

   /**
    * One flag per buttonSpecs row, 34 in all; false makes a button inactive at creation and
    * disables the related menu entries.
    */
   private boolean[] buttonEnabled =
   {
   true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,
   true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,
   true,true,
   };

   public void setVmediaState(int state)
   {
      // 0 gives an inactive button with the primary look, 1 an active primary one, and 2 an active
      // button with the alternate "Virtual Media " text and second image; other values behave like
      // 0. The popup item mirrors the button's state and icon.
      boolean enabled = false;
      boolean media = false;
      switch(state)
      {
      case 0:
         break;
      case 1:
         enabled = true;
         break;
      case 2:
         enabled = true;
         media = true;
         break;
      }

      // Called for its effect of switching the button's text and image.
      String value = getButtonText(vmediaButtonIndex, media);

      buttons[vmediaButtonIndex].setActive(enabled);
      vmediaItem.setEnabled(enabled);
      vmediaItem.setIcon(new ImageIcon(buttons[vmediaButtonIndex].getCurrentImage()));
      repaint();
   }

   public void setMouseAdjustState(int state)
   {
      // 0 means not applicable and restores the button's own image. A state N of 1 or more selects
      // mode N-1, so 2 selects Manual.
      boolean enabled = false;
      if(state >= 1)
      {
         enabled = true;
         setMouseAdjustMode(state - 1);
      }
      else
      {
         // not applicable
         buttons[this.mouseAdjustButtonIndex].updateContent((String)null, getSpecImage(buttonSpecs[this.mouseAdjustButtonIndex],2));
         mouseAdjustMenu.setIcon(new ImageIcon(getSpecImage(buttonSpecs[this.mouseAdjustButtonIndex],2)));
      }
      buttons[this.mouseAdjustButtonIndex].setActive(enabled);
      mouseAdjustMenu.setEnabled(enabled);
   }

   public void paint(Graphics g)
   {
      // The border and the separator at y=36 are opaque white. The texts are yellow at the current
      // alpha, with baselines at 32 (status band) and 52 (info band).
      super.paint(g);
      Graphics2D g2d = (Graphics2D)g;
      g2d.setFont(font);
      g2d.setColor(new Color(255, 255, 255, 255));  // opaque white
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.drawLine(0, 36, getWidth() - 1, 36);

      g2d.setColor(new Color(255, 255, 0, (int)(alpha * 255)));
      g2d.drawString(offlineText, 1, 52);
      if(messageActive)
         g2d.drawString(message, 1, 32);
      else
         g2d.drawString(noSignalText, 1, 32);
   }

   private String getButtonText(int index, boolean otherText)
   {
      // Switches the button between the primary text and image (0 and 2) and the alternate ones (3
      // and 4), then returns the tooltip now shown. An index past the array, or a missing button,
      // returns the current message unchanged.
      if(index >= buttons.length)
         return message;
      OSDButton item = buttons[index];
      if(item == null)
         return message;
      if(otherText)
         item.updateContent((String)buttonSpecs[index][3],getSpecImage(buttonSpecs[index],4));
      else
         item.updateContent((String)buttonSpecs[index][0],getSpecImage(buttonSpecs[index],2));
      return item.getTooltip();
   }

   public void setAutoScanState(boolean autoScan)
   {
      // Stores the inverse: false shows the alternate "Stop Autoscan" text and image, and true
      // shows "Begin Autoscan". The popup item is updated to match, and message takes the new
      // tooltip.
      autoScanEnabled = autoScan == false;
      message = getButtonText(autoScanButtonIndex, autoScanEnabled);
      autoScanItem.setIcon(new ImageIcon(buttons[autoScanButtonIndex].getCurrentImage()));
      autoScanItem.setText(buttons[autoScanButtonIndex].getTooltip());
   }

   public void setToggleStates(boolean auto, boolean vmedia, boolean autoScan)
   {
      // The rows are chosen by position, so the three flags drive the NumLock, CapsLock and
      // ScrLock rows in that order; true shows each row's "On" text and image. message ends up as
      // ScrLock's tooltip.
      getButtonText(buttons.length - 3, auto);
      getButtonText(buttons.length - 2, vmedia);
      message = getButtonText(buttons.length - 1, autoScan);
      repaint();
   }

   // java.awt.event.ActionListener
   public void actionPerformed(ActionEvent e)
   {
      // For ACTION_PERFORMED events the command must be "name@index", and a command without "@" is
      // dropped. Events with any other id use that id as the button index and keep the command as
      // it is; triggerExit relies on this. Branches that return are handled here and not
      // forwarded. All the others, empty ones included, reach fireAction with the stripped
      // command.
      int id = e.getID();
      String cmd = e.getActionCommand();
      if(id == ActionEvent.ACTION_PERFORMED)
      {
         String parts[] = cmd.split(ACTION_SEPARATOR);
         if(parts.length < 2)
            return;
         id = Integer.parseInt(parts[1]);
         cmd =  parts[0];
      }
      OSDButton bt = buttons[id];
      if(cmd.equals("Dock"))
      {
         // While the button shows "Always On Top", dockActive becomes true and the button switches
         // to "Auto Hide"; the next click switches it back.
         dockActive = bt.getTooltip().equals(buttonSpecs[id][0]);
         message = getButtonText(id, dockActive);
         repaint();
      }
      else if(cmd.equals("TSettings"))
      {
         return;
      }
      else if(cmd.equals("SOUND"))
      {
      }
      else if(cmd.equals("autoScan"))
      {
      }
      else if(cmd.equals("prePort"))
      {
         return;
      }
      else if(cmd.equals("nextPort"))
      {
         return;
      }
      else if(cmd.equals("MessageCenter"))
      {
         return;
      }
      else if(cmd.equals("arrMode"))
      {
         return;
      }
      else if(cmd.equals("rTV") || cmd.equals("ChgPrt"))
      {
      }
      else if(cmd.equals("Zoom"))	//show zoom menu
      {
         // Every click builds a new submenu and pops it up to the right of the button, with
         // zoomIndex selected; its items send their commands back here.
         if(isZoomDisabled())
            return;
         int x = this.buttons[zoomButtonIndex].getX() + this.buttons[zoomButtonIndex].getWidth();
         int y = this.buttons[zoomButtonIndex].getY();
         JMenu m = createZoomMenu(zoomButtonIndex, zoomIndex);
         m.getPopupMenu().show(this,x,y);
         return;
      }
      else if(cmd.equals("MSCursor"))	//show cursor menu
      {
         int x = this.buttons[cursorButtonIndex].getX() + this.buttons[cursorButtonIndex].getWidth();
         int y = this.buttons[cursorButtonIndex].getY();
         JMenu m = createCursorMenu(cursorButtonIndex, cursorMode);
         m.getPopupMenu().show(this,x,y);
         return;
      }
      else if(cmd.equals("PlayMacro"))	//show MacroList menu
      {
         int x = this.buttons[macroButtonIndex].getX() + this.buttons[macroButtonIndex].getWidth();
         int y = this.buttons[macroButtonIndex].getY();
         JMenu m = createMacroMenu(macroButtonIndex);
         if(m != null)
            m.getPopupMenu().show(this, x, y);
         return;
      }
      else if(cmd.startsWith("PlayMacroMenu_"))
      {
         return;
      }
      else if(cmd.startsWith("zoom_") || cmd.startsWith("cursor_") ||
            cmd.startsWith("mouse_") || cmd.equals("AdjMouse"))
      {
      }
      else if(cmd.equalsIgnoreCase("Configuration"))
      {
         // The layout is redone only when the dialog is confirmed, which picks up changed
         // IconConfig flags.
         CustomizeDialog customizeDialog = new CustomizeDialog();
         customizeDialog.showDialog(null);
         if(customizeDialog.isConfirmed())
         {
            this.layoutButtons();
         }
         return;
      }
      else if(cmd.equals("SoftkeyCmd"))
      {
         return;
      }
      else if(cmd.equals("Macro"))
      {
         return;
      }
      else if(cmd.equals("scale"))
      {
         return;
      }
      else if(cmd.equals("Gray"))
      {
      }
      else if(cmd.equals("Exit"))
      {
         // The settings are saved before the event is forwarded.
         ModeStore.save(settings);
      }
      else if(cmd.equals("ScrLock") || cmd.equals("CapsLock") || cmd.equals("NumLock"))
         ; // nothing to do here

      fireAction(e, cmd);
   }

   private void fireAction(ActionEvent e, String actionCommand)
   {
      // The new event keeps the source, id, time and modifiers but carries the stripped command;
      // nothing is sent when no listener has been set.
      ActionEvent ne = new ActionEvent(e.getSource(), e.getID(), actionCommand, e.getWhen(), e.getModifiers());
      if(actionListener != null)
         actionListener.actionPerformed(ne);
   }

   // 100% = 0, 75% =1, 50%=2, 25% = 3
   public void clickZoomItem(int value)
   {
      // doClick fires the item's listeners, so this goes through actionPerformed just as a user's
      // click would; selectZoomIndex below only moves the selection. Both do nothing until the
      // popup's zoom menu exists.
      if(value < 0 || value >= zoomItems.length)
         return;

      if(zoomMenu == null)
         return;
      ((JRadioButtonMenuItem)zoomMenu.getItem(value)).doClick();
   }

   public void selectZoomIndex(int value)
   {
      if(value < 0 || value >= zoomItems.length)
         return;
      zoomIndex = value;
      if(zoomMenu == null)
         return;
      ((JRadioButtonMenuItem)zoomMenu.getItem(zoomIndex)).setSelected(true);
   }

   public void clickCursorItem(int value)
   {
      if(value < 0 || value >= cursorSpecs.length)
         return;

      if(cursorMenu == null)
         return;
      ((JRadioButtonMenuItem)cursorMenu.getItem(value)).doClick();
   }

   public void setCursorMode(int value)
   {
      // Updates the popup selection, the menu and button icons, and the stored
      // settings.cursorMode; cursorMenu must already be built by buildPopupMenu.
      if(value < 0 || value >= cursorSpecs.length)
         return;
      cursorMode = value;

      ((JRadioButtonMenuItem)cursorMenu.getItem(cursorMode)).setSelected(true);
      cursorMenu.setIcon(new ImageIcon(getSpecImage(cursorSpecs[this.cursorMode],2)));
      buttons[cursorButtonIndex].updateContent((String)null, getSpecImage(cursorSpecs[this.cursorMode],2));
      settings.cursorMode = value;
   }

   private void setMouseAdjustMode(int value)
   {
      if(value < 0 || value >= mouseAdjustSpecs.length)
         return;
      mouseAdjustIndex = value;
      ((JRadioButtonMenuItem)mouseAdjustMenu.getItem(mouseAdjustIndex)).setSelected(true);
      mouseAdjustMenu.setIcon(new ImageIcon(getSpecImage(mouseAdjustSpecs[this.mouseAdjustIndex],2)));
      // the button shows the manual icon only for manual mode, else the automatic one
      int iconIndex = 0;
      // Mode 3 (Redhat AS 3.0), for example, puts tb_ms_linux on the menu while the button keeps
      // the tb_ms_adj1 image.
      if(value == 1)
         iconIndex = 1;
      buttons[mouseAdjustButtonIndex].updateContent((String)null, getSpecImage(mouseAdjustSpecs[iconIndex],2));
   }

   /**
    * Each entry is a label and a command suffix; the row index is the zoom value used by
    * clickZoomItem and selectZoomIndex.
    */
   private String[][] zoomItems =
   {
   {"100%", "Zoom100"},
   {"75%", "Zoom75"},
   {"50%", "Zoom50"},
   {"25%", "Zoom25"}
   };

   private int zoomIndex = 0;

   /**
    * Index into cursorSpecs; 2 is Single.
    */
   private int cursorMode = 2;
   private JMenu cursorMenu = null;
   private Object[][] cursorSpecs =
   {
   {"Dual","cursor1","tb_ms_cursor1"},
   {"Crosshairs","cursor2","tb_ms_cursor2"},
   {"Single","cursor3","tb_ms_cursor"},
   };
   private int mouseAdjustIndex = 0;
   private JMenu mouseAdjustMenu = null;
   private Object[][] mouseAdjustSpecs =
   {
   {"Automatic", "AutomaticMS","tb_ms_adj1"},
   {"Manual", "ManualMS","tb_ms_adj2"},
   {"Automatic for Mac 2", "AutomaticMac2","tb_ms_adj3"},
   {"Redhat AS 3.0", "LinuxMS","tb_ms_linux"}
   };

   public Object[][] getButtonSpecs()
   {
      return buttonSpecs;
   }

   public void triggerExit()
   {
      // The id is the exit button's index rather than ACTION_PERFORMED, so actionPerformed uses it
      // directly, runs the Exit branch to save the settings and then forwards the event.
      int id = exitButtonIndex;
      actionPerformed(new ActionEvent(this, id, (String)buttonSpecs[exitButtonIndex][1]));
   }

   // java.lang.Runnable
   // Fading thread
   public void run()
   {
      // An interrupt during the one-second sleep ends the thread quietly and leaves the opacity
      // unchanged. After fading, if button 0 shows its primary tooltip, the dock areas are
      // refreshed (which can snap the toolbar) and it is hidden if it overlaps either of them.
      try
      {
         Thread.sleep(1000);
         setAlpha(DEFAULT_ALPHA);
         if(buttons[0].getTooltip().equals(buttonSpecs[0][0]))
         {
            // not docked currently
            updateDockBounds();
            if(getBounds().intersects(topDockBounds) || getBounds().intersects(bottomDockBounds))
               setVisible(false);
         }
      }
      catch(InterruptedException e)
      {
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   private static final float DEFAULT_ALPHA = 0.5f;
   private float alpha = DEFAULT_ALPHA;

   public void setAlpha(float newAlpha)
   {
      // Setting the same value again returns early and skips the repaint. Below 0.7 the strip is
      // tinted blue: 0.5 gives alpha 127 on (200, 200, 255), while 1.0 gives opaque white.
      if(alpha == newAlpha)
         return;
      alpha = newAlpha;

      for(int i = 0; i < buttons.length; i++)
         buttons[i].setAlpha(newAlpha);

      if(alpha < 0.7f)
         buttonPanel.setBackground(new Color(200, 200, 255, (int)(alpha * 255)));
         //transparent blue
      else
         buttonPanel.setBackground(new Color(255, 255, 255, (int)(alpha * 255)));
         //transparent white

      infoPanel.setBackground(new Color(0, 0, 0, (int)(alpha * 255)));
      statusPanel.setBackground(new Color(0, 0, 0, (int)(alpha * 255)));
      repaint();
   }

   public void setNoSignalText(String buildNo, String releaseDate)
   {
      // The build text is followed by eight spaces and the date, when there is one.
      noSignalText = buildNo;
      if(releaseDate != null) noSignalText += "        " + releaseDate;
   }

   public void setOfflineText(String serverInfo, String buildTime)
   {
      // A null server string falls back to AppState.defaultOfflineText.
      if(serverInfo == null)
         offlineText = AppState.defaultOfflineText;
      else
         offlineText = serverInfo;
      if(buildTime != null) offlineText += "        " + buildTime;
   }

   private Image getSpecImage(Object[] spec, int index)
   {
      // Loads the image on first use and stores it back in the same slot, so later calls for that
      // slot return the cached Image instead of loading the file again.
      Object icon = null;
      if(!(spec[index] instanceof Image))
      {
         icon = ImageLoader.loadImage(spec[index] + ".gif");
         spec[index] = icon;
      }
      else
      {
         icon = (Image)spec[index];
      }
      return (Image)icon;
   }

   public static void main(String[] args)
   {
   }

}
