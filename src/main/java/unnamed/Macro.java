/*
 * Holds one macro: its name, hotkey and event key lists, playback mode, enable state, filter
 * visibility flag, delay and repeat count. It is Serializable, and a state change through setState
 * can make MacroManager rebuild.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

class Macro implements Serializable
{
  String name;
  int playMode;//NoWait
  Vector hotkeys = new Vector();
  Vector events = new Vector();
  private int state; // 0: off
  int hidden; // 0: shown, 1: filtered out
  int delay = 0;
  int repeat = 0;

  public Macro()
  {
      hidden = 0;
      state = 0;
  }

  public Macro(String name)
  {
    this.name = name;
    playMode = 0;
    hotkeys = new Vector();
    events = new Vector();
    hidden = 0;
    state = 0;
    delay = 0;
    repeat = 0;
  }

  /**
   * The two Vectors are new, so adding or removing keys in the copy leaves the source's lists
   * alone, but their elements are shared.
   */
  public Macro(Macro src)
  {
    this.name = src.getName();
    this.playMode = src.playMode;
    this.state = src.state;
    this.hidden = src.hidden;
    this.delay = src.delay;
    this.repeat = src.repeat;
    this.hotkeys = new Vector(src.getHotkeys());
    this.events = new Vector(src.getEvents());
  }

  String getHotkeyText()
  {
    return MacroManager.describeKeys(hotkeys);
  }

  String getMacroText()
  {
    return MacroManager.describeKeys(events);
  }

  String getName()
  {
    return this.name;
  }

  void setName(String name)
  {
    this.name = name;
  }

  Vector getHotkeys()
  {
    return hotkeys;
  }

  void setHotkeys(Vector hotkeys)
  {
    this.hotkeys = hotkeys;
  }

  Vector getEvents()
  {
    return events;
  }

  void setEvents(Vector events)
  {
    this.events = events;
  }

  /**
   * With rebuild true, MacroManager rebuilds and marks itself dirty right after the new state is
   * stored. With false, the state is only stored.
   */
  void setState(int s, boolean rebuild)
  {
    state = s;
    if(rebuild)
    {
      MacroManager.getInstance().rebuildAndMarkDirty();
    }
  }

  int getState()
  {
    return state;
  }
}
