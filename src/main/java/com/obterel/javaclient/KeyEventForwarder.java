package com.obterel.javaclient;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyAdapter that forwards key presses and releases to the virtual keyboard.
 * @see VirtualKeyboard#handleKeyEvent(KeyEvent, int) */
class KeyEventForwarder extends KeyAdapter {
	
	/** The virtual keyboard. */
	final VirtualKeyboard keyboard;

	/**
	 * Instantiates a new key event forwarder.
	 *
	 * @param vKeyboard the virtual keyboard
	 */
	KeyEventForwarder(VirtualKeyboard vKeyboard) {
		keyboard = vKeyboard;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// The second argument is 0 for both presses and releases; the event itself carries whether
		// it is a press or a release.
		keyboard.handleKeyEvent(e, 0);
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		keyboard.handleKeyEvent(e, 0);
	}
}
