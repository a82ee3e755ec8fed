/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's
 * onBrowseFirmwareFile, keeping no state beyond the final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFirmwareFileRelay implements ActionListener {
	BrowseFirmwareFileRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onBrowseFirmwareFile(event);
	}

	final AdminSettingsDialog owner;
}
