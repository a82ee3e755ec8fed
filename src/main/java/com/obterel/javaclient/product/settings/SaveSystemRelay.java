/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onSaveSystem, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveSystemRelay implements ActionListener {
	SaveSystemRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onSaveSystem(event);
	}

	final AdminSettingsDialog owner;
}
