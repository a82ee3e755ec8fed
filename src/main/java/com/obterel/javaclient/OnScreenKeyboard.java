/*
 * A non-modal dialog that hosts a VirtualKeyboard panel and routes the panel's key events. With a
 * KeyDispatcher, events go to the dispatcher and the viewer frame regains focus after each
 * release. Without one, events go to the keyTarget listener. The panel is added and sized only on
 * the first showKeyboard call that manages to load its icons; later calls return at once because
 * shown stays true. toggleWidth switches between the narrow and wide widths at a fixed height.
 * getInstance keeps one shared instance with no owner and no dispatcher.
 */
package com.obterel.javaclient;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.JDialog;

public class OnScreenKeyboard extends JDialog implements KeyListener
{
    static OnScreenKeyboard instance;
    public VirtualKeyboard keyboardPanel;
    String layoutName;
    Locale locale;
    boolean shown;
    ViewerFrame owner;
    KeyDispatcher keyHandler;
    /** Where the keys go when there is no KeyDispatcher: the second knproduct client's view. */
    public KeyListener keyTarget;
    /**
     * Filled on the first showKeyboard call only when still null, so a value set beforehand is
     * used as is.
     */
    Point location;
    int sizeOffset;
    int narrowWidth;
    int wideWidth;
    int height;
    /**
     * True while the dialog is at wideWidth and false at narrowWidth, which is where it starts.
     */
    boolean collapsed;
    static final int LAYOUT_ID = 17752;
    static 
    {
        OnScreenKeyboard.instance = null;
    }
    
    OnScreenKeyboard(final ViewerFrame owner, final KeyDispatcher keyHandler) {
        super(owner, "On-screen Keyboard", false);
        this.layoutName = null;
        this.locale = new Locale("en", "US");
        this.shown = false;
        this.location = null;
        this.narrowWidth = 423;
        this.wideWidth = 639;
        this.height = 224;
        this.collapsed = false;
        this.owner = owner;
        this.keyboardPanel = new VirtualKeyboard(owner);
        this.keyHandler = keyHandler;
    }
    
    /** The second knproduct client's keyboard (it has no KeyDispatcher), made on first use. */
    public static OnScreenKeyboard getInstance() {
        if (instance == null)
            instance = new OnScreenKeyboard(null, null);
        return instance;
    }

    /**
     * showKeyboard runs first so the panel is in place before setVisible. It does nothing once
     * shown is set.
     */
    public void toggleKeyboard(boolean visible) {
        showKeyboard();
        setVisible(visible);
    }

    public boolean isShown() {
        return this.shown;
    }
    
    public void showKeyboard() {
        if (this.shown) {
            return;
        }
        // When the icons fail to load, shown stays false and the next call tries again.
        if (!this.keyboardPanel.loadIcons()) {
            return;
        }
        this.shown = true;
        // With no ClientContext, or a negative index from the file store, language 1 is used.
        int languageIndex = ClientContext.getInstance() == null ? -1 : ClientContext.getInstance().getFileStore().getSoftKeyIndex();
        if (languageIndex < 0) {
            languageIndex = 1;
        }
        this.keyboardPanel.setKeyListener(this);
        this.keyboardPanel.setLanguageIndex(languageIndex);
        this.layoutName = this.keyboardPanel.getLanguageCode(languageIndex);
        this.keyboardPanel.switchButton.addMouseListener(new MouseClickHandler(this));
        // On Mac, all three sizes grow by 20 pixels, and only once, because this block runs only
        // on the first successful call.
        if (SystemUtils.isMac()) {
            this.narrowWidth += 20;
            this.wideWidth += 20;
            this.height += 20;
        }
        // 0 is DO_NOTHING_ON_CLOSE, so closing is left to the window listeners added below.
        this.setDefaultCloseOperation(0);
        this.getContentPane().add(this.keyboardPanel);
        this.setSize(this.narrowWidth, this.height);
        this.addWindowListener(new WindowCloseHandler(this));
        if (this.location == null) {
            // The owner's bounds are used, or the screen's when there is no owner, and wideWidth
            // is used even though the dialog opens at narrowWidth. Off Mac, for bounds at (0,0)
            // sized 1280 by 1024: x = 1280 - 639 - 0 - 20 = 621 and y = 1024 - 224 - 0 - 80 = 720.
            // Negative results are clamped to 0.
            final Rectangle bounds = owner != null ? owner.getBounds() : getGraphicsConfiguration().getBounds();
            int n = bounds.width - this.wideWidth - bounds.x - 20;
            int n2 = bounds.height - this.height - bounds.y - 80;
            if (n < 0) {
                n = 0;
            }
            if (n2 < 0) {
                n2 = 0;
            }
            this.location = new Point(n, n2);
        }
        this.setLocation(this.location);
        this.setResizable(false);
        this.addWindowListener(new InputLocaleHandler(this));
        // Because the dialog is not focusable, clicking its keys does not take keyboard focus from
        // other windows.
        this.setFocusable(false);
    }
    
    void clearKeys() {
        this.keyboardPanel.releaseLatchedKeys();
    }
    
    /**
     * Passes b2, b3 and b to the panel, in that order.
     */
    public void setModifiers(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5) {
        if (this.keyboardPanel != null) {
            this.keyboardPanel.setIndicatorVisibility(b2, b3, b);
        }
    }
    
    public void keyPressed(final KeyEvent keyEvent) {
        if (this.keyHandler == null) {
            this.keyTarget.keyPressed(keyEvent);
            return;
        }
        this.keyHandler.dispatchKey(keyEvent, this.locale, false);
    }
    
    public void keyReleased(final KeyEvent keyEvent) {
        if (this.keyHandler == null) {
            this.keyTarget.keyReleased(keyEvent);
            return;
        }
        this.keyHandler.dispatchKey(keyEvent, this.locale, false);
        // Focus returns to the viewer frame only after a release, so a press and release from the
        // panel end with the frame focused.
        this.owner.requestFocus();
    }
    
    public void keyTyped(final KeyEvent keyEvent) {
        this.handleKey(keyEvent);
    }
    
    /**
     * Returns false when there is no KeyDispatcher; otherwise the dispatcher decides from the key
     * code. For KEY_TYPED events, such as those from keyTyped, the key code is VK_UNDEFINED.
     */
    public boolean handleKey(final KeyEvent keyEvent) {
        return this.keyHandler != null && this.keyHandler.handleCommand(keyEvent.getKeyCode());
    }
    
    /**
     * Switches between narrow and wide, showing '>' on the switch button when narrow and '<' when
     * wide. Each call also toggles a modifier on the panel and gives the panel focus.
     */
    final void toggleWidth() {
        int n;
        if (this.collapsed) {
            n = this.narrowWidth;
            this.keyboardPanel.switchButton.setText(">");
        }
        else {
            this.keyboardPanel.switchButton.setText("<");
            n = this.wideWidth;
        }
        this.collapsed = !this.collapsed;
        this.setSize(n, this.height);
        this.keyboardPanel.toggleModifier();
        this.keyboardPanel.requestFocus();
    }
}
