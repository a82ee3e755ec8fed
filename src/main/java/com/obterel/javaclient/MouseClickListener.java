/*
 * Routes mouse events on a VirtualKeyboard. Presses and releases reach handleMouseClick with a
 * down flag, entering consumes the event, and each of these returns focus to owner.owner; leaving
 * clears the hover state through clearHover.
 */
package com.obterel.javaclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickListener extends MouseAdapter {
	final VirtualKeyboard owner;

	MouseClickListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		e.consume();
		this.owner.owner.requestFocusInWindow();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		this.owner.handleMouseClick(e, true);
		this.owner.owner.requestFocusInWindow();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		this.owner.clearHover(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		this.owner.handleMouseClick(e, false);
		this.owner.owner.requestFocusInWindow();
	}
}
