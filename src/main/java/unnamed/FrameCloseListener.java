/*
 * Asks the owning MacroModFrame to close its macros when the user tries to close the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter
{
  final MacroModFrame frame;

  FrameCloseListener(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void windowClosing(WindowEvent e)
  {
    frame.closeMacros();
  }
}
