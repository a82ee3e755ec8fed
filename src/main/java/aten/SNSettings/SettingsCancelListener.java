/*
 * Hides the settings dialog without applying anything; the edited copy is replaced by a fresh
 * clone on the next show.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelListener implements ActionListener
{
    final TerminalSettingsDialog owner;

    SettingsCancelListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.showDialog(false);
    }
}
