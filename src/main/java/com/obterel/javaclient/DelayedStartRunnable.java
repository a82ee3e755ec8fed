package com.obterel.javaclient;

/**
 * Waits briefly, then syncs if the message center is active.
 */
class DelayedStartRunnable implements Runnable {
	
/** The viewer frame. */
final ViewerFrame vf;

	/**
	 * Instantiates a new delayed start runnable.
	 *
	 * @param mainViewer the main viewer
	 */
	DelayedStartRunnable(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}
	
	@Override
	public void run() {
		// This sleeps for 200 ms before checking; sync runs only if the message center is still
		// active then.
		SystemUtils.sleepMillis(200L);
		if (vf.messageCenter.isActive())
			vf.screen.resetImages();
	}
}
