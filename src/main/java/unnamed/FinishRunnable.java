package unnamed;

class FinishRunnable implements Runnable {
	final JCs9k owner;

	FinishRunnable(JCs9k client) {
		this.owner = client;
	}

	@Override
	public void run() {
		if(this.owner.getRunMode() == 1) {
			this.owner.mainWindow.enterFullScreen();
		}

		this.owner.mainWindow.setVisibleState(true);
	}
}
