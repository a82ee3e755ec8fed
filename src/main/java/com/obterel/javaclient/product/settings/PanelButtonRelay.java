/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onPanelButton, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelButtonRelay implements ActionListener {
	PanelButtonRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onPanelButton(event);
	}

	final AdminSettingsDialog owner;
}
