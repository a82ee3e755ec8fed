/*
 * Forwards every action event it receives to the owning MacroModFrame's handleCommand, keeping no
 * state of its own.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameActionListener implements ActionListener
{
  final MacroModFrame frame;

  FrameActionListener(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    frame.handleCommand(e);
  }
}
