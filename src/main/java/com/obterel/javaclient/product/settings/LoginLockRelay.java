/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onLoginLockToggled,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginLockRelay implements ActionListener {
	LoginLockRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onLoginLockToggled(event);
	}

	final AdminSettingsDialog owner;
}
