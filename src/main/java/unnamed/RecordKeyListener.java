/*
 * Records key presses and releases through the frame's recordKey while editMode is 3, ignoring
 * events whose source is the frame's keyTarget. Typed keys are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class RecordKeyListener implements KeyListener
{
  final MacroModFrame frame;

  RecordKeyListener(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    if(e.getSource() != frame.keyTarget)
    {
      if(frame.editMode == 3)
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
      if(frame.editMode == 3)
      {
        frame.recordKey(e);

        int row = frame.table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, so no row is refreshed then.
        if(row >= 0)
        {
          frame.macroTableModel.fireTableRowsUpdated(row,row);
        }
      }
    }
  }

  @Override
  public void keyTyped(KeyEvent e)
  {

  }
}
