/*
 * Watches key events for hotkey byte sequences taken from MacroManager's packet entries and runs
 * the matching macro. toKeyCode has KeyMacroPlayer turn each event into HID bytes and feeds them
 * through matchHotkey, matchKeyBytes and matchSequence, which advance a per-entry offset. A full
 * match runs the packet. A partial match holds a copy of the event and starts a two-second timer.
 * No match replays the held events through the soft keyboard panel. The timer fires
 * FlushTimerListener, which calls flushPending, so held events are released if a sequence stalls.
 */
package aten.Macro;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Timer;

import aten.CC2000Client.CC2000ClientHandler;
import aten.OSDToolBar.SoftKeyboardManager;
import unnamed.PacketEntry;

//this component is for looking for key macros
public class KeyMacroMatcher extends Component implements aten.Setting.KeyEventFilter
{
	//lock timeout macro macthing
	private javax.swing.Timer timer;
	/**
	 * getInstance creates this on first call, without synchronization.
	 */
	private static KeyMacroMatcher instance = null;
	//save unmatched key events, and set a timer;
	//if no more event can be matched after timeout, fire these events, and reset state.
	Vector pendingEvents = new Vector();
	/**
	 * Refreshed from MacroManager on every matchKeyBytes call; matchHotkey resets its entries on
	 * timeout or mismatch.
	 */
	Vector macroEntries = null;
	//time of the first key of a partial match
	long lastKeyTime = 0;

	/**
	 * Counts completed hotkey matches for the whole class; it is only ever incremented.
	 */
	static int matchCount = 0;

	/**
	 * flushPending passes MODE_PRESS for both pressed and released events and tells them apart
	 * with dispatchKey's last argument, true for pressed.
	 */
	public static final int MODE_PRESS = 0;
	public static final int MODE_RELEASE = 1;
	public static final int MODE_OTHER = 2;

	public static KeyMacroMatcher getInstance()
	{
		if (instance == null)
			instance = new KeyMacroMatcher();
		return instance;
	}

	private KeyMacroMatcher()
	{
		// The two-second delay matches the timeout checked in matchHotkey.
		timer = new Timer(2000, new FlushTimerListener(this));
	}

	/**
	 * Replays held events in arrival order, then empties the list. Stopping the timer first keeps
	 * the repeating Swing Timer from firing again. Events that are neither pressed nor released
	 * are dropped.
	 */
	synchronized void flushPending()
	{
		timer.stop();
		int size = pendingEvents.size();
		for (int i=0; i<size; i++)
		{
			KeyEvent e = (KeyEvent) pendingEvents.get(i);
			if (e.getID() == KeyEvent.KEY_PRESSED)
				SoftKeyboardManager.getInstance().panel.dispatchKey(this, MODE_PRESS, e.getKeyCode(), e.getKeyChar(), e.getKeyLocation(), true);
			else if (e.getID() == KeyEvent.KEY_RELEASED)
				SoftKeyboardManager.getInstance().panel.dispatchKey(this, MODE_PRESS, e.getKeyCode(), e.getKeyChar(), e.getKeyLocation(), false);
		}
		pendingEvents.clear();
	}

	@Override
	public int toKeyCode(KeyEvent e)
	{
		// Only releases use MODE_RELEASE; every other event type is matched as a press.
		int flag = 0;
		if (e.getID() == KeyEvent.KEY_RELEASED) flag = 1;
		int id = matchHotkey(flag,e);
        CC2000ClientHandler.getInstance().showText(0, "flag:" + flag + ",e:" + e );
        CC2000ClientHandler.getInstance().showText(0, "doSearchHotkey:" + id );
		// A non-negative id is a packet index: the held prefix keys are discarded rather than
		// replayed, the packet runs, and 1 is returned.
		if (id >= 0)
		{
			pendingEvents.clear();
			timer.stop();
			MacroManager mgr = MacroManager.getInstance();
			mgr.runPacket(id);
			lastKeyTime = 0;
			return 1;
		}
		// -2 means a partial match, so a copy of the event is held and the timer started, letting
		// flushPending replay it if no key completes the sequence.
		if (id == -2)
		{
			//save the key event, also reuse it.
			KeyEvent newEvent = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
			pendingEvents.add(newEvent);
			timer.start();
			return 1;
		}
		// no match; replay the saved events.
		flushPending();
		// On this path the held events have already been replayed before 0 is returned.
		return 0;
	}

	@Override
	public KeyEvent normalizeKeyEvent(KeyEvent e)
	{
		MacroManager mgr = MacroManager.getInstance();

		int modifiers = e.getModifiers();
		int code = KeyEvent.VK_UNDEFINED;
		boolean needNew = false;
		// The configured substitute Alt key becomes VK_ALT. Only pressed events gain
		// ALT_DOWN_MASK; releases keep their modifiers.
		if (e.getKeyCode() == mgr.getSubstituteAltCode() && e.getKeyLocation() == mgr.getSubstituteAltLocation())
		{
			needNew = true;
			code = KeyEvent.VK_ALT;
			if (e.getID() == KeyEvent.KEY_PRESSED)
				modifiers = modifiers | InputEvent.ALT_DOWN_MASK;
		}
		// Checked after Alt, so a key configured as both substitutes ends up as Ctrl.
		if (e.getKeyCode() == mgr.getSubstituteCtrlCode() && e.getKeyLocation() == mgr.getSubstituteCtrlLocation())
		{
			needNew = true;
			code = KeyEvent.VK_CONTROL;
			if (e.getID() == KeyEvent.KEY_PRESSED)
				modifiers = modifiers | InputEvent.CTRL_DOWN_MASK;
		}
		// The rebuilt event has a blank key char and left location; an event matching neither
		// substitute is returned unchanged.
		if (needNew)
			e = new KeyEvent((Component) e.getSource(), e.getID(), e.getWhen(), modifiers, code, ' ', KeyEvent.KEY_LOCATION_LEFT);

		return e;
	}

	//macroEntries<PacketEntry>
	int matchHotkey(int flag, KeyEvent e)
	{
	    // -1 means no match, -2 a partial match, and any value >= 0 the index of a matched packet.
	    int result = -1;
	    // One-key buffer whose second byte stays 0, because matchSequence stops scanning at the
	    // first 0 byte.
	    byte[] bytes = new byte[2];
	    bytes[1] = 0;
	    int len;
	    byte[] hid = new byte[128];
	    int substituteKeyCode = 0;

	    int keyCode = e.getKeyCode();
	    if (flag == MODE_PRESS)
	    	len =  KeyMacroPlayer.getInstance().getPressedData(keyCode, substituteKeyCode, hid);
	    else
	    	len =  KeyMacroPlayer.getInstance().getReleasedData(keyCode, substituteKeyCode, hid);

	    // A partial match older than two seconds is dropped before this key is tried, so the key
	    // is matched from the start of every sequence.
	    if (lastKeyTime != 0)
	    {
	    	long timeout = System.currentTimeMillis() - lastKeyTime;
	    	if (timeout > 2000)
	    	{
	    		//reset match if timed out
	    		lastKeyTime = 0;
	    		for (int j=0; j<macroEntries.size(); j++)
	    		{
	    			PacketEntry p = (PacketEntry) macroEntries.get(j);
	    			p.reset();
	    		}
	    	}
	    }

	    // Bytes are matched one at a time. A full match returns at once; otherwise the last byte's
	    // result is returned.
	    for(int i=0;i<len;i++)

	    {	    	
	    	bytes[0]= hid[i] ; 

	    	switch(result=matchKeyBytes(bytes))
	    	{
        	// No entry matched this byte, so the sequence start time and every entry are reset.
        	case -1:
        		lastKeyTime = 0;
 	    		for (int j=0; macroEntries != null && j<macroEntries.size(); j++)
 	    		{
 	    			PacketEntry p = (PacketEntry) macroEntries.get(j);
 	    			p.reset();
 	    		}
        		break;
        	case -2:
        		// The time is set only at the first byte of a partial match, so the two-second
        		// limit spans the whole sequence.
        		if (lastKeyTime == 0) lastKeyTime = System.currentTimeMillis();
        		break;
        	default:
        		// For example, a sequence begun at 1000 ms and completed at 3500 ms gives 2500 >
        		// 2000, so the entries are reset and -1 is returned instead of the index. On
        		// success lastKeyTime stays set; toKeyCode clears it.
        		long interval = (lastKeyTime == 0) ? 0 : System.currentTimeMillis() - lastKeyTime;
        		if (interval > 2000)
        		{
        			//reset match if timed out
        			lastKeyTime = 0;
    	    		for (int j=0; j<macroEntries.size(); j++)
    	    		{
    	    			PacketEntry p = (PacketEntry) macroEntries.get(j);
    	    			p.reset();
    	    		}
        			result = -1;
        			return result;
        		}
        		matchCount++;
        		return result;
        	}

	    }

	    return result;
	}//matchHotkey(int flag,KeyEvent e)

	int matchKeyBytes(byte[] hid)
	{
		int result = -1;

		MacroManager mgr = MacroManager.getInstance();
		// Re-read on every byte, so matching always uses MacroManager's current list.
		macroEntries = mgr.getPackets();
		if (macroEntries == null || macroEntries.size() == 0)
			return result;

		int len = 0;
		int id = -1;

		// Every entry advances its own offset on the same byte, so several sequences can be partly
		// matched at once; the first full, valid match in list order wins.
		for (int i=0; i<macroEntries.size(); i++)
		{
			PacketEntry p = (PacketEntry) macroEntries.get(i);
			len = matchSequence(p, hid, p.offset);
			if (len == 0)
			{
				//this entry does not match from beginning; reset
				p.reset();
			}
			else
			{
				result = -2;
				p.offset = len;
				//check for full sequence
				if (p.offset == p.payload[0])
				{
					// p.size holds the unsigned sum of matched bytes, and its low 8 bits must
					// equal payload[1]. For example, keys 0x04 and 0x05 need payload[1] == 9;
					// otherwise the entry is reset without a hit.
					if ((p.size & 0xff) == (p.payload[1] & 0xff))
					{
						//hit
						id = macroEntries.indexOf(p);
						p.reset();
						break;	//search no further.
					}
					else
						p.reset();
				}//if full sequence
			}//end if len != 0
		}//end for
		// Partial matches without a hit leave result at -2.
		if (id != -1)
		{
			result = id;
		}
		return result;
	}

	//keys[0] holds the sequence length, keys[1] its checksum; key bytes start at index 2
	int matchSequence(PacketEntry p, byte[] hid, int offset)
	{
		// Returns p's new count of matched key bytes, or 0 when the payload is null, p.offset
		// exceeds its length, or the byte breaks the sequence.
		int result = 0;
		byte[] keys = p.payload;
		if (keys == null) return result;

		int len = keys.length;
		if (p.offset > len)
			return result;

		int i;
		int j = 2;
		// Each byte up to the first 0 is compared with keys[2 + offset]; a match advances offset
		// and adds the byte's unsigned value to p.size.
		for(i=0;hid[i]!=0;i++)
		{
			if (hid[i] == keys[j + offset])
			{
				offset=offset+1;
				p.size += (hid[i] & 0xff);
			}
			else
			{
				// A mismatch drops the entry to 0 even mid-sequence; the failing byte is not
				// retried as a new start.
				offset = 0;
				break;
			}

			if (offset == len)
				break;
		}

		return offset;
	}
}
