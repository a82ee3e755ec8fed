package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action to the panel's secondary action handler.
 */
class SecondaryActionListener implements ActionListener {

	/** The owning panel. */
	final LoginPanel owner;

	/**
	 * Instantiates a new secondary action listener.
	 *
	 * @param owner the panel that handles the action
	 */
	SecondaryActionListener(LoginPanel owner) {
		this.owner = owner;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// This mirrors PrimaryActionListener but calls the panel's secondary handler instead.
		owner.close(e);
	}
}
