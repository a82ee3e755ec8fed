/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onBackupConfig, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupConfigRelay implements ActionListener {
	BackupConfigRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onBackupConfig(event);
	}

	final AdminSettingsDialog owner;
}
