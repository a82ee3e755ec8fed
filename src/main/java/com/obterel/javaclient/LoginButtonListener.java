/*
 * Forwards login button clicks straight to the frame's onLoginClicked, without the empty-field
 * checks that LoginAction applies.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginButtonListener implements ActionListener {

	final ServerLoginFrame owner;
	
	LoginButtonListener(ServerLoginFrame owner) {
		this.owner=owner;
	}
	
	public void actionPerformed(final ActionEvent e) {
		owner.onLoginClicked(e);
	}
}
