package aten.OSDToolBar;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import aten.AppState;
import aten.Setting.KeyInputHandler;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.utils.Data.SoftKeyboardUIData;

/**
 * Hosts the on-screen keyboard in a modeless dialog over the view. Keys clicked on it go to the
 * view's key listener; keys and lock LEDs reported by the view are shown on it.
 */
public class SoftKeyboardManager implements KeyInputHandler, KeyListener, ActionListener
{
    private static SoftKeyboardManager instance = null;
    public VirtualKeyboard panel = new VirtualKeyboard();
    JDialog dialog = null;
    Frame parentFrame = null;
    Point location = null;
    boolean started = false;
    boolean expanded = false;
    boolean dialogWasVisible = false;
    int narrowWidth = 423;
    int wideWidth = 639;
    int height = 224;

    public static SoftKeyboardManager getInstance()
    {
        if (instance == null)
            instance = new SoftKeyboardManager();
        return instance;
    }

    /**
     * Builds the keys once; nothing is built, and a later call retries, while the key pictures are
     * missing.
     */
    public void start()
    {
        if (started || !panel.loadIcons())
            return;
        started = true;
        panel.setKeyListener(this);
        panel.toggleButton.addActionListener(this);
        // the keyboard type and language saved last time (ModeStore) lay out the keys
        VSData saved = SettingsRegistry.videoSettings;
        panel.setLanguageIndex(saved == null ? 0 : saved.softkeyboardOSIdx);
        panel.setLayoutIndex(saved == null ? 1 : saved.softkeyboardindex);
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isOpen()
    {
        return dialog != null && dialog.isVisible();
    }

    public void setOpen(boolean open)
    {
        if (!open) {
            if (dialog != null) {
                location = dialog.getLocation();
                dialog.setVisible(false);
            }
            return;
        }
        start();
        if (dialog == null) {
            Component root = SwingUtilities.getRoot(AppState.mainComponent);
            parentFrame = (root instanceof Frame) ? (Frame) root : null;
            dialog = new JDialog(parentFrame, "On-screen Keyboard", false);
            dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            dialog.getContentPane().add(panel);
            dialog.setResizable(false);
            dialog.setFocusableWindowState(false);
            resize();
            if (location == null && root != null) {
                // Near the lower right of the view, clamped at 0.
                Rectangle bounds = root.getBounds();
                location = new Point(Math.max(0, bounds.width - wideWidth - bounds.x - 20),
                        Math.max(0, bounds.height - height - bounds.y - 80));
            }
            if (location != null)
                dialog.setLocation(location);
        }
        dialog.setVisible(true);
    }

    private void resize()
    {
        int width = expanded ? wideWidth : narrowWidth;
        if (panel.isFullLayout())
            width += 54;
        dialog.setSize(width, height);
    }

    /** The width button shows or hides the numeric keypad. */
    public void actionPerformed(ActionEvent e)
    {
        expanded = !expanded;
        panel.toggleButton.setText(expanded ? "<" : ">");
        if (dialog != null)
            resize();
    }

    public static void beforeScreenModeChange()
    {
        SoftKeyboardManager keyboard = getInstance();
        keyboard.dialogWasVisible = keyboard.isOpen();
        if (keyboard.dialog != null)
            keyboard.dialog.setVisible(false);
    }

    /**
     * The view may now sit in another frame; the dialog is made again over it when it was open.
     */
    public static void afterScreenModeChange()
    {
        SoftKeyboardManager keyboard = getInstance();
        if (keyboard.dialog == null || !keyboard.dialogWasVisible)
            return;
        Component root = SwingUtilities.getRoot(AppState.mainComponent);
        if (root != keyboard.parentFrame) {
            keyboard.location = keyboard.dialog.getLocation();
            keyboard.dialog.getContentPane().remove(keyboard.panel);
            keyboard.dialog.dispose();
            keyboard.dialog = null;
        }
        keyboard.setOpen(true);
    }

    public SoftKeyboardUIData getUIData()
    {
        SoftKeyboardUIData data = new SoftKeyboardUIData();
        if (dialog != null) {
            data.x = dialog.getX();
            data.y = dialog.getY();
        }
        data.visible = isOpen();
        data.bExpand = expanded;
        if (started)
            data.idxLang = panel.getSoftKeyboardIndex();
        return data;
    }

    public void restoreState(SoftKeyboardUIData data)
    {
        if (data == null)
            return;
        start();
        location = new Point(data.x, data.y);
        if (started)
            panel.setLanguage(data.idxLang);
        if (expanded != data.bExpand)
            actionPerformed(null);
        setOpen(data.visible);
        if (dialog != null)
            dialog.setLocation(location);
    }

    /** A key pressed in the view lights the same key here. */
    public void handleKeyEvent(KeyEvent e, boolean down)
    {
        if (started)
            panel.handleKeyEvent(e, down);
    }

    /**
     * The device's lock states, in the order num, caps, scroll, then two more (kana, romaji): shown
     * here and on the toolbar's LED buttons.
     */
    public void setModifierState(boolean num, boolean caps, boolean scroll, boolean b4, boolean b5)
    {
        if (started)
            panel.setModifierState(caps, scroll, num, b4, b5);
        OSDToolBar.getInstance().setTrailingButtons(num, caps, scroll);
    }

    public void keyPressed(KeyEvent e)
    {
        if (SettingsRegistry.keyListener != null)
            SettingsRegistry.keyListener.keyPressed(e);
    }

    public void keyReleased(KeyEvent e)
    {
        if (SettingsRegistry.keyListener != null)
            SettingsRegistry.keyListener.keyReleased(e);
    }

    public void keyTyped(KeyEvent e)
    {
        if (SettingsRegistry.keyListener != null)
            SettingsRegistry.keyListener.keyTyped(e);
    }
}
