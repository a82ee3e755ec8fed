/*
 * OK button handler: disposes the dialog only when applySettings succeeds; on failure
 * applySettings has already shown an error, so the dialog stays open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* Listens to OK button. */
class ApplyAndCloseListener implements ActionListener
{
  final ControlPanelSettingsDialog owner;
  
  ApplyAndCloseListener(ControlPanelSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(owner.applySettings())
    {
      // Applied ok
      owner.dialog.dispose();
    }
  }
}
