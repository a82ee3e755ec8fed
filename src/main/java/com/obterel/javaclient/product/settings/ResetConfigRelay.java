/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onResetConfig, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetConfigRelay implements ActionListener {
	ResetConfigRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onResetConfig(event);
	}

	final AdminSettingsDialog owner;
}
