/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onDisableOption,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableOptionRelay implements ActionListener {
	DisableOptionRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onDisableOption(event);
	}

	final AdminSettingsDialog owner;
}
