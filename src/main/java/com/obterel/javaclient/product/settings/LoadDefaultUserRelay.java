/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onLoadDefaultUser,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadDefaultUserRelay implements ActionListener {
	LoadDefaultUserRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onLoadDefaultUser(event);
	}

	final AdminSettingsDialog owner;
}
