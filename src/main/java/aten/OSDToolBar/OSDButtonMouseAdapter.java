package aten.OSDToolBar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor over the button; a press released on the button fires its action.
 */
class OSDButtonMouseAdapter extends MouseAdapter {
	final OSDButton button;

	OSDButtonMouseAdapter(OSDButton button) {
		this.button = button;
	}

	public void mouseEntered(MouseEvent e) {
		button.setCursor(button.handCursor);
	}

	public void mouseExited(MouseEvent e) {
		button.armed = false;
		button.setCursor(button.originalCursor);
	}

	public void mousePressed(MouseEvent e) {
		button.armed = true;
	}

	public void mouseReleased(MouseEvent e) {
		if (button.armed && button.contains(e.getPoint())) {
			button.fireAction(e);
		}
		button.armed = false;
	}
}
