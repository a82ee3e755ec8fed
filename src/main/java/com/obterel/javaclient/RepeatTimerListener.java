/*
 * On each action event, resends the owner's lastEvent through sendKeyEvent with type 2 and the
 * code, char and location copied from it. lastEvent must be set beforehand.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RepeatTimerListener implements ActionListener {
	final VirtualKeyboard owner;

	RepeatTimerListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.sendKeyEvent(2, this.owner.lastEvent.getKeyCode(),
				this.owner.lastEvent.getKeyChar(),
				this.owner.lastEvent.getKeyLocation(), true);
	}
}
