/*
 * Sends mouse clicks to MacroModFrame.handleHeaderClick with the frame's macro table, the same
 * handler the import dialog uses for its header.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableClickListener extends MouseAdapter
{
  final MacroModFrame frame;

  TableClickListener(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    MacroModFrame.handleHeaderClick(frame.table,e);
  }
}
