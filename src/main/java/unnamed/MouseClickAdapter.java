package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards each click to the panel's num-lock toggle.
 */
class MouseClickAdapter extends MouseAdapter {
	MouseClickAdapter(LedPanel buttonForm) {
		target = buttonForm;
	}

	public void mouseClicked(MouseEvent mouseevent) {
		target.toggleNumLock(mouseevent);
	}

	LedPanel target;
}
