/*
 * Hides the record dialog's window instead of disposing it, then returns keyboard focus to the
 * main window's view component.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RecordDialogCloseListener extends WindowAdapter
{
  final RecordDialog dialog;

  RecordDialogCloseListener(RecordDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void windowClosing(WindowEvent e)
  {
    dialog.window.setVisible(false);
    JCs9k.getInstance().mainWindow.viewer.viewPanel.viewComponent.requestFocusInWindow();
  }
}
