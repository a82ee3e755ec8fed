package com.obterel.javaclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Monitor frame resize events
 */
class FrameResizeListener extends ComponentAdapter {
	
/** The viewer frame. */
final ViewerFrame vf;

	/**
	 * Instantiates a new frame resize listener.
	 *
	 * @param mainViewer the main viewer
	 */
	FrameResizeListener(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The event is passed on so the frame can read which component was resized.
		vf.layoutComponents(e);
	}
}
