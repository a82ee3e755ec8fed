/*
 * Forwards every plain mouse move to the owning VirtualKeyboard's updateHover; drags are not
 * forwarded.
 */
package com.obterel.javaclient;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseMoveListener extends MouseMotionAdapter {
	final VirtualKeyboard owner;

	MouseMoveListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		this.owner.updateHover(e);
	}
}
