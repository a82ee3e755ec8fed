package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions to the owning dialog through its forwardReloadConfig method.
 */
class ForwardReloadConfig implements ActionListener {
	ForwardReloadConfig(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		AdminSettingsDialog.forwardReloadConfig(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
