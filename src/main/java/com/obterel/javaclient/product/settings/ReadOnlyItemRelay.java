package com.obterel.javaclient.product.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to the owning dialog through its onReadOnlyItemChanged method.
 */
class ReadOnlyItemRelay implements ItemListener {
	ReadOnlyItemRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		AdminSettingsDialog.onReadOnlyItemChanged(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
