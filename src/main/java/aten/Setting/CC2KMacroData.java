/*
 * Holds one recorded macro event as public fields: a key code, a key location and a state value.
 * The high flag bit in the state tells keyboard events from mouse events.
 */
package aten.Setting;

public class CC2KMacroData
{
	public int keycode;
	public int keylocation;
	public int state;
	// Event states: keyboard events carry STATE_KB_FLAG, mouse events STATE_MS_FLAG
	 public static final int STATE_KB_FLAG =0x8000;
	 public static final int STATE_MS_FLAG =0x4000;

	 /**
	  * Each state is its flag plus a small code (0x8001 = 0x8000 | 1), so masking with a flag
	  * sorts the event type.
	  */
	 public static final int STATE_KB_PRESS =0x8001;
	 public static final int STATE_KB_RELEASE =0x8002;

	 public static final int STATE_MS_MOVE =0x4003;
	 public static final int STATE_MS_LEFT_DOWN =0x4004;
	 public static final int STATE_MS_LEFT_UP =0x4005;
	 public static final int STATE_MS_RIGHT_DOWN =0x4006;
	 public static final int STATE_MS_RIGHT_UP =0x4007;

}
