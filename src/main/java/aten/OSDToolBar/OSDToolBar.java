/*
 * Shows a translucent, draggable on-screen toolbar for a remote video viewer. It turns a fixed
 * table of command rows into small icon buttons and a matching right-click menu, and forwards
 * clicks as action events. At construction, initMask picks a per-model mask over the table's
 * original rows, buildButtons keeps only the enabled rows and records maps between original and
 * shown indexes, and layoutButtons places the ones the static videoSettings marks visible.
 * actionPerformed takes toolbar and menu events alike: some commands are handled here, some are
 * sent straight to the first client port, and the rest go out through dispatchAction. A one-second
 * timer, restarted when the pointer leaves, fades the bar and, unless always-on-top is on, hides
 * it or swaps it for an icon; getState and restoreState save and reapply its position and flags.
 */
package aten.OSDToolBar;

import aten.CC2000Client.CC2000ClientHandler;
import aten.DevicePort;
import aten.Macro.MacroData;
import aten.Macro.MacroModFrame;
import aten.Setting.VSData;
import aten.utils.Data.OSDToolBarData;
import aten.utils.ImageButton;

import com.obterel.javaclient.OsdManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuElement;

/**
 * Listens to its own mouse events for dragging, fading and the context menu, receives action
 * events from its buttons and menu items, and is itself the Runnable body of each hide-timer
 * thread, so all four roles share the fields below.
 */
public class OSDToolBar  extends JPanel implements ActionListener, MouseListener, MouseMotionListener, Runnable {
   private JLabel textLabel = null;
   private int dragOffsetX, dragOffsetY;
   /**
    * setLabelText uses this font and its metrics to size the label, and paint draws both text rows
    * with it.
    */
   private Font font = new Font("Default", Font.PLAIN, 15);
   private FontMetrics fontMetrics = this.getFontMetrics(font);

   private JPanel buttonPanel = null;
   /**
    * White outline that previews where a drag will snap. It is added to the parent's modal layer
    * the first time a drag overlaps a snap area, and snapIndicatorShown records that so it is
    * added only once.
    */
   private JPanel snapIndicator = null;
   private boolean snapIndicatorShown = false;
   /**
    * 0 means free placement, 1 docked at the top centre and 2 docked at the bottom centre.
    * updateDockRects moves a docked bar back onto its area whenever it runs, for example after the
    * parent is resized.
    */
   private int dockPosition = 0;

   /**
    * One row per command. Column 0 is the off-state tooltip, 1 the action command and 2 the
    * off-state image name; two-state rows add the on-state tooltip and image in 3 and 4. Image
    * names are replaced in place by loaded Image objects. Toggle handlers read a button's state by
    * comparing its tooltip with column 0, which is why rows like Speaker, Virtual Media and
    * Logging use on-state labels that differ from the off labels only by spacing. buildButtons
    * replaces this table with the enabled rows only, so every index into it after construction is
    * a shown index.
    */
   private Object buttonData[][] = new Object[][] {
      {"Always on Top", "Dock", "tb_dock", "Auto Hide", "tb_undock"},
      {"Copy", "copy", "tb_copy"},
      {"Copy All", "copyAll", "tb_copyall"},
      {"Paste", "paste", "tb_paste"},
      {"Logging on/off", "log", "tb_log_on", "Logging  on/off", "tb_log_off"},
      {"Data Import", "importData", "tb_data_import"},
      {"Encode", "encode", "tb_encode"},
      {"Broadcast Off", "broadcast", "tb_broadcast_off", "Broadcast On", "tb_broadcast_on"},
      {"Send Break Key", "sendBrk", "tb_break"},
      {"Reset", "reset", "tb_reset"},
      {"Macro", "Macro", "tb_macro"},
      {"Video Settings", "Settings", "tb_settings"},
      {"Terminal Settings", "TSettings", "tb_terminal"},
      {"Video Auto-Sync", "AUTO_SYNC", "tb_autosync"},
      {"Screen Mode", "scale", "tb_window"},
      {"Snapshot", "Snapshot", "tb_snapshot"},

      {"Message Board", "MessageCenter", "tb_msgboard"},
      {"Ctrl+Alt+Del", "CADCmd", "tb_kb_cad"},

      {"Set to Grayscale", "Gray", "tb_grayscale"},
      {"Virtual Media", "VMEDIA", "tb_vm", "Virtual Media ", "tb_vm2"},
      {"Zoom", "Zoom", "tb_zoom"},
      {"On-screen Keyboard", "SoftkeyCmd", "tb_softkey"},
      {"Mouse Pointer", "MSCursor", "tb_ms_cursor"},
      {"Mouse Sync Mode", "AdjMouse", "tb_ms_adj0"},
      {"Speaker", "SOUND", "tb_sound_mute", "Speaker ", "tb_sound_on"},
      {"Macro List", "PlayMacro", "tb_macro_list"},
      {"Power", "ChgPwr", "power_on"},
      {"Port List", "ChgPrt", "porton"},
      {"Move to Previous Port", "prePort", "tb_bk_on"},
      {"Move to Next Port", "nextPort", "tb_fw_on"},
      {"Autoscan", "autoScan", "tb_scan_on", "Autoscan ", "tb_scan_on"},
      {"Start Array Mode", "arrMode", "tb_tv_on"},

      {"Tile Client Windows", "rTV", "tb_rtv_on"},
      
      {"Customize Control Panel", "Configuration", "tb_config"},

      {"Exit", "Exit", "tb_exit"},
      
      {"NumLock Off", "NumLock", "tb_led_num_off", "NumLock On", "tb_led_num_on"},
      {"CapsLock Off", "CapsLock", "tb_led_cap_off", "CapsLock On", "tb_led_cap_on"},
      {"ScrLock Off", "ScrLock", "tb_led_scrl_off", "ScrLock On", "tb_led_scrl_on"},
   };

   /**
    * Per-model masks chosen by initMask, one flag per original row of buttonData. A false entry
    * removes the button and its menu entry altogether, rather than greying them out.
    */
   private boolean typeMaskA[] = new boolean[] {
         true, false, false, false, false, false, false, false, false, false, true, true, false, true,
         true, true, true, true, true, false, true, true, true, true, false, true, true, true, true, true, true,
         true, true, true, true, true, true, true
   };
   private boolean typeMaskB[] = new boolean[] {
         true, false, false, false, false, false, false, false, false, false, true, true, false, true,
         true, true, true, true, true, false, true, true, true, false, false, true, true, true, true, true, true,
         true, true, true, true, true, true, true
   };
   private boolean typeMaskC[] = new boolean[] {
         true, false, false, false, false, false, false, false, false, false, true, true, false, true,
         true, true, true, true, true, false, true, true, true, true, false, true, true, true, true, true, true,
         true, true, true, true, true, true, true
   };
   /**
    * Default mask for models that initMask does not match. Afterwards it is the live mask: indexed
    * by original row until buildButtons compacts it, then by shown index, where isZoomDisabled
    * reads it and applyModeMask rewrites it.
    */
   private boolean enabledMask[] = new boolean[] {
         true, false, false, false, false, false, false, false, false, false, true, true, false, true,
         true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, true, true
   };
   /**
    * Used for models 100 and 101 in initMask and for mode 1 in applyModeMask. It keeps the command
    * rows but turns off video settings, auto-sync, snapshot, Ctrl+Alt+Del, grayscale, virtual
    * media, zoom, on-screen keyboard, both mouse rows and the speaker.
    */
   private static final boolean lockedMask[] = new boolean[] {
         true, true, true, true, true, true, true, true, true, true, true, false, true,
         false, true, false, true, false, false, false, false, false, false, false, false, true, true, true, true,
         true, true, true, true, true, true, true, true, true
   };

   /**
    * Used for models 2 and 4 in initMask and for mode 2 in applyModeMask. Like the type masks, it
    * turns off the rows from Copy through Reset, and it also turns off Terminal Settings and
    * Speaker.
    */
   private static final boolean mode2Mask[] = new boolean[] {
         true, false, false, false, false, false, false, false, false, false, true, true,
         false, true, true, true, true, true, true, true, true, true, true, true, false, true, true, true, true,
         true, true, true, true, true, true, true, true, true
   };

   /**
    * Used when the model is Integer.MAX_VALUE. It keeps only Dock, Power, Port List, Customize,
    * Exit and the three lock-key rows.
    */
   private static final boolean hiddenTypeMask[] = new boolean[] {
         true, false, false, false, false, false, false, false, false, false, false,
         false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
         true, true, false, false, false, false, false, true, true, true, true, true
   };

   public int buttonMap[]; // original index -> shown button index, -1 if hidden
   public int reverseButtonMap[]; // shown button index -> original index

   private ActionListener externalListener = null;

   /**
    * Label and command suffix for each zoom step. The row position is the zoom index held in
    * zoomIndex and saved by getState.
    */
   private String zoomLevels[][] = new String[][] {
         {"100%", "Zoom100"}, {"75%", "Zoom75"}, {"50%", "Zoom50"}, {"25%", "Zoom25"}
   };
   private int zoomIndex = 0;
   /**
    * layoutButtons sets the width from the number of shown icons, with 102 as the minimum. The
    * height of 56 covers the icon row, the message row and the offline-text row that paint draws.
    */
   private int toolbarWidth = 100, toolbarHeight = 56;
   private JPanel bottomBar = null, middleBar = null;
   private OSDButton buttons[] = null;

   /**
    * Opacity the hide timer applies when translucency is on. Any alpha below 0.7 also switches the
    * icon row to a bluish tint.
    */
   private static final float TRANSLUCENT_ALPHA = 0.5f;
   private float alpha = TRANSLUCENT_ALPHA;
   private String offlineText = "Offline.";
   private String signalText =  "No Signal";
   /**
    * Row of the static port table whose first column matched in the last detectModel call, or -1.
    * setSignalText reads that row's flags.
    */
   private int matchedModelIndex = 0;
   private boolean noSignal = false;
   private String message = "";

   /**
    * Shown indexes of the buttons that setNoSignal switches, found while the popup menu is built;
    * -1 means the row is not present.
    */
   private int settingsIndex = -1,  autoSyncIndex = -1;
   private int arrModeIndex = -1, grayIndex = -1, snapshotIndex = -1, softkeyIndex = -1,
   cadIndex = -1, macroIndex = -1;

   private JMenuItem settingsItem = null, autoSyncItem = null;
   private JMenuItem arrModeItem = null, grayItem = null, snapshotItem = null, softkeyItem = null;
   private JMenuItem cadItem = null,  macroItem = null, broadcastItem = null;

   /**
    * While true, paint shows message in the middle row instead of the signal text.
    */
   private boolean showingMessage = false;
   private boolean mouseInside = false;
   /**
    * The current one-second fade/hide timer. Every path that starts a new one interrupts the
    * running one first.
    */
   private Thread hideThread = null;
   private JPopupMenu popupMenu = null;

   private JMenu zoomMenu = null;
   private int zoomMenuIndex = 0;

   private JMenu cursorMenu = null;
   private int cursorMenuIndex = 0;
   /**
    * Label, command suffix and image name for each cursor mode. The row position is the value
    * stored in the static cursorMode.
    */
   private Object cursorModes[][] = new Object[][] {
         {"Dual", "cursor1", "tb_ms_cursor1"}, {"Crosshairs", "cursor2", "tb_ms_cursor2"},
         {"Single", "cursor3", "tb_ms_cursor"}
   };
   /**
    * Static, and read by setVisible and setFullScreenMode. Index 2 ("Single") hides the toolbar on
    * models 1, 9 and 8600.
    */
   public static int cursorMode = 1;

   private JMenu mouseMenu = null;
   private int mouseMenuIndex = -1;
   private boolean mouseAdjustEnabled = false;
   /**
    * Same layout as cursorModes. On the toolbar button only Manual (index 1) shows its own image;
    * every other mode shows row 0's image.
    */
   private Object mouseAdjModes[][] = new Object[][] {
         {"Automatic", "AutomaticMS", "tb_ms_adj1"}, {"Manual", "ManualMS", "tb_ms_adj2"},
         {"Automatic for Mac 2", "AutomaticMac2", "tb_ms_adj3"},  {"Redhat AS 3.0", "LinuxMS", "tb_ms_linux"}
   };
   private int mouseMode = 0;

   private JMenu portMenu = null;
   private int portMenuIndex = 0;
   /**
    * Items of the shared port menu, kept so they can move between the context menu and the popup
    * opened from the toolbar button. portMenuAttached tells whether they are currently back in the
    * context menu.
    */
   private Component portMenuItems[] = null;
   private boolean portMenuAttached = true;

   private JMenuItem macroListItem = null;
   private int macroListIndex = -1;

   private JMenuItem powerItem = null;
   private int powerIndex = -1;
   
   private JMenuItem virtualMediaItem = null;
   private int virtualMediaIndex = -1;
   /**
    * Last availability reported by setVirtualMediaState. It is kept apart from the signal state so
    * setNoSignal re-enables virtual media only when both allow it.
    */
   private boolean virtualMediaEnabled = false;
   /**
    * Set by initMask for the locked models. It keeps broadcast and both macro controls disabled.
    */
   private boolean readOnly = false;
   private int exitIndex = 0;

   /**
    * Flipped by the screen-mode command through setFullScreenMode. While true, the zoom button and
    * the zoom menu are disabled.
    */
   private boolean mouseGrabbed = false;

   /**
    * Snap areas at the top and bottom centre of the parent, each the size of the bar. mousePressed
    * and updateDockRects rebuild them.
    */
   private Rectangle dockRectTop, dockRectBottom;
   private Container watchedParent = null;
   private boolean dragEnabled = true; // only left-button dragging moves the toolbar

   /**
    * Must be set before the constructor runs: layoutButtons reads its icon-visibility flags, and
    * the hide timer reads its translucency and icon-mode flags.
    */
   public static VSData videoSettings = null;
   public static ImageButton imageButton = null;

   private static OSDToolBar instance = null;

   /**
    * docked, soundOn and autoScanOn mirror two-state buttons, and getState saves them.
    */
   private boolean docked = false;
   private int dockIndex = 0;
   private boolean soundOn = false;
   private int soundIndex = 0, broadcastIndex = -1;
   private JMenuItem soundItem = null;
   private boolean autoScanOn = false;
   private int autoScanIndex = -1;
   private JMenuItem autoScanItem = null;

   /**
    * Path of a temporary file created on the first logging toggle and reused for every later
    * toggle.
    */
   public static String logFile = null;
   /**
    * Small logo button that stands in for the bar when icon mode hides it. It is static and is
    * replaced by each constructor call.
    */
   public static OSDButton iconButton = null;
   /**
    * These hold what was asked for. They can differ from what is on screen while the bar is
    * suspended or while the cursor mode hides it.
    */
   private boolean iconVisible = false, visibleRequested = false;
   private boolean suspended = false;
   /**
    * Hint text built when the Single cursor mode is chosen on models 1, 9 and 8600, otherwise
    * null. setFullScreenMode shows it when full-screen mode is entered.
    */
   private String localCursorHint = null;
   private String bannerText = null;
   /**
    * Frame title from before the hint was written into the title bar; it is restored when another
    * cursor mode is chosen.
    */
   String savedTitle = null;

   /**
    * Creates the shared toolbar on the first call and returns the same object afterwards. The
    * constructor itself stays public.
    */
   public static OSDToolBar getInstance() {
      if (instance == null) {
         instance = new OSDToolBar();
      }
      return instance;
   }

   /**
    * The order of steps matters. initMask must choose the mask and size buttonMap before
    * buildButtons compacts the rows, layoutButtons needs the buttons, and buildPopupMenu sets
    * broadcastIndex and broadcastItem, which the read-only branch then disables. No layout manager
    * is used, so every child is placed by explicit bounds.
    */
   public OSDToolBar() {
      // Starts hidden; this also records a hidden request in visibleRequested.
      setVisible(false);

      initMask();

      this.setOpaque(false);
      this.setLayout(null);

      buttonPanel = new JPanel();
      buttonPanel.setLayout(null);
      // Applies the same tint rule as setAlpha once, using the starting translucent alpha.
      if (alpha < 0.7f) {
         buttonPanel.setBackground(new Color(200, 200, 255, (int) (alpha * 255)));
      } else {
         buttonPanel.setBackground(new Color(255, 255, 255, (int) (alpha * 255)));
      }

      bottomBar = new JPanel();
      bottomBar.setBackground(new Color(0, 0, 0, (int) (alpha * 255)));

      middleBar = new JPanel();
      middleBar.setBackground(new Color(0, 0, 0, (int) (alpha * 255)));

      snapIndicator = new JPanel();
      snapIndicator.setOpaque(false);
      snapIndicator.setBorder(BorderFactory.createLineBorder(Color.white));
      snapIndicator.setVisible(false);

      add(buttonPanel);
      add(bottomBar);
      add(middleBar);

      buildButtons();

      layoutButtons();

      buildPopupMenu((JMenuItem) null);
      if ( readOnly ) {
          buttons[broadcastIndex].setActive(false);
          broadcastItem.setEnabled(false);
      }

      this.addMouseMotionListener(this);
      this.addMouseListener(this);

      // Reacts to changes in where the toolbar sits in the component tree.
      this.addHierarchyListener(new ToolBarHierarchyListener(this));

   }

   /**
    * The argument is replaced by the current parent. Nothing happens when there is no parent or it
    * is already watched, so each parent gets one resize listener and fresh snap areas.
    */
   void watchParent(Container parent) {
      if (getParent() == null) {
         return;
      }
      if (getParent() == watchedParent) {
         return;
      }
      parent = getParent();
      watchedParent = parent;
      updateDockRects();
      parent.addComponentListener(new ToolBarResizeListener(this));
   }
    
   /**
    * Runs once. It counts the enabled rows, then walks every original row: enabled row i gets the
    * next shown index j, so buttonMap[i] = j and reverseButtonMap[j] = i, while a disabled row
    * gets -1. For example, a mask starting true, false, false, true maps rows 0 and 3 to shown
    * buttons 0 and 1. From then on buttonData and enabledMask hold only the shown rows, so every
    * kept flag is true until applyModeMask rewrites it.
    */
   private void buildButtons() {
      if (buttons != null) {
         return;
      }
      
      // The icon button's id of 1000 lies outside the shown indexes. It starts hidden, and the
      // hide timer shows it in icon mode.
      iconButton = new OSDButton(1000);
      iconButton.setContent("icon", "icon cmd", aten.utils.ImageLoader.loadImage("logo.jpg"));
      iconButton.setData(this);
      iconButton.setActive( true );
      iconButton.setBounds(30, 30, 32, 32);
      setIconVisible(false);
      
      this.docked = false;

      int availCount = 0;
      for (int i = 0; i < this.enabledMask.length; i++) {
         if (this.enabledMask[i]) {
            availCount++;
         }
      }
      Object tmpData[][] = new Object[availCount][];
      int j = 0;
      boolean tmpMask[] = new boolean[availCount];
      reverseButtonMap = new int[availCount];
      for (int i = 0; i < this.enabledMask.length; i++) {
         if (enabledMask[i]) {
            buttonMap[i] = j;
            reverseButtonMap[j] = i;
            tmpData[j] = this.buttonData[i];
            tmpMask[j] = enabledMask[i];
            j++;
         } else {
            buttonMap[i] = -1;
         }
      }
      buttonData = tmpData;
      enabledMask = tmpMask;

      this.buttons = new OSDButton[buttonData.length];
      for (int i = 0; i < buttonData.length; i++) {
         try {
            this.buttons[i] = new OSDButton(i);
            // The image name in column 2 is swapped for the loaded Image, so loadImage finds it
            // already cached later.
            Image img = aten.utils.ImageLoader.loadImage(this.buttonData[i][2] + ".gif");
            buttonData[i][2] = img;
            buttons[i].setContent((String) buttonData[i][0], (String) buttonData[i][1], img);
            this.buttons[i].addActionListener(this);
            Object actionCmd = this.buttonData[i][1];
            if (actionCmd.equals("Dock")) {
               dockIndex = i;
            }
            // These two stay inactive until setMouseAdjustState or setVirtualMediaState reports
            // that the feature is available.
            if (actionCmd.equals("AdjMouse") || actionCmd.equals("VMEDIA") ) {
               buttons[i].setActive(false);               
            } else {
               buttons[i].setActive(this.enabledMask[i]);
            }
         } catch (Exception ex) {
            // A failure on one row is reported through the client handler, and the loop goes on
            // with the next row.
            aten.CC2000Client.CC2000ClientHandler.getInstance().showText(0, "load img error:" + buttonData[i][2] + ex.toString());
         }
      }
   }


   /**
    * Builds the context menu once, with one entry for each shown button from 1 up to the lock-key
    * rows. The entry for button i therefore sits at menu position i - 1, which applyModeMask and
    * mouseReleased rely on. Button 0, the always-on-top toggle, gets no entry. Six commands get
    * submenus or special items; the rest get a plain item whose command is the button command, the
    * separator and the button index, such as "Gray@9". The altItem argument is never read.
    */
   private void buildPopupMenu(JMenuItem altItem) {
      if (popupMenu != null) {
         return;
      }

      popupMenu = new JPopupMenu();
      int n = this.buttons.length;
      // the last three buttons (lock LEDs) get no menu entry
      int to = this.buttons.length - 3;
      for (int i = 1; i < to; i++) {
         String actCmd = buttons[i].getActionCommand();
         if (actCmd.equals("Zoom")) {
            zoomMenu = createZoomMenu(i, this.zoomIndex);
            popupMenu.add(zoomMenu);
            zoomMenuIndex = i;
         } else if (actCmd.equals("MSCursor")) {
            cursorMenu = createCursorMenu(i, cursorMode);
            popupMenu.add(cursorMenu);
            cursorMenuIndex = i;
         } else if (actCmd.equals("ChgPrt")) {
            portMenu = createPortMenu(i);
            portMenuItems = portMenu.getMenuComponents();
            portMenuAttached = true;
            popupMenu.add(portMenu);
            portMenuIndex = i;
         } else if (actCmd.equals("PlayMacro")) {
            macroListItem = createPlayMacroItem(i);
            popupMenu.add(macroListItem);
            macroListIndex = i;
            if ( readOnly ) {
                macroListItem.setEnabled( false );
            }
         } else if (actCmd.equals("ChgPwr")) {
            // If building or adding the power menu throws, no power entry is added and powerIndex
            // stays -1, so the toolbar's power action returns at once.
            try {
               powerItem = createPowerItem(i);
               popupMenu.add(powerItem);
               powerIndex = i;
            } catch (Exception ex) {
               //ignore
            }
         } else if (actCmd.equals("AdjMouse")) {
            mouseMenu = createMouseMenu(i, mouseMode);
            popupMenu.add(mouseMenu);
            mouseMenuIndex = i;
            // Stays disabled until setMouseAdjustState reports that mouse adjustment is available.
            mouseMenu.setEnabled(false);
         } else {
            JMenuItem mitem = new JMenuItem(buttons[i].getTooltip(),
                  new ImageIcon(buttons[i].getCurrentImage()));
            mitem.setActionCommand(buttons[i].getActionCommand() + ACTION_SEPARATOR + buttons[i].getIndex());
            mitem.addActionListener(this);
            popupMenu.add(mitem);

            if (actCmd.equals("SOUND")) {
               soundIndex = i;
               soundItem = mitem;
            } else if (actCmd.equals("autoScan")) {
               this.autoScanIndex = i;
               this.autoScanItem = mitem;
            } else if ( actCmd.equals("VMEDIA")) {
                virtualMediaItem = mitem;
                virtualMediaItem.setEnabled( false );                
                virtualMediaIndex = i;
            } else if ( actCmd.equals("Exit")) {
               exitIndex = i;
            } else if (actCmd.equals("Settings")) {
               this.settingsIndex = i;
               this.settingsItem = mitem;
            } else if (actCmd.equals("AUTO_SYNC")) {
               this.autoSyncIndex = i;
               this.autoSyncItem = mitem;
            } else if (actCmd.equals("arrMode")) {
               this.arrModeIndex = i;
               this.arrModeItem = mitem;
            } else if (actCmd.equals("Gray")) {
               this.grayIndex = i;
               this.grayItem = mitem;
            } else if (actCmd.equals("Snapshot")) {
               this.snapshotIndex = i;
               this.snapshotItem = mitem;
            } else if (actCmd.equals("SoftkeyCmd")) {
               this.softkeyIndex = i;
               this.softkeyItem = mitem;
            } else if (actCmd.equals("CADCmd")) {
               this.cadIndex = i;
               this.cadItem = mitem;
            } else if (actCmd.equals("Macro")) {
               this.macroIndex = i;
               this.macroItem = mitem;
            } else if (actCmd.equals("broadcast")) {
               broadcastIndex = i;
               broadcastItem = mitem;
               // The menu shows one combined label because the menu item, unlike the button, is
               // never relabelled when the state changes.
               broadcastItem.setText("Broadcast On/Off");
            }
         }
      }
   }

   /**
    * Uses the macro submenu when there are user macros and a signal. Otherwise a disabled plain
    * entry takes its place, so the menu still has an entry at position i - 1. The entry is also
    * disabled when its row is masked off or the session is read-only.
    */
   private JMenuItem createPlayMacroItem(int i) {
      macroListItem = createMacroMenu(i);
      if (macroListItem == null) {
         macroListItem = new JMenuItem(buttons[i].getTooltip(),
               new ImageIcon(buttons[i].getCurrentImage()));
         macroListItem.setEnabled(false);
      }
      if (!enabledMask[i]) {
         macroListItem.setEnabled(false);
      }
      if ( readOnly ) {
          macroListItem.setEnabled( false );
      }
      return macroListItem;
   }

   private static final String ACTION_SEPARATOR = "@";

   /**
    * Returns null when there is no signal or there are no user macros. Each item's command is
    * "PlayMacroMenu_cmdI_" plus the macro position, "@" and the button index; the third macro
    * under button 25 gives "PlayMacroMenu_cmdI_2@25". actionPerformed splits it back into those
    * two numbers.
    */
   private JMenu createMacroMenu(int i) {
      if ( this.noSignal ) {
          return null;
      }
      
      JMenu menu = new JMenu((String) buttonData[i][0]);
      menu.setIcon(new ImageIcon(this.buttons[i].getCurrentImage()));

      Vector macros = aten.Macro.MacroManager.getInstance().getUserMacros();
      JMenuItem mitem = null;
      int sz = macros.size();
      for (int j = 0; j < sz; j++) {
         MacroData mdata = (MacroData) macros.get(j);
         mitem = new JMenuItem(mdata.getName());
         mitem.setActionCommand("PlayMacroMenu_cmdI_" + j + ACTION_SEPARATOR + i);
         mitem.addActionListener(this);
         menu.add(mitem);
      }
      return (sz > 0) ? menu : null;
   }

   private JMenuItem createPowerItem(int i) {
      powerItem = createPowerMenu(i);
      return powerItem;
   }

   public static String powerState = null;
   
   /**
    * powerState is read once, from the first character of the device's third option string, and
    * then reused; sendPowerCommand sets it to "3". The method returns null while the state is
    * unknown. The state picks the entries: "0" offers On, "1" offers Off and Reboot, "2" offers On
    * and Off, "3" shows a disabled Pending entry, and anything else a disabled placeholder.
    */
   private JMenu createPowerMenu(int i) {
       if ( powerState == null && aten.AppState.deviceInfo.strOpts.length >= 3 ) {
           powerState = aten.AppState.deviceInfo.strOpts[2];
           powerState = powerState.substring( 0, 1 );
           aten.CC2000Client.CC2000ClientHandler.getInstance().showText( 0, powerState + "" );
       }
       aten.CC2000Client.CC2000ClientHandler.getInstance().showText( 0, powerState + "" );
       if ( powerState==null || powerState.length() < 1 ) {
           return null;
       }
       
       JMenu menu = new JMenu( (String) buttonData[i][0] );
       menu.setIcon( new ImageIcon( buttons[i].getCurrentImage() ) );

       JMenuItem mitem = null;
       String code = powerState;

       code.substring(0, 1);
       if ( code.equals("0")  ) {
          mitem = new JMenuItem("On");
          mitem.setActionCommand("PowerOn" + ACTION_SEPARATOR + i);
          mitem.addActionListener(this);
          menu.add(mitem);
       } else if ( code.equals("1") ) {
           mitem = new JMenuItem("Off");
           mitem.setActionCommand("PowerOff" + ACTION_SEPARATOR + i);
           mitem.addActionListener(this);
           menu.add(mitem);
           
           mitem = new JMenuItem("Reboot");
           mitem.setActionCommand("PowerReboot" + ACTION_SEPARATOR + i);
           mitem.addActionListener(this);           
           menu.add(mitem);
       } else if ( code.equals("2") ) {
           JMenuItem enableItem = new JMenuItem( "On");
           enableItem.setActionCommand( "PowerOn" + ACTION_SEPARATOR + i);
           enableItem.addActionListener( this );
           menu.add(enableItem);
           
           JMenuItem disableItem = new JMenuItem( "Off");
           disableItem.setActionCommand( "PowerOff" + ACTION_SEPARATOR + i);
           disableItem.addActionListener( this );
           menu.add( disableItem );
       } else if (code.equals("3") ) {
           mitem = new JMenuItem("Pending");
           menu.add(mitem);
           mitem.setEnabled(false);
       } else { // unknown
           mitem = new JMenuItem("...");
           menu.add(mitem);
           mitem.setEnabled(false);
       }       
       return menu;
   }

   /**
    * Builds radio items in one button group, with the selIndex item selected. For a zoom button at
    * shown index 20, the commands read like "zoom_Zoom75_1@20": the command to dispatch, then the
    * zoom index.
    */
   private JMenu createZoomMenu(int i, int selIndex) {
      ButtonGroup buttonGroup = new ButtonGroup();

      JMenu menu = new JMenu((String) buttonData[i][0]);
      menu.setIcon(new ImageIcon(buttons[i].getCurrentImage()));
      JRadioButtonMenuItem mitem = null;
      for (int j = 0; j < zoomLevels.length; j++) {
         mitem = new JRadioButtonMenuItem(zoomLevels[j][0]);
         mitem.setActionCommand("zoom_" + zoomLevels[j][1] + "_" + j + ACTION_SEPARATOR + i);
         mitem.addActionListener(this);
         if (j == selIndex) {
            mitem.setSelected(true);
         }
         menu.add(mitem);
         buttonGroup.add(mitem);
      }
      return menu;
   }

   /**
    * Same scheme as the zoom menu, with "mouse_" commands and an icon for each mode. It starts
    * disabled until setMouseAdjustState enables it.
    */
   private JMenu createMouseMenu(int i, int selIndex) {
      ButtonGroup buttonGroup = new ButtonGroup();

      JMenu menu = new JMenu((String) buttonData[i][0]);
      menu.setIcon(new ImageIcon(buttons[i].getCurrentImage()));
      JRadioButtonMenuItem mitem = null;
      for (int j = 0; j < mouseAdjModes.length; j++) {
         mitem = new JRadioButtonMenuItem((String)mouseAdjModes[j][0], new ImageIcon(this.loadImage(this.mouseAdjModes[j], 2)));
         mitem.setActionCommand("mouse_" + mouseAdjModes[j][1] + "_" + j + ACTION_SEPARATOR + i);
         mitem.addActionListener(this);
         if (j == selIndex) {
            mitem.setSelected(true);
         }
         menu.add(mitem);
         buttonGroup.add(mitem);
      }
      menu.setEnabled(false);
      return menu;
   }

   /**
    * Same scheme as the zoom menu, with "cursor_" commands and an icon for each mode; selIndex is
    * the current cursorMode.
    */
   private JMenu createCursorMenu(int i, int selIndex) {
      ButtonGroup buttonGroup = new ButtonGroup();

      JMenu menu = new JMenu((String) buttonData[i][0]);
      menu.setIcon(new ImageIcon(buttons[i].getCurrentImage()));
      JRadioButtonMenuItem mitem = null;
      for (int j = 0; j < cursorModes.length; j++) {
         mitem = new JRadioButtonMenuItem((String)cursorModes[j][0], new ImageIcon(this.loadImage(this.cursorModes[j], 2)));
         mitem.setActionCommand("cursor_" + cursorModes[j][1] + "_" + j + ACTION_SEPARATOR + i);
         mitem.addActionListener(this);
         if (j == selIndex) {
            mitem.setSelected(true);
         }
         menu.add(mitem);
         buttonGroup.add(mitem);
      }
      return menu;
   }

   /**
    * Reuses the shared port-list menu from the application state, relabelled and given this
    * button's icon. When there is no list, it returns an empty placeholder menu.
    */
   private JMenu createPortMenu(int i) {
      JMenu list = aten.AppState.portListMenu;
      if ( list==null ) {
          return new JMenu( "Devices" );
      }
      
      list.setIcon(new ImageIcon(buttons[i].getCurrentImage()));
      list.setText( (String)buttonData[i][0] );      
      return list;
   }

   /**
    * Walks the original rows in order and places each row that is both shown and marked visible in
    * videoSettings.IconConfig as a 16x16 icon, 17 pixels after the previous one. For example, 5
    * icons leave x at 1 + 5 * 17 = 86, so the width is raised to the 102 minimum, while 10 icons
    * give 171. Inside the 56-pixel height the three bands then stack as the icon row at y 1, the
    * message row at y 17 and the text row at y 37.
    */
   private void layoutButtons() {
      buttonPanel.removeAll();
      int count = 0;
      int x = 1, y = 1;
      for ( int i=0; i < buttonMap.length; i++) {
         if ( videoSettings.IconConfig[i] ) {
            int mpIdx = buttonMap[i];
            if ( mpIdx >= 0) {
               count++;
               buttonPanel.add(buttons[mpIdx]);
               buttons[mpIdx].setBounds(x, y, 16, 16);
               x += 17;
            }
         }
      }
      toolbarWidth = x;
      if ( toolbarWidth < 102 ) {
          toolbarWidth = 102;
      }
      buttonPanel.setBounds(0, 1, toolbarWidth, 16);
      middleBar.setBounds(0, 17, toolbarWidth, 19);
      bottomBar.setBounds(0, 37, toolbarWidth, 18);

      snapIndicator.setSize(toolbarWidth, toolbarHeight);
      setSize(toolbarWidth, toolbarHeight);
      
      this.validate();

      // Once the bar is in a parent, the new width may push it past an edge or off its dock area,
      // so it is clamped, re-docked and reported.
      if ( this.getParent() != null ) {
          this.keepOnParent();
          this.updateDockRects();
          this.reportBounds( this.getBounds() );
      }          
      this.repaint();
   }

   public void setActionListener(ActionListener l) {
      this.externalListener = l;
   }

   /**
    * Mode 1 uses lockedMask and mode 2 uses mode2Mask; any other mode leaves everything unchanged.
    * The masks are built by original row index, so each shown button i reads its original row.
    */
   public void applyModeMask(int currMode) {
      boolean mask[] = null;
      if ( currMode == 1 ) {
         mask = lockedMask;
      } else  if ( currMode == 2 ) {
         mask = mode2Mask;
      }

      if (mask == null) {
         return;
      }
      MenuElement elements[] = this.popupMenu.getSubElements();
      for ( int i=0; i < buttons.length; i++) {
         // For example, if shown button 5 came from original row 11, it takes mask[11].
         enabledMask[i] = mask[reverseButtonMap[i]];
         if ( i >= 1 && i <= elements.length ) { // 1~end menu elements corresponds to idx 1~end toolbar buttons.
             elements[i-1].getComponent().setEnabled( enabledMask[i] );
         }
         buttons[i].setActive( enabledMask[i] );
      }      
   }

   /**
    * Runs on the original-row mask before buildButtons, so a row switched off here never becomes a
    * button. With at most one port, the port-stepping, autoscan and array-mode rows are removed.
    * On models 8 and 9 the speaker row is removed, except for two module names. The power row is
    * removed when the device reports fewer than three options or a null third one. Without device
    * info nothing changes.
    */
   private void applyRestrictions() {
       if (aten.AppState.deviceInfo != null && aten.AppState.deviceInfo.strOpts != null) {
           boolean noPower = aten.AppState.deviceInfo.strOpts.length < 3 || aten.AppState.deviceInfo.strOpts[2] == null;
           
           boolean noSpeaker = ( aten.AppState.model == 8 ||
                  aten.AppState.model == 9);

           if (aten.AppState.deviceInfo.strModuleName.equals( "KN1116v" ) || aten.AppState.deviceInfo.strModuleName.equals( "KN1108v")) {
               noSpeaker = false;
           }
                      
           int N = buttonData.length;
           for ( int i=0; i < N; i++) {
              if ( aten.AppState.ports.size() <= 1 && (buttonData[i][1].equals( "prePort") || buttonData[i][1].equals( "nextPort")
                      || buttonData[i][1].equals( "autoScan") || buttonData[i][1].equals("arrMode")) ) {
                  enabledMask[i] = false;
                  continue;
              }
              if ( noSpeaker && buttonData[i][1].equals("SOUND") ) {
                  enabledMask[i] = false;
                  continue;
              }
              if ( noPower && buttonData[i][1].equals( "ChgPwr" ) ) {
                  enabledMask[i] = false;
                  continue;
              }
           }
       }
   }
   

   /**
    * Chooses the starting mask by model, sizes buttonMap to the full row count and applies the
    * device restrictions, so it must run before buildButtons. Models 100 and 101 also become
    * read-only. Models not listed keep the default enabledMask.
    */
   public void initMask() {
       boolean[] mask = null;
       this.buttonMap = new int[ this.enabledMask.length ];
       this.readOnly = false;
       if (aten.AppState.model == 100
           || aten.AppState.model == 101 ) {
          mask = lockedMask;
          this.readOnly = true;
       } else if (aten.AppState.model == 2
              || aten.AppState.model == 4) {
          mask = mode2Mask;
       } else if ( aten.AppState.model == Integer.MAX_VALUE ) {
           mask = hiddenTypeMask;
       } else if (aten.AppState.model == 6) {
          mask = typeMaskB;
       } else if (aten.AppState.model == 7 ) {
           mask = typeMaskC;
       } else if (aten.AppState.model == 3 ) {
           mask = typeMaskA;
       } else if (aten.AppState.model == 8 ||
                  aten.AppState.model == 9) {
           mask = enabledMask;
       } else {
          mask = this.enabledMask;
       }
       this.enabledMask = mask;
       this.applyRestrictions();
   }

   /**
    * Does nothing until the constructor has built the panels.
    */
   public void relayout() {
      if ( this.buttonPanel != null ) {
         this.layoutButtons();
      }
   }

   /**
    * Brings the bar to full opacity. With show true, the text appears in the middle row and no
    * hide timer runs. With show false, the signal text returns and the one-second fade timer
    * starts.
    */
   public void setStatusMessage(boolean show, String text) {
      this.showingMessage = show;
      message = text;
      if (hideThread != null && hideThread.isAlive()) {
         hideThread.interrupt();
      }
      setAlpha(1.0f);

      if (show == false) {
         hideThread = new Thread(this);
         hideThread.start();
      }
   }

   public void handleMessage(String message) {
   }

   /**
    * Inverts the last requested visibility: a bar last asked to be shown is hidden, and one last
    * asked to be hidden is shown.
    */
   public void updateVisibility() {
      if ( this.visibleRequested ) {
         setVisible(false);
      } else {
         setVisible(true);
      }
   }

   public void showText(String text) {
      setLabelText(text);
      updateVisibility();
   }

   /**
    * Widens the icon row to hold the label at x 200. For text 100 pixels wide, the row and the
    * toolbar become 100 + 40 + 180 = 320 pixels wide and as tall as the font height plus 10. The
    * label is re-added whenever it is not in the icon row, for example after layoutButtons has
    * cleared that row.
    */
   public void setLabelText(String text) {
      String str = "";
      str = str + text;
      int str_w = fontMetrics.stringWidth(str);
      int str_h = fontMetrics.getHeight() + 10;

      int labelWidth = 180;
      if ( textLabel == null ) {
         textLabel = new JLabel();
         textLabel.setFont(font);
      }
      if ( textLabel.getParent() != buttonPanel ) {
         buttonPanel.add(textLabel);
      }
      textLabel.setBounds( 20 + labelWidth, 5, str_w, str_h - 10);
      int w = str_w + 40 + labelWidth;
      buttonPanel.setBounds(0, 0, w, str_h);
      setSize(w, str_h);
      textLabel.setText(str);
   }

   /**
    * Records the request first, then decides what is really shown. On models 1, 9 and 8600 the
    * Single cursor mode (2) keeps the bar hidden, and while suspended nothing is shown. Asking to
    * show the bar clears the icon request, so bar and icon are not both requested.
    */
   @Override
   public void setVisible(boolean show) {
       this.visibleRequested = show;
       if (show) {
           this.iconVisible = false;
       }

       boolean visible = show;       
       if (aten.AppState.model == 1 ||
           aten.AppState.model == 9 || aten.AppState.model == 8600 ) {
           if (cursorMode == 2) {
               visible = false;
           }
       }
       
       if (this.suspended) {
           super.setVisible( false );
       } else {
           super.setVisible( visible );
       }
   }
   
   /**
    * Mirror of setVisible for the icon: asking to show it clears the bar request, and suspension
    * keeps it hidden without changing the flag.
    */
   private void setIconVisible(boolean show) {
       this.iconVisible = show;
       if ( show ) {
           this.visibleRequested = false;
       }
       
       if (this .suspended ) {
           iconButton.setVisible( false );
       } else {
           iconButton.setVisible( show );
       }
   }

   private boolean isIconVisible() {
       return this.iconVisible;
   }
   
   private void setSuspended( boolean suspended ) {
       this.suspended = suspended;
   }
   
   
   /**
    * Cancels any running timer, shows the bar at full opacity and starts a fresh one-second timer.
    */
   private void restartHideTimer() {
       if ( hideThread != null && hideThread.isAlive() ) {
           hideThread.interrupt();
       }       
       setAlpha( 1f );
       hideThread = new Thread( this );
       hideThread.start();
   }

   /**
    * Suspending hides the bar and the icon through the superclass, so the requested flags survive.
    * Resuming reapplies those flags, shows the bar when neither was requested so that something
    * can be reached, and restarts the fade timer.
    */
   public void toggleSuspended() {
       suspended = ! suspended;
       if ( suspended ) {
           super.setVisible( false ); // important: super.setVisible -> keep the visible flags.
           iconButton.setVisible( false );
       } else {
           this.setVisible(visibleRequested );
           this.setIconVisible( this.iconVisible );

           if ( visibleRequested == false && iconVisible == false ) {
               this.setVisible(true);
           }
           restartHideTimer();
       }
   }
   /**
    * Bit 1 of nFlags records a visible icon and bit 2 a suspended bar; an icon shown while
    * suspended gives 3. The saved visibility is the requested one, not what is on screen.
    */
   public OSDToolBarData getState() {
      OSDToolBarData data = new OSDToolBarData();
      data.x = this.getX();
      data.y = this.getY();
      data.visible = this.visibleRequested;
      data.bDock = this.docked;
      data.zoomSelIdx = this.zoomIndex;
      data.bSound = this.soundOn;
      data.bScan = this.autoScanOn;
      data.osdPosition = this.dockPosition;
      data.nFlags = 0;
      if ( this.isIconVisible() ) {
          data.nFlags |= 1;
      } else {
          data.nFlags &= ~1; 
      }
      if ( this.suspended ) {
          data.nFlags |= 2;
      } else {
          data.nFlags &= ~2; 
      }
      return data;
   }
   /**
    * Suspension is restored first so the visibility calls that follow respect it, and both the bar
    * and the icon are clamped to the current parent. Zoom is reapplied by clicking its menu item,
    * which also sends the zoom command. For sound, the flag is set to the opposite and the menu
    * item clicked, so the toggle in actionPerformed flips it back and sends the command: a saved
    * true gives false, then the click finds the off label and sets true.
    */
   public void restoreState(OSDToolBarData data) {
      if (data == null) {
         return;
      }

      this.setSuspended( (data.nFlags & 2) != 0 );
      this.setLocation(this.clampToParent(data.x, data.y));

      iconButton.setLocation( this.clampToParent(data.x, data.y) );

      this.setVisible(data.visible);
      this.setIconVisible((data.nFlags&1) != 0 );
      docked = data.bDock;
      updateButtonLabel(dockIndex, docked);
      zoomIndex = data.zoomSelIdx;
      clickZoomItem(this.zoomIndex);
      if (soundItem != null) {
         soundOn = !data.bSound;
         updateButtonLabel(soundIndex, soundOn);
         soundItem.doClick();
      } else {
         soundOn = data.bSound;
      }
      autoScanOn = data.bScan;
      if (autoScanItem != null) {
         this.updateButtonLabel(this.autoScanIndex, this.autoScanOn);
         autoScanItem.setIcon(new ImageIcon(buttons[autoScanIndex].getCurrentImage()));
         autoScanItem.setText(buttons[autoScanIndex].getTooltip());
      }
      dockPosition = data.osdPosition;
      this.updateDockRects();
      this.reportBounds(this.getBounds());
      this.repaint();

      if ( iconButton.getParent() != null ) {
          iconButton.getParent().repaint();
      }
   }

   /**
    * Passes the rectangle to the client handler only while neither the bar nor the icon is
    * visible.
    */
   private void reportBounds(Rectangle bounds) {
      if (!this.isVisible() && (iconButton == null || !iconButton.isVisible()) ) {
         aten.CC2000Client.CC2000ClientHandler.getInstance().updateOsdRect(bounds);
      }
   }

    /**
     * Shows the bar when won is true, unless the icon is currently standing in for it.
     */
    public void showIfHidden(boolean won) {
       if ( won ) {
           if (this.iconButton.isVisible() == false ) {
              this.setVisible(true);
           }        
       }         
    }
   
   public void moveTo(Point p) {
      this.moveToCoords(p.x, p.y);
   }

   /**
    * An explicit move undocks the bar; updateDockRects then snaps it to a dock area again if the
    * new place overlaps one.
    */
   public void moveToCoords(int x, int y) {
      setLocation(clampToParent(x, y));
      dockPosition = 0;

      updateDockRects();
   }

   /**
    * Moves the bar to the top centre of the parent: an 800-pixel parent and a 120-pixel bar give x
    * = 340.
    */
   public void centerHorizontally() {
      setLocation( this.clampToParent((this.getParent().getWidth() - this.toolbarWidth) / 2, 0) );
   }

   /**
    * Pulls the point in from the right and bottom edges first, then from the left and top, so when
    * the parent is smaller than the bar the top-left corner wins. For example, with an 800x600
    * parent and a 120x56 bar, a request for (750, -5) gives (680, 0). Requires a parent.
    */
   final Point clampToParent(int x, int y) {
      int parentW = this.getParent().getWidth();
      int parentH = this.getParent().getHeight();
      if (x + toolbarWidth > parentW) {
         x = parentW - toolbarWidth;
      }
      if (y + toolbarHeight > parentH) {
         y = parentH - toolbarHeight;
      }
      if (x < 0) {
         x = 0;
      }
      if (y < 0) {
         y = 0;
      }

      return new Point(x, y);
   }

   final void keepOnParent() {
      this.setLocation(clampToParent(this.getX(), this.getY()));
   }

   /**
    * Rebuilds both snap areas for the current parent and bar sizes. A free bar that overlaps one
    * is moved onto it and becomes docked there, and a docked bar is moved back onto its area,
    * which keeps it centred after a resize. With an 800x600 parent and a 120-pixel bar, the areas
    * start at (340, 0) and (340, 544).
    */
   final void updateDockRects() {
      int newX = (this.getParent().getWidth() - this.toolbarWidth) / 2;
      int y = this.getParent().getHeight() - toolbarHeight;

      this.dockRectTop = new Rectangle(newX, 0, toolbarWidth, toolbarHeight);
      this.dockRectBottom = new Rectangle(newX, y, toolbarWidth, toolbarHeight);

      if ( dockPosition==0 ) {
          if (getBounds().intersects(dockRectTop)) {
              setLocation(newX, 0);
              dockPosition = 1;
          } else if (getBounds().intersects(dockRectBottom)) {
              setLocation(newX, y);
              dockPosition = 2;
          }
      }  else if ( dockPosition==1 ) {
          this.setLocation( dockRectTop.getLocation() );
      } else if ( dockPosition==2 ) {
          this.setLocation( dockRectBottom.getLocation() );
      }
   }

   /**
    * True when the zoom row is masked off or the mouse is grabbed in full-screen mode.
    */
   private boolean isZoomDisabled() {
      if (this.enabledMask[this.zoomMenuIndex] == false) {
         return true;
      }
      return mouseGrabbed ;
   }

   /**
    * Acts only when the grab state changes. Entering full-screen mode on models 1, 9 and 8600 in
    * Single cursor mode shows the local-cursor hint, and the zoom button follows the grab state
    * whenever zoom is enabled.
    */
   public void setFullScreenMode(boolean grabbed) {
       if ( grabbed != mouseGrabbed ) {
           if ( grabbed && 
                   (aten.AppState.model == 1 || aten.AppState.model == 9 
                    || aten.AppState.model == 8600 ) 
               && cursorMode == 2 && this.localCursorHint != null ) {
               OsdManager.getInstance().showMessage( this.localCursorHint, true );
           }
           mouseGrabbed = grabbed;
           if ( this.enabledMask[zoomMenuIndex] ) {
               buttons[zoomMenuIndex].setActive( ! mouseGrabbed );
           }
       }
   }

   @Override
   public void mouseMoved(MouseEvent e) {
   }

   /**
    * Event coordinates are relative to the source component, so adding its position gives parent
    * coordinates, and subtracting the press offset keeps the grabbed point under the pointer. For
    * example, a bar at (100, 50) pressed at (10, 5) and dragged to (30, 5) moves to x = 30 - 10 +
    * 100 = 120. While the bar overlaps a snap area, the outline previews where releasing it will
    * dock the bar.
    */
   @Override
   public void mouseDragged(MouseEvent e) {
      if ( this.dragEnabled == false ) {
         return;
      }
      int newX = ((Component) e.getSource()).getX();
      int newY = ((Component) e.getSource()).getY();
      this.setLocation(clampToParent(e.getX() - dragOffsetX + newX, e.getY() - dragOffsetY + newY));

      Point dockLocation = null;
      if (this.getBounds().intersects(dockRectTop)) {
         dockLocation = this.dockRectTop.getLocation();
      } else if (getBounds().intersects(dockRectBottom)) {
         dockLocation = this.dockRectBottom.getLocation();
      }
      if (dockLocation != null) {
         if (snapIndicatorShown == false) {
            snapIndicatorShown = true;
            this.getParent().add(snapIndicator, JLayeredPane.MODAL_LAYER);
         }
         snapIndicator.setLocation(dockLocation);
         snapIndicator.setVisible(true);
      } else {
         snapIndicator.setVisible(false);
      }
   }

   @Override
   public void mouseClicked(MouseEvent e) {
   }

   /**
    * Stores the press point for dragging and rebuilds the snap areas for the current sizes. Only a
    * press with the left button down enables dragging and shows the move cursor.
    */
   @Override
   public void mousePressed(MouseEvent e) {
      dragOffsetX = e.getX();
      dragOffsetY = e.getY();

      int newX = (this.getParent().getWidth() - this.toolbarWidth) / 2;
      int y = this.getParent().getHeight() - toolbarHeight;

      this.dockRectTop = new Rectangle(newX, 0, toolbarWidth, toolbarHeight);
      this.dockRectBottom = new Rectangle(newX, y, toolbarWidth, toolbarHeight);
      this.dragEnabled = (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK;
      
      if ( this.dragEnabled ) {
         setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      }
   }

   /**
    * After a left-button drag the bar is undocked, then snapped if it ended over a snap area. On a
    * popup trigger the context menu is refreshed before it is shown: port items taken by the
    * toolbar's port popup are moved back, and the macro and power entries are rebuilt and
    * reinserted at position index - 1 so they match the current macros and power state.
    */
   @Override
   public void mouseReleased(MouseEvent e) {
      snapIndicator.setVisible(false);
      if ( this.dragEnabled ) {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          this.dockPosition = 0;
          this.updateDockRects();
      }
      
      if (e.isPopupTrigger()) {
         if (portMenuAttached == false) {
            for (int i = 0; i < this.portMenuItems.length ; i++) {
                portMenu.add(portMenuItems[i]);
            }
            portMenuAttached = true;
         }

         if ( macroListItem != null ) {
             popupMenu.remove(macroListItem);
             this.createPlayMacroItem( this.macroListIndex );
             popupMenu.insert(macroListItem, macroListIndex-1);
         }
         if (powerItem != null) {
            popupMenu.remove(powerItem);
            this.createPowerItem(this.powerIndex);
            popupMenu.insert(powerItem, powerIndex - 1);
         }
         if ( zoomMenu != null ) {
             zoomMenu.setEnabled( isZoomDisabled() == false );
         }
         
         popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
   }

   /**
    * While the pointer is over the bar, the timer is cancelled and the bar stays opaque.
    */
   @Override
   public void mouseEntered(MouseEvent e) {
       mouseInside = true;        
       if ( hideThread != null && hideThread.isAlive() ) {
           hideThread.interrupt();
       }       
      setAlpha(1.0f);
   }

   /**
    * Leaving the bar starts a fresh timer, which fades or hides it one second later.
    */
   @Override
   public void mouseExited(MouseEvent e) {
      mouseInside = false;
      if ( hideThread != null && hideThread.isAlive() ) {
          hideThread.interrupt();
      }   
      hideThread = new Thread( this );
      hideThread.start();
   }

   
   public void handleButtonMouse(MouseEvent e, int btnIndex) {
       
   }
   
   /**
    * Does nothing when the value is unchanged. Otherwise it applies the opacity to every button
    * and to all three bands; below 0.7 the icon row is tinted bluish, and from 0.7 up it is white.
    */
   public void setAlpha(float alpha) {
      if (this.alpha == alpha) {
         return;
      }
      this.alpha = alpha;
      for (int i = 0; i < this.buttons.length; i++) {
         this.buttons[i].setAlpha(alpha);
      }
      if (alpha < 0.7f) {
         buttonPanel.setBackground(new Color(200, 200, 255, (int) (alpha * 255)));
      } else {
         buttonPanel.setBackground(new Color(255, 255, 255, (int) (alpha * 255)));
      }
      bottomBar.setBackground(new Color(0, 0, 0, (int) (alpha * 255)));
      middleBar.setBackground(new Color(0, 0, 0, (int) (alpha * 255)));

      this.repaint();
   }

   /**
    * Hides every visible dialog owned by device 0's top frame whose title is Video Settings,
    * ignoring case.
    */
   private void closeVideoSettingsDialogs() {
      Window dlgs[] = CC2000ClientHandler.getInstance().getDevice(0).getTopFrame().getOwnedWindows();
      for ( int i=0; i <dlgs.length; i++) {
         if ( dlgs[i] instanceof Dialog ) {
            String title = ((Dialog)dlgs[i]).getTitle();
            if ( title.equalsIgnoreCase("Video Settings") && dlgs[i].isVisible() ) {
               dlgs[i].setVisible( false );
            }
         }
      }
   }

   /**
    * Enables or disables, on the toolbar and in the menu, each control that needs a live picture.
    * When the signal is lost it also closes the video settings dialogs, the on-screen keyboard and
    * the macro window. Auto-sync stays off for DVI input and array mode stays off for one module
    * name, whatever the signal. Virtual media and mouse adjustment come back only when their own
    * availability flags allow it, and a read-only session keeps both macro controls off.
    */
   public synchronized void setNoSignal(boolean noSignal) {
      this.noSignal = noSignal;
      boolean _enbl = ! noSignal;
      // The settings code sees the signal state through this static flag.
      aten.Setting.SettingsRegistry.enabled = ! noSignal;
      if (this.settingsIndex >= 0) {
         this.settingsItem.setEnabled(_enbl);
         this.buttons[this.settingsIndex].setActive(_enbl);
         if ( this.noSignal ) {
            this.closeVideoSettingsDialogs();
         }
      }
      if (this.autoSyncIndex >= 0) {
         this.autoSyncItem.setEnabled(_enbl);
         this.buttons[this.autoSyncIndex].setActive(_enbl);
         if ( aten.AppState.deviceInfo.isdvi ) {
             this.autoSyncItem.setEnabled( false );
             this.buttons[this.autoSyncIndex].setActive( false );             
         }
      }

      if (this.arrModeIndex >= 0) {
          if (aten.AppState.deviceInfo.strModuleName != null && aten.AppState.deviceInfo.strModuleName.indexOf("SN0148") >= 0) {
              this.arrModeItem.setEnabled(false);
              this.buttons[this.arrModeIndex].setActive(false);
          }
      }
      if (this.grayIndex >= 0) {
         this.grayItem.setEnabled(_enbl);
         this.buttons[this.grayIndex].setActive(_enbl);
      }
      if (this.snapshotIndex >= 0) {
         this.snapshotItem.setEnabled(_enbl);
         this.buttons[this.snapshotIndex].setActive(_enbl);
      }

      if ( this.softkeyIndex >= 0 ) {
          this.softkeyItem.setEnabled(_enbl);
          this.buttons[this.softkeyIndex].setActive(_enbl);
          if ( this.noSignal && SoftKeyboardManager.getInstance().isOpen() ) {
             SoftKeyboardManager.getInstance().setOpen( false );
          }
      }

      if (this.soundItem != null) {
         this.soundItem.setEnabled( _enbl);
         buttons[this.soundIndex].setActive(_enbl);
      }
      if (this.cadIndex >= 0) {
         this.cadItem.setEnabled(_enbl);
         this.buttons[this.cadIndex].setActive(_enbl);
      }
      if ( virtualMediaIndex>=0 ) {
          boolean enable_it = _enbl;
          if ( _enbl == true && virtualMediaEnabled == false ) {
              enable_it = false;
          }
          this.virtualMediaItem.setEnabled(enable_it);
          this.buttons[virtualMediaIndex].setActive(enable_it);
      }
      if ( mouseMenuIndex>=0 ) {
          boolean enable_it = _enbl;
          if ( _enbl == true && this.mouseAdjustEnabled == false ) {
              enable_it = false;
          }
          this.mouseMenu.setEnabled( enable_it );
          this.buttons[this.mouseMenuIndex].setActive( enable_it );
      }      
      if ( macroIndex >= 0) {
          macroItem.setEnabled( _enbl );
          buttons[macroIndex].setActive(_enbl);
          if ( this.noSignal && MacroModFrame.getInstance().isOpen() ) {
              MacroModFrame.getInstance().showWindow(false);
          }
      }
      if ( macroListIndex >= 0 ) {
          this.macroListItem.setEnabled( _enbl );
          this.buttons[this.macroListIndex].setActive( _enbl);
      }
      if ( this.readOnly && this.macroIndex >= 0 ) {
          this.macroItem.setEnabled( false );
          this.buttons[ this.macroIndex ].setActive( false );
          this.macroListItem.setEnabled( false );
          this.buttons[ this.macroListIndex ].setActive( false );
      }
   }

   /**
    * Finds the port-table row whose first column equals the given bytes; matchedModelIndex becomes
    * that row, or -1 if none matches.
    */
   public void detectModel(byte modelCode[]) {
      int sz = aten.AppState.portTable.length;
      for ( int i=0; i < sz; i++) {
         if (aten.utils.ByteArrayKey.arraysEqual(aten.AppState.portTable[i][0], modelCode)) {
            this.matchedModelIndex = i;
            return;
         }
      }
      this.matchedModelIndex = -1;
   }

   /**
    * When a model matched and the lowest bit of the first byte in its second column is 0, " (View
    * Only)" is appended; a byte of 2, for example, gives 2 & 1 = 0. A failure while reading the
    * table falls back to the plain text. A non-null extra is added after eight spaces.
    */
   public void setSignalText(String resStr, String extra) {
      signalText = resStr;
      if (this.matchedModelIndex >= 0) {
         try {
            if ( (aten.AppState.portTable[this.matchedModelIndex][1][0] & 1) == 0 ) {
                this.signalText = this.signalText + " (View Only)";
            }
         } catch ( Exception ex ) {
             this.signalText = resStr;
             ex.printStackTrace();
         }
      }
      if ( extra != null ) {
          this.signalText = this.signalText + "        " + extra;
      }
   }

   /**
    * A null text falls back to the application's default offline text. paint draws the banner,
    * when there is one, after that text.
    */
   public void setOfflineText(String offlineStr, String banner) {
      if ( offlineStr==null ) {
         this.offlineText = aten.AppState.defaultOfflineText;
      } else {
         this.offlineText = offlineStr;
      }
      this.bannerText = banner;
   }

   /**
    * State 1 makes virtual media available with the first label, 2 makes it available with the
    * second, and any other value makes it unavailable. The availability is stored for setNoSignal,
    * while the control itself stays off during no signal.
    */
   public synchronized void setVirtualMediaState( int state ) {
       if ( this.virtualMediaIndex < 0 ) {
           return;
       }
       boolean enable = false;
       boolean isKVM = false;
       switch (state) {
           case 1:
               enable = true;
               break;
           case 2:
               isKVM = true;
               enable = true;
               break;
           default:
               break;
       }
       this.updateButtonLabel(virtualMediaIndex, isKVM);
       this.virtualMediaEnabled = enable;
       if ( this.noSignal ) {
           enable = false;
       }
       this.buttons[virtualMediaIndex].setActive(enable);
       this.virtualMediaItem.setEnabled(enable);
       this.virtualMediaItem.setIcon(new ImageIcon(this.buttons[virtualMediaIndex].getCurrentImage()));
       this.repaint();
   }

   /**
    * A mode of 1 or more enables mouse adjustment and selects mouse mode mode - 1, so 2 selects
    * Manual. A mode of 0 or less disables it and shows the row's default image. When disabled, the
    * cursor mode is reapplied, which refreshes the hint and the title.
    */
   public synchronized void setMouseAdjustState(int mode) {
      if ( mouseMenuIndex < 0 ) {
          return;
      }
      boolean enable = false;
      if ( mode>=1 ) {
         enable = true;
         this.setMouseMode(mode-1);
      } else {
         this.buttons[mouseMenuIndex].updateContent((String)null, loadImage(this.buttonData[this.mouseMenuIndex], 2));
         this.mouseMenu.setIcon(new ImageIcon(this.loadImage(this.buttonData[this.mouseMenuIndex], 2)));
      }
      this.mouseAdjustEnabled = enable;
      if ( enable == false ) {
          setCursorMode( cursorMode );
      }
      if ( this.noSignal ) {
         enable = false;
      }
      this.buttons[this.mouseMenuIndex].setActive(enable);
      this.mouseMenu.setEnabled( enable );
   }

	/**
	 * Paints over the children. A white frame and a line at y 36 mark off the text row, where the
	 * offline text and any banner sit at y 52. The middle row at y 32 shows the status message
	 * when one is active, otherwise "No Signal" or the signal text. The text colour uses the
	 * current alpha, so the text fades with the bar.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(font);
		g2.setColor(new Color(255, 255, 255, 255));
		g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
		g.drawLine(0, toolbarHeight - 20, this.getWidth() - 1, toolbarHeight - 20);
      g2.setColor(new Color(255, 255, 0,(int)( alpha * 255)));
      String str = this.offlineText;
      if ( this.bannerText != null ) {
          str = str + "        " + this.bannerText;
      }
      g2.drawString( str, 1, 52);
		
      if ( this.showingMessage ) {
          g2.drawString(message, 1, 32);
      } else {
          if (this.noSignal ) {
              g2.drawString("No Signal", 1, 32);
          } else {
              g2.drawString(signalText, 1, 32);
          }
      }
	}

   /**
    * With onState true it shows the on-state label and image from columns 3 and 4, otherwise the
    * off-state ones from columns 0 and 2, so only five-column rows may be switched on. It returns
    * the new tooltip, or the current message when the index is out of range or the slot is empty,
    * so callers can assign the result to message either way.
    */
   private synchronized String updateButtonLabel( int idx, boolean onState) {
      if (idx < 0 || idx >= buttons.length) {
          return message;
      }
      OSDButton pButton = buttons[idx];
      if ( pButton == null ) {
          return message;
      }
      
      if ( onState ) {
          pButton.updateContent( (String)buttonData[idx][3], this.loadImage(buttonData[idx], 4) );
      } else {
          pButton.updateContent( (String)buttonData[idx][0], this.loadImage(buttonData[idx], 2) );
      }
      if ( this.getParent() != null ) {
          this.getParent().repaint();
      }
      return pButton.getTooltip();
   }

   /**
    * The label, the button's active state and the menu entry all follow the given state.
    */
   public void setBroadcastState(boolean checkState) {
       if (this.broadcastIndex < 0) {
           return;
       }
       this.updateButtonLabel(this.broadcastIndex, checkState);
       this.buttons[this.broadcastIndex].setActive(checkState);
       this.broadcastItem.setEnabled(checkState);
   }
   
   /**
    * Code 1001 reports broadcast state: data 0 and 2 show the on label and 1 the off label; 2 also
    * puts a note in the message row, while 0 and 1 clear it. Code 1002 with data 1 sets a
    * view-only message. Every other code is ignored.
    */
   public void onStatusCode(int code, int data) {    
      switch ( code ) {
      case 1001 :
          switch (data) {
          case 0 :
              message = updateButtonLabel(broadcastIndex, true);
              message = "";
              break;
          case 1 :
              message = updateButtonLabel(broadcastIndex, false);
              message = "";
              break;
          case 2: // other is broadcasting
              message = updateButtonLabel(broadcastIndex, true);
              message = "Other is broadcasting...";
              break;
          default:
              break;
          }
          break;
      case 1002:
          switch (data) {
          case 1:
              message = "View Only";
              break;
          default:
              break;
          }
          break;
      default :
          break;
      }
   }

   /**
    * The stored flag is the opposite of the argument, and the label, icon and menu text follow the
    * stored flag.
    */
   public void setAutoScanState( boolean scanEnabled) {
      this.autoScanOn = ! scanEnabled; 
      if (this.autoScanIndex < 0) {
          return;
      }
      message = updateButtonLabel(this.autoScanIndex, this.autoScanOn);
      autoScanItem.setIcon(new ImageIcon(buttons[autoScanIndex].getCurrentImage()));
      autoScanItem.setText(buttons[autoScanIndex].getTooltip());
   }

   /**
    * Relies on the three lock-key rows being the last shown buttons, in the order NumLock,
    * CapsLock, ScrLock; each shows its on label when its flag is true.
    */
   public void setTrailingButtons(boolean numLockOn, boolean capsLockOn, boolean scrollLockOn) {
      this.updateButtonLabel(buttons.length - 3, numLockOn);
      this.updateButtonLabel(buttons.length - 2, capsLockOn);
      message = this.updateButtonLabel(buttons.length - 1, scrollLockOn);
      this.repaint();
   }
   
   /**
    * Sends a one-byte payload through the first client port and marks the power state as pending,
    * so the next power menu shows the disabled Pending entry until the state is updated.
    */
   private void sendPowerCommand( int code ) {
       aten.ClientPort port = (aten.ClientPort)aten.CC2000Client.PortMenuBuilder.instance.transport.getFrames().elementAt(0);
       byte[] dataPart = new byte[1];
       dataPart[0] = (byte)code;
       try {
           powerState = "3";
           aten.CC2000Client.PortMenuBuilder.instance.transport.listener.sendCommand( port.getMode(), 29, dataPart);
       } catch (Exception ex) {
           ex.printStackTrace();
       }
   }

    /**
     * Handles toolbar buttons and menu items alike. A menu event, whose ID is ACTION_PERFORMED,
     * carries the button index after the separator; any other event ID is used directly as the
     * shown button index. Some commands are handled here and return, some send a request straight
     * to the first client port, and the rest go on through dispatchAction with the bare command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int id = e.getID();
        String actionCommand = e.getActionCommand();        
        // menu items carry "command@buttonIndex"
        if (id == ActionEvent.ACTION_PERFORMED) {
            String args[] = actionCommand.split(ACTION_SEPARATOR);
            // A menu command without a separator is dropped.
            if (args.length < 2) {
                return;
            }
            id = Integer.parseInt(args[1]);
            actionCommand = args[0];
        }
        OSDButton button = buttons[id];
        // A tooltip still showing column 0 means the toggle was off, so the click turns it on:
        // "Always on Top" becomes "Auto Hide" and docked becomes true, and the next click reverses
        // both.
        if (actionCommand.equals("Dock")) {
            this.docked = button.getTooltip().equals(buttonData[id][0]);
            message = this.updateButtonLabel(id, docked);
            repaint();            
        }
        if (actionCommand.equals("log")) {
            if (logFile == null) {
                try {
                    logFile = File.createTempFile("SLG", "", new File(System.getProperty("java.io.tmpdir"))).getAbsolutePath();
                } catch (Exception ex) {
                    CC2000ClientHandler.getInstance().logException(0, ex);
                }
            }
            // The command becomes log_on when the button showed its off label and log_off
            // otherwise, and that command is the one dispatched.
            boolean state = button.getTooltip().equals(buttonData[id][0]);
            if (button.getTooltip().equals(buttonData[id][0])) {
                actionCommand = "log_on";
            } else {
                actionCommand = "log_off";
            }
            updateButtonLabel(id, state);
            repaint();            
        } else if (actionCommand.equals("SOUND")) {
            soundOn = button.getTooltip().equals(buttonData[id][0]);
            updateButtonLabel(id, soundOn);
            soundItem.setIcon(new ImageIcon(buttons[soundIndex].getCurrentImage()));
        } else if (actionCommand.equals("autoScan")) {
            // A click always turns scanning on. The start request goes to the port only when
            // scanning was off, and the autoScan command is dispatched either way.
            boolean startMaualScan = false;
        	if (!autoScanOn) {
        	    startMaualScan = true;
            }
            autoScanOn = true;
            message = this.updateButtonLabel(id, autoScanOn);
            autoScanItem.setIcon(new ImageIcon(buttons[autoScanIndex].getCurrentImage()));
            autoScanItem.setText(buttons[autoScanIndex].getTooltip());  
        	
            aten.ClientPort port = (aten.ClientPort)aten.CC2000Client.PortMenuBuilder.instance.transport.getFrames().elementAt(0);
        	try {
                if (startMaualScan) {
                    aten.CC2000Client.PortMenuBuilder.instance.transport.listener.sendCommand( port.getMode(), 9, port.getLocationBytes() );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        } else if ( actionCommand.equals( "PowerOn")) {
            sendPowerCommand( 1 );
        } else if ( actionCommand.equals( "PowerOff")) {
            sendPowerCommand( 0 );
        } else if ( actionCommand.equals( "PowerReboot")) {
            sendPowerCommand( 2 );
        } else if (actionCommand.equals("prePort")) {
            aten.CC2000Client.PortMenuBuilder.instance.switchRelative( -1 );
            return;
        } else if (actionCommand.equals("nextPort")) {
            aten.CC2000Client.PortMenuBuilder.instance.switchRelative( 1 );
            return;
        } else if (actionCommand.equals("MessageCenter")) {
            aten.ClientPort port = (aten.ClientPort) aten.CC2000Client.PortMenuBuilder.instance.transport.getFrames().elementAt(0);
            try {
                aten.CC2000Client.PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(), 13, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        } else if (actionCommand.equals("arrMode")) {
            aten.ClientPort port = (aten.ClientPort) aten.CC2000Client.PortMenuBuilder.instance.transport.getFrames().elementAt(0);
            try {
                aten.CC2000Client.PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(), 10, null);
                aten.CC2000Client.PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(), 11, port.getLocationBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, aten.BinaryCodec.describe(ex));
            }
            return;
        } else if (actionCommand.equals("rTV")) {
           aten.ClientPort port = (aten.ClientPort) aten.CC2000Client.PortMenuBuilder.instance.transport.getFrames().elementAt(0);
           try {
              aten.CC2000Client.PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(), 15, port.getLocationBytes());
           } catch (Exception ex) {
              ex.printStackTrace();
           }
           return;
        } else if (actionCommand.equals("ChgPrt")) {
            
            int x = buttons[this.portMenuIndex].getX() + this.buttons[portMenuIndex].getWidth();
            int y = buttons[portMenuIndex].getY();
            JPopupMenu portPopup = new JPopupMenu();
            Component items[] =  this.portMenuItems;
            for ( int i=0; i < items.length; i++) {
                portPopup.add(items[i]);
            }
            portMenuAttached = false;
            portPopup.show(this, x, y);
        } else if (actionCommand.equals("Zoom")) {
            if ( isZoomDisabled() ) {
                return;
            }
            int x = buttons[zoomMenuIndex].getX() + this.buttons[zoomMenuIndex].getWidth();
            int y = buttons[zoomMenuIndex].getY();
            JMenu oldMenu = createZoomMenu(zoomMenuIndex, zoomIndex);
            oldMenu.getPopupMenu().show(this, x, y);
            return;
        } else if (actionCommand.equals("MSCursor")) {
            
            int x = buttons[cursorMenuIndex].getX() + this.buttons[cursorMenuIndex].getWidth();
            int y = buttons[cursorMenuIndex].getY();
            JMenu oldMenu = createCursorMenu(cursorMenuIndex, cursorMode);
            oldMenu.getPopupMenu().show(this, x, y);
            return;
        } else if (actionCommand.equals("PlayMacro")) { // popup
            if ( this.macroListIndex < 0 ) {
                return;
            }
            int x = buttons[macroListIndex].getX() + this.buttons[macroListIndex].getWidth();
            int y = buttons[macroListIndex].getY();
            JMenu oldMenu = createMacroMenu(macroListIndex);
            if ( oldMenu != null ) {
                oldMenu.getPopupMenu().show(this, x, y);
            }
            return;
        } else if (actionCommand.equals("ChgPwr")) { // popup
            if ( this.powerIndex < 0 ) {
                return;
            }
            int x = buttons[powerIndex].getX() + this.buttons[powerIndex].getWidth();
            int y = buttons[powerIndex].getY();
            JMenu oldMenu = createPowerMenu(powerIndex);
            if ( oldMenu != null ) {
               oldMenu.getPopupMenu().show(this, x, y);
            }
            return;
         } else if (actionCommand.startsWith("PlayMacroMenu_")) {// play
            String str = actionCommand.substring("PlayMacroMenu_".length());
            String args[] = str.split("_");
            if ( args.length < 2 ) {
                return;
            }
            String cmd = args[0];
            int idx = Integer.parseInt( args[1] );
            aten.Macro.MacroManager.getInstance().playMacro(this, 100, idx);
            return;
         } else if (actionCommand.startsWith("zoom_")) {
            String str = actionCommand.substring("zoom_".length());
            String args[] = str.split("_");
            if ( args.length < 2 ) {
                return;
            }
            actionCommand = args[0];
            int idx = Integer.parseInt( args[1] );
            this.selectZoomItem( idx );
        } else if (actionCommand.startsWith("cursor_")) {
            String str = actionCommand.substring("cursor_".length());
            String args[] = str.split("_");
            if ( args.length < 2 ) {
                return;
            }
            actionCommand = args[0];
            int idx = Integer.parseInt( args[1] );
            this.setCursorMode(idx);
        } else if (actionCommand.startsWith("mouse_")) {
            String str = actionCommand.substring("mouse_".length());
            String args[] = str.split("_");
            if ( args.length < 2 ) {
                return;
            }
            actionCommand = args[0];
            int idx = Integer.parseInt( args[1] );
            this.setMouseMode(idx);
        } else if (actionCommand.equals("AdjMouse")) {
           if (mouseMode == 1) {
               this.mouseMode = 0;
           } else {
               this.mouseMode = 1;
           }
           this.setMouseMode(mouseMode);
        } else if (actionCommand.equalsIgnoreCase("Configuration")) {
            CustomizeDialog dialog = new CustomizeDialog();
            dialog.showDialog(null);
            if (dialog.isConfirmed()) {
               this.layoutButtons();
            }
            return;
        } else if (actionCommand.equals("SoftkeyCmd")) {
            SoftKeyboardManager.getInstance().setOpen( true );
            return;
        } else if ( actionCommand.equals("Macro") ) {
            MacroModFrame.getInstance().showWindow(true);
            return;
        } else if ( actionCommand.equals("scale") ) {
           
           MacroModFrame.beforeScreenModeChange();
           SoftKeyboardManager.beforeScreenModeChange();
           this.dispatchAction(e, actionCommand);
           MacroModFrame.afterScreenModeChange();
           SoftKeyboardManager.afterScreenModeChange();
           this.setFullScreenMode( ! this.mouseGrabbed );
           return;
        } else if ( actionCommand.equals("Gray")) {
            // Flips the stored grey mode before the command is dispatched.
            videoSettings.GreyModeEnable = ! videoSettings.GreyModeEnable;
        } else if ( actionCommand.equals("Exit") ) {
            // forwarded as is
        } else if ( actionCommand.equals("ScrLock")) {
            // The lock-key buttons press the matching key on the on-screen keyboard and are not
            // dispatched.
            SoftKeyboardManager.getInstance().panel.pressScrollLock();
            return;
        } else if ( actionCommand.equals("CapsLock")) {
           SoftKeyboardManager.getInstance().panel.pressCapsLock();
           return;
        } else if ( actionCommand.equals("NumLock")) {
             SoftKeyboardManager.getInstance().panel.pressNumLock();
             return;
        } else if (actionCommand.equals("broadcast")) {
          // Receivers see the toolbar button as the source even when the menu entry was clicked.
          e.setSource( this.buttons[ id ] );
        }
        this.dispatchAction(e, actionCommand);
   }

    /**
     * Rebuilds the event with the bare command. Without a port menu builder, the event goes to the
     * listener set by setActionListener, if there is one; otherwise it goes to the first client
     * port.
     */
    private void dispatchAction(ActionEvent e, String actionCommand) {
        ActionEvent e2 = new ActionEvent(e.getSource(), e.getID(), actionCommand, e.getWhen(), e.getModifiers());
        
        if ( aten.CC2000Client.PortMenuBuilder.instance == null ) {
            if (externalListener != null) {
                externalListener.actionPerformed(e2);
            }
            return;
        }
        aten.ClientPort peer = (aten.ClientPort)aten.CC2000Client.PortMenuBuilder.instance.transport.getFrames().elementAt(0);
        peer.handleAction( e2 );
    }

   /**
    * Fires the radio item, so the zoom command runs through actionPerformed as if the user had
    * chosen it. Out-of-range indexes are ignored.
    */
   public void clickZoomItem( int index ) {
      if ( (index >= 0) && (index < zoomLevels.length) && this.zoomMenu != null ) {
         ((JRadioButtonMenuItem) this.zoomMenu.getItem( index )).doClick();
      }
   }

   /**
    * Only records and shows the selection; no command is sent.
    */
   public void selectZoomItem( int index ) {
      if ( (index >= 0) && (index < zoomLevels.length) ) {
        this.zoomIndex = index;  
        if ( this.zoomMenu == null ) {
            return;
        }
        ((JRadioButtonMenuItem) this.zoomMenu.getItem( this.zoomIndex )).setSelected(true);
      }
   }

   /**
    * Fires the cursor radio item, which runs setCursorMode and dispatches the cursor command
    * through actionPerformed.
    */
   public void clickCursorItem( int index ) {
      if ( (index >= 0) && (index < cursorModes.length) && this.cursorMenu != null ) {
         ((JRadioButtonMenuItem) this.cursorMenu.getItem( index )).doClick();
      }
   }

   public int getCursorMode() {
       return cursorMode;
   }
   
   /**
    * Ignored before the menu exists or for an index outside the cursor modes. Choosing Single (2)
    * on models 1, 9 and 8600 builds a hint naming the local-cursor hotkey, writes it into the
    * device frame's title, and also shows it in the OSD when the mouse is grabbed; any other mode
    * clears the hint and restores the saved title. The mode is then stored statically, in the
    * application state and in the video settings, and shown in the menu and on the button.
    */
   public void setCursorMode(int idx) {
      if ( this.cursorMenu == null ) {
          return;
      }

      if ( idx >= 0 && idx < cursorModes.length ) {
          aten.Setting.VideoViewController deviceView = aten.CC2000Client.CC2000ClientHandler.getInstance().getDevice(0);
          if ((aten.AppState.model == 1 ||
              aten.AppState.model == 9 || aten.AppState.model == 8600) && idx == 2 ) {
              String key = aten.Macro.MacroManager.getLocalCursorHotkeyText();
              this.localCursorHint = "Press " + key + " to show local cursor.";           
              if ( deviceView != null && deviceView.getTopFrame() != null ) {
                  String origTitle = deviceView.getTopFrame().getTitle();
                  // The title is saved only when it is not already a hint, so choosing Single
                  // twice does not lose the original title.
                  int foundIdx = origTitle.indexOf(" to show local cursor." );
                  if ( foundIdx < 0 ) {
                      this.savedTitle = origTitle;
                  }
                  deviceView.getTopFrame().setTitle( this.localCursorHint );
              }
              if ( this.mouseGrabbed ) {
                  OsdManager.getInstance().showMessage( this.localCursorHint, true ); 
              }
          } else {
              this.localCursorHint = null;
              if ( aten.AppState.session != null && deviceView != null && deviceView.getTopFrame() != null && this.savedTitle != null ) {
                    deviceView.getTopFrame().setTitle( this.savedTitle );
              }
          }
          CC2000ClientHandler.getInstance().showText(0, "cursor: " + idx + ", mouseSelIdx: " + this.mouseMode );
          if ( cursorMode != idx ) {
              aten.Macro.MacroManager.getInstance().setCursorStyle(cursorMode);
          }
          cursorMode = idx;
          aten.Macro.MacroManager.getInstance().commit();         
          aten.AppState.cursorMode = idx;
          ((JRadioButtonMenuItem)(this.cursorMenu.getItem( cursorMode ))).setSelected(true);
          this.cursorMenu.setIcon(new ImageIcon( this.loadImage(this.cursorModes[cursorMode], 2)));
          buttons[cursorMenuIndex].updateContent((String)null, this.loadImage(this.cursorModes[cursorMode], 2));
          videoSettings.cursorMode = idx;
          // re-applies the cursor-mode dependent visibility
          this.setVisible( this.visibleRequested );  
          this.repaint();
      }
   }

   /**
    * Ignored without a mouse menu or for an index outside the mouse modes, and it also reapplies
    * the cursor mode. The menu icon follows the chosen mode, but the button shows the Manual image
    * only for mode 1 and the Automatic image otherwise. For example, mode 2 shows tb_ms_adj3 in
    * the menu and tb_ms_adj1 on the button.
    */
   private void setMouseMode(int idx) {
       if ( this.mouseMenuIndex < 0 ) {
           return;
       }                
       
       if ( idx >= 0 && idx < mouseAdjModes.length ) {
           this.mouseMode = idx;
           this.setCursorMode(cursorMode);           
           ((JRadioButtonMenuItem)(this.mouseMenu.getItem( this.mouseMode ))).setSelected(true);
           this.mouseMenu.setIcon(new ImageIcon( this.loadImage(this.mouseAdjModes[this.mouseMode], 2)));
           int selIdx = 0;
           if ( idx == 1 ) {
               selIdx = 1;
           }
           buttons[this.mouseMenuIndex].updateContent((String)null, this.loadImage(this.mouseAdjModes[selIdx], 2));
       }
   }
   
   public Object[][] getButtonData() {
      return this.buttonData;
   }
   
   /**
    * Builds an event whose ID is the Exit button's shown index rather than ACTION_PERFORMED, so
    * actionPerformed uses the command as it is and dispatches Exit.
    */
   public void triggerExit() {
       int idx = this.exitIndex;       
       this.actionPerformed( new ActionEvent( (Object)this, idx, (String)buttonData[this.exitIndex][1] ) );
   }

   /**
    * Body of the hide timer. After one second it sets the configured opacity on the bar and the
    * icon. If always-on-top is off, meaning shown button 0 still has its column 0 label, a bar
    * over a snap area is hidden and its bounds are reported. Elsewhere, in icon mode, the bar is
    * hidden and the icon is shown in its place, with an empty rectangle reported.
    */
   @Override
   public void run() {
      try {
         Thread.sleep(1000);
         if ( videoSettings.osdTrans ) {
            this.setAlpha( TRANSLUCENT_ALPHA );
            iconButton.setAlpha( TRANSLUCENT_ALPHA );
         } else {
            this.setAlpha( 1.0f );
            iconButton.setAlpha( 1.0f );
         }
         if (buttons[0].getTooltip().equals( buttonData[0][0]) ) {
            this.updateDockRects();
            if ( getBounds().intersects( this.dockRectTop ) ||
                 getBounds().intersects( this.dockRectBottom )) {
               setVisible(false);
               CC2000ClientHandler.getInstance().updateOsdRect( this.getBounds() );
            } else {
               if ( videoSettings.osdIconMode ) {
                   setVisible( false );
                   iconButton.setLocation(getLocation());
                   setIconVisible( true );
                   iconButton.getParent().repaint();
                   CC2000ClientHandler.getInstance().updateOsdRect(new Rectangle(0, 0, 0, 0));
               }
            }
         }
      } catch (java.lang.InterruptedException ex ) {
          // restarted or cancelled by another hide timer
      } catch (Exception ex) {
            ex.printStackTrace();
      }

   }

   /**
    * Returns the Image cached in data[ix], or loads the name held there with a .gif suffix and
    * caches it in the same row, so each image is loaded only once per row.
    */
   private Image loadImage(Object[] data, int ix) {
      Image img = null;
      if (data[ix] instanceof Image) {
         img = (Image)data[ix];
      } else {
         img = aten.utils.ImageLoader.loadImage(data[ix] + ".gif");
         data[ix] = img;
      }
      return img;
   }

   /**
    * Standalone test: it shows the bar on a frame's popup layer, then checks piped streams and
    * serialization. The serialized DevicePort bytes read from the first pipe are copied into a
    * second pipe and read back as an object. Writes and reads run on one thread, which works only
    * while the written data fits in the pipe buffer.
    */
   public static void main(String[] args) {
      JFrame f = new JFrame("CC Viewer1111");
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // videoSettings must be loaded before the constructor runs.
      videoSettings = aten.utils.ModeStore.load(false);
      OSDToolBar widget = new OSDToolBar();

      javax.swing.JLayeredPane panel = new javax.swing.JLayeredPane();
      panel.setLayout(null);
      panel.setOpaque(true);
      panel.setBackground(Color.yellow);

      javax.swing.JLabel label = new javax.swing.JLabel("This is a test");
      label.setForeground(Color.yellow);
      label.setBackground(Color.black);

      f.getContentPane() .setBackground(Color.black);
      f.getContentPane() .add(label);

      f.getLayeredPane() .add(widget, javax.swing.JLayeredPane.POPUP_LAYER);

      f.setSize(800, 600);
      f.setUndecorated(false);
      f.setVisible(true);


      PipedOutputStream p = new PipedOutputStream();
      PipedInputStream pis = null;
      try {
         pis = new PipedInputStream(p);
         p.write("test".getBytes());
         p.flush();

         byte[] data = new byte[1024];
         int n = pis.read(data);
         System.out.println("n=" + n + "; str=" + new String(data, 0, n));

         DevicePort port = new DevicePort();
         port.devName = "device Name";
         ObjectOutputStream oos = new ObjectOutputStream(p);
         oos.writeObject(port);
         oos.flush();

         n = pis.read(data);
         System.out.println("n=" + n);

         PipedOutputStream p2 = new PipedOutputStream();
         PipedInputStream pis2 = null;

         pis2 = new PipedInputStream(p2);
         p2.write(data, 0, n);
         p2.flush();

         ObjectInputStream ois = new ObjectInputStream(pis2);
         Object object = ois.readObject();
         System.out.println("object=" + object +
               "; cls=" + object.getClass().getName());

         port.portName = "ppp";
         byte[] array = serialize(port);

         object = deserialize(array);
         System.out.println("byteLen=" + array.length + ";object=" + object +
               "; cls=" + object.getClass().getName());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

    /**
     * Closing flushes everything, and toByteArray still works after close on a byte-array stream.
     */
    public static byte[] serialize(Object obj) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(out);
      os.writeObject(obj);
      os.flush();
      os.close();
      out.close();
      return out.toByteArray();
    }

    /**
     * Reads back one object written by serialize. Its class must be on the classpath, or
     * ClassNotFoundException is thrown.
     */
    public static Object deserialize(byte[] data)
	    throws IOException, ClassNotFoundException {
	ByteArrayInputStream in = new ByteArrayInputStream(data);
	ObjectInputStream is = new ObjectInputStream(in);
	Object obj = is.readObject();
	is.close();
	in.close();
	return obj;
    }

}
