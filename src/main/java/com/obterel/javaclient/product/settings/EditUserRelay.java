/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onEditUser, holding
 * only that final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditUserRelay implements ActionListener {
	EditUserRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onEditUser(event);
	}

	final AdminSettingsDialog owner;
}
