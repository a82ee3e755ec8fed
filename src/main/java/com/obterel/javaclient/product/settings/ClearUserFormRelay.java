/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onClearUserForm,
 * with no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearUserFormRelay implements ActionListener {
	ClearUserFormRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onClearUserForm(event);
	}

	final AdminSettingsDialog owner;
}
