/*
 * Swing action whose actionPerformed ignores every event; it only stores the VirtualKeyboard
 * passed in.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction {
	final VirtualKeyboard owner;

	NoOpAction(VirtualKeyboard keyboard) {
		this.owner = keyboard;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}
}
