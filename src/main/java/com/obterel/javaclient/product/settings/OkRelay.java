/*
 * Forwards every action event it receives to ChangePasswordDialog.onOk, holding only the final
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkRelay implements ActionListener {
	OkRelay(ChangePasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		this.dialog.onOk(event);
	}

	final ChangePasswordDialog dialog;
}
