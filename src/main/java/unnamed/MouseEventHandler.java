/*
 * Declares callbacks for press, release, click, enter, exit, drag and move, each receiving a
 * button identifier together with the AWT mouse event.
 */
package unnamed;

import java.awt.event.MouseEvent;

public abstract interface MouseEventHandler
{
  public abstract void onPress(int buttonId, MouseEvent e);

  public abstract void onRelease(int buttonId, MouseEvent e);

  public abstract void onClick(int buttonId, MouseEvent e);

  public abstract void onEnter(int buttonId, MouseEvent e);

  public abstract void onExit(int buttonId, MouseEvent e);

  public abstract void onDrag(int buttonId, MouseEvent e);

  public abstract void onMove(int buttonId, MouseEvent e);
}
