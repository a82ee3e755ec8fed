package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.MemoryImageSource;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Timer;

import aten.Macro.MacroManager;
import aten.Setting.KeyEventFilter;
import aten.Setting.SettingsRegistry;
import com.obterel.javaclient.OnScreenKeyboard;

/**
 * Remote-view panel that turns local keyboard, mouse and wheel events into calls on the game
 * client's network thread and canvas panel, with edge scrolling, macro key matching and a timed
 * status label.
 */
public class RemoteViewPanel extends EmulatorScreen

    implements alvodor.CurveListener, KeyEventFilter, ChatUserListener, PixelSink, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

    // gameclient instance 

    public JCs9k app;

    // timers 

    private Timer scrollTimer;

    private Timer pendingKeyTimer;

    Timer focusCheckTimer;

    private Timer statusTimer;

    // scrolling params 

    final int scrollStep = 30;

    int mouseX, mouseY;

    public boolean mouseOut;

    int scrollTargetX, scrollTargetY;

    int lastScrollX, lastScrollY;

    boolean mouseOutOfView;

    int slot;

    int edgeCount = 0;

    boolean edgeScrolling = false;

    // event dispatchers and handlers

    MouseEventHandler mouseHandler;

    MouseEventHandler secondaryMouseHandler = null;

    CharCodeMapper layout;

    IdentityCharMapper defaultLayout = new IdentityCharMapper();

    GermanKeyMapper germanLayout = new GermanKeyMapper();

    PipeKeyMapper japaneseLayout = new PipeKeyMapper();

    // cursor resources 

    int[] blankPixels = new int[256];

    Cursor blankCursor;

    Cursor defaultCursor;

    boolean cursorHidden;

    KeyListener keyListener;

    boolean listenersAdded = false;

    boolean suppressKeys = false;

    boolean dragging = false;

    int pendingChar = -1;

    int lastKeyCode;

    Vector pendingKeyEvents = new Vector();

    // raw mouse coords 

    int rawMouseX, rawMouseY;

    boolean focusOnEnter = true;

    int[][] stateTable = null;

    String statusText = null;

    boolean viewOnly = false;

    Vector keySequences = null;

    long sequenceStart = 0L;

    static int sequenceCount = 0;

    public static final int MODE_OFF = 0;

    public static final int MODE_ON = 1;

    public static final int MODE_VIEW = 2;

    

    public RemoteViewPanel(JCs9k app, int slot, MouseEventHandler mouseHandler)

    

    {

        super(slot);

        this.app = app;

        mouseOut = false;

        mouseOutOfView = false;

        backBuffer = null;

        this.slot = slot;

        this.mouseHandler = mouseHandler;

        if (AppConfig.scrollbarEnabled)

            AudioController.getInstance().setListener(this);

        Image cursorImage = Toolkit.getDefaultToolkit().createImage(

            new MemoryImageSource(16, 16, blankPixels,

                                  0, 16));

        blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage,

                                                                new Point(0,

            0), "invisibleCursor");

        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

        cursorHidden = true;

    }

    

    void setSecondaryMouseHandler(MouseEventHandler handler)

    

    {

        secondaryMouseHandler = handler;

    }

    

    void setKeyListener(KeyListener listener)

    

    {

        keyListener = listener;

    }

    

    public void setCursorVisible(boolean cursorVisible)

    

    {

        if (cursorVisible) {

            setCursor(defaultCursor);

        } else {

            setCursor(blankCursor);

        }

    }

    

    public void toggleCursor()

    

    {

        cursorHidden = !cursorHidden;

        setCursorVisible(cursorHidden);

    }

    

    void startFocusCheck()

    

    {

        focusCheckTimer.start();

    }

    

    @Override
    public void releaseBuffers()

    

    {

        // The network thread is stopped and given 50 ms to wind down before the buffers it may
        // still be writing into are released.
        app.networkThread.stop();

        JCs9k.sleepQuietly(50);

        super.releaseBuffers();

        scrollTimer.stop();

    }

    

    public void setScrollPaused(boolean paused)

    

    {

        if (paused) {

            scrollTimer.stop();

        } else {

            if (!scrollTimer.isRunning()) {

                scrollTimer.start();

            }

        }

    }

    

    @Override
    public void setBackgroundRed()

    

    {

        super.setBackgroundRed();

        lastScrollY = 0;

        lastScrollX = 0;

        // The timers are only created here, so startInput, setScrollPaused, showStatus, filterKey
        // and startFocusCheck all need this method to have run first.
        statusTimer = new Timer(3000, new StatusClearListener(this));

        pendingKeyTimer = new Timer(2000, new PendingKeyFlushListener(this));

        focusCheckTimer = new Timer(1000, new FocusLossListener(this));

        // Edge scrolling checks the pointer every 100 ms; EdgeScrollListener holds off until the
        // pointer has stayed near an edge for several ticks.
        scrollTimer = new Timer(100, new EdgeScrollListener(this));

    }

    

    public void startInput()

    

    {

        // A running scroll timer means input is already live, so a second call adds nothing;
        // listenersAdded stops a restart from registering this panel twice.
        if (!scrollTimer.isRunning()) {

            if (!listenersAdded) {

                addKeyListener(this);

                addMouseListener(this);

                addMouseMotionListener(this);

                addMouseWheelListener(this);

                listenersAdded = true;

                // the key mapper of the input's language
                selectLayout();

            }

            scrollTimer.start();

        }

    }

    

    void resetView()

    

    {

        int oldScale = 0;

        boolean scaleToFit = DisplayScale.computeScale();

        setScaleToFit(scaleToFit);

        viewSize = app.viewSize;

        super.resizeBuffer(viewSize, scaleToFit);

    }

    

    @Override
    public void resize(Dimension newSize)

    

    {

        int oldScale = 0;

        boolean newScale = DisplayScale.computeScale();

        setScaleToFit(newScale);

        viewSize = newSize;

        super.resizeBuffer(newSize, newScale);

    }

    

    /**
     * Turns one key event into network key messages. IDs 401, 400 and 402 are KEY_PRESSED,
     * KEY_TYPED and KEY_RELEASED.
     */
    void handleKey(KeyEvent keyEvent, Locale locale)

    

    {

        String keyLayout = "";

        int keyAction = 0;

        if (keyEvent.getID() == 401) {

            keyLayout = "Pressed";

        } else if (keyEvent.getID() == 400) {

            keyLayout = "Typed";

        } else if (keyEvent.getID() == 402) {

            keyLayout = "Released";

        }

        if (keyEvent.getID() == 401) {

            KeyFilter.logKey(locale + " Before press", keyEvent);

            int sysKeyCode;

            if (AppConfig.colorDepthEnabled) {

                sysKeyCode = layout.mapChar(keyEvent.getKeyCode(), keyEvent.getKeyChar());

            } else {

                sysKeyCode = keyEvent.getKeyCode();

                keyEvent.setKeyCode(layout.mapChar(keyEvent.getKeyCode(), keyEvent.getKeyChar()));

            }

            lastKeyCode = sysKeyCode;

            // A mapped code of -1 drops the press; it is kept in lastKeyCode so the matching
            // release is dropped too.
            if (sysKeyCode == -1) {

                return;

            }

            // A key code of 0 with an undefined char (a composed input-method key) sets
            // pendingChar to -2, so the next typed event supplies the character. Korean input
            // still goes on to send the press.
            if (keyEvent.getKeyCode() == 0) {

                pendingChar = -1;

                if (keyEvent.getKeyChar() == '\uffff') {

                    pendingChar = -2;

                    keyEvent.consume();

                    if (!locale.getLanguage().equals("ko")) {

                        return;

                    }

                }

            }

            // keyAction starts at 0 and becomes 1 when KeyFilter reports that it remapped the
            // event.
            if (KeyFilter.remapKeyEvent(keyEvent, locale) > 0) {

                keyAction = 1;

            }

            KeyFilter.logKey("After press", keyEvent);

            int netKey = keyEvent.getKeyCode();

            if (netKey <= 0) {

                KeyFilter.logKey("skiped press", keyEvent);

                return;

            }

            if (OnScreenKeyboard.getInstance().isShown()) {

                OnScreenKeyboard.getInstance().keyboardPanel.updateKeyVisual(keyEvent, true);

            }

            if (SettingsRegistry.keyHandler != null) SettingsRegistry.keyHandler.handleKeyEvent(keyEvent, true);

            app.networkThread.handleKeyEvent(keyAction, netKey, keyEvent, locale);

            // Key code 240 from this panel is sent a second time with action 1, so the remote side
            // gets the press and the release back to back.
            if (keyEvent.getSource() == this && netKey == 240) {

                app.networkThread.handleKeyEvent(1, netKey, keyEvent, locale);

            } else {

                if (netKey == 144) {

                    if (JCs9k.isSolaris()) {

                    }

                }

            }

        } else {

            if (keyEvent.getID() == 400) {

                KeyFilter.logKey("Typed ", keyEvent);

                if (keyEvent.getKeyCode() == 0) {

                    if (pendingChar == -2) {

                        // The typed char that follows a -2 marker is stored so the later release
                        // can carry it, and it is sent straight away with action 0.
                        pendingChar = keyEvent.getKeyChar();

                        KeyFilter.remapKeyEvent(keyEvent, locale);

                        int netKey = keyEvent.getKeyCode();

                        app.networkThread.handleKeyEvent(0, netKey, keyEvent, null);

                    }

                }

            } else {

                if (keyEvent.getID() == 402) {

                    KeyFilter.logKey("Before release", keyEvent);

                    keyEvent.getKeyCode();

                    if (AppConfig.colorDepthEnabled

                        && lastKeyCode == -1) {

                        return;

                    }

                    if (keyEvent.getKeyCode() == 0) {

                        if (keyEvent.getKeyChar() == '\uffff') {

                            // A release of an undefined char with no stored char is consumed and
                            // not sent.
                            if (pendingChar < 0) {

                                keyEvent.consume();

                                return;

                            }

                            keyEvent.setKeyChar((char) pendingChar);

                            pendingChar = -1;

                        }

                    }

                    // Releases default to action 1, the reverse of presses; a KeyFilter remap
                    // flips it to 0.
                    keyAction = 1;

                    if (KeyFilter.remapKeyEvent(keyEvent, locale) > 0) {

                        keyAction = 0;

                    }

                    KeyFilter.logKey("After release", keyEvent);

                    int netKey = keyEvent.getKeyCode();

                    if (netKey > 0) {

                        // Key code 154 from this panel is released with a press sent first, so the
                        // remote side still gets a full press-release pair.
                        if (keyEvent.getSource() == this

                            && netKey == 154) {

                            OnScreenKeyboard.getInstance().keyboardPanel.updateKeyVisual(keyEvent,

                                true);

                            if (SettingsRegistry.keyHandler != null) SettingsRegistry.keyHandler.handleKeyEvent(keyEvent, true);

                            app.networkThread.handleKeyEvent(0, netKey,

                                keyEvent, locale);

                        }

                        if (OnScreenKeyboard.getInstance().isShown()) {

                            OnScreenKeyboard.getInstance().keyboardPanel.updateKeyVisual(keyEvent,

                                false);

                        }

                        if (SettingsRegistry.keyHandler != null) SettingsRegistry.keyHandler.handleKeyEvent(keyEvent, false);

                        app.networkThread.handleKeyEvent(keyAction, netKey,

                            keyEvent, locale);

                    } else {

                        KeyFilter.logKey("skiped press", keyEvent);

                    }

                }

            }

        }

    }

    

    /**
     * Replays the key events held back while a macro prefix was matching. Runs when the timer
     * fires or when a key breaks the match, and is synchronized because both can happen.
     */
    synchronized void flushPendingKeys()

    

    {

        pendingKeyTimer.stop();

        int keyCount = pendingKeyEvents.size();

        for (int keyIndex = 0; keyIndex < keyCount; ++keyIndex) {

            KeyEvent keyEvent = (KeyEvent) pendingKeyEvents.get(keyIndex);

            handleKey(keyEvent, getInputContext().getLocale());

        }

        pendingKeyEvents.clear();

    }

    

    /**
     * Returns 1 when the event is taken by macro matching (a full match, or held back on a partial
     * match) and 0 when the caller should handle it as normal.
     */
    public int toKeyCode(KeyEvent keyEvent)

    

    {

        boolean released = false;

        if (keyEvent.getID() == 402) {

            released = true;

        }

        int macroIndex = sendKeyCode(released ? 1 : 0, keyEvent);

        if (macroIndex >= 0) {

            pendingKeyEvents.clear();

            pendingKeyTimer.stop();

            MacroManager.getInstance().runPacket(macroIndex);

            sequenceStart = 0L;

            return 1;

        }

        if (macroIndex == -2) {

            // The event is copied because the original has been consumed and may be changed later
            // by the caller.
            KeyEvent clonedEvent = new KeyEvent(keyEvent.getComponent(),

                                                keyEvent.getID(),

                                                keyEvent.getWhen(),

                                                keyEvent.getModifiers(),

                                                keyEvent.getKeyCode(),

                                                keyEvent.getKeyChar(),

                                                keyEvent.getKeyLocation());

            pendingKeyEvents.add(clonedEvent);

            // If no further key arrives within 2 s, the timer flushes the held events as ordinary
            // keys.
            pendingKeyTimer.start();

            return 1;

        }

        flushPendingKeys();

        return 0;

    }

    

    /**
     * Swaps the keys that MacroManager names as Ctrl and Alt for codes 18 and 17, setting modifier
     * masks 512 and 128 on press. The new event has location 2 and a blank char; other keys pass
     * through unchanged.
     */
    public KeyEvent normalizeKeyEvent(KeyEvent keyEvent)

    

    {

        if (keyEvent.getSource() == this) {

            MacroManager macroMgr = MacroManager.getInstance();

            int newKeyCode = 0;

            int newLocation = 2;

            boolean remapped = false;

            int modifiers = keyEvent.getModifiers();

            if (keyEvent.getKeyCode() == macroMgr.getSubstituteCtrlCode()

                && keyEvent.getKeyLocation() == macroMgr.getSubstituteCtrlLocation()) {

                newKeyCode = 18;

                remapped = true;

                if (keyEvent.getID() == 401) {

                    modifiers |= 512;

                }

            }

            if (keyEvent.getKeyCode() == macroMgr.getSubstituteAltCode()

                && keyEvent.getKeyLocation() == macroMgr.getSubstituteAltLocation()) {

                newKeyCode = 17;

                remapped = true;

                if (keyEvent.getID() == 401) {

                    modifiers |= 128;

                }

            }

            if (remapped) {

                keyEvent = new KeyEvent((Component) keyEvent.getSource(),

                                        keyEvent.getID(),

                                        keyEvent.getWhen(), modifiers,

                                        newKeyCode, ' ',

                                        newLocation);

            }

        }

        return keyEvent;

    }

    

    @Override
    public void keyPressed(KeyEvent keyEvent)

    

    {

        // The event is consumed first so the AWT focus system does not act on it; it is only
        // forwarded to the remote side.
        keyEvent.consume();

        showStatus();

        keyEvent = SettingsRegistry.keyEventFilter.normalizeKeyEvent(keyEvent);

        if (keyListener != null) {

            keyListener.keyPressed(keyEvent);

        }

        if (SettingsRegistry.fallbackKeyListener != null) {

            SettingsRegistry.fallbackKeyListener.keyPressed(keyEvent);

        }

        // The listeners see the remapped event even when the macro filter later takes it in.
        if (SettingsRegistry.keyEventFilter.toKeyCode(keyEvent) != 0) {

            return;

        }

        handleKey(keyEvent, getInputContext().getLocale());

    }

    

    @Override
    public void keyTyped(KeyEvent keyEvent)

    

    {

        handleKey(keyEvent, getInputContext().getLocale());

        keyEvent.consume();

    }

    

    @Override
    public void keyReleased(KeyEvent keyEvent)

    

    {

        keyEvent.consume();

        keyEvent = SettingsRegistry.keyEventFilter.normalizeKeyEvent(keyEvent);

        if (keyListener != null) {

            keyListener.keyReleased(keyEvent);

        }

        if (SettingsRegistry.fallbackKeyListener != null) {

            SettingsRegistry.fallbackKeyListener.keyReleased(keyEvent);

        }

        if (SettingsRegistry.keyEventFilter.toKeyCode(keyEvent) != 0) {

            return;

        }

        handleKey(keyEvent, getInputContext().getLocale());

    }

    

    /**
     * Copies the surface bounds into origin and extent and reads its scroll offset. Skipped when
     * there is no surface or bounds, so the hit tests then use the last values.
     */
    @Override
    public void syncBounds()

    

    {

        if (surface == null) {

            return;

        }

        Rectangle channelBounds = surface.getVisibleBounds();

        if (channelBounds == null) {

            return;

        }

        origin.x = channelBounds.x;

        origin.y = channelBounds.y;

        extent.width = channelBounds.width;

        extent.height = channelBounds.height;

        offset = surface.getOrigin();

    }

    

    @Override
    public void onReady()

    

    {

        if (app.canvasPanel.ready) {

            app.canvasPanel.sendInit((byte) 0);

            // Local view coordinates become remote ones by subtracting the view origin and adding
            // the scroll offset. For example raw 120 with origin 20 and offset 300 gives 400.
            app.canvasPanel.setTarget(rawMouseX - origin.x + offset.x,

                                          rawMouseY - origin.y + offset.y,

                                          rawMouseX - origin.x,

                                          rawMouseY - origin.y);

        }

    }

    

    /**
     * Despite its name, this passes the event to onPress on the handler. It clears button bits
     * (16, 8 and 4 map to 1, 4 and 2), and a click while uncalibrated takes the click point as the
     * calibration.
     */
    @Override
    public void mouseReleased(MouseEvent mouseEvent)

    

    {

        int mouseX = DisplayScale.toScaledX(mouseEvent.getX());

        int mouseY = DisplayScale.toScaledY(mouseEvent.getY());

        mouseEvent.consume();

        mouseHandler.onPress(slot, mouseEvent);

        int modifiers = mouseEvent.getModifiers();

        syncBounds();

        if (mouseX < origin.x || mouseX >= origin.x + extent.width

            || mouseY < origin.y

            || mouseY >= origin.y + extent.height) {

            return;

        }

        // Only one button bit is handled per event, checked in the order 16, 8, 4.
        if ((modifiers & 16) == 0) {

            if ((modifiers & 8) == 0) {

                if ((modifiers & 4) != 0) {

                    // -3, -5 and -2 clear bits 2, 4 and 1 respectively.
                    app.canvasPanel.flags &= -3;

                }

            } else {

                app.canvasPanel.flags &= -5;

            }

        } else {

            app.canvasPanel.flags &= -2;

        }

        if (app.canvasPanel.ready) {

            app.canvasPanel.sendReleaseAll();

        } else {

            int virtualX = mouseX - origin.x + offset.x;

            int virtualY = mouseY - origin.y + offset.y;

            app.canvasPanel.ready = true;

            if (app.canvasPanel.updateTable(virtualX,

                                                virtualY)) {

                app.canvasPanel.sendInit((byte) 0);

                app.canvasPanel.setTarget(virtualX, virtualY,

                                              mouseX - origin.x,

                                              mouseY - origin.y);

                app.mainWindow.toolPanel.setStatusText("");

            } else {

                app.mainWindow.toolPanel.setStatusText("Wrong position.");

            }

        }

    }

    

    void setFocusOnEnter(boolean focusOnEnter)

    

    {

        this.focusOnEnter = focusOnEnter;

    }

    /** The video settings dialog drags the picture while adjusting. */
    void setAdjusting(boolean adjusting)
    {
        dragging = adjusting;
    }

    /** The next click in the view is taken as the remote mouse's place (mouseReleased). */
    void calibrateMouse()
    {
        app.canvasPanel.sendClick();
    }

    

    /**
     * Despite its name, this passes the event to onRelease on the handler. It can take focus and
     * sets button bits, but only when the panel owns focus and no button is already held.
     */
    @Override
    public void mouseEntered(MouseEvent mouseEvent)

    

    {

        mouseEvent.consume();

        int mouseX = DisplayScale.toScaledX(mouseEvent.getX());

        int mouseY = DisplayScale.toScaledY(mouseEvent.getY());

        if (focusOnEnter) {

            if (app.mainWindow.getOwner() != null) {

                app.mainWindow.getOwner().requestFocus();

            } else {

                JCs9k.getInstance().mainWindow.getActiveFrame().requestFocus();

            }

            ScreenPanel.focusMainView();

        }

        mouseHandler.onRelease(slot, mouseEvent);

        // Nothing below runs unless this panel already holds focus.
        if (!isFocusOwner()) {

            return;

        }

        int modifiers = mouseEvent.getModifiers();

        // An entry with any button held is ignored, so a drag into the panel does not press a
        // remote button.
        if ((modifiers & 16) > 0) {

            return;

        }

        if ((modifiers & 8) > 0) {

            return;

        }

        if ((modifiers & 4) > 0) {

            return;

        }

        syncBounds();

        if (mouseX < origin.x || mouseX >= origin.x + extent.width

            || mouseY < origin.y

            || mouseY >= origin.y + extent.height) {

            return;

        }

        if ((modifiers & 16) == 0) {

            if ((modifiers & 8) == 0) {

                if ((modifiers & 4) != 0) {

                    app.canvasPanel.flags |= 2;

                }

            } else {

                app.canvasPanel.flags |= 4;

            }

        } else {

            app.canvasPanel.flags |= 1;

        }

        if (app.canvasPanel.ready) {

            app.canvasPanel.sendInit((byte) 0);

            app.canvasPanel.setTarget(mouseX - origin.x + offset.x,

                                          mouseY - origin.y + offset.y,

                                          mouseX - origin.x,

                                          mouseY - origin.y);

            System.out.print("");

        } else {

            app.mainWindow.toolPanel.setStatusText("Locate the remote mouse, click it.");

        }

    }

    

    @Override
    public void mouseClicked(MouseEvent mouseEvent)

    

    {

        mouseEvent.consume();

        mouseHandler.onClick(slot, mouseEvent);

        if (secondaryMouseHandler != null) {

            secondaryMouseHandler.onClick(slot, mouseEvent);

        }

        requestFocus();

    }

    

    /**
     * Despite its name, this passes the event to onEnter on the handler. It sets button bits in
     * the same order as mouseReleased, and a press while calibrated cancels calibration.
     */
    @Override
    public void mousePressed(MouseEvent mouseEvent)

    

    {

        int mouseX = DisplayScale.toScaledX(mouseEvent.getX());

        int mouseY = DisplayScale.toScaledY(mouseEvent.getY());

        mouseEvent.consume();

        mouseHandler.onEnter(slot, mouseEvent);

        int modifiers = mouseEvent.getModifiers();

        syncBounds();

        if (mouseX < origin.x || mouseX >= origin.x + extent.width

            || mouseY < origin.y

            || mouseY >= origin.y + extent.height) {

            return;

        }

        if ((modifiers & 16) == 0) {

            if ((modifiers & 8) == 0) {

                if ((modifiers & 4) != 0) {

                    app.canvasPanel.flags |= 2;

                }

            } else {

                app.canvasPanel.flags |= 4;

            }

        } else {

            app.canvasPanel.flags |= 1;

        }

        if (app.canvasPanel.ready) {

            app.canvasPanel.sendReleaseAll();

        }

    }

    

    @Override
    public void mouseExited(MouseEvent mouseEvent)
    {

        mouseEvent.consume();

        mouseHandler.onExit(slot, mouseEvent);

        mouseOut = true;

    }

    

    @Override
    public void mouseDragged(MouseEvent mouseEvent)

    

    {

        mouseEvent.consume();

        int mouseX = DisplayScale.toScaledX(mouseEvent.getX());

        int mouseY = DisplayScale.toScaledY(mouseEvent.getY());

        mouseHandler.onDrag(slot, mouseEvent);

        if (app.canvasPanel.ready) {

            app.canvasPanel.setTarget(mouseX - origin.x + offset.x,

                                          mouseY - origin.y + offset.y,

                                          mouseX - origin.x,

                                          mouseY - origin.y);

        }

    }

    

    /**
     * Stores the pointer position for edge scrolling and sends it to the remote side when it is
     * inside the view and calibrated.
     */
    @Override
    public void mouseMoved(MouseEvent mouseEvent)

    

    {

        int mouseX = DisplayScale.toScaledX(mouseEvent.getX());

        int mouseY = DisplayScale.toScaledY(mouseEvent.getY());

        showStatus();

        mouseEvent.consume();

        mouseHandler.onMove(slot, mouseEvent);

        rawMouseX = mouseX; // store mouse x 

        this.mouseX = mouseX;

        rawMouseY = mouseY; // store mouse y 

        this.mouseY = mouseY;

        syncBounds();

        // send mouse move command 

        if (mouseX < origin.x || mouseX >= origin.x + extent.width

            || mouseY < origin.y

            || mouseY >= origin.y + extent.height) {

            // Leaving the view is recorded so the first move back sends mouse command 0 before the
            // new position.
            mouseOutOfView = true;

            mouseEvent.consume();

            return;

        }

        if (app.canvasPanel.ready) {

            if (mouseOutOfView) {

                app.canvasPanel.sendInit((byte) 0);

                mouseOutOfView = false;

            }

            app.canvasPanel.setTarget(mouseX - origin.x + offset.x,

                                          mouseY - origin.y + offset.y,

                                          mouseX - origin.x,

                                          mouseY - origin.y);

        } else {

            app.mainWindow.toolPanel.setStatusText("Mouse NOT calibrated");

        }

        mouseOut = false;

        mouseEvent.consume();

    }

    

    @Override
    public void onLutChanged(char[] labelValue)

    

    {

        surface.setChars(0, labelValue);

    }

    

    @Override
    public void onScaledLutChanged(char[] descValue)

    

    {

        surface.appendChars(0, descValue);

    }

    

    @Override
    public void onModeChanged(boolean enabledState)

    

    {

        surface.setLayerFlag(0, enabledState);

    }

    

    /**
     * The table is sized from the first call only; later data must have the same number of rows
     * and at least as many columns, and every row is read up to the width of row 0.
     */
    @Override
    public void onPointsChanged(int[][] curveValues)

    

    {

        if (stateTable == null) {

            stateTable = new int[curveValues.length][curveValues[0].length];

        }

        for (int rowIndex = 0; rowIndex < curveValues.length; ++rowIndex) {

            for (int colIndex = 0; colIndex < curveValues[0].length;

                     ++colIndex) {

                stateTable[rowIndex][colIndex] = curveValues[rowIndex][colIndex];

            }

        }

    }

    

    @Override
    public int[][] getPoints()

    

    {

        return stateTable;

    }

    

    @Override
    public void setPixel(int x, int y, int d)

    

    {

        surface.setColorOffset(0, x, y, d);

    }

    

    @Override
    public void finish()

    

    {

        surface.activateLayer(0);

    }

    

    @Override
    public void mouseWheelMoved(MouseWheelEvent wheelEvent)

    

    {

        app.canvasPanel.sendWheel(wheelEvent.getWheelRotation());

    }

    

    /**
     * States 3 and 4 from another user show an occupied message, state 5 from this user turns on
     * view-only mode for good, and state 0 clears the status.
     */
    @Override
    public void onItemUpdate(int state, ChatUser initiator)

    

    {

        if (viewOnly) {

            statusText = "View only";

        }

        if (!initiator.isSelf() && state == 3) {

            statusText = initiator + " occupied KVM";

            showStatus();

        }

        if (!initiator.isSelf() && state == 4) {

            statusText = initiator + " occupied KM";

            showStatus();

        }

        if (initiator.isSelf() && state == 5) {

            viewOnly = true;

            statusText = "View only";

            showStatus();

        }

        if (state == 0) {

            statusText = null;

            clearStatus();

        }

    }

    

    /**
     * The label width is the text width plus 2 pixels on each side. Each call restarts the 3 s
     * timer, so the status stays up while there is activity.
     */
    public synchronized void showStatus()

    

    {

        if (statusText == null) {

            return;

        }

        boolean updateNeeded = false;

        if (!statusText.equals(surface.getStatusLabel().getText())) {

            surface.getStatusLabel().getSize().width

                = 2 + surface.getStatusLabel().measureText(statusText) + 2;

            surface.getStatusLabel().setText(statusText);

            updateNeeded = true;

        }

        if (updateNeeded || surface.getStatusLabel().needsRedraw()) {

            surface.refreshMain();

        }

        if (statusTimer.isRunning()) {

            statusTimer.restart();

        } else {

            statusTimer.start();

        }

    }

    

    public synchronized void clearStatus()

    

    {

        surface.flushMain();

        statusTimer.stop();

    }

    

    /**
     * Returns 2 for Japanese and 1 for German layouts, otherwise 0, and sets the char mapper to
     * match.
     */
    public int selectLayout()

    

    {

        String langCode

            = getInputContext().getLocale().getLanguage();

        layout = defaultLayout;

        if (langCode.equals("ja")) {

            layout = japaneseLayout;

            return 2;

        } else {

            if (langCode.equals("de")) {

                layout = germanLayout;

                return 1;

            }

        }

        return 0;

    }

    

    /**
     * Encodes the key into its network bytes and feeds them one at a time to the macro matcher.
     * Returns a macro index, -2 for a partial match or -1 for no match.
     */
    int sendKeyCode(int keyAction, KeyEvent keyEvent)

    

    {

        int macroIndex = -1;

        byte[] keyBytes = new byte[2];

        keyBytes[1] = 0;

        byte keyBuffer[] = new byte[128];

        int bufferCount = 0;

        int keyChar = keyEvent.getKeyCode();

        if (keyAction == 0) {

            bufferCount = app.networkThread.getPressPacket(keyChar, 0,

                keyBuffer);

        } else {

            bufferCount = app.networkThread.getReleasePacket(keyChar, 0,

                keyBuffer);

        }

        // A partial match older than 2 s is dropped before new bytes are matched.
        if (sequenceStart != 0L) {

            if (System.currentTimeMillis() - sequenceStart > 2000L) {

                System.out.println("time out2");

                sequenceStart = 0L;

                for (int i = 0; i < keySequences.size(); i++)

                    ((PacketEntry) keySequences.get(i)).reset();

            }

        }

        for (int i = 0; i < bufferCount; i++) {

            keyBytes[0] = keyBuffer[i];

            macroIndex = matchSequence(keyBytes);

            switch (macroIndex) {

                // no match 

                case -1:

                    sequenceStart = 0L;

                    for (int j = 0; j < keySequences.size(); j++) {

                        ((PacketEntry) keySequences.get(j)).reset();

                    }

                    break;

                // sequence partially matches a macro key 

                case -2:

                    if (sequenceStart == 0L) {

                        sequenceStart = System.currentTimeMillis();

                    }

                    break;

                // a macro's key sequence has matched completely 

                default :

                    // A full match only counts if the sequence began within 2 s. When the match
                    // ends on its first key, sequenceStart is 0 and the elapsed time is huge, so
                    // that match is dropped.
                    if (System.currentTimeMillis() - sequenceStart > 2000L) {

                        System.out.println("time out1");

                        sequenceStart = 0L;

                        for (int j = 0; j < keySequences.size(); j++) {

                            ((PacketEntry) keySequences.get(j)).reset();

                        }

                        macroIndex = -1;

                    } else {

                        sequenceCount++;

                    }

                    return macroIndex;

            }

        }

        return macroIndex;

    }

    

    /**
     * Moves every outgoing macro sequence forward by one byte. A complete match wins over a
     * partial one; if several complete, the last one found wins.
     */
    int matchSequence(byte[] keyBytes)

    

    {

        int macroIndex = -1;

        keySequences = MacroManager.getInstance().getPackets();

        if (keySequences == null || keySequences.size() == 0) {

            return macroIndex;

        }

        int completeIndex = -1;

        for (int i = 0; i < keySequences.size(); i++) {

            int matchCount = 0;

            PacketEntry packetEntry = (PacketEntry) keySequences.get(i);

            matchCount = matchSequenceStep(packetEntry, keyBytes,

                packetEntry.offset);

            if (matchCount == 0) {

                packetEntry.reset();

            } else {

                macroIndex = -2;

                packetEntry.offset = matchCount;

                // payload[0] holds the sequence length and payload[1] the low byte of the sum of
                // its bytes. The sum collected in size must match it as a check.
                if (packetEntry.offset == packetEntry.payload[0]) {

                    if ((packetEntry.size & 0xFF)

                        == (packetEntry.payload[1] & 0xFF)) {

                        completeIndex = keySequences.indexOf(packetEntry);

                    }

                    packetEntry.reset();

                }

            }

        }

        if (completeIndex != -1) {

            return completeIndex;

        }

        return macroIndex;

    }

    

    /**
     * Compares the input bytes (ended by a 0 byte) with the entry payload after its 2 header
     * bytes, starting at offset. Returns the new offset, or 0 on a mismatch.
     */
    int matchSequenceStep(PacketEntry keyBuffer,

                                            byte[] inputKeyCodes, int offset)

    

    {

        int matchOffset = 0;

        byte[] entryBytes = keyBuffer.payload;

        if (entryBytes == null) {

            return matchOffset;

        }

        int entryLen = entryBytes.length;

        if (keyBuffer.offset > entryLen) {

            return matchOffset;

        }

        matchOffset = offset;

        int prefixBytes = 2;

        for (int i = 0; inputKeyCodes[i] != 0; i++) {

            if (inputKeyCodes[i] != entryBytes[prefixBytes + matchOffset]) {

                matchOffset = 0;

                break;

            }

            matchOffset++;

            keyBuffer.size += inputKeyCodes[i] & 0xFF;

            if (matchOffset == entryLen) {

                break;

            }

        }

        return matchOffset;

    }

}
