package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Exit button's action to the panel's close handler.
 */
class ExitButtonListener implements ActionListener {

	/** The owning panel. */
	final LoginPanel owner;

	/**
	 * Instantiates a new exit button listener.
	 *
	 * @param owner the panel that handles the action
	 */
	ExitButtonListener(LoginPanel owner) {
		this.owner = owner;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// This mirrors MountButtonListener but calls the panel's close handler instead.
		owner.close(e);
	}
}
