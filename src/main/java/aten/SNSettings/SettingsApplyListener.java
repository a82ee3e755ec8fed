/*
 * Applies the edited settings copy on OK: the registry takes it as its terminal properties, the
 * client viewer receives it through changeParameters, and the dialog is hidden.
 */
package aten.SNSettings;

import aten.CC2000Client.CC2000ClientHandler;
import aten.Setting.SettingsRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsApplyListener implements ActionListener
{
    final TerminalSettingsDialog owner;

    SettingsApplyListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        SettingsRegistry.videoSettings.teminalProps = owner.settings;
        CC2000ClientHandler.getInstance();
        CC2000ClientHandler.viewer.changeParameters(owner.settings);

        owner.showDialog(false);
    }
}
