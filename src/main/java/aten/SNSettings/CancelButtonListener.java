/*
 * Hides the font chooser without passing anything back, so only OK sends a font to the terminal
 * settings.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final FontChooserDialog owner;

    CancelButtonListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.setDialogVisible(false);
    }
}
