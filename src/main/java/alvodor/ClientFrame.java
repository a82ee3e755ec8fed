/*
 * Runs the main remote-video window: a JFrame whose content is a layered pane holding a scrolling
 * video canvas underneath a toolbar overlay, all tied to the shared static ClientSession and
 * AppSettings. initialize builds the parts in a fixed order, after which listener objects route
 * window, focus and resize events into the private handlers, and actionPerformed dispatches
 * toolbar and menu commands by their action-command string. Window geometry passes through
 * applyWindowSize, fitToSize and setBoundsForContent, which size the frame from the video
 * resolution, the screen size and the saved frame rectangle, while setScaled switches between a
 * decorated window and an undecorated full-screen one. One frame is kept in the static instance,
 * built lazily by getInstance and dropped on exit or hide; keyboard hooking goes through an
 * optional native interface that is discarded when its calls report failure.
 */
package alvodor;

import aten.Setting.VSData;
import aten.Setting.VideoViewController;

import com.obterel.javaclient.jni.JniInterfaceClass;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.ShortBufferException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ClientFrame extends JFrame implements VideoViewController, ActionListener {

    /**
     * Language/status value last applied by onSourceChanged; -1 means none applied yet, which
     * forces the first updateDeviceState call to run onSourceChanged.
     */
    int sourceIndex = -1;
    /**
     * True while handleWindowActivated has switched the native key hook on; cleared when focus
     * leaves for a window that is neither this frame nor its on-screen keyboard, or when the hook
     * reports failure.
     */
    private boolean keyHookActive;
    /**
     * Extended state captured on entering scaled mode and restored on leaving it, unless feature 4
     * is enabled.
     */
    private int savedExtendedState = 0;
    /**
     * Outer frame bounds captured on entering scaled mode only when the frame was in NORMAL state;
     * left null otherwise, so leaving scaled mode skips restoring them.
     */
    private Rectangle savedBounds = null;
    /**
     * The same captured bounds minus the frame insets; exitOrHide stores this as the frame
     * rectangle while the window is scaled.
     */
    private Rectangle savedInnerBounds = null;
    /**
     * Lock-key states last applied by setKeyLedState, resent unchanged by sendLedState.
     */
    boolean numLockOn;
    boolean capsLockOn;
    boolean scrollLockOn;
    boolean osdHidden = false;
    /**
     * Most recent popup built by createMacroPopup; playSpecialMacro hides it before running a
     * macro.
     */
    private BasicComboPopup macroPopup = null;
    /**
     * Starting folder for every chooseFile call, shared by all callers and updated after each
     * approved selection.
     */
    private static String lastDirectory = ".";
    public static boolean active = false;
    public static IP8000Session sessionManager = null;
    private static JniInterfaceClass jniInterface = null;
    private JLayeredPane layeredPane;
    private JScrollPane scrollPane;
    /**
     * While true, applyWindowSize sizes and places the frame from the saved frame rectangle in
     * settings instead of from the video size; applyWindowSize clears it once used.
     */
    boolean initialBoundsPending = false;
    public RawRecord deviceState;
    /**
     * Wait dialog shown during a configuration upload or firmware upgrade; handleUpgradeResult
     * disposes it.
     */
    WaitDialog messageDialog;
    private MacroDialog macroDialog;
    private Cursor transparentCursor;
    public ActionHandler overlay;
    /**
     * Whether the frame was maximised when it entered scaled mode; fitToSize reads it to decide
     * whether to stay or become maximised again.
     */
    private boolean wasMaximized;
    private int previousExtendedState;
    public MainPanel messageCenter;
    public ScreenPanel canvas;
    public KeyDispatcher keyboardController;
    public DefaultListModel userListModel;
    private Document messageDocument;
    public boolean scaled;
    public boolean initialized;
    public boolean started;
    public Dimension screenSize;
    static ChangeSink logger = new ChangeSink();
    public static AppSettings settings = new AppSettings();
    public static ClientSession session = new ClientSession(settings);
    public static MainWindow startupWindow;
    public static LabelTranslator windowRegistry = new LabelTranslator();
    /**
     * The single frame handed out by getInstance; clearInstance sets it to null so the next
     * getInstance builds and initialises a new one.
     */
    static ClientFrame instance;
    public static JDialog aboutDialog = null;
    /**
     * While false, exitOrHide ends by clearing the instance.
     */
    public static boolean connecting = false;
    /**
     * Chooses the path in exitOrHide: true ends the process, false only hides this frame and shows
     * the startup window.
     */
    public static boolean exitRequested = false;
    /**
     * Held true for the duration of fitToSize and handleWindowStateChange.
     */
    public static boolean resizing = false;
    public static byte videoModeByte;
    public static byte inputModeByte;

    /**
     * Builds the invisible cursor used by setCursorType(2) from a 1x1 ARGB image whose single
     * pixel starts fully transparent, with the hotspot at its corner.
     */
    void createBlankCursor() {
        transparentCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "");
    }

    /**
     * Builds the frame in an order the later steps rely on: the canvas exists before createLayout
     * wraps it in the scroll pane, createLayout runs before createContent adds that pane and
     * creates the overlay, and the overlay exists before its cursor mode, title and visibility are
     * set. setOsdHidden(true) comes last because it needs both the layered pane and the overlay.
     */
    public void initialize() {
        keyHookActive = false;
        sourceIndex = -1;
        logger.log("Entering application.");
        scaled = false;
        initialized = true;
        started = true;
        userListModel = new DefaultListModel();
        messageDocument = new PlainDocument();
        // The user list always starts with an "All Users" entry carrying id 255.
        userListModel.addElement(new UserEntry(255, "All Users", 0));
        deviceState = new RawRecord();
        canvas = new ScreenPanel();
        createBlankCursor();
        // The shared session is initialised before createContent, which reads its device name for
        // the title and its video size for the window.
        session.init();
        createLayout();
        createContent();
        canvas.setScrollPane(scrollPane);
        // Emptying both traversal key sets stops the focus manager from consuming Tab and
        // Shift+Tab, so those keys reach the key handling instead of moving focus to another
        // component.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        overlay.setCursorMode(settings.getCursorMode());
        // The native interface is only present when initKeyHook succeeded; it is pointed at the
        // canvas and told whether to catch system keys according to the pass-through setting.
        if (jniInterface != null) {
            jniInterface.setHookComponent(canvas);
            jniInterface.setCatchSystemKey(settings.isPassThrough());
        }
        initKeyboardPanel();
        canvas.requestFocusInWindow();
        logger.log("Exiting application.");
        overlay.setTitleText(session.deviceName);
        if (aten.Setting.SettingsRegistry.settingListener != null) {
            aten.Setting.SettingsRegistry.settingListener.notifyName(0, session.deviceName, "");
        }
        // A custom icon is set only when feature 3 is off and an icon path is configured; the path
        // is resolved as a classpath resource next to this class.
        if (!ProductConfig.isFeatureEnabled(3) && ProductConfig.iconPath != null) {
            setIconImage(new ImageIcon(getClass().getResource(ProductConfig.iconPath)).getImage());
        }
        setOsdHidden(true);
    }

    /**
     * Wraps the canvas in a borderless scroll pane, installs the listener objects that carry
     * events back to this frame, and centres a 443x402 frame on the screen. Example: on a
     * 1920x1080 screen the origin is ((1920-443)/2, (1080-402)/2) = (738, 339) with integer
     * division.
     */
    private void createLayout() {
        scrollPane = new JScrollPane(canvas);
        layeredPane = new JLayeredPane();
        scrollPane.setBorder(null);
        scrollPane.setPreferredSize(new Dimension(320, 240));
        scrollPane.setRequestFocusEnabled(false);
        // The frame is not closed automatically; closing is left to the window listener so it can
        // go through exitOrHide.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setForeground(Color.white);
        addWindowListener(new ClientFrameWindowListener(this));
        addComponentListener(new ClientFrameComponentListener(this));
        addFocusListener(new ClientFrameFocusListener(this));
        addWindowStateListener(new ClientFrameWindowStateListener(this));
        getContentPane().setLayout(null);
        getAccessibleContext().setAccessibleParent(this);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 443) / 2, (screenSize.height - 402) / 2, 443, 402);
    }

    private void handleFocusEvent(FocusEvent event) {
    }

    public void onIdle() {
    }

    /**
     * Creates the key dispatcher with the current hook availability, so initKeyHook must have run
     * before this; then opens its on-screen keyboard window and installs the fallback key listener
     * from SettingsRegistry.
     */
    public void initKeyboardPanel() {
        keyboardController = new KeyDispatcher(this, hasKeyHook());
        keyboardController.getKeyWindow().open();
        keyboardController.setKeyListener(aten.Setting.SettingsRegistry.fallbackKeyListener);
    }

    /**
     * Re-sizes the frame to the video size and reapplies the zoom layout when the frame leaves the
     * maximised state. Because JFrame.NORMAL is 0, the NORMAL test always passes, so in effect the
     * branch runs whenever maximised-both is left with neither the old nor the new state
     * iconified.
     */
    private void handleWindowStateChange(WindowEvent event) {
        resizing = true;
        if ((event.getOldState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH && (event.getNewState() & JFrame.NORMAL) == JFrame.NORMAL && (event.getOldState() & ICONIFIED) != ICONIFIED && (event.getNewState() & ICONIFIED) != ICONIFIED) {
            setBoundsForContent(session.videoWidth, session.videoHeight);
            updateLayoutForZoom();
        }
        resizing = false;
    }

    /**
     * In fit mode the canvas preferred size is zeroed so the scroll pane has nothing to scroll and
     * session.fitToWindow is set; otherwise fit mode is cleared and, unless scaled, the preferred
     * size becomes the video resolution so scrollbars appear when the window is smaller. The
     * canvas is revalidated both before and after session.updateView so the layout matches the
     * size the session works with and the size it leaves.
     */
    public void updateLayoutForZoom() {
        if (DisplayScale.isEnabled()) {
            session.fitToWindow = true;
            canvas.setPreferredSize(new Dimension(0, 0));
            canvas.revalidate();
            session.updateView();
            canvas.revalidate();
            canvas.repaint();
        } else {
            session.fitToWindow = false;
            if (!scaled) {
                canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
            }
            canvas.revalidate();
            session.updateView();
            canvas.revalidate();
            canvas.repaint();
        }
    }

    /**
     * Brings this frame forward and hands keyboard focus to the scroll pane.
     */
    private void restoreFocus(FocusEvent event) {
        requestFocus();
        scrollPane.requestFocusInWindow();
        if (!resizing) {
            resizing = true;
            resizing = false;
        }
    }

    /**
     * The window close button goes through exitOrHide without the notify flag, the same path as
     * the Exit command.
     */
    private void handleWindowClosing(WindowEvent event) {
        exitOrHide(false);
    }

    /**
     * Sets the title, creates the overlay and stacks it above the scroll pane; JLayeredPane has no
     * layout manager, so both children keep the sizes and locations given here and in
     * handleComponentResized.
     */
    private void createContent() {
        setContentPane(layeredPane);
        if (!"".equals(session.deviceName)) {
            setTitle(session.deviceName + " - JavaClient");
        } else {
            setTitle("JavaClient");
        }
        overlay = new ActionHandler(this);
        // Starting size only; handleComponentResized later sets the scroll pane to the frame's
        // inner size.
        scrollPane.setSize(1024, 768);
        layeredPane.add(scrollPane, JLayeredPane.DEFAULT_LAYER);
        // PALETTE_LAYER sits above DEFAULT_LAYER, so the toolbar overlay paints over the video.
        layeredPane.add(overlay, JLayeredPane.PALETTE_LAYER);
        overlay.initComponents();
        overlay.setLocation(0, 0);
        overlay.setFocusable(false);
        // Set before sizing so applyWindowSize uses the saved frame rectangle, and set again
        // afterwards because applyWindowSize clears it, so the next applyWindowSize call also
        // restores the saved rectangle.
        initialBoundsPending = true;
        fitToSize(640, 480);
        applyWindowSize();
        initialBoundsPending = true;
    }

    /**
     * Switches between undecorated full-screen (scale true) and the normal decorated window.
     * Window decoration can only be changed while the frame is not displayable, so every path
     * disposes the frame before setUndecorated and setVisible(true) at the end shows it again. On
     * entering, a maximised frame is first returned to NORMAL with wasMaximized recording that; on
     * leaving, the window is resized from settings and zoom, then the saved bounds and extended
     * state are put back unless feature 4 is enabled.
     */
    public void setScaled(boolean scale) {
        if (scale) {
            savedBounds = null;
            savedExtendedState = getExtendedState();
            // Bounds are captured only from a NORMAL frame; a maximised or iconified frame leaves
            // savedBounds null.
            if (getExtendedState() == JFrame.NORMAL) {
                savedBounds = getBounds();
                Insets insets = getInsets();
                int horizontalInset = insets.left + insets.right;
                int verticalInset = insets.top + insets.bottom;
                savedInnerBounds = getBounds();
                savedInnerBounds.width -= horizontalInset;
                savedInnerBounds.height -= verticalInset;
            }
        }
        canvas.requestFocusInWindow();
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        Insets insets = getInsets();
        // The display mode size of the default screen, which includes taskbar areas.
        screenSize = getDisplaySize();
        canvas.setPreferredSize(new Dimension(screenSize.width, screenSize.height));
        setVisible(false);
        if (scale) {
            previousExtendedState = getExtendedState();
            if (session.videoWidth <= screenSize.width && session.videoHeight <= screenSize.height) {
                if (getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                    wasMaximized = true;
                    setExtendedState(JFrame.NORMAL);
                } else {
                    wasMaximized = false;
                }
                dispose();
                setUndecorated(true);
            } else {
                if (getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                    wasMaximized = true;
                    setExtendedState(JFrame.NORMAL);
                } else {
                    wasMaximized = false;
                }
                dispose();
                setUndecorated(true);
            }
        } else {
            dispose();
            setUndecorated(false);
        }
        scaled = scale;
        if (!scale) {
            applyWindowSize();
            updateLayoutForZoom();
            if (!ProductConfig.isFeatureEnabled(4)) {
                if (savedBounds != null) {
                    setExtendedState(JFrame.NORMAL);
                    setBounds(savedBounds);
                }
                // The saved extended state is restored after the bounds, so a frame that was
                // maximised before scaling becomes maximised again over the restored normal
                // bounds.
                setExtendedState(savedExtendedState);
            }
        } else {
            // Because scaled is already true here, fitToSize takes its scaled branch and places
            // the frame at the screen origin covering the whole display.
            fitToSize(screenSize.width, screenSize.height);
            canvas.setPreferredSize(new Dimension(screenSize.width, screenSize.height));
        }
        overlay.setFocusable(false);
        canvas.requestFocusInWindow();
        setVisible(true);
    }

    /**
     * Keeps the scroll pane filling the frame's inner area after the overlay re-lays itself out.
     * Example: a 1040x807 frame with left/right insets 8+8 and top/bottom 31+8 gives a 1024x768
     * scroll pane.
     */
    private void handleComponentResized(ComponentEvent event) {
        overlay.relayout();
        Insets insets = getInsets();
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
        scrollPane.setSize(width, height);
        scrollPane.validate();
    }

    /**
     * Leaves focus alone while the message center is active; when the on-screen keyboard or the
     * macro dialog is the active window, pulls focus back to this frame and its canvas.
     */
    public void restoreActiveFocus() {
        if (messageCenter != null && messageCenter.isActive()) {
            return;
        }
        if (keyboardController != null && keyboardController.getKeyWindow() != null && keyboardController.getKeyWindow().isActive()) {
            requestFocus();
            canvas.requestFocusInWindow();
        } else if (macroDialog != null && macroDialog.isActive()) {
            requestFocus();
            canvas.requestFocusInWindow();
        }
    }

    /**
     * True only for this frame and its on-screen keyboard window; a null window, as when focus
     * goes to another application, gives false.
     */
    boolean isOwnWindow(Window window) {
        if (window == keyboardController.getKeyWindow()) {
            return true;
        }
        if (window == this) {
            return true;
        }
        return false;
    }

    /**
     * The hook is switched off only when focus moves to a window outside this frame and its
     * on-screen keyboard, so moving between those two keeps the hook running; the dispatcher timer
     * is started either way.
     */
    private void handleWindowDeactivated(WindowEvent event) {
        if (jniInterface != null && !isOwnWindow(event.getOppositeWindow())) {
            jniInterface.setKeyHook(false);
            keyHookActive = false;
        }
        keyboardController.startTimer();
    }

    /**
     * Switches the hook back on once per activation. A return value with bit 0x80 set is treated
     * as failure: the static interface is dropped, so hasKeyHook reports false for the rest of the
     * run.
     */
    private void handleWindowActivated(WindowEvent event) {
        if (jniInterface != null && !keyHookActive) {
            jniInterface.setHookComponent(canvas);
            int value = jniInterface.setKeyHook(true);
            keyHookActive = true;
            if ((value & 0x80) != 0) {
                keyHookActive = false;
                jniInterface = null;
            }
        }
    }

    /**
     * 0 gives the default arrow, 1 a crosshair and 2 the invisible cursor from createBlankCursor;
     * any other value leaves the current cursor unchanged.
     */
    public void setCursorType(int cursorType) {
        switch (cursorType) {
            case 0:
                canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;
            case 1:
                canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                break;
            case 2:
                canvas.setCursor(transparentCursor);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the canvas, overlay, user list and message document to the session in one call.
     */
    public void attachViews() {
        session.bindViews(canvas, overlay, userListModel, messageDocument);
    }

    /**
     * Shuts down and disconnects the session first, then saves the on-screen keyboard's soft-key
     * choice only if it was modified, before settings.saveSettings so the choice is persisted; the
     * hook is detached from the canvas last.
     */
    public void releaseResources() {
        if (session != null) {
            session.shutdown();
            session.disconnect();
        }
        if (keyboardController.getKeyWindow().isModified()) {
            int softKey = keyboardController.getKeyWindow().keySelector.getSelectedIndex();
            settings.setSoftKeyIndex(softKey);
        }
        keyboardController.stopTimer();
        VirtualMedia.getInstance().shutdown();
        settings.saveSettings();
        overlay.release();
        windowRegistry.unregister(overlay);
        if (jniInterface != null) {
            jniInterface.setHookComponent(null);
        }
    }

    /**
     * Full pixel size of the default screen's current display mode; unlike getMaximumWindowSize it
     * does not subtract taskbars, and on several monitors only the default screen counts.
     */
    public Dimension getDisplaySize() {
        Dimension dimension = new Dimension(0, 0);
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        device.getDefaultConfiguration();
        DisplayMode mode = device.getDisplayMode();
        dimension.setSize(mode.getWidth() + 0, mode.getHeight() + 0);
        return dimension;
    }

    /**
     * Size of the area the platform allows for windows, which leaves out taskbars and docks.
     */
    public Dimension getMaximumWindowSize() {
        Dimension dimension = new Dimension(0, 0);
        Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        dimension.setSize(rect.width + 0, rect.height + 0);
        return dimension;
    }

    /**
     * Sizes the frame so its inner area is width x height, centred on the default screen, holding
     * resizing true while it works. Non-positive sizes fall back to a centred 640x480 inner area.
     */
    public void fitToSize(int width, int height) {
        resizing = true;
        if (width > 0 && height > 0) {
            int borderWidth, borderHeight;
            Insets insets;
            insets = getInsets();
            borderWidth = insets.left + insets.right;
            borderHeight = insets.top + insets.bottom;
            if (borderWidth < 0) {
                borderWidth = 0;
            }
            if (borderHeight < 0) {
                borderHeight = 0;
            }
            screenSize = getDisplaySize();
            // A maximised frame whose requested size fits the screen, and that was not maximised
            // before scaling, is returned to NORMAL and the sizing is handed to a FrameUpdater
            // queued on the event thread with the same size; this call returns at once.
            if (!wasMaximized && width < screenSize.width && height < screenSize.height && getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                setExtendedState(JFrame.NORMAL);
                SwingUtilities.invokeLater(new FrameUpdater(this, width, height));
                return;
            }
            int maxWidth = screenSize.width;
            int maxHeight = screenSize.height;
            // Example: screen 1920x1080, request 1024x768, insets 16 wide and 39 high give origin
            // ((1920-1024-16)/2, (1080-768-39)/2) = (440, 136). A 2048x1536 request gives negative
            // offsets, which are clamped to 0 and set flag so the frame is maximised after its
            // bounds are set.
            int centerX = (maxWidth - width - borderWidth) / 2;
            int centerY = (maxHeight - height - borderHeight) / 2;
            int flag = 0;
            int wasMaxFlag = 0;
            if (centerX < 0) {
                flag = 1;
                centerX = 0;
            }
            if (centerY < 0) {
                flag = 1;
                centerY = 0;
            }
            if (getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                wasMaxFlag = 1;
            }
            if (wasMaximized) {
                wasMaxFlag = 1;
            }
            // Unscaled, non-maximised case. When the screen is no larger than the video in both
            // dimensions the scroll pane is also set to the requested size and the canvas
            // repainted; otherwise only the frame bounds change here.
            if (!scaled && getExtendedState() != JFrame.MAXIMIZED_BOTH) {
                if (maxWidth <= session.videoWidth && maxHeight <= session.videoHeight) {
                    canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
                    setBounds(centerX, centerY, width + borderWidth, height + borderHeight);
                    scrollPane.setBounds(0, 0, width, height);
                    canvas.revalidate();
                    canvas.repaint();
                } else {
                    canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
                    setBounds(centerX, centerY, width + borderWidth, height + borderHeight);
                }
                if (flag == 1) {
                    setExtendedState(JFrame.MAXIMIZED_BOTH);
                }
            } else {
                if (maxWidth <= session.videoWidth && maxHeight <= session.videoHeight) {
                    canvas.setPreferredSize(new Dimension(maxWidth, maxHeight));
                    setBounds(0, 0, maxWidth, maxHeight);
                    scrollPane.setBounds(0, 0, maxWidth, maxHeight);
                } else {
                    canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
                    setBounds(0, 0, maxWidth, maxHeight);
                }
                if (wasMaxFlag == 1) {
                    setExtendedState(JFrame.MAXIMIZED_BOTH);
                }
            }
        } else {
            Insets insets = getInsets();
            int borderWidth = insets.left + insets.right;
            int borderHeight = insets.top + insets.bottom;
            if (borderWidth < 0) {
                borderWidth = 0;
            }
            if (borderHeight < 0) {
                borderHeight = 0;
            }
            screenSize = getDisplaySize();
            int maxWidth = screenSize.width;
            int maxHeight = screenSize.height;
            int newWidth = 640;
            int newHeight = 480;
            setBounds((maxWidth - newWidth - borderWidth) / 2, (maxHeight - newHeight - borderHeight) / 2, newWidth + borderWidth, newHeight + borderHeight);
        }
        resizing = false;
    }

    /**
     * Applies the same centring and size rules as fitToSize but never changes the extended state
     * and never defers. When the frame is unscaled, not maximised and the screen is no larger than
     * the video, the frame takes the maximum window size at the clamped origin. Example: a
     * 1920x1080 video on a 1920x1080 screen with 16-pixel side insets gives centerX = -8, clamped
     * to 0.
     */
    public void setBoundsForContent(int width, int height) {
        if (width > 0 && height > 0) {
            Insets insets = getInsets();
            int borderWidth = insets.left + insets.right;
            int borderHeight = insets.top + insets.bottom;
            if (borderWidth < 0) {
                borderWidth = 0;
            }
            if (borderHeight < 0) {
                borderHeight = 0;
            }
            screenSize = getDisplaySize();
            int maxWidth = screenSize.width;
            int maxHeight = screenSize.height;
            int centerX = (maxWidth - width - borderWidth) / 2;
            int centerY = (maxHeight - height - borderHeight) / 2;
            int flag = 0;
            int wasMaxFlag = 0;
            if (centerX < 0) {
                flag = 1;
                centerX = 0;
            }
            if (centerY < 0) {
                flag = 1;
                centerY = 0;
            }
            if (getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                wasMaxFlag = 1;
            }
            if (wasMaximized) {
                wasMaxFlag = 1;
            }
            if (!scaled && getExtendedState() != JFrame.MAXIMIZED_BOTH) {
                if (maxWidth <= session.videoWidth && maxHeight <= session.videoHeight) {
                    canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
                    setBounds(centerX, centerY, getMaximumWindowSize().width, getMaximumWindowSize().height);
                    scrollPane.setBounds(0, 0, maxWidth, maxHeight);
                } else {
                    canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
                    setBounds(centerX, centerY, width + borderWidth, height + borderHeight);
                }
            } else {
                if (maxWidth <= session.videoWidth && maxHeight <= session.videoHeight) {
                    canvas.setPreferredSize(new Dimension(maxWidth, maxHeight));
                    setBounds(0, 0, maxWidth, maxHeight);
                    scrollPane.setBounds(0, 0, maxWidth, maxHeight);
                } else {
                    canvas.setPreferredSize(new Dimension(session.videoWidth, session.videoHeight));
                    setBounds(0, 0, maxWidth, maxHeight);
                }
            }
        } else {
            Insets insets = getInsets();
            int borderWidth = insets.left + insets.right;
            int borderHeight = insets.top + insets.bottom;
            if (borderWidth < 0) {
                borderWidth = 0;
            }
            if (borderHeight < 0) {
                borderHeight = 0;
            }
            screenSize = getDisplaySize();
            int maxWidth = screenSize.width;
            int maxHeight = screenSize.height;
            int newWidth = 640;
            int newHeight = 480;
            setBounds((maxWidth - newWidth - borderWidth) / 2, (maxHeight - newHeight - borderHeight) / 2, newWidth + borderWidth, newHeight + borderHeight);
        }
    }

    /**
     * The message center is a separate window, so it is hidden before this frame is disposed.
     */
    public void disposeWindow() {
        if (messageCenter != null) {
            messageCenter.setVisible(false);
        }
        dispose();
    }

    public void requestMainFocus() {
        canvas.requestFocusInWindow();
    }

    /**
     * Bits 0, 1 and 2 of mask are Num, Caps and Scroll Lock; example: mask 5 (binary 101) turns
     * Num and Scroll on and Caps off. The states go to the overlay, the on-screen keyboard, the
     * SettingsRegistry key handler and the native hook when present, then are stored for
     * sendLedState.
     */
    void setKeyLedState(int mask) {
        boolean numLock, capsLock, scrollLock;
        if ((mask & 0x01) == 0x01) {
            numLock = true;
        } else {
            numLock = false;
        }
        if ((mask & 0x02) == 0x02) {
            capsLock = true;
        } else {
            capsLock = false;
        }
        if ((mask & 0x04) == 0x04) {
            scrollLock = true;
        } else {
            scrollLock = false;
        }
        overlay.setLockState(numLock, capsLock, scrollLock);
        keyboardController.getKeyWindow().setLockState(numLock, capsLock, scrollLock);
        if (aten.Setting.SettingsRegistry.keyHandler != null) {
            aten.Setting.SettingsRegistry.keyHandler.setLedState(numLock, capsLock, scrollLock, false, false);
        }
        if (jniInterface != null) {
            jniInterface.setKeyLed(numLock, capsLock, scrollLock);
        }
        numLockOn = numLock;
        capsLockOn = capsLock;
        scrollLockOn = scrollLock;
    }

    /**
     * Resends the last stored lock states to the SettingsRegistry key handler without reading a
     * new mask.
     */
    public void sendLedState() {
        if (aten.Setting.SettingsRegistry.keyHandler != null) {
            aten.Setting.SettingsRegistry.keyHandler.setLedState(numLockOn, capsLockOn, scrollLockOn, false, false);
        }
    }

    /**
     * When visible, saves the frame's inner bounds to settings, or while scaled the pre-scaling
     * inner bounds captured by setScaled. Example: a 1040x807 frame with insets 16 wide and 39
     * high is saved as 1024x768 at the same position. Then either exits the process or hides this
     * frame and shows the startup window, and finally clears the instance when notify is set with
     * a startup window, or when no connection is in progress.
     */
    public void exitOrHide(boolean notify) {
        if (isVisible()) {
            Insets insets = getInsets();
            int widthDelta = insets.left + insets.right;
            int heightDelta = insets.top + insets.bottom;
            Rectangle bounds = getBounds();
            bounds.width -= widthDelta;
            bounds.height -= heightDelta;
            if (scaled) {
                settings.setFrame(savedInnerBounds);
            } else {
                settings.setFrame(bounds);
            }
        }
        if (messageCenter != null) {
            messageCenter.setVisible(false);
        }
        if (exitRequested) {
            releaseResources();
            if (instance != null) {
                instance.dispose();
            }
            // The listener receives the "toolbarOrMenu" event only on the non-notify path, such as
            // the Exit command or the close button.
            if (!notify && aten.Setting.SettingsRegistry.settingListener != null) {
                aten.Setting.SettingsRegistry.settingListener.notifyEvent(0, "toolbarOrMenu");
            }
            // A short pause before System.exit(0) ends the process.
            ByteUtil.sleep(100);
            System.exit(0);
        } else {
            setVisible(false);
            startupWindow.setVisible(true);
        }
        if (notify && startupWindow != null) {
            startupWindow.setActive(false);
            clearInstance();
        }
        if (!connecting) {
            clearInstance();
        }
    }

    public boolean isOsdHidden() {
        return osdHidden;
    }

    /**
     * Hiding moves the overlay behind the other components and makes it invisible; showing brings
     * it to the front and makes it visible.
     */
    public void setOsdHidden(boolean hidden) {
        osdHidden = hidden;
        if (osdHidden) {
            layeredPane.moveToBack(overlay);
            overlay.setVisible(false);
        } else {
            layeredPane.moveToFront(overlay);
            overlay.setVisible(true);
        }
    }

    /**
     * Dispatches commands by action-command string. Most comparisons ignore case, but "Exit" and
     * "About" must match exactly. The source is kept only when it is a JButton, for anchoring the
     * macro popup.
     */
    public void actionPerformed(ActionEvent event) {
        JButton button = null;
        int value = 0;
        if (event.getSource() instanceof JButton) {
            button = (JButton) event.getSource();
        }
        if (event.getActionCommand().equalsIgnoreCase("Settings")) {
            // After the video settings dialog returns, settings are saved and the video settings
            // are sent through the session.
            new VideoSettingsDialog(this, session.renderer).setVisible(true);
            settings.saveSettings();
            session.sendVideoSettings();
        } else if (event.getActionCommand().equals("Exit")) {
            exitOrHide(false);
        } else {
            if (event.getActionCommand().equals("About")) {
                new AboutDialog(this, true).setVisible(true);
            } else if (event.getActionCommand().equalsIgnoreCase("MessageCenter")) {
                // The message center is built once on first use and reused; each open reloads it,
                // applies the current language and informs the session.
                if (messageCenter == null) {
                    messageCenter = new MainPanel(
                            this, userListModel, messageDocument, session);
                    messageCenter.buildUi();
                }
                messageCenter.reload();
                messageCenter.setVisible(true);
                windowRegistry.retranslate(messageCenter);
                session.onMessageCenterOpened();
            } else if (event.getActionCommand().equalsIgnoreCase("scale")) {
                if (scaled) {
                    setScaled(false);
                } else {
                    setScaled(true);
                }
            } else if (event.getActionCommand().equalsIgnoreCase("CadCmd")) {
                keyboardController.isKeyDown(17920);
            } else if (event.getActionCommand().equalsIgnoreCase("SoftkeyCmd")) {
                OnScreenKeyboard osk = keyboardController.getKeyWindow();
                if (!osk.isVisible()) {
                    osk.setVisible(true);
                }
            } else if (event.getActionCommand().equalsIgnoreCase("Gray")) {
                // Toggles grayscale, redraws through the session and stores the new mode in
                // settings.
                session.videoConfig.grayMode = !session.videoConfig.grayMode;
                session.updateView();
                getInstance();
                settings.setGrayScale(session.videoConfig.grayMode);
            } else if (event.getActionCommand().equalsIgnoreCase("Snapshot")) {
                saveSnapshot();
            } else if (event.getActionCommand().equalsIgnoreCase("PlayMacro")) {
                // A source that is not a button, such as a menu item, anchors the popup to the
                // overlay's play-macro button instead. The popup opens at the button's right edge,
                // halfway down: a 24x24 button at (100, 4) gives (124, 16). No popup appears when
                // there are no macros.
                if (button == null) {
                    button = overlay.playMacroButton;
                }
                int x = button.getX() + button.getWidth();
                int y = button.getY() + button.getHeight() / 2;
                BasicComboPopup popup = createMacroPopup();
                if (popup != null) {
                    popup.show(overlay, x, y);
                }
            } else if (event.getActionCommand().equalsIgnoreCase("Configuration")) {
                // Only a confirmed dialog reloads the overlay settings and, when the native hook
                // is loaded, re-applies the pass-through choice.
                ControlPanelDialog dialog = new ControlPanelDialog(this, true, settings);
                dialog.setVisible(true);
                if (dialog.isConfirmed()) {
                    overlay.reloadSettings();
                    if (hasKeyHook()) {//key hook started already
                        jniInterface.setCatchSystemKey(settings.isPassThrough());
                    }
                }
            } else if (event.getActionCommand().equalsIgnoreCase("Zoom100")) {
                // Zoom100, Zoom75, Zoom50 and Zoom25 select DisplayScale modes 1 to 4; each
                // resizes the window for the new mode and then re-lays out the canvas.
                DisplayScale.setMode(1);
                applyWindowSize();
                updateLayoutForZoom();
            } else if (event.getActionCommand().equalsIgnoreCase("Zoom75")) {
                DisplayScale.setMode(2);
                applyWindowSize();
                updateLayoutForZoom();
            } else if (event.getActionCommand().equalsIgnoreCase("Zoom50")) {
                DisplayScale.setMode(3);
                applyWindowSize();
                updateLayoutForZoom();
            } else if (event.getActionCommand().equalsIgnoreCase("Zoom25")) {
                DisplayScale.setMode(4);
                applyWindowSize();
                updateLayoutForZoom();
            } else if (event.getActionCommand().equalsIgnoreCase("Zoomfix")) {
                // Toggling fit-to-window only re-lays out the canvas and leaves the window size as
                // it is.
                DisplayScale.setEnabled(!DisplayScale.isEnabled());
                updateLayoutForZoom();
            } else if (event.getActionCommand().equalsIgnoreCase("AUTO_SYNC")) {
                session.autoSync(0, 0);
            } else if (event.getActionCommand().equalsIgnoreCase("ToggleOsd")) {
                setOsdHidden(!isOsdHidden());
            } else if (event.getActionCommand().equalsIgnoreCase("CaliMouse")) {
                session.calibrateMouse();
            } else if (event.getActionCommand().equalsIgnoreCase("Macro")) {
                if (macroDialog == null) {
                    macroDialog = new MacroDialog(this);
                }
                macroDialog.setVisible(true);
            } else if (event.getActionCommand().equalsIgnoreCase("VMEDIA")) {
                // Level 0 opens the virtual media dialog, level 1 sends session command 7, and any
                // other level does nothing; a failure to send is logged rather than shown.
                if (deviceState.level == 0) {
                    new VirtualMediaDialog(this, true).setVisible(true);
                } else if (deviceState.level == 1) {
                    try {
                        session.sendCommand(7);
                    } catch (Exception ex) {
                        Logger.getLogger(ClientFrame.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else if (event.getActionCommand().equalsIgnoreCase("NumLock")) {
                // Each lock command calls markKey with 0 and then 1 for the same key code, pausing
                // briefly between the two calls.
                keyboardController.markKey(0, 0x90);
                ByteUtil.sleep(50);
                keyboardController.markKey(1, 0x90);
            } else if (event.getActionCommand().equalsIgnoreCase("CapsLock")) {
                keyboardController.markKey(0, 0x14);
                ByteUtil.sleep(50);
                keyboardController.markKey(1, 0x14);
            } else if (event.getActionCommand().equalsIgnoreCase("ScrlLock")) {
                keyboardController.markKey(0, 0x91);
                ByteUtil.sleep(50);
                keyboardController.markKey(1, 0x91);
            } else if ((value = event.getActionCommand().indexOf("PlaySpecialMacro")) >= 0) {
                playSpecialMacro(Integer.parseInt(event.getActionCommand().substring(0, value)));
            }
        }

    }

    /**
     * Creates a wait dialog owned by the startup window and centred on this frame; showing it is
     * deferred to the event thread through FrameShower when called from another thread.
     * handleUpgradeResult disposes it.
     */
    private void showUpgradeDialog(String title) {
        messageDialog = new WaitDialog(startupWindow, title, true);
        messageDialog.setLocationRelativeTo(this);
        if (SwingUtilities.isEventDispatchThread()) {
            messageDialog.setVisible(true);
        } else {
            SwingUtilities.invokeLater(new FrameShower(this));
        }
    }

    /**
     * Runs only when the startup window accepts the configuration; the serialised form is written
     * into a buffer 10240 bytes larger than the input, and the wait dialog appears only if the
     * session accepts the upload.
     */
    private void handleConfigData(UserDataFile config, byte[] data, int length) {
        if (startupWindow.acceptConfig(config)) {
            byte[] buffer = new byte[data.length + 10240];
            int len = config.serialize(buffer);
            if (session.uploadConfig(buffer, len)) {
                showUpgradeDialog(null);
            }
            buffer = null;
        }
    }

    /**
     * Parses first and stops with a message on an unsupported format; the upload then runs
     * directly on the event thread or is queued there through DataSender.
     */
    void processConfig(byte[] data, int length) {
        UserDataFile config = new UserDataFile();
        byte[] temp = data;
        int len = length;
        if (!config.parse(data, length)) {
            ByteUtil.showMessage(this, "Unsupported config format", "Message", 1);
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            handleConfigData(config, data, length);
        } else {
            SwingUtilities.invokeLater(new DataSender(this, config, temp, len));
        }
    }

    /**
     * Closes any wait dialog; result 0 ends silently, while any other value shows a failure
     * message.
     */
    void handleUpgradeResult(int result) {
        if (messageDialog != null) {
            messageDialog.dispose();
        }
        if (result != 0) {
            ByteUtil.showMessage(this, "Failed to upgrade", "Message", 1);
        }
    }

    /**
     * Sends the image through the session before showing the wait dialog, which the later result
     * closes through handleUpgradeResult.
     */
    @Override
    public void upgradeFirmware(byte[] data, int length) throws IOException, ShortBufferException {
        session.sendPacket(10, data, 0, length, false);
        showUpgradeDialog(Localizer.getInstance().translate("Upgrade Firmware"));
    }

    /**
     * Data is dropped without notice when the startup window has no link.
     */
    public void sendToDevice(byte[] buf, int len) {
        if (startupWindow.link != null) {
            startupWindow.link.send(buf, len);
        }
    }

    public void notifyUpgradeResult(int result) {
        handleUpgradeResult(result);
    }

    /**
     * The video size is converted with DisplayScale's unscale functions for the current zoom mode.
     * While initialBoundsPending is set, feature 4 is off and a saved frame exists, the saved size
     * and location are used once instead.
     */
    void applyWindowSize() {
        int us_x = DisplayScale.unscaleX(session.videoWidth);
        int us_y = DisplayScale.unscaleY(session.videoHeight);
        Rectangle rect = settings.getFrame();
        if (!ProductConfig.isFeatureEnabled(4) && rect != null && initialBoundsPending) {
            fitToSize(rect.width, rect.height);
            setLocation(rect.x, rect.y);
            initialBoundsPending = false;
        } else {
            fitToSize(us_x, us_y);
        }
    }

    /**
     * Sets the language from the device status, retranslates every registered window plus the
     * on-screen keyboard and the overlay, and records the value in sourceIndex.
     */
    void onSourceChanged() {
        Localizer.getInstance().setLanguage(deviceState.status);
        windowRegistry.translateAll();
        windowRegistry.retranslate(keyboardController.getKeyWindow());
        windowRegistry.retranslate(overlay);
        sourceIndex = deviceState.status;
        if (messageCenter != null) {
            messageCenter.updateLanguage();
        }
    }

    /**
     * Keeps the previous checksum byte before parsing so a change can be detected afterwards. The
     * language is refreshed on the first call and whenever the parsed status differs from the
     * current language.
     */
    void updateDeviceState(byte[] data, int offset, int length) {
        byte v = deviceState.checksum;
        deviceState.parse(data, offset, length);
        if (sourceIndex == -1 || Localizer.getInstance().getLanguage() != deviceState.status) {
            onSourceChanged();
        }
        overlay.showDeviceState(deviceState);
        // The listener gets state 1 for level 0 and 2 for other levels; a zero count then sends
        // state 0 as well, so it is the last state reported.
        if (aten.Setting.SettingsRegistry.settingListener != null) {
            if (deviceState.level == 0) {
                aten.Setting.SettingsRegistry.settingListener.notifyState(0, 1);
            } else {
                aten.Setting.SettingsRegistry.settingListener.notifyState(0, 2);
            }
        }
        if (deviceState.count == 0 && aten.Setting.SettingsRegistry.settingListener != null) {
            aten.Setting.SettingsRegistry.settingListener.notifyState(0, 0);
        }
        if (deviceState.level == 0) {
            VirtualMedia.getInstance().stopDevices();
        }
        // Blinking changes only when the checksum byte changed, and is on exactly when the new
        // value is 1.
        if (v != deviceState.checksum) {
            canvas.setBlinking(deviceState.checksum == 1);
        }
        // The message center is built here if it was not opened yet, so it exists once any device
        // state has arrived.
        if (messageCenter == null) {
            messageCenter = new MainPanel(
                    this, userListModel, messageDocument, session);
            messageCenter.buildUi();
        }
    }

    /**
     * Hides the macro popup, then runs the chosen extra group through HotkeyManager with the
     * overlay and 100 as arguments.
     */
    void playSpecialMacro(int index) {
        macroPopup.hide();
        HotkeyManager.getInstance().runGroup(overlay, 100, index);
    }

    /**
     * Fills a combo box with one entry per extra macro group, named after the group. Nothing is
     * selected at first, and the listener is added only after filling, so adding items and
     * clearing the selection fire no macro. The popup is stored in macroPopup even when it is
     * empty, but null is returned when there are no groups.
     */
    private BasicComboPopup createMacroPopup() {
        JComboBox comboBox = new JComboBox();
        comboBox.removeAllItems();
        int index = 0;
        Vector macros = HotkeyManager.getInstance().getExtraGroups();
        final int size = macros.size();
        for (; index < size; index++) {
            Macro macro = (Macro) macros.get(index);
            JMenuItem item = new JMenuItem(macro.getName());
            item.setActionCommand(index + "PlaySpecialMacro");
            item.addActionListener(this);
            comboBox.addItem(item.getText());
        }
        comboBox.setSelectedIndex(-1);
        macroPopup = new BasicComboPopup(comboBox);
        comboBox.addActionListener(new ComboBoxListener(this));
        if (size > 0) {
            return macroPopup;
        }
        return null;
    }

    /**
     * Builds a menu with one item per extra macro group, each carrying an
     * "<index>PlaySpecialMacro" command handled by actionPerformed; returns null when there are no
     * groups.
     */
    private JMenu createMacroMenu() {
        JMenu menu = new JMenu("PlayMacroMenu");
        int index = 0;
        Vector macros = HotkeyManager.getInstance().getExtraGroups();
        final int size = macros.size();
        for (; index < size; index++) {
            Macro macro = (Macro) macros.get(index);
            JMenuItem item = new JMenuItem(macro.getName());
            item.setActionCommand(index + "PlaySpecialMacro");
            item.addActionListener(this);
            menu.add(item);
        }
        if (size > 0) {
            return menu;
        }
        return null;
    }

    /**
     * Writes the top-left part of the renderer's image, sized to the session's image width and
     * height, to a file named from the snapshot path and format. Format 1 uses a plain ImageIO
     * write; format 0 writes JPEG with quality equal to the percentage divided by 100, so 85 gives
     * 0.85; any other format writes nothing. I/O errors are printed, not reported to the user.
     */
    void saveSnapshot() {
        try {
            String format = settings.getSnapFormatName();
            String fileName = ByteUtil.makeFileName(settings.getSnapshotPath(), format);
            File file = new File(fileName);
            BufferedImage image = session.renderer.getImage()
                    .getSubimage(0, 0, session.getImageWidth(), session.getImageHeight());
            if (settings.getSnapFormat() == 1) {
                ImageIO.write(image, format, file);
            } else if (settings.getSnapFormat() == 0) {//JPEG
                float quality = (float) settings.getSnapQuality() / 100f;
                ImageWriteParam param = new JPEGImageWriteParam(Locale.getDefault());
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(quality);
                ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
                ImageOutputStream os = ImageIO.createImageOutputStream(file);
                writer.setOutput(os);
                IIOImage iioImage = new IIOImage(image, null, null);
                writer.write(null, iioImage, param);
                writer.dispose();
                os.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a new chooser at lastDirectory. Mode 2 with filterType 2 allows only directories; mode
     * 2 with filterType 1 adds the ISO filter; other values allow files and directories with no
     * filter. On approval lastDirectory becomes the chosen directory itself or the chosen file's
     * parent, and the chosen path is returned; cancelling returns null.
     */
    public static String chooseFile(Component parent, int mode, int filterType) {
        JFileChooser fileChooser = null;
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        fileChooser.setCurrentDirectory(new File(lastDirectory));
        String title = "Choose file: ";
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.resetChoosableFileFilters();
        if (mode == 2) {
            if (filterType == 2) {
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                title = "Choose directory:";
            } else {
                if (filterType == 1) {
                    fileChooser.setFileFilter(new IsoFileFilter());
                }
            }
        }
        if (fileChooser.showDialog(parent, title) == JFileChooser.APPROVE_OPTION) {
            if (fileChooser.getSelectedFile().isDirectory()) {
                lastDirectory = fileChooser.getSelectedFile().getPath();
            } else {
                lastDirectory = fileChooser.getSelectedFile().getParent();
            }
            return fileChooser.getSelectedFile().getPath();
        }
        return null;
    }

    /**
     * Loads the macro groups into HotkeyManager and refreshes the macro dialog if it has been
     * opened.
     */
    void storeMacro(byte[] data, int offset, int length) {
        HotkeyManager.getInstance().loadGroups(data, offset, length);
        if (macroDialog != null) {
            macroDialog.reloadMacros();
        }
    }

    /**
     * Passes the bytes straight to the startup window.
     */
    void sendRawData(byte[] data, int offset, int length) {
        startupWindow.handleData(data, offset, length);
    }

    /**
     * The result is shown only when the startup window has an admin dialog open.
     */
    void notifyDisplay(boolean result) {
        AdminUtilityDialog dialog = startupWindow.getAdminDialog();
        if (dialog != null) {
            dialog.showResult(result);
        }
    }

    /**
     * Feature 1 leaves the title unchanged; otherwise feature 2 adds the " - JavaClient" suffix.
     */
    void setWindowTitle(String title) {
        if (!ProductConfig.isFeatureEnabled(1)) {
            if (!ProductConfig.isFeatureEnabled(2)) {
                setTitle(title);
            } else {
                setTitle(title + " - JavaClient");
            }
        }
    }

    public boolean hasKeyHook() {
        return jniInterface != null;
    }

    /**
     * With fewer than 3 arguments the config is left untouched. Otherwise defaults are set, then
     * each argument is searched for the listed markers anywhere in it, and only the first marker
     * found in each argument is used. Example for the port: "ServPt=host:9000,1" yields
     * "host:9000,1", the colon at 4 and the comma at 9 give "9000"; with no comma everything after
     * the colon is taken. A non-numeric port or flag throws NumberFormatException.
     */
    private static void parseArguments(String[] args, ServerConfig config) {
        if (args.length < 3) {
            return;
        }
        config.user = "127.0.0.1";
        config.maxClients = 1;
        String[] keys = new String[]{
            "ConnID=", "ServPt=", "Username=",
            "Host=", "PublicKey=", "PrivateKey=",
            "R1Flag="
        };
        for (int i = 0; i < args.length; i++) {
            for (int j = 0; j < keys.length; j++) {
                int idx = args[i].indexOf(keys[j]);
                if (idx < 0) {
                    continue;
                }
                String value = args[i].substring(idx + keys[j].length());
                if (keys[j].equals("ConnID=")) {
                    config.host = value;
                } else if (keys[j].equals("ServPt=")) {
                    String port = value;
                    int start = port.indexOf(":");
                    int end = port.indexOf(",");
                    if (end > 0) {
                        port = port.substring(start + 1, end);
                    } else {
                        port = port.substring(start + 1);
                    }
                    config.port = Integer.parseInt(port);
                } else if (keys[j].equals("Username=")) {
                    config.password = value;
                } else if (keys[j].equals("Host=")) {
                    config.user = value;
                } else if (keys[j].equals("PublicKey=")) {
                    config.version = value;
                } else if (keys[j].equals("PrivateKey=")) {
                    config.motd = value;
                } else if (keys[j].equals("R1Flag=")) {
                    config.maxClients = Integer.parseInt(value);
                }
                break;
            }
        }
        config.label = "nouse";
    }

    /**
     * Replaces every FontUIResource entry in the UI defaults with the given font; non-font entries
     * are left as they are, and components created afterwards pick up the new font.
     */
    public static void setUIFont(FontUIResource resource) {
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                UIManager.put(key, resource);
            }
        }
    }

    /**
     * Builds and initialises the frame on first use and returns the same frame until clearInstance
     * is called.
     */
    public static ClientFrame getInstance() {
        if (instance == null) {
            instance = new ClientFrame();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Only drops the reference; the frame itself is not disposed here.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static ClientSession getSession() {
        return session;
    }

    public static void refreshSessionManager() {
        if (sessionManager != null) {
            sessionManager.refresh();
        }
    }

    /**
     * Returns (-1, -1) while the frame is scaled and null when no frame exists.
     */
    public static Point getWindowLocation() {
        if (instance != null) {
            if (instance.scaled) {
                return new Point(-1, -1);
            }
            return instance.getLocation();
        }
        return null;
    }

    /**
     * frameKind 1 makes the frame scaled full-screen, 2 keeps the current mode and position, and
     * any other value returns it to unscaled mode at (x, y) before the visibility is set. Does
     * nothing when no frame exists.
     */
    public static void setVisibleAt(boolean visible, int x, int y, int frameKind) {
        if (instance != null) {
            if (frameKind == 1) {
                if (!instance.scaled) {
                    instance.setScaled(true);
                }
            } else if (frameKind == 2) {
                //keep existing screen size
            } else {
                if (instance.scaled) {
                    instance.setScaled(false);
                }
                instance.setLocation(x, y);
            }
            instance.setVisible(visible);
        }
    }

    /**
     * Loads the native library, waits, then switches the hook off to test it; a result with bit
     * 0x80 set drops the interface and closes the library. This has to run before a frame is
     * initialised for that frame to use the hook.
     */
    public static void initKeyHook() {
        if (JniInterfaceClass.initLibrary2(settings.getClass())) {
            jniInterface = new JniInterfaceClass();
            ByteUtil.sleep(500);
            int value = jniInterface.setKeyHook(false);
            if ((value & 0x80) != 0) {
                jniInterface = null;
                JniInterfaceClass.closeLibrary();
            }
        } else {
            jniInterface = null;
        }
    }

    public static JniInterfaceClass getKeyHook() {
        return jniInterface;
    }

    /**
     * Reloads settings from storage, pushes quality, tolerance and colour depth into the session,
     * then sends them.
     */
    @Override
    public void updateVideoSetting(VSData data) {
        settings.loadSettings();
        session.setVideoQuality(settings.getVideoQuality(),
                settings.getVideoTolerance());
        session.setColorDepth(
                settings.isColorDepthEnable(),
                settings.getColorDepthValue());
        session.sendVideoSettings();
    }

    @Override
    public void setGrayVideoMode(boolean enabled) {
        settings.setGrayScale(enabled);
    }

    /**
     * A non-null rectangle sets overlay display state 0 and null sets state 4; the rectangle is
     * stored in the overlay either way.
     */
    @Override
    public void notifyOSDRect(Rectangle rect) {
        if (rect != null) {
            overlay.setDisplayState(0);
        } else {
            overlay.setDisplayState(4);
        }
        overlay.osdRect = rect;
    }

    /**
     * Only resizes the frame to the given size and reports 0.
     */
    @Override
    public int requestFitSizeZoom(int width, int height) {
        setSize(width, height);
        return 0;
    }

    @Override
    public JFrame getTopFrame() {
        return this;
    }

    @Override
    public void setOwnerWindow(Window window) {
    }

    /**
     * Copies the snapshot folder, format name and quality into settings; saveSnapshot reads them
     * on its next run.
     */
    @Override
    public void applyVideoSettings(VSData data) {
        settings.setSnapshotPath(data.snapShotDirectory);
        settings.setSnapFormatName(data.snapShotFormat);
        settings.setSnapQuality(data.snapShotQuality);
    }

    /**
     * Passes the menu items straight to the session.
     */
    @Override
    public void setMenuItems(Vector items) {
        session.setMenuItems(items);
    }
}
