/*
 * Sends the chooser's family, style name and slider size, with the size turned into a string, to
 * the terminal settings dialog, then hides the font chooser.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
    final FontChooserDialog owner;

    OkButtonListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	TerminalSettingsDialog.getInstance().setFontSettings
	    (owner.fontCombo.getSelectedItem().toString(),
	     owner.getStyle(),
	     "" + owner.sizeSlider.getValue());
	owner.setDialogVisible(false);
    }
}
