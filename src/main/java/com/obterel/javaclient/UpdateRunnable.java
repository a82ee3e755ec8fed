package com.obterel.javaclient;

class UpdateRunnable implements Runnable {

	/** The viewer frame. */
	final ViewerFrame vf;
	
	/**
	 * @param mainViewer the main viewer
	 */
	UpdateRunnable(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Passes null because no resize event caused this update.
		vf.updateViewport(null);
	}
}
