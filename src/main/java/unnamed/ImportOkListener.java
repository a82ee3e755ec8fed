/*
 * Runs the import dialog's confirmImport when OK fires, merging the selected macros and then
 * closing the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportOkListener implements ActionListener
{
  final MacroImportDialog dialog;

  ImportOkListener(MacroImportDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    dialog.confirmImport();
  }
}
