/*
 * Stores the line ending under Terminal.key.lf in the terminal dialog's settings when a toggle
 * button fires: CRLF if the button is selected, otherwise LF.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

class LineEndingToggleListener implements ActionListener {
    final TerminalSettingsDialog owner;

    LineEndingToggleListener(TerminalSettingsDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	String value = "LF";
	if (((AbstractButton)e.getSource()).isSelected()) {
	    value = "CRLF";
	}
	owner.settings.setProperty("Terminal.key.lf", value);
    }
}
