package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChangePasswordButtonListener implements ActionListener {

	final ServerLoginFrame owner;

	ChangePasswordButtonListener(ServerLoginFrame owner) {
		this.owner=owner;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.onChangePasswordClicked(e);
	}
}
