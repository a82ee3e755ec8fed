/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onShowAdvanced, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowAdvancedRelay implements ActionListener {
	ShowAdvancedRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onShowAdvanced(event);
	}

	final AdminSettingsDialog owner;
}
