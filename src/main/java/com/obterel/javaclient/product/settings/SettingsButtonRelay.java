/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onSettingsButton,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsButtonRelay implements ActionListener {
	SettingsButtonRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onSettingsButton(event);
	}

	final AdminSettingsDialog owner;
}
