package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitMacroButtonListener implements ActionListener {

	final ServerLoginFrame owner;

	ExitMacroButtonListener(ServerLoginFrame owner) {
		this.owner=owner;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.onExitMacroClicked(e);
	}
}
