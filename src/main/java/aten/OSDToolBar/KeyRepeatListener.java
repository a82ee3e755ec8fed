package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each tick of the repeat timer resends the keyboard's last key with source 2.
 */
class KeyRepeatListener implements ActionListener {
	final VirtualKeyboard owner;

	KeyRepeatListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.sendKey(2, this.owner.lastEvent.getKeyCode(), this.owner.lastEvent.getKeyChar(),
				this.owner.lastEvent.getKeyLocation(), true);
	}
}
