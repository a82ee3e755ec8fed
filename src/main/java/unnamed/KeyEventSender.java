/*
 * Turns local keyboard events into encrypted key packets and sends them over the client's channel
 * from a dedicated thread. Events enter through handleKeyEvent and processKeyEvent, or through
 * queueFrame. These fold modifier state into the key code and append {type, code, state} entries
 * to a 256-slot ring buffer through enqueue. The run loop keeps calling processQueue, which either
 * drops a whole configured key sequence found at the head of the ring or turns the head entry into
 * a press, release or combination packet, then wraps, encrypts and sends it. The constructor must
 * fill the press and release tables before the combination packets are built from them.
 * processKeyEvent, queueFrame and processQueue are synchronized on this object, so they share the
 * ring indices, modifier flags and held-key slots under one lock.
 */
package unnamed;

import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.BladeServer;
import com.obterel.javaclient.CipherKey;
import com.obterel.javaclient.KeyCodeTable;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Runs as its own thread whose loop only drains the queue; event-handling callers on other threads
 * fill it.
 */
public class KeyEventSender extends Thread {

  /**
   * Gives access to the channel whose send method and cipher objects sendPacket and processQueue
   * use.
   */
  protected JCs9k client;
  /**
   * Code of the last event enqueue went on to queue, with the three modifier bits stripped and
   * FLAG_CODE_V already turned into 154.
   */
  private int lastKeyCode = 0;
  /**
   * Key code to packet tables. They are static, but the constructor assigns fresh maps, so
   * building a second instance replaces the tables that every instance reads.
   */
  static HashMap releasePackets;
  static HashMap pressPackets;

  
  /**
   * Modifier flags that processKeyEvent ORs into the top three bits of a key code. enqueue,
   * getPressPacket and getReleasePacket drop them with the mask 0x1fffffff before a code is
   * matched or looked up.
   */
  private static final int FLAG_ALT = 0x80000000;
  private static final int FLAG_CTRL = 0x40000000;
  private static final int FLAG_SHIFT = 0x20000000;
  
  
  
  /**
   * Internal codes used as keys into the packet tables alongside ordinary Java key codes; several
   * are produced by the location remapping in processKeyEvent and mapKeyLocation.
   */
  static final int LEFT_WINDOWS = 18177;
  static final int RIGHT_WINDOWS = 18178;
  static final int MACRO_KEY_CODE = 18181;


  static final int NUMPAD_ENTER_CODE = 18182;
  static final int KP_ENTER_CODE = 18183;
  

  static final int ISO_LESS_GREATER = 18184;
  static final int ALT_RIGHT_CODE = 18185;
  
  
  static final int BIG_NUMBER_CODE = 18191;

  static final int CONTROL_RIGHT_CODE = 18192;
  
  static final int IMPORT_MACRO_CODE = 18193;


  static final int MOD_NONE_CODE = 18194;
  static final int MOD_MASK_A_CODE = 65368;
  static final int KEYPAD_ENTER = 18195;


  static final int PRESS_MASK_CODE = 525;


  static final int RIGHT_SHIFT = 18186;
  static final int RIGHT_ALT = 18187;
  static final int RIGHT_CONTROL = 18188;

  static final int ALT_FLAG = 18189;

  static final int FLAG_CODE_V = 18190;
  
  /**
   * Keys of fixedTable: an entry queued as TYPE_HOLD with one of these codes is sent as the
   * matching combination packet built in initFixedPackets.
   */
  static final int ALT_GRAPH_FLAG = 17920;


  static final int STATE_CODE_X = 17921;
  static final int EXTRA_FLAG_64 = 17922;
  static final int EXTRA_FLAG_128 = 17923;
  static final int EXTRA_CODE_A = 17952;
  

  
  /**
   * Values of column 0 of a commandQueue entry; processQueue picks the press table, the release
   * table or fixedTable by them.
   */
  static final int TYPE_PRESS = 0;
  static final int TYPE_RELEASE = 1;
  static final int TYPE_HOLD = 2;
  
  // empty here: initFixedPackets fills the first three with Ctrl+Alt+Delete, Ctrl+Esc and Alt+Tab
  static final byte[][] fixedPackets = {
    {}, {}, {}, {}
  };

  
  /**
   * keyMatchers holds the sequences findCommand tests at the head of the queue, in index order;
   * matcherCount is the number of filled slots, two after initMatchers.
   */
  final int QUEUE_SIZE = 10;
  KeySequenceMatcher[] keyMatchers = new KeySequenceMatcher[QUEUE_SIZE];
  int matcherCount = 0;
  
 
  /**
   * Ring capacity. enqueue refuses to move tail onto head, so at most 255 entries are pending
   * through it.
   */
  final int RING_SIZE = 256;
  
  // ring buffer of {type, code, state} entries
  private int[][] commandQueue = new int[RING_SIZE][3];

  /**
   * Index of the oldest pending entry; only processQueue advances it, and queueHead == queueTail
   * means the ring is empty.
   */
  private int queueHead = 0;  
  
  /**
   * Index of the next free slot; enqueue and queueRelease advance it, wrapping from 255 to 0.
   */
  private int queueTail = 0;


  /**
   * Held-key slots: column 0 holds a scan code or -1 for a free slot, column 1 the state given
   * with it. processQueue releases every used slot once holdCountdown runs down to 0.
   */
  final int HOLD_SLOTS = 30;
  private int[][] heldKeys = new int[HOLD_SLOTS][2];
  
  /**
   * Counted in processQueue calls, not in time. Each call lowers it while positive, updateHeldKey
   * resets it to 75, and the release pass sets it to -1 so it stays idle until the next
   * updateHeldKey.
   */
  final int HOLD_TIMEOUT = 75;
  int holdCountdown = HOLD_TIMEOUT;
  
  
  
  /**
   * Modifier state from the last event processKeyEvent saw; releaseModifiers queues a release for
   * each flag that is set. altGraphPressed is not cleared at the start of each event like the
   * others, only when neither Alt nor AltGr is down.
   */
  boolean altPressed = false;
  boolean ctrlPressed = false;
  boolean shiftPressed = false;
  boolean altGraphPressed = false;
  
  boolean rightCtrlPressed = false;
  boolean rightShiftPressed = false;
  
  
  /**
   * Code, with modifier bits, of the last key press; any release clears it to 0. Used for the
   * Solaris press synthesis and by releaseModifiers.
   */
  int pendingKey = 0;
  
  int lastCommand = 0;
  

  /**
   * Deferred left Control press and release codes for handleAltGraphSequence; -1 means nothing is
   * deferred.
   */
  int pendingLeftCtrl = -1;
  int pendingRightCtrl = -1;


  /**
   * Set once a held left Control press was followed by a right Alt press, so that the matching
   * releases are paired in handleAltGraphSequence.
   */
  boolean rightAltSeen = false;
  
  
  /**
   * Outgoing frame: bytes 0-1 hold the tagged length, bytes 2-5 the header and payload length, and
   * the payload starts at byte 6. 67 bytes leaves room for a 61-byte payload before encryption.
   */
  byte[] outBuffer= new byte[67];
  
  /**
   * Scratch area for the second cipher pass; cipherLength holds the byte count after each pass.
   */
  byte[] cipherBuffer = new byte[256];
  int cipherLength = 0;
  
  /**
   * Consecutive queueWithRetry calls that found only a partial sequence; after more than 50 it
   * stops waiting.
   */
  private int matchFailures = 0;
  


  /**
   * Plain packet for the entry being sent, filled by getPressPacket, getReleasePacket or
   * getFixedPacket; packetLength 0 means there is nothing to send.
   */
  private byte[] packetBuffer = new byte[128];
  
  private int packetLength;
  
  
  
  /**
   * Set while a left or right Control press packet has been looked up and not yet its release;
   * while either is set, Pause is sent as the VK_CANCEL packet.
   */
  boolean controlHeld = false;
  boolean rightControlHeld = false;
  
  /**
   * Maps the combination codes to their packets; initFixedPackets fills it.
   */
  HashMap fixedTable;
  
  
  
  
  /**
   * Builds all tables before the thread runs; queued keys are sent only once the caller starts
   * this thread.
   */
  public KeyEventSender(JCs9k client) {
    this.client = client;
    fixedTable = new LinkedHashMap();
    releasePackets = new LinkedHashMap();
    pressPackets = new LinkedHashMap();
    
    
    // Order matters: initFixedPackets builds combinations out of the press and release tables, so
    // those two must already be filled.
    initPressPackets();
    initReleasePackets();
    initMatchers();
    initFixedPackets();
    
    
    
    // Thread.MAX_PRIORITY is 10, so this sets priority 8.
    this.setPriority(Thread.MAX_PRIORITY-2);
    
    // Marks all 30 hold slots free; left at 0 they would look like a held key with scan code 0.
    for (int i = 0; i < 30; i++) {
      heldKeys[i][0] = -1;
    }
    
  }


  /**
   * Stores the packet for keyCode in the given table; a non-empty data array is stored as given.
   */
  private void putPacket(HashMap map, int keyCode, byte[] data) {
    // An empty packet is replaced, for a key the key table knows, by the device's key packet,
    // [0 pressed, 1 released][key code, 2 bytes little-endian] (as KNProductImp sends it).
    int code = KeyCodeTable.findKeyByCode(keyCode);
    // Example: if KeyCodeTable returns 0x0105, the press table gets {0x00, 0x05, 0x01} and the
    // release table {0x01, 0x05, 0x01}. If it returns -1, the empty array itself is stored and the
    // key sends nothing.
    if (data.length == 0 && code != -1) {
      data = new byte[] {(byte) (map == releasePackets ? 1 : 0), (byte) code, (byte) (code >> 8)};
    }
    map.put(new Integer(keyCode),data);
  }




  /**
   * Polls forever, and each pass sends at most one entry or drops one sequence. Only long idle
   * stretches pause the loop, so a burst of keys drains without sleeping.
   */
  @Override
  public void run() {

    int counter = 0;
    
    for (;;) {
      boolean sent = processQueue();
      if (sent) {
        continue;
      }

      try {
        // The counter is tested before it is raised, so 101 idle passes spin and the 102nd yields
        // and sleeps 1 ms. The hold countdown in processQueue also moves once per pass.
        if (counter > 100) {
          yield();
          sleep(1);
          counter = 0;
        }
        counter++;

      } catch (InterruptedException interruptedexception) {
      }
    }
  }
  
  
  /**
   * Hands the first packetSize bytes to the channel; a size of zero or less is dropped.
   */
  public void sendPacket(byte[] bytes, int packetSize) {
    if (packetSize > 0) {
      client.comm.getChannel().send(
        bytes,
        packetSize);
    }
  }
  
  
  
  /**
   * Does one step per call: the held-key timeout check, then at most one queue decision. Returns
   * true when the head moved, false when the queue is empty or a sequence is still only partly
   * typed.
   */
  public synchronized boolean processQueue() {
    
    // Two cipher objects from the channel are applied in turn: counter.encrypt works in place on
    // header and payload, then cipher.encrypt works on a copy. Each returns the new length.
    BlockCipher cipher = client.comm.getChannel().aes;
    CipherKey counter = client.comm.getChannel().jDES;
    

    
    // Stops at 0 so that the release pass below runs; the -1 set after a release is left alone.
    if (holdCountdown > 0) {
      holdCountdown--;
    }
    
    
    
    // release keys still held when the countdown runs out
    if (holdCountdown == 0) {
      for (int i = 0; i < HOLD_SLOTS; i++) {
        if (heldKeys[i][0] != -1) {
          
          // Uses the same table lookup as queued releases, which also clears the Control-held
          // flags when a Control code is released.
          packetLength = getReleasePacket(heldKeys[i][0], heldKeys[i][1], packetBuffer);
                            
          if (packetLength > 0) {
                              
            // Frame layout before encryption: two fixed header bytes, then the payload length
            // little-endian, then the payload. The first pass covers these packetLength+4 bytes.
            outBuffer[2] = (byte) 0xAA;
            outBuffer[3] = (byte) 0x55;
            
                              
            outBuffer[4] = (byte)(packetLength & 255);
            outBuffer[5] = (byte)(packetLength >>> 8 & 255);
                              
            
            System.arraycopy(packetBuffer, 0, outBuffer, 6, packetLength);
            
            cipherLength = counter.encrypt(outBuffer, 2, outBuffer, 2, packetLength+4);
                               
            System.arraycopy(outBuffer, 2, cipherBuffer, 0, cipherLength);
                               
            // The second pass encrypts the output of the first in place in cipherBuffer; its
            // result is copied back to start after the two length bytes.
            cipherLength = cipher.encrypt(
              cipherBuffer,
              cipherLength,
              cipherBuffer);
                               
            System.arraycopy(cipherBuffer, 0, outBuffer, 2, cipherLength);
                               
            
            // The length of the encrypted data is written after encryption, so these two bytes
            // stay in clear.
            outBuffer[0] = (byte)(cipherLength & 255);
            outBuffer[1] = (byte)(cipherLength >>> 8 & 255);
            
            
            // Keeps only the low 3 bits of the high length byte and sets 0x48 in it, so lengths up
            // to 2047 fit. Example: cipherLength 48 gives 0x30, 0x48, and 300 gives 0x2C, 0x49.
            outBuffer[1] &= 7; 
            outBuffer[1] |= 0x48;

            
            sendPacket(outBuffer, cipherLength+2);
          }
          
          // otherwise just discard it
          heldKeys[i][0] = -1;
          // Disarms the countdown; the loop still goes on to release every other used slot in this
          // same pass.
          holdCountdown = -1;
        }
      }
    }
    
    
    
    
    // head is the entry to handle, tail is one past the newest entry.
    int head = queueHead;
    int tail = queueTail;
    
    if (head == tail) {
      // empty queue
      return false;
    }
    
    // The result is a matcher index for a whole sequence at the head, -1 for a prefix still
    // waiting for entries, or -2 to send the head entry by itself.
    int command = queueWithRetry(head, tail);
    
    if (commandQueue[head][1] != 65) {
    }
    
    switch (command) {
      case -1:
        // prefix, but not a complete command
        return false;
      // No sequence applies: exactly one entry, the head, is turned into a packet and removed.
      case -2:
        switch (commandQueue[head][0]) {
          case TYPE_PRESS:
            packetLength = getPressPacket(commandQueue[head][1], commandQueue[head][2], packetBuffer);
            break;
          case TYPE_RELEASE:
            packetLength = getReleasePacket(commandQueue[head][1], commandQueue[head][2], packetBuffer);
            break;
          case TYPE_HOLD:
            // A hold entry uses only the code column, looked up in fixedTable; its state column is
            // ignored.
            packetLength = getFixedPacket(commandQueue[head][1], packetBuffer);
            break;
          default:
            break;
        }
        
        // An entry with no packet or an empty one is still removed below, but sends nothing.
        if (packetLength > 0) {
                          
          outBuffer[2] = (byte) 0xAA;
          outBuffer[3] = (byte) 0x55;
          
                          
          outBuffer[4] = (byte)(packetLength & 255);
          outBuffer[5] = (byte)(packetLength >>> 8 & 255);
                          
                          
          for (int locidx = 0; locidx < packetLength; locidx++) {
            outBuffer[locidx + 6] = packetBuffer[locidx];
          }
          cipherLength = counter.encrypt(outBuffer, 2, outBuffer, 2, packetLength+4);
                           
          System.arraycopy(outBuffer, 2, cipherBuffer, 0, cipherLength);
                           
          cipherLength = cipher.encrypt(
            cipherBuffer,
            cipherLength,
            cipherBuffer);
                           
          System.arraycopy(cipherBuffer, 0, outBuffer, 2, cipherLength);
                           
          
          outBuffer[0] = (byte)(cipherLength & 255);
          outBuffer[1] = (byte)(cipherLength >>> 8 & 255);
          
          
          outBuffer[1] &= 7; 
          outBuffer[1] |= 0x48;
          
          
          sendPacket(outBuffer, cipherLength+2);
        }
        
        // Advance by one with wrap-around: head 255 becomes 0.
        head++;
        if (head == RING_SIZE) {
          head = 0;
        }
        this.queueHead = head;
        
        
        return true;
      // A whole sequence matched: all of its entries leave the queue and no key packet is sent for
      // them.
      default: 
        // command: skip the matched entries
       
        int newHead;
        // Skip with wrap-around: head 254 and a 6-entry sequence give 254 + 6 - 256 = 4 as the new
        // head.
        if ((head + keyMatchers[command].getCount()) >= RING_SIZE) {
          newHead = (head + (keyMatchers[command].getCount() - RING_SIZE));
        } else {
          newHead = head + keyMatchers[command].getCount();
        } 
        this.queueHead = newHead;
        return true;
    }
  }
  
  
  
  

  
  
  /**
   * Builds the two key-sequence matchers from entries staged in commandQueue rows 0 to 5.
   * queueHead and queueTail stay 0, so these rows count as empty and later enqueue calls overwrite
   * them.
   */
  public void initMatchers() {
    byte[] keys = new byte[QUEUE_SIZE];
    
    commandQueue[0][0] = TYPE_PRESS;
    commandQueue[0][1] = 121;
    
    
    commandQueue[1][0] = TYPE_RELEASE;
    commandQueue[1][1] = 121;
    
    commandQueue[2][0] = TYPE_PRESS;
    commandQueue[2][1] = 122;
    
    
    commandQueue[3][0] = TYPE_RELEASE;
    commandQueue[3][1] = 122;
    
    
    commandQueue[4][0] = TYPE_PRESS;
    commandQueue[4][1] = 123;
    
    
    commandQueue[5][0] = TYPE_RELEASE;
    commandQueue[5][1] = 123;
    
    
    keys[0] = 1;
    keys[1] = 2;
    keys[2] = 3;
    // Six entries, a press and a release for each of three codes, tagged with keys 1 to 3; the
    // second matcher below rewrites the same rows with other codes and keys 4 to 6.
    keyMatchers[0] = new KeySequenceMatcher(commandQueue, 6, keys, 3);
    matcherCount++;
  
  
  
  
  
    commandQueue[0][0] = TYPE_PRESS;
    commandQueue[0][1] = 113;
    
    
    commandQueue[1][0] = TYPE_RELEASE;
    commandQueue[1][1] = 113;
    
    
    commandQueue[2][0] = TYPE_PRESS;
    commandQueue[2][1] = 114;
    
    
    commandQueue[3][0] = TYPE_RELEASE;
    commandQueue[3][1] = 114;
    
    
    commandQueue[4][0] = TYPE_PRESS;
    commandQueue[4][1] = 115;
    
    
    commandQueue[5][0] = TYPE_RELEASE;
    commandQueue[5][1] = 115;
    
    
    keys[0] = 4;
    keys[1] = 5;
    keys[2] = 6;
    keyMatchers[1] = new KeySequenceMatcher(commandQueue, 6, keys, 3);
    matcherCount++;
    
  }
  
  
  
  /**
   * Tracks a held scan code. A press of an untracked code takes the first free slot, a repeat
   * restarts the countdown, and a release frees the slot. Returns false for a release of an
   * untracked code or when all 30 slots are in use.
   */
  public boolean updateHeldKey(int flags, int scanCode, int state) {
    int i;
    for (i = 0; i < HOLD_SLOTS; i++) {
      if (heldKeys[i][0] == scanCode) {
        break;
      }
    }
    
    if (i == HOLD_SLOTS) {
      // not found
      if (flags == TYPE_RELEASE) {
        return false;
      }
      for (int j = 0; j < HOLD_SLOTS; j++) {
        if (heldKeys[j][0] == -1) {
          heldKeys[j][0] = scanCode;
          heldKeys[j][1] = state;
          holdCountdown = HOLD_TIMEOUT;
          return true;
        }
      }
      // nowhere to store
      return false;
      
    } else {
      // A repeated press keeps its slot and its first state; either way the timeout restarts.
      if (flags == TYPE_RELEASE) {
        heldKeys[i][0] = -1;
      }
      holdCountdown = HOLD_TIMEOUT;
      return true; 
    }
    
  }
  
  
  
  /**
   * Appends a release entry with state 32 straight into the ring, bypassing enqueue and so
   * BladeServer sequence matching.
   */
  private void queueRelease(int command) {
    int tail = this.queueTail;
    
    commandQueue[tail][0] = TYPE_RELEASE;
    commandQueue[tail][1] = command;
    commandQueue[tail][2] = 32;
    
    tail++;
    
    if (tail == RING_SIZE) {
      tail = 0;
    }
    
    this.queueTail = tail;
  }
  
  
  
  /**
   * Queues a release for each modifier recorded by the last processKeyEvent call, then for the
   * last pressed key unless its value equals one of the six plain modifier codes.
   */
  public void releaseModifiers() {
    if (altPressed) {
      queueRelease(18);
    }
    if (altGraphPressed) {
      queueRelease(RIGHT_ALT);
    }
    if (ctrlPressed) {
      queueRelease(17);
    }
    if (rightCtrlPressed) {
      queueRelease(RIGHT_CONTROL);
    }
    if (shiftPressed) {
      queueRelease(16);
    }
    if (rightShiftPressed) {
      queueRelease(RIGHT_SHIFT);
    }
    
    if (pendingKey != 0) {
      if (pendingKey != 18 && pendingKey != RIGHT_ALT 
          && pendingKey != 17 && pendingKey != RIGHT_CONTROL && pendingKey != 16 && pendingKey != RIGHT_SHIFT) {
        queueRelease(pendingKey);
      }
    }
    
  }
  
  
  
  /**
   * Queues one entry unless BladeServer claims it. Returns true when the entry is queued or
   * claimed, false when the ring is full; then the entry is written into the tail slot, but tail
   * does not advance, so it is not pending.
   */
  private boolean enqueue(int keyEventType, int code, int keyChar) {
    int command;
    
    // Strips the Alt, Ctrl and Shift bits for matching only; the stored entry keeps the unmasked
    // code.
    command = code & 0x1fffffff;

    if (command == FLAG_CODE_V) {
      command = 154;  
    }
    // Bit 0x10000000 of keyChar marks an entry that skips BladeServer.matchSequence, and it is
    // cleared before storing; queueFrame sets it, so frame keys are never claimed.
    if ((keyChar & 0x10000000) == 0) {
      if (BladeServer.getInstance().matchSequence(keyEventType, command)) {
        return true;
      }
    } else {
      keyChar = keyChar & 0xefffffff;
    }
    // Set only for entries BladeServer did not claim and before the full test, so it changes even
    // when the entry is then refused.
    lastKeyCode = command;
    
    
    int tail = this.queueTail;
    commandQueue[tail][0] = keyEventType;
    commandQueue[tail][1] = code;
    commandQueue[tail][2] = keyChar;
    
    tail++;
    
    if (tail == RING_SIZE) {
      tail = 0;
    }
    
    // Moving tail onto head would make the ring look empty, so one slot is left free here.
    if (tail == queueHead) {
      // queue full
      return false;
    }
    
    this.queueTail = tail;
    
    return true;
  }
  
  
  
  /**
   * Applies the same remapping as processKeyEvent for callers holding only a code and a location:
   * numpad Enter and right Control, Alt and Shift get their internal codes, and anything else
   * comes back unchanged.
   */
  static int mapKeyLocation(int originalCode, int keyLoc) {
    int code = originalCode;
    if (originalCode == 10 && keyLoc == KeyEvent.KEY_LOCATION_NUMPAD) {
      code = KEYPAD_ENTER;
    } else if (originalCode == 17 && keyLoc == KeyEvent.KEY_LOCATION_RIGHT) {
      code = RIGHT_CONTROL;
    } else if (originalCode == 18 && keyLoc == KeyEvent.KEY_LOCATION_RIGHT) {
      code = RIGHT_ALT;
    } else if (originalCode == 16 && keyLoc == KeyEvent.KEY_LOCATION_RIGHT) {
      code = RIGHT_SHIFT;
    }
    return code;
  }
  
  /**
   * Inverse of mapKeyLocation: builds a synthetic KeyEvent on the JCs9k instance with id, time and
   * modifiers 0 and key char ' ', turning internal codes back into Java codes plus a location.
   * Control, Alt and Shift passed as plain codes get the left location.
   */
  static KeyEvent createKeyEvent(int type) {

    KeyEvent event;
    JCs9k root = JCs9k.getInstance();
    
    if (type == KEYPAD_ENTER) {
      event = new KeyEvent(root, 0, 0, 0, KeyEvent.VK_ENTER, ' ', KeyEvent.KEY_LOCATION_NUMPAD);
    } else if (type == RIGHT_CONTROL) {
      event = new KeyEvent(root, 0, 0, 0, KeyEvent.VK_CONTROL, ' ', KeyEvent.KEY_LOCATION_RIGHT);
    } else if (type == RIGHT_ALT) {
      event = new KeyEvent(root, 0, 0, 0, KeyEvent.VK_ALT, ' ', KeyEvent.KEY_LOCATION_RIGHT);
    } else if (type == RIGHT_SHIFT) {
      event = new KeyEvent(root, 0, 0, 0, KeyEvent.VK_SHIFT, ' ', KeyEvent.KEY_LOCATION_RIGHT);
    } else if (type == KeyEvent.VK_CONTROL || type == KeyEvent.VK_ALT || type == KeyEvent.VK_SHIFT) {
      event = new KeyEvent(root, 0, 0, 0, type, ' ', KeyEvent.KEY_LOCATION_LEFT);
    } else {
      event = new KeyEvent(root, 0, 0, 0, type, ' ', KeyEvent.KEY_LOCATION_STANDARD);
    }
    
    
    return event;
  }  
  
   
  /**
   * When the settings flag is off, the event is reported as handled and nothing is queued.
   */
  public boolean handleKeyEvent(int type, int code, KeyEvent event, Locale localeObj) {
    
    
    if (!aten.Setting.SettingsRegistry.enabled) {
      return true;
    }
    
    return processKeyEvent(type, code, event, localeObj);
    
  }
  
  
  
  /**
   * Folds the event's modifiers into the code, records modifier state and queues the result.
   * Returns enqueue's result, or on the Windows branch whether handleAltGraphSequence queued
   * rather than held back the event.
   */
  public synchronized boolean processKeyEvent(int type, int originalCode, KeyEvent event, Locale locale) {
    char other = '\0';

    int code = originalCode;
    
    // Without an event, no remapping is done and no modifier flag changes.
    if (event != null) {
      other = event.getKeyChar();

      
      // The event's own key code is rewritten too, so callers holding the event see the internal
      // code after this call.
      if (event.getKeyCode() == 10 && event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
        event.setKeyCode(KEYPAD_ENTER);

        code = KEYPAD_ENTER;
      }
      
      
      
      
      
      
      if (code == 17 && event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
        code = RIGHT_CONTROL;
      } else if (code == 18 && event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
        code = RIGHT_ALT;
      } else if (code == 16 && event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
        code = RIGHT_SHIFT;
      }
      
      
      
      // These five flags are rebuilt for each event, so only the modifiers down in this event end
      // up set.
      altPressed = false;
      ctrlPressed = false;
      shiftPressed = false;
      
      rightCtrlPressed = false;
      rightShiftPressed = false;
      
      // Alt is handled before Control: with both down, code 154 becomes ALT_FLAG and carries
      // FLAG_ALT, so the Control branch no longer sees 154 and FLAG_CODE_V is not chosen.
      if (event.isAltDown() || event.isAltGraphDown()) {
        if (code == 154) {
          code = ALT_FLAG;
        }
        code |= FLAG_ALT; 
        if (event.getKeyLocation() != KeyEvent.KEY_LOCATION_RIGHT && !event.isAltGraphDown()) {
          altPressed = true;
        } else {
          altGraphPressed = true;
        }
      } else {
        altGraphPressed = false;
      }
      
      // Example: Ctrl+Shift with code 19 yields VK_CANCEL | FLAG_CTRL | FLAG_SHIFT, which the
      // packet lookup later masks back to VK_CANCEL.
      if (event.isControlDown()) {
        if (code == 154) {
          code = FLAG_CODE_V;
        }
        if (code == 19) {
          code = KeyEvent.VK_CANCEL;
        }
        code |= FLAG_CTRL;
        if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
          rightCtrlPressed = true;
        } else {
          ctrlPressed = true;
        }
      }
      // The location tested belongs to the event's own key, so an ordinary key held with either
      // Shift sets the left Shift flag.
      if (event.isShiftDown()) {
        code |= FLAG_SHIFT;
        if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
          rightShiftPressed = true;
        } else {
          shiftPressed = true;
        }
      }
      
      
      
      // On Solaris, a release of one of these four keys queues a press first when the last
      // recorded press had a different code, so a press always comes before the release.
      if (type == TYPE_PRESS) {
        // remember the pressed key
        pendingKey = code;
      } else {
        if (JCs9k.isSolaris()) {
          if (originalCode == KeyEvent.VK_BACK_QUOTE ||
              originalCode == KeyEvent.VK_3 ||
              originalCode == KeyEvent.VK_4 ||
              originalCode == KeyEvent.VK_E) {
            
            if (pendingKey != code) {
              enqueue(TYPE_PRESS, code, other);
            }
          }
        }
        pendingKey = 0;
      }
      
      
    }
    
    
    
    // On Windows, when locale is non-null and its toString() is empty, the event goes to
    // handleAltGraphSequence, which queues raw key codes itself; the flagged code computed above
    // is not used then.
    if (JCs9k.isWindows()) {
      if (locale != null) {
        if (locale.toString().equals("")) {
          if (handleAltGraphSequence(type, event) == -1) {
            return false;
          } else {
            return true;
          }
        }
      }
    }
  
    // All other cases queue the computed code with the event's key char, or with key char 0 when
    // there is no event.
    return enqueue(type, code, other);
  }
  
  
  /**
   * Holds back a left Control press to see whether a right Alt press with Control down follows, a
   * pair it queues as a single RIGHT_ALT. Returns -1 when the event was only held back, 0
   * otherwise.
   */
  int handleAltGraphSequence(int type, KeyEvent event) {
    int result = 0;
    if (type == TYPE_PRESS) {
      if (pendingLeftCtrl == -1 
        && event.getKeyCode() == KeyEvent.VK_CONTROL
        && event.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
  
        pendingLeftCtrl = event.getKeyCode();
        result = -1;
      } else {
        // A right Alt press after a held Control press queues only RIGHT_ALT and drops the held
        // press. Any other press first flushes the held Control press, then queues this key,
        // keeping their order.
        if (pendingLeftCtrl != -1 
          && event.getKeyCode() == KeyEvent.VK_ALT
          && event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT
          && event.isControlDown()) {
          enqueue(type, RIGHT_ALT, event.getKeyChar());
          rightAltSeen = true;
        } else {
          if (pendingLeftCtrl != -1) {
            enqueue(type, pendingLeftCtrl, event.getKeyChar());
          }
          enqueue(type, event.getKeyCode(), event.getKeyChar());
        }
        pendingLeftCtrl = -1;
      }
    } else { 
      // release
      
      if (rightAltSeen && event.getKeyCode() == KeyEvent.VK_CONTROL
          && event.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
        // A left Control release after such a pair is held back in pendingRightCtrl; if a left
        // Control press is still held, both press and release are queued at once instead.
        pendingRightCtrl = event.getKeyCode();

        if (pendingLeftCtrl != -1) {
          enqueue(TYPE_PRESS, pendingLeftCtrl, event.getKeyChar());
          enqueue(type, pendingRightCtrl, event.getKeyChar());
          pendingLeftCtrl = -1;
          pendingRightCtrl = -1;
        } else {
          result = -1;
        }

      } else {
        // A right Alt release after a held Control release queues only the RIGHT_ALT release,
        // mirroring the press side. Otherwise any held press and held release are flushed in that
        // order before this event's release.
        if (pendingRightCtrl != -1 
          && event.getKeyCode() == KeyEvent.VK_ALT
          && event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
          enqueue(type, RIGHT_ALT, event.getKeyChar());
          rightAltSeen = false;
        } else {
          if (pendingLeftCtrl != -1) {
            enqueue(TYPE_PRESS, pendingLeftCtrl, event.getKeyChar());
            pendingLeftCtrl = -1;
          }
          if (pendingRightCtrl != -1) {
            enqueue(type, pendingRightCtrl, event.getKeyChar());
          }
          enqueue(type, event.getKeyCode(), event.getKeyChar());
        }
        pendingRightCtrl = -1;
      }
    }
    return result;
  }

  

  

  
  /**
   * Limits how long a partial sequence can block the queue. Example: with a lone entry that starts
   * a sequence and no new input, calls 1 to 51 return -1 and call 52 returns -2, so the entry is
   * sent by itself.
   */
  private int queueWithRetry(int head, int tail) {
    if (matchFailures > 50) {
      matchFailures = 0;
      return -2; // unknown command
    }
    matchFailures++;
    int res = findCommand(head, tail);
    if (res != -1) {
      // no longer waiting for more input, reset the counter
      matchFailures = 0;
    }
    return res;
  }
  
  
  /**
   * Tests each matcher in order against the pending entries. The first full match wins, but a
   * partial match by an earlier matcher stops the search with -1; -2 means no matcher applies.
   */
  private int findCommand(int head, int tail) {
    int i = 0;
    
    int length;
    
    // Pending count across the wrap: head 250 and tail 4 give 4 + 256 - 250 = 10 entries.
    if (head > tail) {
      length = tail + RING_SIZE - head;
    } else {
      length = tail - head;
    }
    for (;i < matcherCount;) {
      switch (keyMatchers[i].matchAt(commandQueue, head, length, RING_SIZE)) {
        case -1:
          return -1;
        case 1:
          return i;
        default:
          i++;
       }
    }
    return -2;
  }
  

  
  private void ignoreState(boolean isDown, int keyCode) {
  }
  
 
  
  /**
   * Copies the press packet for the masked code to the start of buffer and returns its length, or
   * 0 when the code has no entry. A Control press sets its held flag first, so Pause pressed while
   * either Control is held uses the VK_CANCEL packet; state is unused.
   */
  public int getPressPacket(int cacheID, int state, byte[] buffer) {
    int command = cacheID & 0x1fffffff;
    
    if (command == RIGHT_CONTROL) {
      rightControlHeld = true;
    }
    if (command == KeyEvent.VK_CONTROL) {
      controlHeld = true;
    }
    if (command == KeyEvent.VK_PAUSE && (rightControlHeld || controlHeld)) {
      command = KeyEvent.VK_CANCEL;
    } 
      
    byte[] packet = (byte[])pressPackets.get(new Integer(command));
    if (packet == null) return 0;
    
    System.arraycopy(packet, 0, buffer, 0, packet.length);
    
    return packet.length;
  }
  
  
  /**
   * Release counterpart: the held flag is cleared before the Pause test, so releasing Control and
   * then Pause sends the plain Pause release.
   */
  public int getReleasePacket(int cacheID, int state, byte[] buffer) {

    int command = cacheID & 0x1fffffff;
    if (command == RIGHT_CONTROL) {
      rightControlHeld = false;
    }
    if (command == KeyEvent.VK_CONTROL) {
      controlHeld = false;
    }
    if (command == KeyEvent.VK_PAUSE && (rightControlHeld || controlHeld)) {
      command = KeyEvent.VK_CANCEL;
    }
    byte[] packet = (byte[])KeyEventSender.releasePackets.get(new Integer(command));
    
    if (packet == null) return 0;
    
    System.arraycopy(packet, 0, buffer, 0, packet.length);
    
    return packet.length;
  }
  
  

  
  
  
  /**
   * Builds the combination packets and keys them in fixedTable. The fourth entry stays the empty
   * array, so its code maps to a zero-length packet and sends nothing.
   */
  void initFixedPackets() {
    // the built viewer's key combinations (KeyStateMachine.sendCombo): Ctrl+Alt+Delete, Ctrl+Esc
    // and Alt+Tab, the keys pressed in order, then released in order
    fixedPackets[0] = comboPacket(new int[] {17, 18, 127});
    fixedPackets[1] = comboPacket(new int[] {17, 27});
    fixedPackets[2] = comboPacket(new int[] {18, 9});
    fixedTable.put(new Integer(ALT_GRAPH_FLAG), fixedPackets[0]);
    fixedTable.put(new Integer(STATE_CODE_X), fixedPackets[1]);
    fixedTable.put(new Integer(EXTRA_FLAG_64), fixedPackets[2]);
    fixedTable.put(new Integer(EXTRA_FLAG_128), fixedPackets[3]);
  }
  
  /**
   * Concatenates table packets: the press packets of the keys in order, then their release packets
   * in the same order. If each key packet is 3 bytes, Ctrl+Alt+Delete gives 6 × 3 = 18 bytes.
   */
  private byte[] comboPacket(int[] keys) {
    byte[] packet = new byte[0];
    for (int i = 0; i < 2 * keys.length; i++) {
      byte[] key = (byte[]) (i < keys.length ? pressPackets : releasePackets).get(new Integer(keys[i % keys.length]));
      byte[] longer = new byte[packet.length + key.length];
      System.arraycopy(packet, 0, longer, 0, packet.length);
      System.arraycopy(key, 0, longer, packet.length, key.length);
      packet = longer;
    }
    return packet;
  }

  /**
   * Copies a combination packet to the start of buffer; returns 0 for a code with no combination.
   */
  public int getFixedPacket(int cacheID, byte[] buffer) {
    byte[] packet = (byte[])fixedTable.get(new Integer(cacheID));
    if (packet == null) return 0;
    
    System.arraycopy(packet, 0, buffer, 0, packet.length);
    return packet.length;
  }
  
  /**
   * Same as getFixedPacket, but copies to the given offset so several packets can be placed in one
   * buffer.
   */
  int copyFixedPacket(int cacheID, byte[] buffer, int bufferOffset) {
    int len;
    byte[] packet = (byte[])fixedTable.get(new Integer(cacheID));
    if (packet == null) return 0;
    
    System.arraycopy(packet, 0, buffer, bufferOffset, packet.length);
    len = packet.length;

    return len;
  }
  
  

  
  /**
   * Writes a code's press packet and then its release packet at bufferOffset and returns the total
   * length. It uses the same lookups, so Control and Pause state change as for a real key. A code
   * with no packets adds 0 bytes.
   */
  int copyBothPackets(int code, byte[] buffer, int bufferOffset) {
    
    byte[] bigBuffer = new byte[10];
    int actualDataLen = getPressPacket(code, 0x00, bigBuffer);
    System.arraycopy(bigBuffer, 0, buffer, bufferOffset, actualDataLen);
    
    int len = actualDataLen;
    actualDataLen = getReleasePacket(code, 0x00, bigBuffer);
    System.arraycopy(bigBuffer, 0, buffer, bufferOffset + len, actualDataLen);
    
    len += actualDataLen;
    return len;
  }
  
  
  /**
   * Queues the frame's first depth slots in order: mark 402 queues a release, any other mark a
   * press. Key char 0x10000001 makes enqueue skip BladeServer matching and store 1.
   */
  synchronized void queueFrame(ScanFrame frame) {
    int j;
    for (int i = 0;i < frame.depth;i++) {
      j = 0;
      if (frame.marks[i] == 402)
        j = 1;
      enqueue(j, frame.slots[i], 0x10000001);
    } 
  }
  
  
  /**
   * putPacket fills each empty array from KeyCodeTable; a code the table does not know keeps its
   * empty packet and sends nothing.
   */
  private void initPressPackets() {
    // packets sent when a key is pressed
    this.putPacket(pressPackets, 192, new byte[]{});
    this.putPacket(pressPackets, 49, new byte[]{});
    this.putPacket(pressPackets, 50, new byte[]{});
    this.putPacket(pressPackets, 51, new byte[]{});
    this.putPacket(pressPackets, 52, new byte[]{});
    this.putPacket(pressPackets, 53, new byte[]{});
    this.putPacket(pressPackets, 54, new byte[]{});
    this.putPacket(pressPackets, 55, new byte[]{});
    this.putPacket(pressPackets, 56, new byte[]{});
    this.putPacket(pressPackets, 57, new byte[]{});
    this.putPacket(pressPackets, 48, new byte[]{});
    this.putPacket(pressPackets, 45, new byte[]{});
    this.putPacket(pressPackets, 61, new byte[]{});
    this.putPacket(pressPackets, 8, new byte[]{});
    this.putPacket(pressPackets, 9, new byte[]{});
    this.putPacket(pressPackets, 81, new byte[]{});
    this.putPacket(pressPackets, 87, new byte[]{});
    this.putPacket(pressPackets, 69, new byte[]{});
    this.putPacket(pressPackets, 82, new byte[]{});
    this.putPacket(pressPackets, 84, new byte[]{});
    this.putPacket(pressPackets, 89, new byte[]{});
    this.putPacket(pressPackets, 85, new byte[]{});
    this.putPacket(pressPackets, 73, new byte[]{});
    this.putPacket(pressPackets, 79, new byte[]{});
    this.putPacket(pressPackets, 80, new byte[]{});
    this.putPacket(pressPackets, 20, new byte[]{});
    this.putPacket(pressPackets, 65, new byte[]{});
    this.putPacket(pressPackets, 83, new byte[]{});
    this.putPacket(pressPackets, 68, new byte[]{});
    this.putPacket(pressPackets, 70, new byte[]{});
    this.putPacket(pressPackets, 71, new byte[]{});
    this.putPacket(pressPackets, 72, new byte[]{});
    this.putPacket(pressPackets, 74, new byte[]{});
    this.putPacket(pressPackets, 75, new byte[]{});
    this.putPacket(pressPackets, 76, new byte[]{});
    this.putPacket(pressPackets, 59, new byte[]{});
    this.putPacket(pressPackets, 222, new byte[]{});
    this.putPacket(pressPackets, 10, new byte[]{});
    this.putPacket(pressPackets, KEYPAD_ENTER, new byte[]{});
    this.putPacket(pressPackets, 16, new byte[]{});
    this.putPacket(pressPackets, RIGHT_SHIFT, new byte[]{});
    this.putPacket(pressPackets, 90, new byte[]{});
    this.putPacket(pressPackets, 88, new byte[]{});
    this.putPacket(pressPackets, 67, new byte[]{});
    this.putPacket(pressPackets, 86, new byte[]{});
    this.putPacket(pressPackets, 66, new byte[]{});
    this.putPacket(pressPackets, 78, new byte[]{});
    this.putPacket(pressPackets, 77, new byte[]{});
    this.putPacket(pressPackets, 44, new byte[]{});
    this.putPacket(pressPackets, 46, new byte[]{});
    this.putPacket(pressPackets, 47, new byte[]{});
    this.putPacket(pressPackets, 17, new byte[]{});
    this.putPacket(pressPackets, RIGHT_CONTROL, new byte[]{});
    this.putPacket(pressPackets, 18, new byte[]{});
    this.putPacket(pressPackets, RIGHT_ALT, new byte[]{});
    this.putPacket(pressPackets, 65406, new byte[]{});
    this.putPacket(pressPackets, 32, new byte[]{});
    this.putPacket(pressPackets, 155, new byte[]{});
    this.putPacket(pressPackets, 36, new byte[]{});
    this.putPacket(pressPackets, 33, new byte[]{});
    this.putPacket(pressPackets, 127, new byte[]{});
    this.putPacket(pressPackets, 35, new byte[]{});
    this.putPacket(pressPackets, 34, new byte[]{});
    this.putPacket(pressPackets, 37, new byte[]{});
    this.putPacket(pressPackets, 39, new byte[]{});
    this.putPacket(pressPackets, 38, new byte[]{});
    this.putPacket(pressPackets, 40, new byte[]{});
    this.putPacket(pressPackets, 144, new byte[]{});
    this.putPacket(pressPackets, 96, new byte[]{});
    this.putPacket(pressPackets, 97, new byte[]{});
    this.putPacket(pressPackets, 98, new byte[]{});
    this.putPacket(pressPackets, 99, new byte[]{});
    this.putPacket(pressPackets, 100, new byte[]{});
    this.putPacket(pressPackets, 101, new byte[]{});
    this.putPacket(pressPackets, 102, new byte[]{});
    this.putPacket(pressPackets, 103, new byte[]{});
    this.putPacket(pressPackets, 104, new byte[]{});
    this.putPacket(pressPackets, 105, new byte[]{});
    this.putPacket(pressPackets, 225, new byte[]{});
    this.putPacket(pressPackets, 226, new byte[]{});
    this.putPacket(pressPackets, 227, new byte[]{});
    this.putPacket(pressPackets, 224, new byte[]{});
    this.putPacket(pressPackets, 107, new byte[]{});
    this.putPacket(pressPackets, 109, new byte[]{});
    this.putPacket(pressPackets, 106, new byte[]{});
    this.putPacket(pressPackets, 111, new byte[]{});
    this.putPacket(pressPackets, 12, new byte[]{});
    this.putPacket(pressPackets, 110, new byte[]{});
    this.putPacket(pressPackets, 27, new byte[]{});
    this.putPacket(pressPackets, 112, new byte[]{});
    this.putPacket(pressPackets, 113, new byte[]{});
    this.putPacket(pressPackets, 114, new byte[]{});
    this.putPacket(pressPackets, 115, new byte[]{});
    this.putPacket(pressPackets, 116, new byte[]{});
    this.putPacket(pressPackets, 117, new byte[]{});
    this.putPacket(pressPackets, 118, new byte[]{});
    this.putPacket(pressPackets, 119, new byte[]{});
    this.putPacket(pressPackets, 120, new byte[]{});
    this.putPacket(pressPackets, 121, new byte[]{});
    this.putPacket(pressPackets, 122, new byte[]{});
    this.putPacket(pressPackets, 123, new byte[]{});
    this.putPacket(pressPackets, 145, new byte[]{});
    this.putPacket(pressPackets, 3, new byte[]{});
    this.putPacket(pressPackets, 19, new byte[]{});
    this.putPacket(pressPackets, 234, new byte[]{});
    this.putPacket(pressPackets, 3733, new byte[]{});
    this.putPacket(pressPackets, 232, new byte[]{});
    this.putPacket(pressPackets, 236, new byte[]{});
    this.putPacket(pressPackets, 229, new byte[]{});
    this.putPacket(pressPackets, 230, new byte[]{});
    this.putPacket(pressPackets, 178, new byte[]{});
    this.putPacket(pressPackets, 235, new byte[]{});
    this.putPacket(pressPackets, 161, new byte[]{});
    this.putPacket(pressPackets, 223, new byte[]{});
    this.putPacket(pressPackets, 244, new byte[]{});
    this.putPacket(pressPackets, 29, new byte[]{});
    this.putPacket(pressPackets, 28, new byte[]{});
    this.putPacket(pressPackets, 241, new byte[]{});
    this.putPacket(pressPackets, 242, new byte[]{});
    this.putPacket(pressPackets, 514, new byte[]{});
    this.putPacket(pressPackets, 30, new byte[]{});
    this.putPacket(pressPackets, 512, new byte[]{});
    this.putPacket(pressPackets, 513, new byte[]{});
    this.putPacket(pressPackets, 240, new byte[]{});
    this.putPacket(pressPackets, MACRO_KEY_CODE, new byte[]{});
    this.putPacket(pressPackets, ISO_LESS_GREATER, new byte[]{});
    this.putPacket(pressPackets, 153, new byte[]{});
    this.putPacket(pressPackets, LEFT_WINDOWS, new byte[]{});
    this.putPacket(pressPackets, RIGHT_WINDOWS, new byte[]{});
    this.putPacket(pressPackets, PRESS_MASK_CODE, new byte[]{});
    this.putPacket(pressPackets, NUMPAD_ENTER_CODE, new byte[]{});
    this.putPacket(pressPackets, KP_ENTER_CODE, new byte[]{});
    this.putPacket(pressPackets, ALT_RIGHT_CODE, new byte[]{});
    this.putPacket(pressPackets, 91, new byte[]{});
    this.putPacket(pressPackets, BIG_NUMBER_CODE, new byte[]{});
    this.putPacket(pressPackets, 93, new byte[]{});
    this.putPacket(pressPackets, CONTROL_RIGHT_CODE, new byte[]{});
    this.putPacket(pressPackets, 92, new byte[]{});
    this.putPacket(pressPackets, IMPORT_MACRO_CODE, new byte[]{});
    this.putPacket(pressPackets, 154, new byte[]{});
    this.putPacket(pressPackets, ALT_FLAG, new byte[]{});
    this.putPacket(pressPackets, FLAG_CODE_V, new byte[]{});
    this.putPacket(pressPackets, 263, new byte[]{});
    this.putPacket(pressPackets, MOD_NONE_CODE, new byte[]{});
    
  }
  
  

  
  /**
   * putPacket writes 1 as the first byte of packets built here; a code's release packet comes only
   * from this table, separate from its press packet.
   */
  private void initReleasePackets() {

    // packets sent when a key is released
    this.putPacket(releasePackets, 192, new byte[]{});
    this.putPacket(releasePackets, 49, new byte[]{});
    this.putPacket(releasePackets, 50, new byte[]{});
    this.putPacket(releasePackets, 51, new byte[]{});
    this.putPacket(releasePackets, 52, new byte[]{});
    this.putPacket(releasePackets, 53, new byte[]{});
    this.putPacket(releasePackets, 54, new byte[]{});
    this.putPacket(releasePackets, 55, new byte[]{});
    this.putPacket(releasePackets, 56, new byte[]{});
    this.putPacket(releasePackets, 57, new byte[]{});
    this.putPacket(releasePackets, 48, new byte[]{});
    this.putPacket(releasePackets, 45, new byte[]{});
    this.putPacket(releasePackets, 61, new byte[]{});
    this.putPacket(releasePackets, 8, new byte[]{});
    this.putPacket(releasePackets, 9, new byte[]{});
    this.putPacket(releasePackets, 81, new byte[]{});
    this.putPacket(releasePackets, 87, new byte[]{});
    this.putPacket(releasePackets, 69, new byte[]{});
    this.putPacket(releasePackets, 82, new byte[]{});
    this.putPacket(releasePackets, 84, new byte[]{});
    this.putPacket(releasePackets, 89, new byte[]{});
    this.putPacket(releasePackets, 85, new byte[]{});
    this.putPacket(releasePackets, 73, new byte[]{});
    this.putPacket(releasePackets, 79, new byte[]{});
    this.putPacket(releasePackets, 80, new byte[]{});
    this.putPacket(releasePackets, 20, new byte[]{});
    this.putPacket(releasePackets, 65, new byte[]{});
    this.putPacket(releasePackets, 83, new byte[]{});
    this.putPacket(releasePackets, 68, new byte[]{});
    this.putPacket(releasePackets, 70, new byte[]{});
    this.putPacket(releasePackets, 71, new byte[]{});
    this.putPacket(releasePackets, 72, new byte[]{});
    this.putPacket(releasePackets, 74, new byte[]{});
    this.putPacket(releasePackets, 75, new byte[]{});
    this.putPacket(releasePackets, 76, new byte[]{});
    this.putPacket(releasePackets, 59, new byte[]{});
    this.putPacket(releasePackets, 222, new byte[]{});
    this.putPacket(releasePackets, 10, new byte[]{});
    this.putPacket(releasePackets, KEYPAD_ENTER, new byte[]{});
    this.putPacket(releasePackets, 16, new byte[]{});
    this.putPacket(releasePackets, RIGHT_SHIFT, new byte[]{});
    this.putPacket(releasePackets, 90, new byte[]{});
    this.putPacket(releasePackets, 88, new byte[]{});
    this.putPacket(releasePackets, 67, new byte[]{});
    this.putPacket(releasePackets, 86, new byte[]{});
    this.putPacket(releasePackets, 66, new byte[]{});
    this.putPacket(releasePackets, 78, new byte[]{});
    this.putPacket(releasePackets, 77, new byte[]{});
    this.putPacket(releasePackets, 44, new byte[]{});
    this.putPacket(releasePackets, 46, new byte[]{});
    this.putPacket(releasePackets, 47, new byte[]{});
    this.putPacket(releasePackets, 17, new byte[]{});
    this.putPacket(releasePackets, RIGHT_CONTROL, new byte[]{});
    this.putPacket(releasePackets, 18, new byte[]{});
    this.putPacket(releasePackets, RIGHT_ALT, new byte[]{});
    this.putPacket(releasePackets, 65406, new byte[]{});
    this.putPacket(releasePackets, 32, new byte[]{});
    this.putPacket(releasePackets, 155, new byte[]{});
    this.putPacket(releasePackets, 36, new byte[]{});
    this.putPacket(releasePackets, 33, new byte[]{});
    this.putPacket(releasePackets, 127, new byte[]{});
    this.putPacket(releasePackets, 35, new byte[]{});
    this.putPacket(releasePackets, 34, new byte[]{});
    this.putPacket(releasePackets, 37, new byte[]{});
    this.putPacket(releasePackets, 39, new byte[]{});
    this.putPacket(releasePackets, 38, new byte[]{});
    this.putPacket(releasePackets, 40, new byte[]{});
    this.putPacket(releasePackets, 144, new byte[]{});
    this.putPacket(releasePackets, 96, new byte[]{});
    this.putPacket(releasePackets, 97, new byte[]{});
    this.putPacket(releasePackets, 98, new byte[]{});
    this.putPacket(releasePackets, 99, new byte[]{});
    this.putPacket(releasePackets, 100, new byte[]{});
    this.putPacket(releasePackets, 101, new byte[]{});
    this.putPacket(releasePackets, 102, new byte[]{});
    this.putPacket(releasePackets, 103, new byte[]{});
    this.putPacket(releasePackets, 104, new byte[]{});
    this.putPacket(releasePackets, 105, new byte[]{});
    this.putPacket(releasePackets, 225, new byte[]{});
    this.putPacket(releasePackets, 226, new byte[]{});
    this.putPacket(releasePackets, 227, new byte[]{});
    this.putPacket(releasePackets, 224, new byte[]{});
    this.putPacket(releasePackets, 107, new byte[]{});
    this.putPacket(releasePackets, 109, new byte[]{});
    this.putPacket(releasePackets, 106, new byte[]{});
    this.putPacket(releasePackets, 111, new byte[]{});
    this.putPacket(releasePackets, 12, new byte[]{});
    this.putPacket(releasePackets, 110, new byte[]{});
    this.putPacket(releasePackets, 27, new byte[]{});
    this.putPacket(releasePackets, 112, new byte[]{});
    this.putPacket(releasePackets, 113, new byte[]{});
    this.putPacket(releasePackets, 114, new byte[]{});
    this.putPacket(releasePackets, 115, new byte[]{});
    this.putPacket(releasePackets, 116, new byte[]{});
    this.putPacket(releasePackets, 117, new byte[]{});
    this.putPacket(releasePackets, 118, new byte[]{});
    this.putPacket(releasePackets, 119, new byte[]{});
    this.putPacket(releasePackets, 120, new byte[]{});
    this.putPacket(releasePackets, 121, new byte[]{});
    this.putPacket(releasePackets, 122, new byte[]{});
    this.putPacket(releasePackets, 123, new byte[]{});
    this.putPacket(releasePackets, 145, new byte[]{});
    this.putPacket(releasePackets, 3, new byte[]{});
    this.putPacket(releasePackets, 19, new byte[]{});
    this.putPacket(releasePackets, 234, new byte[]{});
    this.putPacket(releasePackets, 233, new byte[]{});
    this.putPacket(releasePackets, 232, new byte[]{});
    this.putPacket(releasePackets, 236, new byte[]{});
    this.putPacket(releasePackets, 229, new byte[]{});
    this.putPacket(releasePackets, 230, new byte[]{});
    this.putPacket(releasePackets, 178, new byte[]{});
    this.putPacket(releasePackets, 235, new byte[]{});
    this.putPacket(releasePackets, 161, new byte[]{});
    this.putPacket(releasePackets, 223, new byte[]{});
    this.putPacket(releasePackets, 244, new byte[]{});
    this.putPacket(releasePackets, 29, new byte[]{});
    this.putPacket(releasePackets, 28, new byte[]{});
    this.putPacket(releasePackets, 241, new byte[]{});
    this.putPacket(releasePackets, 242, new byte[]{});
    this.putPacket(releasePackets, 514, new byte[]{});
    this.putPacket(releasePackets, 30, new byte[]{});
    this.putPacket(releasePackets, 512, new byte[]{});
    this.putPacket(releasePackets, 513, new byte[]{});
    this.putPacket(releasePackets, 240, new byte[]{});
    this.putPacket(releasePackets, MACRO_KEY_CODE, new byte[]{});
    this.putPacket(releasePackets, ISO_LESS_GREATER, new byte[]{});
    this.putPacket(releasePackets, 153, new byte[]{});
    this.putPacket(releasePackets, LEFT_WINDOWS, new byte[]{});
    this.putPacket(releasePackets, RIGHT_WINDOWS, new byte[]{});
    this.putPacket(releasePackets, PRESS_MASK_CODE, new byte[]{});
    this.putPacket(releasePackets, NUMPAD_ENTER_CODE, new byte[]{});
    this.putPacket(releasePackets, KP_ENTER_CODE, new byte[]{});
    this.putPacket(releasePackets, ALT_RIGHT_CODE, new byte[]{});
    this.putPacket(releasePackets, 91, new byte[]{});
    this.putPacket(releasePackets, BIG_NUMBER_CODE, new byte[]{});
    this.putPacket(releasePackets, 93, new byte[]{});
    this.putPacket(releasePackets, CONTROL_RIGHT_CODE, new byte[]{});
    this.putPacket(releasePackets, 92, new byte[]{});
    this.putPacket(releasePackets, IMPORT_MACRO_CODE, new byte[]{});
    this.putPacket(releasePackets, 154, new byte[]{});
    this.putPacket(releasePackets, ALT_FLAG, new byte[]{});
    this.putPacket(releasePackets, FLAG_CODE_V, new byte[]{});
    this.putPacket(releasePackets, 65312, new byte[]{});
  }
  

  
}
