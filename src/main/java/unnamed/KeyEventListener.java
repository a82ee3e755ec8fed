/*
 * On each action event, re-sends the owner's last recorded key event through sendKey with first
 * argument 2 and last argument true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyEventListener implements ActionListener {
	final VirtualKeyboard owner;

	KeyEventListener(final VirtualKeyboard owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		this.owner.sendKey(2, this.owner.lastEvent.getKeyCode(), this.owner.lastEvent.getKeyChar(), this.owner.lastEvent.getKeyLocation(), true);
	}
}
