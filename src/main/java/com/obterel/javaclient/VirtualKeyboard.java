/*
 * Draws an on-screen keyboard as overlapping images and turns mouse clicks on it into synthetic
 * key events for one registered KeyListener. loadIcons fetches the images and then calls
 * buildLayout, which fills a table of key rectangles with codes, stacks the overlay labels and
 * attaches the mouse and selector listeners. Clicks are hit-tested against the keys table and sent
 * through sendKeyEvent and fireKeyEvent, which also run a key-repeat timer. Toggle-type keys stay
 * latched in latchedKeys until they are clicked again or releaseLatchedKeys runs. handleKeyEvent
 * mirrors outside key events onto the same highlights and resends them.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * A JDesktopPane holds the absolutely positioned, overlapping labels. Within one layer, a
 * component added earlier is painted above one added later, and buildLayout relies on this.
 */
public class VirtualKeyboard extends JDesktopPane {

    /**
     * Placements of toggle keys latched by mouse clicks. handleMouseClick adds to it, and
     * releaseLatchedKeys sends a release for each entry whose highlight label is still visible.
     * Entries are never removed by releaseLatchedKeys, so an entry whose label is hidden does
     * nothing.
     */
    public java.util.Vector latchedKeys = new java.util.Vector();
    /**
     * The most recent event built by fireKeyEvent, recorded whether or not a listener is set.
     */
    KeyEvent lastEvent;
    boolean modifierOn = false;
    /**
     * Its getState() supplies the modifier mask stamped on every synthetic KeyEvent. The mask is
     * read at the moment each event is built, so later changes do not affect events already sent.
     */
    public KeyModifierState modifiers = new KeyModifierState();
    /**
     * Read only by updateImeKey to choose the code of keys[0]. Changing it has no effect until
     * that method runs.
     */
    public boolean imeOn = false;

    int modifierState = KEY_TYPE_NORMAL;

    public JButton switchButton = new JButton();

    /**
     * Key codes used in events for keys that buildLayout places without a KeyEvent VK constant:
     * ISO_LESS_GREATER at entry 42, LEFT_WINDOWS at 89, RIGHT_WINDOWS at 60, KEY_MENU at 61, and
     * KEY_SPECIAL_6 to KEY_SPECIAL_8 at 111 to 113.
     */
    public static final int KEY_NONE = 0x0000;
    public static final int LEFT_WINDOWS = 0x4701;
    public static final int RIGHT_WINDOWS = 0x4702;
    public static final int KEY_MENU = 0x020D;
    public static final int RIGHT_SHIFT = 0x470A;
    public static final int RIGHT_ALT = 0x470B;
    public static final int RIGHT_CONTROL = 0x470C;
    public static final int KEY_SPECIAL_6 = 0x4600;
    public static final int KEY_SPECIAL_7 = 0x4601;
    public static final int KEY_SPECIAL_8 = 0x4602;
    public static final int KEY_SPECIAL_9 = 0x4603;
    public static final int KEY_SPECIAL_10 = 0x4620;
    public static final int KEY_SPECIAL_11 = 0x4705;
    public static final int KEY_SPECIAL_12 = 0x4706;
    public static final int KEY_SPECIAL_13 = 0x4707;
    public static final int ISO_LESS_GREATER = 0x4708;
    public static final int KEY_SPECIAL_15 = 0x4709;
    public static final int KEY_SPECIAL_16 = 0x4712;

    /**
     * Key types. On a press, fireKeyEvent restarts the repeat timer for TOGGLE, stops it for
     * NORMAL and leaves it alone for MODIFIER; a TOGGLE release also stops it. handleMouseClick
     * latches entries whose type field equals TOGGLE.
     */
    public static final int KEY_TYPE_NORMAL = 0;
    public static final int KEY_TYPE_TOGGLE = 1;
    public static final int KEY_TYPE_MODIFIER = 2;

    /**
     * Overlay labels placed over the keyboard image. pressedHighlight is shared by most keys, so
     * only one ordinary key shows as pressed at a time. The modifier keys each have their own
     * label, so several of them can stay lit together.
     */
    public JLabel keyboardBackground = new JLabel();
    public JLabel keyHighlight = new JLabel();
    public JLabel enterHighlight = new JLabel();
    public JLabel pressedHighlight = new JLabel();
    public JLabel shiftHighlight = new JLabel();
    public JLabel topRightKeyLabel = new JLabel();
    public JLabel numpadKeyLabel = new JLabel();
    public JLabel keypadBackground = new JLabel();
    public JLabel capsLockLabel = new JLabel();
    public JLabel ctrlLabel = new JLabel();
    public JLabel rightCtrlLabel = new JLabel();
    public JLabel leftFnLabel = new JLabel();
    public JLabel rightFnLabel = new JLabel();
    public JLabel leftShiftLabel = new JLabel();
    public JLabel rightShiftLabel = new JLabel();
    public JLabel shiftedLabel = new JLabel();
    public JLabel leftAltLabel = new JLabel();
    public JLabel rightAltLabel = new JLabel();
    public JPanel keyPanel = new JPanel();

    /**
     * Not consulted by getSelectedLocale, which builds its own Locale from the selector index.
     */
    public Locale[] locales = new Locale[] { new Locale("en", "US"), new Locale("ja", "JP") };

    /**
     * The only receiver of synthetic events. While it is null, fireKeyEvent still builds the event
     * but delivers nothing and leaves the repeat timer untouched; sendTypedKey sends nothing.
     */
    public KeyListener keyListener = null;

    /**
     * Both arrays hold 114 slots, matching indices 0 to 113 used in buildLayout. buildLayout fills
     * baseKeys and puts a new LabelPlacement in every keys slot. Hit-testing, hover, highlighting
     * and updateImeKey all read keys, and refer to fixed positions such as 27 and 40 (the two
     * Enter rectangles) and 41, 54, 59, 62, 88 and 90 (the modifiers).
     */
    LabelPlacement[] baseKeys = new LabelPlacement[114];
    LabelPlacement[] keys = new LabelPlacement[114];
    public int lastPressedIndex;
    public int pendingIndex;
    public String[] keyLabels = new String[10];
    public int keyIndex = 0;

    public JLabel numLockLabel = new JLabel();
    public JLabel capsLockIndicator = new JLabel();
    public JLabel scrollLockLabel = new JLabel();
    public JLabel deleteKeyLabel = new JLabel();

    /**
     * Replaces any earlier listener; only one receiver is kept.
     */
    public void setKeyListener(KeyListener aKeyListener) {
        keyListener = aKeyListener;
    }

    /**
     * Maps the selector index to a Locale in the order of languageNames; for example, index 9
     * (Portuguese) gives pt_PT. Index 13 (US International) and -1 (no selection) fall through to
     * en_US.
     */
    public Locale getSelectedLocale() {
        new Locale("en", "US");
        Locale locale;
        if (languageSelector.getSelectedIndex() == 0) {
            locale = new Locale("zh", "CN");
        } else if (languageSelector.getSelectedIndex() == 1) {
            locale = new Locale("en", "GB");
        } else if (languageSelector.getSelectedIndex() == 2) {
            locale = new Locale("en", "US");
        } else if (languageSelector.getSelectedIndex() == 3) {
            locale = new Locale("fr", "FR");
        } else if (languageSelector.getSelectedIndex() == 4) {
            locale = new Locale("de", "DE");
        } else if (languageSelector.getSelectedIndex() == 5) {
            locale = new Locale("hu", "HU");
        } else if (languageSelector.getSelectedIndex() == 6) {
            locale = new Locale("it", "IT");
        } else if (languageSelector.getSelectedIndex() == 7) {
            locale = new Locale("ja", "JP");
        } else if (languageSelector.getSelectedIndex() == 8) {
            locale = new Locale("ko", "KR");
        } else if (languageSelector.getSelectedIndex() == 9) {
            locale = new Locale("pt", "PT");
        } else if (languageSelector.getSelectedIndex() == 10) {
            locale = new Locale("ru", "RU");
        } else if (languageSelector.getSelectedIndex() == 11) {
            locale = new Locale("es", "ES");
        } else if (languageSelector.getSelectedIndex() == 12) {
            locale = new Locale("sv", "SE");
        } else {
            locale = new Locale("en", "US");
        }
        return locale;
    }

    public static final int LANG_INDEX_A = 0x470F;
    public static final int LANG_INDEX_B = 0x4710;
    public static final int LANG_INDEX_C = 0x4711;

    /**
     * Values 0 to 13 cover the 14 positions shared by languageNames and languageCodes.
     */
    public static final int LANG_INDEX_0 = 0;
    public static final int LANG_INDEX_1 = 1;
    public static final int LANG_INDEX_2 = 2;
    public static final int LANG_INDEX_3 = 3;
    public static final int LANG_INDEX_4 = 4;
    public static final int LANG_INDEX_5 = 5;
    public static final int LANG_INDEX_6 = 6;
    public static final int LANG_INDEX_7 = 7;
    public static final int LANG_INDEX_8 = 8;
    public static final int LANG_INDEX_9 = 9;
    public static final int LANG_INDEX_10 = 10;
    public static final int LANG_INDEX_11 = 11;
    public static final int LANG_INDEX_12 = 12;
    public static final int LANG_INDEX_13 = 13;

    /**
     * Filled by loadIcons. Any of these may stay null if its resource is missing, because only
     * hover.png is checked.
     */
    public ImageIcon chineseKeyboardIcon;
    public ImageIcon frenchKeyboardIcon;
    public ImageIcon germanKeyboardIcon;
    public ImageIcon hungarianKeyboardIcon;
    public ImageIcon italianKeyboardIcon;
    public ImageIcon japaneseKeyboardIcon;
    public ImageIcon koreanKeyboardIcon;
    public ImageIcon spanishKeyboardIcon;
    public ImageIcon swedishKeyboardIcon;
    public ImageIcon ukEnglishKeyboardIcon;
    public ImageIcon usEnglishKeyboardIcon;
    public ImageIcon usInternationalKeyboardIcon;
    public ImageIcon russianKeyboardIcon;
    public ImageIcon portugueseKeyboardIcon;
    public ImageIcon capsIcon;
    public ImageIcon numIcon;
    public ImageIcon scrollIcon;
    public ImageIcon clickedIcon;
    public ImageIcon capsHighlightIcon;
    public ImageIcon hoverIcon;
    public ImageIcon shiftedIcon;
    public ImageIcon altHighlightIcon;
    public ImageIcon tabHighlightIcon;
    public ImageIcon enterHighlightIcon;
    public ImageIcon winHighlightIcon;
    public ImageIcon menuHighlightIcon;
    public ImageIcon ctrlHighlightIcon;
    public ImageIcon fnHighlightIcon;
    public ImageIcon backButtonIcon;
    public ImageIcon nextButtonIcon;
    public ImageIcon keypadIcon;

    /**
     * buildLayout sets its model from languageNames, so its indices line up with languageCodes and
     * with the branches of getSelectedLocale.
     */
    public JComboBox languageSelector = new JComboBox();

    /**
     * Hit areas for the three lock indicators, matching the bounds given to numLockLabel,
     * capsLockIndicator and scrollLockLabel in buildLayout. handleMouseClick tests them before any
     * key, so these squares act as lock keys.
     */
    private static final Rectangle numLockBounds = new Rectangle(519, 27, 27, 27);
    private static final Rectangle capsLockBounds = new Rectangle(546, 27, 27, 27);
    private static final Rectangle scrollLockBounds = new Rectangle(573, 27, 27, 27);
    public int activeKeyIndex;

    /**
     * Shows or hides the Num Lock indicator image together with the highlight over the Num Lock
     * key, which buildLayout puts at the bounds of baseKeys[105].
     */
    public void setNumLockVisible(boolean status) {
        numLockLabel.setVisible(status);
        numpadKeyLabel.setVisible(status);
    }

    /**
     * Pairs the scroll indicator with topRightKeyLabel, which buildLayout places over the Scroll
     * Lock entry baseKeys[77].
     */
    public void setScrollLockVisible(boolean status) {
        scrollLockLabel.setVisible(status);
        topRightKeyLabel.setVisible(status);
    }

    /**
     * capsLockLabel is also the highlight label of the Caps Lock entry (86), so this setting also
     * decides whether that highlight stays on in updateKeyVisual.
     */
    public void setCapsLockVisible(boolean status) {
        capsLockIndicator.setVisible(status);
        capsLockLabel.setVisible(status);
    }

    JFrame owner;

    /**
     * Created in the constructor with a 30 ms period and a 500 ms first delay. fireKeyEvent starts
     * and stops it according to key type.
     */
    Timer repeatTimer;
    Timer idleTimer;

    int tabIndex = 0;

    /**
     * Parallel arrays of 14 entries: index i in one matches index i in the other and in the
     * selector.
     */
    String[] languageNames = { "Chinese", "English UK", "English US", "French", "German", "Hungarian", "Italian", "Japanese", "Korean",
            "Portuguese", "Russian", "Spanish", "Swedish", "US International" };
    String[] languageCodes = { "zh", "en_GB", "en_US", "fr", "de", "hu", "it", "ja", "ko", "pu", "ru", "es", "sv", "en_INT" };

    VirtualKeyboard instance;

    /**
     * Index in keys of the entry pressed by the mouse, or -1 when none. handleMouseClick sets it
     * on press and uses it on release, so the release goes to the pressed key even if the pointer
     * has moved.
     */
    int pressedIndex = -1;

    /**
     * Only the repeat timer and the Tab binding are set up here. The key table, overlays and mouse
     * listeners exist only after loadIcons succeeds and runs buildLayout.
     */
    public VirtualKeyboard(JFrame owner) {
        instance = this;
        this.owner = owner;
        repeatTimer = new Timer(30, new RepeatTimerListener(this));
        repeatTimer.setInitialDelay(500);
        setFocusable(true);
        installTabBinding();
    }

    /**
     * Looks in the AppState image store first, then in the classpath folder /res/softkey/. Returns
     * null when neither has the name.
     */
    ImageIcon loadIcon(String name) {
        ImageIcon icon = AppState.getInstance().getImageIcon(name);
        if (icon != null)
            return icon;
        URL url = getClass().getResource("/res/softkey/" + name);
        if (url != null) {
            icon = new ImageIcon(url);
        }
        return icon;
    }

    /**
     * Returns false, building nothing, only when hover.png cannot be found. Any other missing
     * image leaves its field null and layout still goes ahead. Each highlight icon is a separate
     * ImageIcon over the image of clicked.png, so they share pixels but can be assigned one by
     * one. Calling this again runs buildLayout again and attaches a second set of mouse listeners.
     */
    boolean loadIcons() {
        hoverIcon = loadIcon("hover.png");
        if (hoverIcon == null) {
            return false;
        }
        clickedIcon = loadIcon("clicked.png");
        shiftedIcon = new ImageIcon(clickedIcon.getImage());
        altHighlightIcon = new ImageIcon(clickedIcon.getImage());
        capsHighlightIcon = new ImageIcon(clickedIcon.getImage());
        ctrlHighlightIcon = new ImageIcon(clickedIcon.getImage());
        fnHighlightIcon = new ImageIcon(clickedIcon.getImage());
        winHighlightIcon = new ImageIcon(clickedIcon.getImage());
        menuHighlightIcon = new ImageIcon(clickedIcon.getImage());
        tabHighlightIcon = new ImageIcon(clickedIcon.getImage());
        enterHighlightIcon = new ImageIcon(clickedIcon.getImage());
        ImageIcon deleteIcon = loadIcon("german_numpad_del.gif");
        deleteKeyLabel.setIcon(deleteIcon);
        capsIcon = loadIcon("caps1.gif");
        numIcon = loadIcon("num1.gif");
        scrollIcon = loadIcon("scroll1.gif");
        backButtonIcon = loadIcon("backbtn.gif");
        nextButtonIcon = loadIcon("nextbtn.gif");
        keypadIcon = loadIcon("keypad.gif");
        chineseKeyboardIcon = loadIcon("cn_kb.gif");
        frenchKeyboardIcon = loadIcon("fr_kb.gif");
        germanKeyboardIcon = loadIcon("ge_kb.gif");
        hungarianKeyboardIcon = loadIcon("hu_kb.gif");
        italianKeyboardIcon = loadIcon("it_kb.gif");
        japaneseKeyboardIcon = loadIcon("jp_kb.gif");
        koreanKeyboardIcon = loadIcon("ko_kb.gif");
        spanishKeyboardIcon = loadIcon("sp_kb.gif");
        swedishKeyboardIcon = loadIcon("sw_kb.gif");
        ukEnglishKeyboardIcon = loadIcon("uk_kb.gif");
        usEnglishKeyboardIcon = loadIcon("us_kb.gif");
        usInternationalKeyboardIcon = loadIcon("usint_kb.gif");
        russianKeyboardIcon = loadIcon("ru_kb.gif");
        portugueseKeyboardIcon = loadIcon("pt_kb.gif");
        buildLayout();
        return true;
    }

    /**
     * Uses this pane as the event source. Both sending methods lock this pane, so concurrent
     * callers build and deliver events one at a time.
     */
    public synchronized void sendKeyEvent(int type, int keyCode, char keyChar, int keyLocation, boolean pressed) {
        fireKeyEvent(this, type, keyCode, keyChar, keyLocation, pressed);
    }

    /**
     * Builds a KEY_PRESSED or KEY_RELEASED event with timestamp 0 and the current mask from
     * modifiers, records it in lastEvent, then hands it to the listener.
     */
    public synchronized void fireKeyEvent(Component owner, int type, int keyCode, char keyChar, int keyLocation, boolean pressed) {
        int keystate = KeyEvent.KEY_PRESSED;
        if (!pressed) {
            keystate = KeyEvent.KEY_RELEASED;
        }
        KeyEvent e = new KeyEvent(owner, keystate, 0, modifiers.getState(), keyCode, keyChar, keyLocation);
        lastEvent = e;
        if (keyListener != null) {
            if (pressed) {
                // Example: a TOGGLE press restarts the timer, so its listener fires first after
                // 500 ms and then every 30 ms until a TOGGLE release or a NORMAL press stops it. A
                // MODIFIER press leaves the timer as it was.
                if (type == KEY_TYPE_TOGGLE) {
                    repeatTimer.restart();
                } else if (type == KEY_TYPE_NORMAL) {
                    repeatTimer.stop();
                }
                keyListener.keyPressed(e);
            } else {
                if (type == KEY_TYPE_TOGGLE) {
                    repeatTimer.stop();
                }
                keyListener.keyReleased(e);
            }
        }
    }

    /**
     * Writes one of two fixed codes into keys[0].kind according to imeOn, so later clicks and
     * updateKeyVisual matches on that slot use the new code. buildLayout must have run first, or
     * keys[0] is null.
     */
    public void updateImeKey() {
        if (imeOn) {
            keys[0].kind = 243;
        } else {
            keys[0].kind = 244;
        }
    }

    /**
     * Hides the highlight label of every filled slot. Many entries share pressedHighlight, so that
     * label is hidden many times over. Before buildLayout every slot is null and nothing happens.
     */
    public void hideAllKeys() {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null) {
                keys[i].getLabel().setVisible(false);
            }
        }
    }

    /**
     * Sends a TOGGLE release for each latched entry whose label is visible, then hides that label;
     * through fireKeyEvent this also stops the repeat timer. The list itself is left as it is, so
     * a second call sends nothing because the labels are already hidden.
     */
    public void releaseLatchedKeys() {
        LabelPlacement lp = new LabelPlacement();
        for (int i = 0; i < latchedKeys.size(); i++) {
            lp = (LabelPlacement) latchedKeys.get(i);
            if (lp.getLabel().isVisible()) {
                sendKeyEvent(KEY_TYPE_TOGGLE, lp.kind, lp.hotkey, lp.keyLocation, false);
                lp.getLabel().setVisible(false);
            }
        }
    }

    public int getLanguageIndex() {
        return languageSelector.getSelectedIndex();
    }

    /**
     * An index at or past the end is logged and replaced by 0; for example, 14 yields "zh".
     */
    public String getLanguageCode(int index) {
        if (index >= languageCodes.length) {
            System.out.println("Lang index overflow: " + index);
            index = 0;
        }
        return languageCodes[index];
    }

    /**
     * JComboBox rejects an index below -1 or past the end of its list with
     * IllegalArgumentException. The selector is made non-focusable after each selection.
     */
    public void setLanguageIndex(int index) {
        languageSelector.setSelectedIndex(index);
        languageSelector.setFocusable(false);
    }

    /**
     * Uses an exact, case-sensitive match against languageCodes, and the first match wins. An
     * unknown code selects index 0 (Chinese). code must not be null, because equals is called on
     * it.
     */
    public void setLanguageByCode(String code) {
        int index = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            if (code.equals(languageCodes[i])) {
                index = i;
                break;
            }
        }
        setLanguageIndex(index);
    }

    /**
     * Flips modifierOn and sets modifierState to match: turning it off sets KEY_TYPE_TOGGLE,
     * turning it on sets KEY_TYPE_NORMAL. Starting from the defaults (false, NORMAL), the first
     * call gives (true, NORMAL) and the second gives (false, TOGGLE).
     */
    void toggleModifier() {
        if (modifierOn) {
            modifierState = KEY_TYPE_TOGGLE;
            modifierOn = false;
        } else {
            modifierState = KEY_TYPE_NORMAL;
            modifierOn = true;
        }
    }

    /**
     * With setLayout(null), each child appears only where setBounds puts it. All coordinates are
     * pixels of the 420-wide keyboard image at x 0 and the 216-wide keypad image at x 412.
     */
    public void buildLayout() {
        // The pane is focusable while building, but the method ends by making it non-focusable,
        // overriding the constructor's setting.
        setFocusable(true);

        setLayout(null);

        keyHighlight.setIcon(hoverIcon);
        enterHighlight.setIcon(hoverIcon);

        rightShiftLabel.setIcon(ctrlHighlightIcon);
        leftShiftLabel.setIcon(ctrlHighlightIcon);
        shiftedLabel.setIcon(shiftedIcon);
        leftAltLabel.setIcon(altHighlightIcon);
        rightAltLabel.setIcon(altHighlightIcon);
        leftShiftLabel.setVisible(false);
        rightShiftLabel.setVisible(false);
        ctrlLabel.setIcon(clickedIcon);
        rightCtrlLabel.setIcon(clickedIcon);
        leftFnLabel.setIcon(clickedIcon);
        rightFnLabel.setIcon(clickedIcon);
        pressedHighlight.setIcon(clickedIcon);
        shiftHighlight.setIcon(clickedIcon);
        topRightKeyLabel.setIcon(clickedIcon);
        numpadKeyLabel.setIcon(clickedIcon);
        capsLockLabel.setIcon(capsHighlightIcon);
        keypadBackground.setIcon(keypadIcon);
        switchButton.setMargin(new Insets(0, 0, 0, 0));
        switchButton.setText(">");
        add(capsLockIndicator);
        add(scrollLockLabel);
        add(numLockLabel);
        add(topRightKeyLabel);
        add(numpadKeyLabel);
        capsLockIndicator.setIcon(capsIcon);
        scrollLockLabel.setIcon(scrollIcon);
        numLockLabel.setIcon(numIcon);
        // These match the three lock rectangle constants, so the pictures sit exactly on the areas
        // handleMouseClick tests.
        numLockLabel.setBounds(519, 27, 27, 27);
        capsLockIndicator.setBounds(546, 27, 27, 27);
        scrollLockLabel.setBounds(573, 27, 27, 27);
        deleteKeyLabel.setVisible(true);
        // Lies inside the numpad decimal key at 573,162.
        deleteKeyLabel.setBounds(575, 169, 19, 19);

        // Replaces every slot of both arrays, discarding earlier contents, including any code
        // written by updateImeKey.
        for (int i = 0; i < baseKeys.length; i++) {
            baseKeys[i] = new LabelPlacement();
            keys[i] = new LabelPlacement();
        }

        // arguments: bounds, key code, key char, key location, key type, highlight label
        baseKeys[0].setBounds(0, 54, 27, 27, KeyEvent.VK_BACK_QUOTE, '`', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        // Number row at y 54: keys are 27 pixels wide and step 27 pixels from x 0, so key n of the
        // row starts at 27n; for '5', n is 5 and x is 135.
        baseKeys[1].setBounds(27, 54, 27, 27, KeyEvent.VK_1, '1', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[2].setBounds(54, 54, 27, 27, KeyEvent.VK_2, '2', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[3].setBounds(81, 54, 27, 27, KeyEvent.VK_3, '3', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[4].setBounds(108, 54, 27, 27, KeyEvent.VK_4, '4', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[5].setBounds(135, 54, 27, 27, KeyEvent.VK_5, '5', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[6].setBounds(162, 54, 27, 27, KeyEvent.VK_6, '6', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[7].setBounds(189, 54, 27, 27, KeyEvent.VK_7, '7', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[8].setBounds(216, 54, 27, 27, KeyEvent.VK_8, '8', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[9].setBounds(243, 54, 27, 27, KeyEvent.VK_9, '9', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[10].setBounds(270, 54, 27, 27, KeyEvent.VK_0, '0', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[11].setBounds(297, 54, 27, 27, KeyEvent.VK_MINUS, '-', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[12].setBounds(324, 54, 27, 27, KeyEvent.VK_EQUALS, '=', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        // A zero-size slot. A Rectangle with no width never contains a point, so it cannot be
        // hovered or clicked and only fills its index.
        baseKeys[13].setBounds(0, 0, 0, 0, KeyEvent.VK_UNDEFINED, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        // Ends at x 411 (351 + 60), the right edge shared by Enter, right Shift and right Ctrl, so
        // the main block is flush.
        baseKeys[14].setBounds(351, 54, 60, 27, KeyEvent.VK_BACK_SPACE, '\b', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        // The Q row starts at x 41, right after the Tab entry (82), which is 41 wide.
        baseKeys[15].setBounds(41, 81, 27, 27, KeyEvent.VK_Q, 'q', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[16].setBounds(68, 81, 27, 27, KeyEvent.VK_W, 'w', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[17].setBounds(95, 81, 27, 27, KeyEvent.VK_E, 'e', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[18].setBounds(122, 81, 27, 27, KeyEvent.VK_R, 'r', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[19].setBounds(149, 81, 27, 27, KeyEvent.VK_T, 't', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[20].setBounds(176, 81, 27, 27, KeyEvent.VK_Y, 'y', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[21].setBounds(203, 81, 27, 27, KeyEvent.VK_U, 'u', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[22].setBounds(230, 81, 27, 27, KeyEvent.VK_I, 'i', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[23].setBounds(257, 81, 27, 27, KeyEvent.VK_O, 'o', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[24].setBounds(284, 81, 27, 27, KeyEvent.VK_P, 'p', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[25].setBounds(311, 81, 27, 27, KeyEvent.VK_OPEN_BRACKET, '[', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[26].setBounds(338, 81, 27, 27, KeyEvent.VK_CLOSE_BRACKET, ']', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        // Upper part of Enter, 365 to 411. Together with entry 40 below it (372 to 411), it forms
        // one L-shaped key. Both have VK_ENTER at the standard location, so hover and press code
        // light the other part through enterHighlight or shiftHighlight.
        baseKeys[27].setBounds(365, 81, 46, 27, KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        // The A row starts at x 48, right after Caps Lock (86), which is 48 wide.
        baseKeys[28].setBounds(48, 108, 27, 27, KeyEvent.VK_A, 'a', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[29].setBounds(75, 108, 27, 27, KeyEvent.VK_S, 's', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[30].setBounds(102, 108, 27, 27, KeyEvent.VK_D, 'd', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[31].setBounds(129, 108, 27, 27, KeyEvent.VK_F, 'f', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[32].setBounds(156, 108, 27, 27, KeyEvent.VK_G, 'g', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[33].setBounds(183, 108, 27, 27, KeyEvent.VK_H, 'h', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[34].setBounds(210, 108, 27, 27, KeyEvent.VK_J, 'j', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[35].setBounds(237, 108, 27, 27, KeyEvent.VK_K, 'k', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[36].setBounds(264, 108, 27, 27, KeyEvent.VK_L, 'l', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[37].setBounds(291, 108, 27, 27, KeyEvent.VK_SEMICOLON, ';', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[38].setBounds(318, 108, 27, 27, KeyEvent.VK_QUOTE, '\'', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[39].setBounds(345, 108, 27, 27, KeyEvent.VK_BACK_SLASH, '\\', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[40].setBounds(372, 108, 39, 27, KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        // The modifiers are TOGGLE entries with their own labels, so mouse clicks latch them; left
        // Shift ends at 34, where the ISO key begins.
        baseKeys[41].setBounds(0, 135, 34, 27, KeyEvent.VK_SHIFT, '?', KeyEvent.KEY_LOCATION_LEFT, KEY_TYPE_TOGGLE, leftShiftLabel);
        baseKeys[42].setBounds(34, 135, 27, 27, ISO_LESS_GREATER, '<', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[43].setBounds(62, 135, 27, 27, KeyEvent.VK_Z, 'z', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[44].setBounds(89, 135, 27, 27, KeyEvent.VK_X, 'x', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[45].setBounds(116, 135, 27, 27, KeyEvent.VK_C, 'c', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[46].setBounds(143, 135, 27, 27, KeyEvent.VK_V, 'v', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[47].setBounds(170, 135, 27, 27, KeyEvent.VK_B, 'b', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[48].setBounds(197, 135, 27, 27, KeyEvent.VK_N, 'n', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[49].setBounds(224, 135, 27, 27, KeyEvent.VK_M, 'm', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[50].setBounds(251, 135, 27, 27, KeyEvent.VK_COMMA, ',', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[51].setBounds(278, 135, 27, 27, KeyEvent.VK_PERIOD, '.', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[52].setBounds(305, 135, 27, 27, KeyEvent.VK_SLASH, '/', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[53].setBounds(0, 0, 0, 0, KeyEvent.VK_UNDEFINED, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[54].setBounds(332, 135, 79, 27, KeyEvent.VK_SHIFT, '\u00ff', KeyEvent.KEY_LOCATION_RIGHT, KEY_TYPE_TOGGLE, rightShiftLabel);

        // Space spans 109 to 274, exactly between left Alt (68 + 41) and right Alt at 274.
        baseKeys[55].setBounds(109, 162, 165, 27, KeyEvent.VK_SPACE, ' ', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[56].setBounds(0, 0, 0, 0, KeyEvent.VK_UNDEFINED, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[57].setBounds(0, 0, 0, 0, KeyEvent.VK_UNDEFINED, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[58].setBounds(0, 0, 0, 0, KeyEvent.VK_UNDEFINED, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[59].setBounds(274, 162, 41, 27, KeyEvent.VK_ALT, '\u00ff', KeyEvent.KEY_LOCATION_RIGHT, KEY_TYPE_TOGGLE, rightAltLabel);
        baseKeys[60].setBounds(315, 162, 27, 27, RIGHT_WINDOWS, '?', KeyEvent.KEY_LOCATION_RIGHT, KEY_TYPE_TOGGLE, rightFnLabel);
        baseKeys[61].setBounds(342, 162, 27, 27, KEY_MENU, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[62].setBounds(369, 162, 42, 27, KeyEvent.VK_CONTROL, '\u00ff', KeyEvent.KEY_LOCATION_RIGHT, KEY_TYPE_TOGGLE, rightCtrlLabel);

        // Function row at y 27 in groups of four, with wider gaps before F1 (x 41), F5 (x 164) and
        // F9 (x 287).
        baseKeys[63].setBounds(0, 27, 27, 27, KeyEvent.VK_ESCAPE, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[64].setBounds(41, 27, 27, 27, KeyEvent.VK_F1, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[65].setBounds(68, 27, 27, 27, KeyEvent.VK_F2, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[66].setBounds(95, 27, 27, 27, KeyEvent.VK_F3, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[67].setBounds(122, 27, 27, 27, KeyEvent.VK_F4, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[68].setBounds(164, 27, 27, 27, KeyEvent.VK_F5, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[69].setBounds(191, 27, 27, 27, KeyEvent.VK_F6, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[70].setBounds(218, 27, 27, 27, KeyEvent.VK_F7, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[71].setBounds(246, 27, 27, 27, KeyEvent.VK_F8, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[72].setBounds(287, 27, 27, 27, KeyEvent.VK_F9, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[73].setBounds(314, 27, 27, 27, KeyEvent.VK_F10, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[74].setBounds(341, 27, 27, 27, KeyEvent.VK_F11, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[75].setBounds(368, 27, 27, 27, KeyEvent.VK_F12, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        // Navigation cluster in three columns at x 425, 452 and 479, to the left of the keypad.
        baseKeys[76].setBounds(425, 27, 27, 27, KeyEvent.VK_PRINTSCREEN, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[77].setBounds(452, 27, 27, 27, KeyEvent.VK_SCROLL_LOCK, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[78].setBounds(479, 27, 27, 27, KeyEvent.VK_PAUSE, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[79].setBounds(425, 54, 27, 27, KeyEvent.VK_INSERT, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[80].setBounds(452, 54, 27, 27, KeyEvent.VK_HOME, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[81].setBounds(479, 54, 27, 27, KeyEvent.VK_PAGE_UP, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[82].setBounds(0, 81, 41, 27, KeyEvent.VK_TAB, '\t', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[83].setBounds(425, 81, 27, 27, KeyEvent.VK_DELETE, '\u007F', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[84].setBounds(452, 81, 27, 27, KeyEvent.VK_END, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[85].setBounds(479, 81, 27, 27, KeyEvent.VK_PAGE_DOWN, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        // Caps Lock is a NORMAL entry with capsLockLabel as its highlight, so a click does not
        // latch it; its highlight is driven by setCapsLockVisible and updateKeyVisual.
        baseKeys[86].setBounds(0, 108, 48, 27, KeyEvent.VK_CAPS_LOCK, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, capsLockLabel);
        baseKeys[87].setBounds(452, 135, 27, 27, KeyEvent.VK_UP, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[88].setBounds(0, 162, 41, 27, KeyEvent.VK_CONTROL, '?', KeyEvent.KEY_LOCATION_LEFT, KEY_TYPE_TOGGLE, ctrlLabel);
        baseKeys[89].setBounds(41, 162, 27, 27, LEFT_WINDOWS, '?', KeyEvent.KEY_LOCATION_LEFT, KEY_TYPE_TOGGLE, leftFnLabel);
        baseKeys[90].setBounds(68, 162, 41, 27, KeyEvent.VK_ALT, '?', KeyEvent.KEY_LOCATION_LEFT, KEY_TYPE_TOGGLE, leftAltLabel);

        baseKeys[91].setBounds(425, 162, 27, 27, KeyEvent.VK_LEFT, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[92].setBounds(452, 162, 27, 27, KeyEvent.VK_DOWN, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[93].setBounds(479, 162, 27, 27, KeyEvent.VK_RIGHT, '?', KeyEvent.KEY_LOCATION_STANDARD, KEY_TYPE_NORMAL, pressedHighlight);

        // Keypad columns start at x 519, 546, 573 and 600. Numpad 0 spans two columns (54 wide),
        // and + and numpad Enter span two rows (54 tall).
        baseKeys[94].setBounds(519, 162, 54, 27, KeyEvent.VK_NUMPAD0, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[95].setBounds(573, 162, 27, 27, KeyEvent.VK_DECIMAL, '\u007F', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[96].setBounds(519, 135, 27, 27, KeyEvent.VK_NUMPAD1, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[97].setBounds(546, 135, 27, 27, KeyEvent.VK_NUMPAD2, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[98].setBounds(573, 135, 27, 27, KeyEvent.VK_NUMPAD3, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[99].setBounds(519, 108, 27, 27, KeyEvent.VK_NUMPAD4, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[100].setBounds(546, 108, 27, 27, KeyEvent.VK_NUMPAD5, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[101].setBounds(573, 108, 27, 27, KeyEvent.VK_NUMPAD6, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[102].setBounds(519, 81, 27, 27, KeyEvent.VK_NUMPAD7, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[103].setBounds(546, 81, 27, 27, KeyEvent.VK_NUMPAD8, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[104].setBounds(573, 81, 27, 27, KeyEvent.VK_NUMPAD9, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[105].setBounds(519, 54, 27, 27, KeyEvent.VK_NUM_LOCK, '?', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[106].setBounds(546, 54, 27, 27, KeyEvent.VK_DIVIDE, '/', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[107].setBounds(573, 54, 27, 27, KeyEvent.VK_MULTIPLY, '*', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        baseKeys[108].setBounds(600, 54, 27, 27, KeyEvent.VK_SUBTRACT, '-', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);

        baseKeys[109].setBounds(600, 81, 27, 54, KeyEvent.VK_ADD, '+', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);
        // Numpad Enter shares VK_ENTER with the main Enter but has KEY_LOCATION_NUMPAD, which is
        // how updateKeyVisual tells them apart.
        baseKeys[110].setBounds(600, 135, 27, 54, KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_NUMPAD, KEY_TYPE_NORMAL, pressedHighlight);

        // entries of type Integer.MIN_VALUE are delivered as keyTyped on release
        baseKeys[111].setBounds(0, 0, 48, 27, KEY_SPECIAL_6, '?', KeyEvent.KEY_LOCATION_STANDARD, Integer.MIN_VALUE, pressedHighlight);
        baseKeys[112].setBounds(62, 0, 48, 27, KEY_SPECIAL_7, '?', KeyEvent.KEY_LOCATION_STANDARD, Integer.MIN_VALUE, pressedHighlight);
        baseKeys[113].setBounds(124, 0, 48, 27, KEY_SPECIAL_8, '?', KeyEvent.KEY_LOCATION_STANDARD, Integer.MIN_VALUE, pressedHighlight);

        // Built from languageNames, so selector indices follow the same order as languageCodes.
        languageSelector.setModel(new DefaultComboBoxModel(languageNames));

        // The modifier labels are added before pressedHighlight and the background images, so they
        // paint above both.
        add(leftAltLabel);
        add(rightAltLabel);
        add(shiftedLabel);
        add(leftShiftLabel);
        add(rightShiftLabel);
        add(ctrlLabel);
        add(rightCtrlLabel);
        add(leftFnLabel);
        add(rightFnLabel);
        add(capsLockLabel);
        ctrlLabel.setBounds(baseKeys[88].bounds);
        capsLockLabel.setBounds(baseKeys[86].bounds);
        leftShiftLabel.setBounds(baseKeys[41].bounds);
        leftFnLabel.setBounds(baseKeys[89].bounds);
        leftAltLabel.setBounds(baseKeys[90].bounds);
        rightCtrlLabel.setBounds(baseKeys[62].bounds);
        rightAltLabel.setBounds(baseKeys[59].bounds);
        rightShiftLabel.setBounds(baseKeys[54].bounds);
        rightFnLabel.setBounds(baseKeys[61].bounds);
        ctrlLabel.setVisible(false);
        leftShiftLabel.setVisible(false);
        leftAltLabel.setVisible(false);
        leftFnLabel.setVisible(false);
        rightCtrlLabel.setVisible(false);
        rightShiftLabel.setVisible(false);
        rightAltLabel.setVisible(false);
        rightFnLabel.setVisible(false);
        // The lock-key highlights sit over the Scroll Lock (77) and Num Lock (105) entries.
        topRightKeyLabel.setBounds(baseKeys[77].bounds);
        numpadKeyLabel.setBounds(baseKeys[105].bounds);
        capsLockLabel.setBounds(baseKeys[86].bounds);

        add(pressedHighlight);
        add(shiftHighlight);
        pressedHighlight.setVisible(false);
        shiftHighlight.setVisible(false);
        add(keyHighlight);
        add(enterHighlight);
        keypadBackground.setIcon(keypadIcon);
        add(deleteKeyLabel);
        add(keypadBackground);
        // Spans x 412 to 628, which covers the keypad keys up to 600 + 27.
        keypadBackground.setBounds(412, 0, 216, 190);
        switchButton.setText(">");
        add(switchButton);
        switchButton.setBounds(400, 0, 14, 27);

        languageSelector.setBounds(290, 0, 110, 18);
        add(languageSelector);
        // Added last, so it sits beneath every earlier child and the highlights show over it.
        add(keyboardBackground);
        keyboardBackground.setBounds(0, 0, 420, 190);
        keyHighlight.setVisible(false);
        enterHighlight.setVisible(false);

        setFocusable(false);

        // Mouse handling and language switching only start once these are attached, which happens
        // only here.
        addMouseListener(new MouseClickListener(this));
        addMouseMotionListener(new MouseMoveListener(this));
        ViewSelectionListener listener = new ViewSelectionListener(this);
        languageSelector.addActionListener(listener);
    }

    private void installKeyListener() {
        addKeyListener(new KeyEventForwarder(this));
    }

    /**
     * An empty forward-traversal set stops Tab from moving focus away, so a Tab keystroke reaches
     * the input map, where it is bound to a NoOpAction under the name newtab. Only forward
     * traversal is cleared; Shift+Tab keeps its default.
     */
    void installTabBinding() {
        KeyStroke newTabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        NoOpAction newTabAction = new NoOpAction(this);
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet<KeyStroke>());
        this.getInputMap().put(newTabKeyStroke, "newtab");
        this.getActionMap().put("newtab", newTabAction);
    }

    /**
     * Finds the first entry whose kind equals the event's key code and whose location matches,
     * moves that entry's highlight label onto it, and shows or hides it. The scan stops at the
     * first match, so the main Enter always lands on entry 27, and the lower rectangle (40) is lit
     * through shiftHighlight. buildLayout must have run first.
     */
    public void updateKeyVisual(KeyEvent ev, boolean pressed) {
        int keyCode = ev.getKeyCode();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].kind == keyCode) {
                if (keys[i].keyLocation == ev.getKeyLocation()) {
                    if (i == 27) {
                        shiftHighlight.setBounds(keys[40].bounds);
                        shiftHighlight.setVisible(pressed);
                    } else if (i == 40) {
                        shiftHighlight.setBounds(keys[27].bounds);
                        shiftHighlight.setVisible(pressed);
                    }
                    JLabel label = keys[i].getLabel();
                    label.setBounds(keys[i].bounds);
                    // On release, the Caps Lock highlight stays on while the caps indicator is
                    // visible, so the key looks held for as long as the lock is on.
                    if (keyCode == KeyEvent.VK_CAPS_LOCK) {
                        label.setVisible(pressed);
                        if (capsLockIndicator.isVisible()) {
                            label.setVisible(true);
                        }
                    } else {
                        label.setVisible(pressed);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Any event id other than KEY_RELEASED counts as a press. The highlight is updated first, then
     * the key is resent under the given type with its code, char and location. The modifier mask
     * comes from modifiers, not from e.
     */
    public void handleKeyEvent(KeyEvent e, int type) {
        boolean pressed = true;
        if (e.getID() == KeyEvent.KEY_RELEASED) {
            pressed = false;
        }
        updateKeyVisual(e, pressed);
        sendKeyEvent(type, e.getKeyCode(), e.getKeyChar(), e.getKeyLocation(), pressed);
    }

    void clearHover(MouseEvent e) {
        keyHighlight.setVisible(false);
        enterHighlight.setVisible(false);
    }

    /**
     * The two Enter rectangles are lit as a pair: over 27, enterHighlight covers 40, and over 40
     * it covers 27, while keyHighlight covers the part under the pointer. When the pointer is over
     * no key, keyHighlight stays where it was until clearHover hides it.
     */
    void updateHover(MouseEvent e) {
        Point point = e.getPoint();
        enterHighlight.setVisible(false);
        if (keys[27].bounds.contains(point)) {
            enterHighlight.setVisible(true);
            enterHighlight.setBounds(keys[40].bounds);
        } else if (keys[40].bounds.contains(point)) {
            enterHighlight.setVisible(true);
            enterHighlight.setBounds(keys[27].bounds);
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].bounds.contains(point)) {
                keyHighlight.setBounds(keys[i].bounds);
                keyHighlight.setVisible(true);
                break;
            }
        }
    }

    /**
     * The three lock squares are tested first; each is sent as a TOGGLE event and the method
     * returns. After that, a press picks the first entry containing the point, and a release
     * ignores the point and uses the entry recorded in pressedIndex. Every ordinary key is also
     * sent as TOGGLE, so holding the button down starts the repeat timer.
     */
    void handleMouseClick(MouseEvent e, boolean pressed) {
        int keyCode = 0;
        char keyChar = ' ';
        int keyLocation = 0;
        int keyType = KEY_TYPE_NORMAL;
        Point point = e.getPoint();
        if (capsLockBounds.contains(point)) {
            // Sends the code of baseKeys[86], which buildLayout sets to VK_CAPS_LOCK.
            sendKeyEvent(KEY_TYPE_TOGGLE, baseKeys[86].kind, '?', KeyEvent.KEY_LOCATION_STANDARD, pressed);
            return;
        } else if (scrollLockBounds.contains(point)) {
            keyCode = KeyEvent.VK_SCROLL_LOCK;
            keyChar = '?';
            keyLocation = KeyEvent.KEY_LOCATION_STANDARD;
            sendKeyEvent(KEY_TYPE_TOGGLE, keyCode, keyChar, keyLocation, pressed);
            return;
        } else if (numLockBounds.contains(point)) {
            sendKeyEvent(KEY_TYPE_TOGGLE, KeyEvent.VK_NUM_LOCK, '?', KeyEvent.KEY_LOCATION_NUMPAD, pressed);
            // Num Lock also lights pressedHighlight on the Num Lock key, which the other two lock
            // squares do not.
            pressedHighlight.setBounds(baseKeys[105].bounds);
            pressedHighlight.setVisible(pressed);
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            if (pressed ? keys[i].bounds.contains(point) : i == pressedIndex) {
                if (pressed) {
                    pressedIndex = i;
                } else {
                    if (i != pressedIndex) {
                        i = pressedIndex;
                    }
                    // The press is paired now; a later press that hits no key leaves nothing to
                    // release.
                    pressedIndex = -1;
                }
                // The entry's kind is sent as the key code and its hotkey as the char. Its keyCode
                // field is read as the key type and compared with KEY_TYPE_TOGGLE and
                // Integer.MIN_VALUE.
                keyCode = keys[i].kind;
                keyChar = keys[i].hotkey;
                keyType = keys[i].keyCode;
                if (i == 27) {
                    shiftHighlight.setBounds(keys[40].bounds);
                    shiftHighlight.setVisible(pressed);
                } else if (i == 40) {
                    shiftHighlight.setBounds(keys[27].bounds);
                    shiftHighlight.setVisible(pressed);
                }
                pressedHighlight.setBounds(keys[i].bounds);
                pressedHighlight.setVisible(pressed);
                // The location comes from the point, not the entry. An x above 0x207 (519) counts
                // as numpad, so a click at x 530 sends KEY_LOCATION_NUMPAD, but x exactly 519 does
                // not. On release, the point is where the button came up, which may differ from
                // the press.
                if (point.x > 0x207) {
                    keyLocation = KeyEvent.KEY_LOCATION_NUMPAD;
                } else if (keys[88].bounds.contains(point) || keys[90].bounds.contains(point) || keys[41].bounds.contains(point)) {
                    keyLocation = KeyEvent.KEY_LOCATION_LEFT;
                } else if (keys[54].bounds.contains(point) || keys[59].bounds.contains(point) || keys[62].bounds.contains(point)) {
                    keyLocation = KeyEvent.KEY_LOCATION_RIGHT;
                } else {
                    keyLocation = KeyEvent.KEY_LOCATION_STANDARD;
                }

                // For a toggle key, button-up sends nothing. On button-down, a key whose label is
                // already showing is unlatched: pressed becomes false, so a release is sent and
                // the label hidden. Otherwise the label is shown and a press is sent. Example: the
                // first click on left Ctrl sends a press and shows ctrlLabel; the second sends a
                // release and hides it.
                if (keyType == KEY_TYPE_TOGGLE) {
                    if (!pressed) {
                        return;
                    } else {
                        if (keys[i].getLabel().isVisible()) {
                            pressed = false;
                            latchedKeys.remove(keys[i]);
                        }
                    }
                    keys[i].getLabel().setVisible(pressed);
                    // Added when absent. After an unlatch, the entry is added back with its label
                    // hidden, and releaseLatchedKeys skips it.
                    if (!latchedKeys.contains(keys[i])) {
                        latchedKeys.add(keys[i]);
                    }
                }
                break;
            }
        }
        // When no entry matched, such as a release with pressedIndex -1 or a press on an empty
        // spot, keyType stays NORMAL and an event with code 0 and char ' ' is still sent.
        if (keyType == Integer.MIN_VALUE) {
            sendTypedKey(keyCode, pressed);
        } else {
            sendKeyEvent(KEY_TYPE_TOGGLE, keyCode, keyChar, keyLocation, pressed);
        }
    }

    /**
     * Only button-up produces anything: a keyTyped event with id 0, no modifiers and char '?',
     * carrying the entry's code. Button-down on these entries sends nothing, and the repeat timer
     * is not involved.
     */
    private void sendTypedKey(int keyCode, boolean pressed) {
        if (!pressed) {
            if (keyListener != null) {
                KeyEvent ev = new KeyEvent(this, 0, 0, 0, keyCode, '?', 0);
                keyListener.keyTyped(ev);
            }
        }
    }

    /**
     * Each flag drives both an indicator image and a lock key's highlight. For Caps Lock, the flag
     * also decides whether updateKeyVisual keeps the Caps highlight on after release.
     */
    public void setIndicatorVisibility(boolean capsLock, boolean scrollLock, boolean numLock) {
        setCapsLockVisible(capsLock);
        setNumLockVisible(numLock);
        setScrollLockVisible(scrollLock);
    }
}
