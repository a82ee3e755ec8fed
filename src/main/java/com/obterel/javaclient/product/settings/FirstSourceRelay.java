package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions to the owning dialog through its access$10400 accessor.
 */
class FirstSourceRelay implements ActionListener {
	FirstSourceRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		AdminSettingsDialog.access$10400(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
