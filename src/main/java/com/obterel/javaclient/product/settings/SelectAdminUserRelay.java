/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onSelectAdminUser,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAdminUserRelay implements ActionListener {
	SelectAdminUserRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onSelectAdminUser(event);
	}

	final AdminSettingsDialog owner;
}
