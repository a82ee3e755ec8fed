package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the customize dialog without applying anything.
 */
class DisposeActionListener implements ActionListener {
	final CustomizeDialog owner;

	DisposeActionListener(CustomizeDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.dialog.dispose();
	}
}
