/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onAddUser, holding
 * only that final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddUserRelay implements ActionListener {
	AddUserRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onAddUser(event);
	}

	final AdminSettingsDialog owner;
}
