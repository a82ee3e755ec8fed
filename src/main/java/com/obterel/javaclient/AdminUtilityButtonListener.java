package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdminUtilityButtonListener implements ActionListener {

	final ServerLoginFrame owner;

	AdminUtilityButtonListener(ServerLoginFrame owner) {
		this.owner=owner;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.onAdminUtilityClicked(e);
	}
}
