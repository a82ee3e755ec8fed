package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions to the owning dialog through its forwardPanelButton method.
 */
class ForwardPanelButton implements ActionListener {
	ForwardPanelButton(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		AdminSettingsDialog.forwardPanelButton(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
