/*
 * Forwards every action event it receives to the owning MacroModFrame's handleRecordCommand,
 * keeping no state of its own.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameCommandListener implements ActionListener
{
  final MacroModFrame frame;

  FrameCommandListener(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    frame.handleRecordCommand(e);
  }
}
