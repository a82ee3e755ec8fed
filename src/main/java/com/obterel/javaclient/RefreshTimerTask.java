package com.obterel.javaclient;

import java.util.TimerTask;

/**
 * Timer task that calls the viewer's periodic tick.
 */
class RefreshTimerTask extends TimerTask {
	
	/** The viewer frame. */
	final ViewerFrame vf;

	/**
	 * Instantiates a new refresh timer task.
	 *
	 * @param mainViewer the main viewer
	 */
	RefreshTimerTask(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// This runs on the Timer thread, not on the Swing event thread.
		vf.onTimerTick();
	}
}
