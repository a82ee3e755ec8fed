package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the keyboard type (PC or Sun) picked in the type combo box.
 */
class KeyboardTypeListener implements ActionListener {
	final VirtualKeyboard owner;

	KeyboardTypeListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.applyKeyboardType(this.owner.languageCombo.getSelectedIndex());
	}
}
