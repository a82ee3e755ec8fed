package aten.OSDToolBar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Moves the hover highlight with the mouse.
 */
class KeyboardMouseMotionListener extends MouseMotionAdapter {
	final VirtualKeyboard owner;

	KeyboardMouseMotionListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void mouseMoved(MouseEvent e) {
		VirtualKeyboard.dispatchMouseMove(this.owner, e);
	}
}
