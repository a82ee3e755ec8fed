/*
 * Forwards every action event it receives to AdminSettingsDialog.onAccessOptionsChanged, the same
 * handler the Second, Third and Fourth access-option relays call.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstAccessOptionsRelay implements ActionListener {
	FirstAccessOptionsRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onAccessOptionsChanged(event);
	}

	final AdminSettingsDialog owner;
}
