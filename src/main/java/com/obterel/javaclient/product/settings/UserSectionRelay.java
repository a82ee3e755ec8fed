/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's
 * onUserSectionSelected, with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserSectionRelay implements ActionListener {
	UserSectionRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onUserSectionSelected(event);
	}

	final AdminSettingsDialog owner;
}
