package com.obterel.javaclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Updates the viewport when the monitored component is resized.
 */
class PanelResizeListener extends ComponentAdapter {
	
	/** The viewer frame. */
	final ViewerFrame vf;

	/**
	 * Instantiates a new panel resize listener.
	 *
	 * @param mainViewer the main viewer
	 */
	PanelResizeListener(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ComponentAdapter#componentResized(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		// Resize events pass their event; the runnables below pass null instead.
		vf.updateViewport(e);
	}
}
