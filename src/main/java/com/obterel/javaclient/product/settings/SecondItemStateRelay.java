package com.obterel.javaclient.product.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to the owning dialog through its access$7300 accessor.
 */
class SecondItemStateRelay implements ItemListener {
	SecondItemStateRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		AdminSettingsDialog.access$7300(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
