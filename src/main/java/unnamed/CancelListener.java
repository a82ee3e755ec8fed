/*
 * Cancel button handler: disposes the dialog without calling applySettings, so the settings stay
 * unchanged and isConfirmed stays false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* The "Cancel" button listener. Closes the dialog. */
class CancelListener implements ActionListener
{
  final ControlPanelSettingsDialog owner;
  
  CancelListener(ControlPanelSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.dialog.dispose();
  }
}
