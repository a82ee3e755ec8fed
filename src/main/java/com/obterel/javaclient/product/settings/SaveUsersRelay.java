/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onSaveUsers, with no
 * state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveUsersRelay implements ActionListener {
	SaveUsersRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onSaveUsers(event);
	}

	final AdminSettingsDialog owner;
}
