/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onSaveMisc, holding
 * only that final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveMiscRelay implements ActionListener {
	SaveMiscRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onSaveMisc(event);
	}

	final AdminSettingsDialog owner;
}
