package com.obterel.javaclient.product.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards list selection changes to the owning dialog through its onUserSelected method.
 */
class SelectionRelay implements ListSelectionListener {
	SelectionRelay(AdminSettingsDialog owner) {
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent event) {
		AdminSettingsDialog.onUserSelected(this.owner, event);
	}

	final AdminSettingsDialog owner;
}
