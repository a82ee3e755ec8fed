package unnamed;

class FinishRunnable implements Runnable {
	final JCs9k owner;

	FinishRunnable(JCs9k client) {
		this.owner = client;
	}

	/**
	 * The window is shown only after its full-screen or windowed mode has been set.
	 */
	@Override
	public void run() {
		if(this.owner.getRunMode() == 1) {
			this.owner.mainWindow.enterFullScreen();
		} else {
			// in the page (run mode 2) the view stays in the frame with the window's decorations
			this.owner.mainWindow.windowed = true;
			this.owner.mainWindow.setWindowed(false);
		}
		this.owner.mainWindow.setVisibleState(true);
	}
}
