/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onEnableOption, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableOptionRelay implements ActionListener {
	EnableOptionRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onEnableOption(event);
	}

	final AdminSettingsDialog owner;
}
