/*
 * Opens the owner's color chooser, starting from the color currently shown for the selected color
 * entry.
 */
package aten.SNSettings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorChangeListener implements ActionListener
{
    final TerminalSettingsDialog owner;

    ColorChangeListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        Color color = owner.getCurrentColor();

        owner.pickColor(color);
    }
}
