package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Mount button's action to the panel's mount handler.
 */
class MountButtonListener implements ActionListener {

	/** The owning panel. */
	final LoginPanel owner;

	/**
	 * Instantiates a new mount button listener.
	 *
	 * @param owner the panel that handles the action
	 */
	MountButtonListener(LoginPanel owner) {
		this.owner = owner;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is passed on unchanged; all handling belongs to the panel.
		owner.mount(e);
	}
}
