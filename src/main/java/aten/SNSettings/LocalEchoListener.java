/*
 * Records the local echo mode picked with a radio button by matching the button's label text.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

class LocalEchoListener implements ActionListener
{

    final TerminalSettingsDialog owner;

    LocalEchoListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        AbstractButton b = (AbstractButton) e.getSource();
        String label = b.getText();

        // Auto matches exactly, ignoring case; otherwise substrings decide, so Force on stores on
        // and Force off stores off, since it contains no on.
        if (label.compareToIgnoreCase("auto") == 0)
            owner.settings.setProperty("Terminal.localecho", "auto");
        else if (label.indexOf("on") >= 0)
            owner.settings.setProperty("Terminal.localecho", "on");
        else if (label.indexOf("off") >= 0)
            owner.settings.setProperty("Terminal.localecho", "off");
    }
}
