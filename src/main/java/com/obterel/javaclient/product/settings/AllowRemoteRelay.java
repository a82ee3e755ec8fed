/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's
 * onAllowRemoteToggled, with no state beyond the owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllowRemoteRelay implements ActionListener {
	AllowRemoteRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onAllowRemoteToggled(event);
	}

	final AdminSettingsDialog owner;
}
