package com.obterel.javaclient.product.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to the owning dialog through its access$7100 accessor.
 */
class FirstItemStateRelay implements ItemListener {
	FirstItemStateRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		AdminSettingsDialog.access$7100(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
