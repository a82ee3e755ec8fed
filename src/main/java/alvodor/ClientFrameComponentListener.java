/*
 * Forwards every resize of the component to the frame's handleComponentResized, so the resize
 * handling stays in the frame.
 */
package alvodor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ClientFrameComponentListener extends ComponentAdapter {
	final ClientFrame frame;

	ClientFrameComponentListener(ClientFrame frame) {
		this.frame = frame;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		this.frame.handleComponentResized(e);
	}
}
