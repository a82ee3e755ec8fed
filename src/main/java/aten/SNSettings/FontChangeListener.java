/*
 * Opens the shared font chooser over the settings dialog, preset with the font name, style and
 * size currently shown in the owner's labels.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontChangeListener implements ActionListener
{
    final TerminalSettingsDialog owner;

    FontChangeListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        FontChooserDialog dlg = FontChooserDialog.getInstance(
            owner.dialog, "Font");

        // The style label holds uppercased text, so it is lowercased before being passed on.
        dlg.setFont(owner.fontLabel.getText(),
            owner.styleLabel.getText().toLowerCase(),
            owner.sizeLabel.getText());

        dlg.setDialogVisible(true);
    }
}
