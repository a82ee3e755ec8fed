/*
 * Routes mouse clicks on the import dialog's table header to MacroModFrame.handleHeaderClick,
 * together with that dialog's table.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderClickListener extends MouseAdapter
{
  final MacroImportDialog dialog;

  HeaderClickListener(MacroImportDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    MacroModFrame.handleHeaderClick(dialog.table,e);
  }
}
