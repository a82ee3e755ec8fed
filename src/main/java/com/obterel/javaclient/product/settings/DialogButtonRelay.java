/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onDialogButton, with
 * no state beyond the final owner.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogButtonRelay implements ActionListener {
	DialogButtonRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onDialogButton(event);
	}

	final AdminSettingsDialog owner;
}
