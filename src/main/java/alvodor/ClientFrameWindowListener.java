/*
 * Relays window activation, deactivation and closing to matching frame handlers. Other window
 * events fall to WindowAdapter's empty defaults.
 */
package alvodor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClientFrameWindowListener extends WindowAdapter {
	final ClientFrame frame;

	ClientFrameWindowListener(ClientFrame frame) {
		this.frame = frame;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		this.frame.handleWindowActivated(e);
	}

	@Override
	public void windowClosing(WindowEvent e) {
		this.frame.handleWindowClosing(e);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		this.frame.handleWindowDeactivated(e);
	}
}
