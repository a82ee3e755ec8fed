package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event, whatever its command, to the dialog's startAutoSync method.
 */
class AutoSyncListener implements ActionListener
{
  // Owning dialog that handles the forwarded action events.
  final VideoSettingsDialog controller;

  AutoSyncListener(VideoSettingsDialog controller)
  {
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Forward the event to the owning dialog.
    controller.startAutoSync(e);
  }
}
