package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LogoutButtonListener implements ActionListener {

	final ServerLoginFrame owner;

	LogoutButtonListener(ServerLoginFrame owner) {
		this.owner=owner;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.onLogoutClicked(e);
	}
}
