package aten.Macro;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JPanel;

import aten.AppState;
import unnamed.KeySequenceMatcher;

public class KeyMacroPlayer extends Thread {
   
   static HashMap releasedEvents, pressedEvents;

   private static final int FLAG_SIGN_BIT   = 0x80000000;
   private static final int FLAG_BIT_30     = 0x40000000;
   private static final int FLAG_BIT_29     = 0x20000000;

   static final int KEY_18177 = 18177;
   static final int KEY_18178 = 18178;
   static final int KEY_18181 = 18181;
   static final int KEY_18182 = 18182;
   static final int KEY_18183 = 18183;
   static final int KEY_18184 = 18184;
   static final int KEY_18185 = 18185;
   static final int KEY_18191 = 18191;
   static final int KEY_18192 = 18192;
   static final int KEY_18193 = 18193;
   static final int KEY_18194 = 18194;

   static final int KEY_65368 = 65368;
   static final int KEY_18195 = 18195;
   static final int KEY_525 = 525;

   static final int KEY_18186 = 18186;
   static final int KEY_18187 = 18187;
   static final int KEY_18188 = 18188;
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
   static final byte[][] codeTable = {
  };

   final int MAX_SEQUENCES = 10;
   KeySequenceMatcher[] sequences = new KeySequenceMatcher[MAX_SEQUENCES];
   int sequenceCount = 0;
   final int KEY_TABLE_SIZE = 256;
   private int[][] keyTable = new int[KEY_TABLE_SIZE][3];
   private int recordIndex = 0;
   private int playIndex = 0;
   final int HELD_KEY_SLOTS = 30;
   private int[][] heldKeys = new int[HELD_KEY_SLOTS][2];
   final int IDLE_DEFAULT = 75;
   int idleTimeout = IDLE_DEFAULT;
   boolean recording = false;
   boolean playing   = false;
   boolean paused    = false;
   boolean stopRequested  = false;
   boolean abortRequested = false;
   boolean finished       = false;
   int  repeatCount  = 0;

   boolean ctrlHeld    = false;
   boolean shiftHeld   = false;

   HashMap codeMap = new LinkedHashMap();

   public static KeyMacroPlayer getInstance() {
      if (instance == null) {
         instance = new KeyMacroPlayer();
      }
      return instance;
   }

   private KeyMacroPlayer() {
      int i;

      releasedEvents = new LinkedHashMap();
      pressedEvents = new LinkedHashMap();

      initPressedMap();
      initReleasedMap();

      loadDefaultSequences();
      initCodeMap();

      setPriority(8);

      for (i = 0; i < HELD_KEY_SLOTS; i++) {
         heldKeys[i][0] = -1;
      }
   }


private void putEntry(HashMap m, int code, byte[] data) {
   m.put(new Integer(code), data);
}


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




public boolean recordHeldKey(int code, int keyCode, int data) {
   int i;

   for (i = 0; i < HELD_KEY_SLOTS; i++) {
      if (heldKeys[i][0] == keyCode) {
         break;
      }
   }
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
   if (code == 1) {
      heldKeys[i][0] = -1;
   }
   idleTimeout = IDLE_DEFAULT;
   return true;
}


static int mapKeyCode(int code, int modifiers) {
   if (code == 10 && modifiers == 4) {
      code = KEY_18195;
   } else if (code == 17 && modifiers == 3) {
      code = KEY_18188;
   } else if (code == 18 && modifiers == 3) {
      code = KEY_18187;
   } else if (code == 16 && modifiers == 3) {
      code = KEY_18186;
   }
   return code;
}


static KeyEvent createKeyEvent(int code) {
   KeyEvent event = null;
   JPanel jp = AppState.mainPanel;

   // synthetic codes are turned back into the key and value they were mapped from
   if (code == KEY_18195) {
      event = new KeyEvent(jp, 0, 0, 4, 10, ' ');
   } else if (code == KEY_18188) {
      event = new KeyEvent(jp, 0, 0, 3, 17, ' ');
   } else if (code == KEY_18187) {
      event = new KeyEvent(jp, 0, 0, 3, 18, ' ');
   } else if (code == KEY_18186) {
      event = new KeyEvent(jp, 0, 0, 3, 16, ' ');
   } else if (code == 17 || code == 18 || code == 16) {
      event = new KeyEvent(jp, 0, 0, 2, code, ' ');
   } else {
      event = new KeyEvent(jp, 0, 0, 1, code, ' ');
   }
   return event;
}



public int getPressedData(int code, int oem, byte[] keyData) {
   byte[] t;

   // strip the flag bits
   code &= 0x1FFFFFFF;
   if (code == KEY_18188) {
      shiftHeld = true;
   }
   if (code == 17) {
      ctrlHeld = true;
   }
   if (code == 19 && (shiftHeld || ctrlHeld)) {
      code = 3;
   }

   t = (byte[]) pressedEvents.get(new Integer(code));

   if (t == null) {
      return 0;
   }
   System.arraycopy(t, 0, keyData, 0, t.length);

   return t.length;
}


public int getReleasedData(int code, int oem, byte[] keyData) {
   byte[] t;

   // strip the flag bits
   code &= 0x1FFFFFFF;
   if (code == KEY_18188) {
      shiftHeld = false;
   }
   if (code == 17) {
      ctrlHeld = false;
   }
   if (code == 19 && (shiftHeld || ctrlHeld)) {
      code = 3;
   }

   t = (byte[]) releasedEvents.get(new Integer(code));

   if (t == null) {
      return 0;
   }
   System.arraycopy(t, 0, keyData, 0, t.length);

   return t.length;
}



void initCodeMap() {
   codeMap.put(new Integer(KEY_17920), codeTable[0]);
   codeMap.put(new Integer(KEY_17921), codeTable[1]);
   codeMap.put(new Integer(KEY_17922), codeTable[2]);
   codeMap.put(new Integer(KEY_17923), codeTable[3]);
}



public int getCodeData(int code, byte[] dest) {
   byte[] t;

   t = (byte[]) codeMap.get(new Integer(code));
   if (t == null) {
      return 0;
   }
   System.arraycopy(t, 0, dest, 0, t.length);

   return t.length;
}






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







private void initPressedMap() {
   putEntry(pressedEvents, 192, new byte[] {}); //Back quote
   putEntry(pressedEvents, 49, new byte[] {}); //1
   putEntry(pressedEvents, 50, new byte[] {}); //2
   putEntry(pressedEvents, 51, new byte[] {}); //3
   putEntry(pressedEvents, 52, new byte[] {}); //4
   putEntry(pressedEvents, 53, new byte[] {}); //5
   putEntry(pressedEvents, 54, new byte[] {}); //6
   putEntry(pressedEvents, 55, new byte[] {}); //7
   putEntry(pressedEvents, 56, new byte[] {}); //8
   putEntry(pressedEvents, 57, new byte[] {}); //9
   putEntry(pressedEvents, 48, new byte[] {}); //0
   putEntry(pressedEvents, 45, new byte[] {}); //dash
   putEntry(pressedEvents, 61, new byte[] {}); //equals
   putEntry(pressedEvents, 8, new byte[] {}); //backspace
   putEntry(pressedEvents, 9, new byte[] {}); //Tab
   putEntry(pressedEvents, 81, new byte[] {}); //Q
   putEntry(pressedEvents, 87, new byte[] {}); //W
   putEntry(pressedEvents, 69, new byte[] {}); //E
   putEntry(pressedEvents, 82, new byte[] {}); //R
   putEntry(pressedEvents, 84, new byte[] {}); //T
   putEntry(pressedEvents, 89, new byte[] {}); //Y
   putEntry(pressedEvents, 85, new byte[] {}); //U
   putEntry(pressedEvents, 73, new byte[] {}); //I
   putEntry(pressedEvents, 79, new byte[] {}); //O
   putEntry(pressedEvents, 80, new byte[] {}); //P
   putEntry(pressedEvents, 20, new byte[] {}); //Capslock
   putEntry(pressedEvents, 65, new byte[] {}); //A
   putEntry(pressedEvents, 83, new byte[] {}); //S
   putEntry(pressedEvents, 68, new byte[] {}); //D
   putEntry(pressedEvents, 70, new byte[] {}); //F
   putEntry(pressedEvents, 71, new byte[] {}); //G
   putEntry(pressedEvents, 72, new byte[] {}); //H
   putEntry(pressedEvents, 74, new byte[] {}); //J
   putEntry(pressedEvents, 75, new byte[] {}); //K
   putEntry(pressedEvents, 76, new byte[] {}); //L
   putEntry(pressedEvents, 59, new byte[] {}); //semicolon
   putEntry(pressedEvents, 222, new byte[] {}); //one-quote
   putEntry(pressedEvents, 10, new byte[] {}); //Return
   putEntry(pressedEvents, 18195, new byte[] {});
   putEntry(pressedEvents, 16, new byte[] {});
   putEntry(pressedEvents, 18186, new byte[] {}); //Shift
   putEntry(pressedEvents, 90, new byte[] {}); //Z
   putEntry(pressedEvents, 88, new byte[] {}); //X
   putEntry(pressedEvents, 67, new byte[] {}); //C
   putEntry(pressedEvents, 86, new byte[] {}); //V
   putEntry(pressedEvents, 66, new byte[] {}); //B
   putEntry(pressedEvents, 78, new byte[] {}); //N
   putEntry(pressedEvents, 77, new byte[] {}); //M
   putEntry(pressedEvents, 44, new byte[] {}); //comma
   putEntry(pressedEvents, 46, new byte[] {}); //period
   putEntry(pressedEvents, 47, new byte[] {}); //forward slash
   putEntry(pressedEvents, 17, new byte[] {}); //CTRL
   putEntry(pressedEvents, 18188, new byte[] {});
   putEntry(pressedEvents, 18, new byte[] {}); //ALT
   putEntry(pressedEvents, 18187, new byte[] {}); //ALT
   putEntry(pressedEvents, 65406, new byte[] {}); //ALT GRAPH
   putEntry(pressedEvents, 32, new byte[] {}); //Space
   putEntry(pressedEvents, 155, new byte[] {}); //Insert
   putEntry(pressedEvents, 36, new byte[] {}); //Home
   putEntry(pressedEvents, 33, new byte[] {}); //Page Up
   putEntry(pressedEvents, 127, new byte[] {}); //Delete

   putEntry(pressedEvents, 35, new byte[] {}); //End
   putEntry(pressedEvents, 34, new byte[] {}); //Page Down
   putEntry(pressedEvents, 37, new byte[] {}); //Left
   putEntry(pressedEvents, 39, new byte[] {}); //Right
   putEntry(pressedEvents, 38, new byte[] {}); //Up

   putEntry(pressedEvents, 40, new byte[] {}); //Down
   putEntry(pressedEvents, 144, new byte[] {}); //num lock
   putEntry(pressedEvents, 96, new byte[] {}); //NUMPAD0
   putEntry(pressedEvents, 97, new byte[] {}); //NUMPAD1
   putEntry(pressedEvents, 98, new byte[] {}); //NUMPAD2
   putEntry(pressedEvents, 99, new byte[] {}); //NUMPAD3
   putEntry(pressedEvents, 100, new byte[] {}); //NUMPAD4
   putEntry(pressedEvents, 101, new byte[] {}); //NUMPAD5
   putEntry(pressedEvents, 102, new byte[] {}); //NUMPAD6
   putEntry(pressedEvents, 103, new byte[] {}); //NUMPAD7
   putEntry(pressedEvents, 104, new byte[] {}); //NUMPAD8
   putEntry(pressedEvents, 105, new byte[] {}); //NUMPAD9

   putEntry(pressedEvents, 225, new byte[] {}); //Numpad down
   putEntry(pressedEvents, 226, new byte[] {}); //Numpad left
   putEntry(pressedEvents, 227, new byte[] {}); //Numpad right
   putEntry(pressedEvents, 224, new byte[] {}); //Numpad up

   putEntry(pressedEvents, 107, new byte[] {}); //NUMPAD ADD
   putEntry(pressedEvents, 109, new byte[] {}); //NUMPAD SUBTRACT
   putEntry(pressedEvents, 106, new byte[] {}); //NUMPAD MULTIPLY
   putEntry(pressedEvents, 111, new byte[] {}); //NUMPAD DIVIDE
   putEntry(pressedEvents, 12, new byte[] {}); //number pad middle if num lock off
   putEntry(pressedEvents, 110, new byte[] {}); //NUMPAD DOT

   putEntry(pressedEvents, 27, new byte[] {}); //ESC

   putEntry(pressedEvents, 112, new byte[] {}); //F1
   putEntry(pressedEvents, 113, new byte[] {}); //F2
   putEntry(pressedEvents, 114, new byte[] {}); //F3
   putEntry(pressedEvents, 115, new byte[] {}); //F4
   putEntry(pressedEvents, 116, new byte[] {}); //F5
   putEntry(pressedEvents, 117, new byte[] {}); //F6
   putEntry(pressedEvents, 118, new byte[] {}); //F7
   putEntry(pressedEvents, 119, new byte[] {}); //F8
   putEntry(pressedEvents, 120, new byte[] {}); //F9

   putEntry(pressedEvents, 121, new byte[] {}); //F10
   putEntry(pressedEvents, 122, new byte[] {}); //F11
   putEntry(pressedEvents, 123, new byte[] {}); //F12

   putEntry(pressedEvents, 145, new byte[] {}); //Scroll lock
   putEntry(pressedEvents, 3, new byte[] {}); //Break key
   putEntry(pressedEvents, 19, new byte[] {}); //Pause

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
   putEntry(pressedEvents, 514, new byte[] {});
   putEntry(pressedEvents, 30, new byte[] {});
   putEntry(pressedEvents, 512, new byte[] {});
   putEntry(pressedEvents, 513, new byte[] {});

   putEntry(pressedEvents, 240, new byte[] {});

   putEntry(pressedEvents, KEY_18181, new byte[] {});
   putEntry(pressedEvents, KEY_18184, new byte[] {});
   putEntry(pressedEvents, 153, new byte[] {});
   putEntry(pressedEvents, KEY_18177, new byte[] {});
   putEntry(pressedEvents, KEY_18178, new byte[] {});
   putEntry(pressedEvents, KEY_525,   new byte[] {});
   putEntry(pressedEvents, KEY_18182, new byte[] {});
   putEntry(pressedEvents, KEY_18183, new byte[] {});

   putEntry(pressedEvents, KEY_18185, new byte[] {});

   putEntry(pressedEvents, 91, new byte[] {});
   putEntry(pressedEvents, KEY_18191, new byte[] {});
   putEntry(pressedEvents, 93, new byte[] {});
   putEntry(pressedEvents, KEY_18192, new byte[] {});
   putEntry(pressedEvents, 92, new byte[] {}); //back slash
   putEntry(pressedEvents, KEY_18193, new byte[] {});
   putEntry(pressedEvents, 154, new byte[] {});
   putEntry(pressedEvents, KEY_18189, new byte[] {});
   putEntry(pressedEvents, KEY_18190, new byte[] {});

   putEntry(pressedEvents, 263, new byte[] {});
   putEntry(pressedEvents, KEY_18194, new byte[] {});
}





private void initReleasedMap() {
   putEntry(releasedEvents, 192, new byte[] {}); //Back quote
   putEntry(releasedEvents, 49, new byte[] {}); //1
   putEntry(releasedEvents, 50, new byte[] {}); //2
   putEntry(releasedEvents, 51, new byte[] {}); //3
   putEntry(releasedEvents, 52, new byte[] {}); //4
   putEntry(releasedEvents, 53, new byte[] {}); //5
   putEntry(releasedEvents, 54, new byte[] {}); //6
   putEntry(releasedEvents, 55, new byte[] {}); //7
   putEntry(releasedEvents, 56, new byte[] {}); //8
   putEntry(releasedEvents, 57, new byte[] {}); //9
   putEntry(releasedEvents, 48, new byte[] {}); //0
   putEntry(releasedEvents, 45, new byte[] {}); //dash
   putEntry(releasedEvents, 61, new byte[] {}); //equals
   putEntry(releasedEvents, 8, new byte[] {}); //backspace
   putEntry(releasedEvents, 9, new byte[] {}); //Tab
   putEntry(releasedEvents, 81, new byte[] {}); //Q
   putEntry(releasedEvents, 87, new byte[] {}); //W
   putEntry(releasedEvents, 69, new byte[] {}); //E
   putEntry(releasedEvents, 82, new byte[] {}); //R
   putEntry(releasedEvents, 84, new byte[] {}); //T
   putEntry(releasedEvents, 89, new byte[] {}); //Y
   putEntry(releasedEvents, 85, new byte[] {}); //U
   putEntry(releasedEvents, 73, new byte[] {}); //I
   putEntry(releasedEvents, 79, new byte[] {}); //O
   putEntry(releasedEvents, 80, new byte[] {}); //P
   putEntry(releasedEvents, 20, new byte[] {}); //Capslock
   putEntry(releasedEvents, 65, new byte[] {}); //A
   putEntry(releasedEvents, 83, new byte[] {}); //S
   putEntry(releasedEvents, 68, new byte[] {}); //D
   putEntry(releasedEvents, 70, new byte[] {}); //F
   putEntry(releasedEvents, 71, new byte[] {}); //G
   putEntry(releasedEvents, 72, new byte[] {}); //H
   putEntry(releasedEvents, 74, new byte[] {}); //J
   putEntry(releasedEvents, 75, new byte[] {}); //K
   putEntry(releasedEvents, 76, new byte[] {}); //L
   putEntry(releasedEvents, 59, new byte[] {}); //semicolon
   putEntry(releasedEvents, 222, new byte[] {}); //one-quote
   putEntry(releasedEvents, 10, new byte[] {}); //Return
   putEntry(releasedEvents, 18195, new byte[] {});
   putEntry(releasedEvents, 16, new byte[] {});
   putEntry(releasedEvents, 18186, new byte[] {});//Shift
   putEntry(releasedEvents, 90, new byte[] {}); //Z
   putEntry(releasedEvents, 88, new byte[] {}); //X
   putEntry(releasedEvents, 67, new byte[] {}); //C
   putEntry(releasedEvents, 86, new byte[] {}); //V
   putEntry(releasedEvents, 66, new byte[] {}); //B
   putEntry(releasedEvents, 78, new byte[] {}); //N
   putEntry(releasedEvents, 77, new byte[] {}); //M
   putEntry(releasedEvents, 44, new byte[] {}); //comma
   putEntry(releasedEvents, 46, new byte[] {}); //period
   putEntry(releasedEvents, 47, new byte[] {}); //forward slash
   putEntry(releasedEvents, 17, new byte[] {}); //CTRL
   putEntry(releasedEvents, 18188, new byte[] {});
   putEntry(releasedEvents, 18, new byte[] {});//ALT
   putEntry(releasedEvents, 18187, new byte[] {}); //ALT
   putEntry(releasedEvents, 65406, new byte[] {}); //ALT GRAPH
   putEntry(releasedEvents, 32, new byte[] {}); //Space
   putEntry(releasedEvents, 155, new byte[] {}); //Insert
   putEntry(releasedEvents, 36, new byte[] {}); //Home
   putEntry(releasedEvents, 33, new byte[] {}); //Page Up
   putEntry(releasedEvents, 127, new byte[] {}); //Delete

   putEntry(releasedEvents, 35, new byte[] {}); //End
   putEntry(releasedEvents, 34, new byte[] {}); //Page Down
   putEntry(releasedEvents, 37, new byte[] {}); //Left
   putEntry(releasedEvents, 39, new byte[] {}); //Right
   putEntry(releasedEvents, 38, new byte[] {}); //Up

   putEntry(releasedEvents, 40, new byte[] {}); //Down
   putEntry(releasedEvents, 144, new byte[] {}); //num lock
   putEntry(releasedEvents, 96, new byte[] {}); //NUMPAD0
   putEntry(releasedEvents, 97, new byte[] {}); //NUMPAD1
   putEntry(releasedEvents, 98, new byte[] {}); //NUMPAD2
   putEntry(releasedEvents, 99, new byte[] {}); //NUMPAD3
   putEntry(releasedEvents, 100, new byte[] {}); //NUMPAD4
   putEntry(releasedEvents, 101, new byte[] {}); //NUMPAD5
   putEntry(releasedEvents, 102, new byte[] {}); //NUMPAD6
   putEntry(releasedEvents, 103, new byte[] {}); //NUMPAD7
   putEntry(releasedEvents, 104, new byte[] {}); //NUMPAD8
   putEntry(releasedEvents, 105, new byte[] {}); //NUMPAD9

   putEntry(releasedEvents, 225, new byte[] {}); //Numpad down
   putEntry(releasedEvents, 226, new byte[] {}); //Numpad left
   putEntry(releasedEvents, 227, new byte[] {}); //Numpad right
   putEntry(releasedEvents, 224, new byte[] {}); //Numpad up

   putEntry(releasedEvents, 107, new byte[] {}); //NUMPAD ADD
   putEntry(releasedEvents, 109, new byte[] {}); //NUMPAD SUBTRACT
   putEntry(releasedEvents, 106, new byte[] {}); //NUMPAD MULTIPLY
   putEntry(releasedEvents, 111, new byte[] {}); //NUMPAD DIVIDE
   putEntry(releasedEvents, 12, new byte[] {}); //number pad middle if num lock off
   putEntry(releasedEvents, 110, new byte[] {}); //NUMPAD DOT

   putEntry(releasedEvents, 27, new byte[] {}); //ESC

   putEntry(releasedEvents, 112, new byte[] {}); //F1
   putEntry(releasedEvents, 113, new byte[] {}); //F2
   putEntry(releasedEvents, 114, new byte[] {}); //F3
   putEntry(releasedEvents, 115, new byte[] {}); //F4
   putEntry(releasedEvents, 116, new byte[] {}); //F5
   putEntry(releasedEvents, 117, new byte[] {}); //F6
   putEntry(releasedEvents, 118, new byte[] {}); //F7
   putEntry(releasedEvents, 119, new byte[] {}); //F8
   putEntry(releasedEvents, 120, new byte[] {}); //F9

   putEntry(releasedEvents, 121, new byte[] {}); //F10
   putEntry(releasedEvents, 122, new byte[] {}); //F11
   putEntry(releasedEvents, 123, new byte[] {}); //F12

   putEntry(releasedEvents, 145, new byte[] {}); //Scroll lock
   putEntry(releasedEvents, 3, new byte[] {}); //Break key
   putEntry(releasedEvents, 19, new byte[] {}); //Pause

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
   putEntry(releasedEvents, 514, new byte[] {});
   putEntry(releasedEvents, 30, new byte[] {});
   putEntry(releasedEvents, 512, new byte[] {});
   putEntry(releasedEvents, 513, new byte[] {});

   putEntry(releasedEvents, 240, new byte[] {});

   putEntry(releasedEvents, KEY_18181, new byte[] {});
   putEntry(releasedEvents, KEY_18184, new byte[] {});
   putEntry(releasedEvents, 153, new byte[] {});
   putEntry(releasedEvents, KEY_18177, new byte[] {});
   putEntry(releasedEvents, KEY_18178, new byte[] {});
   putEntry(releasedEvents, KEY_525,   new byte[] {});
   putEntry(releasedEvents, KEY_18182, new byte[] {});
   putEntry(releasedEvents, KEY_18183, new byte[] {});

   putEntry(releasedEvents, KEY_18185, new byte[] {});

   putEntry(releasedEvents, 91, new byte[] {});
   putEntry(releasedEvents, KEY_18191, new byte[] {});
   putEntry(releasedEvents, 93, new byte[] {});
   putEntry(releasedEvents, KEY_18192, new byte[] {});
   putEntry(releasedEvents, 92, new byte[] {}); //back slash
   putEntry(releasedEvents, KEY_18193, new byte[] {});
   putEntry(releasedEvents, 154, new byte[] {});
   putEntry(releasedEvents, KEY_18189, new byte[] {});
   putEntry(releasedEvents, KEY_18190, new byte[] {});
   putEntry(releasedEvents, 65312, new byte[] {});
}
}
