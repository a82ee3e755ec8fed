/*
 * Serializable record of one recorded keyboard or mouse step: a delay, key code and location, a
 * state word and a pointer position. The copy constructor and the setter fill all six fields at
 * once, and isRepeatKey compares two keyboard records.
 */
package aten.Macro;

import java.io.Serializable;

//save keyboard and mouse state for recording.

class KbMsData implements Serializable{

	int delay;
	int keycode;
	int keylocation;
	int state;
	int x;
	int y;

  /**
   * Each state value carries a class bit, 0x8000 for keyboard or 0x4000 for mouse, with the low
   * bits naming the action, so STATE_KB_PRESS is 0x8000 | 1.
   */
  final static int STATE_KB_FLAG = 0x8000;
  final static int STATE_MS_FLAG = 0x4000;
  final static int STATE_KB_PRESS = 0x8001;
  final static int STATE_KB_RELEASE = 0x8002;
  final static int STATE_MS_MOVE = 0x4003;
  final static int STATE_MS_LEFT_DOWN = 0x4004;
  final static int STATE_MS_LEFT_UP = 0x4005;
  final static int STATE_MS_RIGHT_DOWN = 0x4006;
  final static int STATE_MS_RIGHT_UP = 0x4007;

  public KbMsData()
  {

  }

  KbMsData(KbMsData k)
  {
	  delay = k.delay;
	  keycode = k.keycode;
	  keylocation = k.keylocation;
	  state = k.state;
	  x = k.x;
	  y = k.y;
  }

  void setKbMsData(int delay, int keycode, int keylocation, int state, int x, int y)
  {
	  this.delay = delay;
	  this.keycode = keycode;
	  this.keylocation = keylocation;
	  this.state = state;
	  this.x = x;
	  this.y = y;
  }

  int getdelay()
  {
	  return delay;
  }

  int getkeycode()
  {
	  return keycode;
  }

  int getkeylocation()
  {
	  return keylocation;
  }

  int getstate()
  {
	  return state;
  }

  int getx()
  {
	  return x;
  }

  int gety()
  {
	  return y;
  }

  /**
   * True only when both records have the keyboard bit set and equal key code, location and state;
   * delay and x/y are ignored, and a null argument gives false.
   */
  boolean isRepeatKey(KbMsData k)
  {
	  if (k == null)
		  return false;
	  if ((k.state & STATE_KB_FLAG) == 0 || (state & STATE_KB_FLAG) == 0)
		  return false;
	  if (k.keycode != keycode)
		  return false;
	  if (k.keylocation != keylocation)
		  return false;
	  if (k.state != state)
		  return false;
	  return true;
  }
}
