package com.obterel.javaclient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that does nothing.
 */
class NoOpAction extends AbstractAction {
	
	/** The virtual keyboard. */
	final VirtualKeyboard virtualKeyboard;

	/**
	 * Instantiates a new no op action.
	 *
	 * @param vKeyboard the virtual keyboard
	 */
	NoOpAction(VirtualKeyboard vKeyboard) {
		// The keyboard reference is stored but never read; actionPerformed does nothing.
		virtualKeyboard = vKeyboard;
	}

	/* 
	 * (non-Javadoc)
	 * @see javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
};
