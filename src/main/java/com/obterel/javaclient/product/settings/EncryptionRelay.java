/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onEncryptionToggled,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EncryptionRelay implements ActionListener {
	EncryptionRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onEncryptionToggled(event);
	}

	final AdminSettingsDialog owner;
}
