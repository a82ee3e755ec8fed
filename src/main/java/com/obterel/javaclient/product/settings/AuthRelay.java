/*
 * Forwards every action event it receives to the owning AdminSettingsDialog's onAuthToggled,
 * holding only that final owner reference.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AuthRelay implements ActionListener {
	AuthRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onAuthToggled(event);
	}

	final AdminSettingsDialog owner;
}
