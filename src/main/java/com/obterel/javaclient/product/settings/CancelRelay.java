/*
 * Forwards every action event it receives to ChangePasswordDialog.onCancel, holding only the final
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelRelay implements ActionListener {
	CancelRelay(ChangePasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		this.dialog.onCancel(event);
	}

	final ChangePasswordDialog dialog;
}
