/*
 * Passes every window state change, such as iconifying or maximizing, to the frame's
 * handleWindowStateChange.
 */
package alvodor;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

class ClientFrameWindowStateListener implements WindowStateListener {
	final ClientFrame frame;

	ClientFrameWindowStateListener(ClientFrame frame) {
		this.frame = frame;
	}

	public void windowStateChanged(WindowEvent e) {
		this.frame.handleWindowStateChange(e);
	}
}
