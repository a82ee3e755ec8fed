/*
 * Stores the backspace setting in the terminal dialog's settings when a toggle button fires: DEL
 * if the button is selected, otherwise BS.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

class BackspaceKeyToggleListener implements ActionListener {
    final TerminalSettingsDialog owner;

    BackspaceKeyToggleListener(TerminalSettingsDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	String value = "BS";
	if (((AbstractButton)e.getSource()).isSelected()) {
	    value = "DEL";
	}
	owner.settings.setProperty("Terminal.key.backspace", value);
    }
}
