/*
 * Draws an on-screen keyboard on a desktop pane and turns mouse clicks on it into KeyEvents for a
 * single registered KeyListener; it also lights up keys for real key events passed in from
 * outside. loadIcons must be called before anything uses the keys. It loads the images and then
 * calls layoutKeys, which fills the 114-slot keyLayout table, copies it into keyStates, places the
 * shared highlight labels and registers the mouse and language-box listeners. Mouse handling
 * hit-tests keyStates bounds and shows a highlight over the slot it hits. It then passes the
 * slot's code, character and location through sendKey to dispatchKeyEvent, which builds the event
 * with the current modifier mask and starts or stops the repeat timer. Slots whose mode is
 * MODE_ONE latch across clicks and are collected in latchedKeys, while handleKeyEvent lights the
 * slot matching a real key's code and location before forwarding it.
 */
package unnamed;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * A JDesktopPane with a null layout is used, so every key image and highlight is placed by
 * absolute pixel bounds set in layoutKeys.
 */
public class VirtualKeyboard extends JDesktopPane {
	  
  /**
   * Slots of MODE_ONE keys that have been clicked down; handleMouse adds them and
   * releaseLatchedKeys sends a release for each one whose label is still visible. It is a raw
   * Vector, so entries are cast back to LabelSlot.
   */
  public Vector latchedKeys = new Vector();
  /**
   * Most recent event built by dispatchKeyEvent, stored whether or not a listener is set.
   */
  KeyEvent lastEvent;
  boolean shifted = false;
  /**
   * Its getValue result becomes the modifiers mask of every event dispatchKeyEvent builds, so
   * mouse-generated keys carry whatever modifier state it holds at that moment.
   */
  public TerminalSettings modifiers = new TerminalSettings();
  /**
   * Read by updateZenkakuKey to choose which width key code slot 0 reports.
   */
  public boolean fullWidthMode = false;
  
  /**
   * toggleShift keeps this the opposite sense of shifted: 0 when shifted is true, 1 when false.
   */
  int shiftLevel = 0;
  /**
   * Narrow button showing '>' that layoutKeys places at (400, 0), between the language box and the
   * keypad image.
   */
  public javax.swing.JButton toggleButton = new javax.swing.JButton();
  
  //Special Codes

  public static final int NO_ACTION = 0;
  /**
   * Several of these values appear in layoutKeys in decimal form: slot 89 uses 18177, which is
   * LEFT_WINDOWS, and slot 60 uses 18178, which is RIGHT_WINDOWS.
   */
  public static final int LEFT_WINDOWS = 0x4701;
  public static final int RIGHT_WINDOWS = 0x4702;
  /**
   * 0x020d is 525, the code given to slot 61 in layoutKeys.
   */
  public static final int MENU_CODE = 0x020d;
  public static final int RIGHT_SHIFT = 0x470a;
  public static final int RIGHT_ALT = 0x470b;
  public static final int RIGHT_CONTROL = 0x470c;
  /**
   * MACRO_KEY_1 to MACRO_KEY_3 are 17920, 17921 and 17922, the codes of slots 111 to 113, whose
   * mode makes handleMouse report them through keyTyped.
   */
  public static final int MACRO_KEY_1 = 0x4600;
  public static final int MACRO_KEY_2 = 0x4601;
  public static final int MACRO_KEY_3 = 0x4602;
  public static final int MACRO_KEY_4 = 0x4603;
  public static final int MACRO_KEY_5 = 0x4620;

  
  public static final int KANA_CODE = 0x4705;
  public static final int HANJA_CODE = 0x4706;
  public static final int CONVERT_CODE = 0x4707;
  /**
   * 0x4708 is 18184, the code of slot 42, the key between left Shift and Z.
   */
  public static final int NONCONVERT_CODE = 0x4708;
  public static final int KANJI_CODE = 0x4709;
  public static final int PAUSE_CODE = 0x4712;
  
  /**
   * Key modes stored in each slot and passed to dispatchKeyEvent: clicking a MODE_ONE key latches
   * it and a MODE_ONE press restarts the repeat timer, while a MODE_NONE press stops that timer.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;

  
  /**
   * Sized to the 420 by 190 main key block in layoutKeys and added to the pane last.
   */
  public JLabel backgroundLabel = new JLabel();
  /**
   * showHoverLabel moves this over whichever slot the pointer is over; altHoverLabel covers the
   * other half of Enter.
   */
  public JLabel hoverLabel = new JLabel();
  public JLabel altHoverLabel = new JLabel();
  /**
   * Shared press highlight for most slots, so only one such key can look pressed at a time; it is
   * moved to the slot's bounds before each show.
   */
  public JLabel pressLabel = new JLabel();
  public JLabel altPressLabel = new JLabel();
  /**
   * Lock highlights paired with the lock indicator icons; the set...Visible methods show or hide
   * each pair together.
   */
  public JLabel scrollLockLabel = new JLabel();
  public JLabel numLockLabel = new JLabel();
  public JLabel keypadLabel = new JLabel();
  public JLabel capsLockLabel = new JLabel();
  /**
   * Separate highlight labels for modifier and wide keys, so they can stay lit while pressLabel
   * moves elsewhere. For MODE_ONE slots the label's visibility is the latched flag.
   */
  public JLabel leftCtrlLabel = new JLabel();
  public JLabel rightCtrlLabel = new JLabel();
  public JLabel leftAltLabel = new JLabel();
  public JLabel rightAltLabel = new JLabel();
  public JLabel leftShiftLabel = new JLabel();
  public JLabel rightShiftLabel = new JLabel();
  public JLabel tabLabel = new JLabel();
  public JLabel enterLabel = new JLabel();
  public JLabel spaceLabel = new JLabel();
  
  //Panels
  public JPanel panel = new JPanel();
  
  
  public Locale[] locales = new Locale[] {new Locale("en", "US"), new Locale("ja", "JP")};
  
  //native languages:    ZH, EN_UK, EN_US, FR, DE, HU, IT, JA, KO, PT, RU, ES, SW, ENUSI
  
  public KeyListener keyListener = null;
  
  /**
   * Only one listener is kept and a new call replaces the old one; with null, dispatchKeyEvent and
   * fireKeyTyped deliver nothing.
   */
  public void setKeyListener(KeyListener listener) {
    this.keyListener = listener;
  }

  
	/**
	 * Base table of 114 slots filled by layoutKeys with bounds, key code, character, key location
	 * and mode per key. Other methods refer to slots by fixed index: 27 and 40 are the two parts
	 * of Enter, 86 is Caps Lock and 105 is Num Lock.
	 */
	LabelSlot[] keyLayout = new LabelSlot[114];
	/**
	 * Working copy of keyLayout used for hit-testing and event matching. Entries are null until
	 * layoutKeys runs, and hideAllKeys is the only method that checks for that.
	 */
	LabelSlot[] keyStates = new LabelSlot[114];


  
  public int pendingIndex;
  public int pendingCount;
  
  public String[] labelTexts = new String[10];
  public int labelCount = 0;
  
  /**
   * The three indicators are placed on the same pixels as numLockRect, capsLockRect and
   * scrollLockRect, so clicking an indicator sends that lock key.
   */
  public JLabel numLockIndicator = new JLabel();
  public JLabel capsLockIndicator = new JLabel();
  public JLabel scrollLockIndicator = new JLabel();
  public JLabel numpadDeleteLabel = new JLabel();
  
  public static final int SPECIAL_KEY_1 = 0x470F;
  public static final int SPECIAL_KEY_2 = 0x4710;
  public static final int SPECIAL_KEY_3 = 0x4711;
  
  /**
   * Indices into languageNames, languageCodes and the language combo box, which all use this
   * order.
   */
  public static final int LANG_CHINESE = 0;
  public static final int LANG_ENGLISH_UK = 1;
  public static final int LANG_ENGLISH_US = 2;
  public static final int LANG_FRENCH = 3;
  public static final int LANG_GERMAN = 4;
  public static final int LANG_HUNGARIAN = 5;
  public static final int LANG_ITALIAN = 6;
  public static final int LANG_JAPANESE = 7;
  public static final int LANG_KOREAN = 8;
  public static final int LANG_PORTUGUESE = 9;
  public static final int LANG_RUSSIAN = 10;
  public static final int LANG_SPANISH = 11;
  public static final int LANG_SWEDISH = 12;
  public static final int LANG_US_INTERNATIONAL = 13;

  public ImageIcon chineseIcon;
  public ImageIcon frenchIcon;
  public ImageIcon germanIcon;
  public ImageIcon hungarianIcon;
  public ImageIcon italianIcon;
  public ImageIcon japaneseIcon;
  public ImageIcon koreanIcon;
  public ImageIcon spanishIcon;
  public ImageIcon swedishIcon;
  public ImageIcon ukIcon;
  public ImageIcon usIcon;
  public ImageIcon usInternationalIcon;
  public ImageIcon russianIcon;
  public ImageIcon portugueseIcon;
  
  public ImageIcon capsIcon;
  public ImageIcon numIcon;
  public ImageIcon scrollIcon;
  public ImageIcon clickedIcon;
  public ImageIcon pressedIconA;
  public ImageIcon hoverIcon;
  public ImageIcon pressedIconB;
  public ImageIcon pressedIconC;
  public ImageIcon pressedIconD;
  public ImageIcon pressedIconE;
  public ImageIcon pressedIconF;
  public ImageIcon pressedIconG;
  public ImageIcon pressedIconH;
  public ImageIcon pressedIconI;
  public ImageIcon backIcon;
  public ImageIcon nextIcon;
  /**
   * keypadIcon is shown by keypadLabel over the numpad area; languageBox lists languageNames, and
   * its selected index is what getSelectedLocale and getLanguageIndex read.
   */
  public ImageIcon keypadIcon;  public JComboBox languageBox = new JComboBox();

  /**
   * handleMouse tests these areas before the slot table, so a click inside one never reaches the
   * slot loop.
   */
  private static final Rectangle numLockRect = new Rectangle(519,27,27,27);
  private static final Rectangle capsLockRect = new Rectangle(546,27,27,27);
  private static final Rectangle scrollLockRect = new Rectangle(573,27,27,27);
  public int selectedLanguage; 
    
    /**
     * Created in the constructor; after a restart it fires first at 500 ms and then every 30 ms
     * until dispatchKeyEvent stops it.
     */
    Timer repeatTimer;
  Timer secondTimer;
  int pendingState = 0;
  
  //native languages:  chinese, english_uk, english_us, french, german, hungarian, italian, japanese, korean, portuguese, 
  //russian, spanish, swedish, us_international
  
  String[] languageNames = new String[] {"Chinese", "English UK", "English US", "French", "German", "Hungarian", "Italian",
                                          "Japanese", "Korean", "Portuguese", "Russian", "Spanish", "Swedish", "US International"};
  
  /**
   * Parallel to languageNames. setLanguage matches against these strings exactly, and
   * getLanguageCode returns them by index.
   */
  String[] languageCodes = new String[] {"zh", "en_GB", "en_US", "fr", "de", "hu", "it", "ja", "ko", "pu", "ru", "es", "sv", "en_INT"};
  
  /**
   * Maps the combo's selected index to a Locale through the LANG_ constants, not through
   * languageCodes. US International (13), no selection (-1) and any other index fall to en_US; for
   * example, index 9 gives pt_PT and index 4 gives de_DE.
   */
  public Locale getSelectedLocale() {
    Locale locale = new Locale("en", "US");
    
    if ( languageBox.getSelectedIndex() == LANG_CHINESE)
      locale = new Locale("zh", "CN");
    else if (languageBox.getSelectedIndex() == LANG_ENGLISH_UK) 
      locale = new Locale("en", "GB");      
    else if (languageBox.getSelectedIndex() == LANG_ENGLISH_US) 
      locale = new Locale("en", "US");      
    else if (languageBox.getSelectedIndex() == LANG_FRENCH) 
      locale = new Locale("fr", "FR");            
    else if (languageBox.getSelectedIndex() == LANG_GERMAN) 
      locale = new Locale("de", "DE");      
    else if (languageBox.getSelectedIndex() == LANG_HUNGARIAN) 
      locale = new Locale("hu", "HU");      
    else if (languageBox.getSelectedIndex() == LANG_ITALIAN) 
      locale = new Locale("it", "IT");      
    else if (languageBox.getSelectedIndex() == LANG_JAPANESE) 
      locale = new Locale("ja", "JP");      
    else if (languageBox.getSelectedIndex() == LANG_KOREAN) 
      locale = new Locale("ko", "KR");      
    else if (languageBox.getSelectedIndex() == LANG_PORTUGUESE) 
      locale = new Locale("pt", "PT");      
    else if (languageBox.getSelectedIndex() == LANG_RUSSIAN) 
      locale = new Locale("ru", "RU");            
    else if (languageBox.getSelectedIndex() == LANG_SPANISH) 
        locale = new Locale("es", "ES");      
    else if (languageBox.getSelectedIndex() == LANG_SWEDISH) 
        locale = new Locale("sv", "SE");              
    else
     locale = new Locale("en", "US");          
    return locale;
  }
  
  public void setNumLockVisible(boolean paramBoolean)     {
    this.numLockIndicator.setVisible(paramBoolean);
    this.numLockLabel.setVisible(paramBoolean);
  }
  
  public void setScrollLockVisible(boolean paramBoolean)
  {
    this.scrollLockIndicator.setVisible(paramBoolean);
    this.scrollLockLabel.setVisible(paramBoolean);
  }
  
  /**
   * Besides the icon, this decides whether updateKeyState keeps the Caps Lock highlight lit after
   * a release.
   */
  public void setCapsLockVisible(boolean paramBoolean)
  {
    this.capsLockIndicator.setVisible(paramBoolean);
    this.capsLockLabel.setVisible(paramBoolean);
  }
 
  /**
   * The keys are not built here: loadIcons must be called afterwards, and until then keyStates
   * holds only nulls.
   */
  public VirtualKeyboard() {
    this.owner = this; 
    // The timer's listener is handed this pane; dispatchKeyEvent restarts and stops the timer.
    repeatTimer = new Timer (30, new KeyEventListener(this));
    repeatTimer.setInitialDelay(500);
    setFocusable(true);
    // Tab is rebound here so it reaches the pane as a key instead of moving focus.
    setupTabKey();
  }
  
  /**
   * Loads every image from the ResourceStore singleton and then calls layoutKeys, which puts these
   * icons on labels; running layoutKeys first would leave those labels without images.
   */
  void loadIcons() {    
    hoverIcon = ResourceStore.getInstance().getIcon( "hover.png");
    clickedIcon = ResourceStore.getInstance().getIcon( "clicked.png");
    //Create new icons that are clones of the CLICKED one
    pressedIconB = new ImageIcon(clickedIcon.getImage());
    // Each pressed icon wraps the Image of clickedIcon in its own ImageIcon. clickedIcon must have
    // loaded, because getImage is called on it.
    pressedIconC = new ImageIcon(clickedIcon.getImage());
    pressedIconA = new ImageIcon(clickedIcon.getImage());
    pressedIconH = new ImageIcon(clickedIcon.getImage());
    pressedIconI = new ImageIcon(clickedIcon.getImage());
    pressedIconF = new ImageIcon(clickedIcon.getImage());
    pressedIconG = new ImageIcon(clickedIcon.getImage());
    pressedIconD = new ImageIcon(clickedIcon.getImage());
    pressedIconE = new ImageIcon(clickedIcon.getImage());

    ImageIcon del = ResourceStore.getInstance().getIcon( "german_numpad_del.gif");
    numpadDeleteLabel.setIcon(del);
    
    capsIcon = ResourceStore.getInstance().getIcon( "caps1.gif");
    numIcon = ResourceStore.getInstance().getIcon( "num1.gif");
    scrollIcon = ResourceStore.getInstance().getIcon( "scroll1.gif");
    
    backIcon = ResourceStore.getInstance().getIcon( "backbtn.gif");
    nextIcon = ResourceStore.getInstance().getIcon( "nextbtn.gif");
    keypadIcon = ResourceStore.getInstance().getIcon( "keypad.gif");
    
    chineseIcon = ResourceStore.getInstance().getIcon( "cn_kb.gif");
    frenchIcon = ResourceStore.getInstance().getIcon( "fr_kb.gif");
    germanIcon = ResourceStore.getInstance().getIcon( "ge_kb.gif");
    hungarianIcon = ResourceStore.getInstance().getIcon( "hu_kb.gif");
    italianIcon = ResourceStore.getInstance().getIcon( "it_kb.gif");
    japaneseIcon = ResourceStore.getInstance().getIcon( "jp_kb.gif");
    koreanIcon = ResourceStore.getInstance().getIcon( "ko_kb.gif");
    spanishIcon = ResourceStore.getInstance().getIcon( "sp_kb.gif");
    swedishIcon = ResourceStore.getInstance().getIcon( "sw_kb.gif");
    ukIcon = ResourceStore.getInstance().getIcon( "uk_kb.gif");
    usIcon = ResourceStore.getInstance().getIcon( "us_kb.gif");
    usInternationalIcon = ResourceStore.getInstance().getIcon( "usint_kb.gif");
    russianIcon = ResourceStore.getInstance().getIcon( "ru_kb.gif");
    portugueseIcon = ResourceStore.getInstance().getIcon( "pt_kb.gif");

    // Layout runs last because it reads the icon fields just set.
    layoutKeys();
    return;
}
  
  //params are mode, keycode, actual char, key location (1 = standard, 2 = left, 3 = right, 4 = numpad), state
  
  public synchronized void sendKey(int mode, int code, char theChar, int keypad, boolean pressed) {
    // The pane itself is the event source. mode drives the repeat-timer logic, and keypad becomes
    // the event's key location.
    dispatchKeyEvent(this, mode, code, theChar, keypad, pressed);
  }
  
  /**
   * Builds one KEY_PRESSED or KEY_RELEASED event with time 0 and the current modifier mask and
   * records it in lastEvent; if a listener is set, it calls keyPressed or keyReleased. Like
   * sendKey it is synchronized on the pane, so calls from several threads run one at a time.
   */
  public synchronized void dispatchKeyEvent( Component source ,
      int mode, int code, char theChar, int keypad, boolean pressed )  {
  
    int actionType = KeyEvent.KEY_PRESSED;
    
    if (pressed) 
      actionType = KeyEvent.KEY_PRESSED;
    else
      actionType = KeyEvent.KEY_RELEASED;
    
    // KeyEvent's constructor throws IllegalArgumentException for a location outside 0 to 4, so
    // callers must pass one of those values.
    KeyEvent event = new KeyEvent( source, actionType, 0, modifiers.getValue(), code, theChar, keypad );

    lastEvent = event;
    
    if (keyListener != null) { 
    
      // A press with any mode other than MODE_ONE or MODE_NONE, such as a location passed in by
      // handleKeyEvent, leaves the timer running or stopped as it was.
      if (pressed) {
        //Mode one keys auto-repeat while held
        if (mode == MODE_ONE) {
          repeatTimer.restart();
        }
        else if (mode == MODE_NONE)
          repeatTimer.stop();  //Cancel this for typing
        this.keyListener.keyPressed(event);
      }
      else {
        // Only a MODE_ONE release stops the timer; releases in other modes leave it alone.
        if (mode == MODE_ONE) 
          repeatTimer.stop();        
        this.keyListener.keyReleased(event);
      }
    }
  }
  

  /**
   * Changes only keyStates[0], the left end of the number row, so real VK_FULL_WIDTH or
   * VK_HALF_WIDTH events match that slot in updateKeyState; keyLayout[0] keeps code 192.
   * layoutKeys must have run first.
   */
  public void updateZenkakuKey() {
    if (fullWidthMode) {
      keyStates[0].index = KeyEvent.VK_FULL_WIDTH;
    }
  else
      keyStates[0].index = KeyEvent.VK_HALF_WIDTH;
   
  }

  /**
   * Null entries are skipped, so this also works before layoutKeys. Many slots share one label, so
   * the same label may be hidden more than once.
   */
  public void hideAllKeys() {
    for (int i =0; i < keyStates.length; i++) {
      if (keyStates[i] == null) continue;
      keyStates[i].getLabel().setVisible(false);
    }
  }
  
  /**
   * For each latched slot whose label is still visible, sends a mode-1 release, which also stops
   * the repeat timer, and then hides the label. Slots with hidden labels are skipped, and nothing
   * is removed from latchedKeys.
   */
  public void releaseLatchedKeys() {
    LabelSlot curKey = new LabelSlot();
    for(int i = 0 ; i < latchedKeys.size(); i++) {
     curKey =  (LabelSlot) latchedKeys.get(i);
      if ( curKey.getLabel().isVisible() ) {
        // extra holds the slot's key location and symbol its character, so this release matches
        // the press handleMouse sent.
        sendKey(1, curKey.index, curKey.symbol, curKey.extra, false );
        curKey.getLabel().setVisible(false);
      }
    }
  }
  
  /**
   * Returns -1 when nothing is selected, as before layoutKeys sets the model.
   */
  public int getLanguageIndex() {
    return this.languageBox.getSelectedIndex();
  }
  
  /**
   * An index past the end is logged and replaced with 0, so 14 returns "zh". A negative index is
   * not checked and throws ArrayIndexOutOfBoundsException.
   */
  public String getLanguageCode(int index) {
    if (index >= this.languageCodes.length)   {
      System.out.println("Lang index overflow: " + index); 
      index = 0;
    }
    return languageCodes[index];
  }
  
  /**
   * JComboBox throws IllegalArgumentException for an index below -1 or past the list, so before
   * layoutKeys fills the model only -1 is accepted. Each call also makes the box non-focusable.
   */
  public void setLanguageIndex(int index) {
    languageBox.setSelectedIndex(index);
    languageBox.setFocusable(false);
  }
  
  /**
   * Linear search for an exact, case-sensitive match in languageCodes, where the first match wins.
   * "sv" gives 12, while "en_us" or any unknown code selects index 0. A null lang throws
   * NullPointerException.
   */
  public void setLanguage(String lang) {
    int res = 0;
    for(int i = 0 ; i < languageCodes.length; i++) {
      if (lang.equals(languageCodes[i]) ) {
        res = i;
        break;
      }
    }
    setLanguageIndex(res);
  }
  
  /**
   * Flips shifted and sets shiftLevel to the opposite sense. From shifted false it yields shifted
   * true with level 0, and the next call yields false with level 1.
   */
  void toggleShift() {
    if (shifted) {
      shiftLevel = 1;
      shifted = false;
    }
    else {
      shiftLevel = 0;
      shifted = true;
    }    
  }
  
  
  
  /**
   * Builds all key slots and child components, assigns the highlight icons loaded by loadIcons and
   * wires the listeners. Each call creates new slot objects and adds another mouse listener,
   * motion listener and combo action listener, so repeated calls stack listeners.
   */
  public void layoutKeys() {
    
    setFocusable(true);
    // With a null layout, the setBounds calls below are the only source of positions.
    this.setLayout(null);
    
    hoverLabel.setIcon(hoverIcon);
    altHoverLabel.setIcon(hoverIcon);
    this.rightShiftLabel.setIcon(this.pressedIconH);
    this.leftShiftLabel.setIcon(this.pressedIconH);
    
    this.tabLabel.setIcon(this.pressedIconB);
    this.enterLabel.setIcon(this.pressedIconC);
    this.spaceLabel.setIcon(this.pressedIconC);
    
    leftShiftLabel.setVisible(false);
    rightShiftLabel.setVisible(false);
    
    this.leftCtrlLabel.setIcon(this.clickedIcon);
    this.rightCtrlLabel.setIcon(this.clickedIcon);
    this.leftAltLabel.setIcon(this.clickedIcon);
    this.rightAltLabel.setIcon(this.clickedIcon);
    
    this.pressLabel.setIcon(this.clickedIcon);
    this.altPressLabel.setIcon(this.clickedIcon);
    
    this.scrollLockLabel.setIcon(this.clickedIcon);
    this.numLockLabel.setIcon(this.clickedIcon);
    this.capsLockLabel.setIcon(this.pressedIconA);
    this.keypadLabel.setIcon(this.keypadIcon);
    
    this.toggleButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    this.toggleButton.setText(">");
    
    //Lock indicators above the numpad
    this.add(capsLockIndicator);
    this.add(scrollLockIndicator);
    this.add(numLockIndicator);
    this.add(scrollLockLabel);
    this.add(numLockLabel);
    capsLockIndicator.setIcon(capsIcon);
    scrollLockIndicator.setIcon(scrollIcon);
    numLockIndicator.setIcon(numIcon);
    // These bounds equal numLockRect, capsLockRect and scrollLockRect, which handleMouse tests for
    // clicks.
    numLockIndicator.setBounds(519, 27, 27, 27);
    capsLockIndicator.setBounds(546, 27, 27, 27);
    scrollLockIndicator.setBounds(573, 27, 27, 27);
    numpadDeleteLabel.setVisible(true);
    // Placed over the numpad Del key (slot 95 at 573,162) and added before keypadLabel, so it
    // paints above that image.
    numpadDeleteLabel.setBounds(575, 169, 19, 19);
    
    // Slots are recreated on every call, so any LabelSlot already in latchedKeys stops being one
    // of the keyStates entries.
    for (int i = 0; i < keyLayout.length; i++) {
      keyLayout[i] = new LabelSlot();
      keyStates[i] = new LabelSlot();
    }
    
    //x, y, width, height, key code, char, location, mode, highlight label
    keyLayout[0].setup(0, 54, 27, 27, 192, '`', 1, 0, pressLabel);
    keyLayout[1].setup(27, 54, 27, 27, 49, '1', 1, 0, pressLabel);
    keyLayout[2].setup(54, 54, 27, 27, 50, '2', 1, 0, pressLabel);
    keyLayout[3].setup(81, 54, 27, 27, 51, '3', 1, 0, pressLabel);
    keyLayout[4].setup(108, 54, 27, 27, 52, '4', 1, 0, pressLabel);
    keyLayout[5].setup(135, 54, 27, 27, 53, '5', 1, 0, pressLabel);
    keyLayout[6].setup(162, 54, 27, 27, 54, '6', 1, 0, pressLabel);
    keyLayout[7].setup(189, 54, 27, 27, 55, '7', 1, 0, pressLabel);
    keyLayout[8].setup(216, 54, 27, 27, 56, '8', 1, 0, pressLabel);
    keyLayout[9].setup(243, 54, 27, 27, 57, '9', 1, 0, pressLabel);
    keyLayout[10].setup(270, 54, 27, 27, 48, '0', 1, 0, pressLabel);
    keyLayout[11].setup(297, 54, 27, 27, 45, '-', 1, 0, pressLabel);
    keyLayout[12].setup(324, 54, 27, 27, 61, '=', 1, 0, pressLabel);
    // Slots 13, 53 and 56 to 58 have zero size. A zero-width Rectangle contains no point, so
    // clicks never select them, although code 0 at location 1 can still match in updateKeyState.
    keyLayout[13].setup(0, 0, 0, 0, 0, '?', 1, 0, pressLabel);
    keyLayout[14].setup(351, 54, 60, 27, 8, '\b', 1, 0, pressLabel);
    keyLayout[15].setup(41, 81, 27, 27, 81, 'q', 1, 0, pressLabel);
    keyLayout[16].setup(68, 81, 27, 27, 87, 'w', 1, 0, pressLabel);
    keyLayout[17].setup(95, 81, 27, 27, 69, 'e', 1, 0, pressLabel);
    keyLayout[18].setup(122, 81, 27, 27, 82, 'r', 1, 0, pressLabel);
    keyLayout[19].setup(149, 81, 27, 27, 84, 't', 1, 0, pressLabel);
    keyLayout[20].setup(176, 81, 27, 27, 89, 'y', 1, 0, pressLabel);
    keyLayout[21].setup(203, 81, 27, 27, 85, 'u', 1, 0, pressLabel);
    keyLayout[22].setup(230, 81, 27, 27, 73, 'i', 1, 0, pressLabel);
    keyLayout[23].setup(257, 81, 27, 27, 79, 'o', 1, 0, pressLabel);
    keyLayout[24].setup(284, 81, 27, 27, 80, 'p', 1, 0, pressLabel);
    keyLayout[25].setup(311, 81, 27, 27, 91, '[', 1, 0, pressLabel);
    keyLayout[26].setup(338, 81, 27, 27, 93, ']', 1, 0, pressLabel);
    // Slots 27 and 40 are the upper and lower parts of Enter, both code 10 at location 1; hover
    // and press code light both parts together. For a real Enter, updateKeyState finds slot 27
    // first.
    keyLayout[27].setup(365, 81, 46, 27, 10, '\n', 1, 0, pressLabel);
    keyLayout[28].setup(48, 108, 27, 27, 65, 'a', 1, 0, pressLabel);
    keyLayout[29].setup(75, 108, 27, 27, 83, 's', 1, 0, pressLabel);
    keyLayout[30].setup(102, 108, 27, 27, 68, 'd', 1, 0, pressLabel);
    keyLayout[31].setup(129, 108, 27, 27, 70, 'f', 1, 0, pressLabel);
    keyLayout[32].setup(156, 108, 27, 27, 71, 'g', 1, 0, pressLabel);
    keyLayout[33].setup(183, 108, 27, 27, 72, 'h', 1, 0, pressLabel);
    keyLayout[34].setup(210, 108, 27, 27, 74, 'j', 1, 0, pressLabel);
    keyLayout[35].setup(237, 108, 27, 27, 75, 'k', 1, 0, pressLabel);
    keyLayout[36].setup(264, 108, 27, 27, 76, 'l', 1, 0, pressLabel);
    keyLayout[37].setup(291, 108, 27, 27, 59, ';', 1, 0, pressLabel);
    keyLayout[38].setup(318, 108, 27, 27, 222, '\'', 1, 0, pressLabel);
    keyLayout[39].setup(345, 108, 27, 27, 92, '\\', 1, 0, pressLabel);
    keyLayout[40].setup(372, 108, 39, 27, 10, '\n', 1, 0, pressLabel);
    // Left Shift has location 2 and mode 1, so a click latches it and shows leftShiftLabel.
    keyLayout[41].setup(0, 135, 34, 27, 16, '?', 2, 1, leftShiftLabel);
    // 18184 equals NONCONVERT_CODE.
    keyLayout[42].setup(34, 135, 27, 27, 18184, '<', 1, 0, pressLabel);
    keyLayout[43].setup(62, 135, 27, 27, 90, 'z', 1, 0, pressLabel);
    keyLayout[44].setup(89, 135, 27, 27, 88, 'x', 1, 0, pressLabel);
    keyLayout[45].setup(116, 135, 27, 27, 67, 'c', 1, 0, pressLabel);
    keyLayout[46].setup(143, 135, 27, 27, 86, 'v', 1, 0, pressLabel);
    keyLayout[47].setup(170, 135, 27, 27, 66, 'b', 1, 0, pressLabel);
    keyLayout[48].setup(197, 135, 27, 27, 78, 'n', 1, 0, pressLabel);
    keyLayout[49].setup(224, 135, 27, 27, 77, 'm', 1, 0, pressLabel);
    keyLayout[50].setup(251, 135, 27, 27, 44, ',', 1, 0, pressLabel);
    keyLayout[51].setup(278, 135, 27, 27, 46, '.', 1, 0, pressLabel);
    keyLayout[52].setup(305, 135, 27, 27, 47, '/', 1, 0, pressLabel);
    keyLayout[53].setup(0, 0, 0, 0, 0, '?', 1, 0, pressLabel);
    keyLayout[54].setup(332, 135, 79, 27, 16, '\u00ff', 3, 1, rightShiftLabel);
    keyLayout[55].setup(109, 162, 165, 27, 32, ' ', 1, 0, pressLabel);
    keyLayout[56].setup(0, 0, 0, 0, 0, '?', 1, 0, pressLabel);
    keyLayout[57].setup(0, 0, 0, 0, 0, '?', 1, 0, pressLabel);
    keyLayout[58].setup(0, 0, 0, 0, 0, '?', 1, 0, pressLabel);
    // Slot 59 is code 18 at the right location. Slot 60 uses RIGHT_WINDOWS as 18178 and slot 61
    // uses MENU_CODE as 525.
    keyLayout[59].setup(274, 162, 41, 27, 18, '\u00ff', 3, 1, spaceLabel);
    keyLayout[60].setup(315, 162, 27, 27, 18178, '?', 3, 1, rightAltLabel);
    keyLayout[61].setup(342, 162, 27, 27, 525, '?', 1, 0, pressLabel);
    keyLayout[62].setup(369, 162, 42, 27, 17, '\u00ff', 3, 1, rightCtrlLabel);
    // Top row: slot 63 is code 27 and slots 64 to 75 carry codes 112 to 123, with gaps after the
    // first key and between groups of four.
    keyLayout[63].setup(0, 27, 27, 27, 27, '?', 1, 0, pressLabel);
    keyLayout[64].setup(41, 27, 27, 27, 112, '?', 1, 0, pressLabel);
    keyLayout[65].setup(68, 27, 27, 27, 113, '?', 1, 0, pressLabel);
    keyLayout[66].setup(95, 27, 27, 27, 114, '?', 1, 0, pressLabel);
    keyLayout[67].setup(122, 27, 27, 27, 115, '?', 1, 0, pressLabel);
    keyLayout[68].setup(164, 27, 27, 27, 116, '?', 1, 0, pressLabel);
    keyLayout[69].setup(191, 27, 27, 27, 117, '?', 1, 0, pressLabel);
    keyLayout[70].setup(218, 27, 27, 27, 118, '?', 1, 0, pressLabel);
    keyLayout[71].setup(246, 27, 27, 27, 119, '?', 1, 0, pressLabel);
    keyLayout[72].setup(287, 27, 27, 27, 120, '?', 1, 0, pressLabel);
    keyLayout[73].setup(314, 27, 27, 27, 121, '?', 1, 0, pressLabel);
    keyLayout[74].setup(341, 27, 27, 27, 122, '?', 1, 0, pressLabel);
    keyLayout[75].setup(368, 27, 27, 27, 123, '?', 1, 0, pressLabel);
    // Slots 76 to 78 carry codes 154, 145 and 19; slot 77's bounds also place scrollLockLabel.
    keyLayout[76].setup(425, 27, 27, 27, 154, '?', 1, 0, pressLabel);
    keyLayout[77].setup(452, 27, 27, 27, 145, '?', 1, 0, pressLabel);
    keyLayout[78].setup(479, 27, 27, 27, 19, '?', 1, 0, pressLabel);
    keyLayout[79].setup(425, 54, 27, 27, 155, '?', 1, 0, pressLabel);
    keyLayout[80].setup(452, 54, 27, 27, 36, '?', 1, 0, pressLabel);
    keyLayout[81].setup(479, 54, 27, 27, 33, '?', 1, 0, pressLabel);
    // Tab at the start of the letter row, 41 pixels wide, with character '\t'.
    keyLayout[82].setup(0, 81, 41, 27, 9, '\t', 1, 0, pressLabel);
    keyLayout[83].setup(425, 81, 27, 27, 127, '\u007f', 1, 0, pressLabel);
    keyLayout[84].setup(452, 81, 27, 27, 35, '?', 1, 0, pressLabel);
    keyLayout[85].setup(479, 81, 27, 27, 34, '?', 1, 0, pressLabel);
    // Caps Lock has mode 0, so clicks do not latch it; its highlight comes from updateKeyState and
    // the indicator state.
    keyLayout[86].setup(0, 108, 48, 27, 20, '?', 1, 0, capsLockLabel);
    keyLayout[87].setup(452, 135, 27, 27, 38, '?', 1, 0, pressLabel);
    // Slots 88 to 90 are the left modifiers at location 2, all with mode 1, so each latches with
    // its own label.
    keyLayout[88].setup(0, 162, 41, 27, 17, '?', 2, 1, leftCtrlLabel);
    keyLayout[89].setup(41, 162, 27, 27, 18177, '?', 2, 1, leftAltLabel);
    keyLayout[90].setup(68, 162, 41, 27, 18, '?', 2, 1, enterLabel);
    keyLayout[91].setup(425, 162, 27, 27, 37, '?', 1, 0, pressLabel);
    keyLayout[92].setup(452, 162, 27, 27, 40, '?', 1, 0, pressLabel);
    keyLayout[93].setup(479, 162, 27, 27, 39, '?', 1, 0, pressLabel);
    // Numpad slots 94 to 110 use location 4 and codes 96 to 105 for the digits. Slot 94 is two
    // keys wide, and slots 109 and 110 are two keys tall.
    keyLayout[94].setup(519, 162, 54, 27, 96, '?', 4, 0, pressLabel);
    keyLayout[95].setup(573, 162, 27, 27, 110, '\u007f', 4, 0, pressLabel);
    keyLayout[96].setup(519, 135, 27, 27, 97, '?', 4, 0, pressLabel);
    keyLayout[97].setup(546, 135, 27, 27, 98, '?', 4, 0, pressLabel);
    keyLayout[98].setup(573, 135, 27, 27, 99, '?', 4, 0, pressLabel);
    keyLayout[99].setup(519, 108, 27, 27, 100, '?', 4, 0, pressLabel);
    keyLayout[100].setup(546, 108, 27, 27, 101, '?', 4, 0, pressLabel);
    keyLayout[101].setup(573, 108, 27, 27, 102, '?', 4, 0, pressLabel);
    keyLayout[102].setup(519, 81, 27, 27, 103, '?', 4, 0, pressLabel);
    keyLayout[103].setup(546, 81, 27, 27, 104, '?', 4, 0, pressLabel);
    keyLayout[104].setup(573, 81, 27, 27, 105, '?', 4, 0, pressLabel);
    // Code 144 here; numLockLabel and the Num Lock indicator click both use this slot's bounds.
    keyLayout[105].setup(519, 54, 27, 27, 144, '?', 4, 0, pressLabel);
    keyLayout[106].setup(546, 54, 27, 27, 111, '/', 4, 0, pressLabel);
    keyLayout[107].setup(573, 54, 27, 27, 106, '*', 4, 0, pressLabel);
    keyLayout[108].setup(600, 54, 27, 27, 109, '-', 4, 0, pressLabel);
    keyLayout[109].setup(600, 81, 27, 54, 107, '+', 4, 0, pressLabel);
    keyLayout[110].setup(600, 135, 27, 54, 10, '\n', 4, 0, pressLabel);
    // Slots 111 to 113 sit along the top edge above the Escape slot at y 27. Their mode,
    // Integer.MIN_VALUE, makes handleMouse send them to fireKeyTyped.
    keyLayout[111].setup(0, 0, 48, 27, 17920, '?', 1, Integer.MIN_VALUE, pressLabel);
    keyLayout[112].setup(62, 0, 48, 27, 17921, '?', 1, Integer.MIN_VALUE, pressLabel);
    keyLayout[113].setup(124, 0, 48, 27, 17922, '?', 1, Integer.MIN_VALUE, pressLabel);
    // The key states start as the base layout, so events before a language is chosen find keys;
    // the language box resets them from keyLayout again.
    for (int i = 0; i < keyLayout.length; i++)
      keyStates[i].reset(keyLayout[i]);
    
    // The model follows languageNames order, so combo indices equal the LANG_ constants.
    languageBox.setModel(new DefaultComboBoxModel(languageNames));
    
    this.add(enterLabel);
    this.add(spaceLabel);
    this.add(tabLabel);
    
    this.add(leftShiftLabel);
    this.add(rightShiftLabel);
    this.add(leftCtrlLabel);
    this.add(rightCtrlLabel);
    this.add(leftAltLabel);
    this.add(rightAltLabel);
    this.add(capsLockLabel);
    
    
    // The dedicated labels get their base slot bounds once here; updateKeyState and handleMouse
    // set the bounds again before showing any label.
    leftCtrlLabel.setBounds(keyLayout[88].bounds);
    capsLockLabel.setBounds(keyLayout[86].bounds);
    leftShiftLabel.setBounds(keyLayout[41].bounds);
    leftAltLabel.setBounds(keyLayout[89].bounds);
    enterLabel.setBounds(keyLayout[90].bounds);
    rightCtrlLabel.setBounds(keyLayout[62].bounds);
    
    spaceLabel.setBounds(keyLayout[59].bounds);

    rightShiftLabel.setBounds(keyLayout[54].bounds);
    rightAltLabel.setBounds(keyLayout[61].bounds);
    
    leftCtrlLabel.setVisible(false);
    leftShiftLabel.setVisible(false);
    enterLabel.setVisible(false);
    leftAltLabel.setVisible(false);
    rightCtrlLabel.setVisible(false);
    rightShiftLabel.setVisible(false);
    spaceLabel.setVisible(false);
    rightAltLabel.setVisible(false);
    
    
    // Lock labels sit over slot 77 in the top row and numpad slot 105.
    scrollLockLabel.setBounds(keyLayout[77].bounds);
    numLockLabel.setBounds(keyLayout[105].bounds);
    
    capsLockLabel.setBounds(keyLayout[86].bounds);
    
    this.add(pressLabel);
    this.add(altPressLabel);
    pressLabel.setVisible(false);
    altPressLabel.setVisible(false);
    this.add(hoverLabel);
    this.add(altHoverLabel);
    
    this.keypadLabel.setIcon(this.keypadIcon);
    this.add(this.numpadDeleteLabel);
    this.add(this.keypadLabel);
    // Covers x 412 to 628, the navigation and numpad region to the right of the 420-wide main
    // block.
    keypadLabel.setBounds(412, 0, 216, 190);
    toggleButton.setText(">");
    
    
    this.add(toggleButton);
    // The button fills the gap between the language box, which ends at x 400, and the keypad
    // image.
    toggleButton.setBounds(400, 0, 14, 27);
    
    this.languageBox.setBounds(290, 0, 110, 18);
    this.add(languageBox);  
    
    
    // Added last, so it is the lowest child in the pane's default layer and every earlier label
    // paints above it.
    this.add(backgroundLabel);
    backgroundLabel.setBounds(0, 0, 420, 190);
    
    
    
    hoverLabel.setVisible(false);
    altHoverLabel.setVisible(false);
    
    // Both mouse listeners are added to the pane itself, so event points use the same coordinates
    // as the slot bounds.
    MousePressListener mouseListener = new MousePressListener(this);
    MouseMoveListener mouseMoveListener = new MouseMoveListener(this);
    addMouseListener(mouseListener);
    addMouseMotionListener(mouseMoveListener);
    
    ModeSelectListener modeListener = new ModeSelectListener(this);
    languageBox.addActionListener(modeListener);
    return;
  }
  
  
  private void addKeyboardListener(){
    KeyForwarder kf = new KeyForwarder(this);
    this.addKeyListener(kf);
    return;
  }
  
  
  
  
  //Route the tab key to an action instead of focus traversal
  
  void setupTabKey() {
   KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0);
   NoOpAction newTab = new NoOpAction(this);    
   // Emptying the forward traversal keys stops the focus manager from consuming Tab, so the
   // input-map binding below receives it; Shift+Tab keeps its default traversal.
   this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
   this.getInputMap().put(tabKey, "newtab");
   this.getActionMap().put("newtab", newTab);
   return;
  }
  
  /**
   * Lights or clears the highlight of the first slot whose key code and location both match the
   * event; the break ignores later matches, and no event is sent. For example, a left Shift press
   * (code 16, location 2) matches slot 41 and shows leftShiftLabel there.
   */
  public void updateKeyState(KeyEvent e, boolean pressed) {
    int code = e.getKeyCode();
    for (int i = 0; i < keyStates.length; i++) {
      if ( (keyStates[i].index == code) && (keyStates[i].extra == e.getKeyLocation() ))  {
        
        //Enter spans two slots; highlight the other half too
          if (i == 27) {
            altPressLabel.setBounds(keyStates[40].bounds);
            altPressLabel.setVisible(pressed);          
          }
          else if (i == 40) {
            altPressLabel.setBounds(keyStates[27].bounds);
            altPressLabel.setVisible(pressed);          
          }
        
        
        /* Caps lock stays highlighted while its indicator is on */
        JLabel theLabel = keyStates[i].getLabel();
        theLabel.setBounds(keyStates[i].bounds);
        // A Caps Lock release hides the label only while capsLockIndicator is hidden, so the key
        // stays lit while the indicator is on.
        if (code == KeyEvent.VK_CAPS_LOCK) {          
          theLabel.setVisible(pressed);
          if (this.capsLockIndicator.isVisible()) {
            theLabel.setVisible(true);  
          }
        }
        else
          theLabel.setVisible(pressed);  
        break;
      }
    }
    return;
  }
  
  /**
   * Any event id other than KEY_RELEASED, KEY_TYPED included, counts as a press. The highlight is
   * updated before forwarding, and perspective becomes sendKey's mode, which controls the repeat
   * timer.
   */
  public void handleKeyEvent(KeyEvent e, int perspective) {
    boolean pressed = true;
    if (e.getID() == KeyEvent.KEY_RELEASED) {
      pressed = false;
    }
    updateKeyState(e, pressed);
    sendKey(perspective, e.getKeyCode(), e.getKeyChar(), e.getKeyLocation(), pressed);
  }

  
  
  
  
  /**
   * Hides both hover highlights; the event argument is not read.
   */
  private void hideHoverLabels(MouseEvent e)  {  
    hoverLabel.setVisible(false);
    altHoverLabel.setVisible(false);
    
  }
  
  /**
   * Moves hoverLabel over the first slot containing the pointer and, over either Enter part, moves
   * altHoverLabel over the other part. If no slot contains the point, hoverLabel keeps its
   * previous bounds and visibility.
   */
  private void showHoverLabel(MouseEvent e) {    
    Point p = e.getPoint();
    altHoverLabel.setVisible(false);
    
    if (keyStates[27].bounds.contains(p))  {
      altHoverLabel.setVisible(true);
      altHoverLabel.setBounds(keyStates[40].bounds);            
    }    
    else if (keyStates[40].bounds.contains(p))  {
      altHoverLabel.setVisible(true);
      altHoverLabel.setBounds(keyStates[27].bounds);            
    }
    
    for (int i = 0; i < keyStates.length; i++) {                
      if (keyStates[i].bounds.contains(p) ) {
        hoverLabel.setBounds(keyStates[i].bounds);
        hoverLabel.setVisible(true);
        return;
      }
    }  
    
  }

  /**
   * Lock indicator areas are tried first. Otherwise a press picks the first slot whose bounds
   * contain the point and stores it in pressedIndex, and the release reuses that index even if the
   * pointer has moved, so it reports the key that was pressed.
   */
  private void handleMouse(MouseEvent e, boolean pressed) {
    char theChar = ' ';
    Point p = e.getPoint();
    int keyCode = 0;
    int perspective = 0;
    int type = NO_ACTION;
    // Cleared on every press, so a press that misses all slots leaves no index for the following
    // release.
    if (pressed)
      pressedIndex = -1;
    
    if (capsLockRect.contains(p)) {
      keyCode = keyLayout[86].index;
      // Caps Lock takes its code from slot 86 at the standard location, and no highlight is shown
      // here.
      sendKey(1, keyCode, '?', 1, pressed);
      return;
    }
    else if (scrollLockRect.contains(p)) {
      keyCode = KeyEvent.VK_SCROLL_LOCK;
      sendKey(1, keyCode, '?', 1, pressed);
      return;
    }
    else if (numLockRect.contains(p)) {
      keyCode = KeyEvent.VK_NUM_LOCK;
      // Num Lock is sent at the numpad location, and pressLabel is lit over numpad slot 105.
      sendKey(1, keyCode, '?', 4, pressed);
      
      pressLabel.setBounds(keyLayout[105].bounds);
      pressLabel.setVisible(pressed);
      return;
    }
    
    
    //main loop
    for (int i = 0; i < keyStates.length; i++) {

      // A press is matched by geometry and a release by the stored index.
      if (pressed ? keyStates[i].bounds.contains(p) : i == pressedIndex) {
        
        if (!pressed) { // release time
          if(i != pressedIndex) {
            i = pressedIndex;
          }
        } 
        else { // press time
            pressedIndex = i;
        }
        // A slot's index, symbol and code are its key code, character and mode.
        keyCode = keyStates[i].index;
        theChar = keyStates[i].symbol;
        type = keyStates[i].code;
        
          //Enter spans two slots; highlight the other half too
          if (i == 27) {
            altPressLabel.setBounds(keyStates[40].bounds);
            altPressLabel.setVisible(pressed);          
          }
          else if (i == 40) {
            altPressLabel.setBounds(keyStates[27].bounds);
            altPressLabel.setVisible(pressed);          
          }
        
        
        pressLabel.setBounds(keyStates[i].bounds);
        pressLabel.setVisible(pressed);          
        
        // Chooses the event location: x past 519 is the numpad (4), the left slots 88, 90 and 41
        // give left (2), and the right slots 54, 59 and 62 give right (3). For example, a click at
        // (10, 170) lies in slot 88 at (0,162,41,27) and is sent with location 2.
        if (p.x > 519) {
          perspective = 4;          
        }
        else if ( (keyStates[88].bounds.contains(p)) || (keyStates[90].bounds.contains(p)) || (keyStates[41].bounds.contains(p))) {
          perspective = 2;
        }
        else if ( (keyStates[54].bounds.contains(p)) || (keyStates[59].bounds.contains(p)) || (keyStates[62].bounds.contains(p))) {
          perspective = 3;
        }
        else
          perspective = 1;
        
        //Mode one keys latch: a second press releases them
        if (type == MODE_ONE) {
          // A visible label means the key is already down, so this press is turned into a release
          // and the label is hidden. A MODE_ONE mouse release returns at once, so the mouse-up
          // after a latching click sends nothing.
          if (pressed) {
            if ( keyStates[i].getLabel().isVisible() ) {
              pressed = false;
              latchedKeys.remove(keyStates[i]); 
            }
            keyStates[i].getLabel().setVisible(pressed);
            if ( !latchedKeys.contains(keyStates[i])  ) 
              latchedKeys.add(keyStates[i]); 
          }
          else
            return;
        }
        break;
      }
    }
    
    // Only slots with mode Integer.MIN_VALUE go to fireKeyTyped. Every other result goes to
    // sendKey with mode 1, which restarts the repeat timer on each press; that includes a click
    // that hit no slot, which arrives as code 0, char ' ' and location 0.
    if (type == Integer.MIN_VALUE) {
      fireKeyTyped(keyCode, pressed);
    }
    else
      sendKey(1, keyCode, theChar, perspective, pressed);
  }  
      
  /**
   * Only the release produces output: one keyTyped call with the pane as source, no modifiers, '?'
   * as character and location 0. Presses are dropped.
   */
  private void fireKeyTyped(int code, boolean pressed) {  
    if ( (!pressed) && (this.keyListener != null) ) {
      int actionType = 0;
      KeyEvent event = new KeyEvent( this, actionType, 0, 0, code, '?', 0 );
      this.keyListener.keyTyped(event);
    }      
  }


  /**
   * Arguments are in caps, scroll, num order. Each flag shows or hides both the indicator and its
   * key highlight, and the caps flag also governs whether updateKeyState keeps Caps Lock lit.
   */
  public void setIndicators(boolean capsLock, boolean scrollLock, boolean numLock) {
    setCapsLockVisible(capsLock);
    setNumLockVisible(numLock);
    setScrollLockVisible(scrollLock);
  }
  
  
  /**
   * Creates a pane and makes it visible without calling loadIcons or adding it to a window, so it
   * holds no keys, and the reference is dropped on return.
   */
  public static void launch() {
    VirtualKeyboard panel = new VirtualKeyboard();
    panel.setVisible(true);
    return;
  }
  
  

  /**
   * Set to this pane in the constructor.
   */
  VirtualKeyboard owner;
  
  /**
   * Slot picked by the last mouse press, or -1 when that press hit no slot; handleMouse reads it
   * on release.
   */
  int pressedIndex = -1;

}
