package aten.OSDToolBar;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys typed while the keyboard has focus go on as if clicked, with source 0.
 */
class KeyHandlerAdapter extends KeyAdapter {
	final VirtualKeyboard owner;

	KeyHandlerAdapter(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void keyPressed(KeyEvent e) {
		this.owner.forwardKeyEvent(e, 0);
	}

	public void keyReleased(KeyEvent e) {
		this.owner.forwardKeyEvent(e, 0);
	}
}
