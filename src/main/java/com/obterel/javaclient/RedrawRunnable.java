/*
 * Brings the viewer's viewport up to date with no triggering event.
 */
package com.obterel.javaclient;

class RedrawRunnable implements Runnable {

	final ViewerFrame vf;
	
	RedrawRunnable(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}

	@Override
	public void run() {
		vf.updateViewport(null);
	}
}
