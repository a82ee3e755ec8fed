/*
 * Forwards focus changes to the frame: a gain goes to handleFocusEvent and a loss goes to
 * restoreFocus.
 */
package alvodor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ClientFrameFocusListener extends FocusAdapter {
	final ClientFrame frame;

	ClientFrameFocusListener(ClientFrame frame) {
		this.frame = frame;
	}

	@Override
	public void focusGained(FocusEvent e) {
		this.frame.handleFocusEvent(e);
	}

	@Override
	public void focusLost(FocusEvent e) {
		this.frame.restoreFocus(e);
	}
}
