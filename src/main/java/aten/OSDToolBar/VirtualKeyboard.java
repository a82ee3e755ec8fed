/*
 * Draws an on-screen keyboard on a null-layout desktop pane and turns mouse clicks on it into
 * synthetic KeyEvents. A background JLabel shows the picture for the chosen layout. The items
 * array of LabelPlacement hit areas, copied and adjusted from the baseItems templates, decides
 * which key a point belongs to and which key code, character and location that key sends. Layout
 * and OS selections run through applyKeyboardType and selectLayout, which move items, swap
 * templates and show or hide overlay labels according to shared mode flags. Presses leave through
 * dispatchKey to a global fallback listener and to keyListener, and the LED setters mirror lock
 * states by toggling overlay labels. loadIcons must run first, because it ends in rebuildLayout,
 * which creates every placement and adds the components.
 */
package aten.OSDToolBar;

import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.obterel.javaclient.LabelPlacement;

/**
 * Every child is placed with absolute bounds. The layout helpers read and rewrite the
 * package-visible fields below in a fixed order, so changing one helper can shift what later
 * helpers see.
 */
public class VirtualKeyboard extends JDesktopPane
{
    /**
     * Holds LabelPlacement objects that handleMouse turned on as sticky keys, meaning those whose
     * keyCode is 1. clearActive walks this list to release the ones still highlighted.
     */
    public Vector activeKeys = new Vector();
    
    /**
     * dispatchKey stores each event it builds here, after the fallback listener has seen it.
     */
    KeyEvent lastEvent;
    /**
     * applyGermanLayout, setAltLayoutBounds and applyCnLayout each set all three of these flags,
     * leaving exactly one of them true. applyJpLayout reads them to decide which of items 39, 41
     * and 42 get the extra 54-pixel shift.
     */
    boolean keypadMode     = false;
    boolean altMode        = false;
    boolean sunMode        = false;
    /**
     * toggleKana flips this flag and derives state from it.
     */
    boolean flagToggle     = false;
    /**
     * fullLayout becomes true only in applyKeyboardType(1), and compactLayout only in
     * applyKeyboardType(2). Both are assigned after that method's layout helpers run, so during
     * those helpers they still describe the previous keyboard type.
     */
    boolean fullLayout     = false;
    boolean compactLayout  = false;
    /**
     * jaMode, jaConversion, koMode and sunjpMode are set by selectLayout (cases 0, 7 and 8) and
     * cleared by the three per-language helpers. applyActiveState reads their old values to undo
     * the previous selection's key edits.
     */
    boolean jaMode         = false;
    boolean jaConversion   = false;
    boolean koMode         = false;
    boolean sunjpMode      = false;
    boolean keysdown       = false;
    boolean keysReleased   = false;

    /**
     * Supplies the modifier mask that dispatchKey puts into every event it builds.
     */
    public com.obterel.javaclient.KeyModifierState keyState = new com.obterel.javaclient.KeyModifierState();
    /**
     * updateWidthToggleKey reads this flag to choose kind 243 (true) or 244 (false) for items[0].
     */
    public boolean pressedFlag = false;
    int lastState = 0;
    /**
     * Set by toggleKana: 0 on the first call, then alternating 1 and 0.
     */
    int state = 0;

    /**
     * rebuildLayout gives the button the text ">". moveRows and moveRowsBack shift it with the
     * other controls, and applyAltLayout places label29 and items[79] according to its text.
     */
    public JButton toggleButton = new JButton();
    
    public static final int KEY_CODE_00 = 0;
    public static final int KEY_CODE_01 = 18177;
    public static final int KEY_CODE_02 = 18178;
    public static final int KEY_CODE_03 = 525;
    public static final int KEY_CODE_04 = 18186;
    public static final int KEY_CODE_05 = 18187;
    public static final int KEY_CODE_06 = 18188;
    public static final int KEY_CODE_07 = 17920;
    public static final int KEY_CODE_08 = 17921;
    public static final int KEY_CODE_09 = 17922;
    public static final int KEY_CODE_10 = 17923;
    public static final int KEY_CODE_11 = 17952;
    public static final int KEY_CODE_12 = 18181;
    public static final int KEY_CODE_13 = 18182;
    public static final int KEY_CODE_14 = 18183;
    public static final int KEY_CODE_15 = 18184;
    public static final int KEY_CODE_16 = 18185;
    public static final int KEY_CODE_17 = 18194;
    public static final int KEY_CODE_18 = 18433;
    public static final int KEY_CODE_19 = 18434;
    public static final int KEY_CODE_20 = 18435;
    public static final int KEY_CODE_21 = 18436;
    public static final int KEY_CODE_22 = 18437;
    public static final int KEY_CODE_23 = 18438;
    public static final int KEY_CODE_24 = 18448;
    public static final int KEY_CODE_25 = 65;
    public static final int KEY_CODE_26 = 17;
    public static final int KEY_CODE_27 = 18;
    public static final int KEY_CODE_28 = 18177;
    public static final int KEY_CODE_29 = 18178;
    public static final int KEY_CODE_30 = 18187;
    public static final int KEY_CODE_31 = 18188;
    public static final int KEY_CODE_32 = 65;
    public static final int KEY_CODE_33 = 66;
    public static final int KEY_CODE_34 = 67;
    public static final int KEY_CODE_35 = 68;
    public static final int KEY_CODE_36 = 69;
    public static final int KEY_CODE_37 = 70;
    public static final int KEY_CODE_38 = 71;
    public static final int KEY_CODE_39 = 90;
    public static final int KEY_CODE_40 = 89;
    public static final int KEY_CODE_41 = 18178;
    public static final int KEY_CODE_42 = 18177;
    public static final int KEY_CODE_43 = 18187;
    public static final int KEY_CODE_44 = 65406;
    public static final int KEY_CODE_45 = 263;
    public static final int KEY_CODE_46 = 18194;
    public static final int KEY_CODE_47 = 18187;
    public static final int KEY_CODE_48 = 156;
    public static final int KEY_CODE_49 = 65480;
    public static final int KEY_CODE_50 = 65482;
    public static final int KEY_CODE_51 = 18434;
    public static final int KEY_CODE_52 = 18433;
    public static final int KEY_CODE_53 = 65488;
    public static final int KEY_CODE_54 = 65481;
    public static final int KEY_CODE_55 = 65483;
    public static final int KEY_CODE_56 = 65485;
    public static final int KEY_CODE_57 = 65487;
    public static final int KEY_CODE_58 = 65489;
    public static final int KEY_CODE_59 = 525;
    public static final int KEY_CODE_60 = 18435;
    public static final int KEY_CODE_61 = 18436;
    public static final int KEY_CODE_62 = 18437;
    public static final int KEY_CODE_63 = 18438;
    public static final int KEY_CODE_64 = 0;
    public static final int KEY_CODE_65 = 1;
    public static final int KEY_CODE_66 = 2;
    
    /**
     * label1 carries the keyboard picture that selectLayout chooses and that rebuildLayout sizes
     * to 420 by 190. label2 and label3 are hover highlights, and label4 and label5 are pressed
     * highlights; the code moves each one over a key before showing it. Many placements share
     * label4, so showing or hiding it through any one of them affects all of them.
     */
    public JLabel label1 = new JLabel();
    public JLabel label2 = new JLabel();
    public JLabel label3 = new JLabel();
    public JLabel label4 = new JLabel();
    public JLabel label5 = new JLabel();
    public JLabel label6 = new JLabel();
    public JLabel label7 = new JLabel();
    public JLabel label8 = new JLabel();
    public JLabel label9 = new JLabel();
    public JLabel label10 = new JLabel();
    public JLabel label11 = new JLabel();
    public JLabel label12 = new JLabel();
    public JLabel label13 = new JLabel();
    public JLabel label14 = new JLabel();
    public JLabel label15 = new JLabel();
    public JLabel label16 = new JLabel();
    public JLabel label17 = new JLabel();
    public JLabel label18 = new JLabel();
    public JLabel label19 = new JLabel();
    public JLabel label20 = new JLabel();
    public JLabel label21 = new JLabel();
    public JLabel label22 = new JLabel();
    public JLabel label23 = new JLabel();
    public JLabel label24 = new JLabel();
    public JLabel label25 = new JLabel();
    public JLabel label26 = new JLabel();
    public JLabel label27 = new JLabel();
    public JLabel label28 = new JLabel();
    public JLabel label29 = new JLabel();
    public JLabel label30 = new JLabel();
    public JLabel label31 = new JLabel();
    public JLabel label32 = new JLabel();
    public JLabel label33 = new JLabel();
    public JLabel label34 = new JLabel();
    public JLabel label35 = new JLabel();
    public JLabel label36 = new JLabel();
    public JLabel label37 = new JLabel();
    public JLabel label38 = new JLabel();
    public JLabel label39 = new JLabel();
    public JPanel panel   = new JPanel();
    
    /**
     * Overlay pieces that resetKoRows, resetSunRows and the setRows helpers show and hide as the
     * keyboard type and language change.
     */
    public JLabel label40 = new JLabel();
    public JLabel label41 = new JLabel();
    public JLabel label42 = new JLabel();
    public JLabel label43 = new JLabel();
    public JLabel label44 = new JLabel();
    public JLabel label45 = new JLabel();
    public JLabel label46 = new JLabel();
    public JLabel label47 = new JLabel();
    public JLabel label48 = new JLabel();
    public JLabel label49 = new JLabel();
    
    public Locale[] locales = new Locale[] { 
        new Locale("en", "US"), new Locale("ja", "JP") 
    };
    
    /**
     * Receives every synthesized press and release. While it is null, dispatchKey notifies only
     * the fallback listener.
     */
    public KeyListener keyListener = null;
    
    /**
     * baseItems holds 166 templates that rebuildLayout fills. items holds the 130 working
     * placements that hit tests use. Indexes 0 to 129 of items correspond to the same indexes of
     * baseItems. Template indexes 114 and above are alternates that layout methods copy into
     * varying item slots.
     */
    LabelPlacement[] baseItems = new LabelPlacement[166];
    LabelPlacement[] items     = new LabelPlacement[130];
    
    public int    layoutWidth;
    public int    layoutHeight;

    public String[] labelStrings = new String[10];
    
    public int labelCount = 0;
    
    /**
     * label50, label51 and label52 carry the num, caps and scroll images. The LED setters toggle
     * them together with label7, label11 and label6. label57 is shown only for the layouts whose
     * selectLayout case turns it on.
     */
    public JLabel label50 = new JLabel();
    public JLabel label51 = new JLabel();
    public JLabel label52 = new JLabel();
    public JLabel label53 = new JLabel();
    public JLabel label54 = new JLabel();
    public JLabel label55 = new JLabel();
    public JLabel label56 = new JLabel();
    public JLabel label57 = new JLabel();

    public static final int LAYOUT_X1 = 18191;
    public static final int LAYOUT_X2 = 18192;
    public static final int LAYOUT_X3 = 18193;
    /**
     * LAYOUT_0 to LAYOUT_12 are the case labels in selectLayout and match the positions in
     * layoutNames. Index 13 and any other value fall to the default branch.
     */
    public static final int LAYOUT_0 = 0;
    public static final int LAYOUT_1 = 1;
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_3 = 3;
    public static final int LAYOUT_4 = 4;
    public static final int LAYOUT_5 = 5;
    public static final int LAYOUT_6 = 6;
    public static final int LAYOUT_7 = 7;
    public static final int LAYOUT_8 = 8;
    public static final int LAYOUT_9 = 9;
    public static final int LAYOUT_10 = 10;
    public static final int LAYOUT_11 = 11;
    public static final int LAYOUT_12 = 12;
    public static final int LAYOUT_13 = 13;

    /**
     * Filled by loadIcons. Any icon whose resource is not found stays null, and setIcon(null)
     * leaves the label without an image.
     */
    public ImageIcon iconCnKb;
    public ImageIcon iconFrKb;
    public ImageIcon iconGeKb;
    public ImageIcon iconHuKb;
    public ImageIcon iconItKb;
    public ImageIcon iconJpKb;
    public ImageIcon iconKoKb;
    public ImageIcon iconSpKb;
    public ImageIcon iconSwKb;
    public ImageIcon iconUkKb;
    public ImageIcon iconUsKb;
    public ImageIcon iconUsIntKb;
    public ImageIcon iconRuKb;
    public ImageIcon iconPtKb;

    public ImageIcon iconCapsKb;
    public ImageIcon iconNumKb;
    public ImageIcon iconScrollKb;

    public ImageIcon iconClicked;
    public ImageIcon iconPressed;
    public ImageIcon iconHover;

    public ImageIcon iconKeyPressed;
    public ImageIcon iconAltPressed;
    public ImageIcon iconKeyDown;
    public ImageIcon iconKeyHeld;
    public ImageIcon iconKeyLocked;
    public ImageIcon iconKeyActive;
    public ImageIcon iconShiftPressed;
    public ImageIcon iconKeySelected;
    public ImageIcon iconKeyMarked;

    public ImageIcon iconBackButton;
    public ImageIcon iconNextButton;
    public ImageIcon iconKeypad;
    public ImageIcon iconCmdLg;
    public ImageIcon iconCmdSm;

    public ImageIcon iconMacTopRMulti1;
    public ImageIcon iconMacTopRMulti2;
    public ImageIcon iconMacTopLMulti;
    public ImageIcon iconMacBotMulti1;
    public ImageIcon iconMacBotMulti2;
    public ImageIcon iconMacBotMulti3;
    public ImageIcon iconClear;
    public ImageIcon iconFn;
    public ImageIcon iconSunSideMulti;
    public ImageIcon iconSunTopMulti;
    public ImageIcon iconSunAltKey;
    public ImageIcon iconSunRCompKey;
    public ImageIcon iconSunLed;
    public ImageIcon iconSunAltGrKey;
    public ImageIcon iconMacBigROptKey;
    public ImageIcon iconSunjpAltGrKeyBg;
    public ImageIcon iconMacjpCtrlKey;
    public ImageIcon iconSunAlt;
    public ImageIcon iconSunCnKb;
    public ImageIcon iconSunKoKb;
    public ImageIcon iconSunJpKb;

    public ImageIcon iconComposeOnLed;
    public ImageIcon iconComposeLed;
    public ImageIcon iconComposeOffLed;
    public ImageIcon iconKoLed;
    public ImageIcon iconJpLed;
    public ImageIcon iconKoLedOn;
    public ImageIcon iconJpLedOn;

    public ImageIcon iconSunjpConvert1;
    public ImageIcon iconSunjpConvert2;
    public ImageIcon iconSunjpConvert3On;
    public ImageIcon iconSunjpConvert3;

    /**
     * layoutCombo lists layoutNames and languageCombo lists osNames; rebuildLayout sets both
     * models. layoutListener is kept so setLanguage can invoke it directly.
     */
    public JComboBox layoutCombo = new JComboBox();
    ActionListener layoutListener=null;
    public JComboBox languageCombo = new JComboBox();    
    
    /**
     * Hit areas that handleMouse tests before the per-key scan: RECT_1 sends 144 on the numpad,
     * RECT_2 the caps-slot code, RECT_3 145, RECT_4 the full-layout 263/525 key and RECT_5 65406.
     * applyUsLayout, applyAltLayout and applyDefaultLayout rewrite their bounds. Because the
     * fields are static, every VirtualKeyboard instance shares the same rectangles.
     */
    private static final Rectangle RECT_1 = new Rectangle(516, 27, 27, 27);
    private static final Rectangle RECT_2 = new Rectangle(543, 27, 27, 27);
    private static final Rectangle RECT_3 = new Rectangle(570, 27, 27, 27);
    private static final Rectangle RECT_4 = new Rectangle(651, 1, 27, 25);
    private static final Rectangle RECT_5 = new Rectangle(533, 0, 28, 27);

    public int keyIndex;
    /**
     * Built in the constructor with a 500 ms first delay and a 30 ms period. dispatchKey restarts
     * it on mouse-origin presses and stops it on releases and on src 0 presses.
     */
    Timer hoverTimer;
    Timer repeatTimer;
    int unusedCounter=0;
    
    /**
     * The 14 names follow the same order as langCodes and as the index checks in getLayoutLocale
     * and selectLayout, so an entry cannot be inserted into one array without the others.
     */
    String[] layoutNames = new String[] { 
        "Chinese", 
        "English UK", 
        "English US",
        "French",
        "German",
        "Hungarian",
        "Italian",
        "Japanese",
        "Korean",
        "Portuguese",
        "Russian",
        "Spanish",
        "Swedish",
        "US International",
    };
            
    /**
     * Model for languageCombo; getSoftKeyboardOSIndex returns the selected position.
     */
    String[] osNames = new String[] {
        "PC",
        "Sun",
    };

    /**
     * Parallel to layoutNames: getLanguageCode reads it by combo index, and selectLanguage
     * searches it to find an index.
     */
    String[] langCodes = new String[] {
        "zh",
        "en_GB",
        "en_US",
        "fr",
        "de",
        "hu",
        "it",
        "ja",
        "ko",
        "pu",
        "ru",
        "es",
        "sv",
        "en_INT"
    };
    /**
     * Same object as this. The constructor hands it to the hover timer's listener, and sendKey
     * uses it as the event source.
     */
    VirtualKeyboard self ;

    /**
     * kanjiOn and romajiOn keep the last values given to setKanaLed and setRomajiLed, so
     * resetKoRows can apply them again after it resets the overlays.
     */
    boolean kanjiOn = false;
    boolean romajiOn = false;
    /**
     * Index of the item that took the last mouse press; -1 until the first press. handleMouse uses
     * it to send a release to the key that was pressed.
     */
    int selectedKey = -1;

    /**
     * Replaces any earlier listener. Passing null makes dispatchKey skip the main delivery and the
     * hover timer handling.
     */
    public void setKeyListener(KeyListener listener)
    {
        this.keyListener = listener;
    }

    /**
     * Maps the selected layout index to a Locale through the if chain. Index 13 (the last entry),
     * or -1 when nothing is selected, falls through to en_US. For example, index 4 gives de_DE.
     */
    public Locale getLayoutLocale()
    {
        new Locale("en", "US");
        Locale locale;
        if (layoutCombo.getSelectedIndex() == 0) {
            locale = new Locale("zh", "CN");
        } else if (layoutCombo.getSelectedIndex() == 1) {
            locale = new Locale("en", "GB");
        } else if (layoutCombo.getSelectedIndex() == 2) {
            locale = new Locale("en", "US");
        } else if (layoutCombo.getSelectedIndex() == 3) {
            locale = new Locale("fr", "FR");
        } else if (layoutCombo.getSelectedIndex() == 4) {
            locale = new Locale("de", "DE");
        } else if (layoutCombo.getSelectedIndex() == 5) {
            locale = new Locale("hu", "HU");
        } else if (layoutCombo.getSelectedIndex() == 6) {
            locale = new Locale("it", "IT");
        } else if (layoutCombo.getSelectedIndex() == 7) {
            locale = new Locale("ja", "JP");
        } else if (layoutCombo.getSelectedIndex() == 8) {
            locale = new Locale("ko", "KR");
        } else if (layoutCombo.getSelectedIndex() == 9) {
            locale = new Locale("pt", "PT");
        } else if (layoutCombo.getSelectedIndex() == 10) {
            locale = new Locale("ru", "RU");
        } else if (layoutCombo.getSelectedIndex() == 11) {
            locale = new Locale("es", "ES");
        } else if (layoutCombo.getSelectedIndex() == 12) {
            locale = new Locale("sv", "SE");
        } else {
            locale = new Locale("en", "US");
        }
        return locale;
    }

    /**
     * Shows or hides both num overlays together; setModifierState skips this call in the compact
     * layout.
     */
    public void setNumLockLed(boolean flag)
    {
        label50.setVisible(flag);
        label7.setVisible(flag);
    }

    public void setScrollLockLed(boolean flag)
    {
        label52.setVisible(flag);
        label6.setVisible(flag);
    }

    /**
     * In the compact layout only label11 follows the flag and label51 keeps its current
     * visibility. handleKeyEvent reads label51 to keep the caps highlight lit, so that behavior
     * depends on this method.
     */
    public void setCapsLockLed(boolean flag)
    {
        if (!this.compactLayout) {
            label51.setVisible(flag);
        }
        label11.setVisible(flag);
    }

    /**
     * Changes only the icon of label47. Whether it is visible is decided by rebuildLayout and
     * resetKoRows.
     */
    public void setJpLed(boolean flag)
    {
        if (flag) {
            label47.setIcon(iconJpLedOn);
        } else {
            label47.setIcon(iconJpLed);
        }
    }

    /**
     * In ko mode, label8 is hidden and the LED is shown through label53 plus a swap of label46's
     * icon. In every other mode, label53 and label8 follow the flag together.
     */
    public void setKanaLed(boolean flag)
    {
        kanjiOn = flag;
        if (koMode) {
            label8.setVisible(false);
            label53.setVisible(flag);
            if (flag) {
                label46.setIcon(iconKoLedOn);
            } else {
                label46.setIcon(iconKoLed);
            }
        } else {
            label53.setVisible(flag);
            label8.setVisible(flag);
        }
    }

    /**
     * Shows something only in sunjp mode, where label56 stays visible as the base and label55 and
     * label9 follow the flag. In other modes all three labels are hidden, whatever the flag is.
     */
    public void setRomajiLed(boolean flag)
    {
        romajiOn = flag;
        if (sunjpMode) {
            label56.setVisible(true);
            label9.setVisible(flag);
            label55.setVisible(flag);
        } else {
            label55.setVisible(false);
            label56.setVisible(false);
            label9.setVisible(false);
        }
    }

    /**
     * Builds no keys or components; until loadIcons runs, every slot of items is null and the
     * hit-testing methods cannot be used. Tab handling is registered here, once per instance.
     */
    public VirtualKeyboard()
    {
        self = this;
        hoverTimer = new Timer(30,new KeyRepeatListener(self));
        hoverTimer.setInitialDelay(500);
        setFocusable(true);
        registerTabKey();
    }
    
    /**
     * Resolves the name under /resources/keyimg/ on the class path and returns null when the
     * resource is missing, so callers receive a null icon instead of an exception.
     */
    private ImageIcon loadIcon(String path)
    {
        String keyImgPath = "/resources/keyimg/";
        URL url = VirtualKeyboard.class.getResource(keyImgPath + path);
        if (url!=null) 
            return new ImageIcon(url);
        return null;            
    }

    /**
     * Returns false without assigning anything else or building the layout when hover.png is
     * missing. On success it returns true only after rebuildLayout has created all placements.
     */
    boolean loadIcons()
    {
        iconHover = loadIcon("hover.png");
        if (iconHover == null) {
            return false;
        }
        iconClicked = loadIcon("clicked.png");
        // The ten key-state icons are separate ImageIcon objects that share the image of
        // clicked.png.
        iconKeyPressed = new ImageIcon(iconClicked.getImage());
        iconAltPressed = new ImageIcon(iconClicked.getImage());
        iconPressed = new ImageIcon(iconClicked.getImage());
        iconShiftPressed = new ImageIcon(iconClicked.getImage());
        iconKeySelected = new ImageIcon(iconClicked.getImage());
        iconKeyLocked = new ImageIcon(iconClicked.getImage());
        iconKeyActive = new ImageIcon(iconClicked.getImage());
        iconKeyDown = new ImageIcon(iconClicked.getImage());
        iconKeyHeld = new ImageIcon(iconClicked.getImage());
        iconKeyMarked = new ImageIcon(iconClicked.getImage());
        ImageIcon icon = loadIcon("german_numpad_del.gif");
        label57.setIcon(icon);
        iconCapsKb = loadIcon("caps1.gif");
        iconNumKb = loadIcon("num1.gif");
        iconScrollKb = loadIcon("scroll1.gif");
        iconBackButton = loadIcon("backbtn.gif");
        iconNextButton = loadIcon("nextbtn.gif");
        iconKeypad = loadIcon("keypad.gif");
        iconCnKb = loadIcon("cn_kb.gif");
        iconFrKb = loadIcon("fr_kb.gif");
        iconGeKb = loadIcon("ge_kb.gif");
        iconHuKb = loadIcon("hu_kb.gif");
        iconItKb = loadIcon("it_kb.gif");
        iconJpKb = loadIcon("jp_kb.gif");
        iconKoKb = loadIcon("ko_kb.gif");
        iconSpKb = loadIcon("sp_kb.gif");
        iconSwKb = loadIcon("sw_kb.gif");
        iconUkKb = loadIcon("uk_kb.gif");
        iconUsKb = loadIcon("us_kb.gif");
        iconUsIntKb = loadIcon("usint_kb.gif");
        iconRuKb = loadIcon("ru_kb.gif");
        iconPtKb = loadIcon("pt_kb.gif");
        iconMacTopRMulti1 = loadIcon("MacTopRMulti1.gif");
        iconMacTopRMulti2 = loadIcon("MacTopRMulti2.gif");
        iconMacTopLMulti = loadIcon("MacTopLMulti.gif");
        iconMacBotMulti1 = loadIcon("MacBotMulti1.gif");
        iconMacBotMulti2 = loadIcon("MacBotMulti2.gif");
        iconMacBotMulti3 = loadIcon("MacBotMulti3.gif");
        iconCmdLg = loadIcon("cmdlg.gif");
        iconCmdSm = loadIcon("cmdsm.gif");
        iconSunSideMulti = loadIcon("SunSideMulti.gif");
        iconSunTopMulti = loadIcon("SunTopMulti.gif");
        iconSunAltKey = loadIcon("SunAltKey.gif");
        iconSunRCompKey = loadIcon("SunRCompKey.gif");
        iconSunAltGrKey = loadIcon("SunAltGrKey.gif");
        iconMacBigROptKey = loadIcon("MacBigROptKey.gif");
        iconSunjpAltGrKeyBg = loadIcon("SunjpAltGrKeyBg.gif");
        iconMacjpCtrlKey = loadIcon("Macjp_CtrlKey.gif");
        iconClear = loadIcon("clear.gif");
        iconFn = loadIcon("fn.gif");
        iconSunLed = loadIcon("Sunled.gif");
        iconSunAlt = loadIcon("SunAlt.gif");
        iconSunCnKb = loadIcon("Suncn_kb.gif");
        iconSunKoKb = loadIcon("Sunko_kb.gif");
        iconSunJpKb = loadIcon("Sunjp_kb.gif");
        iconKoLed = loadIcon("KoLed.gif");
        iconJpLed = loadIcon("JpLed.gif");
        iconKoLedOn = loadIcon("KoLedon.gif");
        iconJpLedOn = loadIcon("JpLedon.gif");
        iconSunjpConvert1 = loadIcon("sunjp_conver1.gif");
        iconSunjpConvert2 = loadIcon("sunjp_convert2.gif");
        iconComposeOnLed = loadIcon("ComposeOnLedIcn.gif");
        iconComposeOffLed = loadIcon("ComposeOffLedIcn.gif");
        iconSunjpConvert3On = loadIcon("sunjp_convert3on.gif");
        iconSunjpConvert3 = loadIcon("sunjp_convert3.gif");
        // Runs last because rebuildLayout hands the icons loaded above to the labels.
        rebuildLayout();
        return true;
    }
    
    /**
     * Sends a press and a release of code 144 at the numpad location with src 0. In dispatchKey,
     * src 0 stops the hover timer instead of restarting it.
     */
    public void pressNumLock()
    {
        sendKey(0, 144, '?', KeyEvent.KEY_LOCATION_NUMPAD, true);
        sendKey(0, 144, '?', KeyEvent.KEY_LOCATION_NUMPAD, false);
    }

    /**
     * Reads the code from items[86], so it follows whatever the current layout put in that slot.
     * With src 1, the press restarts the hover timer and the release stops it.
     */
    public void pressCapsLock()
    {
        sendKey(1, items[86].kind, '?', KeyEvent.KEY_LOCATION_STANDARD, true);
        sendKey(1, items[86].kind, '?', KeyEvent.KEY_LOCATION_STANDARD, false);
    }

    public void pressScrollLock()
    {
        sendKey(1, 145, '?', KeyEvent.KEY_LOCATION_STANDARD, true);
        sendKey(1, 145, '?', KeyEvent.KEY_LOCATION_STANDARD, false);
    }
    
    /**
     * Synchronized on this keyboard, like dispatchKey, so mouse-driven and programmatic keys do
     * not interleave their event building.
     */
    public synchronized void sendKey(int src, int kind, char hotkey, int location, boolean enable)
    {
        dispatchKey(self, src, kind, hotkey, location, enable);
    }

    /**
     * Returns true when aten.AppState.model is 1, 2, 4, 6, 7, 8, 9 or 8600, and false for any
     * other value. dispatchKey uses the result to decide whether to add the marker bits.
     */
    private boolean isSpecialLang()
    {
        boolean rc = false;
        switch (aten.AppState.model) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
            case 9:
            case 8600: 
            case 7:             
            rc = true;
            break;

            default:
            rc = false;
            break;
        }
        return rc;
    }

    /**
     * Builds one KeyEvent with time 0, the current modifier state, kind as the key code, hotkey as
     * the character and the given location. It then delivers the event to the fallback listener
     * first and to keyListener second.
     */
    public synchronized void dispatchKey(Component source, int src, int kind, char hotkey, int location, boolean enable)
    {
        int id = KeyEvent.KEY_PRESSED;
        
        if (enable==false)
        {
            // A release uses KEY_RELEASED; a press uses KEY_PRESSED.
            id = KeyEvent.KEY_RELEASED;
        }

        KeyEvent event = new KeyEvent(source, id, 0L, keyState.getState(), kind, hotkey, location);

        // The fallback listener is skipped only when the source is a KeyMacroMatcher. Calls made
        // through sendKey pass this keyboard as the source, so they reach it whenever it is set.
        if (!(source instanceof aten.Macro.KeyMacroMatcher) && aten.Setting.SettingsRegistry.fallbackKeyListener != null) {
            if (enable) {
                aten.Setting.SettingsRegistry.fallbackKeyListener.keyPressed(event);
            } else {
                aten.Setting.SettingsRegistry.fallbackKeyListener.keyReleased(event);
            }
        }
        // The marker is added after the fallback call, so during that call the modifiers are
        // unmarked; the same event object is changed afterward.
        this.lastEvent = event;
        if (keyListener != null) {            
            if (isSpecialLang()) {
                // marks the event as coming from the on-screen keyboard
                int modifiers = event.getModifiers();
                // Example: a modifier value of 0x1 becomes 0xA5000001.
                event.setModifiers(modifiers | 0xA5000000);
            }
            if (enable) {
                // A press from src 1 restarts the timer, which resets the 500 ms first delay. A
                // press from src 0 stops it.
                if (src == 1) {
                    hoverTimer.restart();
                } else if (src == 0) {
                    hoverTimer.stop();
                }
                keyListener.keyPressed(event);
            } else {
                if (src == 1) {
                    hoverTimer.stop();
                }
                keyListener.keyReleased(event);
            }
        }
    }

    /**
     * Writes straight into items[0].kind, so the slot must already exist; a later layout copy from
     * baseItems[0] overwrites it.
     */
    public void updateWidthToggleKey()
    {
        if (pressedFlag) {
            items[0].kind = 243;
        } else {
            items[0].kind = 244;
        }
    }

    /**
     * Skips null slots, so it can run before rebuildLayout. Placements that share a label hide
     * that one shared label.
     */
    public void hideItems()
    {
        for (int i=0; i<items.length; i++) {
            if (items[i] != null) {
                items[i].getLabel().setVisible(false);
            }
        }
    }

    /**
     * Hides label15, then sends a src 1 release for each active key whose label is still visible
     * and hides that label. Entries stay in activeKeys, and later calls skip them while their
     * labels stay hidden.
     */
    public void clearActive()
    {
        label15.setVisible(false);
        LabelPlacement item = new LabelPlacement();
        for (int i=0; i<activeKeys.size(); i++)
        {
            item = (LabelPlacement)activeKeys.get(i);
            if (item.getLabel().isVisible())
            {
                sendKey(1, item.kind, item.hotkey, item.keyLocation, false);
                item.getLabel().setVisible(false);
            }
        }
    }

    public int getSoftKeyboardIndex()
    {
        return layoutCombo.getSelectedIndex();
    }

    public int getSoftKeyboardOSIndex()
    {
        return languageCombo.getSelectedIndex();
    }

    /**
     * An index of 14 or more is logged to standard output and replaced by 0, which gives "zh".
     */
    public String getLanguageCode(int idx)
    {
        if (idx >= langCodes.length) {
            System.out.println("Lang index overflow: " + idx);
            idx = 0;
        }
        return langCodes[idx];
    }

    /**
     * Also makes the combo unfocusable, so focus does not stay on it after a programmatic change.
     */
    public void setLanguageIndex(int index)
    {
        languageCombo.setSelectedIndex(index);
        languageCombo.setFocusable(false);
    }

    public void setLayoutIndex(int index)
    {
        layoutCombo.setSelectedIndex(index);
        layoutCombo.setFocusable(false);
    }

    /**
     * Has an effect only for item 62 in the full Sun Japanese layout, where the JP LED icon
     * follows the toggle state.
     */
    public void handleToggleKey(int index, boolean state)
    {
        if (fullLayout && sunjpMode && index == 62) {
            setJpLed(state);
        }
    }

    /**
     * An unknown code selects index 0. code must not be null, because code.equals is called on it.
     */
    public void selectLanguage(String code)
    {       
        int index = 0;
        for (int i=0; i<langCodes.length; i++)
        {
            if (code.equals(langCodes[i])) {
                index = i;
                break;
            }
        }
        setLayoutIndex(index);        
    }

    /**
     * Example: with flagToggle false, the first call gives state 0 and sets flagToggle; the next
     * call gives state 1 and clears it.
     */
    void toggleKana()
    {
        if (flagToggle) {
            state = 1;
            flagToggle = false;
        } else {
            state = 0;
            flagToggle = true;
        }
    }

    /**
     * Restores every working slot from its template and then zeroes slots 114 to 129, so the
     * full-layout extra keys have no area. After that, the current language is applied again.
     */
    void applyUsLayout()
    {
        for (int i=0; i<items.length; i++)
            items[i].copyFrom(baseItems[i]);
            
        for (int i=114; i<items.length; i++)
            items[i].setBounds(0,0,0,0);
           
        selectLayout(layoutCombo.getSelectedIndex());        
        // Set after selectLayout, which does not read these rectangles. They put the three
        // indicator hit areas back on the row at y 27.
        RECT_1.setBounds(519, 27, 27, 27);
        RECT_2.setBounds(546, 27, 27, 27);
        RECT_3.setBounds(573, 27, 27, 27);
    }
        
    /**
     * Builds the compact layout. When the previous type was full, it first moves keys 0 to 113
     * back 54 pixels to undo applyDefaultLayout.
     */
    void applyAltLayout()
    {
        if (fullLayout) {
            for (int i=0; i<114; i++)
                items[i].moveBy(-54);
        }
        
        // Replaces the function-key row with templates 131 to 142, a gapless row from x 27 to 351
        // in steps of 27. For example, template 131 at x 27 goes into slot 64.
        for (int i=0; i<12; i++)
            items[64 + i].copyFrom(baseItems[131 + i]);

        items[114].copyFrom(baseItems[143]);
        items[76].copyFrom(baseItems[144]);
        items[77].copyFrom(baseItems[145]);
        items[78].copyFrom(baseItems[146]);
        items[115].copyFrom(baseItems[147]);
        items[116].copyFrom(baseItems[148]);
        items[117].copyFrom(baseItems[149]);
        items[118].copyFrom(baseItems[150]);
        items[88].copyFrom(baseItems[151]);
        items[89].copyFrom(baseItems[152]);
        items[90].copyFrom(baseItems[153]);
        items[59].copyFrom(baseItems[154]);
        items[60].copyFrom(baseItems[155]);
        items[62].copyFrom(baseItems[156]);
        items[79].copyFrom(baseItems[158]);
        items[105].copyFrom(baseItems[159]);
        
        // An empty rectangle contains no point, so handleMouse never matches the indicator areas
        // in this layout.
        RECT_1.setBounds(0, 0, 0, 0);
        RECT_2.setBounds(0, 0, 0, 0);
        RECT_3.setBounds(0, 0, 0, 0);

        items[61].setBounds(0, 0, 0, 0);
        // The Japanese variant gives 27, 54 and 48 pixel widths; others use 41, 54 and 41 pixels.
        // In both, the bottom row ends at x 411.
        if (this.jaMode && sunjpMode) {
            items[59].setBounds(284, 162, 27, 27);
            items[60].setBounds(310, 162, 54, 27);
            items[62].setBounds(363, 162, 48, 27);            
        } else {
            items[59].setBounds(274, 162, 41, 27);
            items[60].setBounds(315, 162, 54, 27);
            items[62].setBounds(370, 162, 41, 27);
        }

        // The button text decides the position: with ">" the key and label29 sit at (377, 27) and
        // are 28 pixels square; otherwise they sit at (425, 55).
        if (toggleButton.getText() == ">") {
            label29.setBounds(377, 27, 28, 28);
            items[79].setBounds(377, 27, 28, 28);
        } else {
            label29.setBounds(425, 55, 27, 27);
            items[79].setBounds(425, 55, 27, 27);            
        }
    }
        
    /**
     * Builds the full layout. It runs before fullLayout becomes true, so the compactLayout and
     * keypadMode checks still describe the previous state.
     */
    void applyDefaultLayout()
    {
        if (compactLayout) {
            for (int i=64; i<76; i++)
                items[i].copyFrom(baseItems[i]);
        }
        if (keypadMode)
        {
            items[40].copyFrom(baseItems[40]);
        }

        items[77].copyFrom(baseItems[77]);
        items[105].copyFrom(baseItems[105]);
        // Moves the main keys and keypad right by 54 pixels to make room for the extra left
        // column. The column itself is copied afterward, so its templates keep x 0 and 27.
        for (int i=0; i<114; i++)
            items[i].moveBy(54);

        for (int i=114; i<items.length; i++)
            items[i].setBounds(0,0,0,0);
        
        items[114].copyFrom(baseItems[116]);
        items[115].copyFrom(baseItems[117]);
        items[116].copyFrom(baseItems[118]);
        items[117].copyFrom(baseItems[119]);

        // Copies templates 120 to 130 into slots 119 to 129 with an offset of one; for example,
        // template 125 at (0, 162) lands in slot 124. Slot 118 stays empty.
        for (int i=120; i<131; i++)
            items[i-1].copyFrom(baseItems[i]);

        RECT_1.setBounds(570, 0, 27, 27);
        RECT_2.setBounds(597, 0, 27, 27);
        RECT_3.setBounds(624, 0, 27, 27);
        RECT_4.setBounds(651, 1, 27, 25);

        // These templates already use full-layout coordinates; for example, template 114 at x 122
        // equals key 90's base x 68 plus 54.
        items[89].copyFrom(baseItems[162]);
        items[90].copyFrom(baseItems[114]);                
        items[59].copyFrom(baseItems[115]);
        items[60].copyFrom(baseItems[157]);
        items[61].setBounds(0, 0, 0, 0);
        items[62].copyFrom(baseItems[160]);
    }

    /**
     * Runs from selectLayout whenever the full layout is active. Because selectLayout's switch
     * places keys at unshifted template positions, this method adds the 54-pixel offset back per
     * language.
     */
    void applyJpLayout()
    {
        resetKoRows();

        items[61].setBounds(0, 0, 0, 0);
        // Rebuilds item 90 at (95, 162) with label19 as its highlight, which matches template 162.
        items[90].setBounds(95, 162, 27, 27, 18, '?', 2, 1, label19);
        items[89].copyFrom(baseItems[114]);                
        items[60].copyFrom(baseItems[115]);                
        items[59].copyFrom(baseItems[157]);   
        // label8 follows the key copied from template 157 so its overlay lines up with that key.
        label8.setBounds(baseItems[157].bounds);

        items[62].copyFrom(baseItems[160]);
        
        if (this.jaMode)
        {
            // For ko mode: the keys selectLayout case 8 rebuilt at unshifted positions are moved
            // by 54, keys 56 to 58 lose their areas, the space bar takes template 165 (x 163,
            // width 165), and keys 59 and 62 are given codes 263 and 18194.
            if (koMode) {            
                System.out.println("ko");
                items[27].moveBy(54);
                items[39].moveBy(54);
                items[40].moveBy(54);
                items[41].moveBy(54); 
                items[42].moveBy(54);
                items[13].moveBy(54);
                items[14].moveBy(54);
                items[52].moveBy(54);
                items[56].setBounds(0,0,0,0);
                items[57].setBounds(0,0,0,0);
                items[58].setBounds(0,0,0,0);
                items[90].setBounds(95, 162, 27, 27, 18, '?', 2, 1, label19);
                items[55].copyFrom(baseItems[165]);
                items[59].setKind(263);
                items[62].setKind(18194);
            }
            if (sunjpMode) {
                // For sunjp mode: item 0 takes code 18182 and key 13 loses its area. Key 14 moves
                // by 27 and widens by 27, so it covers the removed key's place. The last
                // bottom-row keys are then replaced from templates 161 to 164.
                items[0].kind = 18182;
                items[13].setBounds(0, 0, 0, 0);
                items[27].moveBy(54);
                items[39].moveBy(54);
                items[40].moveBy(54);
                items[41].moveBy(54);
                items[14].moveBy(27);
                items[14].resizeBy(27);
                items[25].moveBy(54);
                items[26].moveBy(54);
                for (int i=53; i<63; i++)
                    items[i].moveBy(54);
                items[89].copyFrom(baseItems[162]);
                items[90].copyFrom(baseItems[114]);
                items[60].copyFrom(baseItems[163]);
                items[59].copyFrom(baseItems[164]);
                items[61].setBounds(0, 0, 0, 0);
                items[62].copyFrom(baseItems[161]);
                label8.setLocation(label8.getX() - 5, label8.getY());
                label9.setBounds(baseItems[161].bounds);
            }
            // jaConversion is set only by selectLayout case 0. It moves the four keys that case
            // rebuilt and gives key 62 code 18187.
            if (jaConversion) {
                items[13].moveBy(54);
                items[14].moveBy(54);
                items[40].moveBy(54);
                items[41].moveBy(54);
                items[62].setKind(18187);
            }
        } else {
            items[55].copyFrom(baseItems[165]);
            items[56].setBounds(0, 0, 0, 0);
            items[57].setBounds(0, 0, 0, 0);
            items[58].setBounds(0, 0, 0, 0);

            if (keypadMode)
            {
                items[41].moveBy(54);
                items[42].moveBy(54);
            }
            
            if (altMode)
            {
                items[39].moveBy(54);
                items[41].moveBy(54);
                items[42].moveBy(54);
            }
            
            if (sunMode)
            {
                items[41].moveBy(54);
                items[42].moveBy(54);
            }
        }
    }
    
    /**
     * Runs when neither the full nor the compact layout is active. For ko and sunjp in ja mode it
     * defines the bottom row at base coordinates; for every other language it restores those slots
     * from their templates.
     */
    void applyKoLayout()
    {
        if (jaMode && jaConversion==false) {
            if (koMode) {
                items[88].copyFrom(baseItems[88]);
                items[89].copyFrom(baseItems[89]);
                items[90].copyFrom(baseItems[90]);
                items[52].setBounds(305, 135, 27, 27, 47, '/', 3, 0, label4);
                items[55].setBounds(136, 162, 111, 27, 32, ' ', 3, 0, label4);
                items[56].setBounds(109, 162, 27, 27, 263, '\u00ff', 3, 0, label4);
                items[57].setBounds(247, 162, 27, 27, 18194, '\u00ff', 1, 0, label4);
                items[59].setBounds(274, 162, 41, 27, 18, '\u00ff', 1, 1, label20);
                items[60].copyFrom(baseItems[60]);
                items[61].copyFrom(baseItems[61]);
                items[62].copyFrom(baseItems[62]);
            } else if (sunjpMode) {
                items[88].copyFrom(baseItems[88]);
                items[89].copyFrom(baseItems[89]);
                items[90].copyFrom(baseItems[90]);
                items[55].setBounds(135, 162, 94, 27);
                items[56].setBounds(109, 162, 27, 27, 29, '?', 2, 0, label4);
                items[57].setBounds(229, 162, 27, 27, 28, '?', 3, 0, label4);
                items[58].setBounds(256, 162, 27, 27, 241, '?', 3, 0, label4);
                items[59].setBounds(284, 162, 27, 27, 18, '\u00ff', 3, 1, label20);
                items[60].setBounds(310, 162, 27, 27, 18178, '?', 3, 1, label15);
                items[61].setBounds(337, 162, 27, 27, 525, '?', 3, 0, label4);
                items[62].setBounds(363, 162, 48, 27, 17, '\u00ff', 3, 1, label13);
            }
        } else {
            items[89].copyFrom(baseItems[89]);
            items[90].copyFrom(baseItems[90]);
            items[55].copyFrom(baseItems[55]);

            items[59].copyFrom(baseItems[59]);
            items[60].copyFrom(baseItems[60]);
            items[61].copyFrom(baseItems[61]);
            items[62].copyFrom(baseItems[62]);
        }  
    }

    /**
     * Adjusts only the compact layout's bottom row. Layout index 7 takes the Japanese widths; any
     * other index takes the standard ones.
     */
    void applySunLayout()
    {
        resetSunRows();

        items[61].setBounds(0, 0, 0, 0);
        if (layoutCombo.getSelectedIndex()==7) {
            items[59].setBounds(284, 162, 27, 27);
            items[60].setBounds(310, 162, 54, 27);
            items[62].setBounds(363, 162, 48, 27);            
        } else {
            items[59].setBounds(274, 162, 41, 27);
            items[60].setBounds(315, 162, 54, 27);
            items[62].setBounds(370, 162, 41, 27);
        }
    }

    /**
     * Group A: LED and language-badge overlays that only some layouts show.
     */
    void setRowsAVisible(boolean flag)
    {
        label53.setVisible(flag);
        label55.setVisible(flag);
        label56.setVisible(flag);
        label43.setVisible(flag);
        label44.setVisible(flag);
        label45.setVisible(flag);
        label47.setVisible(flag);
        label46.setVisible(flag);
    }

    /**
     * Group B: the labels that rebuildLayout gives the Sun and sunjp images, plus label8 and
     * label9.
     */
    void setRowsBVisible(boolean flag)
    {
        label48.setVisible(flag);
        label49.setVisible(flag);
        label54.setVisible(flag);
        label8.setVisible(flag);
        label9.setVisible(flag);
        label41.setVisible(flag);
        label42.setVisible(flag);
        label40.setVisible(flag);
        label30.setVisible(flag);
        label31.setVisible(flag);
        label32.setVisible(flag);
        label33.setVisible(flag);
        label36.setVisible(flag);
        label34.setVisible(flag);
    }
    
    /**
     * Group C: the labels that rebuildLayout gives the Mac, cmd, fn and clear images.
     */
    void setRowsCVisible(boolean flag)
    {
        label29.setVisible(flag);
        label28.setVisible(flag);
        label22.setVisible(flag);
        label23.setVisible(flag);
        label24.setVisible(flag);
        label25.setVisible(flag);
        label26.setVisible(flag);
        label27.setVisible(flag);
        label37.setVisible(flag);
        label38.setVisible(flag);
        label39.setVisible(flag);
    }

    /**
     * Hides all three groups. When the previous type was full, the controls are also moved back 54
     * pixels, since fullLayout is still true at this point.
     */
    void resetRows()
    {
        setRowsAVisible(false);
        setRowsBVisible(false);
        setRowsCVisible(false);

        if (fullLayout) {
            moveRowsBack(54);
        }
    }

    /**
     * Compact overlay setup: hides groups A and B and the LED labels, and shows group C. For
     * Japanese it then swaps in the narrower command and control pieces.
     */
    void resetSunRows()
    {
        setRowsAVisible(false);
        setRowsBVisible(false);
        label6.setVisible(false);
        label7.setVisible(false);
        label8.setVisible(false);        
        label9.setVisible(false);        
        label51.setVisible(false);
        label52.setVisible(false);
        label50.setVisible(false);
        setNumLockLed(false);
        label25.setBounds(0, 163, 109, 27);
        setRowsCVisible(true);        
        if (fullLayout) {
            moveRowsBack(54);
        }
        
        if (jaMode && sunjpMode) {
            label26.setBounds(311, 163, 55, 27);
            label27.setIcon(iconMacjpCtrlKey);
            label27.setBounds(361, 163, 49, 27);
            label39.setVisible(true);
            label38.setVisible(false);
            label27.setVisible(false);
            label37.setVisible(true);
        } else {
            label26.setBounds(315, 163, 55, 27);
            label27.setIcon(iconMacBotMulti3);
            // Places label27 at template 156's x, which is 370, so it covers the last bottom-row
            // key.
            label27.setBounds(baseItems[156].getX(), 163, 41, 27);
            label38.setVisible(true);
            label39.setVisible(false);
            label27.setVisible(true);
            label37.setVisible(false);
        }
    }

    /**
     * Full overlay setup: shows group B, applies the saved LED states again, and reveals the
     * per-language badges. It shifts the controls right only when the previous type was not full,
     * which keeps repeated calls from stacking offsets.
     */
    void resetKoRows()
    {
        setRowsCVisible(false);
        setRowsAVisible(false);
        setRowsBVisible(true);

        label48.setVisible(false);
        label49.setVisible(false);

        label53.setBounds(655, 0, 31, 26);
        label54.setBounds(655, 0, 31, 26);

        label55.setBounds(533, 2, 27, 24);
        label56.setBounds(533, 2, 27, 24);
        // Runs after setRowsBVisible(true), because setKanaLed and setRomajiLed may hide label8
        // and label9 again.
        setKanaLed(kanjiOn);
        setRomajiLed(romajiOn);
        if (jaMode && jaConversion) {
            label43.setVisible(true);
        }
        if (jaMode && koMode) {
            label46.setVisible(true);
            label44.setVisible(true);
        }

        if (jaMode && sunjpMode) {
            label45.setVisible(true);
            label34.setVisible(false);
            label36.setVisible(true);
            label33.setBounds(363, 163, 54, 27);
            label47.setVisible(true);
            label48.setVisible(true);
            label49.setVisible(true);
        } else {
            label33.setBounds(368, 163, 55, 27);
            label34.setVisible(true);
            label36.setVisible(false);
        }
        
        if (!fullLayout) {
            moveRows(54);
        }
    }
    
    /**
     * Shifts the fixed controls right by dx and keeps their y, with two exceptions: the three LED
     * labels are placed at y 0, and label2 to label5 are placed at (dx, 0). Those four are moved
     * over a key before each time they are shown.
     */
    void moveRows(int dx)
    {
        toggleButton.move(toggleButton.getX()+dx, toggleButton.getY());
        label51.move(label51.getX()+dx, 0);
        label52.move(label52.getX()+dx, 0);
        label50.move(label50.getX()+dx, 0);
        label1.move(label1.getX()+dx, label1.getY());
        label2.move(dx, 0);
        label3.move(dx, 0);
        label4.move(dx, 0);
        label5.move(dx, 0);
        label6.move(label6.getX()+dx, label6.getY());
        label7.move(label7.getX()+dx, label7.getY());
        label8.move(label8.getX()+dx, label8.getY());
        label9.move(label9.getX()+dx, label9.getY());
        label10.move(label10.getX()+dx, label10.getY());
        label11.move(label11.getX()+dx, label11.getY());
        label12.move(label12.getX()+dx, label12.getY());
        label13.move(label13.getX()+dx, label13.getY());
        label14.move(label14.getX()+dx, label14.getY());
        label15.move(label15.getX()+dx, label14.getY());
        label16.move(label16.getX()+dx, label16.getY());
        label17.move(label17.getX()+dx, label17.getY());
        label18.move(label18.getX()+dx, label18.getY());
        label19.move(label19.getX()+dx, label19.getY());
        label20.move(label20.getX()+dx, label20.getY());
        label57.move(label57.getX()+dx, label57.getY());
        layoutCombo.move(layoutCombo.getX()+dx, layoutCombo.getY());
        languageCombo.move(languageCombo.getX()+dx, languageCombo.getY());
    }
    
    /**
     * Reverses moveRows and puts the LED labels back at y 27; for example, label51 goes from (545,
     * 27) to (599, 0) and back to (545, 27).
     */
    void moveRowsBack(int dx)
    {
        toggleButton.move(toggleButton.getX()- dx, toggleButton.getY());
        label51.move(label51.getX()- dx, 27);
        label52.move(label52.getX()- dx, 27);
        label50.move(label50.getX()- dx, 27);
        label1.move(label1.getX()- dx, label1.getY());
        label2.move(dx, 0);
        label3.move(dx, 0);
        label4.move(dx, 0);
        label5.move(dx, 0);
        label6.move(label6.getX()- dx, label6.getY());
        label7.move(label7.getX()- dx, label7.getY());
        label8.move(label8.getX()- dx, label8.getY());
        label9.move(label9.getX()- dx, label9.getY());
        label10.move(label10.getX()- dx, label10.getY());
        label11.move(label11.getX()- dx, label11.getY());
        label12.move(label12.getX()- dx, label12.getY());
        label13.move(label13.getX()- dx, label13.getY());
        label14.move(label14.getX()- dx, label14.getY());
        label15.move(label15.getX()- dx, label14.getY());
        label16.move(label16.getX()- dx, label16.getY());
        label17.move(label17.getX()- dx, label17.getY());
        label18.move(label18.getX()- dx, label18.getY());
        label19.move(label19.getX()- dx, label19.getY());
        label20.move(label20.getX()- dx, label20.getY());
        label57.move(label57.getX()- dx, label57.getY());
        layoutCombo.move(layoutCombo.getX()- dx, layoutCombo.getY());
        languageCombo.move(languageCombo.getX()- dx, languageCombo.getY());
    }
    
    /**
     * Runs at the start of selectLayout, before the switch changes the language flags. It restores
     * the keys the previous Asian selection rewrote and adds the full-layout offset back when
     * needed.
     */
    private void applyActiveState()
    {
        if (jaMode) {
            if (jaConversion) {
                items[13].copyFrom(baseItems[13]);
                items[14].copyFrom(baseItems[14]);
                items[39].copyFrom(baseItems[39]);
                items[40].copyFrom(baseItems[40]);
                
                if (fullLayout) {
                    items[13].moveBy(54); 
                    items[14].moveBy(54);    
                    items[39].moveBy(54);
                    items[40].moveBy(54);    
                    items[61].setBounds(0,0,0,0);
                    items[62].copyFrom(baseItems[157]);
                }
            } else if (koMode) {
                items[13].copyFrom(baseItems[13]);
                items[14].copyFrom(baseItems[14]);
                items[27].copyFrom(baseItems[27]);
                items[39].copyFrom(baseItems[39]);
                items[40].copyFrom(baseItems[40]); 
                items[41].copyFrom(baseItems[41]);
                items[42].copyFrom(baseItems[42]);
                items[52].copyFrom(baseItems[52]);
                items[55].copyFrom(baseItems[55]);
                items[56].copyFrom(baseItems[56]);
                items[57].copyFrom(baseItems[57]);
                items[59].copyFrom(baseItems[59]);
                if (fullLayout) {
                    items[13].moveBy(54);
                    items[14].moveBy(54);
                    items[27].moveBy(54);
                    items[39].moveBy(54);
                    items[40].moveBy(54);    
                    items[41].moveBy(54);
                    items[42].moveBy(54);
                    items[52].moveBy(54);
                    items[55].moveBy(54);
                    items[56].moveBy(54);
                    items[57].moveBy(54);
                    items[59].moveBy(54);
                    items[61].setBounds(0,0,0,0);
                    items[62].copyFrom(baseItems[157]);
                }
            } else if (sunjpMode) {                     
                items[13].copyFrom(baseItems[13]);
                items[14].copyFrom(baseItems[14]);
                items[25].copyFrom(baseItems[25]);
                items[26].copyFrom(baseItems[26]);
                items[27].copyFrom(baseItems[27]);
                items[39].copyFrom(baseItems[39]);
                items[40].copyFrom(baseItems[40]);
                items[41].copyFrom(baseItems[41]);
                items[42].copyFrom(baseItems[42]);
                items[52].copyFrom(baseItems[52]);
                items[53].copyFrom(baseItems[53]);
                items[54].copyFrom(baseItems[54]);
                items[55].copyFrom(baseItems[55]);
                items[56].copyFrom(baseItems[56]);
                items[57].copyFrom(baseItems[57]);
                items[59].copyFrom(baseItems[59]);
                items[58].copyFrom(baseItems[58]);
                items[60].copyFrom(baseItems[60]);
                items[61].copyFrom(baseItems[61]);
                items[62].copyFrom(baseItems[62]);
                if (fullLayout) {
                    items[13].moveBy(54);
                    items[14].moveBy(54);
                    items[25].moveBy(54);
                    items[26].moveBy(54); 
                    items[27].moveBy(54);
                    items[39].moveBy(54);
                    items[40].moveBy(54);    
                    items[41].moveBy(54);
                    items[42].moveBy(54);
                    items[52].moveBy(54);
                    items[53].moveBy(54);
                    items[54].moveBy(54);
                    items[55].moveBy(54);
                    items[56].moveBy(54);
                    items[57].moveBy(54);
                    items[59].moveBy(54);
                    items[58].moveBy(54);
                    items[60].moveBy(54);
                    items[61].setBounds(0,0,0,0);
                    items[62].copyFrom(baseItems[157]);
                }
            }
        }
    }
    
    /**
     * Chooses the layout helpers for type 0 (US rows), 1 (full) or 2 (compact); any other value
     * behaves like 0. Each case assigns fullLayout and compactLayout only after its helpers, so
     * those helpers can see where they are coming from.
     */
    void applyKeyboardType(int type)
    {
        switch (type) 
        {
            case 0:
            {
                compactLayout = false;
                applyUsLayout();
                resetRows();
                fullLayout = false;
            }
            break;
            
            case 1:
            {
                applyDefaultLayout();
                resetKoRows();
                fullLayout = true;
                compactLayout = false;
            }
            break;    

            case 2:
            {
                applyAltLayout();
                resetSunRows();
                fullLayout = false;
                compactLayout = true;
            }
            break; 
            
            default:
            {
                applyUsLayout();
                resetRows();
                fullLayout = false;
                compactLayout = false;
            }
            break;
        }
                
        // Puts the modifier highlight labels on the bounds their keys now have, since the helpers
        // above may have moved those keys.
        label12.setBounds(items[88].bounds);
        label11.setBounds(items[86].bounds);
        label16.setBounds(items[41].bounds);
        label14.setBounds(items[89].bounds);
        label19.setBounds(items[90].bounds);
        label13.setBounds(items[62].bounds);
        label20.setBounds(items[59].bounds);
        label17.setBounds(items[54].bounds);
        label15.setBounds(items[61].bounds);                
    }

    /**
     * Order matters here. Sticky keys are released and the previous language's edits are undone,
     * then the switch sets the picture, keys and flags, then the type-specific pass adjusts
     * positions using the new flags.
     */
    public void selectLayout(int index)
    {        
        // Hidden first; only cases 4, 5, 10 and 12 show it again.
        label57.setVisible(false);
        clearActive();
        applyActiveState();

        switch (index) 
        {
            case LAYOUT_0:
            {
                label1.setIcon(iconCnKb);
                items[13].setBounds(351, 54, 27, 27, 92, '?', 1, 0, label4);
                items[14].setBounds(378, 54, 33, 27, 8, '?', 1, 0, label4);
                items[39].setBounds(0, 0, 0, 0);
                items[40].setBounds(345, 108, 66, 27, 10, '\n', 1, 0, label4);
                // The flags are assigned after applyCnLayout because that helper clears jaMode and
                // jaConversion; in the opposite order they would end up false.
                applyCnLayout();
                koMode = false;
                sunjpMode = false;
                jaConversion = true;
                this.jaMode = true;
            }
            break;
            
            case LAYOUT_1:
            {
                label1.setIcon(iconUkKb);
                applyGermanLayout();
            }
            break;
            
            case LAYOUT_2:
            {
                label1.setIcon(iconUsKb);
                applyCnLayout();
            }
            break;
            
            case LAYOUT_3:
            {
                label1.setIcon(iconFrKb);
                applyGermanLayout();
            }
            break;

            case LAYOUT_4:
            {
                label57.setVisible(true);
                label1.setIcon(iconGeKb);
                applyGermanLayout();
            }
            break;
            
            case LAYOUT_5:
            {
                label57.setVisible(true);
                label1.setIcon(iconHuKb);
                applyGermanLayout();
            }
            break;
            
            case LAYOUT_6:
            {
                label1.setIcon(iconItKb);
                applyGermanLayout();
            }
            break;

            // Builds the Japanese key set at unshifted base coordinates; applyJpLayout or
            // applySunLayout moves it afterward when a wider type is active.
            case LAYOUT_7:
            {                
                label1.setIcon(iconJpKb);
                items[13].setBounds(351, 54, 27, 27, 18182, '?', 1, 0, label4);
                items[27].setBounds(365, 81, 46, 27);
                items[39].setBounds(345, 108, 27, 27, 92, '?', 1, 0, label4);
                items[40].setBounds(372, 108, 39, 27);
                items[41].setBounds(0, 135, 62, 27);
                items[14].setBounds(378, 54, 33, 27);
                items[25].setBounds(311, 81, 27, 27, 512, '?', 1, 0, label4);
                items[26].setBounds(338, 81, 27, 27, 93, '?', 1, 0, label4);
                items[53].setBounds(331, 135, 27, 27, 18193, '?', 1, 0, label4);
                items[54].setBounds(358, 135, 52, 27);        
                items[55].setBounds(135, 162, 94, 27);
                items[56].setBounds(109, 162, 27, 27, 29, '?', 2, 0, label4);
                items[57].setBounds(229, 162, 27, 27, 28, '?', 3, 0, label4);
                items[58].setBounds(256, 162, 27, 27, 241, '?', 3, 0, label4);
                items[59].setBounds(284, 162, 27, 27, 18, '\u00ff', 3, 1, label20);
                items[60].setBounds(310, 162, 27, 27, 18178, '?', 3, 1, label15);
                items[61].setBounds(337, 162, 27, 27, 525, '?', 3, 0, label4);
                items[62].setBounds(363, 162, 48, 27, 17, '\u00ff', 3, 1, label13);
                sunjpMode = true;
                jaConversion = false;
                koMode = false;
                this.jaMode = true;
            }
            break;

            case LAYOUT_8:
            {                
                label1.setIcon(iconKoKb);
                items[27].setBounds(365, 81, 46, 27, 10, '\n', 1, 0, label4);
                items[39].setBounds(0, 0, 0, 0);
                items[40].setBounds(345, 108, 66, 27, 10, '\n', 1, 0, label4);
                items[41].setBounds(0, 135, 62, 27, 16, '?', 2, 1, label16);
                items[42].setBounds(0, 0, 0, 0, 0, '?', 1, 0, label4);
                items[13].setBounds(351, 54, 27, 27, 92, '\\', 3, 0, label4);
                items[14].setBounds(378, 54, 33, 27, 8, '?', 3, 0, label4);
                items[52].setBounds(305, 135, 27, 27, 47, '/', 3, 0, label4);
                items[55].setBounds(136, 162, 111, 27, 32, ' ', 3, 0, label4);
                items[56].setBounds(109, 162, 27, 27, 263, '\u00ff', 3, 0, label4);
                items[57].setBounds(247, 162, 27, 27, 18194, '\u00ff', 1, 0, label4);
                items[59].setBounds(274, 162, 41, 27, 18, '\u00ff', 1, 1, label20);
                koMode = true;
                jaConversion = false;
                sunjpMode = false;
                this.jaMode = true;
            }
            break;

            case LAYOUT_9:
            {
                label1.setIcon(iconPtKb);
                setAltLayoutBounds('*', 
                0, 135, 34, 27, 
                34, 135, 27, 27);
            }
            break;    
            
            case LAYOUT_10:
            {
                label57.setVisible(true);
                label1.setIcon(iconRuKb);
                setAltLayoutBounds('*', 
                0, 135, 34, 27, 
                34, 135, 27, 27);
            }            
            break;
            
            case LAYOUT_11:
            {
                label1.setIcon(iconSpKb);
                applyGermanLayout();
                // items[0] is set absolutely, so the full-layout offset of 54 is added here by
                // hand.
                int x = 0;
                if (fullLayout) {
                    x = 54;
                }
                items[0].setBounds(x, 54, 27, 27, 192, '`', 1, 0, label4);
            }
            break;

            case LAYOUT_12:
            {
                label57.setVisible(true);
                label1.setIcon(iconSwKb);
                setAltLayoutBounds('}', 
                0, 135, 34, 27, 
                34, 135, 27, 27);
            }            
            break;
            
            default:
                {
                    label1.setIcon(iconUsIntKb);
                    // For US International and any unknown index, key 41 spans 62 pixels and key
                    // 42 gets an empty area.
                    setAltLayoutBounds('}', 
                    0, 135, 62, 27,
                    0, 0, 0, 0);
                }
                break;
        }

        // The three checks apply the type-specific pass for the compact layout, the full layout,
        // or neither, in that order.
        if (compactLayout) {
            applySunLayout();
        }

        if (fullLayout) {
            applyJpLayout();
        }

        if (!fullLayout && !compactLayout)
            applyKoLayout();
        
        // For plain layouts other than sunjp, keys 60 and 61 return to their templates after any
        // language edits.
        if (!compactLayout && !fullLayout && !sunjpMode) {
            items[60].copyFrom(baseItems[60]);
            items[61].copyFrom(baseItems[61]);
        }
    }
    
    /**
     * Gives key 41 the full 62-pixel width and removes key 42. It sets sunMode and clears all
     * Asian flags.
     */
    private void applyCnLayout()
    {
        items[41].setBounds(0, 135, 62, 27);
        items[42].setBounds(0, 0, 0, 0);
                
        keypadMode     = false;
        altMode        = false;
        sunMode        = true;
        jaMode         = false;
        jaConversion   = false;
        koMode         = false;
        sunjpMode      = false;
    }
    
    /**
     * Splits the space of key 41 into a 34-pixel key and a 27-pixel key 42, and sets keypadMode.
     */
    private void applyGermanLayout()
    {
        keypadMode     = true;
        altMode        = false;
        sunMode        = false;
        jaMode         = false;
        jaConversion   = false;
        koMode         = false;
        sunjpMode      = false;

        items[41].setBounds(0, 135, 34, 27);
        items[42].setBounds(34, 135, 27, 27);            
    }

    /**
     * The first four ints give the bounds of key 41 and the next four those of key 42. disamb
     * becomes the character of key 39, which uses code 92 at (345, 108).
     */
    private void setAltLayoutBounds(
        char disamb, 
        int x08x, int y08y, int w08x, int h08x, 
        int x41x, int y41y, int w41x, int h41x) 
    {
        keypadMode = false;
        altMode    = true;
        sunMode    = false;
        this.jaMode = false;
        jaConversion = false;
        koMode     = false;
        sunjpMode  = false;
        
        items[39].setBounds(345, 108, 27, 27, 92, disamb, 1, 0, label4);                        
        items[41].setBounds(x08x, y08y, w08x, h08x);
        items[42].setBounds(x41x, y41y, w41x, h41x);
    }

    /**
     * Builds the whole keyboard: a null layout for absolute placement, icons on the overlay
     * labels, fresh templates and working slots, and then the components. Each call also registers
     * another mouse listener, motion listener and pair of combo listeners.
     */
    public void rebuildLayout()
    {
        setFocusable(true);
        setLayout(null);

        label2.setIcon(iconHover);
        label3.setIcon(iconHover);
        label21.setIcon(iconKeyMarked);
        label17.setIcon(iconShiftPressed);
        label16.setIcon(iconShiftPressed);
        label18.setIcon(iconKeyPressed);
        label19.setIcon(iconAltPressed);
        label20.setIcon(iconAltPressed);
        label16.setVisible(false);
        label17.setVisible(false);
        label12.setIcon(iconClicked);
        label13.setIcon(iconClicked);
        label14.setIcon(iconClicked);
        label15.setIcon(iconClicked);
        label4.setIcon(iconClicked);
        label5.setIcon(iconClicked);
        label6.setIcon(iconClicked);
        label7.setIcon(iconClicked);
        label8.setIcon(iconClicked);
        label9.setIcon(iconClicked);
        label11.setIcon(iconPressed);
        label29.setIcon(iconFn);
        label28.setIcon(iconClear);
        label34.setIcon(iconSunAltGrKey);
        label35.setIcon(iconMacBigROptKey);
        label36.setIcon(iconSunjpAltGrKeyBg);
        label37.setIcon(iconMacjpCtrlKey);
        label43.setIcon(iconSunCnKb);
        label44.setIcon(iconSunKoKb);
        label45.setIcon(iconSunJpKb);
        label48.setIcon(iconSunjpConvert1);
        label49.setIcon(iconSunjpConvert2);
        label22.setIcon(iconMacTopRMulti1);
        label23.setIcon(iconMacTopRMulti2);
        label24.setIcon(iconMacTopLMulti);
        label25.setIcon(iconMacBotMulti1);
        label26.setIcon(iconMacBotMulti2);
        label27.setIcon(iconMacBotMulti3);
        label38.setIcon(iconCmdLg);
        label39.setIcon(iconCmdSm);
        label38.setBounds(274, 163, 41, 27);
        label39.setBounds(283, 163, 27, 27);
        label22.setBounds(425, 28, 81, 27);
        label23.setBounds(519, 27, 109, 27);
        label24.setBounds(26, 27, 378, 28);
        label25.setBounds(0, 163, 109, 27);
        label26.setBounds(342, 163, 54, 27);
        label27.setBounds(373, 173, 43, 27);
        label28.setBounds(519, 55, 27, 27);
        label29.setBounds(425, 55, 27, 27);
        label30.setIcon(iconSunSideMulti);
        label31.setIcon(iconSunTopMulti);
        label32.setIcon(iconSunAltKey);
        label33.setIcon(iconSunRCompKey);
        label40.setIcon(iconSunLed);
        label41.setIcon(iconSunAlt);
        label42.setIcon(iconSunAlt);
        label40.setBounds(572, 0, 82, 27);
        label30.setBounds(0, 27, 54, 163);
        label31.setBounds(573, 27, 109, 27);
        label32.setBounds(95, 163, 27, 27);
        label33.setBounds(369, 163, 53, 27);
        label36.setBounds(417, 163, 48, 27);
        label37.setBounds(363, 163, 49, 27);
        label34.setBounds(422, 163, 41, 27);
        label53.setIcon(iconComposeOnLed);
        label54.setIcon(iconComposeOffLed);
        label53.setVisible(false);
        label55.setIcon(iconSunjpConvert3On);
        label56.setIcon(iconSunjpConvert3);
        label55.setVisible(false);
        label54.setVisible(false);
        label10.setIcon(iconKeypad);
        toggleButton.setMargin(new Insets(0, 0, 0, 0));
        toggleButton.setText(">");
        label46.setIcon(iconKoLed);
        label47.setIcon(iconJpLed);
        label46.setBounds(654, 0, 28, 27);
        label47.setBounds(533, 0, 28, 27);
        label46.setVisible(false);
        label47.setVisible(false);
        label48.setBounds(54, 54, 27, 27);
        label49.setBounds(405, 55, 60, 27);
        label48.setVisible(false);
        label49.setVisible(false);
        add(label46);
        add(label47);
        add(label51);
        add(label52);
        add(label50);
        add(label53);
        add(label54);
        add(label55);
        add(label56);
        add(label6);
        add(label7);
        add(label8);
        add(label9);
        add(label40);
        label51.setIcon(iconCapsKb);
        label52.setIcon(iconScrollKb);
        label50.setIcon(iconNumKb);
        label50.setBounds(518, 27, 27, 27);
        label51.setBounds(545, 27, 27, 27);
        label52.setBounds(573, 27, 27, 27);
        label57.setVisible(true);
        label57.setBounds(575, 169, 19, 19);
        label38.setVisible(false);
        label39.setVisible(false);
        label22.setVisible(false);
        label23.setVisible(false);
        label24.setVisible(false);
        label25.setVisible(false);
        label26.setVisible(false);
        label27.setVisible(false);
        label28.setVisible(false);
        label29.setVisible(false);
        label30.setVisible(false);
        label31.setVisible(false);
        label32.setVisible(false);
        label33.setVisible(false);
        label40.setVisible(false);
        // Every slot is replaced with a fresh LabelPlacement, so references held in activeKeys no
        // longer match any current item.
        for (int i=0; i<baseItems.length; i++) {
            // Templates use a 27-pixel grid with rows at y 54, 81, 108, 135 and 162; the function
            // row is at y 27. For example, baseItems[3] at x 81 is the fourth key of the number
            // row.
            baseItems[i] = new LabelPlacement();
        }
        for (int i=0; i<items.length; i++) {
            items[i] = new LabelPlacement();
        }
        baseItems[0].setBounds(0, 54, 27, 27, 192, '`', 1, 0, label4);
        baseItems[1].setBounds(27, 54, 27, 27, 49, '1', 1, 0, label4);
        baseItems[2].setBounds(54, 54, 27, 27, 50, '2', 1, 0, label4);
        baseItems[3].setBounds(81, 54, 27, 27, 51, '3', 1, 0, label4);
        baseItems[4].setBounds(108, 54, 27, 27, 52, '4', 1, 0, label4);
        baseItems[5].setBounds(135, 54, 27, 27, 53, '5', 1, 0, label4);
        baseItems[6].setBounds(162, 54, 27, 27, 54, '6', 1, 0, label4);
        baseItems[7].setBounds(189, 54, 27, 27, 55, '7', 1, 0, label4);
        baseItems[8].setBounds(216, 54, 27, 27, 56, '8', 1, 0, label4);
        baseItems[9].setBounds(243, 54, 27, 27, 57, '9', 1, 0, label4);
        baseItems[10].setBounds(270, 54, 27, 27, 48, '0', 1, 0, label4);
        baseItems[11].setBounds(297, 54, 27, 27, 45, '-', 1, 0, label4);
        baseItems[12].setBounds(324, 54, 27, 27, 61, '=', 1, 0, label4);
        baseItems[13].setBounds(0, 0, 0, 0, 0, '?', 1, 0, label4);
        baseItems[14].setBounds(351, 54, 60, 27, 8, '\b', 1, 0, label4);
        baseItems[15].setBounds(41, 81, 27, 27, 81, 'q', 1, 0, label4);
        baseItems[16].setBounds(68, 81, 27, 27, 87, 'w', 1, 0, label4);
        baseItems[17].setBounds(95, 81, 27, 27, 69, 'e', 1, 0, label4);
        baseItems[18].setBounds(122, 81, 27, 27, 82, 'r', 1, 0, label4);
        baseItems[19].setBounds(149, 81, 27, 27, 84, 't', 1, 0, label4);
        baseItems[20].setBounds(176, 81, 27, 27, 89, 'y', 1, 0, label4);
        baseItems[21].setBounds(203, 81, 27, 27, 85, 'u', 1, 0, label4);
        baseItems[22].setBounds(230, 81, 27, 27, 73, 'i', 1, 0, label4);
        baseItems[23].setBounds(257, 81, 27, 27, 79, 'o', 1, 0, label4);
        baseItems[24].setBounds(284, 81, 27, 27, 80, 'p', 1, 0, label4);
        baseItems[25].setBounds(311, 81, 27, 27, 91, '[', 1, 0, label4);
        baseItems[26].setBounds(338, 81, 27, 27, 93, ']', 1, 0, label4);
        baseItems[27].setBounds(365, 81, 46, 27, 10, '\n', 1, 0, label4);
        baseItems[28].setBounds(48, 108, 27, 27, 65, 'a', 1, 0, label4);
        baseItems[29].setBounds(75, 108, 27, 27, 83, 's', 1, 0, label4);
        baseItems[30].setBounds(102, 108, 27, 27, 68, 'd', 1, 0, label4);
        baseItems[31].setBounds(129, 108, 27, 27, 70, 'f', 1, 0, label4);
        baseItems[32].setBounds(156, 108, 27, 27, 71, 'g', 1, 0, label4);
        baseItems[33].setBounds(183, 108, 27, 27, 72, 'h', 1, 0, label4);
        baseItems[34].setBounds(210, 108, 27, 27, 74, 'j', 1, 0, label4);
        baseItems[35].setBounds(237, 108, 27, 27, 75, 'k', 1, 0, label4);
        baseItems[36].setBounds(264, 108, 27, 27, 76, 'l', 1, 0, label4);
        baseItems[37].setBounds(291, 108, 27, 27, 59, ';', 1, 0, label4);
        baseItems[38].setBounds(318, 108, 27, 27, 222, '\'', 1, 0, label4);
        baseItems[39].setBounds(345, 108, 27, 27, 92, '\\', 1, 0, label4);
        baseItems[40].setBounds(372, 108, 39, 27, 10, '\n', 1, 0, label4);
        baseItems[41].setBounds(0, 135, 34, 27, 16, '?', 2, 1, label16);
        baseItems[42].setBounds(34, 135, 27, 27, 18184, '<', 1, 0, label4);
        baseItems[43].setBounds(62, 135, 27, 27, 90, 'z', 1, 0, label4);
        baseItems[44].setBounds(89, 135, 27, 27, 88, 'x', 1, 0, label4);
        baseItems[45].setBounds(116, 135, 27, 27, 67, 'c', 1, 0, label4);
        baseItems[46].setBounds(143, 135, 27, 27, 86, 'v', 1, 0, label4);
        baseItems[47].setBounds(170, 135, 27, 27, 66, 'b', 1, 0, label4);
        baseItems[48].setBounds(197, 135, 27, 27, 78, 'n', 1, 0, label4);
        baseItems[49].setBounds(224, 135, 27, 27, 77, 'm', 1, 0, label4);
        baseItems[50].setBounds(251, 135, 27, 27, 44, ',', 1, 0, label4);
        baseItems[51].setBounds(278, 135, 27, 27, 46, '.', 1, 0, label4);
        baseItems[52].setBounds(305, 135, 27, 27, 47, '/', 1, 0, label4);
        baseItems[53].setBounds(0, 0, 0, 0, 0, '?', 1, 0, label4);
        baseItems[54].setBounds(332, 135, 79, 27, 16, '\u00ff', 3, 1, label17);
        baseItems[55].setBounds(109, 162, 165, 27, 32, ' ', 1, 0, label4);
        baseItems[56].setBounds(0, 0, 0, 0, 0, '?', 1, 0, label4);
        baseItems[57].setBounds(0, 0, 0, 0, 0, '?', 1, 0, label4);
        baseItems[58].setBounds(0, 0, 0, 0, 0, '?', 1, 0, label4);
        baseItems[59].setBounds(274, 162, 41, 27, 18, '\u00ff', 3, 1, label20);
        baseItems[60].setBounds(315, 162, 27, 27, 18178, '?', 3, 1, label15);
        baseItems[61].setBounds(342, 162, 27, 27, 525, '?', 1, 0, label4);
        baseItems[62].setBounds(369, 162, 42, 27, 17, '\u00ff', 3, 1, label13);
        baseItems[63].setBounds(0, 27, 27, 27, 27, '?', 1, 0, label4);
        baseItems[64].setBounds(41, 27, 27, 27, 112, '?', 1, 0, label4);
        baseItems[65].setBounds(68, 27, 27, 27, 113, '?', 1, 0, label4);
        baseItems[66].setBounds(95, 27, 27, 27, 114, '?', 1, 0, label4);
        baseItems[67].setBounds(122, 27, 27, 27, 115, '?', 1, 0, label4);
        baseItems[68].setBounds(164, 27, 27, 27, 116, '?', 1, 0, label4);
        baseItems[69].setBounds(191, 27, 27, 27, 117, '?', 1, 0, label4);
        baseItems[70].setBounds(218, 27, 27, 27, 118, '?', 1, 0, label4);
        baseItems[71].setBounds(246, 27, 27, 27, 119, '?', 1, 0, label4);
        baseItems[72].setBounds(287, 27, 27, 27, 120, '?', 1, 0, label4);
        baseItems[73].setBounds(314, 27, 27, 27, 121, '?', 1, 0, label4);
        baseItems[74].setBounds(341, 27, 27, 27, 122, '?', 1, 0, label4);
        baseItems[75].setBounds(368, 27, 27, 27, 123, '?', 1, 0, label4);
        baseItems[76].setBounds(425, 27, 27, 27, 154, '?', 1, 0, label4);
        baseItems[77].setBounds(452, 27, 27, 27, 145, '?', 1, 0, label4);
        baseItems[78].setBounds(479, 27, 27, 27, 19, '?', 1, 0, label4);
        baseItems[79].setBounds(425, 54, 27, 27, 155, '?', 1, 0, label4);
        baseItems[80].setBounds(452, 54, 27, 27, 36, '?', 1, 0, label4);
        baseItems[81].setBounds(479, 54, 27, 27, 33, '?', 1, 0, label4);
        baseItems[82].setBounds(0, 81, 41, 27, 9, '\t', 1, 0, label4);
        baseItems[83].setBounds(425, 81, 27, 27, 127, '\u007f', 1, 0, label4);
        baseItems[84].setBounds(452, 81, 27, 27, 35, '?', 1, 0, label4);
        baseItems[85].setBounds(479, 81, 27, 27, 34, '?', 1, 0, label4);
        baseItems[86].setBounds(0, 108, 48, 27, 20, '?', 1, 0, label11);
        baseItems[87].setBounds(452, 135, 27, 27, 38, '?', 1, 0, label4);
        baseItems[88].setBounds(0, 162, 41, 27, 17, '?', 2, 1, label12);
        baseItems[89].setBounds(41, 162, 27, 27, 18177, '?', 2, 1, label15);
        baseItems[90].setBounds(68, 162, 41, 27, 18, '?', 2, 1, label19);
        baseItems[91].setBounds(425, 162, 27, 27, 37, '?', 1, 0, label4);
        baseItems[92].setBounds(452, 162, 27, 27, 40, '?', 1, 0, label4);
        baseItems[93].setBounds(479, 162, 27, 27, 39, '?', 1, 0, label4);
        baseItems[94].setBounds(519, 162, 54, 27, 96, '?', 4, 0, label4);
        baseItems[95].setBounds(573, 162, 27, 27, 110, '\u007f', 4, 0, label4);
        // Keypad templates start at x 519. handleMouse treats any x beyond its keypad edge as the
        // numpad location.
        baseItems[96].setBounds(519, 135, 27, 27, 97, '?', 4, 0, label4);
        baseItems[97].setBounds(546, 135, 27, 27, 98, '?', 4, 0, label4);
        baseItems[98].setBounds(573, 135, 27, 27, 99, '?', 4, 0, label4);
        baseItems[99].setBounds(519, 108, 27, 27, 100, '?', 4, 0, label4);
        baseItems[100].setBounds(546, 108, 27, 27, 101, '?', 4, 0, label4);
        baseItems[101].setBounds(573, 108, 27, 27, 102, '?', 4, 0, label4);
        baseItems[102].setBounds(519, 81, 27, 27, 103, '?', 4, 0, label4);
        baseItems[103].setBounds(546, 81, 27, 27, 104, '?', 4, 0, label4);
        baseItems[104].setBounds(573, 81, 27, 27, 105, '?', 4, 0, label4);
        baseItems[105].setBounds(519, 54, 27, 27, 144, '?', 4, 0, label4);
        baseItems[106].setBounds(546, 54, 27, 27, 111, '/', 4, 0, label4);
        baseItems[107].setBounds(573, 54, 27, 27, 106, '*', 4, 0, label4);
        baseItems[108].setBounds(600, 54, 27, 27, 109, '-', 4, 0, label4);
        baseItems[109].setBounds(600, 81, 27, 54, 107, '+', 4, 0, label4);
        baseItems[110].setBounds(600, 135, 27, 54, 10, '\n', 4, 0, label4);
        // Templates 111 to 113 sit in the strip at y 0. Their last numeric argument is
        // Integer.MIN_VALUE, which handleMouse uses to send a typed event instead of a press.
        baseItems[111].setBounds(0, 0, 48, 27, 17920, '?', 1, Integer.MIN_VALUE, label4);
        baseItems[112].setBounds(62, 0, 48, 27, 17921, '?', 1, Integer.MIN_VALUE, label4);
        baseItems[113].setBounds(124, 0, 48, 27, 17922, '?', 1, Integer.MIN_VALUE, label4);
        // Templates from 114 on are alternates. The layout helpers copy them into other slots, so
        // their index does not match the slot that uses them.
        baseItems[114].setBounds(122, 162, 41, 27, 18177, '?', 2, 1, label14);
        baseItems[115].setBounds(328, 162, 41, 27, 18178, '?', 3, 1, label15);
        baseItems[116].setBounds(573, 27, 27, 27, 18435, '?', 1, 0, label4);
        baseItems[117].setBounds(600, 27, 27, 27, 18436, '?', 1, 0, label4);
        baseItems[118].setBounds(627, 27, 27, 27, 18437, '?', 1, 0, label4);
        baseItems[119].setBounds(654, 27, 27, 27, 18438, '?', 1, 0, label4);
        // The left column used only in the full layout: applyDefaultLayout copies these into slots
        // 119 to 129.
        baseItems[120].setBounds(0, 27, 54, 27, 156, '?', 1, 0, label4);
        baseItems[121].setBounds(0, 54, 27, 27, 65480, '?', 1, 0, label4);
        baseItems[122].setBounds(0, 81, 27, 27, 65482, '?', 1, 0, label4);
        baseItems[123].setBounds(0, 108, 27, 27, 18434, '?', 1, 0, label4);
        baseItems[124].setBounds(0, 135, 27, 27, 18433, '?', 1, 0, label4);
        baseItems[125].setBounds(0, 162, 27, 27, 65488, '?', 1, 0, label4);
        baseItems[126].setBounds(27, 54, 27, 27, 65481, '?', 1, 0, label4);
        baseItems[127].setBounds(27, 81, 27, 27, 65483, '?', 1, 0, label4);
        baseItems[128].setBounds(27, 108, 27, 27, 65485, '?', 1, 0, label4);
        baseItems[129].setBounds(27, 135, 27, 27, 65487, '?', 1, 0, label4);
        baseItems[130].setBounds(27, 162, 27, 27, 65489, '?', 1, 0, label4);
        // The compact function row and keys; applyAltLayout copies templates 131 to 159 into the
        // slots it rewrites.
        baseItems[131].setBounds(27, 27, 27, 27, 112, '?', 1, 0, label4);
        baseItems[132].setBounds(54, 27, 27, 27, 113, '?', 1, 0, label4);
        baseItems[133].setBounds(81, 27, 27, 27, 114, '?', 1, 0, label4);
        baseItems[134].setBounds(108, 27, 27, 27, 115, '?', 1, 0, label4);
        baseItems[135].setBounds(135, 27, 27, 27, 116, '?', 1, 0, label4);
        baseItems[136].setBounds(162, 27, 27, 27, 117, '?', 1, 0, label4);
        baseItems[137].setBounds(189, 27, 27, 27, 118, '?', 1, 0, label4);
        baseItems[138].setBounds(216, 27, 27, 27, 119, '?', 1, 0, label4);
        baseItems[139].setBounds(243, 27, 27, 27, 120, '?', 1, 0, label4);
        baseItems[140].setBounds(270, 27, 27, 27, 121, '?', 1, 0, label4);
        baseItems[141].setBounds(297, 27, 27, 27, 122, '?', 1, 0, label4);
        baseItems[142].setBounds(324, 27, 27, 27, 123, '?', 1, 0, label4);
        baseItems[143].setBounds(351, 27, 27, 27, 65, '?', 1, 0, label4);
        baseItems[144].setBounds(425, 27, 27, 27, 65, '?', 1, 0, label4);
        baseItems[145].setBounds(452, 27, 27, 27, 66, '?', 1, 0, label4);
        baseItems[146].setBounds(479, 27, 27, 27, 67, '?', 1, 0, label4);
        baseItems[147].setBounds(519, 27, 27, 27, 68, '?', 1, 0, label4);
        baseItems[148].setBounds(546, 27, 27, 27, 69, '?', 1, 0, label4);
        baseItems[149].setBounds(573, 27, 27, 27, 70, '?', 1, 0, label4);
        baseItems[150].setBounds(600, 27, 27, 27, 71, '?', 1, 0, label4);
        baseItems[151].setBounds(0, 162, 41, 27, 17, '?', 2, 1, label12);
        baseItems[152].setBounds(41, 162, 27, 27, 18, '?', 2, 1, label19);
        baseItems[153].setBounds(68, 162, 41, 27, 18177, '?', 2, 1, label14);
        baseItems[154].setBounds(275, 162, 41, 27, 18178, '?', 3, 1, label15);
        baseItems[155].setBounds(316, 162, 54, 27, 18187, '?', 3, 1, label20);
        baseItems[156].setBounds(370, 162, 41, 27, 18188, '?', 3, 1, label13);
        baseItems[157].setBounds(369, 162, 54, 27, 525, '?', 3, 0, label15);
        baseItems[158].setBounds(425, 54, 27, 27, 89, '?', 1, 1, label20);
        baseItems[159].setBounds(519, 54, 27, 27, 90, '?', 4, 0, label4);
        baseItems[160].setBounds(423, 162, 41, 27, 18187, '?', 1, 1, label13);
        baseItems[161].setBounds(417, 162, 48, 27, 65406, '?', 1, 0, label13);
        baseItems[162].setBounds(95, 162, 27, 27, 18, '?', 2, 1, label19);
        baseItems[163].setBounds(338, 162, 27, 27, 18178, '?', 3, 1, label15);
        baseItems[164].setBounds(364, 162, 54, 27, 525, '?', 3, 0, label15);
        baseItems[165].setBounds(163, 162, 165, 27, 32, ' ', 1, 0, label4);
        // Modifier highlights are added before label1, so within the pane's default layer they are
        // painted above the background.
        add(label19);
        add(label20);
        add(label18);
        add(label16);
        add(label17);
        add(label12);
        add(label13);
        add(label14);
        add(label15);
        add(label11);
        // Starts the modifier highlights on the template bounds; applyKeyboardType realigns them
        // later.
        label12.setBounds(baseItems[88].bounds);
        label11.setBounds(baseItems[86].bounds);
        label16.setBounds(baseItems[41].bounds);
        label14.setBounds(baseItems[89].bounds);
        label19.setBounds(baseItems[90].bounds);
        label13.setBounds(baseItems[62].bounds);
        label20.setBounds(baseItems[59].bounds);
        label17.setBounds(baseItems[54].bounds);
        label15.setBounds(baseItems[61].bounds);
        label12.setVisible(false);
        label16.setVisible(false);
        label19.setVisible(false);
        label14.setVisible(false);
        label13.setVisible(false);
        label17.setVisible(false);
        label20.setVisible(false);
        label15.setVisible(false);
        label41.setVisible(false);
        label42.setVisible(false);
        label41.setBounds(122, 163, 41, 27);
        label42.setBounds(328, 163, 39, 27);
        label6.setBounds(baseItems[77].bounds);
        label7.setBounds(baseItems[105].bounds);
        label11.setBounds(baseItems[86].bounds);
        add(label4);
        add(label5);
        label4.setVisible(false);
        label5.setVisible(false);
        // The models are set before the listeners are attached, so replacing them does not reach
        // the listeners added below.
        languageCombo.setModel(new DefaultComboBoxModel(osNames));
        layoutCombo.setModel(new DefaultComboBoxModel(layoutNames));
        label43.setVisible(false);
        label44.setVisible(false);
        label45.setVisible(false);
        label43.setBounds(422, 163, 43, 27);
        label44.setBounds(163, 163, 303, 27);
        label45.setBounds(163, 163, 303, 27);
        add(label2);
        add(label3);
        add(label29);
        add(label43);
        add(label44);
        add(label45);
        add(label48);
        add(label38);
        add(label39);
        add(label22);
        add(label23);
        add(label24);
        add(label25);
        add(label26);
        add(label27);
        add(label41);
        add(label42);
        add(label32);
        add(label33);
        add(label30);
        add(label31);
        add(label28);
        add(label34);
        add(label35);
        add(label36);
        add(label37);
        label34.setVisible(false);
        label35.setVisible(false);
        label36.setVisible(false);
        label37.setVisible(false);
        label10.setIcon(iconKeypad);
        add(label57);
        add(label10);
        label10.setBounds(412, 0, 216, 190);
        toggleButton.setText(">");
        add(toggleButton);
        toggleButton.setBounds(400, 0, 14, 27);
        layoutCombo.setBounds(290, 0, 110, 18);
        languageCombo.setBounds(240, 0, 50, 18);
        add(layoutCombo);
        add(languageCombo);
        add(label49);
        add(label1);
        // label1 is added almost last, so it lies beneath the earlier components.
        label1.setBounds(0, 0, 420, 190);
        label2.setVisible(false);
        label3.setVisible(false);
        addMouseListener(new KeyboardMouseListener(this));
        addMouseMotionListener(new KeyboardMouseMotionListener(this));
        KeyboardTypeListener typeListener = new KeyboardTypeListener(this);
        languageCombo.addActionListener(typeListener);
        layoutListener = new LayoutChangeListener(this);
        layoutCombo.addActionListener(layoutListener);
    }

    /**
     * Does nothing when the index is already selected. Otherwise it selects the index and invokes
     * the stored layout listener itself with command "kb index".
     */
    public void setLanguage(int posNum)
    {
        if (posNum == getSoftKeyboardIndex()) {
            return;
        }
        
        layoutCombo.setSelectedIndex(posNum);
        layoutListener.actionPerformed(new ActionEvent(this, 1000, "kb index"));
    }

    /**
     * Static: requests focus on the root of the main component, and then on the settings component
     * when one is set.
     */
    public static void refresh()
    {
        Component cFocus = SwingUtilities.getRoot(aten.AppState.mainComponent);
        cFocus.requestFocus();
        if (aten.Setting.SettingsRegistry.component != null)
            aten.Setting.SettingsRegistry.component.requestFocusInWindow();
    }
    
    private void attachKeyListener()
    {
        addKeyListener(new KeyHandlerAdapter(this));
    }

    /**
     * Clears the forward traversal keys so Tab no longer moves focus. It then binds a plain Tab in
     * the focused input map to NoOpAction. Backward traversal keys keep their defaults.
     */
    void registerTabKey()
    {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);

        NoOpAction newTabAction = new NoOpAction(this);

        HashSet newForwardKeys = new HashSet();
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

        getInputMap().put(keyStroke, "newtab");
        getActionMap().put("newtab", newTabAction);
    }
    
    public boolean isFullLayout()
    {
        return fullLayout;
    }

    /**
     * Finds the first item whose code and location match the event, positions that item's
     * highlight label on it and shows or hides it. Items 27 and 40 also light each other through
     * label5.
     */
    public void handleKeyEvent(KeyEvent event, boolean pressed)
    {
        int kind = event.getKeyCode();
        for (int i=0; i< items.length; i++) {
            LabelPlacement item = items[i];
            if (item.kind != kind || item.keyLocation != event.getKeyLocation()) {
                continue;
            }
                
            if (i==27) {
                label5.setBounds(items[40].bounds);
                label5.setVisible(pressed);
            } else if (i==40) {
                label5.setBounds(items[27].bounds);
                label5.setVisible(pressed);
            }
                
            JLabel label = item.getLabel();
            label.setBounds(items[i].bounds);
                
            // the caps lock highlight stays while the caps LED is lit
            if (kind==KeyEvent.VK_CAPS_LOCK) {
                label.setVisible(pressed);
                if (label51.isVisible()) {
                    label.setVisible(true);
                }
            }
            else {
                label.setVisible(pressed);                        
            }
            break;
        }        
    }

    /**
     * Any event that is not a release, including a typed event, counts as a press. The highlight
     * is updated before the key is sent on with the caller's source.
     */
    public void forwardKeyEvent(KeyEvent event, int source)
    {
        boolean enabled = true;
        if (event.getID() == KeyEvent.KEY_RELEASED) {
            enabled = false;
        }

        handleKeyEvent(event, enabled);
        sendKey(source, event.getKeyCode(), event.getKeyChar(), event.getKeyLocation(), enabled);
    }
        
    private void hideHover(MouseEvent ev)
    {
        label2.setVisible(false);
        label3.setVisible(false);
    }
    
    /**
     * Items 27 and 40 light each other through label3. When no item contains the point, label2
     * keeps its previous bounds and visibility.
     */
    private void showHover(MouseEvent ev)
    {
        Point point = ev.getPoint();
        label3.setVisible(false);
        if (items[27].bounds.contains(point))
        {
            label3.setVisible(true);
            label3.setBounds(items[40].bounds);
        } else if (items[40].bounds.contains(point)) {
            label3.setVisible(true);
            label3.setBounds(items[27].bounds);
        }
        
        for (int i=0; i<items.length; i++)
        {
            if (items[i].bounds.contains(point))
            {
                label2.setBounds(items[i].bounds);
                label2.setVisible(true);
                return;
            }
        }
    }
        
    /**
     * Hit areas are tested in a fixed order: RECT_5, RECT_4, the three lock indicators, then the
     * keys. RECT_5 does not return, so after its key is sent the key scan still runs on the same
     * point.
     */
    private void handleMouse(MouseEvent ev, boolean enableFlag)
    {
        char hotkey     = ' ';
        Point point = ev.getPoint();
        int kind      = 0;
        int location  = 0;
        int keyCode   = 0;

        // In the compact layout, slot 105 is restored from template 159 on every mouse event.
        if (compactLayout) {
            items[105].copyFrom(baseItems[159]);
        }

        if (RECT_5.contains(point) && fullLayout && sunjpMode)
        {
            sendKey(1, 65406, '?', KeyEvent.KEY_LOCATION_STANDARD, enableFlag);
        }

        if (RECT_4.contains(point) && fullLayout) {
            if (koMode) {
                sendKey(1, 263, '?', KeyEvent.KEY_LOCATION_STANDARD, enableFlag);
            } else {
                sendKey(1, 525, '?', KeyEvent.KEY_LOCATION_STANDARD, enableFlag);
            }
            // label15 is moved to the full-layout key position, 364 for sunjp and 369 otherwise.
            if (sunjpMode) {
                label15.setBounds(364, 162, 54, 27);
            } else {
                label15.setBounds(369, 162, 54, 27);
            }
            return;
        }
        
        if (RECT_2.contains(point) && !compactLayout)
        {
            sendKey(1, baseItems[86].kind, '?', KeyEvent.KEY_LOCATION_STANDARD, enableFlag);
            return;
        }
        
        if (RECT_3.contains(point) && !compactLayout) {
            sendKey(1, 145, '?', KeyEvent.KEY_LOCATION_STANDARD, enableFlag);
            return;
        }
        
        if (RECT_1.contains(point) && !compactLayout)
        {
            sendKey(1, 144, '?', KeyEvent.KEY_LOCATION_NUMPAD, enableFlag);
            label4.setBounds(baseItems[105].bounds);
            label4.setVisible(enableFlag);
            return;
        }

        // Scans items in index order and acts on the first key whose bounds contain the point,
        // or on a release the pressed key; later overlapping items are never reached.
        for (int i=0; i<items.length; i++)
        {   
            // Example: press on item 5, then release over item 3. At i 3 the point matches, i is
            // reset to 5, and item 5 gets the release. If no item matches, kind and location stay
            // 0 and the final send still goes out.
            if (!items[i].bounds.contains(point) && (enableFlag || i != selectedKey))
                continue;
            
            // a release is delivered to the key that received the press
            if (enableFlag) selectedKey = i;
            else if (i!=selectedKey) {
                i = selectedKey;
            }
            kind = items[i].kind;
            hotkey = items[i].hotkey;
            keyCode = items[i].keyCode;
                
            if (i==27)
            {
                label5.setBounds(items[40].bounds);
                label5.setVisible(enableFlag);
            } else if (i==40)
            {
                label5.setBounds(items[27].bounds);
                label5.setVisible(enableFlag);
            }
            
            label4.setBounds(items[i].bounds);
            label4.setVisible(enableFlag);
            // The location comes from the pointer, not from the item. An x beyond 573 in the full
            // layout, or beyond 519 otherwise, counts as the numpad; left modifier keys give LEFT
            // and right ones give RIGHT.
            int defaultEdge = 519;
            int keypadEdge;
            if (fullLayout) {
                keypadEdge = 573;
            } else {
                keypadEdge = 519;
            }
            
            if (point.x > keypadEdge) {
                location = KeyEvent.KEY_LOCATION_NUMPAD;
            } else if (!items[88].bounds.contains(point) && !items[90].bounds.contains(point)
                    && !items[41].bounds.contains(point)) {
                if (!items[54].bounds.contains(point) && !items[59].bounds.contains(point)
                        && !items[62].bounds.contains(point)) {
                    location = KeyEvent.KEY_LOCATION_STANDARD;
                } else {
                    location = KeyEvent.KEY_LOCATION_RIGHT;
                }
            } else {
                location = KeyEvent.KEY_LOCATION_LEFT;
            }

            // sticky keys toggle on press and ignore the release
            if (keyCode == 1) {
                if (enableFlag==false) {
                    return;
                }
                // A press on a sticky key that is already highlighted is turned into a release,
                // which the final send delivers.
                if (items[i].getLabel().isVisible()) {
                    enableFlag = false;
                    activeKeys.remove(items[i]);
                    handleToggleKey(i, enableFlag);
                }
                    
                items[i].getLabel().setVisible(enableFlag);                    
                handleToggleKey(i, enableFlag);
                if (!activeKeys.contains(items[i])) {                     
                    activeKeys.add(items[i]);           
                    handleToggleKey(i, enableFlag);
                }
            }
            break;
        }
        // Keys whose keyCode is Integer.MIN_VALUE go out as typed events; all others go out as
        // press or release through sendKey.
        if (keyCode == Integer.MIN_VALUE) {
            sendTypedKey(kind, enableFlag);
        } else {
            sendKey(1, kind, hotkey, location, enableFlag);
        }
    }

    /**
     * Acts only on the release and only while a listener is set, so one click yields a single
     * keyTyped call with the item's code.
     */
    private void sendTypedKey(int keyCode, boolean enableFlag)
    {
        if (enableFlag || keyListener == null) {
            return;
        }       
            
        KeyEvent ev = new KeyEvent(this, 0, 0L, 0, keyCode, '?', 0);                
        keyListener.keyTyped(ev);        
    }
    
    /**
     * Caps is always applied. Num and scroll are skipped in the compact layout, and kana and
     * romaji are applied only in the full layout.
     */
    public void setModifierState(boolean capsFlag, boolean scrollFlag, boolean numFlag, boolean kanaFlag, boolean romajiFlag)
    {
        setCapsLockLed(capsFlag);
        if (!compactLayout) {
            setNumLockLed(numFlag);
            setScrollLockLed(scrollFlag);
            if (fullLayout) {
                setKanaLed(kanaFlag);
                setRomajiLed(romajiFlag);
            }
        }
    }
    
    /**
     * Creates a fresh instance without calling loadIcons or adding it to any container, so it
     * holds no keys.
     */
    public static void showKeyboard()
    {
        VirtualKeyboard key = new VirtualKeyboard();
        key.setVisible(true);
    }

    /**
     * These static methods let package code reach the private mouse handlers for a given keyboard.
     */
    static void dispatchMouse(VirtualKeyboard keyboard, MouseEvent ev, boolean enableFlag)
    {
        keyboard.handleMouse(ev, enableFlag);
    }

    static void dispatchMouseExit(VirtualKeyboard keyboard, MouseEvent ev)
    {
        keyboard.hideHover(ev);
    }

    static void dispatchMouseMove(VirtualKeyboard keyboard, MouseEvent ev)
    {
        keyboard.showHover(ev);
    }
}
