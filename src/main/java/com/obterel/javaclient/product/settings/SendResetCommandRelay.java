/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onSendResetCommand,
 * keeping no state beyond the final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendResetCommandRelay implements ActionListener {
	SendResetCommandRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onSendResetCommand(event);
	}

	final AdminSettingsDialog owner;
}
