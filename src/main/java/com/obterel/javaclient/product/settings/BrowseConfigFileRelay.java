/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onBrowseConfigFile,
 * keeping no state beyond the final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseConfigFileRelay implements ActionListener {
	BrowseConfigFileRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onBrowseConfigFile(event);
	}

	final AdminSettingsDialog owner;
}
