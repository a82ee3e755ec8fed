package com.obterel.javaclient.product.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to the owning dialog through its onEncryptionItemChanged method.
 */
class EncryptionItemRelay implements ItemListener {
	EncryptionItemRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent event) {
		AdminSettingsDialog.onEncryptionItemChanged(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
