/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onUploadConfigPair,
 * keeping no state beyond the final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UploadConfigPairRelay implements ActionListener {
	UploadConfigPairRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onUploadConfigPair(event);
	}

	final AdminSettingsDialog owner;
}
