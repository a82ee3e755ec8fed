package aten.OSDToolBar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse presses and releases on the keyboard press and release its keys; focus goes back to the
 * view after each.
 */
class KeyboardMouseListener extends MouseAdapter {
	final VirtualKeyboard owner;

	KeyboardMouseListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void mousePressed(MouseEvent e) {
		VirtualKeyboard.dispatchMouse(this.owner, e, true);
		VirtualKeyboard.refresh();
	}

	public void mouseReleased(MouseEvent e) {
		VirtualKeyboard.dispatchMouse(this.owner, e, false);
		VirtualKeyboard.refresh();
	}

	public void mouseExited(MouseEvent e) {
		VirtualKeyboard.dispatchMouseExit(this.owner, e);
	}
}
