/*
 * Shows a remote device's video in a scalable, scrollable panel, forwards local mouse and keyboard
 * input to that device, and hosts a toolbar, a palette and a multi-port grid view that can replace
 * the video. initialize builds a layered pane, with the scroll pane and grid on the default layer
 * and the palette and toolbar above them, starts a timer task every 40 ms, and publishes the frame
 * through static fields of SettingsRegistry and instance. Press, release, motion, drag and wheel
 * events go through dispatchMouseEvent. It can turn them into relative deltas or rescale them to
 * the remote model size before the device client receives them. Key events are passed to the
 * KeyDispatcher. Window geometry follows ClientSettings and the ViewportScaler through
 * applyZoomMode, resizeWindowToFit, layoutComponents and updateViewport, and shutdown cancels the
 * timer, drops the hook and disposes the frame.
 */
package com.obterel.javaclient;

import alvodor.VideoSettingsDialog;
import aten.AppState;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.Setting.VideoViewController;

import com.obterel.javaclient.jni.JniInterfaceClass;
import com.main.ViewerSession;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

public class ViewerFrame extends JFrame implements VideoViewController, ActionListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{
  /**
   * Maps between the remote model size and the on-screen panel and holds the shrink, fit and
   * keep-aspect choices that layout, scrolling and mouse scaling all read.
   */
  private ViewportScaler scaler;
  /**
   * Back buffer with the remote image; snapshots and getCurrentImage fall back to its back image.
   */
  ScaledScreen screen;
  /**
   * A java.util.Timer, so its task runs on the timer's own thread rather than the Swing event
   * thread; shutdown cancels it.
   */
  private Timer refreshTimer;
  private ProductInterface deviceClient;
  private ClientSettings settings;
  /**
   * Wanted full-screen state taken from settings; applyZoomMode compares it with isFullScreen,
   * which reads isUndecorated, to decide whether to toggle.
   */
  private boolean fullScreen;
  /**
   * Shared by all frames and created once: a 1x1 image of type 2 (TYPE_INT_ARGB) starts fully
   * transparent, so the cursor draws nothing; setCursorType uses it for mode 2.
   */
  private static Cursor blankCursor = null;
  private KeyDispatcher inputController;
  private MacroDialog macroDialog;
  boolean initialized = false;
  MessageCenter messageCenter = null;
  private InputReport displayInfo = null;
  private JniInterfaceClass jniInterface;
  private boolean soundOn = true;
  /**
   * Passed to startVideo and zeroed right after; scrollViewport stores the last clamped view
   * position here.
   */
  private Point scrollPosition = new Point();
  /**
   * Holds the LoginInfo given to initialize; getSession returns it.
   */
  LoginInfo tvWallPanelRef;
  /**
   * Set by grid event type 0 and cleared by type 2; while true, layout, key regions and cursor
   * mode follow the grid instead of the video.
   */
  private boolean tvWallActive = false;
  /**
   * Set by grid event type 1; sendTvWallStart does nothing and getCurrentImage ignores the grid
   * until it is true.
   */
  private boolean tvWallPlaying = false;
  boolean localCursorMode = false;
  PortGridPanel tvWallPanel;
  /**
   * Whether the native key hook is on; onWindowActivated sets it once per activation and
   * onWindowDeactivated clears it when focus leaves the frame's own windows.
   */
  boolean hookEnabled;
  public AudioPlayer audioPlayer = null;
  private Robot robot;
  /**
   * Set at the end of initialize and cleared first thing in shutdown, so the static helpers below
   * see null once the frame is closing.
   */
  public static ViewerFrame instance = null;
  /**
   * Chooses the final report in shutdown: 1 reports a toolbar or menu close, 0 reports the device
   * client's last error.
   */
  public int closeReason = 0;
  /**
   * Time of the last deactivation; checkIdle acts on it once more than 1000 ms have passed and
   * then clears deactivated.
   */
  long deactivateTime = 0L;
  boolean deactivated = false;
  private AutoSyncDialog syncDialog = null;
  private long syncStartTime = 0L;
  /**
   * Last effective mouse sync mode seen by updateCursorState; only a change of value saves or
   * restores the hotkey flags.
   */
  private int cursorState = 0;
  /**
   * True right after Robot moved the pointer back to the centre, so the next motion event, caused
   * by that move, only records the position and is not sent as a delta.
   */
  boolean relativeMouse = false;
  int lastMouseX;
  int lastMouseY;
  /**
   * Middle third of the viewport and its centre, recomputed by updateViewport; the 320x200 start
   * value applies until the first viewport resize.
   */
  Rectangle centerRect = new Rectangle(0, 0, 320, 200);
  Point centerPoint = new Point(0, 0);
  Point pointOffset = new Point(0, 0);
  int deltaX = 0;
  int deltaY = 0;
  /**
   * Hotkey mode saved on entering a nonzero sync mode; -1 means nothing is saved and nothing is
   * restored.
   */
  int savedCursor = -1;
  private JLayeredPane layeredPane;
  private JScrollPane scrollPane;
  private VideoLayeredPane videoPanel;
  private ViewerToolbar toolbar;
  private Palette palette;
  /**
   * Pointer position in viewport coordinates for edge scrolling; null while the pointer is
   * outside, which stops scrolling.
   */
  private Point lastMousePoint;
  /**
   * Edge-scroll tick counter; bit 0x8000 marks that a scroll has already happened, so later
   * scrolls need a lower threshold.
   */
  private int idleCounter;
  private int savedState = 0;
  /**
   * Bounds to restore on leaving full screen; null means keep whatever bounds the frame gets.
   */
  private Rectangle savedBounds = null;
  private BasicComboPopup macroPopup = null;
  public static boolean sessionActive = false;
  public static ViewerSession viewerSession = null;
  public static boolean autoReconnect = true;
  public static boolean preferCodecH = false;
  boolean backgrounded = false;

  /**
   * Must run once before the frame is used: it builds the panes, listeners, timer and controller
   * that every other method relies on. The last steps set initialized, instance and background
   * mode.
   */
  public void initialize(LoginInfo session, ViewportScaler captureSettings, ScaledScreen backBuffer, ProductInterface deviceClient, JniInterfaceClass jniInterface)
  {
    try
    {
      // Robot creation can fail, for example without a display; robot then stays null and
      // updateRelativeMouse skips recentring the pointer.
      this.robot = new Robot();
    }
    catch (AWTException localAWTException)
    {
    }

    this.cursorState = 0;
    this.hookEnabled = false;
    this.localCursorMode = false;
    this.tvWallPanelRef = session;
    if (blankCursor == null)
      blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, 2), new Point(0, 0), "");

    this.jniInterface = jniInterface;

    this.settings = ClientContext.getInstance().getFileStore();

    this.screen = backBuffer;

    this.deviceClient = deviceClient;
    this.idleCounter = 0;

    this.scaler = captureSettings;

    // Emptying the forward (0) and backward (1) traversal key sets lets Tab and Shift+Tab reach
    // keyPressed instead of moving focus.
    setFocusTraversalKeys(0, Collections.EMPTY_SET);
    setFocusTraversalKeys(1, Collections.EMPTY_SET);

    this.layeredPane = new JLayeredPane();
    setContentPane(this.layeredPane);

    this.toolbar = new ViewerToolbar(this, this);
    this.palette = new Palette();
    this.toolbar.setSnapPanel(this.palette);

    this.videoPanel = new VideoLayeredPane(this.screen, this);
    this.scrollPane = new JScrollPane(this.videoPanel);

    this.tvWallPanel = new PortGridPanel(this);
    this.layeredPane.add(this.scrollPane, JLayeredPane.DEFAULT_LAYER);
    this.layeredPane.add(this.tvWallPanel, JLayeredPane.DEFAULT_LAYER);
    this.layeredPane.add(this.palette, JLayeredPane.PALETTE_LAYER);
    this.layeredPane.add(this.toolbar, JLayeredPane.POPUP_LAYER);

    this.tvWallPanel.setVisible(false);

    // The video panel starts at 1x1 and gets its real bounds from updateViewport once the viewport
    // has a size.
    this.videoPanel.setBounds(0, 0, 1, 1);

    this.scrollPane.setBorder(null);
    this.scrollPane.setSize(100, 100);
    this.scrollPane.getViewport().setBackground(Color.black);

    addComponentListener(new FrameResizeListener(this));
    this.scrollPane.getViewport().addComponentListener(new PanelResizeListener(this));

    this.refreshTimer = new Timer();
    RefreshTimerTask task = new RefreshTimerTask(this);
    // First run after 100 ms, then every 40 ms at a fixed rate, about 25 ticks per second.
    this.refreshTimer.scheduleAtFixedRate(task, 100L, 40L);
    if (jniInterface != null)
    {
      jniInterface.setHookComponent(this);
      jniInterface.setCatchSystemKey(this.settings.isPassThrough());
    }
    addKeyListener(this);

    this.toolbar.initialize();
    this.toolbar.setFocusable(false);

    // Raises the toolbar and palette inside their layers so they draw above the scroll pane.
    this.layeredPane.moveToFront(this.toolbar);
    this.layeredPane.moveToFront(this.palette);
    setSize(640, 480);
    createController();

    MacroManager.getInstance().setClient(this);
    boolean suppressMouseEvents = false;
    addMotionListeners(this);
    addMouseListeners(this);
    this.videoPanel.getVideoPanel().addMouseWheelListener(this);

    this.messageCenter = new MessageCenter(this);

    // Set only after listeners and the message center exist; isInitialized reports this flag.
    this.initialized = true;

    this.scrollPosition.y = (this.scrollPosition.x = 0);
    enableInputMethods(false);
    // Publishes this frame through static registry fields; settingListener may still be null here,
    // so the product name is sent only when it is set.
    SettingsRegistry.keyListener = this;
    SettingsRegistry.component = this;
    if (SettingsRegistry.settingListener != null)
      SettingsRegistry.settingListener.setTextPair(0, session.getConnection().getProductName(), "");
    instance = this;

    // The frame starts in background mode, with the toolbar hidden and sent to the back until
    // setBackgroundMode(false).
    setBackgroundMode(true);
  }

  public boolean isInitialized()
  {
    return this.initialized;
  }

  /**
   * Builds the KeyDispatcher and tells it whether a native hook exists. It shows the on-screen
   * keyboard panel at once and hands over the registry's fallback key listener.
   */
  public void createController()
  {
    this.inputController = new KeyDispatcher(this, hasKeyHook());
    this.inputController.ensureKeyboardPanel().showKeyboard();
    this.inputController.setKeyListener(SettingsRegistry.fallbackKeyListener);
  }

  public boolean hasKeyHook()
  {
    return this.jniInterface != null;
  }

  public JniInterfaceClass getJniInterface()
  {
    return this.jniInterface;
  }

  public ProductInterface getDeviceClient()
  {
    return this.deviceClient;
  }

  public KeyDispatcher getInputController()
  {
    return this.inputController;
  }

  public MacroDialog getMacroDialog()
  {
    return this.macroDialog;
  }

  public LoginInfo getSession()
  {
    return this.tvWallPanelRef;
  }
  /**
   * Sends progress markers "3", "4", "5:<reason>" and "6" to the registry's setting listener while
   * tearing down. Clearing instance comes first, so the static helpers stop reaching this frame.
   * The hook component is released before the frame is disposed.
   */
  public void shutdown() {
    SettingsRegistry.settingListener.showText(0, "3");
    instance = null;

    if (this.jniInterface != null)
      this.jniInterface.setHookComponent(null);
    removeMouseListeners(this);
    removeMotionListeners(this);
    // The soft keyboard's language index is saved only while its panel is shown.
    if (this.inputController.ensureKeyboardPanel().isShown())
    {
      int idx = this.inputController.ensureKeyboardPanel().keyboardPanel.getLanguageIndex();
      this.settings.setSoftKeyIndex(idx);
    }

    SettingsRegistry.settingListener.showText(0, "4");
    // The timer is cancelled before toolbar and video panel are nulled; the toolbar saves its
    // settings before it is dropped.
    this.refreshTimer.cancel();
    this.toolbar.saveSettings();
    this.videoPanel.removeAll();
    this.toolbar = null;
    this.videoPanel = null;
    OsdManager.getInstance().close();
    dispose();
    SettingsRegistry.settingListener.showText(0, "5:" + this.closeReason);
    
    // Only reasons 1 and 0 report anything more: 1 reports a toolbar or menu close, 0 reports the
    // device client's last error or "Lost connection." when that error is empty.
    if (this.closeReason == 1)
    {
      SettingsRegistry.settingListener.setText(0, "toolbarOrMenu");
    }
    else if (this.closeReason == 0)
    {
      String str = this.deviceClient.getLastError();
      if (str.length() > 0)
        SettingsRegistry.settingListener.setValueWithText(0, 0, str);
      else {
        SettingsRegistry.settingListener.setValueWithText(0, 0, "Lost connection.");
      }

    }

    SettingsRegistry.settingListener.showText(0, "6");
  }

  public ViewerToolbar getToolbar()
  {
    return this.toolbar;
  }

  public VideoLayeredPane getVideoPanel()
  {
    return this.videoPanel;
  }

  public VideoPanel getVideoCanvas()
  {
    return this.videoPanel.getVideoPanel();
  }

  public ScaledScreen getScreenBuffer()
  {
    return this.screen;
  }

  public ViewportScaler getCaptureSettings()
  {
    return this.scaler;
  }

  public boolean isTvWallActive()
  {
    return this.tvWallActive;
  }

  /**
   * Returns the screen-mode window's arrayMode flag.
   */
  public boolean isOsdVisible()
  {
    return this.toolbar.getScreenModeWindow().arrayMode;
  }

  /**
   * True forces the normal cursor (mode 0). False restores the saved cursor mode, which for mode 2
   * hides the pointer again.
   */
  public void setLocalCursorMode(boolean f)
  {
    this.localCursorMode = f;
    if (this.localCursorMode)
      setCursorType(0);
    else
      setCursorType(this.settings.getCursorMode());
  }

  /**
   * Listeners are added to both the layered pane and the inner canvas; dispatchMouseEvent forwards
   * only events whose component is the canvas.
   */
  public void addMouseListeners(MouseListener l)
  {
    this.videoPanel.addMouseListener(l);
    getVideoCanvas().addMouseListener(l);
  }

  public void addMotionListeners(MouseMotionListener l)
  {
    this.videoPanel.addMouseMotionListener(l);
    getVideoCanvas().addMouseMotionListener(l);
  }

  /**
   * Only logs the current motion listener arrays of both components; nothing is added or removed.
   */
  public void refreshMouseListeners()
  {
    SystemUtils.logMouseMotionListeners(this.videoPanel.getMouseMotionListeners());
    SystemUtils.logMouseMotionListeners(getVideoCanvas().getMouseMotionListeners());
  }

  public void removeMouseListeners(MouseListener l)
  {
    this.videoPanel.removeMouseListener(l);
    getVideoCanvas().removeMouseListener(l);
  }

  public void removeMotionListeners(MouseMotionListener l)
  {
    this.videoPanel.removeMouseMotionListener(l);
    getVideoCanvas().removeMouseMotionListener(l);
  }

  /**
   * Reloads settings first so that applyZoomMode and resizeWindowToFit read the saved values, not
   * the ones in memory.
   */
  public void applyVideoSetting()
  {
    this.settings.reload();
    this.fullScreen = this.settings.isFullScreen();
    applyZoomMode();

    resizeWindowToFit();
  }

  /**
   * The settings flag read by isColorDepthSupported selects shrink-to-window scaling. When it is
   * on, fit is forced off; otherwise fit follows isRoamVideo. Keep-aspect holds only in full
   * screen.
   */
  void applyZoomMode()
  {
    this.scaler.setShrink(this.settings.isColorDepthSupported());
    if (this.settings.isColorDepthSupported())
      this.scaler.setFit(false);
    else {
      this.scaler.setFit(this.settings.isRoamVideo());
    }
    this.scaler.setKeepAspect(isFullScreen());

    // Without shrink the scaler's maps are reset, with shrink its scale is recomputed for the
    // current size.
    if (!this.scaler.isShrink())
      this.scaler.resetMaps();
    else {
      this.scaler.updateScale();
    }

    // A mismatch between the wanted and the actual full-screen state rebuilds the window through
    // toggleFullScreen. Otherwise the layout is redone now and ReloadRunnable runs later on the
    // event thread.
    if (isFullScreen() != this.fullScreen)
    {
      toggleFullScreen();
    }
    else
    {
      layoutComponents(null);
      SwingUtilities.invokeLater(new ReloadRunnable(this));
    }
  }

  /**
   * Does nothing until the model width is known. The stored scale mode is used once and reset to
   * 100. Example: model 1024x768 at scale 75, frame insets 8+8 wide and 31+8 high, screen
   * 1920x1080 less a 40 px bottom bar: inner size 768+16=784 by 576+39=615, both fit in 1920x1040,
   * x=(1920-784)/2=568, y=(1040-615)/2=212.
   */
  public void resizeWindowToFit()
  {
    if (this.scaler.getModelSize().width != 0)
    {
      float oldScale = this.settings.getScaleMode();
      this.settings.setScaleMode(100);

      float scaleFactor = oldScale / 100.0F;

      Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
      Insets frameInsets = getInsets();
      Insets systemInsets = SystemUtils.getScreenInsets2(this);
      screensize.width -= systemInsets.left + systemInsets.right;
      screensize.height -= systemInsets.top + systemInsets.bottom;

      int borderwidth = frameInsets.left + frameInsets.right;
      int borderheight = frameInsets.top + frameInsets.bottom;

      // Negative insets are clamped to 0 so they cannot shrink the computed window.
      if (borderwidth < 0) {
        borderwidth = 0;
      }
      if (borderheight < 0) {
        borderheight = 0;
      }
      int innerWidth = (int)(this.scaler.getModelSize().width * scaleFactor) + borderwidth;
      int innerHeight = (int)(this.scaler.getModelSize().height * scaleFactor) + borderheight;

      int newWidth = innerWidth > screensize.width ? screensize.width : innerWidth;
      int newHeight = innerHeight > screensize.height ? screensize.height : innerHeight;

      int x = (screensize.width - newWidth) / 2 + systemInsets.left;
      int y = (screensize.height - newHeight) / 2 + systemInsets.top;

      Rectangle maxRect = new Rectangle(x, y, newWidth, newHeight);
      // The maximized bounds are set to the centred fit rectangle even in full screen.
      setMaximizedBounds(maxRect);
      if (!this.fullScreen)
      {
        Rectangle targetBounds = new Rectangle(x, y, newWidth, newHeight);
        // When the bounds already match, setBounds would fire no resize, so UpdateRunnable is
        // queued to refresh instead.
        if (getBounds().equals(targetBounds))
          SwingUtilities.invokeLater(new UpdateRunnable(this));
        else
          setBounds(x, y, newWidth, newHeight);
      }
      else if (this.scaler.getModelSize().width != 0) {
        // In full screen the fit rectangle is kept as savedBounds, and toggleFullScreen restores
        // it when full screen is left.
        this.savedBounds = maxRect;
        SwingUtilities.invokeLater(new RedrawRunnable(this));
      }
    }
  }

  /**
   * Turns the native key hook on once per activation cycle. Bit 0x80 of the result signals failure
   * and the low 7 bits are logged. After a failure jniInterface is dropped to null, so hasKeyHook
   * turns false and key handlers stop checking the modifier tag.
   */
  public void onWindowActivated(WindowEvent evt)
  {
    ClientContext.getInstance().getSession().logInfo("Actived:" + evt.getOppositeWindow());
    if ((this.jniInterface != null) && (!this.hookEnabled))
    {
      this.jniInterface.setHookComponent(this);
      int result = this.jniInterface.setKeyHook(true);
      this.hookEnabled = true;
      if ((result & 0x80) != 0)
      {
        this.hookEnabled = false;
        this.jniInterface = null;
        ClientContext.getInstance().getSession().logInfo("Enable hook error: " + (result & 0x7f));
      }
      else
      {
        ClientContext.getInstance().getSession().logInfo("Enable hook");
      }
    }
  }

  /**
   * Focus moving to the on-screen keyboard window counts as staying inside the frame, so the hook
   * is kept.
   */
  boolean isOwnWindow(Window w) {
    if (w == this.inputController.ensureKeyboardPanel()) {
      return true;
    }
    if (w == this) {
      return true;
    }
    return false;
  }

  /**
   * Turns the hook off only when focus goes to a window other than this frame or its keyboard
   * panel. The time is always recorded for checkIdle.
   */
  public void onWindowDeactivated(WindowEvent evt)
  {
    ClientContext.getInstance().getSession().logInfo("Deactive " + evt.getOppositeWindow());
    if ((this.jniInterface != null) && (!isOwnWindow(evt.getOppositeWindow())))
    {
      ClientContext.getInstance().getSession().logInfo("Disable hook");
      this.jniInterface.setKeyHook(false);
      this.hookEnabled = false;
    }
    this.deactivateTime = System.currentTimeMillis();
    this.deactivated = true;
  }

  /**
   * Sends lock states to three places: the keyboard panel gets all five, the native LEDs only num,
   * caps and scroll, and the registry key handler gets all five when it is set.
   */
  public void setKeyLeds(boolean numLock, boolean capsLock, boolean scrollLock, boolean winLock, boolean printKey)
  {
    this.inputController.ensureKeyboardPanel().setModifiers(numLock, capsLock, scrollLock, winLock, printKey);
    if (this.jniInterface != null)
      this.jniInterface.setKeyLed(numLock, capsLock, scrollLock);
    if (SettingsRegistry.keyHandler != null)
      SettingsRegistry.keyHandler.setModifierState(numLock, capsLock, scrollLock, winLock, printKey);
  }

  /**
   * The toolbar may already be null after shutdown. Kind 0 sends 1 and other kinds send 2; status
   * 0 then sends 0, so the last value the listener gets is 0.
   */
  public void setDisplayInfo(InputReport info)
  {
    this.displayInfo = info;
    if (this.toolbar != null) {
      this.toolbar.updateStatus(info);
    }
    if (info.kind == 0)
      SettingsRegistry.settingListener.setIntValue(0, 1);
    else {
      SettingsRegistry.settingListener.setIntValue(0, 2);
    }
    if (info.status == 0)
      SettingsRegistry.settingListener.setIntValue(0, 0);
  }

  public InputReport getDisplayInfo()
  {
    return this.displayInfo;
  }

  /**
   * Relayouts after every show or hide, including those inside toggleFullScreen.
   */
  @Override
  public void setVisible(boolean b)
  {
    super.setVisible(b);
    layoutComponents(null);
  }

  public void focusWindow()
  {
    requestFocus();
  }

  /**
   * Usable size is the frame minus its insets, for example 640x480 with insets 31/8/8/8 gives
   * 624x441. The grid panel is resized only while active. Customize command 7 is sent only while
   * the grid is not active.
   */
  void layoutComponents(ComponentEvent evt)
  {
    Insets insets = getInsets();
    int width = getWidth() - (insets.left + insets.right);
    int height = getHeight() - (insets.bottom + insets.top);

    if (isTvWallActive()) {
      this.tvWallPanel.setBounds(0, 0, width, height);
      this.tvWallPanel.revalidate();
    }

    this.scaler.layoutPane(this.scrollPane, width, height);

    this.toolbar.updateSize();
    if (!isTvWallActive())
      this.deviceClient.dealCustomizeCommand(7, null);
  }

  /**
   * Recomputes the video panel bounds from the viewport size and re-centres the relative-mouse
   * zone. A 900x600 viewport gives centerRect (300,200,300,200) and centerPoint (450,300).
   */
  void updateViewport(ComponentEvent evt)
  {
    Dimension dim = this.scrollPane.getViewport().getSize();
    Rectangle size = this.scaler.computeViewport(dim.width, dim.height);
    this.screen.refreshIfNeeded();

    this.videoPanel.resizeContent(size);
    this.videoPanel.revalidate();
    getVideoCanvas().repaint();

    int w = dim.width;
    int h = dim.height;
    this.centerRect.setBounds(w / 3, h / 3, w / 3, h / 3);
    this.centerPoint.setLocation(w / 2, h / 2);
  }

  /**
   * Acts once per deactivation, on the first call more than 1 s after it. When neither the frame
   * nor the keyboard window is active, it clears hover, releases latched keys and sends command 2.
   * The flag is cleared either way.
   */
  void checkIdle() {
    if (this.deactivated)
      if (System.currentTimeMillis() - this.deactivateTime > 1000L)
      {
        boolean bIdle = true;
        if (isActive())
          bIdle = false;
        if ((this.inputController.ensureKeyboardPanel() != null) && (this.inputController.ensureKeyboardPanel().isActive())) {
          bIdle = false;
        }
        if (bIdle) {
          if (this.inputController.ensureKeyboardPanel().isVisible()) {
            this.inputController.ensureKeyboardPanel().keyboardPanel.clearHover(null);
          }
          this.inputController.ensureKeyboardPanel().keyboardPanel.releaseLatchedKeys();
          this.deviceClient.dealCustomizeCommand(2, null);
        }
        this.deactivated = false;
      }
  }

  /**
   * Each tick handles idle checks, edge scrolling, closing the sync dialog, device and controller
   * timeouts, screen changes and OSD timing, in that order.
   */
  void onTimerTick()
  {
    int sx = 0; int sy = 0;
    int step = 30;

    checkIdle();

    // scroll the view while the mouse rests near an edge of the viewport
    if (this.lastMousePoint != null) {
      int mx = this.lastMousePoint.x;
      int my = this.lastMousePoint.y;
      Dimension dim = this.scrollPane.getViewport().getSize();

      // The edge band is 50 px wide and each step moves 30 px; a corner moves on both axes.
      if (mx < 50)
        sx = -step;
      else if (dim.width - mx < 50)
        sx = step;
      if (my < 50)
        sy = -step;
      else if (dim.height - my < 50) {
        sy = step;
      }
      // Leaving the band resets the counter to 0. Inside it the first scroll comes on the sixth
      // tick (counter 6 > 5); the counter then becomes 32768, so threshold 2 applies and every
      // later tick scrolls at once.
      if ((sx == 0) && (sy == 0)) {
        this.idleCounter = 0;
      } else {
        this.idleCounter += 1;
        int threshold = 5;
        if ((this.idleCounter & 0x8000) != 0)
          threshold = 2;
        if (this.idleCounter > threshold) {
          scrollBy(sx, sy);
          this.idleCounter = 32768;
        }
      }
    }

    // The auto-sync dialog closes itself 4 s after it opened.
    if ((this.syncDialog != null) && (System.currentTimeMillis() - this.syncStartTime > 4000L)) {
      closeSyncDialog();
    }
    if (this.deviceClient != null) {
      this.deviceClient.onTimer();
    }
    if (this.inputController != null) {
      this.inputController.checkPendingTimeout();
    }
    this.screen.onChange();

    OsdManager.getInstance().onTimer();
  }

  /**
   * Opens the sync dialog owned by the given dialog whatever doAutoSync returns; onTimerTick
   * closes it after 4 s.
   */
  public void showSyncDialog(JDialog owner)
  {
    this.deviceClient.doAutoSync();
    this.syncStartTime = System.currentTimeMillis();
    this.syncDialog = new AutoSyncDialog(owner);
    this.syncDialog.setVisible(true);
  }

  /**
   * Also zeroes scrollPosition.
   */
  public void closeSyncDialog()
  {
    this.scrollPosition.y = (this.scrollPosition.x = 0);
    if (this.syncDialog != null)
      this.syncDialog.dispose();
    this.syncDialog = null;
  }

  /**
   * Allows scrolling past the panel by up to a third of its size on each side. Example: panel 1200
   * wide, viewport 800: x is kept between -400 and 1200+400-800=800. The result is stored in
   * scrollPosition for the next startVideo.
   */
  public void scrollViewport(int x, int y)
  {
    Point pos = this.scrollPane.getViewport().getViewPosition();
    Dimension dim = this.scrollPane.getViewport().getSize();

    pos.x += x;
    pos.y += y;

    int w0 = this.videoPanel.getWidth();
    int h0 = this.videoPanel.getHeight();

    if ((pos.x < 0) && (-pos.x > w0 / 3))
      pos.x = (-w0 / 3);
    if ((pos.y < 0) && (-pos.y > h0 / 3))
      pos.y = (-h0 / 3);
    if (pos.x + dim.width - w0 > w0 / 3)
      pos.x = (w0 + w0 / 3 - dim.width);
    if (pos.y + dim.height - h0 > h0 / 3) {
      pos.y = (this.videoPanel.getHeight() + h0 / 3 - dim.height);
    }
    this.scrollPosition = pos;
    this.scrollPane.getViewport().setViewPosition(pos);
  }

  /**
   * Edge scrolling works only in fit mode and keeps the view inside the panel.
   */
  private void scrollBy(int x, int y)
  {
    if (!this.scaler.isFit()) {
      return;
    }
    Point pos = this.scrollPane.getViewport().getViewPosition();
    Dimension dim = this.scrollPane.getViewport().getSize();

    pos.x += x;
    pos.y += y;
    if (pos.x < 0)
      pos.x = 0;
    if (pos.y < 0)
      pos.y = 0;
    if (pos.x + dim.width > this.videoPanel.getWidth())
      pos.x = (this.videoPanel.getWidth() - dim.width);
    if (pos.y + dim.height > this.videoPanel.getHeight())
      pos.y = (this.videoPanel.getHeight() - dim.height);
    this.scrollPane.getViewport().setViewPosition(pos);
  }

  /**
   * Dispatches on the action command. Commands starting with "TV" go to handleTvCommand, and those
   * starting with "TB" are sent whole as a named customize command 8. Most other names compare
   * case-insensitively; "Exit", "About" and "SendMouseSyncMode" must match exactly.
   */
  public void actionPerformed(ActionEvent evt)
  {
    JButton btn = null;
    if ((evt.getSource() instanceof JButton)) {
      btn = (JButton)evt.getSource();
    }
    if (evt.getActionCommand().startsWith("TV")) {
      handleTvCommand(evt.getActionCommand());
      return;
    }if (evt.getActionCommand().startsWith("TB")) {
      sendCommandString(evt.getActionCommand());
      return;
    }if (evt.getActionCommand().equalsIgnoreCase("Settings"))
    {
      // Video stops while the settings dialog is open. On cancel the position is zeroed before the
      // restart, and it is always zeroed after startVideo.
      this.deviceClient.stopVideo();
      this.settings.reload();
      VideoSettingsDialog dlg = new VideoSettingsDialog(this, this.screen);
      dlg.setVisible(true);

      if (dlg.isConfirmed())
        this.settings.save();
      else {
        this.scrollPosition.y = (this.scrollPosition.x = 0);
      }

      this.scrollPane.getViewport().setViewPosition(new Point(0, 0));
      this.deviceClient.startVideo(this.scrollPosition);
      this.scrollPosition.y = (this.scrollPosition.x = 0);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("AUTO_SYNC"))
    {
      // The sync dialog opens only when doAutoSync reports true.
      if (this.deviceClient.doAutoSync())
      {
        this.syncStartTime = System.currentTimeMillis();
        this.syncDialog = new AutoSyncDialog(this, 0);
        this.syncDialog.setVisible(true);
      }

    }
    else if (evt.getActionCommand().equalsIgnoreCase("scale")) {
      toggleFullScreen();
    }
    else if (evt.getActionCommand().equalsIgnoreCase("SetLocalCursor"))
    {
      // The cursor mode comes in the event's modifiers field and is applied and saved.
      setCursorType(evt.getModifiers());
      this.settings.setCursorMode(evt.getModifiers());
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Configuration")) {
      ConfigDialog dlg = new ConfigDialog(this, true, this.settings);
      dlg.setVisible(true);
      if (dlg.isConfirmed())
      {
        this.toolbar.refreshSettings();
        applyZoomMode();
        if (this.jniInterface != null)
          this.jniInterface.setCatchSystemKey(this.settings.isPassThrough());
      }
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Zoom100"))
    {
      // The zoom commands set a scale mode that resizeWindowToFit uses once and then resets to
      // 100.
      this.settings.setScaleMode(100);
      resizeWindowToFit();
      layoutComponents(null);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Zoom75"))
    {
      this.settings.setScaleMode(75);
      resizeWindowToFit();
      layoutComponents(null);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Zoom50"))
    {
      this.settings.setScaleMode(50);
      resizeWindowToFit();
      layoutComponents(null);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Zoom25"))
    {
      this.settings.setScaleMode(25);
      resizeWindowToFit();
      layoutComponents(null);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Zoomfix"))
    {
      // Passes the inverse of isColorDepthSupported to setStretch, then reapplies zoom.
      boolean autoScale = this.settings.isColorDepthSupported();
      this.settings.setStretch(!autoScale);
      applyZoomMode();
    }
    else if (evt.getActionCommand().equals("Exit"))
    {
      // Closing is simulated by calling windowClosing(null) on each window listener, so those
      // listeners get a null event.
      WindowListener[] arr = getWindowListeners();
      if (arr != null)
        for (int i = 0; i < arr.length; i++)
          arr[i].windowClosing(null);
    }
    else if (evt.getActionCommand().equals("About"))
    {
      AboutDialog dlg = new AboutDialog(this, true);
      dlg.setVisible(true);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Gray"))
    {
      // Stores the grey mode from the registry's video settings and restarts video at the current
      // position.
      this.settings.setGrayScale(SettingsRegistry.videoSettings.GreyModeEnable);
      this.deviceClient.startVideo(this.scrollPosition);
    }
    else if (evt.getActionCommand().equals("SendMouseSyncMode"))
    {
      // The sync mode sent with command 1 comes in the event's modifiers field.
      VmMessage msg = new VmMessage();
      msg.command = evt.getModifiers();
      this.deviceClient.dealCustomizeCommand(1, msg);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("SoftkeyCmd")) {
      OnScreenKeyboard kbd = this.inputController.ensureKeyboardPanel();
      if (!kbd.isVisible())
        kbd.setVisible(true);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Macro"))
    {
      if (this.macroDialog == null)
        this.macroDialog = new MacroDialog(this);
      this.macroDialog.setVisible(true);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("PlayMacro"))
    {
      // A source that is not a JButton, such as a menu item, uses the toolbar's macro button as
      // anchor. The popup opens at the button's right edge, halfway down, and does not open at all
      // when there are no remote macros.
      if (btn == null)
        btn = this.toolbar.getMacroButton();
      int x = btn.getX() + btn.getWidth();
      int y = btn.getY() + btn.getHeight() / 2;

      BasicComboPopup popup = createMacroPopup();
      if (popup != null)
      {
        this.toolbar.setVisible(true);
        popup.show(this.toolbar, x, y);
      }
    } else if (evt.getActionCommand().equalsIgnoreCase("Snapshot"))
    {
      takeSnapshot();
    }
    else if (evt.getActionCommand().equalsIgnoreCase("CadCmd")) {
      this.inputController.handleCommand(17920);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("NumLock")) {
      // Each lock command sends the key code with argument 0 and then 1, 50 ms apart; the sleep
      // holds the calling thread for that time.
      this.inputController.sendCommand(0, 144);
      SystemUtils.sleepMillis(50L);
      this.inputController.sendCommand(1, 144);
    } else if (evt.getActionCommand().equalsIgnoreCase("CapsLock")) {
      this.inputController.sendCommand(0, 20);
      SystemUtils.sleepMillis(50L);
      this.inputController.sendCommand(1, 20);
    } else if (evt.getActionCommand().equalsIgnoreCase("ScrlLock")) {
      this.inputController.sendCommand(0, 145);
      SystemUtils.sleepMillis(50L);
      this.inputController.sendCommand(1, 145);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("ToggleOsd")) {
      this.toolbar.toggleVisibility();
    }
    else if (evt.getActionCommand().equalsIgnoreCase("CaliMouse")) {
      this.deviceClient.dealCustomizeCommand(5, null);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("MessageCenter")) {
      this.messageCenter.refresh();
      this.messageCenter.setVisible(true);
    }
    else if (evt.getActionCommand().equalsIgnoreCase("VMEDIA")) {
      // Kind 0 opens the login panel and kind 1 sends VM command 2; other kinds, or no display
      // info yet, do nothing.
      if (this.displayInfo != null)
      {
        if (this.displayInfo.kind == 0) {
          new LoginPanel(this, true).setVisible(true);
        }
        else if (this.displayInfo.kind == 1) {
          this.deviceClient.dealVMCommand(2, null);
        }
      }
    }
    else if (evt.getActionCommand().equalsIgnoreCase("Sound")) {
      // Sends 0 when sound is on and 1 when it is off. The audio player is created on the first
      // toggle and only when feature 6 is supported, so it can stay null.
      this.soundOn = (!this.soundOn);
      VmMessage msg = new VmMessage();
      msg.command = (this.soundOn ? 0 : 1);

      if (this.audioPlayer == null) {
        createAudioPlayer();
      }
      if (this.audioPlayer != null) {
        this.audioPlayer.setResetOnUnderrun(this.soundOn);
      }
      this.deviceClient.dealCustomizeCommand(6, msg);
      this.toolbar.setSoundMuted(this.soundOn);
    }
  }

  /**
   * Opens playback at 44100 Hz when feature 28 is supported, otherwise at 22050 Hz.
   */
  void createAudioPlayer()
  {
    if (this.deviceClient.supportFeature(6))
    {
      this.audioPlayer = new AudioPlayer();
      if (this.deviceClient.supportFeature(28))
        this.audioPlayer.open(44100.0F);
      else
        this.audioPlayer.open(22050.0F);
      this.audioPlayer.startPlayback();
    }
  }

  /**
   * Drags past the left or top edge are clamped to 0 by rebuilding the event; the right and bottom
   * edges are not clamped here.
   */
  public void mouseDragged(MouseEvent evt)
  {
    int x = evt.getX(); int y = evt.getY();
    if ((x < 0) || (y < 0)) {
      if (x < 0) x = 0;
      if (y < 0) y = 0;
      evt = new MouseEvent(evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiers(), x, y, evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());
    }

    dispatchMouseEvent(evt);
  }

  /**
   * The sync mode comes from the toolbar and is forced to 0 in local cursor mode, in the grid
   * view, or when AppState.model is not 2. When it changes to nonzero, the mode of local hotkey 5
   * is saved and its flags set to 1. When it changes back to 0, saved flags are restored and
   * command 15 is sent.
   */
  int updateCursorState() {
    int mouseSyncMode = this.toolbar.getSyncStatus();
    if (this.localCursorMode)
      mouseSyncMode = 0;
    if (isTvWallActive())
      mouseSyncMode = 0;
    if (AppState.model != 2) {
      mouseSyncMode = 0;
    }
    if (mouseSyncMode != this.cursorState)
    {
      this.cursorState = mouseSyncMode;
      Macro macro = (Macro)MacroManager.getInstance().getLocalHotkeys().get(5);
      if (mouseSyncMode != 0)
      {
        this.savedCursor = macro.getMode();
        macro.setFlags(1, true);

        String msg = " Press " + macro.getKeyText() + " to show local cursor.";
        if (isUndecorated()) {
        }
      }
      else {
        if (this.savedCursor >= 0) {
          macro.setFlags(this.savedCursor, true);
        }
        VmMessage msg2 = new VmMessage();
        this.deviceClient.dealCustomizeCommand(15, msg2);
      }
    }
    return mouseSyncMode;
  }

  /**
   * Returns false when the event only records the position after a recentre. Otherwise it stores
   * the delta, for example last x 450 and new x 470 give deltaX 20. Leaving centerRect warps the
   * pointer to the frame origin plus centerPoint.
   */
  private boolean updateRelativeMouse(MouseEvent evt) {
    int x = evt.getX(); int y = evt.getY();
    if (this.relativeMouse) {
      this.relativeMouse = false;
      this.lastMouseX = x;
      this.lastMouseY = y;
      return false;
    }
    this.deltaX = (x - this.lastMouseX);
    this.deltaY = (y - this.lastMouseY);
    this.lastMouseX = x;
    this.lastMouseY = y;

    if ((!this.centerRect.contains(this.lastMouseX, this.lastMouseY)) && (this.robot != null))
    {
      this.robot.mouseMove(getX() + this.centerPoint.x, getY() + this.centerPoint.y);
      this.relativeMouse = true;
    }
    return true;
  }

  /**
   * Returns 0 and sends nothing while the model or canvas size is zero, which also keeps the
   * scaling below from dividing by zero.
   */
  int dispatchMouseEvent(MouseEvent evt0) {
    MouseEvent evt = evt0;
    if ((this.scaler.getModelSize().width == 0) || (this.scaler.getModelSize().height == 0) || (getVideoCanvas().getWidth() == 0))
    {
      return 0;
    }
    int quality = 0;
    int syncType = updateCursorState();
    // In sync mode 1 the event carries deltas instead of positions and bit 1 of the quality flags
    // is set.
    if (syncType == 1) {
      if (!updateRelativeMouse(evt)) {
        return 0;
      }
      evt = new MouseEvent(evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiers(), this.deltaX, this.deltaY, evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());

      quality |= 1;
    }
    int x = evt.getX(); int y = evt.getY();
    // Shrink mode maps canvas coordinates to model coordinates in integer arithmetic. Example:
    // canvas 800 wide and model 1600 map x=200 to 400. Wheel events keep their coordinates.
    if ((this.scaler.isShrink()) && (!(evt instanceof MouseWheelEvent)))
    {
      double tx = x * this.scaler.getModelSize().width / getVideoCanvas().getWidth();
      double ty = y * this.scaler.getModelSize().height / getVideoCanvas().getHeight();
      evt = new MouseEvent(evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiers(), (int)tx, (int)ty, evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());
    }

    // x and y keep the unscaled position unless the OSD asks for scaled coordinates; in mode 1
    // they are the deltas.
    if (OsdManager.getInstance().useScaledCoordinates())
    {
      x = evt.getX(); y = evt.getY();
    }

    // Only canvas events are sent, and only while the registry is enabled; the device client's
    // result is returned.
    if ((evt.getComponent() == this.videoPanel.getVideoPanel()) && (SettingsRegistry.enabled))
      return this.deviceClient.dealMouseEvent(evt, quality, x, y);
    return 0;
  }

  public void mouseWheelMoved(MouseWheelEvent evt)
  {
    dispatchMouseEvent(evt);
  }

  public void mouseMoved(MouseEvent evt)
  {
    // Position is kept in viewport coordinates for edge scrolling. In sync mode 0 the toolbar also
    // receives it for dock handling.
    this.lastMousePoint = SwingUtilities.convertPoint(evt.getComponent(), evt.getPoint(), this.scrollPane.getViewport());

    int syncType = updateCursorState();
    if (syncType == 0) {
      this.toolbar.onDockAreaClicked(this.lastMousePoint.x, this.lastMousePoint.y);
    }
    dispatchMouseEvent(evt);
    OsdManager.getInstance().onUserActivity();
    evt.consume();
  }

  public void mouseClicked(MouseEvent evt)
  {
  }

  public void mousePressed(MouseEvent evt)
  {
    dispatchMouseEvent(evt);
  }

  public void mouseReleased(MouseEvent evt)
  {
    dispatchMouseEvent(evt);
  }

  /**
   * In toolbar sync mode 0 or 2, entering sends command 5, the same command as the CaliMouse
   * action.
   */
  public void mouseEntered(MouseEvent evt) {
    if ((this.toolbar.getMouseSyncMode() == 2) || (this.toolbar.getMouseSyncMode() == 0))
    {
      this.deviceClient.dealCustomizeCommand(5, null);
    }
  }

  /**
   * Stops edge scrolling and resets its counter.
   */
  public void mouseExited(MouseEvent evt)
  {
    this.lastMousePoint = null;
    this.idleCounter = 0;
  }

  /**
   * Full screen is the same thing as an undecorated frame.
   */
  public boolean isFullScreen()
  {
    return isUndecorated();
  }

  /**
   * setUndecorated works only on a frame that is not displayable, so the frame is hidden and
   * disposed first. Entering saves the extended state, and saves the bounds only in normal state
   * (0); the frame then covers the screen from 0,0.
   */
  private void toggleFullScreen()
  {
    boolean current = isFullScreen();
    if (!current) {
      this.savedBounds = null;
      this.savedState = getExtendedState();
      if (getExtendedState() == 0) {
        this.savedBounds = getBounds();
      }
    }

    boolean isFullScreen = !current;
    this.fullScreen = isFullScreen;
    setVisible(false);
    dispose();

    this.scaler.setKeepAspect(isFullScreen);
    setUndecorated(isFullScreen);
    if (isFullScreen)
    {
      setExtendedState(0);

      setSize(SystemUtils.getScreenDimension());
      setLocation(0, 0);
    }
    else
    {
      // Leaving restores fit from the roam setting and any saved bounds in normal state, then the
      // earlier extended state.
      this.scaler.setFit(this.settings.isRoamVideo());
      if (this.savedBounds != null)
      {
        setExtendedState(0);
        setBounds(this.savedBounds);
      }
      setExtendedState(this.savedState);
    }

    setVisible(true);
  }

  /**
   * 0 is the default cursor, 1 the crosshair, and 2 the blank cursor unless local cursor mode is
   * on. Other values leave the cursor as it is.
   */
  void setCursorType(int mode)
  {
    switch (mode)
    {
    case 0:
      this.scrollPane.setCursor(Cursor.getPredefinedCursor(0));
      break;
    case 1:
      this.scrollPane.setCursor(Cursor.getPredefinedCursor(1));
      break;
    case 2:
      if (!this.localCursorMode)
        this.scrollPane.setCursor(blankCursor);
      break;
    }
  }

  boolean isLocalCursor()
  {
    return this.localCursorMode;
  }

  public void keyTyped(KeyEvent evt) {
    // The on-screen keyboard panel gets the first chance at typed characters.
    if (this.inputController.ensureKeyboardPanel().handleKey(evt)) {
      evt.consume();
      return;
    }
    // with the native hook active, only events whose top modifier byte carries the hook's tag are handled
    if (this.jniInterface != null) {
      int mod = evt.getModifiers();
      evt.setModifiers(mod & 0xFFFFFF);
      if ((mod & 0xFF000000) != -1526726656) {
        return;
      }
    }

    // The input context's locale is passed along with each key.
    this.inputController.dispatchKey(evt, getInputContext().getLocale(), true);
    evt.consume();
  }

  public void keyPressed(KeyEvent evt)
  {
    if (this.jniInterface != null) {
      int mod = evt.getModifiersEx();
      evt.setModifiers(mod & 0xFFFFFF);
      if ((mod & 0xFF000000) != -1526726656)
        return;
    }
    // Ctrl+Alt+Delete (key code 127 with both modifiers) is consumed here and not forwarded; the
    // CadCmd action sends that combination instead.
    if ((evt.isAltDown()) && (evt.isControlDown()) && (evt.getKeyCode() == 127)) {
      evt.consume();
      return;
    }
    this.inputController.dispatchKey(evt, getInputContext().getLocale(), true);
    OsdManager.getInstance().onUserActivity();
    evt.consume();
  }

  public void keyReleased(KeyEvent evt)
  {
    if (this.jniInterface != null) {
      int mod = evt.getModifiersEx();
      evt.setModifiers(mod & 0xFFFFFF);
      if ((mod & 0xFF000000) != -1526726656)
        return;
    }
    this.inputController.dispatchKey(evt, getInputContext().getLocale(), true);
    OsdManager.getInstance().onUserActivity();
    evt.consume();
  }

  /**
   * Needs macroPopup from createMacroPopup; it hides the popup, then plays remote hotkey index
   * with code 100 from the toolbar.
   */
  void playMacroAt(int index)
  {
    this.macroPopup.hide();
    MacroManager.getInstance().dispatchHotkey(this.toolbar, 100, index);
  }

  /**
   * Menu items are built only for their text; the combo box lists the names, and
   * ComboSelectionListener handles a choice. No item starts selected. Returns null when there are
   * no remote macros, though the popup field is replaced anyway.
   */
  private BasicComboPopup createMacroPopup()
  {
    JComboBox m = new JComboBox();
    m.removeAllItems();
    Vector macros = MacroManager.getInstance().getRemoteHotkeys();
    int n = macros.size();

    for (int i = 0; i < n; i++) {
      Macro macro = (Macro)macros.get(i);
      JMenuItem item = new JMenuItem(macro.getName());
      item.setActionCommand(i + "PlaySpecialMacro");
      item.addActionListener(this);
      m.addItem(item.getText());
    }
    m.setSelectedIndex(-1);
    this.macroPopup = new BasicComboPopup(m);
    m.addActionListener(new ComboSelectionListener(this));

    if (n > 0) {
      return this.macroPopup;
    }
    return null;
  }

  /**
   * Builds a menu whose items carry the command "<index>PlaySpecialMacro"; returns null when there
   * are no remote macros.
   */
  private JMenu createMacroMenu()
  {
    JMenu m = new JMenu("PlayMacroMenu");
    Vector macros = MacroManager.getInstance().getRemoteHotkeys();
    int n = macros.size();

    for (int i = 0; i < n; i++) {
      Macro macro = (Macro)macros.get(i);
      JMenuItem item = new JMenuItem(macro.getName());
      item.setActionCommand(i + "PlaySpecialMacro");
      item.addActionListener(this);
      m.add(item);
    }

    if (n > 0) {
      return m;
    }
    return null;
  }

  /**
   * Copies the model-size area from the top-left of the back image. Format 1 is written directly;
   * format 0 is JPEG at the quality percentage, for example 85 becomes 0.85. Other format values
   * write nothing, and IOExceptions are only printed.
   */
  void takeSnapshot() {
    try {
      String format = this.settings.getSnapFormatName();
      String path = SystemUtils.defaultFileName(this.settings.getSnapshotPath(), format);

      File file = new File(path);
      BufferedImage image = this.screen.getBackImage().getSubimage(0, 0, this.scaler.getModelSize().width, this.scaler.getModelSize().height);

      if (this.settings.getSnapFormat() == 1)
      {
        ImageIO.write(image, format, file);
      } else if (this.settings.getSnapFormat() == 0) {
        float quality = this.settings.getSnapQuality() / 100.0F;

        ImageWriteParam jpgParam = new JPEGImageWriteParam(Locale.getDefault());
        // Mode 2 is MODE_EXPLICIT, which the JPEG writer needs before it will take the quality
        // value.
        jpgParam.setCompressionMode(2);
        jpgParam.setCompressionQuality(quality);

        Iterator iter = ImageIO.getImageWritersByFormatName(format);
        ImageWriter writer = (ImageWriter)iter.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(file);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(image, null, null), jpgParam);
        writer.dispose();
        ios.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * When the message center needs a reset, resetImages runs directly on the event thread or is
   * queued there from any other thread. The message summary is then shown on the OSD.
   */
  public void onMessageEvent(InputEvent evt) {
    this.messageCenter.addMessage(evt);
    if (this.messageCenter.needsReset()) {
      if (SwingUtilities.isEventDispatchThread())
        this.screen.resetImages();
      else {
        SwingUtilities.invokeLater(new DelayedStartRunnable(this));
      }
    }
    String msg = this.messageCenter.getSummary();
    OsdManager.getInstance().showMessage(msg);
  }

  public void onTvWallEvent(TVWallEvent evt)
  {
    // Type 0 enters the grid view: it hides the message center, keyboard and macro dialog and
    // swaps the panels. It also writes the cell size back into the event. Type 1 marks playback,
    // type 2 leaves the grid, and other types go to the grid panel.
    switch (evt.type) {
    case 0:
      if ((this.messageCenter != null) && (this.messageCenter.isVisible())) {
        this.messageCenter.setVisible(false);
      }
      if (this.inputController.ensureKeyboardPanel().isVisible()) {
        this.inputController.ensureKeyboardPanel().setVisible(false);
      }
      if ((this.macroDialog != null) && (this.macroDialog.isVisible())) {
        this.macroDialog.setVisible(false);
      }
      this.tvWallPlaying = false;
      this.tvWallActive = true;
      // tvWallActive is set before this layout so that the grid panel gets the frame size.
      layoutComponents(null);

      this.tvWallPanel.setLayoutIndex(0);

      this.tvWallPanel.setVisible(true);
      this.scrollPane.setVisible(false);

      this.toolbar.setScreenModeVisible(true);
      this.toolbar.getScreenModeWindow().updateButtons(evt.visible, evt.position);

      evt.cellSize = this.tvWallPanel.getCellSize();
      break;
    case 1:
      this.tvWallPlaying = true;
      break;
    case 2:
      this.tvWallActive = false;
      this.tvWallPlaying = false;
      this.tvWallPanel.setVisible(false);
      this.scrollPane.setVisible(true);
      this.tvWallPanel.clear();
      this.toolbar.setScreenModeVisible(false);
      break;
    default:
      this.tvWallPanel.handleEvent(evt);
    }
  }

  /**
   * The whole command, including its "TB" prefix, is sent as the name.
   */
  private void sendCommandString(String cmd)
  {
    VmMessage msg = new VmMessage();
    msg.name = cmd;
    this.deviceClient.dealCustomizeCommand(8, msg);
  }

  /**
   * TVExit in array mode sends event 105 with the screen-mode flags. Otherwise it acts like the
   * Exit action.
   */
  private void handleTvCommand(String cmd) {
    if (cmd.equalsIgnoreCase("TVIncrease")) {
      this.tvWallPanel.nextLayout();
    } else if (cmd.equalsIgnoreCase("TVDecrease")) {
      this.tvWallPanel.previousLayout();
    } else if (cmd.equalsIgnoreCase("TVDecrease")) {
      this.tvWallPanel.previousLayout();
    } else if (cmd.equalsIgnoreCase("TVKeep4_3")) {
      this.tvWallPanel.toggleAspect();
    } else if (cmd.equalsIgnoreCase("TVSkipNext")) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 101;
      this.deviceClient.dealTVWallEvent(TW);
    } else if (cmd.equalsIgnoreCase("TVSkipPrev")) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 103;
      this.deviceClient.dealTVWallEvent(TW);
    } else if (cmd.equalsIgnoreCase("TVSkipNextn")) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 102;
      this.deviceClient.dealTVWallEvent(TW);
    } else if (cmd.equalsIgnoreCase("TVSkipPrevn")) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 104;
      this.deviceClient.dealTVWallEvent(TW);
    } else if (cmd.equalsIgnoreCase("TVExit")) {
      if (this.toolbar.getScreenModeWindow().isArrayMode()) {
        TVWallEvent TW = new TVWallEvent();
        TW.type = 105;
        TW.visible = this.toolbar.getScreenModeWindow().arrayMode;
        TW.position = this.toolbar.getScreenModeWindow().pairMode;
        this.deviceClient.dealTVWallEvent(TW);
      } else {
        actionPerformed(new ActionEvent(this, 0, "Exit"));
      }
    } else if (cmd.equalsIgnoreCase("TVPause")) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 106;
      this.deviceClient.dealTVWallEvent(TW);
    } else if (cmd.equalsIgnoreCase("TVResume")) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 107;
      this.deviceClient.dealTVWallEvent(TW);
    }
  }

  /**
   * Sends event 100 with the current cell size, only after playback has started.
   */
  public void sendTvWallStart() {
    if (!this.tvWallPlaying) {
      return;
    }
    TVWallEvent event = new TVWallEvent();
    event.type = 100;
    event.cellSize = this.tvWallPanel.getCellSize();
    this.deviceClient.dealTVWallEvent(event);
  }

  /**
   * Sends port info as event 108, only in array mode; null info is ignored.
   */
  public void sendTvWallInfo(PortInfo pAttr) {
    if (pAttr == null) {
      return;
    }
    if (this.toolbar.getScreenModeWindow().isArrayMode()) {
      TVWallEvent TW = new TVWallEvent();
      TW.type = 108;
      TW.portInfo = pAttr;
      this.deviceClient.dealTVWallEvent(TW);
    }
  }

  public void dispatchKeyEvent(int modifiers, int keycode, int numLock, int capsLock, boolean direction)
  {
    // Routes the region to the grid panel while it is active, otherwise to the screen and the OSD.
    if (isTvWallActive())
      this.tvWallPanel.onRegionChanged(modifiers, keycode, numLock, capsLock, direction);
    else {
      // The product has drawn this area of the back image: it is scaled and shown.
      this.screen.refreshArea(modifiers, keycode, numLock, capsLock, direction);
      OsdManager.getInstance().onRegionChanged(modifiers, keycode, numLock, capsLock, direction);
    }
  }

  /**
   * The grid's active image is used when the grid is active and playing, otherwise the OSD image;
   * the back image is used when either is null.
   */
  public BufferedImage getCurrentImage()
  {
    BufferedImage image;
    if ((isTvWallActive()) && (this.tvWallPlaying))
      image = this.tvWallPanel.getActiveImage();
    else {
      image = OsdManager.getInstance().getImage();
    }

    if (image == null) {
      image = this.screen.getBackImage();
    }
    return image;
  }

  /**
   * Disconnects the shared viewer session when one is set.
   */
  public static void stopCapture()
  {
    if (viewerSession != null)
      viewerSession.disconnect();
  }

  /**
   * Returns (-1,-1) in full screen and null when there is no frame.
   */
  public static Point getWindowLocation()
  {
    if (instance != null) {
      if (instance.isUndecorated()) {
        return new Point(-1, -1);
      }
      return instance.getLocation();
    }
    return null;
  }

  /**
   * Mode 1 enters full screen, and mode 2 leaves the geometry alone. Any other mode leaves full
   * screen and moves the frame to x,y; visibility is then set to aFront.
   */
  public static void setWindowState(boolean aFront, int x, int y, int mode)
  {
    if (instance != null)
    {
      if (mode == 1) {
        if (!instance.isUndecorated())
          instance.toggleFullScreen();
      }
      else if (mode != 2) {
        if (instance.isUndecorated())
          instance.toggleFullScreen();
        instance.setLocation(x, y);
      }
      instance.setVisible(aFront);
    }
  }

  /**
   * Resets the view to the origin and restarts video at scrollPosition, then zeroes it.
   */
  public void updateVideoSetting(VSData setting) {
    this.settings.reload();

    this.scrollPane.getViewport().setViewPosition(new Point(0, 0));
    this.deviceClient.startVideo(this.scrollPosition);
    this.scrollPosition.y = (this.scrollPosition.x = 0);
  }

  public void setGrayVideoMode(boolean mod)
  {
  }

  /**
   * A non-null rectangle sets dock state 0 and null sets 4; either way the rectangle is stored on
   * the toolbar.
   */
  public void notifyOSDRect(Rectangle r)
  {
    if (r != null)
      this.toolbar.setDockState(0);
    else {
      this.toolbar.setDockState(4);
    }
    this.toolbar.osdRect = r;
  }

  /**
   * Sets the frame size directly and returns 0.
   */
  public int requestFitSizeZoom(int width, int height)
  {
    setSize(width, height);
    return 0;
  }

  public JFrame getTopFrame()
  {
    return this;
  }

  public void setOwnerWindow(Window mat)
  {
  }

  public boolean isBackgrounded()
  {
    return this.backgrounded;
  }

  /**
   * Asks the device client with command 16; any nonzero reply means support.
   */
  public boolean hasLocalCursorSupport()
  {
    return this.deviceClient.dealCustomizeCommand(16, null) != 0;
  }

  /**
   * Background mode sends the toolbar to the back of its layer and hides it; leaving it brings the
   * toolbar to the front and shows it.
   */
  public void setBackgroundMode(boolean aBg)
  {
    this.backgrounded = aBg;
    if (this.backgrounded) {
      this.layeredPane.moveToBack(this.toolbar);
      this.toolbar.setVisible(false);
    } else {
      this.layeredPane.moveToFront(this.toolbar);
      this.toolbar.setVisible(true);
    }
  }

  /**
   * Copies only the snapshot directory, format and quality into the settings.
   */
  public void applyVideoSettings(VSData aSetting)
  {
    this.settings.setSnapshotPath(aSetting.snapShotDirectory);
    this.settings.setSnapFormatByName(aSetting.snapShotFormat);
    this.settings.setSnapQuality(aSetting.snapShotQuality);
  }

  /**
   * The menu vector is sent to the device client as customize command 12.
   */
  public void setMenuItems(Vector menus)
  {
    VmMessage msg = new VmMessage();
    msg.items = menus;

    this.deviceClient.dealCustomizeCommand(12, msg);
  }
}
