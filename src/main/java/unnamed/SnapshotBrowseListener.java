/*
 * Browse button handler: opens a directory-only chooser that starts at the stored snapshot path,
 * and on approval puts the chosen path into the text field. The settings change only when OK
 * passes applySettings' directory check.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/* The "browse" button listener. */
class SnapshotBrowseListener implements ActionListener
{
  final ControlPanelSettingsDialog owner;
  
  SnapshotBrowseListener(ControlPanelSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(owner.settings.snapshotPath));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    
    if(chooser.showOpenDialog(owner.dialog) == JFileChooser.APPROVE_OPTION)
    {
      owner.pathField.setText(chooser.getSelectedFile().getPath());
    }
  }
}
