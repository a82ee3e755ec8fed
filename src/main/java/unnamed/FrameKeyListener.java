/*
 * Passes key presses and releases to the frame's recordKey only while its editMode is 1 and the
 * event's source is not the frame's keyTarget. Typed-key events are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class FrameKeyListener implements KeyListener
{
  final MacroModFrame frame;

  FrameKeyListener(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    if(e.getSource() != frame.keyTarget)
    {
      if(frame.editMode == 1)
      {
        frame.recordKey(e);
      }
    }
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
    if(e.getSource() != frame.keyTarget)
    {
      if(frame.editMode == 1)
      {
        frame.recordKey(e);
      }
    }
  }

  @Override
  public void keyTyped(KeyEvent e)
  {

  }
}
