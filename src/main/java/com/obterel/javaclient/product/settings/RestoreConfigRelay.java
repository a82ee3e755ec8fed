/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onRestoreConfig,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreConfigRelay implements ActionListener {
	RestoreConfigRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onRestoreConfig(event);
	}

	final AdminSettingsDialog owner;
}
