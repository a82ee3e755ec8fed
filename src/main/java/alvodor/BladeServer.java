/*
 * Matches incoming key events against configured key sequences and builds key macros from them.
 * loadSequences turns a comma list of digit strings into StateBlock entries in the shared
 * sequences vector; checkSequence is fed each key event and advances, expires or resets those
 * entries, returning true when one completes; sendKey builds a macro from the first loaded
 * sequence plus typed digits and Enter and hands it to the listener when that is a KeyMapping.
 */
package alvodor;

import java.awt.event.KeyEvent;
import java.util.Vector;

public class BladeServer {

   /**
    * A digit d in a sequence string selects keyCodes[d], so only digits 0 to 6 map to a key; 7, 8
    * or 9 index past the end and throw.
    */
   final int[] keyCodes = new int[] {
      KeyEvent.VK_NUM_LOCK, KeyEvent.VK_SCROLL_LOCK, KeyEvent.VK_CAPS_LOCK,
      KeyEvent.VK_PRINTSCREEN, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT,
      KeyEvent.VK_ALT
   };

   private static BladeServer instance = new BladeServer();

   /**
    * StateBlock entries from loadSequences; checkSequence changes their length, timestamp and
    * dirty fields in place.
    */
   Vector sequences = new Vector();
   Object listener;
   private boolean enabled = false;

   public static BladeServer getInstance() {
      return instance;
   }

   public void setListener(Object listener) {
      this.listener = listener;
   }

   /**
    * The old sequences are cleared first, so a null argument leaves none loaded; trimming makes
    * "151, 111" yield "151" and "111".
    */
   public void loadSequences(String sequences) {
      this.sequences.clear();

      if(sequences == null) {
         return;
      }

      String[] segments = sequences.split(",");

      if(segments == null) {
         return;
      }

      for(int i = 0; i < segments.length; i++) {
         StateBlock sb = buildSequence(segments[i].trim());

         if(sb != null) {
            this.sequences.add(sb);
         }
      }
   }

   public void sendKey(int keyChoice) {
      StateBlock macro = buildKeySequence(keyChoice);

      if(listener instanceof KeyMapping) {
         ((KeyMapping)listener).sendBlock(macro);
      }
   }

   /**
    * Types 0 and 1 become KEY_PRESSED and KEY_RELEASED; other values are compared as given.
    * Returns true when a sequence completes on this event or the event continues one that just
    * completed.
    */
   public boolean checkSequence(int type, int code) {
      if(type == 0) {
         type = KeyEvent.KEY_PRESSED;
      } else if(type == 1) {
         type = KeyEvent.KEY_RELEASED;
      }

      int l = sequences.size();
      boolean sent = false;
      boolean found = false;

      for(int i = 0; i < l; i++) {
         StateBlock s = (StateBlock)sequences.get(i);

         // a partial sequence expires after two seconds without a matching key
         if(s.length > 0 &&
                 (System.currentTimeMillis() - s.timestamp) > 2000) {
            s.length = 0;
            s.timestamp = System.currentTimeMillis();
            s.dirty = false;
         }

         // fold these codes onto the shift, control and alt key codes
         if(code == 18186) {
            code = KeyEvent.VK_SHIFT;
         }

         if(code == 18188) {
            code = KeyEvent.VK_CONTROL;
         }

         if(code == 18187) {
            code = KeyEvent.VK_ALT;
         }

         // Only each sequence's next expected key is compared; a matching key with the wrong event
         // type refreshes the timestamp but does not advance.
         if(s.keys[s.length] == code) {
            found = true;
            s.timestamp = System.currentTimeMillis();

            // A just-completed sequence reports this key as sent without advancing, so the key
            // after completion is swallowed too.
            if(s.dirty) {
               sent = true;
               break;
            }

            if(s.vals[s.length] == type) {
               s.length++;
            }
         }

         // Completion comes one step before capacity, so the final release is not needed. For
         // "151" (capacity 6), press and release Scroll Lock, press and release Shift, then press
         // Scroll Lock makes length 5 and fires; the next Scroll Lock release matches keys[0] with
         // dirty set and is also reported as sent.
         if(s.length == s.capacity - 1) {
            s.length = 0;
            s.dirty = true;
            sent = true;
         }

         if(sent) {
            break;
         }
      }

      // A key no sequence expected resets every sequence whose next key differs, clearing
      // progress, timestamp and dirty flag.
      if(!sent && !found) {
         for(int i = 0; i < l; i++) {
            StateBlock s = (StateBlock)sequences.get(i);

            if(s.keys[s.length] != code) {
               s.length = 0;
               s.timestamp = 0;
               s.dirty = false;
            }
         }
      }

      return sent;
   }

   /**
    * Each character is parsed as one digit and adds a press then a release of keyCodes[digit], so
    * capacity ends at twice the string length; a non-digit throws NumberFormatException.
    */
   private StateBlock buildSequence(String choice) {
      char[] targets = choice.toCharArray();

      if(targets == null) {
         return null;
      }

      StateBlock seq = new StateBlock();
      seq.keys = new int[targets.length * 2];
      seq.vals = new int[targets.length * 2];
      seq.capacity = 0;

      for(int i = 0; i < targets.length; i++) {
         int index =
            Integer.parseInt(targets[i] + "".trim());
         seq.vals[seq.capacity] = KeyEvent.KEY_PRESSED;
         seq.keys[seq.capacity] = keyCodes[index];

         seq.capacity++;
         seq.vals[seq.capacity] = KeyEvent.KEY_RELEASED;
         seq.keys[seq.capacity] = keyCodes[index];

         seq.capacity++;
      }

      seq.length = 0;
      return seq;
   }

   /**
    * Needs at least one loaded sequence, since it copies sequences.get(0). Each decimal digit of
    * keyChoice is added by its character code, which for '0' to '9' equals VK_0 to VK_9, as a
    * press and release, then Enter. With "151" loaded and keyChoice 10: 6 copied entries, 4 for
    * '1' and '0', 2 for Enter, capacity 12.
    */
   private StateBlock buildKeySequence(int keyChoice) {
      StateBlock seq = null;
      StateBlock sel = (StateBlock)sequences.get(0);
      seq = new StateBlock();
      // Room is four times the first sequence's capacity and must hold that capacity plus two
      // entries per digit plus two for Enter.
      seq.keys = new int[sel.capacity * 4];
      seq.vals = new int[sel.capacity * 4];
      seq.capacity = 0;

      for(int i = 0; i < sel.keys.length; i++) {
         seq.keys[seq.capacity] = sel.keys[i];
         seq.vals[seq.capacity] = sel.vals[i];
         seq.capacity++;
      }

      String co = keyChoice + "";
      char[] keys = co.toCharArray();
      int val = KeyEvent.VK_UNDEFINED;

      for(int j = 0; j < keys.length; j++) {
         val = keys[j];
         seq.keys[seq.capacity] = val;
         seq.vals[seq.capacity] = KeyEvent.KEY_PRESSED;
         seq.capacity++;

         seq.keys[seq.capacity] = val;
         seq.vals[seq.capacity] = KeyEvent.KEY_RELEASED;
         seq.capacity++;
      }

      seq.keys[seq.capacity] = KeyEvent.VK_ENTER;
      seq.vals[seq.capacity] = KeyEvent.KEY_PRESSED;
      seq.capacity++;

      seq.keys[seq.capacity] = KeyEvent.VK_ENTER;
      seq.vals[seq.capacity] = KeyEvent.KEY_RELEASED;
      seq.capacity++;

      return seq;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * No listener is set here, so sendKey builds the macro but the instanceof check keeps it from
    * being sent.
    */
   public static void main(String[] args) {
      BladeServer.getInstance().loadSequences("151, 111");
      BladeServer.getInstance().sendKey(10);
   }

}
