package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoteViewButtonListener implements ActionListener {

	final ServerLoginFrame owner;

	RemoteViewButtonListener(ServerLoginFrame owner) {
		this.owner=owner;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.onRemoteViewClicked(e);
	}
}
