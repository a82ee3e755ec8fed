/*
 * Owns the viewer's two top-level frames and a single layered pane that holds the canvas, the
 * toolbar and the overlay panels. The pane lives in whichever frame the windowed flag selects. The
 * constructor picks the starting mode and registers this object as the static instance. init must
 * run before any bounds work, because it builds the pane and the overlay manager. setWindowed
 * moves the pane between the frames and notifies status listeners before and after the move.
 * updateBounds re-lays the contents on the event thread.
 */
package unnamed;

import aten.OSDToolBar.OSDToolBar;
import com.obterel.javaclient.OnScreenKeyboard;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.image.BufferStrategy;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;


public class ViewerWindow
{

    public ViewerWindow(JCs9k conInstance)
    {
        viewerFrame = new JFrame("CC Viewer");
        fullFrame = new JFrame("CC Viewer");
        layeredPane = new JLayeredPane();
        bufferStrategy = null;
        useDefaultBounds = true;
        savedBounds = null;
        resizing = false;
        listeners = new EventListenerList();
        owner = null;
        lastSize = new Dimension();
        preferredWidth = 0;
        preferredHeight = 0;
        windowed = true;
        autoResize = true;
        connection = conInstance;
        started = false;
        canvasPanel = new CanvasPanel(conInstance);
        toolPanel = new ToolbarPanel(conInstance);
        sessionManager = ChatWindow.getInstance();
        instance = this;
        int nX = aten.AppState.windowX;
        int nY = aten.AppState.windowY;
        // 65535 in both coordinates selects the undecorated frame
        if(nX == 65535 && nY == 65535)
        {
            useDefaultBounds = true;
            windowed = true;
        } else
        {
            useDefaultBounds = false;
            windowed = false;
        }
        // The viewer frame starts undecorated, at the origin, with a 1x1 size. init later sizes
        // it, and the getX and getY offsets that init applies read this origin.
        viewerFrame.setUndecorated(true);
        viewerFrame.setLocation(0, 0);
        viewerFrame.setSize(1, 1);
    }

    public void addStatusListener(StatusListener el)
    {
        listeners.add(StatusListener.class, el);
    }

    public void removeStatusListener(StatusListener el)
    {
        listeners.remove(StatusListener.class, el);
    }

    void dispatchConfirm(StatusEvent e)
    {
        Object listenerList[] = listeners.getListenerList();
        // EventListenerList keeps a flat array of class/listener pairs: each even index holds the
        // class and the next slot holds the listener. Listeners are notified in registration
        // order.
        for(int i = 0; i < listenerList.length; i += 2)
        {
            if(listenerList[i] != StatusListener.class)
                continue;
            ((StatusListener)listenerList[i + 1]).onConfirm(e);
        }

    }

    void dispatchCancel(StatusEvent e)
    {
        Object listenerList[] = listeners.getListenerList();
        for(int i = 0; i < listenerList.length; i += 2)
        {
            if(listenerList[i] != StatusListener.class)
                continue;
            ((StatusListener)listenerList[i + 1]).onCancel(e);
        }

    }

    void dispatchClose(StatusEvent e)
    {
        Object listenerList[] = listeners.getListenerList();
        for(int i = 0; i < listenerList.length; i += 2)
        {
            if(listenerList[i] != StatusListener.class)
                continue;
            ((StatusListener)listenerList[i + 1]).onClose(e);
        }

    }

    public void setOwner(Window w)
    {
        owner = w;
    }

    public Window getOwner()
    {
        return owner;
    }

    public static JFrame getMainFrame()
    {
        if(instance == null)
            return null;
        else
            return instance.getActiveFrame();
    }

    public static ViewerWindow getInstance()
    {
        return instance;
    }

    public JFrame getActiveFrame()
    {
        if(windowed)
            return viewerFrame;
        else
            return fullFrame;
    }

    /**
     * Returns the same object as getActiveFrame, typed as a Container.
     */
    public Container getActiveContainer()
    {
        if(windowed)
            return viewerFrame;
        else
            return fullFrame;
    }

    public boolean isWindowed()
    {
        return windowed;
    }

    void fitFrameToScreen(JFrame frame)
    {
        if(windowed || canvasPanel.content.isActive())
            return;
        resizing = true;
        Insets borders = frame.getInsets();
        int wBorders = borders.left + borders.right;
        int hBorders = borders.top + borders.bottom;
        int width = wBorders + DisplayScale.fromScaledX(connection.viewSize.width);
        int height = hBorders + DisplayScale.fromScaledY(connection.viewSize.height);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        // Example: insets of 8+8 and 30+8, with a view that scales to 1024x768, give 1040x806. On
        // a 1280x1024 screen the caps are 1180x974, so the frame gets 1040x806 and the maximized
        // bounds start at (120, 109).
        int maxWidth = screenSize.width - 100;
        int maxHeight = screenSize.height - 50;
        // Each dimension takes the smaller of the content size and the screen size less 100 across
        // or less 50 down.
        if(width < maxWidth)
            maxWidth = width;
        if(height < maxHeight)
            maxHeight = height;
        frame.setSize(maxWidth, maxHeight);
        // Centering uses the uncapped size, so the offsets go negative for oversized content and
        // are clamped to 0; the maximized bounds keep the full content size.
        int x = (screenSize.width - width) / 2;
        int y = (screenSize.height - height) / 2;
        if(x < 0)
            x = 0;
        if(y < 0)
            y = 0;
        frame.setMaximizedBounds(new Rectangle(x, y, width, height));
        resizing = false;
    }

    void updateSize()
    {
        // A refit happens only in full-frame mode with inactive content, and only when the remote
        // view size differs from the size recorded on the previous call.
        if(!windowed && !canvasPanel.content.isActive() && (lastSize.width != connection.viewSize.width || lastSize.height != connection.viewSize.height))
        {
            // fitFrameToScreen runs between two DisplayScale.toggle calls, so its conversions of
            // the scaled size see the toggled state.
            DisplayScale.toggle();
            fitFrameToScreen(getActiveFrame());
            DisplayScale.toggle();
        }
        // The size is recorded on every call, even when no refit happens, so the next call
        // compares against the newest size.
        lastSize.width = connection.viewSize.width;
        lastSize.height = connection.viewSize.height;
        canvasPanel.content.checkSizeChange();
    }

    void refreshView()
    {
        canvasPanel.content.updateView(true);
    }

    public void setWindowed(boolean desired)
    {
        if(desired == windowed)
            return;
        StatusEvent statusEvent = new StatusEvent(this);
        // The event carries the requested mode in its handled field. Listeners get onConfirm
        // before the move and onCancel after it.
        statusEvent.handled = desired;
        dispatchConfirm(statusEvent);
        resizing = true;
        // Move the layered pane from the current frame to the other one
        Container oldContainer = getActiveContainer();
        windowed = desired;
        Container newContainer = getActiveContainer();
        // Adding the pane to the new content pane detaches it from its old parent, because an AWT
        // component can have only one parent.
        if(newContainer instanceof JFrame)
            ((JFrame)newContainer).getContentPane().add(layeredPane);
        else
            newContainer.add(layeredPane);
        newContainer.validate();
        setVisibleState(oldContainer.isVisible());
        // The first switch to the full frame, made while no bounds are recorded, sizes that frame
        // to the remote screen.
        if(!windowed && savedBounds == null)
            fitFrameToScreen((JFrame)newContainer);
        // If the connection's lock object is present, it is cast to a dialog and hidden during the
        // switch.
        JDialog dialog = (JDialog)connection.lock;
        if(dialog != null)
            dialog.setVisible(false);
        if(oldContainer instanceof JFrame)
            ((JFrame)oldContainer).getContentPane().removeAll();
        else
            oldContainer.removeAll();
        oldContainer.setVisible(false);
        updateBounds();
        newContainer.validate();
        try
        {
            // Carries the input method locale over to the new frame. Any failure, such as a
            // missing input context, is ignored, and the switch still completes.
            Locale locale = oldContainer.getInputContext().getLocale();
            newContainer.getInputContext().selectInputMethod(locale);
        }
        catch(Exception e)
        {
        }
        resizing = false;
        dispatchCancel(statusEvent);
    }

    /**
     * init uses these values only if both are nonzero, so this must be called before init.
     */
    public void setPreferredSize(int width, int height)
    {
        preferredWidth = width;
        preferredHeight = height;
    }

    private void saveSettings()
    {
        // inputState must already hold the on-screen keyboard and canvasPanel must already be
        // initialized, because both are published here; init orders its calls to meet this.
        aten.Setting.SettingsRegistry.keyListener = inputState;
        aten.Setting.SettingsRegistry.component = canvasPanel.content.screenView;
        // run on its own (no shell), the view is its own key filter
        if(aten.Setting.SettingsRegistry.keyEventFilter == null)
            aten.Setting.SettingsRegistry.keyEventFilter = canvasPanel.content.screenView;
        // the macro dialog (aten.Macro) opens over the view and plays its keys through the soft
        // keyboard, whose keys, as the on-screen keyboard's, go to the view
        aten.AppState.mainComponent = canvasPanel.content.screenView;
        aten.OSDToolBar.SoftKeyboardManager.getInstance().start();
        inputState.keyTarget = canvasPanel.content.screenView;
    }

    public void init()
    {
        inputState = OnScreenKeyboard.getInstance();
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so closing the viewer frame has no default
        // effect; only the full frame gets a CloseListener.
        viewerFrame.setDefaultCloseOperation(0);
        fullFrame.addWindowListener(new CloseListener(this));
        started = false;
        layeredPane.setLayout(null);
        canvasPanel.init();
        saveSettings();
        toolPanel.initComponents();
        sessionManager.initialize();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;
        // The full frame is capped at 750x550: a 1920x1080 screen gives 750x550, while a 640x480
        // screen keeps 640x480.
        if(screenSize.width > 750)
            width = 750;
        if(screenSize.height > 550)
            height = 550;
        fullFrame.setSize(width, height);
        Container container = viewerFrame;
        // A preferred size replaces the screen size. Adding and then subtracting the frame
        // position leaves exactly preferredWidth by preferredHeight; otherwise the viewer frame
        // fills the screen less its position.
        if(preferredWidth != 0 && preferredHeight != 0)
        {
            screenSize.width = preferredWidth + container.getX();
            screenSize.height = preferredHeight + container.getY();
        }
        screenSize.width -= container.getX();
        screenSize.height -= container.getY();
        viewerFrame.getContentPane().add(layeredPane);
        container.setSize(screenSize);
        // Centers the toolbar on the bottom edge: a 1280x1024 area and a 400x40 toolbar put it at
        // (440, 984).
        toolPanel.setLocation((screenSize.width - toolPanel.getSize().width) / 2, screenSize.height - toolPanel.getSize().height);
        canvasPanel.setBounds(0, 0, screenSize.width, screenSize.height);
        // Optional shared panels go into layers above the default layer, so they stay over the
        // canvas and toolbar, which are added below at the default layer.
        if(aten.AppState.modalPanel != null)
            layeredPane.add(aten.AppState.modalPanel, new Integer(JLayeredPane.MODAL_LAYER.intValue()));
        if(aten.AppState.dragPanel != null)
            layeredPane.add(aten.AppState.dragPanel, new Integer(JLayeredPane.DRAG_LAYER.intValue()));
        if(aten.AppState.infoPanel != null)
            layeredPane.add(aten.AppState.infoPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
        if(OSDToolBar.iconButton != null)
            layeredPane.add(OSDToolBar.iconButton, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
        if(aten.AppState.menuPanel != null)
            layeredPane.add(aten.AppState.menuPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
        if(aten.AppState.toolPanel != null)
            layeredPane.add(aten.AppState.toolPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
        layeredPane.add(canvasPanel);
        layeredPane.add(toolPanel);
        JPanel panel = new JPanel();
        layeredPane.add(panel);
        layeredPane.moveToBack(panel);
        layeredPane.setSize(screenSize);
        canvasPanel.content.setSize(screenSize);
        canvasPanel.content.screenView.setSize(screenSize);
        container.validate();
        viewerFrame.setLocation(0, 0);
        fullFrame.setLocationRelativeTo(null);
        // The icon is loaded through AboutDialog's class, so the same
        // unnamed/resources/images/logo.jpg image serves as the icon for both frames.
        URL iconURL = AboutDialog.class.getResource("resources/images/logo.jpg");
        ImageIcon icon = new ImageIcon(iconURL);
        viewerFrame.setIconImage(icon.getImage());
        fullFrame.setIconImage(icon.getImage());
        // The overlay manager is created only here. updateBounds, setWindowed and ResizeListener
        // all use it, so none of them may run before init.
        overlayManager = new OverlayManager(layeredPane, connection);
        overlayManager.setOverlay(toolPanel);
        JInternalFrame iframe = new JInternalFrame();
        layeredPane.add(iframe);
        layeredPane.moveToBack(iframe);
        viewerFrame.addWindowListener(new ActivateListener(this));
        fullFrame.addWindowListener(new DeactivateListener(this));
        fullFrame.addComponentListener(new ResizeListener(this));
    }

    void refreshLayers()
    {
        if(canvasPanel.content.screenView != null)
            canvasPanel.content.screenView.refreshView();
    }

    public void updateBounds()
    {
        // The recorded bounds let ResizeListener skip a resize that changes nothing, and a null
        // value makes setWindowed refit the full frame.
        savedBounds = layeredPane.getBounds();
        canvasPanel.setBounds(savedBounds);
        toolPanel.keepOnScreen(savedBounds);
        // Swing work must run on the event dispatch thread. When called from another thread,
        // LayoutUpdater repeats these steps there and this call blocks until they finish; failures
        // are printed, not rethrown.
        if(SwingUtilities.isEventDispatchThread())
        {
            overlayManager.refresh();
            canvasPanel.content.resizeTo(canvasPanel.getBounds());
            connection.inputHandler.sendResolutionRequest(true);
            if(!canvasPanel.content.active)
                SwingUtilities.updateComponentTreeUI(canvasPanel);
        } else
        {
            try
            {
                SwingUtilities.invokeAndWait(new LayoutUpdater(this));
            }
            catch(InterruptedException ie)
            {
                ie.printStackTrace();
            }
            catch(InvocationTargetException te)
            {
                te.printStackTrace();
            }
        }
    }

    public void setVisibleState(boolean visible)
    {
        // Shows or hides only the active frame, then fits the canvas to the layered pane.
        Container container = getActiveContainer();
        container.setVisible(visible);
        Rectangle bounds = layeredPane.getBounds();
        canvasPanel.setBounds(bounds);
        canvasPanel.validate();
    }

    public void enterFullScreen()
    {
        // Clearing the flag first defeats the early return in setWindowed, so the pane always
        // moves into the viewer frame and takes the full frame's visibility. Clearing the bounds
        // afterwards makes the next switch to the full frame refit it.
        windowed = false;
        setWindowed(true);
        savedBounds = null;
    }

    public void shutdown()
    {
        // sessionManager is set to null afterwards, so a repeated call skips disposeWindow.
        if(sessionManager != null)
            sessionManager.disposeWindow();
        canvasPanel.refresh();
        sessionManager = null;
        JFrame frame = getActiveFrame();
        frame.dispose();
        // In run mode 2, the active frame also loses every component listener, such as the
        // ResizeListener on the full frame.
        if(connection.getRunMode() == 2)
        {
            Container container = getActiveContainer();
            ComponentListener listeners[] = container.getComponentListeners();
            for(int i = 0; i < listeners.length; i++)
                container.removeComponentListener(listeners[i]);

        }
    }

    public JCs9k connection;
    JFrame viewerFrame;
    private JFrame fullFrame;
    private boolean started;
    public CanvasPanel canvasPanel;
    public ToolbarPanel toolPanel;
    JTabbedPane tabs;
    public JLayeredPane layeredPane;
    OverlayManager overlayManager;
    ChatWindow sessionManager;
    OnScreenKeyboard inputState;
    BufferStrategy bufferStrategy;
    private static ViewerWindow instance = null;
    boolean useDefaultBounds;
    /**
     * Holds the layered pane's bounds from the last updateBounds; it is null before that call and
     * after enterFullScreen.
     */
    Rectangle savedBounds;
    boolean resizing;
    protected EventListenerList listeners;
    private Window owner;
    Dimension lastSize;
    private int preferredWidth;
    private int preferredHeight;
    /**
     * Selects the active frame: true selects viewerFrame and false selects fullFrame. The
     * constructor sets it from the stored window coordinates.
     */
    boolean windowed;
    boolean autoResize;
}
