/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onChooseRestoreFile,
 * keeping no state beyond the final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseRestoreFileRelay implements ActionListener {
	ChooseRestoreFileRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onChooseRestoreFile(event);
	}

	final AdminSettingsDialog owner;
}
