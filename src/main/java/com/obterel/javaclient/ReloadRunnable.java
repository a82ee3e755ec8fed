/*
 * Brings the viewer's viewport up to date, passing no component event.
 */
package com.obterel.javaclient;

class ReloadRunnable implements Runnable {

	final ViewerFrame vf;
	
	ReloadRunnable(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}

	@Override
	public void run() {
		vf.updateViewport(null);
	}
}
