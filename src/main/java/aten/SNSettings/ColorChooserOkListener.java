/*
 * On OK in a color chooser dialog, passes the picked color to the owner, which stores it for the
 * selected color entry.
 */
package aten.SNSettings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

class ColorChooserOkListener implements ActionListener
{
    /**
     * The chooser whose color is read when OK is pressed.
     */
    final JColorChooser chooser;
    final TerminalSettingsDialog owner;

    ColorChooserOkListener(TerminalSettingsDialog owner, JColorChooser chooser)
    {
        this.owner = owner;
        this.chooser = chooser;
    }

    public void actionPerformed(ActionEvent e)
    {
        Color color = chooser.getColor();
        owner.setCurrentColor(color);
    }
}
