/*
 * Passes every key press and key release from the listened component to the owning
 * VirtualKeyboard's handleKeyEvent, in both cases with 0 as the second argument.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyForwarder extends KeyAdapter {
	final VirtualKeyboard owner;

	KeyForwarder(VirtualKeyboard keyboard) {
		this.owner = keyboard;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		this.owner.handleKeyEvent(event, 0);
	}

	@Override
	public void keyReleased(KeyEvent event) {
		this.owner.handleKeyEvent(event, 0);
	}
}
