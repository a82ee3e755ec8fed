/*
 * Hides the settings dialog when its window is closed, the same way Cancel does, so the edited
 * copy is not applied.
 */
package aten.SNSettings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter
{
    final TerminalSettingsDialog owner;

    DialogCloseListener(TerminalSettingsDialog owner)
    {
        super();
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e)
    {
        owner.showDialog(false);
    }
}
