/*
 * Closes the import dialog through closeDialog when Cancel fires, which disposes it without
 * importing anything.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportCancelListener implements ActionListener
{
  final MacroImportDialog dialog;

  ImportCancelListener(MacroImportDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    dialog.closeDialog();
  }
}
