/*
 * Converts AWT key codes into byte strings for key presses and releases, and keeps the held-key
 * and modifier state that goes with them. The single instance from getInstance fills two static
 * lookup maps and a code map, loads two default key sequences and marks every held-key slot free.
 * A caller first passes a KeyEvent's code and location through mapKeyCode, so that right-hand
 * modifiers and keypad Enter get codes of their own. It then asks getPressedData or
 * getReleasedData for the bytes, and createKeyEvent turns such a code back into a KeyEvent.
 * recordHeldKey tracks which keys are down and resets idleTimeout.
 */
package aten.Macro;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import java.awt.Component;

import aten.AppState;
import unnamed.KeySequenceMatcher;

/**
 * Runs as a Thread whose priority the constructor sets to 8. The constructor is private, so
 * getInstance is the only way to get an object.
 */
public class KeyMacroPlayer extends Thread {
   
   /**
    * These are shared through the class but filled only when the private constructor runs, so they
    * stay null until getInstance has been called once. Keys are boxed Integer codes and values are
    * byte arrays of zero, one or two bytes.
    */
   static HashMap releasedEvents, pressedEvents;

   /**
    * These are the three top bits of a 32-bit code. Together they make 0xE0000000, which is
    * exactly what the mask 0x1FFFFFFF in getPressedData and getReleasedData clears.
    */
   private static final int FLAG_SIGN_BIT   = 0x80000000;
   private static final int FLAG_BIT_30     = 0x40000000;
   private static final int FLAG_BIT_29     = 0x20000000;

   /**
    * These are fixed codes used as extra map keys. LEFT_WINDOWS and RIGHT_WINDOWS get two-byte
    * entries, ISO_LESS_GREATER gets a one-byte entry, and the KEY_ codes in this group map to
    * empty arrays.
    */
   static final int LEFT_WINDOWS = 18177;
   static final int RIGHT_WINDOWS = 18178;
   static final int KEY_18181 = 18181;
   static final int KEY_18182 = 18182;
   static final int KEY_18183 = 18183;
   static final int ISO_LESS_GREATER = 18184;
   static final int KEY_18185 = 18185;
   static final int KEY_18191 = 18191;
   static final int KEY_18192 = 18192;
   static final int KEY_18193 = 18193;
   static final int KEY_18194 = 18194;

   static final int KEY_65368 = 65368;
   /**
    * mapKeyCode produces KEYPAD_ENTER and the RIGHT_ codes below, and createKeyEvent turns them
    * back into an AWT key plus location. A new synthetic key therefore needs a branch in both
    * methods and entries in both maps.
    */
   static final int KEYPAD_ENTER = 18195;
   static final int KEY_525 = 525;

   static final int RIGHT_SHIFT = 18186;
   static final int RIGHT_ALT = 18187;
   static final int RIGHT_CONTROL = 18188;
   static final int KEY_18189 = 18189;
   static final int KEY_18190 = 18190;

   static final int KEY_17920 = 17920;
   static final int KEY_17921 = 17921;
   static final int KEY_17922 = 17922;
   static final int KEY_17923 = 17923;
   static final int KEY_17952 = 17952;

   static final int CODE_NONE = 0;
   static final int CODE_ONE = 1;
   static final int CODE_TWO = 2;

   Vector pendingEvents = new Vector();
   Vector recordedEvents = new Vector();

   long startTime = 0;


   private static KeyMacroPlayer instance = null;
   /**
    * Holds four rows, one for each of the codes 17920 to 17923 that initCodeMap registers.
    * getCodeData and getCodeDataAt copy out whatever a row holds.
    */
   static final byte[][] codeTable = {
      {}, {}, {}, {}
  };

   final int MAX_SEQUENCES = 10;
   /**
    * Only slots 0 and 1 are filled, by loadDefaultSequences. sequenceCount counts the matchers
    * added there.
    */
   KeySequenceMatcher[] sequences = new KeySequenceMatcher[MAX_SEQUENCES];
   int sequenceCount = 0;
   final int KEY_TABLE_SIZE = 256;
   /**
    * This is scratch space handed to the KeySequenceMatcher constructor. loadDefaultSequences
    * writes columns 0 and 1 of rows 0 to 5, and column 2 and rows 6 to 255 keep their initial 0.
    */
   private int[][] keyTable = new int[KEY_TABLE_SIZE][3];
   private int recordIndex = 0;
   private int playIndex = 0;
   final int HELD_KEY_SLOTS = 30;
   /**
    * Each slot holds the key code at [0], or -1 when free, and the data passed with it at [1]. The
    * 30 slots cap how many keys recordHeldKey can track at once.
    */
   private int[][] heldKeys = new int[HELD_KEY_SLOTS][2];
   final int IDLE_DEFAULT = 75;
   /**
    * Set back to IDLE_DEFAULT (75) each time recordHeldKey accepts a key.
    */
   int idleTimeout = IDLE_DEFAULT;
   boolean recording = false;
   boolean playing   = false;
   boolean paused    = false;
   boolean stopRequested  = false;
   boolean abortRequested = false;
   boolean finished       = false;
   int  repeatCount  = 0;

   /**
    * Set by getPressedData and cleared by getReleasedData; while either is true, code 19 is looked
    * up as 3. The left and right flags are separate, so each Ctrl press must be matched by the
    * release of the same Ctrl key.
    */
   boolean ctrlHeld    = false;
   boolean rightControlHeld = false;

   /**
    * LinkedHashMap keeps insertion order, so iteration runs from 17920 to 17923.
    */
   HashMap codeMap = new LinkedHashMap();

   /**
    * Creates the instance lazily on the first call. That call also builds the static pressedEvents
    * and releasedEvents maps, so no lookup through them can succeed before it.
    */
   public static KeyMacroPlayer getInstance() {
      if (instance == null) {
         instance = new KeyMacroPlayer();
      }
      return instance;
   }

   private KeyMacroPlayer() {
      int i;

      // The maps must exist before initPressedMap and initReleasedMap run, because both methods
      // put straight into them.
      releasedEvents = new LinkedHashMap();
      pressedEvents = new LinkedHashMap();

      initPressedMap();
      initReleasedMap();

      loadDefaultSequences();
      initCodeMap();

      // Priority 8 is above Thread.NORM_PRIORITY, which is 5.
      setPriority(8);

      // New int arrays start at 0, so every key slot is marked -1 here. Without this, key code 0
      // would look held and recordHeldKey would find no free slot.
      for (i = 0; i < HELD_KEY_SLOTS; i++) {
         heldKeys[i][0] = -1;
      }
   }


/**
 * Boxes the code into an Integer key. Putting the same code again replaces the earlier array.
 */
private void putEntry(HashMap m, int code, byte[] data) {
   m.put(new Integer(code), data);
}


/**
 * Builds two KeySequenceMatcher objects, each from six keyTable rows and three repeat values. The
 * first uses codes 121, 122 and 123 (KeyEvent.VK_F10 to VK_F12) with repeat values 1, 2 and 3. The
 * second uses 113, 114 and 115 (VK_F2 to VK_F4) with 4, 5 and 6. Each key appears twice, once with
 * 0 and once with 1 in column 0. Every call writes sequences slots 0 and 1, while sequenceCount
 * grows by two per call.
 */
public void loadDefaultSequences() {
   byte[] repeatList = new byte[10];

   keyTable[0][0] = 0;
   keyTable[0][1] = 121;

   keyTable[1][0] = 1;
   keyTable[1][1] = 121;

   keyTable[2][0] = 0;
   keyTable[2][1] = 122;

   keyTable[3][0] = 1;
   keyTable[3][1] = 122;

   keyTable[4][0] = 0;
   keyTable[4][1] = 123;

   keyTable[5][0] = 1;
   keyTable[5][1] = 123;

   repeatList[0] = 1;
   repeatList[1] = 2;
   repeatList[2] = 3;
   sequences[0] = new KeySequenceMatcher(keyTable, 6, repeatList, 3);

   sequenceCount++;

   // The keyTable rows and repeatList slots given to the first matcher are rewritten here, in the
   // same arrays, for the second matcher.
   keyTable[0][0] = 0;
   keyTable[0][1] = 113;
   
   keyTable[1][0] = 1;
   keyTable[1][1] = 113;
   
   keyTable[2][0] = 0;
   keyTable[2][1] = 114;
   
   keyTable[3][0] = 1;
   keyTable[3][1] = 114;
   
   keyTable[4][0] = 0;
   keyTable[4][1] = 115;
   
   keyTable[5][0] = 1;
   keyTable[5][1] = 115;
   
   repeatList[0] = 4;
   repeatList[1] = 5;
   repeatList[2] = 6;
   sequences[1] = new KeySequenceMatcher(keyTable, 6, repeatList, 3);
   
   sequenceCount++;
   
}   




/**
 * Code 1 means the key is released; any other code means it is pressed. Returns true when the
 * table accepts the change, and false for the release of a key that is not held or for a press
 * when all 30 slots are taken. For example, starting empty, press 65 fills slot 0 and returns
 * true. A second press of 65 returns true and changes nothing. Release 65 frees slot 0, and a
 * release of 66 then returns false.
 */
public boolean recordHeldKey(int code, int keyCode, int data) {
   int i;

   for (i = 0; i < HELD_KEY_SLOTS; i++) {
      if (heldKeys[i][0] == keyCode) {
         break;
      }
   }
   // Key not found. A release is refused without touching idleTimeout, and any other code claims
   // the first free slot, lowest index first.
   if (i == HELD_KEY_SLOTS) {
      if (code == 1) {
         return false;
      }
      for (i = 0; i < HELD_KEY_SLOTS; i++) {
         if (heldKeys[i][0] == -1) {
            heldKeys[i][0] = keyCode;
            heldKeys[i][1] = data;
            idleTimeout = IDLE_DEFAULT;
            return true;
         }
      }
      return false;
   }
   // Key already held. Code 1 marks the slot free but leaves its old data in [1]. Any other code
   // keeps the stored data unchanged.
   if (code == 1) {
      heldKeys[i][0] = -1;
   }
   idleTimeout = IDLE_DEFAULT;
   return true;
}


/**
 * Only Enter on the keypad and the right-hand Ctrl, Alt and Shift are rewritten; every other code
 * is returned unchanged. For example, VK_ENTER (10) at KEY_LOCATION_NUMPAD becomes 18195 and finds
 * the two-byte keypad Enter entry. VK_CONTROL (17) at KEY_LOCATION_LEFT stays 17.
 */
static int mapKeyCode(int code, int location) {
   if (code == KeyEvent.VK_ENTER && location == KeyEvent.KEY_LOCATION_NUMPAD) {
      code = KEYPAD_ENTER;
   } else if (code == KeyEvent.VK_CONTROL && location == KeyEvent.KEY_LOCATION_RIGHT) {
      code = RIGHT_CONTROL;
   } else if (code == KeyEvent.VK_ALT && location == KeyEvent.KEY_LOCATION_RIGHT) {
      code = RIGHT_ALT;
   } else if (code == KeyEvent.VK_SHIFT && location == KeyEvent.KEY_LOCATION_RIGHT) {
      code = RIGHT_SHIFT;
   }
   return code;
}


/**
 * Builds a KeyEvent on AppState.mainComponent with id 0, time 0, no modifiers and keyChar ' '.
 * Plain Ctrl, Alt and Shift get location 2 (KeyEvent.KEY_LOCATION_LEFT), and all other
 * non-synthetic codes get 1 (KEY_LOCATION_STANDARD). mainComponent must be set first, because
 * java.util.EventObject rejects a null source with IllegalArgumentException. For example, 18188
 * gives VK_CONTROL at KEY_LOCATION_RIGHT, and mapKeyCode turns that back into 18188.
 */
static KeyEvent createKeyEvent(int code) {
   KeyEvent event = null;
   Component jp = AppState.mainComponent;

   // synthetic codes are turned back into the key and value they were mapped from
   if (code == KEYPAD_ENTER) {
      event = new KeyEvent(jp, 0, 0, 0, KeyEvent.VK_ENTER, ' ', KeyEvent.KEY_LOCATION_NUMPAD);
   } else if (code == RIGHT_CONTROL) {
      event = new KeyEvent(jp, 0, 0, 0, KeyEvent.VK_CONTROL, ' ', KeyEvent.KEY_LOCATION_RIGHT);
   } else if (code == RIGHT_ALT) {
      event = new KeyEvent(jp, 0, 0, 0, KeyEvent.VK_ALT, ' ', KeyEvent.KEY_LOCATION_RIGHT);
   } else if (code == RIGHT_SHIFT) {
      event = new KeyEvent(jp, 0, 0, 0, KeyEvent.VK_SHIFT, ' ', KeyEvent.KEY_LOCATION_RIGHT);
   } else if (code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT || code == KeyEvent.VK_SHIFT) {
      event = new KeyEvent(jp, 0, 0, 0, code, ' ', 2);
   } else {
      event = new KeyEvent(jp, 0, 0, 0, code, ' ', 1);
   }
   return event;
}



/**
 * Copies the press bytes for code into keyData from index 0 and returns how many were written. An
 * unknown code and a code mapped to an empty array both return 0 and leave keyData unchanged.
 * keyData needs room for two bytes, the longest entry, or System.arraycopy throws
 * IndexOutOfBoundsException. For example, 0x40000000 | 81 is masked to 81, found as {0x10},
 * copied, and 1 is returned.
 */
public int getPressedData(int code, int oem, byte[] keyData) {
   byte[] t;

   // strip the flag bits
   code &= 0x1FFFFFFF;
   // The modifier flags change before the lookup, so a Pause that follows sees the Ctrl that was
   // just pressed.
   if (code == RIGHT_CONTROL) {
      rightControlHeld = true;
   }
   if (code == 17) {
      ctrlHeld = true;
   }
   // With either Ctrl down, 19 (KeyEvent.VK_PAUSE) is looked up as 3 (KeyEvent.VK_CANCEL).
   if (code == 19 && (rightControlHeld || ctrlHeld)) {
      code = 3;
   }

   t = (byte[]) pressedEvents.get(new Integer(code));

   if (t == null) {
      return 0;
   }
   System.arraycopy(t, 0, keyData, 0, t.length);

   return t.length;
}


/**
 * Works like getPressedData but reads releasedEvents and clears the Ctrl flags. Because the flag
 * clears before the 19 check, releasing Ctrl and then Pause looks up 19. Releasing Pause while
 * Ctrl is still held looks up 3.
 */
public int getReleasedData(int code, int oem, byte[] keyData) {
   byte[] t;

   // strip the flag bits
   code &= 0x1FFFFFFF;
   if (code == RIGHT_CONTROL) {
      rightControlHeld = false;
   }
   if (code == 17) {
      ctrlHeld = false;
   }
   if (code == 19 && (rightControlHeld || ctrlHeld)) {
      code = 3;
   }

   t = (byte[]) releasedEvents.get(new Integer(code));

   if (t == null) {
      return 0;
   }
   System.arraycopy(t, 0, keyData, 0, t.length);

   return t.length;
}



/**
 * Registers codes 17920 to 17923 against codeTable rows 0 to 3 in that order. The rows are stored
 * as they are, not copied.
 */
void initCodeMap() {
   codeMap.put(new Integer(KEY_17920), codeTable[0]);
   codeMap.put(new Integer(KEY_17921), codeTable[1]);
   codeMap.put(new Integer(KEY_17922), codeTable[2]);
   codeMap.put(new Integer(KEY_17923), codeTable[3]);
}



/**
 * Copies the stored array for code into dest from index 0 and returns its length, or returns 0
 * when the code is not in codeMap.
 */
public int getCodeData(int code, byte[] dest) {
   byte[] t;

   t = (byte[]) codeMap.get(new Integer(code));
   if (t == null) {
      return 0;
   }
   System.arraycopy(t, 0, dest, 0, t.length);

   return t.length;
}






/**
 * Like getCodeData, but writes from offset index so several entries can be appended into one
 * buffer. The caller advances index by the returned size; for example, with index 5 and an entry
 * of n bytes, dest[5] to dest[4+n] are filled. dest must have at least index plus the entry length
 * slots.
 */
int getCodeDataAt(int code, byte[] dest, int index) {
   byte[] t;
   int size = 0;

   t = (byte[]) codeMap.get(new Integer(code));
   if (t != null) {
      System.arraycopy(t, 0, dest, index, t.length);
      size = t.length;
   }
   return size;
}







/**
 * Each value is one byte, or two bytes starting with 0xE0. Codes given an empty array are still
 * found, but they copy nothing and return 0.
 */
private void initPressedMap() {
   putEntry(pressedEvents, 192, new byte[] {(byte) 0x29}); //Back quote
   putEntry(pressedEvents, 49, new byte[] {(byte) 0x02}); //1
   putEntry(pressedEvents, 50, new byte[] {(byte) 0x03}); //2
   putEntry(pressedEvents, 51, new byte[] {(byte) 0x04}); //3
   putEntry(pressedEvents, 52, new byte[] {(byte) 0x05}); //4
   putEntry(pressedEvents, 53, new byte[] {(byte) 0x06}); //5
   putEntry(pressedEvents, 54, new byte[] {(byte) 0x07}); //6
   putEntry(pressedEvents, 55, new byte[] {(byte) 0x08}); //7
   putEntry(pressedEvents, 56, new byte[] {(byte) 0x09}); //8
   putEntry(pressedEvents, 57, new byte[] {(byte) 0x0A}); //9
   putEntry(pressedEvents, 48, new byte[] {(byte) 0x0B}); //0
   putEntry(pressedEvents, 45, new byte[] {(byte) 0x0C}); //dash
   putEntry(pressedEvents, 61, new byte[] {(byte) 0x0D}); //equals
   putEntry(pressedEvents, 8, new byte[] {(byte) 0x0E}); //backspace
   putEntry(pressedEvents, 9, new byte[] {(byte) 0x0F}); //Tab
   putEntry(pressedEvents, 81, new byte[] {(byte) 0x10}); //Q
   putEntry(pressedEvents, 87, new byte[] {(byte) 0x11}); //W
   putEntry(pressedEvents, 69, new byte[] {(byte) 0x12}); //E
   putEntry(pressedEvents, 82, new byte[] {(byte) 0x13}); //R
   putEntry(pressedEvents, 84, new byte[] {(byte) 0x14}); //T
   putEntry(pressedEvents, 89, new byte[] {(byte) 0x15}); //Y
   putEntry(pressedEvents, 85, new byte[] {(byte) 0x16}); //U
   putEntry(pressedEvents, 73, new byte[] {(byte) 0x17}); //I
   putEntry(pressedEvents, 79, new byte[] {(byte) 0x18}); //O
   putEntry(pressedEvents, 80, new byte[] {(byte) 0x19}); //P
   putEntry(pressedEvents, 20, new byte[] {(byte) 0x3A}); //Capslock
   putEntry(pressedEvents, 65, new byte[] {(byte) 0x1E}); //A
   putEntry(pressedEvents, 83, new byte[] {(byte) 0x1F}); //S
   putEntry(pressedEvents, 68, new byte[] {(byte) 0x20}); //D
   putEntry(pressedEvents, 70, new byte[] {(byte) 0x21}); //F
   putEntry(pressedEvents, 71, new byte[] {(byte) 0x22}); //G
   putEntry(pressedEvents, 72, new byte[] {(byte) 0x23}); //H
   putEntry(pressedEvents, 74, new byte[] {(byte) 0x24}); //J
   putEntry(pressedEvents, 75, new byte[] {(byte) 0x25}); //K
   putEntry(pressedEvents, 76, new byte[] {(byte) 0x26}); //L
   putEntry(pressedEvents, 59, new byte[] {(byte) 0x27}); //semicolon
   putEntry(pressedEvents, 222, new byte[] {(byte) 0x28}); //one-quote
   putEntry(pressedEvents, 10, new byte[] {(byte) 0x1C}); //Return
   // Keypad Enter differs from Return (10) only by the leading 0xE0.
   putEntry(pressedEvents, KEYPAD_ENTER, new byte[] {(byte) 0xE0, (byte) 0x1C});
   // 16 is KeyEvent.VK_SHIFT for the left or unspecified Shift. mapKeyCode sends the right Shift
   // here as RIGHT_SHIFT.
   putEntry(pressedEvents, 16, new byte[] {(byte) 0x2A});
   putEntry(pressedEvents, RIGHT_SHIFT, new byte[] {(byte) 0x36}); //Shift
   putEntry(pressedEvents, 90, new byte[] {(byte) 0x2C}); //Z
   putEntry(pressedEvents, 88, new byte[] {(byte) 0x2D}); //X
   putEntry(pressedEvents, 67, new byte[] {(byte) 0x2E}); //C
   putEntry(pressedEvents, 86, new byte[] {(byte) 0x2F}); //V
   putEntry(pressedEvents, 66, new byte[] {(byte) 0x30}); //B
   putEntry(pressedEvents, 78, new byte[] {(byte) 0x31}); //N
   putEntry(pressedEvents, 77, new byte[] {(byte) 0x32}); //M
   putEntry(pressedEvents, 44, new byte[] {(byte) 0x33}); //comma
   putEntry(pressedEvents, 46, new byte[] {(byte) 0x34}); //period
   putEntry(pressedEvents, 47, new byte[] {(byte) 0x35}); //forward slash
   putEntry(pressedEvents, 17, new byte[] {(byte) 0x1D}); //CTRL
   // Right Ctrl has the left Ctrl byte with a leading 0xE0, and right Alt below follows the same
   // pattern.
   putEntry(pressedEvents, RIGHT_CONTROL, new byte[] {(byte) 0xE0, (byte) 0x1D});
   putEntry(pressedEvents, 18, new byte[] {(byte) 0x38}); //ALT
   putEntry(pressedEvents, RIGHT_ALT, new byte[] {(byte) 0xE0, (byte) 0x38}); //ALT
   putEntry(pressedEvents, 65406, new byte[] {}); //ALT GRAPH
   putEntry(pressedEvents, 32, new byte[] {(byte) 0x39}); //Space
   putEntry(pressedEvents, 155, new byte[] {(byte) 0xE0, (byte) 0x52}); //Insert
   putEntry(pressedEvents, 36, new byte[] {(byte) 0xE0, (byte) 0x47}); //Home
   putEntry(pressedEvents, 33, new byte[] {(byte) 0xE0, (byte) 0x49}); //Page Up
   putEntry(pressedEvents, 127, new byte[] {(byte) 0xE0, (byte) 0x53}); //Delete

   putEntry(pressedEvents, 35, new byte[] {(byte) 0xE0, (byte) 0x4F}); //End
   putEntry(pressedEvents, 34, new byte[] {(byte) 0xE0, (byte) 0x51}); //Page Down
   putEntry(pressedEvents, 37, new byte[] {(byte) 0xE0, (byte) 0x4B}); //Left
   putEntry(pressedEvents, 39, new byte[] {(byte) 0xE0, (byte) 0x4D}); //Right
   putEntry(pressedEvents, 38, new byte[] {(byte) 0xE0, (byte) 0x48}); //Up

   putEntry(pressedEvents, 40, new byte[] {(byte) 0xE0, (byte) 0x50}); //Down
   putEntry(pressedEvents, 144, new byte[] {(byte) 0xE0, (byte) 0x45}); //num lock
   // The keypad digits reuse the bytes of the editing and arrow keys above without the 0xE0
   // prefix. For example, NUMPAD8 is 0x48 while Up is 0xE0 0x48.
   putEntry(pressedEvents, 96, new byte[] {(byte) 0x52}); //NUMPAD0
   putEntry(pressedEvents, 97, new byte[] {(byte) 0x4F}); //NUMPAD1
   putEntry(pressedEvents, 98, new byte[] {(byte) 0x50}); //NUMPAD2
   putEntry(pressedEvents, 99, new byte[] {(byte) 0x51}); //NUMPAD3
   putEntry(pressedEvents, 100, new byte[] {(byte) 0x4B}); //NUMPAD4
   putEntry(pressedEvents, 101, new byte[] {(byte) 0x4C}); //NUMPAD5
   putEntry(pressedEvents, 102, new byte[] {(byte) 0x4D}); //NUMPAD6
   putEntry(pressedEvents, 103, new byte[] {(byte) 0x47}); //NUMPAD7
   putEntry(pressedEvents, 104, new byte[] {(byte) 0x48}); //NUMPAD8
   putEntry(pressedEvents, 105, new byte[] {(byte) 0x49}); //NUMPAD9

   // KeyEvent.VK_KP_DOWN, LEFT, RIGHT and UP (225, 226, 227, 224) give the same bytes as NUMPAD2,
   // 4, 6 and 8.
   putEntry(pressedEvents, 225, new byte[] {(byte) 0x50}); //Numpad down
   putEntry(pressedEvents, 226, new byte[] {(byte) 0x4B}); //Numpad left
   putEntry(pressedEvents, 227, new byte[] {(byte) 0x4D}); //Numpad right
   putEntry(pressedEvents, 224, new byte[] {(byte) 0x48}); //Numpad up

   putEntry(pressedEvents, 107, new byte[] {(byte) 0x4E}); //NUMPAD ADD
   putEntry(pressedEvents, 109, new byte[] {(byte) 0x4A}); //NUMPAD SUBTRACT
   putEntry(pressedEvents, 106, new byte[] {(byte) 0x37}); //NUMPAD MULTIPLY
   putEntry(pressedEvents, 111, new byte[] {(byte) 0xE0, (byte) 0x35}); //NUMPAD DIVIDE
   putEntry(pressedEvents, 12, new byte[] {(byte) 0x4C}); //number pad middle if num lock off
   putEntry(pressedEvents, 110, new byte[] {(byte) 0x53}); //NUMPAD DOT

   putEntry(pressedEvents, 27, new byte[] {(byte) 0x01}); //ESC

   putEntry(pressedEvents, 112, new byte[] {(byte) 0x3B}); //F1
   putEntry(pressedEvents, 113, new byte[] {(byte) 0x3C}); //F2
   putEntry(pressedEvents, 114, new byte[] {(byte) 0x3D}); //F3
   putEntry(pressedEvents, 115, new byte[] {(byte) 0x3E}); //F4
   putEntry(pressedEvents, 116, new byte[] {(byte) 0x3F}); //F5
   putEntry(pressedEvents, 117, new byte[] {(byte) 0x40}); //F6
   putEntry(pressedEvents, 118, new byte[] {(byte) 0x41}); //F7
   putEntry(pressedEvents, 119, new byte[] {(byte) 0x42}); //F8
   putEntry(pressedEvents, 120, new byte[] {(byte) 0x43}); //F9

   putEntry(pressedEvents, 121, new byte[] {(byte) 0x44}); //F10
   putEntry(pressedEvents, 122, new byte[] {(byte) 0x57}); //F11
   putEntry(pressedEvents, 123, new byte[] {(byte) 0x58}); //F12

   putEntry(pressedEvents, 145, new byte[] {(byte) 0x46}); //Scroll lock
   // Break (3) and Pause (19) share one entry, so the Ctrl remap from 19 to 3 in getPressedData
   // yields the same bytes.
   putEntry(pressedEvents, 3, new byte[] {(byte) 0xE0, (byte) 0x46}); //Break key
   putEntry(pressedEvents, 19, new byte[] {(byte) 0xE0, (byte) 0x46}); //Pause

   putEntry(pressedEvents, 234, new byte[] {});
   putEntry(pressedEvents, 3733, new byte[] {});
   putEntry(pressedEvents, 232, new byte[] {});
   putEntry(pressedEvents, 236, new byte[] {});

   putEntry(pressedEvents, 229, new byte[] {});
   putEntry(pressedEvents, 230, new byte[] {});
   putEntry(pressedEvents, 178, new byte[] {});
   putEntry(pressedEvents, 235, new byte[] {});

   putEntry(pressedEvents, 161, new byte[] {});
   putEntry(pressedEvents, 223, new byte[] {});
   putEntry(pressedEvents, 244, new byte[] {});
   putEntry(pressedEvents, 29, new byte[] {});
   putEntry(pressedEvents, 28, new byte[] {});
   putEntry(pressedEvents, 241, new byte[] {});
   putEntry(pressedEvents, 242, new byte[] {});
   putEntry(pressedEvents, 514, new byte[] {(byte) 0x0D});
   putEntry(pressedEvents, 30, new byte[] {});
   putEntry(pressedEvents, 512, new byte[] {(byte) 0x1A});
   putEntry(pressedEvents, 513, new byte[] {(byte) 0x28});

   putEntry(pressedEvents, 240, new byte[] {(byte) 0x35});

   putEntry(pressedEvents, KEY_18181, new byte[] {});
   // ISO_LESS_GREATER and 153 (KeyEvent.VK_LESS) produce the same byte.
   putEntry(pressedEvents, ISO_LESS_GREATER, new byte[] {(byte) 0x56});
   putEntry(pressedEvents, 153, new byte[] {(byte) 0x56});
   putEntry(pressedEvents, LEFT_WINDOWS, new byte[] {(byte) 0xE0, (byte) 0x5B});
   putEntry(pressedEvents, RIGHT_WINDOWS, new byte[] {(byte) 0xE0, (byte) 0x5C});
   putEntry(pressedEvents, KEY_525,   new byte[] {});
   putEntry(pressedEvents, KEY_18182, new byte[] {});
   putEntry(pressedEvents, KEY_18183, new byte[] {});

   putEntry(pressedEvents, KEY_18185, new byte[] {});

   putEntry(pressedEvents, 91, new byte[] {(byte) 0x1A});
   putEntry(pressedEvents, KEY_18191, new byte[] {});
   putEntry(pressedEvents, 93, new byte[] {(byte) 0x1B});
   putEntry(pressedEvents, KEY_18192, new byte[] {});
   putEntry(pressedEvents, 92, new byte[] {(byte) 0x2B}); //back slash
   putEntry(pressedEvents, KEY_18193, new byte[] {});
   putEntry(pressedEvents, 154, new byte[] {(byte) 0xE0, (byte) 0x37});
   putEntry(pressedEvents, KEY_18189, new byte[] {});
   putEntry(pressedEvents, KEY_18190, new byte[] {});

   putEntry(pressedEvents, 263, new byte[] {(byte) 0xF1});
   putEntry(pressedEvents, KEY_18194, new byte[] {});
}





/**
 * For every code that has bytes in both maps, the release entry is the press entry with bit 0x80
 * set on its last byte, and any 0xE0 prefix is kept. For example, A goes from 0x1E to 0x9E, and
 * Home goes from 0xE0 0x47 to 0xE0 0xC7. A key added to initPressedMap needs its matching entry
 * here, or getReleasedData returns 0 for it.
 */
private void initReleasedMap() {
   putEntry(releasedEvents, 192, new byte[] {(byte) 0xA9}); //Back quote
   putEntry(releasedEvents, 49, new byte[] {(byte) 0x82}); //1
   putEntry(releasedEvents, 50, new byte[] {(byte) 0x83}); //2
   putEntry(releasedEvents, 51, new byte[] {(byte) 0x84}); //3
   putEntry(releasedEvents, 52, new byte[] {(byte) 0x85}); //4
   putEntry(releasedEvents, 53, new byte[] {(byte) 0x86}); //5
   putEntry(releasedEvents, 54, new byte[] {(byte) 0x87}); //6
   putEntry(releasedEvents, 55, new byte[] {(byte) 0x88}); //7
   putEntry(releasedEvents, 56, new byte[] {(byte) 0x89}); //8
   putEntry(releasedEvents, 57, new byte[] {(byte) 0x8A}); //9
   putEntry(releasedEvents, 48, new byte[] {(byte) 0x8B}); //0
   putEntry(releasedEvents, 45, new byte[] {(byte) 0x8C}); //dash
   putEntry(releasedEvents, 61, new byte[] {(byte) 0x8D}); //equals
   putEntry(releasedEvents, 8, new byte[] {(byte) 0x8E}); //backspace
   putEntry(releasedEvents, 9, new byte[] {(byte) 0x8F}); //Tab
   putEntry(releasedEvents, 81, new byte[] {(byte) 0x90}); //Q
   putEntry(releasedEvents, 87, new byte[] {(byte) 0x91}); //W
   putEntry(releasedEvents, 69, new byte[] {(byte) 0x92}); //E
   putEntry(releasedEvents, 82, new byte[] {(byte) 0x93}); //R
   putEntry(releasedEvents, 84, new byte[] {(byte) 0x94}); //T
   putEntry(releasedEvents, 89, new byte[] {(byte) 0x95}); //Y
   putEntry(releasedEvents, 85, new byte[] {(byte) 0x96}); //U
   putEntry(releasedEvents, 73, new byte[] {(byte) 0x97}); //I
   putEntry(releasedEvents, 79, new byte[] {(byte) 0x98}); //O
   putEntry(releasedEvents, 80, new byte[] {(byte) 0x99}); //P
   putEntry(releasedEvents, 20, new byte[] {(byte) 0xBA}); //Capslock
   putEntry(releasedEvents, 65, new byte[] {(byte) 0x9E}); //A
   putEntry(releasedEvents, 83, new byte[] {(byte) 0x9F}); //S
   putEntry(releasedEvents, 68, new byte[] {(byte) 0xA0}); //D
   putEntry(releasedEvents, 70, new byte[] {(byte) 0xA1}); //F
   putEntry(releasedEvents, 71, new byte[] {(byte) 0xA2}); //G
   putEntry(releasedEvents, 72, new byte[] {(byte) 0xA3}); //H
   putEntry(releasedEvents, 74, new byte[] {(byte) 0xA4}); //J
   putEntry(releasedEvents, 75, new byte[] {(byte) 0xA5}); //K
   putEntry(releasedEvents, 76, new byte[] {(byte) 0xA6}); //L
   putEntry(releasedEvents, 59, new byte[] {(byte) 0xA7}); //semicolon
   putEntry(releasedEvents, 222, new byte[] {(byte) 0xA8}); //one-quote
   putEntry(releasedEvents, 10, new byte[] {(byte) 0x9C}); //Return
   putEntry(releasedEvents, KEYPAD_ENTER, new byte[] {(byte) 0xE0, (byte) 0x9C});
   putEntry(releasedEvents, 16, new byte[] {(byte) 0xAA});
   putEntry(releasedEvents, RIGHT_SHIFT, new byte[] {(byte) 0xB6});//Shift
   putEntry(releasedEvents, 90, new byte[] {(byte) 0xAC}); //Z
   putEntry(releasedEvents, 88, new byte[] {(byte) 0xAD}); //X
   putEntry(releasedEvents, 67, new byte[] {(byte) 0xAE}); //C
   putEntry(releasedEvents, 86, new byte[] {(byte) 0xAF}); //V
   putEntry(releasedEvents, 66, new byte[] {(byte) 0xB0}); //B
   putEntry(releasedEvents, 78, new byte[] {(byte) 0xB1}); //N
   putEntry(releasedEvents, 77, new byte[] {(byte) 0xB2}); //M
   putEntry(releasedEvents, 44, new byte[] {(byte) 0xB3}); //comma
   putEntry(releasedEvents, 46, new byte[] {(byte) 0xB4}); //period
   putEntry(releasedEvents, 47, new byte[] {(byte) 0xB5}); //forward slash
   putEntry(releasedEvents, 17, new byte[] {(byte) 0x9D}); //CTRL
   putEntry(releasedEvents, RIGHT_CONTROL, new byte[] {(byte) 0xE0, (byte) 0x9D});
   putEntry(releasedEvents, 18, new byte[] {(byte) 0xB8});//ALT
   putEntry(releasedEvents, RIGHT_ALT, new byte[] {(byte) 0xE0, (byte) 0xB8}); //ALT
   putEntry(releasedEvents, 65406, new byte[] {}); //ALT GRAPH
   putEntry(releasedEvents, 32, new byte[] {(byte) 0xB9}); //Space
   putEntry(releasedEvents, 155, new byte[] {(byte) 0xE0, (byte) 0xD2}); //Insert
   putEntry(releasedEvents, 36, new byte[] {(byte) 0xE0, (byte) 0xC7}); //Home
   putEntry(releasedEvents, 33, new byte[] {(byte) 0xE0, (byte) 0xC9}); //Page Up
   putEntry(releasedEvents, 127, new byte[] {(byte) 0xE0, (byte) 0xD3}); //Delete

   putEntry(releasedEvents, 35, new byte[] {(byte) 0xE0, (byte) 0xCF}); //End
   putEntry(releasedEvents, 34, new byte[] {(byte) 0xE0, (byte) 0xD1}); //Page Down
   putEntry(releasedEvents, 37, new byte[] {(byte) 0xE0, (byte) 0xCB}); //Left
   putEntry(releasedEvents, 39, new byte[] {(byte) 0xE0, (byte) 0xCD}); //Right
   putEntry(releasedEvents, 38, new byte[] {(byte) 0xE0, (byte) 0xC8}); //Up

   putEntry(releasedEvents, 40, new byte[] {(byte) 0xE0, (byte) 0xD0}); //Down
   putEntry(releasedEvents, 144, new byte[] {(byte) 0xE0, (byte) 0xC5}); //num lock
   putEntry(releasedEvents, 96, new byte[] {(byte) 0xD2}); //NUMPAD0
   putEntry(releasedEvents, 97, new byte[] {(byte) 0xCF}); //NUMPAD1
   putEntry(releasedEvents, 98, new byte[] {(byte) 0xD0}); //NUMPAD2
   putEntry(releasedEvents, 99, new byte[] {(byte) 0xD1}); //NUMPAD3
   putEntry(releasedEvents, 100, new byte[] {(byte) 0xCB}); //NUMPAD4
   putEntry(releasedEvents, 101, new byte[] {(byte) 0xCC}); //NUMPAD5
   putEntry(releasedEvents, 102, new byte[] {(byte) 0xCD}); //NUMPAD6
   putEntry(releasedEvents, 103, new byte[] {(byte) 0xC7}); //NUMPAD7
   putEntry(releasedEvents, 104, new byte[] {(byte) 0xC8}); //NUMPAD8
   putEntry(releasedEvents, 105, new byte[] {(byte) 0xC9}); //NUMPAD9

   putEntry(releasedEvents, 225, new byte[] {(byte) 0xD0}); //Numpad down
   putEntry(releasedEvents, 226, new byte[] {(byte) 0xCB}); //Numpad left
   putEntry(releasedEvents, 227, new byte[] {(byte) 0xCD}); //Numpad right
   putEntry(releasedEvents, 224, new byte[] {(byte) 0xC8}); //Numpad up

   putEntry(releasedEvents, 107, new byte[] {(byte) 0xCE}); //NUMPAD ADD
   putEntry(releasedEvents, 109, new byte[] {(byte) 0xCA}); //NUMPAD SUBTRACT
   putEntry(releasedEvents, 106, new byte[] {(byte) 0xB7}); //NUMPAD MULTIPLY
   putEntry(releasedEvents, 111, new byte[] {(byte) 0xE0, (byte) 0xB5}); //NUMPAD DIVIDE
   putEntry(releasedEvents, 12, new byte[] {(byte) 0xCC}); //number pad middle if num lock off
   putEntry(releasedEvents, 110, new byte[] {(byte) 0xD3}); //NUMPAD DOT

   putEntry(releasedEvents, 27, new byte[] {(byte) 0x81}); //ESC

   putEntry(releasedEvents, 112, new byte[] {(byte) 0xBB}); //F1
   putEntry(releasedEvents, 113, new byte[] {(byte) 0xBC}); //F2
   putEntry(releasedEvents, 114, new byte[] {(byte) 0xBD}); //F3
   putEntry(releasedEvents, 115, new byte[] {(byte) 0xBE}); //F4
   putEntry(releasedEvents, 116, new byte[] {(byte) 0xBF}); //F5
   putEntry(releasedEvents, 117, new byte[] {(byte) 0xC0}); //F6
   putEntry(releasedEvents, 118, new byte[] {(byte) 0xC1}); //F7
   putEntry(releasedEvents, 119, new byte[] {(byte) 0xC2}); //F8
   putEntry(releasedEvents, 120, new byte[] {(byte) 0xC3}); //F9

   putEntry(releasedEvents, 121, new byte[] {(byte) 0xC4}); //F10
   putEntry(releasedEvents, 122, new byte[] {(byte) 0xD7}); //F11
   putEntry(releasedEvents, 123, new byte[] {(byte) 0xD8}); //F12

   putEntry(releasedEvents, 145, new byte[] {(byte) 0xC6}); //Scroll lock
   putEntry(releasedEvents, 3, new byte[] {(byte) 0xE0, (byte) 0xC6}); //Break key
   putEntry(releasedEvents, 19, new byte[] {(byte) 0xE0, (byte) 0xC6}); //Pause

   putEntry(releasedEvents, 234, new byte[] {});
   putEntry(releasedEvents, 233, new byte[] {});
   putEntry(releasedEvents, 232, new byte[] {});
   putEntry(releasedEvents, 236, new byte[] {});

   putEntry(releasedEvents, 229, new byte[] {});
   putEntry(releasedEvents, 230, new byte[] {});
   putEntry(releasedEvents, 178, new byte[] {});
   putEntry(releasedEvents, 235, new byte[] {});

   putEntry(releasedEvents, 161, new byte[] {});
   putEntry(releasedEvents, 223, new byte[] {});
   putEntry(releasedEvents, 244, new byte[] {});
   putEntry(releasedEvents, 29, new byte[] {});
   putEntry(releasedEvents, 28, new byte[] {});
   putEntry(releasedEvents, 241, new byte[] {});
   putEntry(releasedEvents, 242, new byte[] {});
   putEntry(releasedEvents, 514, new byte[] {(byte) 0x8D});
   putEntry(releasedEvents, 30, new byte[] {});
   putEntry(releasedEvents, 512, new byte[] {(byte) 0x9A});
   putEntry(releasedEvents, 513, new byte[] {(byte) 0xA8});

   putEntry(releasedEvents, 240, new byte[] {(byte) 0xB5});

   putEntry(releasedEvents, KEY_18181, new byte[] {});
   putEntry(releasedEvents, ISO_LESS_GREATER, new byte[] {(byte) 0xD6});
   putEntry(releasedEvents, 153, new byte[] {(byte) 0xD6});
   putEntry(releasedEvents, LEFT_WINDOWS, new byte[] {(byte) 0xE0, (byte) 0xDB});
   putEntry(releasedEvents, RIGHT_WINDOWS, new byte[] {(byte) 0xE0, (byte) 0xDC});
   putEntry(releasedEvents, KEY_525,   new byte[] {});
   putEntry(releasedEvents, KEY_18182, new byte[] {});
   putEntry(releasedEvents, KEY_18183, new byte[] {});

   putEntry(releasedEvents, KEY_18185, new byte[] {});

   putEntry(releasedEvents, 91, new byte[] {(byte) 0x9A});
   putEntry(releasedEvents, KEY_18191, new byte[] {});
   putEntry(releasedEvents, 93, new byte[] {(byte) 0x9B});
   putEntry(releasedEvents, KEY_18192, new byte[] {});
   putEntry(releasedEvents, 92, new byte[] {(byte) 0xAB}); //back slash
   putEntry(releasedEvents, KEY_18193, new byte[] {});
   putEntry(releasedEvents, 154, new byte[] {(byte) 0xE0, (byte) 0xB7});
   putEntry(releasedEvents, KEY_18189, new byte[] {});
   putEntry(releasedEvents, KEY_18190, new byte[] {});
   putEntry(releasedEvents, 65312, new byte[] {});
}
}
